/*
 * Rebuilds the shared UaDeviceInfo snapshot from the given context each time it runs, so holders
 * of the old instance keep the old values.
 */
package com.tencent.feedback.ua;

import android.content.Context;

/**
 * Takes a new snapshot of the device.
 */
public final class DeviceInfoRefreshTask implements Runnable {

    private final Context context;

    public DeviceInfoRefreshTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        UaDeviceInfo.refresh(context);
    }
}
