/*
 * Turns the activity's handler messages into actions on its H5VideoIsolatePlayer: pausing,
 * resuming, starting a resolved item, tearing down and restarting. Message 2 arrives from
 * PlayItemTask with a PlayListItem in obj, and it is where the player is created on first use and
 * bound back to the activity as its callback. Each case reads or replaces the activity's shared
 * videoPlayer field, so every case null-checks it first. Only message 2 with a null item returns
 * false.
 */
package com.tencent.qqbrowsertv.restruct.video;

import android.os.Handler;
import android.os.Message;

import com.tencent.qqbrowsertv.AppState;
import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.smtt.video.IMediaPlayer;

final class ActivityMessageHandler implements Handler.Callback {
    final H5VideoPlayerActivity activity;

    ActivityMessageHandler(H5VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
        case 1:
            // Pause only acts on a playing player and resume only on a stopped one, so repeating
            // either message has no further effect.
            if ((this.activity.videoPlayer != null) && (this.activity.videoPlayer.isPlaying())) {
                this.activity.videoPlayer.dispatchPause();
            }
            break;
        case 10:
            if ((this.activity.videoPlayer != null) && (!this.activity.videoPlayer.isPlaying())) {
                this.activity.videoPlayer.resumePlayback();
            }
            break;
        case 2:
            PlayListItem item = (PlayListItem) message.obj;
            if (item == null) {
                return false;
            }
            // item is known to be non-null here, so this branch runs only when no player exists
            // yet, and both paths end in playResolvedItem.
            if ((this.activity.videoPlayer == null) || (item == null)) {
                if (this.activity.videoPlayer == null) {
                    // The player is built on the application context from AppState rather than on
                    // the activity.
                    this.activity.videoPlayer = new H5VideoIsolatePlayer(AppState.INSTANCE.getContext());
                    this.activity.videoPlayer.setCallback(this.activity);
                    // only mp4 and m3u8 streams keep the default decoder
                    if ((!item.getResolvedUrl().toLowerCase().endsWith(".mp4")) && (!item.getResolvedUrl().toLowerCase().endsWith(".m3u8"))) {
                        this.activity.videoPlayer.setDecodeType(IMediaPlayer.DecodeType.SOFTWARE);
                    }
                }
                this.activity.playResolvedItem(item);
                break;
            }
            this.activity.playResolvedItem(item);
            break;
        case 8:
            if (this.activity.videoPlayer != null) {
                // The player is destroyed and the field nulled before finish, so later messages
                // find no player.
                this.activity.videoPlayer.destroy();
                this.activity.videoPlayer = null;
            }
            this.activity.finish();
            break;
        case 11:
            if (this.activity.videoPlayer != null) {
                // Message 11 resets any existing player and then replays the activity's saved
                // currentItem and currentIndex.
                this.activity.videoPlayer.reset();
            }
            this.activity.startPlayback(this.activity.currentItem, this.activity.currentIndex);
        }
        return true;
    }
}
