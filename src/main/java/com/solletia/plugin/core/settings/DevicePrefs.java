/*
 * Reads and writes a few device values in the private SharedPreferences file "device_prefrence",
 * keyed by the int ids below. String ids and int ids go through separate getter/setter pairs, and
 * each call reopens the preferences from the given Context, so the class holds no state.
 */
package com.solletia.plugin.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设备信息
 * 
 */
public final class DevicePrefs {

	/**
	 * Ids 1, 3 and 4 are stored as strings and ids 2 and 5 as ints; an id passed to the wrong pair
	 * of methods matches no case.
	 */
	public static final int OS_VERSION = 1;// 系统版本号
	public static final int OP_NUM = 2; // 移动公司
	public static final int MAC_ADDRESS = 3; // WIFI Mac地址
	public static final int UUID = 4; // 唯一标识符
	public static final int HAS_GOOGLE_MAP = 5;// 是否有谷歌地图

	public static String getDeviceString(Context context, int id) {
		if (context == null) {
			return null;
		}

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"device_prefrence", Context.MODE_PRIVATE);
		String value = null;
		// OP_NUM, HAS_GOOGLE_MAP and unknown ids leave value null, the same result as a key never
		// written.
		switch (id) {
		case OS_VERSION:
			value = sharedPreferences.getString("os_version", null);
			break;
		case MAC_ADDRESS:
			value = sharedPreferences.getString("mac_address", null);
			break;
		case UUID:
			value = sharedPreferences.getString("uuid", null);
			break;
		}

		return value;
	}

	public static boolean setDeviceString(Context context, int id, String value) {
		if (context == null || value == null) {
			return false;
		}

		boolean ret = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"device_prefrence", Context.MODE_PRIVATE);
		switch (id) {
		case OS_VERSION:
			// commit() writes synchronously and its result is returned, so false means a failed
			// write or an id outside the three string ids.
			ret = sharedPreferences.edit()
					.putString("os_version", value).commit();
			break;
		case MAC_ADDRESS:
			ret = sharedPreferences.edit()
					.putString("mac_address", value).commit();
			break;
		case UUID:
			ret = sharedPreferences.edit().putString("uuid", value)
					.commit();
			break;
		}

		return ret;
	}

	public static int getDeviceInt(Context context, int id) {
		if (context == null) {
			return -1;
		}

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"device_prefrence", Context.MODE_PRIVATE);
		// -1 covers a null Context, an unstored key and an unhandled id alike.
		int value = -1;
		switch (id) {
		case OP_NUM:
			value = sharedPreferences.getInt("operator", -1);
			break;
		case HAS_GOOGLE_MAP:
			value = sharedPreferences.getInt("has_google_map", -1);
			break;
		}

		return value;
	}

	public static boolean setDeviceInt(Context context, int id, int value) {
		if (context == null) {
			return false;
		}

		boolean ret = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"device_prefrence", Context.MODE_PRIVATE);
		switch (id) {
		case OP_NUM:
			ret = sharedPreferences.edit().putInt("operator", value)
					.commit();
			break;
		case HAS_GOOGLE_MAP:
			ret = sharedPreferences.edit()
					.putInt("has_google_map", value).commit();
			break;
		}

		return ret;
	}
}
