/*
 * Callbacks a media controller uses to query the page's video (title, rate, buffering, cache
 * state) and ask it to exit, download or play another episode.
 */
package com.tencent.mtt.engine.video;

@Deprecated
public interface IH5VideoMediaControl {
    String getVideoTitle();

    void exitPlay();

    void playNextEpisode(String url);

    void downloadVideo(String url);

    int getRate();

    int getBufferPercentage();
    
    boolean isCached(String url);
}
