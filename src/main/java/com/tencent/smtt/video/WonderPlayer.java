/*
 * Wraps a native media player behind IMediaPlayer: most playback calls forward to native methods,
 * while native code reports events through postEventFromNative, which queues them on an
 * EventHandler bound to a looper. That handler runs on the constructing thread, or on the main
 * thread if the constructing thread has no looper, and passes each event to whichever listener is
 * registered for it. Keep-screen-on is driven by two flags, mStayAwake and mScreenOnWhilePlaying,
 * and is only applied when a SurfaceHolder is set. A second set of fields tracks segment-based
 * download progress and reads or rewrites it in a config.dat file inside a cache folder named from
 * the MD5 of the video URL.
 */
package com.tencent.smtt.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.smtt.util.Logger;
import com.tencent.smtt.downloader.SmttDownloaderBase;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Map;

/**
 * 
 * <strong>类说明 继承IMediaPlayer实现类.</strong>
 * 
 */
public class WonderPlayer implements IMediaPlayer
{
	private static final String				TAG									= "WonderPlayer.java";
	private OnPreparedListener				mOnPreparedListener;
	private OnBufferingUpdateListener		mOnBufferingUpdateListener;
	private OnCompletionListener			mOnCompletionListener;
	private OnSeekCompleteListener			mOnSeekCompleteListener;
	private OnErrorListener					mOnErrorListener;
	private OnInfoListener					mOnInfoListener;
	private OnVideoSizeChangedListener		mOnVideoSizeChangedListener;
	private OnVideoStartShowingListener		mOnVideoStartShowingListener;
	private OnTimedTextListener				mOnTimedTextListener;
	/**
	 * Receives seek-start, first-frame-after-seek, no-video-data and have-video-data events, which
	 * have no separate listener field of their own.
	 */
	private WonderPlayerListener			wonderPlayerListener;

	public static native void setAndroidSDKVersion(int sdkVersion);

	private native static void nativeSetMachineModel(String machineModel);

	public static native void nativeSetCPUType(int cpuType);

	public static void setCPUType(int CPUType)
	{
		nativeSetCPUType(CPUType);
	}

	public static void setMachineModel(String machineModel)
	{
		nativeSetMachineModel(machineModel);
	}

	private final native int native_setRetransmitEndpoint(String addrString,
															int port);

	private static final native int native_init();

	/**
	 * playerRef is the WeakReference built in setupDecode; native code hands it back as the first
	 * argument of postEventFromNative.
	 */
	private final native void native_setup(Object playerRef, Object audioTrackCallBack,
											int videoDecoder, int videoDecoderFlags);

	private final native void native_finalize();

	private EventHandler					mEventHandler;
	/**
	 * handleMessage treats a zero value here as a player whose native side has gone away, and
	 * drops the event.
	 */
	private int								mNativeContext;		// accessed by native methods
	private int								mListenerContext;	// accessed by native methods
	private SurfaceHolder					mSurfaceHolder;
	private int								mNativeSurfaceTexture;	// accessed by native methods
	/**
	 * Codes that arrive in arg1 of a MEDIA_INFO event and are passed unchanged to OnInfoListener;
	 * MEDIA_INFO_VIDEO_TRACK_LAGGING is the only one that handleMessage does not log.
	 */
	public static final int					MEDIA_INFO_VIDEO_TRACK_LAGGING		= 700;
	public static final int					MEDIA_INFO_BAD_INTERLEAVING			= 800;
	public static final int					MEDIA_INFO_NOT_SEEKABLE				= 801;
	public static final int					MEDIA_INFO_METADATA_UPDATE			= 802;
	public static final int					MEDIA_INFO_TIMED_TEXT_ERROR			= 900;
	public static final int					MEDIA_INFO_UNKNOWN					= 1;
	public static final int					MEDIA_INFO_STARTED_AS_NEXT			= 2;
	public static final int					MEDIA_INFO_BUFFERING_START			= 701;
	public static final int					MEDIA_INFO_BUFFERING_END			= 702;
	public static final int					MEDIA_ERROR_SERVER_DIED				= 100;
	public static final int					MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK	= 200;
	public static final int					MEDIA_ERROR_UNKNOWN					= 1;

	// message types posted from native code
	private static final int				MEDIA_NOP							= 0;
	/**
	 * handleMessage switches on these values, so they must match what native code posts; any other
	 * value is logged as unknown and dropped.
	 */
	private static final int				MEDIA_PREPARED						= 1;
	private static final int				MEDIA_PLAYBACK_COMPLETE				= 2;
	private static final int				MEDIA_BUFFERING_UPDATE				= 3;
	private static final int				MEDIA_SEEK_COMPLETE					= 4;
	private static final int				MEDIA_SET_VIDEO_SIZE				= 5;
	private static final int				MEDIA_VIDEO_START_SHOWING			= 6;
	private static final int				MEDIA_SEEK_START					= 7;
	private static final int				MEDIA_SEEK_COMPLETE_SHOWING			= 8;
	private static final int				MEDIA_NO_VIDEO_DATA					= 9;
	private static final int				MEDIA_HAVE_VIDEO_DATA				= 10;
	/**
	 * Reported to OnErrorListener like MEDIA_ERROR, but handleMessage overwrites both codes with
	 * -1005 first.
	 */
	private static final int				MEDIA_NETWORK_DISCONNECTION			= 11;
	/**
	 * handleMessage ignores this message in the same way as MEDIA_NOP, and no listener is called.
	 */
	private static final int				MEDIA_TIMED_TEXT					= 99;
	private static final int				MEDIA_ERROR							= 100;
	private static final int				MEDIA_INFO							= 200;

	private static final int INVOKE_ID_GET_TRACK_INFO = 1;
	private static final int INVOKE_ID_ADD_EXTERNAL_SOURCE = 2;
	private static final int INVOKE_ID_ADD_EXTERNAL_SOURCE_FD = 3;
	private static final int INVOKE_ID_SELECT_TRACK = 4;
	private static final int INVOKE_ID_DESELECT_TRACK = 5;

	/**
	 * Scaling mode: the video content is scaled to fit the view bounds.
	 */
	public static final int	VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
	private static final int INVOKE_ID_SET_VIDEO_SCALE_MODE = 6;

	/**
	 * Scaling mode: the video content is scaled to the view bounds, and the
	 * content is cropped to preserve its aspect ratio.
	 */
	public static final int	VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;
	public static final String MEDIA_MIMETYPE_TEXT_SUBRIP = "application/x-subrip";
	
	/**
	 * Starts at -1 and changes only through setErrorCode.
	 */
	private int				mErrorCode				= -1;

	public WonderPlayer()
	{
		// The handler binds to the calling thread's looper if it has one, and otherwise to the
		// main looper. If neither exists, mEventHandler stays null, and both postEventFromNative
		// and setBufferPercent then drop their events.
		Looper looper;
		if ((looper = Looper.myLooper()) != null)
			mEventHandler = new EventHandler(this, looper);
		else if ((looper = Looper.getMainLooper()) != null)
			mEventHandler = new EventHandler(this, looper);
		else
			mEventHandler = null;

		mIsUseFileCache = true;
		mAudioTrackCallBack = new AudioTrackCallBack();

		// The cache manager is initialised and emptied on every construction, and emptied again
		// when MEDIA_PREPARED arrives.
		WonderCacheManager.init();
		WonderCacheManager.getInstance().clear();
		native_init();

	}

	/**
	 * The WeakReference keeps native code from holding the player strongly; both decoder arguments
	 * are passed on unchanged.
	 */
	public void setupDecode(int videoDecoder, int videoDecoderFlags)
	{
		native_setup(new WeakReference(this), mAudioTrackCallBack,
				videoDecoder, videoDecoderFlags);
	}

	@Override
	public IMediaPlayer.PlayerType getPlayerType()
	{
		return IMediaPlayer.PlayerType.WONDER_PLAYER;
	}

	/**
	 * Passing null also clears the video surface and resets mPreparing. The keep-screen-on flag is
	 * then re-applied to the new holder.
	 */
	@Override
	public void setDisplay(SurfaceHolder sh)
	{
		mSurfaceHolder = sh;
		Surface surface;
		if (sh != null)
		{
			surface = sh.getSurface();
		}
		else
		{
			surface = null;
			if (mPreparing)
				mPreparing = false;
		}
		_setVideoSurface(surface);
		updateSurfaceScreenOn();
	}

	/**
	 * A bare Surface has no holder, so mSurfaceHolder is cleared and updateSurfaceScreenOn does
	 * nothing until setDisplay is called again.
	 */
	public void setSurface(Surface surface)
	{
		if (mScreenOnWhilePlaying && surface != null)
		{
			Logger
					.log(TAG,
							"setScreenOnWhilePlaying(true) is ineffective for Surface");
		}
		mSurfaceHolder = null;
		_setVideoSurface(surface);
		updateSurfaceScreenOn();
	}

	private native void _setVideoSurface(Surface surface);

	public native void prepare();

	/**
	 * mPreparing is set after the native call. It is cleared again by MEDIA_PREPARED, MEDIA_ERROR,
	 * MEDIA_NETWORK_DISCONNECTION or setDisplay(null).
	 */
	@Override
	public void prepareAsync()
	{
		_prepareAsync();
		mPreparing = true;
	}

	@Override
	public void prepareAsyncEx()
	{
		prepareAsync();
	}

	private native void _prepareAsync();

	/**
	 * mStayAwake is raised before the native start, so the screen is kept on as playback begins if
	 * mScreenOnWhilePlaying is also set.
	 */
	@Override
	public void start()
	{
		mStayAwake = true;
		updateSurfaceScreenOn();
		_start();
	}

	private native void _start();

	/**
	 * Clears mStayAwake so the holder may let the screen turn off before native playback stops.
	 */
	@Override
	public void stop()
	{
		mStayAwake = false;
		updateSurfaceScreenOn();
		_stop();
	}

	private native void _stop();

	@Override
	public void pause()
	{
		mStayAwake = false;
		updateSurfaceScreenOn();
		_pause();
	}

	private native void _pause();

	@Override
	public void pause_player_and_download()
	{
		_pause_player_and_download();
	}

	private native void _pause_player_and_download();

	@Override
	public void set_pause_when_back()
	{
		_set_pause_when_back();

	}

	private native void _set_pause_when_back();

	public native void setVolume(float leftVolume, float rightVolume);

	/**
	 * True from start until stop, pause or release. Together with mScreenOnWhilePlaying it decides
	 * keep-screen-on.
	 */
	private boolean	mStayAwake;
	private boolean			mScreenOnWhilePlaying;

	/**
	 * Does nothing when the value is unchanged. Without a holder the flag is still stored, and it
	 * takes effect when setDisplay later supplies one.
	 */
	@Override
	public void setScreenOnWhilePlaying(boolean screenOn)
	{
		if (mScreenOnWhilePlaying != screenOn)
		{
			if (screenOn && mSurfaceHolder == null)
			{
				Logger
						.log(TAG,
								"setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
			}
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	/**
	 * Keeps the screen on only when both flags are true. For example, screenOn true but paused
	 * gives false. With no holder nothing is set.
	 */
	private void updateSurfaceScreenOn()
	{
		if (mSurfaceHolder != null)
		{
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
		}
	}

	public native final byte[] getQualityData(final int w);

	@Override
	public native void seekTo(int msec);

	/**
	 * Clears eight listener fields and marks the player as destroying, which isDestroying reports,
	 * before the native release.
	 */
	@Override
	public void release()
	{
		mStayAwake = false;
		updateSurfaceScreenOn();

		mOnPreparedListener = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnSeekCompleteListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnVideoSizeChangedListener = null;
		mOnTimedTextListener = null;

		mDestroying = true;
		_release();
		Logger.log(TAG, "WDP:WonderPlayer exited!!!!!!");
	}

	private native void _release();

	/**
	 * Sets the destroying flag too, and after the native reset empties the handler's queue.
	 */
	@Override
	public void reset()
	{
		mDestroying = true;
		_reset();
		Logger.log(TAG, "WDP:WonderPlayer reseted!!!!!!");

		// make sure none of the listeners get called anymore
		mEventHandler.removeCallbacksAndMessages(null);

	}

	private native void _reset();

	public native void setAudioStreamType(int streamtype);

	public native void setLooping(boolean looping);

	public native boolean isLooping();

	private static boolean availableMimeTypeForExternalSource(String mimeType)
	{
		if (mimeType == MEDIA_MIMETYPE_TEXT_SUBRIP)
		{
			return true;
		}
		return false;
	}

	/**
	 * True only for modes 1 and 2.
	 */
	private boolean isVideoScalingModeSupported(int mode)
	{
		return mode == VIDEO_SCALING_MODE_SCALE_TO_FIT
				|| mode == VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
	}

	/*
	 * Called from native code when an interesting event happens. This method
	 * just uses the EventHandler system to post the event to the handler's
	 * thread. We use a weak reference to the original player object so
	 * that the native code is safe from the object disappearing from underneath
	 * it. (This is the reference passed to native_setup().)
	 */
	private static void postEventFromNative(Object mediaplayer_ref, int what,
											int arg1, int arg2, Object obj)
	{
		Logger.log(TAG, "postEventFromNative, what=" + what + ",arg1=" + arg1
				+ ",arg2=" + arg2 + ",obj=" + obj);
		// The argument is the WeakReference given to native_setup. Once the player has been
		// collected, get returns null and the event is discarded.
		WonderPlayer mp = (WonderPlayer) ((WeakReference) mediaplayer_ref)
				.get();
		if (mp == null)
			return;

		if (mp.mEventHandler != null)
		{
			Message msg = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			mp.mEventHandler.sendMessage(msg);
		}
	}

	/**
	 * Empty, so garbage collection starts no native cleanup; _release is only reached through
	 * release.
	 */
	@Override
	protected void finalize()
	{
	}

	/**
	 * An inner class, so it reads the outer listener fields and mPreparing directly. mMediaPlayer
	 * is the player handed to every callback.
	 */
	private class EventHandler extends Handler
	{
		private WonderPlayer	mMediaPlayer;

		public EventHandler(WonderPlayer mp, Looper looper)
		{
			super(looper);
			mMediaPlayer = mp;
		}

		@Override
		public void handleMessage(Message msg)
		{
			Logger.log(TAG, "wonderplayer receive msg:[" + msg + "]");
			if (mMediaPlayer.mNativeContext == 0)
			{
				Logger.log(TAG, "mediaplayer went away with unhandled events");
				return;
			}
			switch (msg.what)
			{
				// The cache manager is emptied and mPreparing cleared before onPrepared runs.
				case MEDIA_PREPARED:
					WonderCacheManager.getInstance().clear();
					mPreparing = false;
					if (mOnPreparedListener != null)
						mOnPreparedListener.onPrepared(mMediaPlayer);
					return;

				case MEDIA_PLAYBACK_COMPLETE:
					if (mOnCompletionListener != null)
						mOnCompletionListener.onCompletion(mMediaPlayer);
					return;

				case MEDIA_BUFFERING_UPDATE:
					if (mOnBufferingUpdateListener != null)
						mOnBufferingUpdateListener.onBufferingUpdate(
								mMediaPlayer, msg.arg1);
					return;

				case MEDIA_SEEK_COMPLETE:
					if (mOnSeekCompleteListener != null)
						mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
					return;

				case MEDIA_SET_VIDEO_SIZE:
					if (mOnVideoSizeChangedListener != null)
						mOnVideoSizeChangedListener.onVideoSizeChanged(
								mMediaPlayer, msg.arg1, msg.arg2);
					return;
				case MEDIA_VIDEO_START_SHOWING:
					Logger.log(TAG, "MEDIA_VIDEO_START_SHOWING message!!!!!!!!");
					if (mOnVideoStartShowingListener != null)
						mOnVideoStartShowingListener.onVideoStartShowing(mMediaPlayer);
					return;

				case MEDIA_SEEK_START:
					if (wonderPlayerListener != null)
						wonderPlayerListener.onSeekStart(mMediaPlayer);
					return;

				case MEDIA_SEEK_COMPLETE_SHOWING:
					if (wonderPlayerListener != null)
						wonderPlayerListener.onSeekShowingFirstFrame(mMediaPlayer);
					return;

				case MEDIA_NO_VIDEO_DATA:
				{
					Logger.log(TAG, "MEDIA_NO_VIDEO_DATA message!!!!!!!!");
					if (wonderPlayerListener != null)
						wonderPlayerListener.onNoVideoData(mMediaPlayer);
				}
					return;
				case MEDIA_HAVE_VIDEO_DATA:
				{
					Logger.log(TAG, "MEDIA_HAVE_VIDEO_DATA message!!!!!!!!");
					if (wonderPlayerListener != null)
						wonderPlayerListener.onHaveVideoData(mMediaPlayer);
				}
					return;

				// onCompletion also runs when there is no error listener or it returns false. For
				// example, with only a completion listener set, every error ends in onCompletion.
				case MEDIA_ERROR:
				{
					Logger.log(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
					boolean error_was_handled = false;
					if (mOnErrorListener != null)
					{
						error_was_handled = mOnErrorListener.onError(
								mMediaPlayer, msg.arg1, msg.arg2);
					}
					if (mOnCompletionListener != null
							&& !error_was_handled)
					{
						mOnCompletionListener.onCompletion(mMediaPlayer);
					}
					mPreparing = false;
				}
					return;
				// The native arguments are replaced with a fixed -1005 pair, so the error listener
				// cannot tell a disconnection apart from other events by their original codes.
				case MEDIA_NETWORK_DISCONNECTION:
				{
					msg.arg1 = -1005;
					msg.arg2 = -1005;
					Logger.log(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
					boolean error_was_handled = false;
					if (mOnErrorListener != null)
					{
						error_was_handled = mOnErrorListener.onError(
								mMediaPlayer, msg.arg1, msg.arg2);
					}
					if (mOnCompletionListener != null
							&& !error_was_handled)
					{
						mOnCompletionListener.onCompletion(mMediaPlayer);
					}
					mPreparing = false;
				}
					return;
				case MEDIA_INFO:
					// Lagging events are not logged but are still delivered to the info listener.
					if (msg.arg1 != MEDIA_INFO_VIDEO_TRACK_LAGGING)
					{
						Logger.log(TAG, "Info (" + msg.arg1 + "," + msg.arg2
								+ ")");
					}

					if (mOnInfoListener != null)
					{
						mOnInfoListener.onInfo(mMediaPlayer, msg.arg1,
								msg.arg2);
					}
					return;
				// Both cases leave the switch without calling any listener.
				case MEDIA_NOP: // interface test message - ignore
				case MEDIA_TIMED_TEXT:
					break;

				default:
					Logger.log(TAG, "Unknown message type " + msg.what);
					return;
			}
		}
	}

	/**
	 * Register a callback to be invoked when the media source is
	 * ready for playback.
	 */
	@Override
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		mOnPreparedListener = listener;
	}

	/**
	 * Register a callback to be invoked when playback has completed.
	 */
	@Override
	public void setOnCompletionListener(OnCompletionListener listener)
	{
		mOnCompletionListener = listener;
	}

	/**
	 * Register a callback to be invoked when the status of a network
	 * stream's buffer has changed.
	 */
	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
	{
		mOnBufferingUpdateListener = listener;
	}

	/**
	 * Register a callback to be invoked when a seek operation has been
	 * completed.
	 */
	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
		mOnSeekCompleteListener = listener;
	}

	/**
	 * Register a callback to be invoked when the video size is
	 * known or updated.
	 */
	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
	{
		mOnVideoSizeChangedListener = listener;
	}

	public void setOnTimedTextListener(OnTimedTextListener listener)
	{
		mOnTimedTextListener = listener;
	}


	/**
	 * Register a callback to be invoked when an error occurs
	 * during playback or setup.
	 */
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

	/**
	 * Register a listener for seek and video data events.
	 */
	@Override
	public void setWonderPlayerListener(WonderPlayerListener listener)
	{
		wonderPlayerListener = listener;
	}

	/**
	 * Uses the OnInfoListener declared below; handleMessage ignores the boolean that onInfo
	 * returns.
	 */
	public void setOnInfoListener(OnInfoListener listener)
	{
		mOnInfoListener = listener;
	}

	public interface OnInfoListener
	{
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	/*
	 * Interface definition of a callback to be invoked when a
	 * timed text is available.
	 */
	public interface OnTimedTextListener
	{
		/**
		 * @param mp the <code> IMediaPlayer </code> to which this listener is atteched
		 */
		void onTimedText(IMediaPlayer mp, String text);
	}


	//内部维护
	private boolean mPreparing = false;

	/**
	 * Set by setDataSource. Its MD5 names the cache folder used by both readConfigFile and
	 * writeConfigFile.
	 */
	private String mVideoURL = "";
	private boolean mDownloadStopped = false;
	/**
	 * Written by setDownloadInfo, added to by updateDownloadedSegments, and replaced by
	 * readConfigFile.
	 */
	private long mDownloadedSize = 0;
	private long mTotalSize = 0;
	private int mDownloadedSegments = 0;
	private int mTotalSegments = 0;
	private int mDownloadPercent = 0;
	private int mInDownloadModel = 0;
	//记录是否已经初始化了下载数据
	private boolean mDownloadInited = false;
	/**
	 * Stays -1 until setFileSize, which also sets mDownloadInited.
	 */
	private long mFileSize = -1;
	private String mUA = "";
	private String mCookie = "";
	/**
	 * Set by release and reset and never cleared, so isDestroying stays true once either has run.
	 */
	private boolean mDestroying = false;

	private boolean mIsSupportResume = true;
	private boolean mIsUseFileCache = true;
	private long mDownloadCostTime = 0;
	private int mHttpStatus = -1;
	private String mJumpUrl = null;
    private String mWebTitle = "";

	public void setSupportResume(boolean isSupportResume) {
	    mIsSupportResume = isSupportResume;
    }

	public boolean getSupportResume() {
	    return mIsSupportResume;
    }
	
	public void setIsUseFileCache(boolean isUseFileCache) {
		mIsUseFileCache = isUseFileCache;
	}
	
	public boolean isUseFileCache() {
		return mIsUseFileCache;
	}
	
	public String getWebTitle()
	{
		return mWebTitle;
	}
	
	public void setWebTitle(String webTitle)
	{
		this.mWebTitle = webTitle;
	}

    /**
     * Replaces mDownloadedSize outright, while updateDownloadedSegments adds to it.
     */
    public void setDownloadInfo(long downloadCostSize, long downloadCostTime) {
        mDownloadedSize = downloadCostSize;
        mDownloadCostTime = downloadCostTime;
    }
    public long getDownloadCostTime() {
        return mDownloadCostTime;
    }
	public int getHttpStatus()
	{
		return mHttpStatus;
	}

	public String getJumpUrl()
	{
		return mJumpUrl;
	}

	public void setHttpStatus(int code)
	{
		mHttpStatus = code;
	}

	public void setJumpUrl(String url)
	{
		mJumpUrl = url;
	}

	public void setErrorCode( int errorCode )
	{
		mErrorCode = errorCode;
	}

	/**
	 * Posts a MEDIA_BUFFERING_UPDATE as if it came from native code, so the buffering listener
	 * runs on the handler's thread with percent as arg1.
	 */
	public void setBufferPercent(int percent)
	{
		if (mEventHandler != null)
		{
			Message m = mEventHandler.obtainMessage(MEDIA_BUFFERING_UPDATE, percent, 0, null);
			mEventHandler.sendMessage(m);
		}
	}

	/**
	 * headers must be non-null, because get is called on it directly. A missing VIDEO_UA or
	 * VIDEO_COOKIE key leaves the matching field null.
	 */
	@Override
	public void setDataSource(String url, Context context, Map headers) {
		Logger.log(TAG, "ua:" + (String) headers.get("VIDEO_UA"));
		mUA = (String) headers.get("VIDEO_UA");
		mCookie = (String) headers.get("VIDEO_COOKIE");
		mVideoURL = url;
		_setDataSource(url);
	}

	public String getVideoURL() {
		return mVideoURL;
	}

	public void stopDownload()
	{
		mDownloadStopped = true;
	}

	public boolean hasStopDownload()
	{
		return mDownloadStopped;
	}

	/**
	 * A segment is counted only when it arrived whole (sizes equal) or its total is unknown (-1).
	 * The percent only rises and uses integer division: with 3 of 8 segments, 300 / 8 gives 37. It
	 * stays unchanged while mTotalSegments is 0.
	 */
	public void updateDownloadedSegments(long downloadedSize, long totalSize)
	{
		Logger.log(TAG, "updateDownloadedSegments loadedBytes = " + downloadedSize + " totalBytes = " + totalSize);
		if ((downloadedSize != totalSize) && (totalSize != -1))
		{
			Logger.log(TAG, "updateDownloadedSegments loadedBytes != totalBytes");
		}
		if ((downloadedSize == totalSize) || (totalSize == -1))
		{
			mDownloadedSegments++;
			mDownloadedSize += downloadedSize;
		}
		
		if (mTotalSegments != 0)
		{
			int newDownloadPercent = 0;
			newDownloadPercent = (mDownloadedSegments * 100) / mTotalSegments;
			if (newDownloadPercent > mDownloadPercent)
			{
				mDownloadPercent = newDownloadPercent;
				if (mDownloadPercent >= 100)
					Logger.log(TAG, "updateDownloadedSegments percent = " + newDownloadPercent);
			}
		}
	}

	/**
	 * Loads the config file while mTotalSegments is still zero. Once a total has been read, later
	 * calls do nothing.
	 */
	public void updateDownloadedProgress(long downloadedSize, long totalSize)
	{
		if(mTotalSegments == 0)
		{
			readConfigFile();
		}
	}

	public int getDownloadPercent()
	{
		return mDownloadPercent;
	}

	public long getDownloadedSize()
	{
		return mDownloadedSize;
	}

	public int getInDownloadModel()
	{
		return mInDownloadModel;
	}

	public void setInDownloadModel(int inDownloadModel)
	{
		mInDownloadModel = inDownloadModel;
	}


	/**
	 * Walks a fixed layout: three UTF strings, then a long total size, an int segment count, an
	 * int download mode, a long downloaded size and an int segment count, each after a
	 * fixed-length skip. writeConfigFile depends on the same order. On a short or malformed file
	 * the exception is logged, and fields read before the failure keep their new values.
	 */
	public void readConfigFile() {
		String folderPath = null;
		try {
			folderPath = getCacheFolderForUrl(mVideoURL);
		} catch (Exception e) {
			Logger.logException(TAG, e);
			folderPath = null;
		}
		Logger.log(TAG, "readConfigFile folderPath = " + folderPath);

		if (folderPath != null) {
			File file = new File(folderPath);

			if (file.isDirectory()) {
				File configFile = new File(folderPath, "config.dat");
				if (configFile.exists()) {
					RandomAccessFile configData = null;

					try {
						// folderPath always ends with a slash, so this names the same file as
						// configFile.
						configData = new RandomAccessFile(folderPath
								+ "config.dat", "r");
						// skip the leading string entries
						configData.skipBytes(9);
						configData.readUTF();
						configData.skipBytes(7);
						configData.readUTF();
						configData.skipBytes(5);
						configData.readUTF();

						configData.skipBytes(10);
						mTotalSize = configData.readLong();

						configData.skipBytes(14);
						mTotalSegments = configData.readInt();

						configData.skipBytes(18);
						mInDownloadModel = configData.readInt();

						configData.skipBytes(15);
						mDownloadedSize = configData.readLong();

						configData.skipBytes(19);
						mDownloadedSegments = configData.readInt();

						configData.close();

						Logger.log(TAG, "readConfigFile mTotalSize="
								+ mTotalSize + " mTotalSegments="
								+ mTotalSegments + " mInDownloadModel="
								+ mInDownloadModel + " mDownloadedSize="
								+ mDownloadedSize + " mDownloadedSegments="
								+ mDownloadedSegments);

					} catch (Exception e) {
						Logger.logException(TAG, e);
					} finally {
						if (configData != null) {
							try {
								configData.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

			}

		}
	}

	/**
	 * Hashes the URL bytes (platform default charset) with MD5 into 32 uppercase hex characters.
	 * It appends them to the downloader's default path with a trailing slash and creates that
	 * single directory level if it is missing. It returns null if hashing throws.
	 */
	private String getCacheFolderForUrl(String URL) {
		String fileFolderPath = null;
		String playerObjMD5 = null;
		char a[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F'}; // 用来将字节转换成 16 进制表示的字符

		try {
			byte[] strTemp = URL.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			// 从第一个字节开始，对 MD5 的每一个字节转换成 16 进制字符
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i]; // 取第 i 个字节
				// The shift binds tighter than the mask. For byte -89 (0xA7), sign extension gives
				// 0xFFFFFFA7, shifting gives 0x0FFFFFFA, and masking leaves 0xA, so 'A' is
				// written, then '7' from the low nibble.
				str[k++] = a[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换
				str[k++] = a[byte0 & 0xf]; // 取字节中低 4 位的数字转换
			}

			playerObjMD5 = new String(str); // 换后的结果转换为字符串

		} catch (Exception e) {
			e.printStackTrace();
			playerObjMD5 = null;
		}

		if (playerObjMD5 != null) {
			fileFolderPath = SmttDownloaderBase.getDefaultFilePath()
					+ playerObjMD5 + "/";
			File fileFolder = new File(fileFolderPath);
			if (fileFolder.exists() == false) {
				fileFolder.mkdir();

			}
		}

		Logger.log(TAG, "getCacheFolderForUrl fileFolderPath = "
				+ fileFolderPath);
		return fileFolderPath;
	}

	/**
	 * Reads through the same layout as readConfigFile to reach the right offsets, then overwrites
	 * only the downloaded size and downloaded segment count in place. The total size, segment
	 * count and mode are left as they are.
	 */
	public void writeConfigFile() {
		String folderPath = null;
		try {
			folderPath = getCacheFolderForUrl(mVideoURL);
		} catch (Exception e) {
			Logger.logException(TAG, e);
			folderPath = null;
		}
		if (folderPath != null) {
			File file = new File(folderPath);
			if (file.exists() && file.isDirectory()) {
				File configFile = new File(folderPath, "config.dat");
				Logger.log(TAG, "configFilePath = " + configFile.getPath());

				if (configFile.exists()) {

					RandomAccessFile configData = null;
					try {
						configData = new RandomAccessFile(folderPath
								+ "config.dat", "rw");
						// skip the leading string entries
						configData.skipBytes(9);
						configData.readUTF();
						configData.skipBytes(7);
						configData.readUTF();
						configData.skipBytes(5);
						configData.readUTF();

						configData.skipBytes(10);
						configData.readLong();

						configData.skipBytes(14);
						configData.readInt();

						configData.skipBytes(18);
						Logger.log(TAG, "flagInDownloaderModel = "
								+ configData.readInt());

						// overwrite the downloaded size and segment count
						configData.skipBytes(15);
						configData.writeLong(mDownloadedSize);

						configData.skipBytes(19);
						configData.writeInt(mDownloadedSegments);

						Logger.log(TAG, "writeConfigFile mTotalSize="
								+ mTotalSize + " mTotalSegments="
								+ mTotalSegments + " mInDownloadModel="
								+ mInDownloadModel + " mDownloadedSize="
								+ mDownloadedSize + " mDownloadedSegments="
								+ mDownloadedSegments);

					} catch (Exception e) {
						Logger.logException(TAG, e);

					} finally {
						if (configData != null) {
							try {
								configData.close();
							} catch (IOException e) {
								Logger.logException(TAG, e);
							}
						}
					}
				} else {
					// With no config file, the folder that getCacheFolderForUrl may just have
					// created is deleted, but only when it holds no files.
					File[] list = null;
					try {
						list = file.listFiles();
						if(list != null && list.length <= 0)
						{
							file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	public boolean getDownloadInited()
	{
		return mDownloadInited;
	}
	
	/**
	 * Calling this is what marks download data as initialised for getDownloadInited.
	 */
	public void setFileSize(long fileSize)
	{
		mFileSize = fileSize;
		mDownloadInited = true;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public String getUA() {
		return mUA;
	}
	
	public String getCookie() {
		return mCookie;
	}

	public boolean isDestroying() {
		return mDestroying;
	}
	
	public native void nativeSetCachePlay(boolean mIsCachePlay);
	
	private AudioTrackCallBack mAudioTrackCallBack;

	/**
	 * Native code returns RGB_565 pixels and fills frameSize with width and height. The array must
	 * hold width × height × 2 bytes; 320×240 needs 153600. A null array gives a null bitmap.
	 */
	@Override
	public Bitmap getFrameAtTime(String uri, int time)
	{
		Logger.log(TAG, "getFrameAtTime() uri: " + uri + "time: " + time);
		int[] frameSize = new int[2];
		byte[] frameData = getFrameAtTime(this, uri, time, frameSize);
		int width = frameSize[0];
		int height = frameSize[1];
		Bitmap bitmap;
		if (frameData == null)
		{
			Logger.log(TAG, "getFrameAtTime() return NULL bitmap");
			bitmap = null;
		}
		else
		{
			ByteBuffer buffer = ByteBuffer.wrap(frameData);
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			bitmap.copyPixelsFromBuffer(buffer);
			Logger.log(TAG, "getFrameAtTime() over");
		}
		return bitmap;
	}

	// fills frameSize with the frame's width and height
	private native byte[] getFrameAtTime(Object player, String uri, int time, int[] frameSize);

	public native void _setDataSource(String url);
	@Override
	public native int getDuration();
	@Override
	public native int getCurrentPosition();
	@Override
	public native boolean isPlaying();
	@Override
	public native int getVideoWidth();
	@Override
	public native int getVideoHeight();
}
