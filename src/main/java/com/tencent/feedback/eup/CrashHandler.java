/*
 * Installs itself as the default uncaught-exception handler and keeps the handler it replaced, so
 * every crash is written as one event record and then handed on down the chain. install and
 * uncaughtException share only the static native log path, which is read when a crash happens
 * rather than when the handler is installed.
 */
package com.tencent.feedback.eup;

import android.content.Context;
import android.util.Log;

import com.tencent.feedback.common.RecordUtil;
import com.tencent.feedback.ua.EventRecord;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Crash reporting: an uncaught exception is stored as a record (event rqd_crash) that goes out
 * with the next upload, then the app saves its state and ends the process, and the previous
 * handler runs.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static String nativeLogPath = null;

    private final Context context;

    private final CrashCallback callback;

    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Context context, CrashCallback callback, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.callback = callback;
        this.previous = previous;
    }

    public static synchronized void install(Context context, CrashCallback callback, boolean mainProcess, CrashSettings config) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // When install runs again, unwrapping an existing CrashHandler keeps its predecessor as
        // previous, so one CrashHandler is never chained behind another and each crash is stored
        // once.
        if (current instanceof CrashHandler) {
            current = ((CrashHandler) current).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, callback, current));
    }

    /**
     * Keeps where the native crash log is written.
     */
    public static synchronized void setNativeLogPath(Context context, String path) {
        // The path is static and shared by every handler, so the latest call wins; an unset path
        // is recorded as the text "null" by String.valueOf at crash time.
        nativeLogPath = path;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("thread", thread.getName());
            // String.valueOf turns a null process name into the text "null" instead of putting
            // null into the record.
            params.put("process", String.valueOf(callback.currentProcessName()));
            params.put("stack", Log.getStackTraceString(ex));
            params.put("nativeLog", String.valueOf(nativeLogPath));
            EventRecord record = new EventRecord();
            record.setType("UA");
            record.setEventName("rqd_crash");
            record.setTime(System.currentTimeMillis());
            record.setParams(params);
            // The record is saved before saveState and endProcess, so it is already stored if
            // ending the process stops the handler here.
            RecordUtil.saveRecords(context, Collections.singletonList(record));
            callback.saveState();
            callback.endProcess();
        } catch (Throwable e) {
            Log.e("feedback", "crash report failed", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
