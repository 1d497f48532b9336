/*
 * Runnable that calls updateProgress on the given loading view each time it runs.
 */
package com.tencent.qqbrowsertv.mediaplayer;

final class LoadingViewTask implements Runnable {
    final TVVideoLoadingView loadingView;
    
    LoadingViewTask(TVVideoLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public final void run() {
        this.loadingView.updateProgress();
    }
}
