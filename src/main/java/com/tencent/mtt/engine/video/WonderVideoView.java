/*
 * Plays one session's video on this SurfaceView through an IMediaPlayer built for the session's
 * player type, and keeps a current and a target playback state. init(session) reads the URL and
 * resume position, sets up the surface holder and registers mSHCallback. surfaceCreated then calls
 * openVideo, which creates the player, wires the listeners and prepares it asynchronously.
 * onPrepared applies any pending seek and starts playback if start() was already requested.
 * surfaceDestroyed saves the position and any pause, then either releases the player or just
 * detaches its display. The next surfaceCreated reattaches the display and resumes unless playback
 * was paused before the surface was lost.
 */
package com.tencent.mtt.engine.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.smtt.util.Logger;
import com.tencent.smtt.video.IMediaPlayer;
import com.tencent.smtt.video.IMediaPlayer.DecodeType;
import com.tencent.smtt.video.IMediaPlayer.PlayerType;
import com.tencent.smtt.video.IMediaPlayer.VideoType;
import com.tencent.smtt.video.MediaPlayerSelector;
import com.tencent.smtt.video.WonderPlayer;
import com.tencent.smtt.video.WonderPlayerListener;
import com.tencent.smtt.video.WonderPlayerSession;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WonderVideoView extends SurfaceView implements MediaPlayerControl {
    private static final String TAG = "WonderVideoView";

    /**
     * Holder handed over by surfaceCreated and cleared in surfaceDestroyed; openVideo will not
     * open anything while it is null.
     */
    SurfaceHolder mSurfaceHolder = null;
    /**
     * Video size in pixels as reported by the player, 0 until known; onMeasure only keeps the
     * aspect ratio once both values are positive.
     */
    int mVideoWidth;
    int mVideoHeight;
    /**
     * Last surface size from surfaceChanged; onPrepared compares it with the video size to decide
     * whether it must start playback itself.
     */
    int mSurfaceWidth;
    int mSurfaceHeight;
    IMediaPlayer mMediaPlayer = null;
    IMediaController mMediaController = null;
    private RelativeLayout mMediaControllerContainer = null;
    private Context mContext;
    private String mUrl;
    /**
     * Cached duration in ms, -1 meaning unknown; getDuration fills it lazily.
     */
    private int mDuration;
    int mCurrentBufferPercentage;
    /**
     * Pending seek position in ms, applied in onPrepared or surfaceChanged; a seekTo made during
     * playback clears it to 0.
     */
    int mSeekWhenPrepared;
    /**
     * Last known non-zero resume point, the fallback when mSeekWhenPrepared is 0, the position
     * reported outside playback and the error position when the player reports 0.
     */
    int mSeekWhenPreparedPre;
    boolean mCanSeekBack = false;
    boolean mCanSeekForward = false;

    /**
     * The numeric order matters: stop() only acts when the state is greater than STATE_PREPARING,
     * which excludes ERROR, IDLE and PREPARING.
     */
    private final static int STATE_ERROR = -1;
    private final static int STATE_IDLE = 0;
    private final static int STATE_PREPARING = 1;
    private final static int STATE_PREPARED = 2;
    private final static int STATE_PLAYING = 3;
    private final static int STATE_PAUSED = 4;
    private final static int STATE_PLAYBACK_COMPLETED = 5;
    private final static int STATE_SUSPEND = 6;
    private final static int STATE_RELEASING = 7;

    /**
     * mCurrentState tracks what the player is doing and mTargetState what the caller asked for, so
     * a start() issued before preparation finishes takes effect in onPrepared or surfaceChanged.
     */
    int mCurrentState = STATE_IDLE;
    int mTargetState = STATE_IDLE;
    /**
     * Set when the surface is destroyed while the target is paused; onPrepared, surfaceCreated and
     * seekTo check it so they do not resume playback, and it is consumed once applied.
     */
    boolean mPlayPause = false;
    /**
     * mSeekCompleted is false while the resume seek from onPrepared is in flight;
     * mPreparedForSeekCompleted marks that onPrepared wanted to start and left that to
     * onSeekComplete.
     */
    boolean mSeekCompleted = true;
    boolean mPreparedForSeekCompleted = false;
    private WonderPlayerSession wonderPlayerSession;
    private boolean isCachePlay;
    private boolean canDownloadVideo;
    IMediaPlayer.DecodeType mVideoDecodeType = DecodeType.UNKNOW; // 当前视频实际的解码格式
    private IMediaPlayer.DecodeType mAudioDecodeType = DecodeType.UNKNOW;  //当前视频音频解码格式
    WonderPlayerListener mListener = null;

    Surface mSurface;
    /**
     * Position captured in the error listener for getCurrentPositionForError.
     */
    int currentPositionForError = 0;

    // 标志变量，标识当前的surface被销毁了，直到surfaceCreated为真了
    boolean bSurfaceInvalid = true;



    /**
     * Message codes handled by mHandler; the software code also fixes the holder size before
     * keeping the screen on.
     */
    private static final int MSG_SURFACE_SOFTWARE_SET = 1;
    private static final int MSG_SURFACE_HARDWARE_SET = 2;

    /**
     * One-shot flag: the next surfaceDestroyed fully releases a non-system player instead of only
     * detaching it, then resets the flag.
     */
    private boolean bSwitchToWonderPlayerSW = false;


    public WonderVideoView(Context context) {
        super(context);
        mContext = context;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    public void setWonderPlayerListener(WonderPlayerListener listener) {
        mListener = listener;
    }

    public boolean isCachePlay() {
        return isCachePlay;
    }

    public void setCachePlay(boolean isCachePlay) {
        this.isCachePlay = isCachePlay;
    }

    public boolean isCanDownloadVideo() {
        return canDownloadVideo;
    }

    public void setCanDownloadVideo(boolean canDownloadVideo) {
        this.canDownloadVideo = canDownloadVideo;
    }

    public void setSwitchToWonderPlayerSWFlag(boolean bSwitchFlag){
        bSwitchToWonderPlayerSW = bSwitchFlag;
    }

    final boolean getSwitchToWonderPlayerSWFlag(){
        return bSwitchToWonderPlayerSW;
    }

    /**
     * Hardware or unknown video decoding gets an opaque push-buffer surface, and any other decode
     * type gets an RGBA_8888 normal surface. The format and type are set before the callback is
     * added.
     */
    private void setWonderParams()
    {
        mVideoDecodeType    = wonderPlayerSession.getVideoDecodeType();

        mAudioDecodeType    = wonderPlayerSession.getAudioDecodeType();

        if (DecodeType.HARDWARE == mVideoDecodeType) {
            getHolder().setFormat(PixelFormat.OPAQUE);
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } else if (DecodeType.UNKNOW == mVideoDecodeType) {
            getHolder().setFormat(PixelFormat.OPAQUE);
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } else {
            getHolder().setFormat(PixelFormat.RGBA_8888);
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        }

        getHolder().addCallback(mSHCallback);
    }

    /**
     * A null session only logs and returns, leaving the previous state untouched. The start
     * position seeds both seek fields, so onPrepared seeks there and shows the resume toast. A
     * non-empty real URL takes precedence over the plain video URL.
     */
    public void init(WonderPlayerSession wv) {
        wonderPlayerSession = wv;
        if(wonderPlayerSession == null) {
            Logger.log(TAG, "WonderPlayerSession == null!!!!!!!!!!!!!!!!!");
            return;
        }
        mSeekWhenPrepared = wonderPlayerSession.getStartPosition();
        mSeekWhenPreparedPre = wonderPlayerSession.getStartPosition();
        if (wonderPlayerSession.getRealVideoUrl() != null && !wonderPlayerSession.getRealVideoUrl().equals("")) {
        	mUrl = wonderPlayerSession.getRealVideoUrl();
        	Logger.log(TAG, "use realVideoUrl:"+mUrl);
        } else {
        	mUrl = wonderPlayerSession.getVideoUrl();
        	Logger.log(TAG, "use videoUrl:"+mUrl);
        }
        Logger.log(TAG, "WonderVideoView init start");
        
        // finishedPlay hid the view; a new session (the software retry) shows it again
        setVisibility(VISIBLE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // Both states start at IDLE for the new session, so a leftover target from the last
        // session cannot trigger a start.
        mCurrentState = STATE_IDLE;
        mTargetState  = STATE_IDLE;
        // a pause kept from the last surface loss belongs to the old session (the software retry
        // pauses before its view is hidden)
        mPlayPause = false;

        // The system player always uses push buffers, while the other player types take the holder
        // settings from the session's decode types.
        if (PlayerType.SYSTEM_PLAYER == wonderPlayerSession.getPlayerType()) {
            Logger.log(TAG, "WonderVideoView init MEDIAPLAYER");
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            getHolder().addCallback(mSHCallback);
        }
        else {
            Logger.log(TAG, "WonderVideoView init WonderPLAYER");
            setWonderParams();
        }

        Logger.log(TAG, "WonderVideoView init end");
    }

    /**
     * Decode types go back to UNKNOW and the callback is removed, so later surface events no
     * longer drive a player. The player itself is left for release() to free.
     */
    public void finishedPlay() {
        mVideoDecodeType = DecodeType.UNKNOW;

        mAudioDecodeType = DecodeType.UNKNOW;

        this.setVisibility(GONE);
        getHolder().removeCallback(mSHCallback);
    }

    /**
     * Only non-system players are released here; a system player is already released in
     * surfaceDestroyed.
     */
    public void release() {
        if (!IsSystemMediaPlayer()) {
            release(true);
        }
    }

    @Override
    public boolean IsSystemMediaPlayer() {
        return (wonderPlayerSession != null && PlayerType.SYSTEM_PLAYER == wonderPlayerSession.getPlayerType());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.log(TAG, "onMeasure: widthMeasureSpec=" + widthMeasureSpec + ", heightMeasureSpec="
                      + heightMeasureSpec);
        // getDefaultSize returns the video size for an UNSPECIFIED spec and the spec's size
        // otherwise.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        Logger.log(TAG, "onMeasure:W:"+width+",H:"+height);
        if (mVideoWidth > 0 && mVideoHeight > 0) {

            // Aspect ratios are compared by cross-multiplying. Example: a 1280x720 video in a
            // 1080x1080 box gives 1280*1080 > 1080*720, so height becomes 1080*720/1280 = 607 and
            // the box is letterboxed. The other branch narrows the width instead, and equal ratios
            // keep both values.
            if ( mVideoWidth * height  > width * mVideoHeight ) {
                height = width * mVideoHeight / mVideoWidth;
            } else if ( mVideoWidth * height  < width * mVideoHeight ) {
                width = height * mVideoWidth / mVideoHeight;
                
                Logger.log(TAG, "onMeasure1:W:else");
            }

        }
        Logger.log(TAG, "onMeasure after adapt:W:"+width+",H:"+height);
        setMeasuredDimension(width, height);
    }

    /**
     * Reads the size from the player rather than from the callback arguments, and fixes the holder
     * size only when both dimensions are non-zero.
     */
    IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener =
        new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
            }
        }
    };

    
    /**
     * Marks the player prepared, enables seeking when a duration is known, picks the resume
     * position, and then starts playback, defers the start to the seek, or restores a pause kept
     * from surface loss.
     */
    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            Logger.log(TAG, "!!!onPrepared");

            if(mListener != null) {
                mListener.onPrepared();
                mCurrentState = STATE_PREPARED;
            }
            mCurrentState = STATE_PREPARED;

            // The state is PREPARED by now, so getDuration asks the player; a duration of 0 or
            // less leaves both seek directions disabled.
            if (getDuration()>0) {
            	Logger.log(TAG, "!!!onPrepared:getDuration");
                mCanSeekForward = true;
                mCanSeekBack = true;
            }
            
            if (mMediaController != null) {
                mMediaController.setEnabledControl(true);
            }
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();

            // Example: surfaceDestroyed at 45000 ms sets both fields to 45000, so the reopened
            // player seeks to 45000. If a seek already consumed mSeekWhenPrepared (it is 0), the
            // previous resume point is used instead.
            int seekToPosition = mSeekWhenPrepared == 0? mSeekWhenPreparedPre:mSeekWhenPrepared;
            mSeekWhenPreparedPre = mSeekWhenPrepared;

            if (seekToPosition != 0) {
                // With these flags cleared, the start below waits for onSeekComplete. seekTo
                // itself still calls start() when the player is idle and no pause is kept.
                mSeekCompleted = false;
                mPreparedForSeekCompleted = false;
                seekTo(seekToPosition);
                showToast(seekToPosition);
            }
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                // We didn't actually change the size (it was already at the size
                // we need), so we won't get a "surface changed" callback, so
                // start the video here instead of in the callback.
                if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
                    if (mTargetState == STATE_PLAYING) {

                        // Not paused: start at once if no seek is pending, otherwise let
                        // onSeekComplete start. Paused before surface loss: ask the player to stay
                        // paused and record PAUSED in both states.
                        if (!mPlayPause) {
                            if (mSeekCompleted) {
                                start();
                            }
                            mPreparedForSeekCompleted = true;
                        } else {
                            mMediaPlayer.set_pause_when_back();
                            mTargetState = STATE_PAUSED;
                            mCurrentState = STATE_PAUSED;
                        }
                        mPlayPause = false;

                        if (mMediaController != null) {
                            mMediaController.show();
                        }
                    } else if (!isPlaying() && (seekToPosition != 0 ||
                            getCurrentPosition() > 0)) {
                        if (mMediaController != null) {
                            // Show the media controls when we're paused into a video and make 'em stick.
                            mMediaController.show(0);

                        }
                        if (mPlayPause) {
                            mTargetState = STATE_PAUSED;
                            mCurrentState = STATE_PAUSED;
                        }
                        mPlayPause = false;
                    }
                }
            } else {
                // We don't know the video size yet, but should start anyway.
                // The video size might be reported to us later.
                if (mTargetState == STATE_PLAYING) {
                    start();
                }
            }
        }
    };

    /**
     * Completion is ignored while the surface is destroyed, so a player that finishes in the
     * background reports no end and keeps its state.
     */
    private IMediaPlayer.OnCompletionListener mCompletionListener =
        new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            if (!bSurfaceInvalid) {
                mCurrentState = STATE_PLAYBACK_COMPLETED;
                mTargetState = STATE_PLAYBACK_COMPLETED;
                if (mMediaController != null) {
                    mMediaController.hide();
                }

                if(mListener != null) {
                    mListener.onCompletion();
                }

            }
        }
    };

    /**
     * Setting both states to ERROR makes isInPlaybackState false, so start, pause and seekTo stop
     * touching the player afterwards.
     */
    private IMediaPlayer.OnErrorListener mErrorListener =
        new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            Logger.log(TAG, "Error: " + framework_err + "," + impl_err);
            
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;

            if (mMediaController != null) {
                mMediaController.hide();
            }

            if(mListener != null) {
                
                // The position is captured before the listener runs so it can read it; a reported
                // 0 falls back to the last resume point.
                currentPositionForError = mMediaPlayer.getCurrentPosition();
                currentPositionForError = currentPositionForError==0 ? mSeekWhenPreparedPre:currentPositionForError;
                
                mListener.onError(framework_err, impl_err);
            }

            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    /**
     * Starts playback only if onPrepared handed the start over to this callback; the seek is
     * marked complete in every case.
     */
    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(IMediaPlayer mp) {
            if (mPreparedForSeekCompleted) {
                start();
            }
            mSeekCompleted = true;
        }
    };

    private IMediaPlayer.OnVideoStartShowingListener mVideoStartShowingListener = new IMediaPlayer.OnVideoStartShowingListener() {
        public void onVideoStartShowing(IMediaPlayer mp) {
            if (mListener != null) {
                mListener.onVideoStartShowing();
            }
        }
    };

    SurfaceHolder.Callback mSHCallback            = new SurfaceHolder.Callback() {

        // Starts only when the target is playing and the surface matches the video size. A pending
        // seek is re-applied first, except for software video decoding.
        public void surfaceChanged(SurfaceHolder holder, int format,
        int w, int h) {
            mSurfaceWidth = w;
            mSurfaceHeight = h;
            boolean isValidState =  (mTargetState == STATE_PLAYING);
            boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);

            if (mMediaPlayer != null && isValidState && hasValidSize) {
                if (mSeekWhenPrepared != 0 && mVideoDecodeType != DecodeType.SOFTWARE) {
                    seekTo(mSeekWhenPrepared);
                }
                start();
                if (mMediaController != null) {
                    mMediaController.show();
                }
            }
        }

        // The first creation opens the video. Later creations reattach the surface to the existing
        // player and resume it if it is prepared, not completed and was not paused before the
        // surface was lost.
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.log(TAG, "WDP:surfaceCreated!!!!!!");

            mSurfaceHolder = holder;
            mSurface = getHolder().getSurface();
            bSurfaceInvalid = false;
            if (mMediaPlayer == null) {
                openVideo();
            }
            else
            {
                mMediaPlayer.setDisplay(mSurfaceHolder);

                Logger.log(TAG, "WDP:surfaceCreated mPlayPause:"+mPlayPause);

                boolean ready = isInPlaybackState() && mCurrentState != STATE_PLAYBACK_COMPLETED;
                if (!mPlayPause && ready)
                {
                    mMediaPlayer.start();
                    mCurrentState = STATE_PLAYING;
                }
                // a player still preparing leaves the pause for onPrepared to apply
                if (mCurrentState != STATE_PREPARING) {
                    mPlayPause = false;
                }
            }
            if( mMediaController != null ) {
                mMediaController.show();
            }

        }

        // Keeps the position and pause intent for the next surface, disables seeking and marks the
        // surface invalid. The system player, or a flagged switch, is released fully and reopened
        // on the next create; otherwise the display is detached and a playing player is recorded
        // as PAUSED.
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.log(TAG, "WDP:surfaceDestroyed!!!!!!");
            if (mMediaPlayer != null) {
                // The resume point is only updated for a positive position, so a player reporting
                // 0 does not wipe an earlier one.
                mSeekWhenPrepared = mMediaPlayer.getCurrentPosition();
                if (mSeekWhenPrepared > 0) {
                	mSeekWhenPreparedPre = mSeekWhenPrepared;
                }
            }

            if (mTargetState == STATE_PAUSED) {
                mPlayPause = true;
            }

            mSurfaceHolder = null;
            if (mMediaController != null) mMediaController.hide();
            mCanSeekForward = false;
            mCanSeekBack = false;

            bSurfaceInvalid = true;

            if (IsSystemMediaPlayer())
                release(true);
            else if (mMediaPlayer != null)
            {

                if(getSwitchToWonderPlayerSWFlag())
                {
                    setSwitchToWonderPlayerSWFlag(false);
                    release(true);
                }
                else {
                    mMediaPlayer.setDisplay(null);
                    if (isInPlaybackState() && mCurrentState != STATE_PLAYBACK_COMPLETED) {
                        mCurrentState = STATE_PAUSED;
                    }
                }
            }

            mSurface = null;
        }
    };

    /**
     * Runs on the thread that created the view. The software case sets the holder to the video
     * size and then falls into the hardware case to keep the screen on.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_SURFACE_SOFTWARE_SET: {
                    Logger.log(TAG, "handleMessage:SOFTWARE_SET");
                    getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                }
                // falls through: the software case also keeps the screen on
                case MSG_SURFACE_HARDWARE_SET:{
                    getHolder().setKeepScreenOn(true);
                }
                break;
            }
        }
    };

    /**
     * Needs both a URL and a surface, otherwise it waits for a later call. Any old player is
     * released with its target state kept. The listeners are registered before setDataSource and
     * prepareAsyncEx so no early event is missed, and the state stays PREPARING until onPrepared.
     */
    final void openVideo() {
        Logger.log(TAG, "WDP: openVideo");
        if (mUrl == null || mSurfaceHolder == null) {
            // not ready for playback just yet, will try again later
        	Logger.log(TAG, "openVideo, but mUrl==null || mSurfaceHolder == null");
            return;
        }

        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        release(false);
        try {

             
            mMediaPlayer = MediaPlayerSelector.createPlayer(wonderPlayerSession.getPlayerType());


            // No player for this type: nothing is opened and the states are left as they were.
            if (mMediaPlayer == null) {
                Logger.log(TAG, "mMediaPlayer is null");
                return;
            }

            mMediaPlayer.setWonderPlayerListener(mListener);

            // The WonderPlayer gets the cache flag and the decode types chosen in setWonderParams
            // before it receives its data source.
            if (mMediaPlayer instanceof WonderPlayer) {
                ((WonderPlayer)mMediaPlayer).nativeSetCachePlay(isCachePlay);
                VideoType videoType = wonderPlayerSession.getVideoType();
                videoType = VideoType.M3U8;

                ((WonderPlayer)mMediaPlayer).setupDecode(mVideoDecodeType.value(), mAudioDecodeType.value());
            }

            Logger.log(TAG, "mAudioDecodeType="+mAudioDecodeType.value()+",mVideoDecodeType="+mVideoDecodeType.value());

            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            // Clearing the cached duration makes getDuration query the new player.
            mDuration = -1;
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mMediaPlayer.setOnVideoStartShowingListener(mVideoStartShowingListener);
            mCurrentBufferPercentage = 0;

            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setDataSource(mUrl, mContext, wonderPlayerSession.getHeaders());

            
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsyncEx();
            mCurrentState = STATE_PREPARING;

            attachMediaController();
            if (mMediaController != null) {
                mMediaController.onVideoOpen();
            }

            Logger.log(TAG, "openvideo finished!!");
            
        } catch (IOException ex) {
            Logger.log(TAG, "Unable to open content: " + mUrl +","+"IOException:"+ex.getStackTrace());
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, 1, 0);
            return;
        } catch (IllegalArgumentException ex) {
            Logger.log(TAG, "Unable to open content: " + mUrl +","+"IllegalArgumentException"+ex.getStackTrace());
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, 1, 0);
            return;
        }
        catch (Exception ex) {
        	Logger.log(TAG, "Excepiton :"+ex.getMessage());
        	if (mListener != null) {
        	    mListener.onError(-1,-1);
        	}
        	return;
        }
    }

    /**
     * The old controller is hidden; the new one is attached on the next openVideo.
     */
    public void setMediaController(IMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
    }

    private void attachMediaController() {
        if (mMediaController != null) {
            initMediaController();
        }
    }

    /**
     * The container is created once and added to the parent if that is a ViewGroup. If it is
     * already attached, only the URL and download flag are refreshed. A container that was
     * detached is added again and fully reconfigured.
     */
    private void initMediaController() {
        if( mMediaControllerContainer == null ) {
            mMediaControllerContainer = new RelativeLayout(mContext);
        } else if( mMediaControllerContainer.getParent() != null ) {
            mMediaController.setUrl(mUrl);
            mMediaController.setCanDownloadVideo(canDownloadVideo);
            return;
        }
        if( getParent() instanceof ViewGroup ) {
            ((ViewGroup)getParent()).addView(mMediaControllerContainer);
        }

        mMediaController.setCanDownloadVideo(canDownloadVideo);
        mMediaController.setUrl(mUrl);
        mMediaController.setContinerLayout(mMediaControllerContainer);
        mMediaController.setNextFocusId(this);
        mMediaController.setEnabledControl(true);
    }

    /**
     * A daemon watchdog kills the process if reset and release take longer than 3 s, unless the
     * session turns that off, and it is cancelled once they return. Passing false keeps
     * mTargetState, so a reopened video still honours an earlier start(). Without a player this
     * does nothing.
     */
    final void release(boolean cleartargetstate) {
        Logger.log(TAG, "release");

        if (mMediaPlayer != null) {
            mCurrentState = STATE_IDLE;

            Timer timer = null;

            if (wonderPlayerSession == null || wonderPlayerSession.ifResetTimeoutKillSelf()) {
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Logger.log(TAG, "!!! WonderVideoView say Goodbye to you:timer");
                        Process.killProcess(Process.myPid());
                    }
                };

                timer = new Timer("WonderPlayer:KillSelf",true);
                timer.schedule(timerTask, 3000); //定时器：如果reset超过3秒仍未完成，就直接杀掉当前进程
            } else {
                Logger.log(TAG, "!!! disable kill self while reset timeout");
            }

            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;

            if (timer != null)
                timer.cancel();

            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }

        Logger.log(TAG, "release end");
    }

    /**
     * The player is started only when it is prepared or later. The target is always set, so a
     * start before preparation runs later in onPrepared or surfaceChanged.
     */
    @Override
    public void start() {
        Logger.log(TAG,"start");

        if (isInPlaybackState()) {
            getHolder().setKeepScreenOn(true);
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    /**
     * Screen-on is dropped and the target set to PAUSED even when nothing is playing, so a player
     * still preparing will not start once ready.
     */
    @Override
    public void pause() {
        Logger.log(TAG, "pause");

        //仅仅只是处于播放的时候才处理pause消息
        getHolder().setKeepScreenOn(false);
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }


    /**
     * The target becomes SUSPEND unless the user had already paused, so resume() restarts only
     * what was playing.
     */
    public void suspend() {
        Logger.log(TAG,"suspend");
        int old_state = mTargetState;
        pause();
        if( old_state != STATE_PAUSED ) {
            mTargetState = STATE_SUSPEND;
        }
    }

    /**
     * Restarts unless the target is PAUSED, so a suspended view resumes while a user pause is
     * respected.
     */
    public void resume () {
        Logger.log(TAG,"resume");
        if (mTargetState != STATE_PAUSED) {
            start();
        }
    }

    /**
     * A positive cached value is returned as is. Outside playback the cache is reset to -1, and
     * that is returned.
     */
    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            if (mDuration > 0) {
                return mDuration;
            }
            mDuration = mMediaPlayer.getDuration();
            return mDuration;
        }
        mDuration = -1;
        return mDuration;
    }

    public int getCurrentPositionForError() {
        return currentPositionForError;
    }

    /**
     * A completed video reports its full duration; outside playback the last resume point is
     * returned, so the UI keeps showing where playback will resume.
     */
    @Override
    public int getCurrentPosition() {
    	if( mCurrentState == STATE_PLAYBACK_COMPLETED )
    		return getDuration();
        if (isInPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        }
        else  {
        	return mSeekWhenPreparedPre;
        }
    }

    @Override
    public void seekTo(int msec) {
        Logger.log(TAG, "seekTo msec"+msec);
        if (isInPlaybackState()) {
            // The requested msec is used and any pending seek position is consumed. Outside a
            // playback state only a positive msec is stored, so seekTo(0) never overrides a
            // pending resume point.
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;

            // A seek on a prepared but idle player also starts it, unless a pause kept from
            // surface loss is still pending.
            if ( !mMediaPlayer.isPlaying() && !mPlayPause)
            {
                start();
            }
        } else
            if (msec>0) mSeekWhenPrepared = msec;
    }

    @Override
    public boolean isPlaying() {
        boolean inPlaybackState = isInPlaybackState();
        boolean playing = (inPlaybackState && mMediaPlayer.isPlaying());
        return playing;
    }

    /**
     * True for every target other than PLAYING or PAUSED, such as IDLE, ERROR, SUSPEND or
     * PLAYBACK_COMPLETED.
     */
    public boolean isShowWaiting() {
        return mTargetState == STATE_PLAYING || mTargetState == STATE_PAUSED ? false : true;
    }

    @Override
    public int getBufferPercentage() {
        // Reports 0 when there is no player, so a stale percentage is not shown after release.
        if (mMediaPlayer != null) {
            return mCurrentBufferPercentage;
        }
        return 0;
    }

    /**
     * Any state other than ERROR, IDLE and PREPARING counts as playback, provided a player exists.
     */
    private boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    @Override
    public IMediaPlayer.DecodeType getDecodeType() {
        return getVideoDecodeType();
    }

    public void showToast(int seekToPosition) {
        Toast.makeText(mContext, "您上次看到" + stringForTime(seekToPosition) + ",已为您继续播放", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Example: 3725000 ms is 3725 s, which formats as 01:02:05; hours are not wrapped at 24.
     */
    protected String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        StringBuilder mFormatBuilder = new StringBuilder();
        mFormatBuilder.setLength(0);
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    @Override
    public boolean showDebugInfoOnUI() {
        if (wonderPlayerSession == null)
            return false;
        
        return wonderPlayerSession.showDebugInfoOnUI(); 
    }
    
    /**
     * Delegates to the session for the black-and-white setting.
     */
    @Override
	public int getBlackWhiteType() {
		return wonderPlayerSession.getBlackWhiteType();
	}

    public IMediaPlayer.DecodeType getAudioDecodeType() {
        return mAudioDecodeType;
    }

    public IMediaPlayer.DecodeType getVideoDecodeType() {
        return mVideoDecodeType;
    }

    /**
     * Stops only a player that has finished preparing; the state fields are left unchanged.
     */
    public void stop() {
        Logger.log(TAG, "stop");
        if (mMediaPlayer != null && mCurrentState > STATE_PREPARING) {

            mMediaPlayer.stop();
        }
    }

    /**
     * Frees the player only after an error and keeps the target state, so a later openVideo can
     * retry it.
     */
    public void releaseForMediaPlayerError() {
        Logger.log(TAG, "releaseForMediaPlayerError");
        if (mMediaPlayer != null && mCurrentState == STATE_ERROR) {
            release(false);
        }
    }

    /**
     * Logs the key code and then uses the default SurfaceView key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.log(TAG+"Test", "onKeyDown !!! keyCode = " + keyCode);
        return super.onKeyDown(keyCode, event);
    }
    
}
