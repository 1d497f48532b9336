/*
 * Builds statistics payloads. fillCommonParam stamps shared fields onto a param. buildSendParam
 * wraps one param in a single-element list and adds a CRC and a random key, returning null on null
 * input or a zero CRC.
 */
package com.solletia.player.core.stat;

import android.content.Context;

import com.solletia.player.utils.CrcUtils;
import com.solletia.player.utils.SystemInfo;
import com.solletia.plugin.core.api.mapping.params.CommonStatBaseParam;
import com.solletia.plugin.core.api.mapping.params.StatBaseParam;
import com.solletia.plugin.core.api.mapping.params.StatSendParam;
import com.solletia.plugin.core.settings.PluginPaths;
import com.solletia.plugin.utils.DeviceUuid;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 帮助生成发送参数
 * 
 */
public final class StatParams {

	/**
	 * 填写并生成播放器用的发送参数，返回空表示出错
	 * 
	 * @param param
	 *            包含数据信息的bean
	 * @return 填充好公共字段及校验码之后的bean
	 */
	public static StatSendParam buildSendParam(Context context,
			StatBaseParam param) {
		if (param == null) {
			return null;
		}

		// Stamps the version, device uid and timestamp onto the caller's object in place. The list
		// below holds that same instance.
		StatBaseParam finalParam = fillBaseParam(context, param);

		List<StatBaseParam> statParamList = new ArrayList<StatBaseParam>();
		statParamList.add(finalParam);

		if (statParamList.size() == 0) {
			return null;
		}

		// Random is in 0..999. With one list entry the index is always 0, e.g. 537 % 1 = 0. The
		// same number is sent as the key.
		int random = (int) Math.abs(Math.random() * 1000);
		int index = random % statParamList.size();
		long crc = CrcUtils.calculateCrc(statParamList.get(index));

		// A zero CRC is treated as a failure, so no payload is produced.
		if (crc == 0) {
			return null;
		}

		StatSendParam sendParam = new StatSendParam();
		sendParam.setCrc(crc);
		sendParam.setKey(random);
		sendParam.setParamList(statParamList);
		return sendParam;
	}

	/**
	 * 填充通用字段
	 */
	public static CommonStatBaseParam fillCommonParam(Context context,
			CommonStatBaseParam param) {
		// Base fields first, then the pack type, the channel from PluginPaths and the product type
		// are set on the same instance, which is returned.
		fillBaseParam(context, param);
		param.setPackType(0);
		param.setChannelType(PluginPaths.getChannel());
		param.setProdType(1);
		return param;
	}

	/**
	 * 填充基础字段
	 * 
	 * @return 填充的传入类型
	 */
	private static StatBaseParam fillBaseParam(Context context,
			StatBaseParam param) {
		if (param == null) {
			return null;
		}
		String versionName = SystemInfo.getVersionName(context);
		// A version name such as "2.3" is reported as "2.3.0".
		param.setKbVersion(versionName + ".0");
		param.setUid(DeviceUuid.getDeviceUuid(context));
		// Seconds since the epoch, narrowed to int.
		param.setDatetime((int) (new Date().getTime() / 1000));
		return param;
	}
}
