package com.tencent.feedback.common;

import android.content.Context;

import java.util.UUID;

public final class DeviceUtil {

    /**
     * A new random key for this device; the caller keeps it.
     */
    public static String generateDeviceKey(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private DeviceUtil() {
    }
}
