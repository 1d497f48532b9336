/*
 * Defines the contract that the player implementations share. A caller sets a display and a data
 * source, calls prepareAsync, and starts playback once OnPreparedListener fires. Each listener
 * interface passes the IMediaPlayer itself back, not the underlying engine. DecodeType and
 * VideoType carry integer codes through value(), so these codes can cross int-based boundaries.
 */
package com.tencent.smtt.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * The player as the video views and sessions see it: the system player, the native player and the
 * P2P player implement it.
 */
public interface IMediaPlayer
{
	public enum DecodeType
	{
		/**
		 * UNKNOW uses 99, apart from the consecutive codes of the other constants.
		 */
		SOFTWARE(0), HARDWARE(1), QVOD(2), UNKNOW(99);

		private final int value;

		DecodeType(int value)
		{
			this.value = value;
		}

		public int value()
		{
			return value;
		}
	}

	public enum PlayerType
	{
		SYSTEM_PLAYER, WONDER_PLAYER, QVOD_PLAYER
	}

	/** The cache's type flag: -1 unknown, 0 MP4, 1 M3U8. */
	public enum VideoType
	{
		UNKNOW(-1), MP4(0), M3U8(1), QVOD(2), RTSP(3);

		private final int value;

		VideoType(int value)
		{
			this.value = value;
		}

		public int value()
		{
			return value;
		}

		/**
		 * This lookup overloads the enum's built-in valueOf(String) and never returns null or
		 * throws. Any unmatched code, for example 7, gives UNKNOW.
		 */
		public static VideoType valueOf(int value)
		{
			for (VideoType type : values())
			{
				if (type.value == value)
					return type;
			}
			return UNKNOW;
		}
	}

	public interface OnPreparedListener
	{
		void onPrepared(IMediaPlayer mp);
	}

	public interface OnCompletionListener
	{
		void onCompletion(IMediaPlayer mp);
	}

	public interface OnBufferingUpdateListener
	{
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	public interface OnSeekCompleteListener
	{
		void onSeekComplete(IMediaPlayer mp);
	}

	public interface OnErrorListener
	{
		/**
		 * The boolean goes back to the engine. In SystemMediaPlayer it becomes MediaPlayer's
		 * "handled" result.
		 */
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	public interface OnVideoSizeChangedListener
	{
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
	}

	public interface OnVideoStartShowingListener
	{
		void onVideoStartShowing(IMediaPlayer mp);
	}

	/**
	 * Lets callers tell which implementation they hold without an instanceof test.
	 */
	PlayerType getPlayerType();

	void setDisplay(SurfaceHolder sh);

	void setDataSource(String url, Context context, Map headers) throws IOException;

	void prepareAsync();

	void prepareAsyncEx();

	void start();

	void stop();

	void pause();

	void pause_player_and_download();

	void set_pause_when_back();

	void setScreenOnWhilePlaying(boolean screenOn);

	void seekTo(int msec);

	void release();

	void reset();

	int getDuration();

	int getCurrentPosition();

	boolean isPlaying();

	int getVideoWidth();

	int getVideoHeight();

	Bitmap getFrameAtTime(String uri, int time);

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnVideoStartShowingListener(OnVideoStartShowingListener listener);

	void setWonderPlayerListener(WonderPlayerListener listener);
}
