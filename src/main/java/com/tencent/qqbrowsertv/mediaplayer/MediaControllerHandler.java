/*
 * Runs the timed actions of TVRemoteDevMediaController on its uiHandler: hiding the controls, a
 * self-repeating progress refresh, applying a deferred seek and a self-repeating speed update. The
 * controller queues and cancels these codes, and this callback reads and writes the controller's
 * fields directly.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.os.Handler;
import android.os.Message;

import com.tencent.smtt.util.Logger;

final class MediaControllerHandler implements Handler.Callback {
    /** Hides the controls. */
    static final int MSG_DISMISS_CONTROLLER = 1;
    /** Refreshes the progress display while the controls are showing. */
    static final int MSG_SHOW_PROGRESS = 2;
    /**
     * Applies controller.seekPosition to the player, or moves to the next episode when the target
     * is at the end.
     */
    static final int MSG_SEEK_PLAYBACK_POSITION = 3;
    /**
     * Refreshes the loading view's speed text, repeating every 500 ms.
     */
    static final int MSG_UPDATE_SPEED = 4;
    final TVRemoteDevMediaController controller;
    
    MediaControllerHandler(TVRemoteDevMediaController controller) {
        this.controller = controller;
    }
    
    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DISMISS_CONTROLLER: {
                Logger.log("TVRemoteDevMediaController", "Handle FADE_OUT message !!!");
                this.controller.controllerView.hideControls(false);
                break;
            }
            case MSG_SHOW_PROGRESS: {
                Logger.log("TVRemoteDevMediaController", "Handle SHOW_PROGRESS message !!!");
                int position = this.controller.updateProgress();
                if (this.controller.isShowing()) {
                    Logger.log("TVRemoteDevMediaController", "send SHOW_PROGRESS message ---> continue!!!");
                    Message smsg = this.controller.uiHandler.obtainMessage(MSG_SHOW_PROGRESS);
                    // Reschedules to land on the next whole second of playback: at position 12,345
                    // ms the delay is 1000 - 345 = 655 ms. The loop stops once isShowing is false.
                    this.controller.uiHandler.sendMessageDelayed(smsg, 1000 - (position % 1000));
                }
                break;
            }
            case MSG_SEEK_PLAYBACK_POSITION: {
                Logger.log("TVRemoteDevMediaController", "Handle SEEK message !!!");
                // -1 means no seek is pending, so a stale message does nothing.
                if (this.controller.seekPosition != -1) {
                    int duration = this.controller.player.getDuration();
                    // A target at or past the end, which forward key seeking clamps to, plays the
                    // next episode instead of seeking.
                    if (this.controller.seekPosition >= duration) {
                        this.controller.playNextEpisode();
                    } else {
                        this.controller.previousPosition = this.controller.player.getCurrentPosition();
                        this.controller.player.seekTo((int) this.controller.seekPosition);
                        this.controller.hasSeeked = true;
                    }
                    // Cleared in both branches so later progress updates show the player's own
                    // position again.
                    this.controller.seekPosition = -1;
                }
                break;
            }
            case MSG_UPDATE_SPEED: {
                this.controller.loadingView.setSpeedText(this.controller.getSpeed());
                
                // Repeats until the controller removes this code in onSeekWaitFinish.
                this.controller.uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_SPEED, 500);
                break;
            }
        }
        
        // Returning true marks each message handled, so Handler's own handleMessage is not called.
        return true;
    }

}
