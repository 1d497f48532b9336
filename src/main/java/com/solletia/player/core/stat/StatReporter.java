/*
 * Sends start and device statistics. Each call checks connectivity, collects data through a plugin
 * collector, stamps the common fields through StatParams, and hands the built payload to the
 * plugin-side StatReporter. Nothing is sent when the network is unavailable.
 */
package com.solletia.player.core.stat;

import android.content.Context;

import com.solletia.player.core.setting.PluginSetting;
import com.solletia.player.utils.NetworkUtils;
import com.solletia.plugin.core.api.mapping.params.DeviceStatParam;
import com.solletia.plugin.core.api.mapping.params.StartStatParam;
import com.solletia.plugin.core.stat.DeviceStatCollector;
import com.solletia.plugin.core.stat.StartStatCollector;

/**
 * 统计数据提交器
 * 
 */
public final class StatReporter {
	private static boolean flag = PluginSetting.flag;

	/**
	 * 上报启动信息
	 * 
	 * @param context
	 *            程序环境
	 */
	public static void reportStart(Context context) {
		boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
		// 获取网络类型
		int networkType = NetworkUtils.getNetworkType(context);
		// The network type is read even when offline, but it is only used when a report is sent.
		if (networkAvailable) {
			// 收集统计数据
			StartStatCollector calculator = new StartStatCollector();
			// The collector gathers battery status, network type and online state before the param
			// is read out.
			calculator.setBatteryStatus();
			calculator.setNetworkType(networkType);
			calculator.setOnline();
			StartStatParam param = calculator.getStatParam();
			// 设置启动数据公共字段
			StatParams.fillCommonParam(context, param);
			// 发送上报
			com.solletia.plugin.core.api.StatReporter.report(StatParams
					.buildSendParam(context, param));
		}
	}

	/**
	 * 上报设备信息
	 * 
	 * @param context
	 *            程序环境
	 */
	public static void reportDevice(Context context) {
		// The condition short-circuits: the device collector runs only when a network is
		// available, and a null collection result skips the report.
		DeviceStatParam deviceParam;
		// 本地无网络则不上报数据；收集统计数据
		if (NetworkUtils.isNetworkAvailable(context)
				&& (deviceParam = new DeviceStatCollector(context)
						.collectDeviceStat()) != null) {
			// 设置设备数据公共字段，上报
			com.solletia.plugin.core.api.StatReporter.report(StatParams
					.buildSendParam(context,
							StatParams
									.fillCommonParam(context, deviceParam)));
		}
	}
}
