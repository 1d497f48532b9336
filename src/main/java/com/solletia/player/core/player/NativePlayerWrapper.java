/*
 * Wraps a native player behind the IMediaPlayer interface, turning most control calls into
 * messages for a dedicated handler thread whose handler runs the matching *_imp method, so native
 * work happens off the caller's thread in the order it was sent. Static state links the shared
 * wrapper to a P2P manager. startP2pService creates the wrapper, calls init, obtains the manager,
 * registers its state and disk-full listeners and hands the manager to the native player.
 * stopP2pService releases them and queues the thread exit. If an earlier wrapper still has its
 * exit message queued, startP2pService stops the service and a main-thread runnable polls every
 * 400 ms before starting again.
 */
package com.solletia.player.core.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.solletia.player.core.p2p.IP2PErrorDiskNotEnough;
import com.solletia.player.core.p2p.IP2PManager;
import com.solletia.player.core.p2p.IP2PStateChangedListener;
import com.solletia.player.core.p2p.P2PManager;
import com.solletia.player.core.p2p.service.P2PService;
import com.solletia.plugin.utils.HashConvertUtil;
import com.tencent.smtt.util.Logger;
import com.tencent.smtt.video.IMediaPlayer;
import com.tencent.smtt.video.WonderPlayerListener;

import java.util.Map;

/**
 * 视频播放器包装类
 * 流程:通过接口与客户端交互,外界调用的方法,通过eventHander与native进行消息交互,并未直接与native交互
 */
public class NativePlayerWrapper implements IMediaPlayer {
    
    private static final String TAG = "NativePlayerWrapper.java";

    public static final String UPDATEINFO_KEY_MD5 = "MD5";

    public static final String UPDATEINFO_KEY_URL = "URL";

    /**
     * 处理与native线程的交互
     */
    private class EventHandler extends Handler {
        /**
         * Binding to mHandlerThread's looper makes every queued message run on that thread, one at
         * a time, in the order it was sent.
         */
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.log(TAG, "qvodplayer receive msg:[" + msg + "]");
            // Once release_imp has cleared mNativePlayer, every message except the exit one is
            // dropped here, so play, seek or surface messages queued after a release never reach a
            // null player. The exit message must still pass so the thread can quit.
            if (mNativePlayer == null && msg.what != ON_PLAYER_EXIT) {
                Logger.log(TAG, "qvodplayer receive error ");
                return;
            }
            switch (msg.what) {
            case ON_PLAYER_PREPARED:
                // obj carries the URL queued by setDataSource.
                String url =  (String) msg.obj;
                prepare_imp(url);
                break;
            case ON_PLAYER_PLAY:
                play_imp();
                break;
            case ON_PLAYER_PAUSE:
                pause_imp();
                break;
            case ON_PLAYER_RELEASE:
                release_imp();
                break;
            case ON_PLAYER_SEEK:
                // arg1 carries the position queued by seekTo.
                seek_imp(msg.arg1);
                break;
            case ON_PLAYER_SETSURFACE:
                setsurface((Surface) msg.obj);
                break;
            
            case ON_PLAYER_EXIT:
                playerExit_imp();
                break;
            
            }
        }
    }

    private static final int ON_P2P_INIT = 8;

	/**
	 * 准备数据源
	 */
    private static final int ON_PLAYER_PREPARED = 1;

    /**
     * 停止播放
     */
    private static final int ON_PLAYER_CLOSED = 2;

    /**
     * 启动播放
     */
    private static final int ON_PLAYER_PLAY = 3;

    /**
     * 播放暂停
     */
    private static final int ON_PLAYER_PAUSE = 4;

    /**
     * 播放资源释放
     */
    private static final int ON_PLAYER_RELEASE = 5;

    /**
     * 播放拖动处理
     */
    private static final int ON_PLAYER_SEEK = 6;

    /**
     * 设置渲染表面
     */
    private static final int ON_PLAYER_SETSURFACE = 7;

    /**
     * 播放退出
     */
    private static final int ON_PLAYER_EXIT = 9;

    /**
     * Created in the constructor; sendMessage, removeAllMessages and isPlayerExit check it for
     * null before use.
     */
    private  EventHandler mEventHandler;

    /**
     * Shared wrapper used by the static P2P methods; playerExit_imp clears it, so the next
     * getInstance builds a new wrapper with a new thread.
     */
    private static NativePlayerWrapper sInstance = null;

    /**
     * Set by startP2pService and released and cleared by stopP2pService; setDataSource throws
     * while it is null and storage is mounted.
     */
    private static IP2PManager sP2pInstance = null;

    // / P2P初始化成功监听
    private static IP2PStateChangedListener sP2pStateChangeListenr;

    // / P2P缓存硬盘满监听
    private static IP2PErrorDiskNotEnough sP2pDiskNotEnoughListenr;

    /**
     * Set by setContext or startP2pService; quitP2PService and the retry runnable use it to stop
     * or restart the service.
     */
    static Context mContext = null;

    static String mCachePath = "";

    /**
     * Kept static so the no-argument setP2PListener can attach it again to a native player created
     * after the callback was set.
     */
    private static ICallBackForP2P mP2PCallback = null;
    
    /**
     * Counts how many times WaittingRunnable has rescheduled itself; it is reset to 0 on both
     * paths that stop the retries.
     */
    static int gRetryCount = 0;

    private Map mHeaders = null;

    /**
     * 底层播放实现类
     */
    private NativePlayerN mNativePlayer = null;

    /**
     * 主线程消息队列
     */
    final Handler mHandler = new Handler();

    // state for video
    /**
     * 播放器状态
     */
    private int mPlayerState = 0;

    /**
     * Holder passed to setDisplay; updateSurfaceScreenOn applies the keep-screen-on flag to it
     * only while it is non-null.
     */
    private SurfaceHolder mSurfaceHolder = null;

    /**
     * The screen is kept on only while both this and mStayAwake are true.
     */
    private boolean mScreenOnWhilePlaying = true;

    private boolean mStayAwake = false;

    /**
     * Started in the constructor and stopped by playerExit_imp; all *_imp calls made through
     * handleMessage run on it.
     */
    private HandlerThread mHandlerThread = null;

    /**
     * The thread must be started before getLooper is called, because getLooper returns null for a
     * thread that is not alive and otherwise waits until the looper exists.
     */
    public NativePlayerWrapper() {
        mHandlerThread = new HandlerThread("NativePlayerWrapper");
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());
    }

    /**
     * Creates the wrapper lazily; if the constructor throws, the error is logged and null is
     * returned, which startP2pService reports as a failed start.
     */
    public static NativePlayerWrapper getInstance() {
        //TODO 需要考虑线程安全
        if (sInstance == null) {
            Logger.log(TAG, "create NativePlayerWrapper");
            try {
                sInstance = new NativePlayerWrapper();
            } catch (Exception e) {
                Logger.logException(TAG, e);
                sInstance = null;
            }
        }
        return sInstance;

    }

    /**
     * 初始化底层播放器
     */
    public void init() {
        // An UnsatisfiedLinkError is thrown when NativePlayerN.getInstance gives null;
        // startP2pService catches it and returns false.
        mNativePlayer = NativePlayerN.getInstance();
        if (mNativePlayer == null) {// 表示初始化失败
            throw new UnsatisfiedLinkError("failed to qvod load: ");
        }
        mNativePlayer.setIMediaplayer(this);
    }

    /**
     * The surface is painted black at once on the caller's thread, then the Surface, or null when
     * sh is null, is queued so the native display switch runs on the handler thread.
     */
    public void setDisplay(SurfaceHolder sh) {
        Logger.log(TAG, "setDisplay,sh:" + sh);
        mSurfaceHolder = sh;
        if  (sh != null) {
        	 drawBlack(sh);
        	 sendMessage(ON_PLAYER_SETSURFACE, 0, sh.getSurface());
        } else {
        	sendMessage(ON_PLAYER_SETSURFACE, 0, null);
        }
       
    }
    
    /**
     * lockCanvas gives null when the surface cannot be drawn yet, and then only a log line is
     * written.
     */
    private  void drawBlack(SurfaceHolder holder) {
    	 if (holder != null) {
     		Canvas c = holder.lockCanvas();
     		if (c == null) {
        		   Logger.log(TAG, "drawBlack: fail to lock canvas");
     		}else {
        		   Logger.log(TAG, "drawBlack");
     				 c.drawColor(Color.BLACK);
     				 holder.unlockCanvasAndPost(c);
     		}
     	}
       
    }

    /**
     * When external storage is not mounted, no prepare is queued and the native player gets
     * E_P2P_NO_SDCARD straight away. Otherwise startP2pService must already have set the P2P
     * manager, or this throws.
     */
    public void setDataSource(String url, Context context, Map headers) {
        checkPlayer();
        // / 外部存储未挂载时通知底层
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sendToNativeMessage(NativePlayerN.E_P2P_NO_SDCARD, NativePlayerN.E_P2P_NO_SDCARD);
        } else {
            if (sP2pInstance == null) {
                throw new IllegalStateException("P2pInstance is null: ");
            }
            sendMessage(ON_PLAYER_PREPARED, 0, url);

        }
    }

    /**
     * The play is queued, but mPlayerState and the keep-screen-on flag change at once, so
     * isPlaying reports true before the native start runs.
     */
    public void start() {
        Logger.log(TAG, "start");
        checkPlayer();
        sendMessage(ON_PLAYER_PLAY, 0, null);
        mPlayerState = 1;
        mStayAwake = true;
        updateSurfaceScreenOn();
    }

    public void pause() {
        Logger.log(TAG, "pause");
        checkPlayer();
        sendMessage(ON_PLAYER_PAUSE, 0, null);
        mPlayerState = 2;
        mStayAwake = false;
        updateSurfaceScreenOn();
    }

    public void stop() {
        Logger.log(TAG, "stop");
    }

    /**
     * Pending prepare, play, seek, pause and surface messages are dropped first so none of them
     * runs ahead of the release. playStoped is called on the caller's thread, then the actual
     * release is queued.
     */
    public void release() {
        Logger.log(TAG, "release");
        removeAllMessages();
        if (mNativePlayer != null) {
            mNativePlayer.playStoped();
        }
        sendMessage(ON_PLAYER_RELEASE, 0, null);
        mPlayerState = 4;
        mStayAwake = false;
        updateSurfaceScreenOn();
    }

    /**
     * Queued after any release, so when stopP2pService calls release and then this, the thread
     * quits only after the native player has been released.
     */
    public void playerExit() {
        sendMessage(ON_PLAYER_EXIT, 0, null);
    }

    public void reset() {
        Logger.log(TAG, "_reset");
    }

    /**
     * Returns true only if a player exists, has not completed, and the last state set was 1 by
     * start; pause sets 2 and release sets 4.
     */
    public boolean isPlaying() {
        if (mNativePlayer == null || mNativePlayer.isCompletion() || mPlayerState != 1) {
            return false;
        } else {
            return true;
        }

    }

    public void seekTo(int pos) {
        Logger.log(TAG, "seekTo:" + pos);
        checkPlayer();
        sendMessage(ON_PLAYER_SEEK, pos, null);
    }

    /**
     * Reads the field once into a local, so the null check and the call use the same object even
     * if release_imp clears the field on the handler thread in between.
     */
    public int getCurrentPosition() {
        NativePlayerN player = mNativePlayer;
        if (player == null) {
            throw new IllegalStateException("NativePlayer is released: ");
        }
        return player.getCurrentPosition();
    }

    /**
     * Read on the caller's thread, not queued, so it can run before an earlier queued prepare has
     * been handled.
     */
    public int getDuration() {
        checkPlayer();
        return mNativePlayer.getDuration();
    }

    public void setupDecode(int mediatype) {

    }

    /**
     * Applied now if a native player exists; startP2pService applies it again through the
     * no-argument overload after init.
     */
    public void setP2PListener(ICallBackForP2P callback) {
        mP2PCallback = callback;
        if (mNativePlayer != null) {
            mNativePlayer.setP2PListener(mP2PCallback);
        }
    }

    public void setP2PListener() {
        if (mNativePlayer != null) {
            mNativePlayer.setP2PListener(mP2PCallback);
        }
    }

    /**
     * Returns an empty string when there is no native player.
     */
    public String getData(int state) {
        if (mNativePlayer != null) {
            return mNativePlayer.getData(state);
        } else {
            return "";
        }
    }

    /**
     * Acts only when the value changes. A true value without a holder is still stored and takes
     * effect once a holder is set and the next start, pause or release updates the screen flag.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                Logger.log(TAG,
                        "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    /**
     * This and the other listener setters do nothing while there is no native player, so they must
     * be called after init to have any effect.
     */
    public void setOnPreparedListener(OnPreparedListener mPreparedlistener) {
        if (mNativePlayer != null) {
            mNativePlayer.setOnPreparedListener(mPreparedlistener);
        }
    }

    public void setOnCompletionListener(OnCompletionListener mCompletionlistener) {
        if (mNativePlayer != null) {
            mNativePlayer.setOnCompletionListener(mCompletionlistener);
        }
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener mBufferingUpdateListener) {
        if (mNativePlayer != null) {
            mNativePlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        }
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener mSizeChangedListener) {
        if (mNativePlayer != null) {
            mNativePlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
        }
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener mSeekCompleteListener) {
        if (mNativePlayer != null) {
            mNativePlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        }
    }

    public void setOnVideoStartShowingListener(
            OnVideoStartShowingListener mOnVideoStartShowingListener) {
        if (mNativePlayer != null) {
            mNativePlayer.setOnVideoStartShowingListener(mOnVideoStartShowingListener);
        }
    }

    public void setWonderPlayerListener(WonderPlayerListener l) {
        if (mNativePlayer != null) {
            mNativePlayer.setWonderPlayerListener(l);
        }
    }

    public void setOnErrorListener(OnErrorListener mOnErrorListener) {
        if (mNativePlayer != null) {
            mNativePlayer.setOnErrorListener(mOnErrorListener);
        }
    }

    public Bitmap getFrameAtTime(String url, int uSec) {
        return null;
    }

    public int getVideoWidth() {
        checkPlayer();
        return mNativePlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        checkPlayer();
        return mNativePlayer.getVideoHeight();
    }

    public int GetAudioDecodeType() {
        return 0;
    }

    public int GetVideoDecodeType() {
        return 0;
    }

    public void SetAudioDecodeType(int type) {

    }

    public void SetVideoDecodeType(int type) {

    }

    public void set_pause_when_back() {
    }

    public void prepareAsyncEx() {

    }

    public void prepareAsync() {

    }

    public PlayerType getPlayerType() {
        return PlayerType.QVOD_PLAYER;
    }

    /**
     * Just calls pause, with the same queued message and state change.
     */
    public void pause_player_and_download() {
        pause();
    }

    /**
     * For example, after start with mScreenOnWhilePlaying true the screen stays on; after pause or
     * release mStayAwake is false, so it is turned off.
     */
    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * arg2 is always 0, and obj is attached after obtainMessage. The message is dropped silently
     * if there is no handler.
     */
    public void sendMessage(int what, int arg1, Object obj) {
        if (mEventHandler != null) {
            Message m = mEventHandler.obtainMessage(what, arg1, 0);
            m.obj = obj;
            mEventHandler.sendMessage(m);
        }

    }

    /**
     * Release and exit messages are not removed, so a pending teardown still runs.
     */
    private void removeAllMessages() {
        if (mEventHandler != null) {
            mEventHandler.removeMessages(ON_PLAYER_PREPARED);
            mEventHandler.removeMessages(ON_PLAYER_PLAY);
            mEventHandler.removeMessages(ON_PLAYER_SEEK);
            mEventHandler.removeMessages(ON_PLAYER_PAUSE);
            mEventHandler.removeMessages(ON_PLAYER_SETSURFACE);
        }

    }

    private void checkPlayer() {
        if (mNativePlayer == null) {
            throw new IllegalStateException("NativePlayer is released: ");
        }

    }

    private void setsurface(Surface surface) {
        checkPlayer();
        mNativePlayer.setDisplay(surface);
    }

    /**
     * The P2P service and listener are detached before the field is cleared; from then on
     * handleMessage drops every message except exit.
     */
    final void release_imp() {
        Logger.log(TAG, "release_imp");
        if (mNativePlayer != null) {
            mNativePlayer.release();
            mNativePlayer.setP2pService(null);
            mNativePlayer.setP2PListener(null);
            mNativePlayer = null;
        }
        Logger.log(TAG, "release_imp end");

    }

    /**
     * Clears everything still queued, stops the thread's looper and clears the shared instance.
     * WaittingRunnable also calls this directly on the main thread.
     */
    final void playerExit_imp() {
        Logger.log(TAG, "playerExit_imp");
        mEventHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
        sInstance = null;
    }

    private void seek_imp(int pos) {
        checkPlayer();
        mNativePlayer.seekTo(pos);
    }

    private void play_imp() {
        checkPlayer();
        mNativePlayer.start();
    }

    private void pause_imp() {
        checkPlayer();
        mNativePlayer.pause();
    }

    /**
     * 准备播放,设置DateSource
     */
    private void prepare_imp(String url) {
        checkPlayer();
        // / 区分BDHD 与 QVOD 格式
        if (url.toLowerCase().startsWith("bdhd://")) {
            bdhdToQvod(url);
        } else {
        	try {
				mNativePlayer.setDataSource(url, null);
			} catch (Exception e) {
				Logger.logException(TAG, e);
				e.printStackTrace();
				sendToNativeMessage(NativePlayerN.ON_ERROR, NativePlayerN.ON_HDTOQVOD_ERROR);
			}
        }
    }

    /**
     * bdhd格式转换为qvod格式
     */
    private void bdhdToQvod(String url) {
        Logger.log(TAG, "bdhdToQvod");
        try {
            String qvodUrl = HashConvertUtil.bdhdToQvod(url);
            // / 转换后的基本判断
            Logger.log(TAG, "bdhdToQvod,url:" + qvodUrl);
            if (qvodUrl != null && qvodUrl.toLowerCase().startsWith("qvod://")) {
                mNativePlayer.setDataSource(qvodUrl, null);
            } else {
                mNativePlayer.sendMessage(NativePlayerN.ON_ERROR,
                        NativePlayerN.ON_HDTOQVOD_ERROR);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
            mNativePlayer.sendMessage(NativePlayerN.ON_ERROR,
                    NativePlayerN.ON_HDTOQVOD_ERROR);
        }
    }

    /**
     * 底层Native接口调用.
     */
    final void sendToNativeMessage(int type, int arg1) {
        if (mNativePlayer != null) {
            mNativePlayer.sendMessage(type, arg1);
        }
    }

    /**
     * Requires init to have succeeded; startP2pService calls it only after that.
     */
    private void setService() {
        mNativePlayer.setP2pService(sP2pInstance);
    }

    /**
     * Returns true when no exit message is waiting in the queue, including when there is no
     * handler at all. startP2pService treats false as an exit that is still in progress.
     */
    final boolean isPlayerExit() {
        return (mEventHandler == null || !mEventHandler.hasMessages(ON_PLAYER_EXIT));
    }

    public static void setCachePath(String cachePath) {
        mCachePath = cachePath;
    }

    final void resetPlayer() {
        if (mNativePlayer != null) {
            mNativePlayer.resetPlayer();
        }
    }

    /**
     * 重试机制
     */
    Runnable WaittingRunnable = new Runnable() {
        // Runs on the main-thread handler. While an exit message is still queued, it reschedules
        // itself 400 ms later and counts up; once the exit has gone, it starts the P2P service
        // again. The run that sees a count above 10 is the 12th, about 4800 ms after postWaitting;
        // that run forces the exit and resets the native player before restarting the service.
        public void run() {
        	Logger.log(TAG, "WaittingRunnable:into,gRetryCount:" + gRetryCount);
            if (gRetryCount > 10) {
				mHandler.removeCallbacks(this);
				gRetryCount = 0;
				playerExit_imp();
				// The reference is saved because release_imp clears mNativePlayer, and resetPlayer
				// still has to reach that player.
				NativePlayerN exitingPlayer = mNativePlayer;
				release_imp();
				if (exitingPlayer != null) {
					exitingPlayer.resetPlayer();
				}
				startP2pService(mContext, mCachePath);
			} else if (isPlayerExit()) {
                mHandler.removeCallbacks(this);
                gRetryCount = 0;
                startP2pService(mContext, mCachePath);
            } else {
                mHandler.postDelayed(this, 400);
                gRetryCount++;
            }
        }
    };

    /**
     * Only startP2pService calls this, after stopping the service while an exit is still pending.
     */
    private void postWaitting() {
        mHandler.postDelayed(WaittingRunnable, 400);
    }

    private void removeWaitting() {
        mHandler.removeCallbacks(WaittingRunnable);
    }

    /**
     * 启动P2P 服务.
     */
    public static boolean startP2pService(Context context, String cachePath) {
        Logger.log(TAG, "startP2pService");
        mCachePath = cachePath;
        // The previous context is kept so a new P2P manager is fetched only when none exists or a
        // different context object is passed.
        Context lastContext = mContext;
        mContext = context;
        // An exit is still queued, so this wrapper cannot be reused. The service is stopped and
        // WaittingRunnable calls this method again later with the stored context and cache path.
        // True is returned even though the start is deferred.
        if (sInstance != null && !sInstance.isPlayerExit()) {
            quitP2PService();
            sInstance.postWaitting();
            return true;
        } else {
            NativePlayerWrapper player = NativePlayerWrapper.getInstance();
            if (player == null) {
                Logger.log(TAG,
                        "failed to create NativePlayerWrapper");
                return false;
            }
            try{
           	 // init on a wrapper that already has a player replaces it with whatever
           	 // NativePlayerN.getInstance returns.
           	 player.init();
           }catch(UnsatisfiedLinkError e){
             	Logger.logException(TAG, e);
           	 e.printStackTrace();
           	 return false;
           }
            
            if (sP2pInstance == null || !(lastContext == context)) {
                Logger.log(TAG, "Get P2PManager");
                mContext = context;
                try {
                    sP2pInstance = P2PManager.getP2PManagerByUnOfficalApp(context, mCachePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(TAG, e);
                    sP2pInstance = null;
                }
                // Registers listeners only if they are not already registered, because
                // sP2PListenrAdded guards against double registration.
                addP2pListener();
            }
            if (NativePlayerWrapper.sP2pInstance == null) {
                return false;
            } else {
                // Attaches the stored P2P callback to the native player that init just set.
                NativePlayerWrapper.getInstance().setP2PListener();
                // State 1 is the value the state listener logs as inited. Sending the event here
                // covers a manager that was already in that state when this method ran.
                if (NativePlayerWrapper.sP2pInstance != null
                        && 1 == NativePlayerWrapper.sP2pInstance.getState()) {
                    NativePlayerWrapper.getInstance().sendToNativeMessage(NativePlayerN.E_P2P_STATE_INITED, 0);
                }
                NativePlayerWrapper.getInstance().setService();
                return true;
            }
        }
    }

    /**
     * Order matters: the player release is queued, then the listeners are removed and the manager
     * is released. After that the retry runnable is cancelled and the exit is queued behind the
     * release.
     */
    public static void stopP2pService() {
        Logger.log(TAG, "stopP2pService");
        if (sP2pInstance != null) {
            if (sInstance != null) {
                sInstance.release();
            }
            removeP2pListener();
            sP2pInstance.release();
            sP2pInstance = null;
        }
        if (sInstance != null) {
            sInstance.removeWaitting();
            sInstance.playerExit();
        }

    }

    /**
     * Stops P2PService through the stored context and does nothing if no context has been set.
     */
    public static void quitP2PService() {
        if (mContext != null) {
            Intent intent = new Intent(mContext, P2PService.class);
            mContext.stopService(intent);
        }
    }

    /**
     * p2p 状态监听
     */
    private static void addP2pStateChangeListener() {
        // State 1 sends E_P2P_STATE_INITED and state 2 sends E_P2P_CRASHED; other states are only
        // logged. The call goes through getInstance, so after an exit it reaches a new wrapper
        // whose null native player turns the call into a no-op.
        sP2pStateChangeListenr = new IP2PStateChangedListener() {

            public void onP2PStateChanged(int state) {
                Logger.log(TAG,
                        "onP2PStateChanged state: " + state);
                if (1 == state) {
                    Logger.log(TAG,
                            "onP2PStateChanged P2P_STATE_INITED");
                    NativePlayerWrapper.getInstance().sendToNativeMessage(NativePlayerN.E_P2P_STATE_INITED, 0);
                } else if (2 == state) {
                    NativePlayerWrapper.getInstance().sendToNativeMessage(
                            NativePlayerN.E_P2P_CRASHED, NativePlayerN.E_P2P_CRASHED);
                }
            }
        };
        sP2pInstance.addP2PStateChangedListener(sP2pStateChangeListenr);
    }

    private static void addP2pStateErrorWithDiskListener() {
        // Forwards a disk-full report to the native player as E_P2P_DISK_FULL, through the same
        // getInstance path as the state listener.
        sP2pDiskNotEnoughListenr = new IP2PErrorDiskNotEnough() {

            public void onP2pErrorWithDiskNotEnough() {
                Logger.log(TAG, "E_P2P_DISK_FULL");
                NativePlayerWrapper.getInstance().sendToNativeMessage(
                        NativePlayerN.E_P2P_DISK_FULL, NativePlayerN.E_P2P_DISK_FULL);
            }
        };
        sP2pInstance.addP2PErrorWithDiskFullListener(sP2pDiskNotEnoughListenr);

    }

    /**
     * Set once both listeners are registered and cleared by removeP2pListener, so registration
     * happens only once between removals.
     */
    private static boolean sP2PListenrAdded = false;

    /**
     * Nothing is registered and the flag stays false while there is no manager, so a later call
     * can still register.
     */
    private static void addP2pListener() {
        if (!sP2PListenrAdded) {
            if (sP2pInstance != null) {
                addP2pStateChangeListener();
                addP2pStateErrorWithDiskListener();
                sP2PListenrAdded = true;
            }
        }

    }

    /**
     * The listeners are unregistered from the manager before it is released, and the flag is
     * cleared so the next startP2pService registers new ones.
     */
    private static void removeP2pListener() {
        if (sP2pInstance != null) {
            sP2pInstance.removeP2PStateChangedListener(sP2pStateChangeListenr);
            sP2pInstance.removeP2PErrorWithDiskFullListener(sP2pDiskNotEnoughListenr);
        }
        sP2PListenrAdded = false;
        sP2pStateChangeListenr = null;
        sP2pDiskNotEnoughListenr = null;
    }

}
