/*
 * Links the video service binding to BrowserActivity: on connect it stores the PlayerBridge proxy
 * and sets bound, and on disconnect it clears both.
 */
package com.tencent.qqbrowsertv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.service.PlayerBridge;

final class BrowserServiceConnection implements ServiceConnection {
    final BrowserActivity activity;

    BrowserServiceConnection(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.remoteService = PlayerBridge.Stub.asInterface(service);
        activity.bound = true;
        // Posting the activity runs its run() on the main handler, which notifies the registered
        // ContextCallback.
        AppConfig.getMainHandler().post(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.bound = false;
        activity.remoteService = null;
    }
}
