/*
 * Playback operations a controller calls on the underlying player: start and pause, seeking,
 * position, duration and buffer queries, capability checks, and which player, decode type and
 * black/white type are in use.
 */
package com.tencent.mtt.engine.video;

import com.tencent.smtt.video.IMediaPlayer;

public interface MediaPlayerControl {
	void start();
	void pause();
	int getDuration();
	int getCurrentPosition();
	void seekTo(int i);
	boolean isPlaying();
	int getBufferPercentage();
	boolean canPause();
	boolean canSeekBackward();
	boolean canSeekForward();
	boolean IsSystemMediaPlayer();
	boolean showDebugInfoOnUI();
	IMediaPlayer.DecodeType getDecodeType();
	public int getBlackWhiteType();
}
