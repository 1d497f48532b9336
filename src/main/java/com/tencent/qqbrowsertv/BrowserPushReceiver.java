package com.tencent.qqbrowsertv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by BrowserPushService for connectivity changes. When a connection is up again, the
 * push client checks its socket at once and reconnects if it has dropped.
 */
public final class BrowserPushReceiver extends BroadcastReceiver {

    private final BrowserPushService service;

    public BrowserPushReceiver(BrowserPushService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected() && service.pushClient != null) {
            service.pushClient.restart();
        }
    }
}
