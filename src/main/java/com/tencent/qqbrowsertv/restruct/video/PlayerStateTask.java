/*
 * Runnable that turns a player failure into handleError, passing code -10202 when the system
 * player is active and code 1 for any other player type.
 */
package com.tencent.qqbrowsertv.restruct.video;

import com.tencent.smtt.video.IMediaPlayer;

final class PlayerStateTask implements Runnable {
    final H5VideoIsolatePlayer player;

    PlayerStateTask(H5VideoIsolatePlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.playerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
            this.player.handleError(-10202);
            return;
        }
        this.player.handleError(1);
    }
}
