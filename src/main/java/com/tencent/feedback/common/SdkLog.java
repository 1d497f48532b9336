/*
 * Forwards every call to Logger unchanged; detail() maps to debug level and note() to info level,
 * so these names add no levels of their own.
 */
package com.tencent.feedback.common;

/**
 * The same log as Logger under the names the ua module uses.
 */
public final class SdkLog {

    public static void verbose(String fmt, Object... args) {
        Logger.verbose(fmt, args);
    }

    public static void debug(String fmt, Object... args) {
        Logger.debug(fmt, args);
    }

    public static void detail(String fmt, Object... args) {
        Logger.debug(fmt, args);
    }

    public static void info(String fmt, Object... args) {
        Logger.info(fmt, args);
    }

    public static void note(String fmt, Object... args) {
        Logger.info(fmt, args);
    }

    public static void warn(String fmt, Object... args) {
        Logger.warn(fmt, args);
    }

    public static void error(String fmt, Object... args) {
        Logger.error(fmt, args);
    }

    private SdkLog() {
    }
}
