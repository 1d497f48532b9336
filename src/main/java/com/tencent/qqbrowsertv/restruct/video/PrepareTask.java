/*
 * Starts preparation of the player's current item on its session, passing the player itself with
 * videoUrl, the item's state, false and a header map.
 */
package com.tencent.qqbrowsertv.restruct.video;

import java.util.HashMap;
import java.util.Map;

final class PrepareTask implements Runnable {
    final H5VideoIsolatePlayer player;

    PrepareTask(H5VideoIsolatePlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // The map carries the item's session id under VIDEO_UA and its extra under VIDEO_COOKIE.
        Map<String, String> header = new HashMap<String, String>();
        header.put("VIDEO_UA", this.player.playListItem.getSessionId());
        header.put("VIDEO_COOKIE", this.player.playListItem.getExtra());
        this.player.session.prepare(this.player, this.player.videoUrl, this.player.playListItem.getState(), false, header);
    }
}
