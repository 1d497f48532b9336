/*
 * Copies the UaDeviceInfo getter values, IMEI, app version and RAM size into an A-keyed map and
 * reports it as a single "rqd_model" event with doFlush true, so it goes to the secondary sink.
 * UaManager posts it 50,000 ms after start-up when the saved model key differs from the current
 * one. If CommonInfo or UaDeviceInfo is missing, the run ends with only a warning.
 */
package com.tencent.feedback.ua;

import com.tencent.feedback.common.CommonInfo;
import com.tencent.feedback.common.DeviceInfo;
import com.tencent.feedback.common.SdkLog;

import java.util.HashMap;
import java.util.Map;

final class ModelEventUploader implements Runnable {

	private UaManager manager;

	ModelEventUploader(UaManager m) {
		manager = m;
	}

	@Override
	public final void run() {
		CommonInfo cinfo = CommonInfo.getInstance();
		if (cinfo == null) {
			SdkLog.warn("rqdp{  model even common info == null?,return}");
			return;
		}

		UaDeviceInfo uncrashinfo = UaDeviceInfo.getInstance(manager.context);
		if (uncrashinfo == null) {
			SdkLog.warn("rqdp{  UADeviceInfo == null?,return}");
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("A9", uncrashinfo.getDeviceModel());
		map.put("A10", uncrashinfo.getBrand());
		map.put("A11", uncrashinfo.getOsVersion());
		map.put("A12", uncrashinfo.getSdkVersion());
		map.put("A13", uncrashinfo.getCpuInfo());
		map.put("A14", uncrashinfo.getResolution());
		map.put("A15", uncrashinfo.getDensity());
		map.put("A16", uncrashinfo.getCpuCount());
		map.put("A17", uncrashinfo.getBoardName());
		map.put("A18", uncrashinfo.getBuildId());

		DeviceInfo.getInstance(manager.context);
		map.put("A20", DeviceInfo.getImei(manager.context));
		map.put("A18", uncrashinfo.getBuildId());

		map.put("A22", UaDeviceInfo.getBuildInfo(manager.context));

		DeviceInfo.getInstance(manager.context);
		map.put("A33", DeviceInfo.getAppVersion(manager.context));

		map.put("A52", uncrashinfo.getTotalMemory());
		map.put("A53", uncrashinfo.getAvailableMemory());
		map.put("A54", uncrashinfo.getStorageTotal());
		map.put("A55", uncrashinfo.getStorageAvailable());
		map.put("A56", uncrashinfo.getBatteryLevel());
		map.put("A57", uncrashinfo.getScreenInfo());
		map.put("A58", uncrashinfo.getNetworkType());

		StringBuilder sBuilder = new StringBuilder();
		DeviceInfo.getInstance(manager.context);
		long free = DeviceInfo.getRamSize(manager.context);
		// The RAM size in bytes becomes whole MiB with an "m" suffix. For example, 3,221,225,472
		// becomes "3072m", and zero or a negative value gives "0m".
		String free_str = free > 0 ? free / (1024 * 1024) + "" : "0";

		sBuilder = sBuilder.append(free_str);

		String free_str1 = sBuilder + "m";
		map.put("A59", free_str1);

		// It is sent with quickFlag true and zero times, so reportEvent gives it recordTime 0 and
		// handled false. It is dropped if checkAvailable fails.
		UaManager.reportEvent("rqd_model", true, 0, 0, map, true);
	}
}
