/*
 * Keeps the user's chosen download folder in a private SharedPreferences file; engine start-up
 * reads it to decide where downloads go.
 */
package com.solletia.player.core.setting;

import android.content.Context;

/**
 * P2P下载路径设置
 */
public final class SettingStore {

	private static final String PREFS = "p2p_setting";

	private static final String KEY_DOWNLOAD_PATH = "download_path";

	public static void saveDownloadPath(Context context, String path) {
		// commit writes synchronously and blocks the calling thread until the value is stored.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_DOWNLOAD_PATH, path).commit();
	}

	/**
	 * null when no path was saved.
	 */
	public static String getDownloadPath(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString(KEY_DOWNLOAD_PATH, null);
	}
}
