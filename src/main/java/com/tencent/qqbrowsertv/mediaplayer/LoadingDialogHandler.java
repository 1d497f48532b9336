/*
 * On message 1, reads the listener's loading speed and shows it in the dialog. It then re-posts
 * itself every 500 ms until LoadingDialog.dismiss removes the message.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.os.Handler;
import android.os.Message;

import com.tencent.qqbrowsertv.util.StringUtils;

final class LoadingDialogHandler implements Handler.Callback {
    final LoadingDialog dialog;
    
    LoadingDialogHandler(LoadingDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                int speed = this.dialog.loadingListener.getCurrentLoadingSpeed();
                // A speed of 0 or less blanks the text instead of formatting it.
                String speedString =
                        speed > 0 ? StringUtils.formatSpeed(
                            this.dialog.getContext(), speed) : "";
                this.dialog.loadingView.setSpeedText(speedString);
                this.dialog.uiHandler.sendEmptyMessageDelayed(1, 500);
                break;
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

}
