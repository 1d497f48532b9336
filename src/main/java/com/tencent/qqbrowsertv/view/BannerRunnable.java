/*
 * Runs HotVideoView.showBanners with the stored view and the stored response's banners list on
 * whichever thread executes it.
 */
package com.tencent.qqbrowsertv.view;

import MTT.VideoBannerOuterRsp;

final class BannerRunnable implements Runnable {
    final HotVideoView view;
    final VideoBannerOuterRsp response;

    BannerRunnable(HotVideoView view, VideoBannerOuterRsp response) {
        this.view = view;
        this.response = response;
    }

    @Override
    public final void run() {
        HotVideoView.showBanners(this.view, this.response.banners);
    }
}
