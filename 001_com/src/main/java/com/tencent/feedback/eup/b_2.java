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
public final class b_2 implements Thread.UncaughtExceptionHandler {

    private static String nativeLogPath = null;

    private final Context context;

    private final a_2 callback;

    private final Thread.UncaughtExceptionHandler previous;

    private b_2(Context context, a_2 callback, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.callback = callback;
        this.previous = previous;
    }

    public static synchronized void a(Context context, a_2 callback, boolean mainProcess, c_2 config) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof b_2) {
            current = ((b_2) current).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new b_2(context, callback, current));
    }

    /**
     * Keeps where the native crash log is written.
     */
    public static synchronized void a(Context context, String path) {
        nativeLogPath = path;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("thread", thread.getName());
            params.put("process", String.valueOf(callback.b()));
            params.put("stack", Log.getStackTraceString(ex));
            params.put("nativeLog", String.valueOf(nativeLogPath));
            EventRecord record = new EventRecord();
            record.setType("UA");
            record.setEventName("rqd_crash");
            record.setTime(System.currentTimeMillis());
            record.setParams(params);
            RecordUtil.saveRecords(context, Collections.singletonList(record));
            callback.a();
            callback.c();
        } catch (Throwable e) {
            Log.e("feedback", "crash report failed", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
