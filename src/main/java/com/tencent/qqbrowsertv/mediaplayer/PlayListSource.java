/*
 * Error listener that can also return the playlist item currently playing.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import com.tencent.mtt.engine.video.VideoViewClient;
import com.tencent.qqbrowsertv.service.PlayListItem;

public interface PlayListSource extends VideoViewClient.IVideoErrorListener {
    public PlayListItem getCurrentItem();
}
