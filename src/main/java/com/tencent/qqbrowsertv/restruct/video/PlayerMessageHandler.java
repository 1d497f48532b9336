/*
 * Handles the player's own messages: toasts, showing the video surface for the current player
 * type, errors with a fallback to the system player, end states and URL overrides. It reads and
 * writes fields shared on H5VideoIsolatePlayer (playerType, decodeType, playbackState, videoView,
 * callback), and it does nothing once the player's destroyed flag is set. Errors reach the owner
 * only through the VideoViewControl callback, paired with stopPlayer. Every path returns false.
 */
package com.tencent.qqbrowsertv.restruct.video;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solletia.player.core.player.NativePlayerWrapper;
import com.tencent.smtt.util.Logger;
import com.tencent.smtt.video.IMediaPlayer.DecodeType;
import com.tencent.smtt.video.IMediaPlayer.PlayerType;
import com.tencent.smtt.video.WonderPlayerManager;

final class PlayerMessageHandler implements Handler.Callback {
    final H5VideoIsolatePlayer player;

    PlayerMessageHandler(H5VideoIsolatePlayer player) {
        this.player = player;
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (!this.player.destroyed) {
            switch (message.what) {
            case 4: // show a toast with the message text
                // Duration 0 is Toast.LENGTH_SHORT, and obj must be a String or the cast throws.
                Toast.makeText(this.player.context, (String) message.obj, 0).show();
                return false;
            case 211: // SHOWVIDEOVIEW
                Logger.log(getClass().getName(), "H5VideoPlayer::handleMessage(SHOWVIDEOVIEW)");
                WonderVideoView view = (WonderVideoView) message.obj;
                // A QVOD player with a URL does not display the view here. It sets playbackState 2
                // and starts the P2P service, which requires mounted external storage. Either
                // failure reports a 202 error to the callback and stops the player.
                if ((this.player.videoUrl != null) && (this.player.playerType == PlayerType.QVOD_PLAYER)) {
                    this.player.playbackState = 2;
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        if (this.player.callback != null) {
                            VideoViewControl control = this.player.callback;
                            control.onPlayError(202, -100022);
                        }
                        this.player.stopPlayer();
                        break;
                    }
                    if (!NativePlayerWrapper.startP2pService(this.player.context,
                            WonderPlayerManager.getInstance().getCachePath())) {
                        if (this.player.callback != null) {
                            VideoViewControl control = this.player.callback;
                            control.onPlayError(202, -100007);
                        }
                        this.player.stopPlayer();
                        break;
                    }
                    // Once the service is running, the player itself receives the P2P events.
                    NativePlayerWrapper.getInstance().setP2PListener(this.player);
                    break;
                }
                if (this.player.playerType == PlayerType.SYSTEM_PLAYER) {
                    view.displayVideo(DecodeType.UNKNOW);
                    break;
                }
                if (this.player.playerType == PlayerType.WONDER_PLAYER) {
                    DecodeType videotype = this.player.decodeType;
                    // UNKNOW means no choice was made for the item, so the global decode setting
                    // from WonderPlayerManager applies. A SOFTWARE value, which
                    // ActivityMessageHandler sets for URLs not ending in .mp4 or .m3u8, is passed
                    // through unchanged.
                    if (videotype == DecodeType.UNKNOW) {
                        videotype = WonderPlayerManager.getInstance().getVideoDecodeTypeSetting();
                    }
                    view.displayVideo(videotype);
                    break;
                }
                // Player types other than the three checked above display with UNKNOW, the same as
                // the system player.
                view.displayVideo(DecodeType.UNKNOW);
                break;
            case 213: // SHOWPLAYERERROR
                Logger.log(getClass().getName(), "H5VideoPlayer::handleMessage(SHOWPLAYERERROR)");
                // The fallback needs a view, playerKind 1 and no cache play. State is reset first,
                // then playerType becomes the system player and the existing view is shown again
                // with UNKNOW decoding.
                if ((this.player.videoView != null) &&
                    (this.player.playerKind == 1) &&
                    (!this.player.cachePlay)) {
                    // fall back to the system player
                    this.player.resetState();
                    this.player.playerType = PlayerType.SYSTEM_PLAYER;
                    this.player.videoView.displayVideo(DecodeType.UNKNOW);
                } else {
                    // Otherwise the player stops and the error pair from arg1 and arg2 is passed
                    // to the callback unchanged.
                    this.player.stopPlayer();
                    if (this.player.callback != null) {
                        VideoViewControl control = this.player.callback;
                        int i = message.arg1;
                        int j = message.arg2;
                        control.onPlayError(i, j);
                        break;
                    }
                }
                break;
            case 216:
                // Message 216 hides the surface, reports (201, 1) and stops the player.
                if (this.player.videoView != null) {
                    this.player.videoView.hideVideo();
                }
                if (this.player.callback != null) {
                    VideoViewControl control = this.player.callback;
                    control.onPlayError(201, 1);
                }
                this.player.stopPlayer();
                break;
            // Messages 113 and 111 only record playbackState 9 and 7.
            case 113:
                this.player.playbackState = 9;
                break;
            case 111:
                this.player.playbackState = 7;
                break;
            case 217:
                // Message 217 replaces the player URL through setOverrideUrl, using the String in
                // obj.
                this.player.setOverrideUrl((String) message.obj);
            }
        }
        return false;
    }
}
