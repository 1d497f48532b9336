/*
 * Callbacks a player reports to its user: preparation, start of display, seek start and first
 * frame after a seek, presence or absence of video data, completion, and errors carrying two
 * integer codes.
 */
package com.tencent.smtt.video;

public abstract interface WonderPlayerListener
{
    public abstract void onCompletion();

    public abstract boolean onError(int what, int extra);

    public abstract void onHaveVideoData(IMediaPlayer player);

    public abstract void onNoVideoData(IMediaPlayer player);

    public abstract void onPrepared();

    public abstract void onSeekShowingFirstFrame(IMediaPlayer player);

    public abstract void onSeekStart(IMediaPlayer player);

    public abstract void onVideoStartShowing();
}
