package com.tencent.feedback.info;

import android.content.Context;
import android.os.Build;

/**
 * The device's native side: its first ABI and the model key the model event is sent once for.
 */
public final class NativeInfo {

    private static NativeInfo instance = null;

    public final String abi;

    private NativeInfo() {
        abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static synchronized NativeInfo getInstance(Context context) {
        if (instance == null) {
            instance = new NativeInfo();
        }
        return instance;
    }

    public static String getModelKey() {
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
    }
}
