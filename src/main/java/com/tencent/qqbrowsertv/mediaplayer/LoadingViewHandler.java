/*
 * Turns message 1 into an onLoadComplete call on the loading view's listener when one is set.
 * Other codes are ignored, and every message counts as handled.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.os.Handler;
import android.os.Message;

final class LoadingViewHandler implements Handler.Callback {
    final TVVideoLoadingView loadingView;
    
    LoadingViewHandler(TVVideoLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                if (loadingView.listener != null) {
                    loadingView.listener.onLoadComplete();
                }
                break;
            }
            default:
                break;
        }
        return true;
    }
}
