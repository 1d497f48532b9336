package com.tencent.qqbrowsertv.view;

/**
 * Shows the episode saved when playback completed (VideoDetailDialog.onPlayComplete), if the
 * detail page is still showing.
 */
final class EpisodeRefresher implements Runnable {
    private final VideoDetailDialog owner;

    EpisodeRefresher(VideoDetailDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.isShowing()) {
            owner.restoreCurrentEpisode();
            owner.showEpisodeGroup(owner.getCurrentSourceIndex());
            owner.updatePlayButtonText();
        }
    }
}
