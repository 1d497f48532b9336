/*
 * Full-screen dialog that shows a TVVideoLoadingView while initial loading runs. showWithMessage
 * sets the text and starts the view with this dialog as its LoadingListener. It also starts a
 * speed poll that LoadingDialogHandler repeats every 500 ms. dismiss stops both the poll and the
 * view, and Back cancels loading through the listener.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import com.tencent.mtt.engine.video.VideoViewClient;
import com.tencent.qqbrowsertv.R;

public final class LoadingDialog extends Dialog implements TVVideoLoadingView.LoadingListener {
    TVVideoLoadingView loadingView;
    VideoViewClient.IInitLoadingListener loadingListener = null;
    /**
     * Bound to the looper of the thread that builds the dialog; message code 1 is the speed poll.
     */
    protected Handler uiHandler = new Handler(new LoadingDialogHandler(this));    

    public LoadingDialog(Context context, VideoViewClient.IInitLoadingListener loadingListener) {
        super(context, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        this.loadingListener = loadingListener;
        this.loadingView =
                (TVVideoLoadingView) this.getLayoutInflater().inflate(
                    R.layout.tv_video_controller_mid_layout, null);
        this.setContentView(this.loadingView);
        this.setCancelable(true);
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a listener set, Back cancels the init loading and dismisses the dialog; the key is
        // still passed on to Dialog afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.loadingListener != null) {
                this.loadingListener.cancelInitLoading();
                this.dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public final void showWithMessage(String message) {
        this.loadingView.setLoadingText(message);
        this.loadingView.startLoading(this);
        // Starts the poll at once; each tick re-posts itself 500 ms later.
        this.uiHandler.sendEmptyMessage(1);
        super.show();
    }
    
    @Override
    public final void dismiss() {
        // Removing message 1 here is what ends the self-repeating poll loop.
        this.uiHandler.removeMessages(1);
        loadingView.stopLoading();
        super.dismiss();
    }

    @Override
    public final void hide() {
        loadingView.stopLoading();
        super.hide();
    }

    public final void stopLoading() {
        // Only hides the speed text; the dialog and its animation stay up.
        loadingView.hideSpeedText();
    }
    
    @Override
    public final void onLoadComplete() {
        // Completion reported by the loading view opens an error dialog with code -102 and type 0.
        // loadingListener also implements PlayListSource.
        int errorCode = -102;
        int errorType = 0;
        VideoErrorDialogs.showErrorDialog(getContext(), errorCode, errorType,
                (PlayListSource) this.loadingListener);
    }
}
