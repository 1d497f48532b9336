/*
 * Thin wrappers over android.util.Log that map debug, info and log to the debug, info and verbose
 * levels.
 */
package com.solletia.player.utils;

import android.util.Log;

/**
 * 日志输出
 */
public final class AppLog {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}
}
