/*
 * Adapts android.media.MediaPlayer to IMediaPlayer. The constructor registers this object for
 * every MediaPlayer callback, and each callback forwards to the matching listener, passing this
 * adapter as the source. Control calls pass straight through, and the pause variants and
 * prepareAsyncEx fall back to their plain forms. The mStartShown flag links prepareAsync to start,
 * so that OnVideoStartShowing fires once per prepare. Buffering info events become
 * WonderPlayerListener no-data and have-data calls.
 */
package com.tencent.smtt.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.tencent.smtt.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The system player behind {@link IMediaPlayer}: RTSP sources and CPUs the native player does not
 * support play on android.media.MediaPlayer.
 */
public class SystemMediaPlayer implements IMediaPlayer, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener
{
	private static final String TAG = "SystemMediaPlayer";

	/**
	 * Each adapter owns one MediaPlayer. Once release() has run, the engine cannot be used again,
	 * so a released adapter is finished.
	 */
	private final MediaPlayer mMediaPlayer = new MediaPlayer();
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnErrorListener mOnErrorListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnVideoStartShowingListener mOnVideoStartShowingListener;
	private WonderPlayerListener mWonderPlayerListener;
	// The first frame is reported once per prepare
	private boolean mStartShown = false;

	/**
	 * Callbacks are registered once, here. The setters below only swap fields, and a null field
	 * makes the matching event drop silently.
	 */
	public SystemMediaPlayer()
	{
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setOnInfoListener(this);
	}

	@Override
	public PlayerType getPlayerType()
	{
		return PlayerType.SYSTEM_PLAYER;
	}

	@Override
	public void setDisplay(SurfaceHolder sh)
	{
		mMediaPlayer.setDisplay(sh);
	}

	/** headers may be null; VIDEO_UA and VIDEO_COOKIE become the User-Agent and Cookie headers. */
	@Override
	public void setDataSource(String url, Context context, Map headers) throws IOException
	{
		// Builds a fresh header map: other keys are dropped, and a null input gives an empty map
		// rather than passing null on.
		Map<String, String> httpHeaders = new HashMap<String, String>();
		if (headers != null)
		{
			if (headers.get("VIDEO_UA") != null)
				httpHeaders.put("User-Agent", (String) headers.get("VIDEO_UA"));
			if (headers.get("VIDEO_COOKIE") != null)
				httpHeaders.put("Cookie", (String) headers.get("VIDEO_COOKIE"));
		}
		Logger.log(TAG, "setDataSource " + url);
		// An IOException from MediaPlayer propagates to the caller unchanged.
		mMediaPlayer.setDataSource(context, Uri.parse(url), httpHeaders);
	}

	@Override
	public void prepareAsync()
	{
		// Cleared before preparing, so that a re-prepared source reports its first start again.
		mStartShown = false;
		mMediaPlayer.prepareAsync();
	}

	@Override
	public void prepareAsyncEx()
	{
		prepareAsync();
	}

	@Override
	public void start()
	{
		// The start event fires right after start() is called, not when a frame actually renders.
		// Resuming after pause does not fire it again. A start without any prepareAsync still
		// fires it once, because the flag starts false.
		mMediaPlayer.start();
		if (!mStartShown)
		{
			mStartShown = true;
			if (mOnVideoStartShowingListener != null)
				mOnVideoStartShowingListener.onVideoStartShowing(this);
		}
	}

	@Override
	public void stop()
	{
		mMediaPlayer.stop();
	}

	@Override
	public void pause()
	{
		mMediaPlayer.pause();
	}

	@Override
	public void pause_player_and_download()
	{
		// The system player has no separate download to halt, so this only pauses playback.
		pause();
	}

	@Override
	public void set_pause_when_back()
	{
		pause();
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn)
	{
		mMediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public void seekTo(int msec)
	{
		mMediaPlayer.seekTo(msec);
	}

	@Override
	public void release()
	{
		mMediaPlayer.release();
	}

	@Override
	public void reset()
	{
		mMediaPlayer.reset();
	}

	@Override
	public int getDuration()
	{
		return mMediaPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition()
	{
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public boolean isPlaying()
	{
		return mMediaPlayer.isPlaying();
	}

	@Override
	public int getVideoWidth()
	{
		return mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight()
	{
		return mMediaPlayer.getVideoHeight();
	}

	@Override
	public Bitmap getFrameAtTime(String uri, int time)
	{
		// Frame capture is not provided here; callers get null every time and must handle it.
		return null;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener)
	{
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
	{
		mOnBufferingUpdateListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
		mOnSeekCompleteListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
	{
		mOnVideoSizeChangedListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener)
	{
		mOnErrorListener = listener;
	}

	@Override
	public void setOnVideoStartShowingListener(OnVideoStartShowingListener listener)
	{
		mOnVideoStartShowingListener = listener;
	}

	@Override
	public void setWonderPlayerListener(WonderPlayerListener listener)
	{
		mWonderPlayerListener = listener;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if (mOnPreparedListener != null)
			mOnPreparedListener.onPrepared(this);
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (mOnCompletionListener != null)
			mOnCompletionListener.onCompletion(this);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		if (mOnBufferingUpdateListener != null)
			mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		if (mOnSeekCompleteListener != null)
			mOnSeekCompleteListener.onSeekComplete(this);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Logger.log(TAG, "onError " + what + "," + extra);
		// With no listener, or a listener that returns false, MediaPlayer treats the error as
		// unhandled and goes on to call onCompletion, which reaches OnCompletionListener.
		return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		if (mOnVideoSizeChangedListener != null)
			mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		if (mWonderPlayerListener != null)
		{
			// Only the buffering start and end codes are mapped; all other info codes are ignored.
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
				mWonderPlayerListener.onNoVideoData(this);
			else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
				mWonderPlayerListener.onHaveVideoData(this);
		}
		return false;
	}
}
