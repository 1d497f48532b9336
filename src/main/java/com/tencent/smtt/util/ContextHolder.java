/*
 * Keeps one process-wide holder for an Android Context; callers store it with setAppContext and
 * read it back with getAppContext on the shared instance.
 */
package com.tencent.smtt.util;

import android.content.Context;

public final class ContextHolder {
    private static ContextHolder instance = null;
    private Context appContext = null;
    private Context secondaryContext = null;

    /**
     * Lazily created; getAppContext returns null until appContext is assigned.
     */
    public static ContextHolder getInstance() {
        // The first call creates the instance, and every later call returns that same object.
        if (instance == null) {
            instance = new ContextHolder();
        }
        return instance;
    }

    public final Context getAppContext() {
        return this.appContext;
    }

    public final void setAppContext(Context context) {
        this.appContext = context;
    }
}
