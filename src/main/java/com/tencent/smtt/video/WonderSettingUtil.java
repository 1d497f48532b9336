/*
 * Reads and writes typed values, one key at a time, in the app-private SharedPreferences file
 * named "video". The KEY_ constants are key names for callers to pass, but the methods accept any
 * key.
 */
package com.tencent.smtt.video;

import android.content.Context;
import android.content.SharedPreferences;

public class WonderSettingUtil{
	private SharedPreferences mSharePreferences;
	public final static String KEY_DECODE_TYPE = "decode_type";
	public final static String KEY_TIP_TEXT = "tip_text";
	public final static String KEY_UPDATE_TYPE = "update_type";
	public final static String KEY_HWLINK = "hw_link";
	public final static String KEY_SWLINK = "sw_link";
	public final static String KEY_HWLINK_SIZE = "hw_link_size";
	public final static String KEY_SWLINK_SIZE = "sw_link_size";
	public final static String KEY_VERSION_CODE = "so_version_code";
	public final static String KEY_UPDATE_TIME = "update_time";
	public final static String KEY_BROWSER_QUA = "browser_qua";
	public final static String KEY_BROWSER_GUID = "browser_guid";
	public final static String KEY_CPU_TYPE = "CPU_TYPE";
	
	/**
	 * The preferences are opened once, and every method below shares this handle.
	 */
	public WonderSettingUtil(Context context) {
		mSharePreferences = context.getSharedPreferences("video", Context.MODE_PRIVATE);		
	}
	
	/**
	 * Returns defValue when the key is absent. A key stored with another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public String getString(String key, String defValue){
		return mSharePreferences.getString(key, defValue);
	}

	public int getInt(String key, int defValue){
		return mSharePreferences.getInt(key, defValue);
	}

	public long getLong(String key, long defValue){
		return mSharePreferences.getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue){
		return mSharePreferences.getBoolean(key, defValue);
	}
	
	/**
	 * Each commit overload opens its own editor and writes one key synchronously, returning false
	 * if the write to storage failed. Storing several keys therefore costs one disk write per
	 * call.
	 */
	public boolean commit(String key, int value){
		return mSharePreferences.edit().putInt(key, value).commit();
	}

	public boolean commit(String key, String value){
		return mSharePreferences.edit().putString(key, value).commit();
	}

	public boolean commit(String key, long value){
		return mSharePreferences.edit().putLong(key, value).commit();
	}

	public boolean commit(String key, Boolean value){
		return mSharePreferences.edit().putBoolean(key, value).commit();
	}
}
