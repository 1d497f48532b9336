/*
 * Handles a single broadcast action by asking the host to refresh its IP list; any other intent,
 * or a null one, is ignored.
 */
package com.tencent.qqbrowsertv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BrowserReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null
                && "com.tencent.qqbrowsertv.action.WUP_IPLIST".equals(intent
                        .getAction())) {
            TvBrowser.INSTANCE.getHost().refreshIpList();
        }
    }
}
