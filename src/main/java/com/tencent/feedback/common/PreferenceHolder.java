/*
 * A process-wide singleton bound to the context of the latest module created. The cached device
 * key is read and written in the SDK's preferences through it.
 */
package com.tencent.feedback.common;

import android.content.Context;

/**
 * Values the SDK keeps across processes; the context comes from the module that creates it.
 */
public final class PreferenceHolder {

    private static PreferenceHolder instance = null;

    private final Context context;

    private PreferenceHolder(Context context) {
        this.context = context;
    }

    static synchronized void create(Context context) {
        // Contexts are compared by reference, so a different Context object replaces the holder
        // even if it belongs to the same app.
        if (instance == null || instance.context != context) {
            instance = new PreferenceHolder(context);
        }
    }

    public static synchronized PreferenceHolder getInstance() {
        if (instance == null) {
            throw new IllegalStateException("no feedback module created");
        }
        return instance;
    }

    public String getCachedDeviceKey() {
        // Empty when no key has been stored yet.
        return AppUtils.getPreference(context, "device_key", "");
    }

    public void setCachedDeviceKey(String key) {
        AppUtils.putPreference(context, "device_key", key);
    }
}
