/*
 * A Runnable for a repeating scheduler; it does no timing itself and uses interval only for
 * logging.
 */
package com.tencent.feedback.common;

import android.content.Context;

import com.tencent.feedback.ua.UaManager;

/**
 * Uploads the stored records every interval minutes.
 */
public final class PeriodicUploadTask implements Runnable {

    private final Context context;

    private final int interval;

    public PeriodicUploadTask(Context context, int interval) {
        this.context = context;
        this.interval = interval;
    }

    @Override
    public void run() {
        Logger.debug("rqdp{  periodic upload every %d min}", interval);
        // Without a connection this run is skipped, and nothing happens until the next run.
        if (NetworkUtil.isConnected(context)) {
            UaManager.uploadIfReady();
        }
    }
}
