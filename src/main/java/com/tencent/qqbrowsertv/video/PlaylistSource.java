/*
 * Serves the next window of the controller's playlist to the remote player and passes playback
 * stops on to the controller's listener. It shares lastIndex with
 * VideoPlaylistController.loadWindow, which sets it to the last item already sent; each
 * getPlayList call moves it forward by the items it returns.
 */
package com.tencent.qqbrowsertv.video;

import com.tencent.qqbrowsertv.service.PlayerCallback;

import java.util.ArrayList;
import java.util.List;

final class PlaylistSource extends PlayerCallback.Stub {
    final VideoPlaylistController owner;

    PlaylistSource(VideoPlaylistController sure) {
        owner = sure;
    }

    @Override
    public final List getPlayList() {
        int count = owner.playlist.size();
        int curIndex = owner.lastIndex + 1;
        List list = new ArrayList();
        // Once lastIndex reaches the end of the list, this returns an empty list.
        if (owner.playlist != null && count > 0 && curIndex < count) {
            int maxWindoSize = 40;
            int lastCount;
            // Example: count 100 with lastIndex 79 gives curIndex 80; 80+40 is not below 100, so
            // 20 items (80..99) are sent and lastIndex becomes 99.
            if (curIndex + maxWindoSize < count) {
                lastCount = maxWindoSize;
            } else {
                lastCount = count - curIndex;
            }
            for (int i = 0; i < lastCount; i++) {
                list.add(owner.playlist.get(curIndex + i));
            }
            owner.lastIndex = owner.lastIndex + lastCount;
        }
        return list;
    }

    @Override
    public final void onPlaybackStopped() {
        if (owner.listener != null) {
            owner.listener.onPlayComplete();
        }
    }
}
