package com.solletia.player.core.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.solletia.player.core.p2p.IP2PErrorDiskNotEnough;
import com.solletia.player.core.p2p.IP2PManager;
import com.solletia.player.core.p2p.IP2PStateChangedListener;
import com.solletia.player.core.setting.UpgradeHelper;
import com.solletia.plugin.core.api.mapping.result.UpdateInfo;
import com.tencent.smtt.util.Logger;
import com.tencent.smtt.video.IMediaPlayer;
import com.tencent.smtt.video.WonderPlayerListener;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"UnusedDeclaration", "JniMissingFunction"})
/**
 * Main interface to Qvod media player.
 */
public class NativePlayerN {
    private static final int ON_PREPARED = 1;  
    private static final int ON_CLOSED = 2;
    private static final int ON_COMPLETION = 3;
    private static final int ON_BEGIN_BUFFERING = 4;
    private static final int ON_END_BUFFERING = 5;
    private static final int ON_BUFFERING_UPDATE = 6;
    private static final int ON_VIDEO_SIZE_CHANGED = 7;
    private static final int ON_PREVIEW_STARTED = 8;
    private static final int ON_PREVIEW_CAPTURED = 9;
    private static final int ON_PREVIEW_STOPPED = 10;
    private static final int ON_NOTIFY_SEEK_POSITION = 11;
    private static final int ON_NOTIFY_READ_INDEX = 12;
    // ON_ERROR through PAUSE_HIDE_LOADING evaluate to 13, 14, 15 and 16.
    public static final int ON_ERROR = ON_BUFFERING_UPDATE + 7;
    private static final int ON_SEEK_COMPLETE = ON_BUFFERING_UPDATE + 8;
    private static final int ON_HDTOQVOD  = ON_BUFFERING_UPDATE + 9;
    private static final int PAUSE_HIDE_LOADING  = ON_BUFFERING_UPDATE + 10;
    public static final int ON_HDTOQVOD_ERROR  = -23;
    public static final int ON_SURFACE_ERROR  = -24;
    public static final int E_QVOD_BASE_ERROR         = -100000;
    public static final int E_QVOD_NOIMPL             = E_QVOD_BASE_ERROR - 2;	//-100002
    public static final int E_QVOD_OUTOFMEMORY        = E_QVOD_BASE_ERROR - 3;	//-100003
    public static final int E_QVOD_SURFACE_ERROR      = E_QVOD_BASE_ERROR - 24;	//-100024
    public static final int E_QVOD_IO_ERROR           = E_QVOD_BASE_ERROR - 4;	//-100004
    public static final int E_QVOD_BADSTREAM          = E_QVOD_BASE_ERROR - 5;	//-100005
    public static final int E_QVOD_NOCODECS           = E_QVOD_BASE_ERROR - 6;	//-100006
    public static final int E_QVOD_UNSUPPORTED        = E_QVOD_BASE_ERROR - 7;	//-100007
    public static final int E_QVOD_BADPREVIEW         = E_QVOD_BASE_ERROR - 8;	//-100008
    public static final int E_QVOD_NODATA             = E_QVOD_BASE_ERROR - 12;	//-100012
    public static final int E_P2P_DISK_FULL = -100020;
    public static final int E_P2P_CRASHED = -100021;
    public static final int E_P2P_NO_SDCARD  = -100022;
    public static final int E_P2P_BDTOQVOD  = -100023;
    public static final int E_P2P_STATE_INITED = 28;
    //---------------------------------------
    //Upgrade 
    public static final String UPDATEINFO_KEY_URL = "URL";
    public static final String UPDATEINFO_KEY_MD5 = "MD5";
    
    private static final String TAG = "NativePlayerN.java";
    private EventHandler   mEventHandler = null;
    private static NativePlayerN sInstance = null;
    private static IP2PManager mP2pInstance = null;
    private int            mVideoWidth = 0;
    private int            mVideoHeight = 0;
    private boolean        mBufferStart = false; 
    private boolean        mVideoShow  = true;
    private boolean        mCompletion  = false;
    private boolean        mSurfaceAttached  = false;
    private boolean        mVideoOpen  = false;
    private boolean        mVideoClose  = false;
    private boolean        mVideoPrepare  = false;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IMediaPlayer.OnVideoStartShowingListener mOnVideoStartShowingListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private WonderPlayerListener wonderPlayerListener;
    private boolean        mScreenOnWhilePlaying = true;
    private boolean        mStayAwake;
    private Surface        mSurface = null;
    private static Context mContext = null;
    private String         mHash = null;
    private IP2PStateChangedListener mP2pStateChangeListenr = null;
    private IP2PErrorDiskNotEnough mP2pDiskNotEnoughListenr = null;
    private Map             mHeaders = null;
    private static int     mP2pState = 0;
    private static String  mUrl = null;
    private static boolean mP2PListenrAdded = false;
    private static String  mCachePath = "";
    private static final int PLAYER_STATE_CREATE  = 0;
    public static final int PLAYER_STATE_PLAYING = 1;
    public static final int PLAYER_STATE_PAUSE   = 2;
    private static final int PLAYER_STATE_CLOSE   = 3;
    public static final int PLAYER_STATE_RELEASE = 4;
    private static final int PLAYER_STATE_STOP   = 5;
    
    private int mPlayerState = PLAYER_STATE_CREATE;
    private ICallBackForP2P mP2PCallback = null;
    
    public static NativePlayerN getInstance() 
    {
    	if (sInstance == null)
    	{
    		// Returns null when the native library fails to link; the next call tries again.
    		Logger.log(TAG,"create NativePlayerN");
    		try{
    			sInstance = new NativePlayerN();
    		}catch(UnsatisfiedLinkError e){
    			
    			Logger.logException(TAG, e);
    			e.printStackTrace();
    			sInstance =null;
    		}

    	}    	
    	return sInstance;
    }
    
    public void setIMediaplayer(IMediaPlayer mp)
    {
    	// Has no effect without a handler. The player set here is passed to every listener
    	// callback.
    	if (mEventHandler != null)
    		mEventHandler.mMediaPlayer = mp;
    }
    
    public void setP2pService(IP2PManager p2pInstance)
    {
    	mP2pInstance = p2pInstance;
    }    
    
    /**
     * Setup the display to use for video output
     * 
     * @param surface
     */ 
    public void setDisplay(Surface surface) {
    	mSurface = surface;  

		if (mSurface != null)
		{
    		// A new surface resets state to CREATE and reopens a source that was open but
    		// detached.
    		mPlayerState = PLAYER_STATE_CREATE;
			mVideoShow = true;
			attachOpenPlayer();
		}	
		else 
		{
			mVideoShow = false;
			Logger.log(TAG, "SurfaceHolder is null, pause, stop");
			// Closes the native player once and detaches the surface; mVideoOpen stays true so a
			// later surface reopens the same URL.
			detachOpenPlayer();		
		}
    }
    
	/**
	 * Sets the data source as a content Uri.
	 * 
	 * @param path
	 *            the path of the file, or the http/rtsp URL of the stream you
	 *            want to play
	 * @param headers
	 *            the headers associated with the http request for the stream
	 *            you want to play
	 */
	public void setDataSource(String path, Map headers) {

		if (mVideoOpen)
		{
			Logger.log(TAG, "setDataSource:video open");
			return ;
		}
		mBufferStart = false;
		mVideoShow = true;
		mUrl = path;
		Logger.log(TAG, "path:" + path);

		mHeaders = headers;
		if (mHeaders != null) {
			String ua = (String) mHeaders.get("user-agent");
			Logger.log(TAG, "ua:" + ua);
		}
		if (path != null) {
			if (path.startsWith("qvod://")) {
				int ixSep = path.indexOf('|');
				// The hash is the 40 characters right after the first '|'. With no '|', indexOf
				// gives -1 and the hash starts at index 0. Fewer than 40 remaining characters
				// throws StringIndexOutOfBoundsException.
				mHash = path.substring(ixSep + 1, ixSep + 1 + 40);
				Logger.log(TAG, "mHash:"+ mHash);
				mP2pState = mP2pInstance.getState();
				Logger.log(TAG, "P2pState:"+ mP2pState);
				// the qvod stream is only opened once the P2P service has started
				if (mEventHandler == null || mP2pState != 1) 
				{
					// mVideoOpen stays false on this early return, so a later setDataSource call
					// can retry; mUrl and mHash are already stored.
					return ;
				}
				mP2pInstance.playStarted(mHash);
			}
			Logger.log(TAG, "playeropen");
			// The third argument is 1 for http, https and qvod paths and 0 for everything else;
			// playback always opens at position 0.
			playeropen(path, 0, (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("qvod://"))?1:0); 
			mVideoOpen = true;
			mVideoClose = false;
			if (mSurface == null || !mSurface.isValid())
			{
				// A missing or invalid surface does not undo the open. The handler turns arg1 -24
				// into -24 - 100000 = -100024, which is E_QVOD_SURFACE_ERROR.
				sendMessage(NativePlayerN.ON_ERROR,ON_SURFACE_ERROR);
			} else 	if (!mSurfaceAttached)
			{
				Logger.log(TAG,"playerattach");
				playerattach(mSurface);
				mSurfaceAttached = true;
			}
		}
	
	}
	
	private void attachOpenPlayer()
	{
		if (mVideoOpen && !mSurfaceAttached)
		{
			String path = mUrl;
			// Reopens the stored static mUrl from position 0 if it was closed. mVideoClose is cleared
			// only when the attach succeeds.
			if (mVideoClose)
				playeropen(path, 0, (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("qvod://"))?1:0); 
			if (mSurface == null || !mSurface.isValid())
			{
				sendMessage(NativePlayerN.ON_ERROR,ON_SURFACE_ERROR);
			} else 	{
				Logger.log(TAG,"playerattach");
				playerattach(mSurface);
				mSurfaceAttached = true;
				mVideoClose = false;
			}
		}

	}
	
	private void detachOpenPlayer()
	{
		Logger.log(TAG, "detachOpenPlayer");
		mBufferStart = false;
		// mVideoClose guards against closing the native player twice.
		if (!mVideoClose)
		{
    		int ret = playerclose();
    		Logger.log(TAG, "playerclose:" + ret);	
    		mVideoClose = true;
		}
   		if (mSurfaceAttached)
   		{
   			playerdetach();
   			mSurfaceAttached = false;
   		}
   		mSurface = null;
	}

    /**
     * Starts or resumes playback. If playback had previously been paused,
     * playback will continue from where it was paused. If playback had
     * been stopped, or never started before, playback will start at the
     * beginning.
     */
    public void start() {
        Logger.log(TAG, "playerplay");
        // After completion the state is PAUSE and mCompletion is true, so playback restarts from 0
        // instead of the end.
        if (mCompletion && mPlayerState == PLAYER_STATE_PAUSE)
        {
        	Logger.log(TAG, "playerseek 0");
        	playerseek(0);
        }
        // isPlaying reflects only mPlayerState, not the native player.
        if (!isPlaying())
        {
        	playerplay();	
        } 
        mCompletion = false;
        mPlayerState = PLAYER_STATE_PLAYING;
    }

    /**
     * Pauses playback. Call start() to resume.
     */
    public void pause() {
        Logger.log(TAG, "playerpause");
        
        if (mBufferStart)
        {
        	// While buffering, a pause posts PAUSE_HIDE_LOADING so the listener gets
        	// onHaveVideoData and the buffering flag is cleared.
        	sendMessage(PAUSE_HIDE_LOADING,PAUSE_HIDE_LOADING);
        }
        if (isPlaying()) 
        {
        	playerpause();
        }
        mPlayerState = PLAYER_STATE_PAUSE;
    }

	/**
	 * Only logs the call; playback is not stopped here.
	 */
	public void stop() {
		Logger.log(TAG,"stop");
	}
	
	public void playStoped()
	{
   		if (mP2pInstance != null && mHash != null)
		{
			
    		mP2pInstance.playStoped(mHash);
    		// Clearing mHash ensures the P2P service is told of a stop at most once per hash;
    		// release does the same.
    		mHash = null;
		}		
	}
		
    /**
     * Releases resources associated with this NativePlayerN object:
     * closes the player, notifies the P2P service that playback stopped
     * and detaches the surface.
     */
    public void release() {
    	mVideoPrepare = false;
    	mVideoOpen = false;
    	// Setting RELEASE first makes postEventFromNative and handleMessage drop every event that
    	// arrives from now on.
    	mPlayerState = PLAYER_STATE_RELEASE;
        Logger.log(TAG,"release");
        
        if (!mVideoClose) {
		    int ret = playerclose();
	        Logger.log(TAG,"playerclose:" + ret);
		}
        
  		if (mP2pInstance != null && mHash != null)
		{
			
    		mP2pInstance.playStoped(mHash);
    		mHash = null;
		}
        if (mSurfaceAttached)
        {
        	playerdetach();
        	mSurfaceAttached = false;
        }
        // mVideoClose is cleared so the next opened source is closed again by release or
        // detachOpenPlayer.
        mVideoClose = false;
        mSurface = null;
    }

    /**
     * Resets the NativePlayerN to its uninitialized state. After calling
     * this method, you will have to initialize it again by setting the
     * data source and calling prepare().
     */
    public void reset() {
        Logger.log(TAG,"_reset");
        _reset();
    }

    /**
     * Checks whether the NativePlayerN is playing.
     *
     * @return true if currently playing, false otherwise
     */
    public boolean isPlaying() 
    {
    	// The native result is discarded; the answer comes solely from mPlayerState.
    	playerIsPlaying();
        return (mPlayerState == PLAYER_STATE_PLAYING);
    }
    
    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     */
    public void seekTo(int msec) {
    	Logger.log(TAG,"seekTo:" + msec);
    	// Integer division to whole seconds, so 1999 ms seeks to second 1.
    	playerseek(msec / 1000);			
    	// Seek-complete is posted right after the native call rather than on a native event.
    	sendMessage(ON_SEEK_COMPLETE,ON_SEEK_COMPLETE);
    }


    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    public int getCurrentPosition() 
    {
    	int position = playergetCurrentTime();
    	// Native time is whole seconds. The int result overflows past about 596 hours (2^31 / 1000
    	// / 3600).
    	return position * 1000;
    }
    
    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds
     */
    public int getDuration() 
    {
    	Logger.log(TAG, "playergetDuration");
    	int ret = playergetDuration();
    	return  ret * 1000;
    }

    public String getData(int type){
    	// Type 0 gives the video rate as a decimal string; any other type gives the fixed "QVOD".
    	if (type == 0)
    	{
    		int rate = getVideoRate();
    		return Integer.toString(rate);
    	} else 
    		return  "QVOD";
    }

    /**
     * Register a callback to be invoked when the media source is ready
     * for playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener)
    {
        mOnPreparedListener = listener;
    }

    /**
     * Register a callback to be invoked when the end of a media source
     * has been reached during playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener)
    {
        mOnCompletionListener = listener;
    }

    /**
     * Register a callback to be invoked when the status of a network
     * stream's buffer has changed.
     *
     * @param listener the callback that will be run.
     */
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener)
    {
    	mOnBufferingUpdateListener = listener;
    }
 
    /**
     * Register a callback to be invoked when the video size is
     * known or updated.
     *
     * @param listener the callback that will be run
     */
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener)
    {
        mOnVideoSizeChangedListener = listener;
    }

    /**
     * Register a callback to be invoked when a seek operation has been
     * completed.
     *
     * @param listener the callback that will be run
     */
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener)
    {
           mOnSeekCompleteListener = listener;
    }

    /**
     * Register a callback to be invoked when the video starts showing.
     *
     * @param onVideoStartShowingListener  the callback that will be run
     */
    public void setOnVideoStartShowingListener(IMediaPlayer.OnVideoStartShowingListener onVideoStartShowingListener)
    {
           mOnVideoStartShowingListener = onVideoStartShowingListener;
    }
    
    public void setWonderPlayerListener(WonderPlayerListener wonderPlayerListener)
    {
           this.wonderPlayerListener = wonderPlayerListener;
    }

    /**
     * Register a callback to be invoked when an error occurs.
     *
     * @param listener the callback that will be run
     */

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener)
    {
        mOnErrorListener = listener;
    }

    /**
     * Gets the current video width.
     *
     * @return the width last reported by the player, or 0 otherwise
     */
    public int getVideoWidth() {
    	// The native result is ignored; the width comes from the last ON_VIDEO_SIZE_CHANGED and is
    	// 0 before it.
    	playergetVideoWidth();
        return mVideoWidth;
    }

    /**
     * Gets the current video height.
     *
     * @return the height last reported by the player, or 0 otherwise
     */
   
    public int getVideoHeight() {
       
    	playergetVideoHeight();
        return mVideoHeight;
    }
    
    //-----------------------------------
    //Event
    
    private class EventHandler extends Handler {
        private IMediaPlayer mMediaPlayer = null;

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.log(TAG,"qvodplayer receive msg:[" + msg + "]");
            // Messages already queued when release ran are discarded here.
            if (mPlayerState == PLAYER_STATE_RELEASE)
            {
            	Logger.log(TAG,"qvod  handleMessage error ");
            	return ;
            }
            boolean completionHandle = false;
            switch (msg.what) {
              case ON_PREPARED:
                  mVideoPrepare = true;
                  
                  break;
                case ON_CLOSED: {                  
                	Logger.log(TAG, "qvod player closed");
                    break;
                }
                case ON_COMPLETION: {                  
                    // mCompletion and the PAUSE state are set only when a completion listener
                    // exists; start() relies on both to rewind.
                    if (mOnCompletionListener != null) 
                    {
                    	mCompletion = true;
                    	mPlayerState = PLAYER_STATE_PAUSE;
                    	mOnCompletionListener.onCompletion(mMediaPlayer);
                    }
                    break;
                }

                case ON_BEGIN_BUFFERING: {                  
                	Logger.log(TAG,"ON_BEGIN_BUFFERING");
                	
                	if(wonderPlayerListener!=null){
                		wonderPlayerListener.onNoVideoData(mMediaPlayer);
                	}

                	mBufferStart = true;
                	
                    break;
                }
                
                case ON_END_BUFFERING: {                  
                	Logger.log(TAG,"ON_END_BUFFERING");
                	
                	if(wonderPlayerListener!=null){
                		wonderPlayerListener.onHaveVideoData(mMediaPlayer);
                	}

                	mBufferStart = false;
                    break;
                }

                case ON_BUFFERING_UPDATE: {                  
                    break;
                }
                
                
                case ON_VIDEO_SIZE_CHANGED: {                	
                	Logger.log(TAG,"ON_VIDEO_SIZE_CHANGED");
                	
                    mVideoWidth = msg.arg1;
                    mVideoHeight = msg.arg2;
                     if (mOnVideoSizeChangedListener != null) {
                        mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer,msg.arg1, msg.arg2);
                    } 
                    startDrawFrame();
                    
                    // onPrepared is deferred until the first size change after ON_PREPARED and
                    // fires once per ON_PREPARED.
                    if (mOnPreparedListener != null && mVideoPrepare )
                    {
                    	mOnPreparedListener.onPrepared(mMediaPlayer);
                    	mVideoPrepare = false;
                    } 
                	// mVideoShow limits onVideoStartShowing to one call per setDataSource or
                	// non-null setDisplay.
                	if (mOnVideoStartShowingListener != null && mVideoShow) {
                		Logger.log(TAG,"ON_VIDEO_SIZE_CHANGED:onVideoStartShowing");
                		mVideoShow = false;
                		mOnVideoStartShowingListener.onVideoStartShowing(mMediaPlayer);
                    } 
                	// If buffering is still flagged when video appears, onNoVideoData is sent
                	// again and the flag is cleared.
                	if(mBufferStart && wonderPlayerListener!=null){
                		Logger.log(TAG,"ON_VIDEO_SIZE_CHANGED:onNoVideoData");
                		mBufferStart = false;
                		wonderPlayerListener.onNoVideoData(mMediaPlayer);
                	}
                    break;
                }

                case ON_SEEK_COMPLETE:
                {                  
                	if (mOnSeekCompleteListener != null) 
                	{
                		mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
                	}
                    break;
                } 

                case PAUSE_HIDE_LOADING:
                {
                	
                	Logger.log(TAG,"PAUSE_HIDE_LOADING");
                	if(wonderPlayerListener!=null){
                		wonderPlayerListener.onHaveVideoData(mMediaPlayer);
                	}
                	mBufferStart = false;
                	break;
                }
                
                case E_P2P_STATE_INITED:
                {
                	if (mP2pInstance != null)
                	{
                		Logger.log(TAG, "E_P2P_STATE_INITED ");
                		// P2P readiness enables 3G use and is forwarded to the P2P callback.
                		mP2pInstance.setCanUse3G(true);
                		sendP2PEvnet(msg.what, 0);
                	}
                	break;
                } 
                
                // These labels equal E_P2P_NO_SDCARD, E_P2P_CRASHED and E_P2P_DISK_FULL. All
                // message codes must stay distinct, including 13..16 and 28.
                case -100022: //no sdcard error
                case -100021: //  p2p crached 
                case -100020: // NO_ENOUGH_DISK_AVAILABLE
                case NativePlayerN.ON_ERROR:
                {
                	Logger.log(TAG,"Error (" + msg.arg1 + "," + msg.arg2 + ")");
                	// A crashed P2P service is also reported to the P2P callback, which releases it.
                	if (msg.what == E_P2P_CRASHED)
                		sendP2PEvnet(msg.what, msg.arg1);
                	// Start-showing is fired on every error, even if it already fired for this
                	// source.
                	if (mOnVideoStartShowingListener != null)
                		mOnVideoStartShowingListener.onVideoStartShowing(mMediaPlayer);
               	
                	if (mOnErrorListener != null)
                	{
                		// Only ON_ERROR codes are shifted into the E_QVOD range; the P2P codes
                		// arrive with arg1 passed through unchanged.
                		if (msg.what == ON_ERROR) 
                			msg.arg1 -= 100000;
                		
                		completionHandle = mOnErrorListener.onError(mMediaPlayer,msg.arg1,msg.arg2);
                		
                	}
                	// Completion runs unless an error listener returns true, including when no
                	// error listener is set.
                	if (mOnCompletionListener != null && !completionHandle)
                		mOnCompletionListener.onCompletion(mMediaPlayer);                		
                    break;
                }

                default:
                    // Unknown codes are logged and otherwise ignored.
                    Logger.log(TAG,"Unknown message type " + msg.what);
                    return;
            }
        }
    }

    /**
     * Called from native code when an event happens. This method
     * just uses the EventHandler system to post the event to the handler's thread.
     */
    
    void postEventFromNative(int what, int arg1, int arg2) {
    	Logger.log(TAG, "postEventFromNative, what=" + what + ",arg1=" + arg1 + ",arg2=" + arg2);
    	// Native events are moved onto the handler's looper thread. They are dropped when there is
    	// no handler or after release.
    	if(mEventHandler != null&&mPlayerState != PLAYER_STATE_RELEASE)
    	{
    		Message m = mEventHandler.obtainMessage(what, arg1, arg2);
    		mEventHandler.sendMessage(m);
    	}
    }


//Native Methods 
    private native void playernative_setup();
    public native int playercreate();
    private native int     playeropen(String path,double position,int deivce_type);
    private native int     playerclose();
    private native int     playerplay();
    private native int     playerpause();
    private static native int playerSetMute(boolean mute);
    private native int playerattach(Surface display);
    private native int playerdetach();
    
    private native int playerseek(double new_position);
    
    private native int playergetCurrentTime();
    private native int playergetDuration();
    private native int playergetVideoWidth();
    private native int playergetVideoHeight();
    private native boolean playerIsOpened();
    private native boolean playerIsPlaying();
    private native boolean playerIsPaused();
    private native boolean playerIsClosed();
    private native boolean playerIsPreviewing();
    private native static String getStat();
    
    public native int startpreview(String path);
    
    private native int startScreenshot();
    
    private native int stoppreview();
    
    private native static int getAudioRate();
    
    private native static int getVideoRate();
    
    public native static int getChannelCount();
    
    public native static int getSamplingRate();
    
    public native static int getBytePerSample();
    
    private static native void  classInitNative();
    
    private native void  playernative_release();
    
    private native void _reset();

    
    private native int getNativeAudioData(byte[] pcmBuf, int size);
    
    private native int getNativePreviewData(byte[] previewBuf, int size);
    
    public native void startDrawFrame();
    
    private native int getPictureData(byte[] pictureBuf, int size);
    
    public native static String getVersion();
    
	public void fillPreviewField(int width,int height,int left, int videoLeft,int videoTop, int videoWidth, double w_h_ratio,String cutLeft, String cutRight,String Bottom) {
		
	}
    
    static {
    	Logger.log(TAG, "QVOD so");
    	}
    
    private void onPictureSize(int width , int height ,int format )
    {
    }
    
	/** Constructs an NativePlayerN object. */
	public NativePlayerN( ) {
        Looper looper;
        // Events run on the constructing thread's looper, else the main looper. With neither,
        // mEventHandler is null and every event and sendMessage is dropped.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } else {
            mEventHandler = null;
        }
        // Class-level native init runs before per-instance setup and creation.
        classInitNative();
		playernative_setup();
		Logger.log(TAG,"playercreate:" + playercreate());
		mPlayerState = PLAYER_STATE_CREATE;
	}
    
	 protected void finalize() {
	        playernative_release();
	    }

	public void pause_player_and_download()
	{
		this.pause();
	}

	public static void setCachePath(String path) { 
		mCachePath = path;
		
	}
	
	public void sendMessage(int what,int arg1)
	{
		if(mEventHandler != null)
		{
			// arg2 is always 0 for messages posted here.
			Message m = mEventHandler.obtainMessage(what, arg1, 0);
			mEventHandler.sendMessage(m);
		}
	}
	
	public static Map getUpdateInfo(){	
		Map map = new HashMap();
		UpdateInfo info = UpgradeHelper.getUpgradeFullVerInfo();
		// With no upgrade info the map is returned empty.
		if(info != null){
			map.put(UPDATEINFO_KEY_URL, info.url);
			map.put(UPDATEINFO_KEY_MD5, info.md5);
		}

		return map;
	}
	
	public void  setP2PListener(ICallBackForP2P p2pListener)
	{
		 mP2PCallback = p2pListener;
		 if (mP2PCallback != null)
			 mPlayerState = PLAYER_STATE_CREATE;
		
	}
	
	 private void sendP2PEvnet(int what, int arg1)
	 {
		 if (mP2PCallback != null)
		 {
			 mP2PCallback.onP2PEvent(what, arg1);
		 }
	 }
	 
	 public boolean isCompletion()
	 {
		 return mCompletion;
	 }

	public void resetPlayer() {
		// Only drops the singleton reference; the next getInstance constructs a new player and
		// reruns native setup.
		sInstance=null;
		
	}
}
