package com.tencent.qqbrowsertv.view;

import android.content.Context;

import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.qqbrowsertv.util.StringUtils;

/**
 * Keys under which played videos are remembered: an item's resume position (VideoPlaybackStore)
 * and, per video and source, the episode last chosen on the detail page.
 */
public final class PlayItemKeys {

    private PlayItemKeys() {
    }

    /** The item's page URL, or its resolved URL when it has none. */
    public static String getKey(PlayListItem item) {
        String url = item.getUrl();
        return StringUtils.isBlank(url) ? item.getResolvedUrl() : url;
    }

    public static void putEpisode(Context context, String key, String setNum) {
        context.getSharedPreferences("video_current_episode", Context.MODE_PRIVATE).edit()
                .putString(key, setNum).apply();
    }

    /** The episode number saved under key, "0" when none is. */
    public static String getEpisode(Context context, String key) {
        return context.getSharedPreferences("video_current_episode", Context.MODE_PRIVATE)
                .getString(key, "0");
    }
}
