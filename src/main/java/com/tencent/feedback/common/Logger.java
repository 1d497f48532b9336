/*
 * Sends all SDK log lines to android.util.Log under one tag; log() and info() both write at info
 * level.
 */
package com.tencent.feedback.common;

import android.util.Log;

/**
 * 日志输出，格式串按String.format展开，没有参数时原样输出
 */
public final class Logger {

    private static final String TAG = "feedback";

    private static String format(String fmt, Object... args) {
        // A null format comes out as the text null. Skipping String.format when there are no args
        // keeps a stray percent sign from being parsed, and a format that fails to expand is
        // logged as it stands.
        if (fmt == null || args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }

    public static void verbose(String fmt, Object... args) {
        Log.v(TAG, format(fmt, args));
    }

    public static void debug(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void log(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    public static void info(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    public static void warn(String fmt, Object... args) {
        Log.w(TAG, format(fmt, args));
    }

    public static void error(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    private Logger() {
    }
}
