/*
 * Plays one H5 video full screen, using the video info, user agent and storage folders passed in
 * the launching intent. If the URL is empty, the view client sniffs for one first and reports back
 * through onReceiveNewUrl; otherwise play() prepares the player session on a background thread.
 * The session's prepare and library-download callbacks lock on the session and post work onto
 * mMainHandler; a prepare result of 0 builds the video view and media controller in
 * initWonderView. Player errors go through doAfterVideoError, which either retries with software
 * decoding or reports the error. The back key, exitPlay and exitPlayer leave through
 * doAfterVideoFinished, which writes the last play position into the activity result before
 * finishing.
 */
package com.tencent.mtt.engine.video;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solletia.player.core.player.ICallBackForP2P;
import com.solletia.player.core.player.NativePlayerWrapper;
import com.tencent.mtt.engine.RoutineDaemon;
import com.tencent.smtt.util.FileUtils;
import com.tencent.smtt.util.Logger;
import com.tencent.smtt.video.IDownloadLibsListener;
import com.tencent.smtt.video.IMediaPlayer;
import com.tencent.smtt.video.IWonderPlayerSessionListener;
import com.tencent.smtt.video.WonderCacheManager;
import com.tencent.smtt.video.WonderPlayerListener;
import com.tencent.smtt.video.WonderPlayerManager;
import com.tencent.smtt.video.WonderPlayerSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for the session, the library download, the view client and the
 * player, so it passes `this` to each of them.
 */
public class H5VideoViewActivity extends Activity implements
		ICallBackForP2P, IH5VideoMediaControl, VideoViewClient.IInitLoadingListener,
		VideoViewClient.ISoDownloadListener, VideoViewClient.IVideoErrorListener, IDownloadLibsListener,
		IWonderPlayerSessionListener, WonderPlayerListener {
	private static final String TAG = "H5VideoViewActivity";
	/** 确认退出播放器事件 */
	private static final int CONFIRM_QUIT = 1;
	/**
	 * Shares the value 1 with CONFIRM_QUIT without clashing, because this code goes only to
	 * mCheckSniffHandler and CONFIRM_QUIT goes only to mQuitHandler.
	 */
	private static final int CHECK_SNIFF_NEXT_EPISODE = 1;
	/** Activity返回码：播放出错 */
	private static final int COMPLETED_ERROR = 101;
	/** Activity返回码：正常结束 */
	private static final int COMPLETED_NORMAL = 100;
	/** 解码完成 */
	private static final int ENDED = 101;
	/** 解码错误 */
	private static final int ERROR = 102;
	/** 暂停的解码完成 **/
	private static final int ENDEDPAUSE = 103;
	/** 解码准备完毕 **/
	private static final int PREPARED = 100;
	/** 离视频播放结束 40秒 **/
	private static final int SNIFF_EFFECTIVE_TIMER = 40 * 1000;
	/**
	 * Created once by the first play() call and kept for the rest of the activity. Worker-thread
	 * callbacks and finish() synchronize on it, so a callback cannot post to mMainHandler while
	 * finish() is clearing that handler.
	 */
	WonderPlayerSession mWonderPlayerSession = null;
	/**
	 * Parcelable taken from the intent and then changed in place: the URL, name, next-episode flag
	 * and last play time. It is returned in the result intent under "VIDEO_INFO".
	 */
	H5VideoInfo mVideoInfo = null;
	/**
	 * Sent to the session as the "VIDEO_UA" header on every prepare.
	 */
	String mVideoUA = null;
	/**
	 * Makes downloadVideo send its broadcast only once for each activity instance.
	 */
	private boolean mHasDownload = false;

	// 顶层框架
	private FrameLayout mLayout = null;

	/**
	 * Bound to the main looper because it is built in onCreate. It carries ERROR, ENDED,
	 * ENDEDPAUSE and PREPARED messages as well as runnables posted from callbacks. finish() sets
	 * it to null, and after that every callback that checks it drops its work.
	 */
	private Handler mMainHandler = null;
	/**
	 * Runs the repeating check that decides when to sniff the next episode. It is set to null in
	 * finish().
	 */
	Handler mCheckSniffHandler = null;

	/**
	 * Built on the first successful initWonderView and reused by later calls, including the
	 * software-decoder retry.
	 */
	WonderVideoView mVideoView = null;
	private WonderVideoProvider mWonderVideoProvider = null;

	/**
	 * Comes from the provider and can be null, which is why touch handling and several callbacks
	 * test it first.
	 */
	IMediaController mMediaController = null;

	private BroadcastReceiver mScreenReceiver = null;
	/**
	 * Set in onCreate's sibling onCompletion when playback reaches the end, and cleared when a
	 * frame shows again or on exit. While it is true, an exit saves play position 0 instead of the
	 * current position.
	 */
	private boolean mIsCompletionPause = false;

	/**
	 * Stays null when no provider could be created from the intent's factory name.
	 */
	VideoViewClient mVideoViewClient = null;
	/**
	 * Set on the first P2P event with id 28. Until then, initWonderView only starts the P2P
	 * service for QVOD videos.
	 */
	private boolean mP2PInited = false;

	/**
	 * Start time for the cost logs. Each stage (prepare, first frame, sniff) resets it, and
	 * hideInitLoadingDialog sets it back to 0.
	 */
	long mLastTime = 0;

	/**
	 * Scaled touch slop in pixels. An upward swipe must travel farther than this before it counts
	 * as a fling.
	 */
	private float mTouchSlop = 0;
	private float mLastDownY;
	private VelocityTracker mVelocityTracker;

	/**
	 * Set while a DPAD left or right key is auto-repeating. The matching key-up then only clears
	 * the flag, so the key-up is not also treated as a short press.
	 */
	private boolean lockLongPressKey = false;

	/**
	 * True for 5 seconds after a back press that showed the quit confirmation. A second back press
	 * inside that window exits.
	 */
	boolean confirmQuit = false;

	private IntentFilter filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG, "H5VideoViewActivity::onCreate()");
		// 无标题, 全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Full screen with no title bar. requestWindowFeature must come before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the screen on during playback. onDestroy clears this flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mLayout = new FrameLayout(this);
		mLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));

		setContentView(mLayout);

		ViewConfiguration configuration = ViewConfiguration.get(this);
		mTouchSlop = configuration.getScaledTouchSlop();

		Intent intent = getIntent();
		// The provider is chosen by the name in the "WONDER_VIDEO_FACTORY_PROVIDER" extra. If it
		// is null, no view client is created.
		mWonderVideoProvider = WonderVideoFactoryProvider
				.newWonderViewProvider(intent.getExtras().getString(
						"WONDER_VIDEO_FACTORY_PROVIDER"));
		if (mWonderVideoProvider != null) {
			mVideoViewClient = mWonderVideoProvider.createVideoViewClient(this);
		}

		registerScreenReceiver();

		WonderPlayerManager.getInstance().setContext(this);
		// Both handlers must exist before the branch below, because sniffVideoSrc posts to
		// mMainHandler and the callbacks started by play() post to it too.
		createMainThreadHandler();
		createSniffCheckHandler();

		mVideoUA = intent.getExtras().getString("VIDEO_UA");
		Logger.log(TAG, "videoUA= " + mVideoUA);

		mVideoInfo = (H5VideoInfo) intent.getExtras().getParcelable("VIDEO_INFO");
		Logger.log(TAG, "mVideoUrl = " + mVideoInfo.mVideoUrl);
		Logger.log(TAG, "mPageTitle = " + mVideoInfo.mPageTitle);
		Logger.log(TAG, "mVideoName = " + mVideoInfo.mVideoName);
		// Cookie 属于敏感信息，只记录是否存在
		Logger.log(TAG, "mVideoCookie present = " + (mVideoInfo.mVideoCookie != null));
		Logger.log(TAG, "mLastPlayTime = " + mVideoInfo.mLastPlayTime);
		Logger.log(TAG, "mVideoLocationType = " + mVideoInfo.mPlayType);

		String videoURL = mVideoInfo.mVideoUrl;

		// Storage folders are set before any prepare starts, since the session and cache code may
		// read them.
		FileUtils.setAppDir(intent.getExtras().getString("APP_STORAGE_DIR"));
		FileUtils.setCacheDir(intent.getExtras().getString("VIDEO_CACHE_FOLDER_NAME"));

		// With no URL, sniffing runs first and onReceiveNewUrl later starts the prepare. With a
		// URL, the loading UI is shown and the prepare starts immediately.
		if (videoURL == null || videoURL.length() == 0) {
			sniffVideoSrc();
		} else {
			if (mVideoViewClient != null) {
				mVideoViewClient.onShowInitLoading(this, mVideoInfo.mVideoName,
						this);
			}

			Logger.log(TAG, "onCreate videoURL=" + videoURL);
			// Starts the clock for the "Prepare VideoType&So Cost" log in onPrepareFinished.
			mLastTime = System.currentTimeMillis();
			initWonderPlayPrepare();
		}
	}

	/**
	 * Listens for ACTION_USER_PRESENT so playback can resume once the keyguard is dismissed.
	 * onDestroy unregisters the receiver.
	 */
	private void registerScreenReceiver() {
		mScreenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.log(TAG, "onReceive");
				String action = intent.getAction();
				if (Intent.ACTION_USER_PRESENT.equals(action)) {
					ActivityManager am = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);
					// Reached after the keyguard is dismissed. onResume skips resuming the view
					// while the keyguard is up, so it is re-run here, but only when this app's
					// task is in front. No task listed (newer Android) does nothing.
					List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
					if (!tasks.isEmpty()
							&& context.getPackageName().equals(tasks.get(0).topActivity.getPackageName())) {
						onResume();
					}
				}
			}
		};
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mScreenReceiver, filter);
	}

	/**
	 * 创建和主线程相关的Handler
	 */
	private void createMainThreadHandler() {
		// The no-argument Handler constructor binds to the current thread's looper, which is the
		// main thread because this runs from onCreate.
		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ERROR:
					Logger.log(TAG, "createMainThreadHandler ERROR, msg arg1="
							+ msg.arg1 + ",msg.arg2=" + msg.arg2);
					doAfterVideoError(msg.arg1, msg.arg2);
					break;
				case ENDED:
					doAfterVideoFinished(0);
					break;
				case ENDEDPAUSE: {
					// At the end of a video, the next episode plays if one exists and a controller
					// is present. Otherwise the activity exits with finish type 0, which saves
					// position 0.
					if (mVideoInfo.mHasNext == 1 && null != mMediaController) {
						mMediaController.playNextEpisode();
					} else {
						Logger.log(TAG, "ENDEDPAUSE");
						doAfterVideoFinished(0);
					}
				}
					break;
				// Nothing to do on PREPARED; the view starts itself in initWonderView.
				case PREPARED:
					break;
				default:
					break;
				}
			};
		};
	}

	private void createSniffCheckHandler() {
		// Example with a 300000 ms video: at position 100000 there are 200000 ms left, which is
		// more than 40000, so the check runs again 40 s later. At position 270000 only 30000 ms
		// are left, so sniffing starts if mHasNext is 1. A video of 40000 ms or less sniffs on the
		// first check.
		mCheckSniffHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case CHECK_SNIFF_NEXT_EPISODE:

					if (mVideoView.getDuration() > SNIFF_EFFECTIVE_TIMER) {
						// 距播放结束仍超过有效嗅探时间，稍后再检查
						if (mVideoView.getDuration()
								- mVideoView.getCurrentPosition() > SNIFF_EFFECTIVE_TIMER) {
							mCheckSniffHandler
									.sendEmptyMessageDelayed(
											CHECK_SNIFF_NEXT_EPISODE,
											SNIFF_EFFECTIVE_TIMER);
							break;
						}
					}
					if (mVideoInfo.mHasNext == 1) {
						mMediaController.onTryToSniffNextEpisode();
					}
					break;
				}
				// Returns true so the message counts as handled.
				return true;
			}
		});
	}
	private void showWaitingUI() {
		mMediaController.onResumeVideoViewEvent();
	}

	/**
	 * Runs when the first frame shows. Removing pending checks before sending a new one keeps only
	 * one check chain alive; the same pattern is used after seeks and key presses.
	 */
	private void hideWaitingUI() {
		hideInitLoadingDialog();
		mMediaController.onShowingVideoViewEvent();
		mMediaController.show();
		mCheckSniffHandler.removeMessages(CHECK_SNIFF_NEXT_EPISODE);
		mCheckSniffHandler.sendEmptyMessage(CHECK_SNIFF_NEXT_EPISODE);
	}

	/**
	 * Prepares from the saved position and lets the session choose the decoder (forceSw false).
	 */
	private void initWonderPlayPrepare() {
		play(mVideoInfo.mLastPlayTime, false,
				"WonderPlayer:SessionPrepare");
	}

	/**
	 * Same as initWonderPlayPrepare but forces software decoding. It is used after a player error
	 * that allows a switch.
	 */
	private void wonderSoftwarePlayPrepare() {
		play(mVideoInfo.mLastPlayTime, true,
				"WonderPlayer:SessionPrepare1");
	}

	/**
	 * Runs on the main thread after a successful prepare, or from onP2PEvent. It needs
	 * mWonderPlayerSession, mWonderVideoProvider and mLayout to be set already.
	 */
	final void initWonderView() {
		boolean canDownloadVideo = true;
		boolean isCachePlay = false;

		int playType = mVideoInfo.mPlayType;
		// Downloading is turned off for M3U8 streams and for play type 1, which is also the only
		// type that plays from cache.
		if (mWonderPlayerSession.getVideoType() == IMediaPlayer.VideoType.M3U8
				|| playType == 1) {
			canDownloadVideo = false;
		}
		if (playType == 1)
			isCachePlay = true;
		else
			isCachePlay = false;

		// A QVOD video first starts the P2P service and returns without creating a view.
		// initWonderView runs again from onP2PEvent once mP2PInited is set. If storage is not
		// mounted or the service does not start, nothing here calls it again.
		if (mVideoInfo.mVideoUrl != null
				&& mWonderPlayerSession.getVideoType() == IMediaPlayer.VideoType.QVOD
				&& !mP2PInited) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (NativePlayerWrapper.startP2pService(this,
						WonderPlayerManager.getInstance().getCachePath())) {
					NativePlayerWrapper.getInstance().setP2PListener(this);
				}
			}
			return;
		}

		Logger.log(TAG, "initWonderView");
		if (mVideoView == null) {
			mVideoView = new WonderVideoView(this);
		}
		if (mVideoView == null) {
			// 创建播放器失败
			return;
		}

		mVideoView.setWonderPlayerListener(this);
		// 创建媒体控制界面
		mMediaController = mWonderVideoProvider.createMediaController(this);
		if (mMediaController != null) {
			mMediaController.setMediaPlayerControl(mVideoView);
			mMediaController.setH5VideoMediaControl(this);
			mMediaController.onBrightnessAdjustWindow(getWindow());
			mMediaController.setHasNextEpisode(mVideoInfo.mHasNext == 1);
		}

		// 将媒体控制界面设置给播放器
		mVideoView.setMediaController(mMediaController);
		// 设置是否缓存播放模式
		mVideoView.setCachePlay(isCachePlay);
		// 设置是否可以下载视频
		mVideoView.setCanDownloadVideo(canDownloadVideo);
		// 初始化视频播放
		mLayout.removeAllViews();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		mLayout.addView(mVideoView, lp);

		Logger.log("odin",
				"initWonderView, seek to lastPlayTime : " + mVideoInfo.mLastPlayTime);

		// The view must be bound to the session with init before start is called.
		mVideoView.init(mWonderPlayerSession);
		mVideoView.start();
	}

	/**
	 * 视频播放出错
	 */
	final void doAfterVideoError(int what, int extra) {
		Logger.log(TAG, "onError,what:" + what + ",extra:" + extra);

		// 暂停视频播放
		if (mVideoView != null) {
			mVideoView.pause();
		}

		// Example: a WONDER_PLAYER error of -10106 with a switch allowed saves the position, marks
		// the view for software decoding and prepares again with forceSw true. The layout is
		// emptied so initWonderView re-adds the view. Any other case stores the position, releases
		// the view, sets COMPLETED_ERROR and lets the view client show the error.
		if (mWonderPlayerSession.canSwitchToWonderPlayerSW()
				&& isPlayerInnerError(mWonderPlayerSession.getPlayerType(), what)) {
			mVideoInfo.mLastPlayTime = mVideoView.getCurrentPositionForError();
			Logger.log(
					TAG,
					"doAfterVideoError mLastPlayTime="
							+ mVideoView.getCurrentPositionForError());
			mVideoView.setSwitchToWonderPlayerSWFlag(true);
			mVideoView.finishedPlay();
			wonderSoftwarePlayPrepare();
			mLayout.removeAllViews();
			hideInitLoadingDialog();
		} else {
			// 将当前视频播放位置写回结果对象
			Intent intent = new Intent();
			if (mVideoView != null && mWonderPlayerSession != null
					&& mWonderPlayerSession.getVideoUrl() != null) {
				mVideoInfo.mLastPlayTime = mVideoView
						.getCurrentPositionForError();

				intent.putExtra("VIDEO_INFO", mVideoInfo);
				mVideoView.releaseForMediaPlayerError();
			}
			setActivityResult(COMPLETED_ERROR, intent);
			mVideoViewClient.onVideoErrorEvent(what, extra, false, this, this);
		}
	}

	/**
	 * finishType 0 resets the saved position to 0 (played to the end). Type 1 stores the current
	 * position. Any other value, such as 2 from exitPlayer or oldLibsPlayByForceFlag, leaves
	 * mLastPlayTime unchanged.
	 */
	final void doAfterVideoFinished(int finishType) {
		Logger.log(TAG, "doAfterVideoFinished");
		// 将当前视频播放位置写回结果对象
		Intent intent = new Intent();
		if (mVideoView != null && mWonderPlayerSession != null
				&& mWonderPlayerSession.getVideoUrl() != null) {
			if (finishType == 0) {
				mVideoInfo.mLastPlayTime = 0;
			} else if (finishType == 1) {
				mVideoInfo.mLastPlayTime = mVideoView.getCurrentPosition();
			}
			intent.putExtra("VIDEO_INFO", mVideoInfo);
		}

		// 释放视频播放资源
		if (mVideoView != null) {
			mVideoView.release();
		}
		// The result is set before finish() so it reaches the caller.
		setActivityResult(COMPLETED_NORMAL, intent);
		exitProcess();

		finish();
	}

	/**
	 * 设置Activity返回值
	 * 
	 * @param rcode
	 *            返回码
	 */
	private void setActivityResult(int rcode, Intent intent) {
		setResult(rcode, intent);
	}

	/**
	 * 屏幕状态改变事件
	 */
	@Override
	protected void onResume() {
		Logger.log(TAG, "onResume");
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		boolean flag = keyguardManager.inKeyguardRestrictedInputMode();
		if (mVideoView != null && !flag) {
			Logger.log(TAG, "onResumeVideo");
			// If the view was still buffering when paused, the waiting UI is shown again before
			// resuming.
			boolean isShowWaiting = mVideoView.isShowWaiting();
			if (isShowWaiting) {
				showWaitingUI();
			}
			mVideoView.resume();
		}
		super.onResume();
	}

	/**
	 * 屏幕状态改变事件
	 */
	@Override
	protected void onPause() {
		Logger.log(TAG, "onPause");
		if (mVideoView != null) {
			// Suspends rather than releases, so onResume can continue the same session.
			mVideoView.suspend();
		}

		super.onPause();
	}

	/**
	 * Activity销毁
	 */
	@Override
	protected void onDestroy() {
		Logger.log(TAG, "onDestroy start");
		super.onDestroy();
		// The provider is told first, then the shared cache task and cache file are cleaned up and
		// RoutineDaemon is shut down.
		mWonderVideoProvider.onActivityDestroy(this);
		// 去除屏幕常亮flag
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (mScreenReceiver != null) {
			unregisterReceiver(mScreenReceiver);
			mScreenReceiver = null;
		}

		// 停止未完成的下载任务
		WonderCacheManager.getInstance().stopCurrentTask();
		WonderCacheManager.getInstance().userDeleteCacheFile();

		RoutineDaemon.getInstance().shutdown();
		Logger.log(TAG, "onDestroy end");
	}

	/**
	 * Only saves the screen brightness. Callers still call finish() themselves.
	 */
	private void exitProcess() {
		ScreenBrightnessManager.saveScreenBrightness();
	}

	/**
	 * 按键事件处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.i(TAG, "onKeyDown !!! keyCode = " + keyCode);
		boolean retValue = true;
		switch (keyCode) {

		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			// 处理的前进/后退
			if (event.getRepeatCount() == 0) {
				event.startTracking();
			} else {
				lockLongPressKey = true;
				// The position has changed, so the next-episode check is restarted against the new
				// position.
				mCheckSniffHandler.removeMessages(CHECK_SNIFF_NEXT_EPISODE);
				mCheckSniffHandler.sendEmptyMessage(CHECK_SNIFF_NEXT_EPISODE);
				// 长按手势
				mMediaController.onKeyEventReceived(keyCode, event, true);
			}
		}
			break;
		case KeyEvent.KEYCODE_BACK: {
			// While the controller is visible, the back key goes to the controller instead of
			// starting the quit flow.
			if (null != mMediaController && mMediaController.isShowing()) {
				mCheckSniffHandler.removeMessages(CHECK_SNIFF_NEXT_EPISODE);
				mCheckSniffHandler.sendEmptyMessage(CHECK_SNIFF_NEXT_EPISODE);
				mMediaController.onKeyEventReceived(keyCode, event, false);
			} else {
				if (confirmQuit) {
					// A back press after the video completed saves position 0. Otherwise the
					// current position is saved.
					if (mIsCompletionPause) {
						mIsCompletionPause = false;
						doAfterVideoFinished(0);
					} else {
						doAfterVideoFinished(1);
					}
					retValue = super.onKeyDown(keyCode, event);
				} else {
					// The first back press shows the confirmation and arms a 5 s timer that clears
					// confirmQuit again.
					mQuitHandler.sendEmptyMessageDelayed(CONFIRM_QUIT, 5000);
					mVideoViewClient.onShowConfirmQuit(this);
					confirmQuit = true;
				}
			}
		}
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_MENU: {
			// 短按事件
			mMediaController.onKeyEventReceived(keyCode, event, false);
			mCheckSniffHandler.removeMessages(CHECK_SNIFF_NEXT_EPISODE);
			mCheckSniffHandler.sendEmptyMessage(CHECK_SNIFF_NEXT_EPISODE);
		}
			break;
		default: {
			retValue = super.onKeyDown(keyCode, event);
		}
			break;
		}
		return retValue;
	}

	/**
	 * A field initializer, so it is created when the activity is constructed on the main thread
	 * and uses the main looper.
	 */
	private Handler mQuitHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CONFIRM_QUIT:
				confirmQuit = false;
				break;
			}
			return true;
		}
	});

	/**
	 * Velocity is computed in pixels per millisecond, so the 0.3f threshold equals 300 px/s.
	 * Example: down at y=800, up at y=700, slop 16 and y velocity -0.5 gives an upward fling.
	 * Cancel is handled like up.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isHandled = false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		mVelocityTracker.computeCurrentVelocity(1);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			isHandled = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mMediaController == null) {
				// 控制界面尚未创建
			} else if ((mLastDownY - event.getY()) > mTouchSlop
					&& mVelocityTracker.getYVelocity() < -0.3f) {
				mMediaController.onFlingReceived(event, true);
				isHandled = true;
			} else if (Math.abs(mVelocityTracker.getXVelocity()) > 0.3f) {
				if (!mMediaController.isShowing()) {
					mMediaController.onFlingReceived(event, false);
				}
			} else if (Math.abs(mVelocityTracker.getYVelocity()) <= 0.3f
					&& Math.abs(mVelocityTracker.getXVelocity()) <= 0.3f) {
				// A slow tap is always passed to the controller. It is consumed only if the
				// controller was hidden, so a tap while it shows also reaches super.onTouchEvent.
				isHandled = mMediaController.isShowing() ? false : true;
				mMediaController.onShortTouchReceived(event);
			}
			// The tracker is recycled at the end of each gesture, and the next ACTION_DOWN obtains
			// a new one.
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		default:
			break;
		}
		if (!isHandled) {
			return super.onTouchEvent(event);
		} else {
			return isHandled;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// The key-up that ends a long press only clears the lock. A short press is sent to the
			// controller here, and the sniff check restarts.
			if (lockLongPressKey) {
				lockLongPressKey = false;
				break;
			}
			mCheckSniffHandler.removeMessages(CHECK_SNIFF_NEXT_EPISODE);
			mCheckSniffHandler.sendEmptyMessage(CHECK_SNIFF_NEXT_EPISODE);
			mMediaController.onKeyEventReceived(keyCode, event, false);
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 视频播放准备完毕
	 */
	@Override
	public void onPrepared() {
		Logger.log(TAG, "onPrepared");
		if (mMainHandler != null) {
			Message msg = mMainHandler.obtainMessage(PREPARED);
			mMainHandler.sendMessage(msg);
		}
	}

	/**
	 * 视频播放结束
	 */
	@Override
	public void onCompletion() {
		Logger.log(TAG, "onCompletion");
		if (mVideoView != null) {
			mVideoView.pause();
		}
		Message msg = mMainHandler.obtainMessage(ENDEDPAUSE);
		mMainHandler.sendMessage(msg);
		if (mMediaController != null) {
			mMediaController.onSeekWaitFinish();
			mMediaController.show();
		}

		mIsCompletionPause = true;
	}

	/**
	 * 视频播放失败
	 * 
	 * @return 是否处理了错误回调。
	 */
	@Override
	public boolean onError(int errorType, int status) {
		if (mMainHandler != null) {
			Message msg = Message.obtain(mMainHandler, ERROR, errorType, status);
			mMainHandler.sendMessage(msg);
		}
		return true;
	}

	@Override
	public void onVideoStartShowing() {
		Logger.log(TAG, "onVideoStartShowing");
		hideWaitingUI();
		mIsCompletionPause = false;
	}

	@Override
	public void onPrepareFinished(int type) {
		Logger.log(TAG, "onWonderPlayPrepareFinished type=" + type);
		synchronized (mWonderPlayerSession) {
			if (mMainHandler == null) {
				Logger.log(TAG, "onWonderPlayPrepareFinished error");
			} else {
				final int downloadType = type;
				mMainHandler.post(new Runnable() {
					public void run() {
						switch (downloadType) {
						case 0:
							Logger.log(
									TAG,
									"Prepare VideoType&So Cost = "
											+ (System.currentTimeMillis() - mLastTime));
							mLastTime = System.currentTimeMillis();
							mVideoViewClient.onPrepareSuccessful(H5VideoViewActivity.this);
							initWonderView();
							break;
						case 1:
						case 7:
							mVideoViewClient.onSoDownloadFailed(H5VideoViewActivity.this, -102);
							break;
						case 2:
							mVideoViewClient.onSoDownloadFailed(H5VideoViewActivity.this, -100);
							break;
						case 4:
						case 5:
							Logger.log(TAG, "error number:" + downloadType);
							mVideoViewClient.onSoDownloadFailed(H5VideoViewActivity.this, -104);
							break;
						case 8:
							mVideoViewClient.onSoDownloadFailed(H5VideoViewActivity.this, -105);
							break;
						case 9:
						case 10:
							mVideoViewClient.onVideoErrorEvent(-103, 0, true,
									H5VideoViewActivity.this, H5VideoViewActivity.this);
							break;
						default:
							Logger.log(TAG, "Unknow onDownloadDecoderFinished type = " + downloadType);
							break;
						}
					}
				});
			}
		}
	}

	@Override
	public void onRequestDownloadSo(final int selectSoType, final int downloadType) {
		synchronized (mWonderPlayerSession) {
			if (mMainHandler == null) {
				Logger.log(TAG, "onRequestDownloadSo error");
			} else {
				mMainHandler.post(new Runnable() {
					public void run() {
						if (selectSoType == 0) {
							realDownloadLibs();
						}
					}
				});
			}
		}
	}

	@Override
	public void stopDownloadSo() {
		if (null != mWonderPlayerSession) {
			if (mWonderPlayerSession.getPlayerType() == IMediaPlayer.PlayerType.WONDER_PLAYER) {
				mWonderPlayerSession.stopDownloadLibs();
			}

			hideInitLoadingDialog();
			finish();
		}
	}

	/**
	 * Logs the time since mLastTime and resets it to 0, so the log only makes sense right after a
	 * stage has set the clock.
	 */
	private void hideInitLoadingDialog() {
		Logger.log(TAG,
				"Prepare FirstFrame Cost = "
						+ (System.currentTimeMillis() - mLastTime));
		mLastTime = 0;
		mVideoViewClient.onHideInitLoading(this);
	}

	@Override
	public void forceExitProcess() {
		// release child class of MediaPlayer instance
		if (mVideoView != null) {
			mVideoView.release();
		}

		ScreenBrightnessManager.saveScreenBrightness();

		// 退出Activity
		finish();
	}

	@Override
	public void downloadVideo(String url) {
		Logger.log(TAG, "H5VideoViewActivity::onDownloadVideo()");
		if (mHasDownload) {
			return;
		}
		mHasDownload = true;
		mVideoView.setCanDownloadVideo(false);
		Intent mIntent = new Intent();
		mIntent.setAction("com.tentent.video.download");
		mIntent.putExtra("title", mVideoInfo.mPageTitle);
		mIntent.putExtra("url", mVideoInfo.mVideoUrl);
		sendBroadcast(mIntent);
	}

	@Override
	public boolean isCached(String url) {
		return false;
	}

	@Override
	public void exitPlay() {
		if (mIsCompletionPause) {
			mIsCompletionPause = false;
			doAfterVideoFinished(0);
		} else {
			doAfterVideoFinished(1);
		}
	}

	@Override
	public void finish() {
		Logger.log(TAG, "H5VideoViewActivity::finish()");

		hideInitLoadingDialog();

		if (mWonderPlayerSession != null) {
			synchronized (mWonderPlayerSession) {
				if (mVideoView != null) {
					mVideoView.finishedPlay();
				}
				mMainHandler = null;
				if (null != mCheckSniffHandler) {
					mCheckSniffHandler
							.removeMessages(CHECK_SNIFF_NEXT_EPISODE);
					mCheckSniffHandler = null;
				}
				super.finish();
			}
		} else {
			super.finish();
		}

		Logger.log(TAG, "H5VideoViewActivity::finish() end");
	}

	@Override
	public void swithSysIntentWithVideoType() {
		Uri uri = Uri.parse(mWonderPlayerSession.getRealVideoUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		startActivity(intent);

		if (mVideoView != null) {
			mVideoView.release();
		}
		exitProcess();
		finish();
	}

	@Override
	public void onDownloadStart(IDownloadLibsListener caller,
			final int totalSize) {
		// Same lock-then-post pattern as the other worker callbacks. totalSize is passed unchanged
		// to the view client's download UI.
		synchronized (mWonderPlayerSession) {
			if (null == mMainHandler) {
				Logger.log(TAG, "onDownloadStart error");
			} else {
				mMainHandler.post(new Runnable() {
					public void run() {
						mVideoViewClient.onSoDownloadStart(H5VideoViewActivity.this,
								totalSize, H5VideoViewActivity.this);
					}
				});
			}
		}
	}

	@Override
	public void onDownloadProgress(IDownloadLibsListener caller,
			final int loadedSize) {
		synchronized (mWonderPlayerSession) {
			if (null == mMainHandler) {
				Logger.log(TAG, "onDownloadProgress error");
			} else {
				mMainHandler.post(new Runnable() {
					public void run() {
						mVideoViewClient.onSoDownloadProgress(H5VideoViewActivity.this,
								loadedSize);
					}
				});
			}
		}
	}

	@Override
	public void onDownloadFinished(IDownloadLibsListener caller,
			final int status) {
		// On status 0, WONDER_PLAYER and QVOD_PLAYER sessions load the downloaded library, and any
		// other player type goes straight to onPrepareFinished(0). A nonzero status is reused as a
		// prepare type; for example, 2 becomes download failure -100.
		synchronized (mWonderPlayerSession) {
			if (null == mMainHandler) {
				Logger.log(TAG, "onDownloadFinished error");
			} else {
				mMainHandler.post(new Runnable() {
					public void run() {
						if (status == 0) {
							mVideoViewClient.onSoDownloadStop(H5VideoViewActivity.this);
							if (mWonderPlayerSession.getPlayerType() == IMediaPlayer.PlayerType.WONDER_PLAYER) {
								mWonderPlayerSession.loadSo();
							} else if (mWonderPlayerSession.getPlayerType() == IMediaPlayer.PlayerType.QVOD_PLAYER) {
								mWonderPlayerSession.loadSo();
							} else {
								Logger.log(TAG, "onDownloadFinished type= 0");
								onPrepareFinished(0);
							}
						} else {
							Logger.log(TAG, "onDownloadFinished callback type= "
									+ status);
							onPrepareFinished(status);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only logs. The new intent does not replace the video being played.
		Logger.log(TAG, "onNewIntent:" + intent.toString());
	}

	@Override
	public void onSeekStart(IMediaPlayer mediaPlayer) {
		Logger.log(TAG, "onSeekStart");
		if (mMediaController != null) {
			mMediaController.onSeekWaitNotice();
		}
	}

	@Override
	public void onSeekShowingFirstFrame(IMediaPlayer mediaPlayer) {
		Logger.log(TAG, "onSeekShowingFirstFrame");
		if (mMediaController != null) {
			mMediaController.onSeekWaitFinish();
		}
	}

	@Override
	public void onNoVideoData(IMediaPlayer mediaPlayer) {
		Logger.log(TAG, "onNoVideoData");
		if (mMediaController != null) {
			mMediaController.onSeekWaitNotice();
		}
	}

	@Override
	public void onHaveVideoData(IMediaPlayer mediaPlayer) {
		Logger.log(TAG, "onHaveVideoData");
		if (mMediaController != null) {
			mMediaController.onSeekWaitFinish();
		}
	}

	@Override
	public void exitPlayer(VideoViewClient.PlayProgressStatus status) {
		int playStatus = 0;
		switch (status) {
		case VIDEO_PLAYING_INTERCEPT:
			playStatus = 1;
			break;
		case VIDEO_PLAYING_UNKNOWN_EXIT:
			playStatus = 2;
			break;
		default:
			break;
		}
		doAfterVideoFinished(playStatus);
	}

	@Override
	public void retry() {
		if (mVideoInfo.mVideoUrl == null || mVideoInfo.mVideoUrl.length() == 0) {
			sniffVideoSrc();
		} else {
			if (mVideoViewClient != null) {
				mVideoViewClient.onShowInitLoading(this, mVideoInfo.mVideoName,
						this);
			}

			WonderCacheManager.getInstance().stopCurrentTask();
			play(0, false,
					"WonderPlayer:SessionPrepare");
		}

	}

	@Override
	public void realDownloadLibs() {
		mWonderPlayerSession.realDownloadLibs(this);
	}

	@Override
	public void loadLibsFinished() {
		onDownloadFinished(this, 0);
	}

	@Override
	public void oldLibsPlayByForceFlag() {
		if (!mWonderPlayerSession.forceUpdateLibs() && mWonderPlayerSession.canPlay()) {
			mWonderPlayerSession.loadLastSo();
		} else {
			doAfterVideoFinished(2);
		}
	}

	@Override
	public void retryDownloadSo() {
		initWonderPlayPrepare();
	}

	@Override
	public void cancelInitLoading() {
		if (mWonderPlayerSession != null) {
			mWonderPlayerSession.stopDownloadLibs();
		}
		finish();
	}

	/**
	 * WONDER_PLAYER: true for -10108 to -10105 and for Integer.MIN_VALUE, false otherwise.
	 * SYSTEM_PLAYER: false for -1005 to -1000, true otherwise; for example, -1003 gives false and
	 * -38 gives true. Any other player type gives false.
	 */
	private static boolean isPlayerInnerError(IMediaPlayer.PlayerType type, int errorCode) {
		boolean retValue = true;
		if (type == IMediaPlayer.PlayerType.WONDER_PLAYER) {
			if ((errorCode < -10108 || errorCode > -10105)
					&& errorCode != Integer.MIN_VALUE) {
				retValue = false;
			}
		} else if (type == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
			if (errorCode >= -1005 && errorCode <= -1000) {
				retValue = false;
			}
		} else {
			retValue = false;
		}
		return retValue;
	}

	@Override
	public void onP2PEvent(int eventId, int extra) {
		Logger.log(TAG, "onP2PEvent,eventid:" + eventId);
		if (28 == eventId) {
			if (!mP2PInited) {
				mP2PInited = true;
				initWonderView();
			}
		} else if (-100021 == eventId) {
			NativePlayerWrapper.stopP2pService();
		}
	}

	/**
	 * Starts a new thread on every call but reuses one session. The UA and cookie headers may be
	 * null, which HashMap accepts. The outcome comes back through this activity's listener
	 * methods, which is why they post to the main thread.
	 */
	public void play(final int startPosition, final boolean forceSw,
			String threadName) {
		if (mWonderPlayerSession == null) {
			mWonderPlayerSession = new WonderPlayerSession();
		}
		final Thread playThread = new Thread(new Runnable() {
			public void run() {
				final Map<String, String> headers = new HashMap<String, String>();
				headers.put("VIDEO_UA", mVideoUA);
				headers.put("VIDEO_COOKIE", mVideoInfo.mVideoCookie);
				mWonderPlayerSession.prepare(H5VideoViewActivity.this, mVideoInfo.mVideoUrl,
						startPosition, forceSw, headers);
			}
		}, threadName);
		playThread.start();
	}

	@Override
	public void onReceiveNewUrl(String videoUrl, String videoName,
			boolean hasNext) {
		Logger.log(TAG, "onReceiveNewUrl --> url = " + videoUrl
				+ ", videoName = " + videoName);
		long sniffTime = System.currentTimeMillis() - mLastTime;
		Logger.log(TAG, "Sniff Cost = " + sniffTime);
		if (null != videoUrl && videoUrl.length() > 0)
			mVideoInfo.mVideoUrl = videoUrl;

		if (null != videoName && videoName.length() > 0)
			mVideoInfo.mVideoName = videoName;

		mVideoInfo.mHasNext = hasNext == true ? 1 : 0;
		mLastTime = System.currentTimeMillis();
		initWonderPlayPrepare();
	}

	@Override
	public int getBufferPercentage() {
		if (FileUtils.isLocalFilePath(mVideoInfo.mVideoUrl)) {
			return 100;
		} else if (null != mVideoView) {
			return mVideoView.getBufferPercentage();
		}
		return 0;
	}

	@Override
	public String getVideoTitle() {
		return this.mVideoInfo.mVideoName;
	}

	@Override
	public int getRate() {
		return WonderCacheManager.getInstance().getTaskCurrentSpeed(
				this.mVideoInfo.mVideoUrl);
	}

	@Override
	public int getCurrentLoadingSpeed() {
		return getRate();
	}

	@Override
	public void playNextEpisode(String videoName) {
		if (null != videoName && videoName.length() > 0)
			mVideoInfo.mVideoName = videoName;
		mVideoView.stop();
		mVideoView.release();
		WonderCacheManager.getInstance().stopCurrentTask();
		if (mVideoViewClient != null) {
			mVideoViewClient.onShowInitLoading(this, videoName, this);
		}
	}

	/**
	 * 延时10毫秒后开始视频嗅探
	 */
	private void sniffVideoSrc() {
		// Resets mLastTime so that the "Sniff Cost" log in onReceiveNewUrl measures from the start
		// of sniffing. This needs mMainHandler to be set, which onCreate does before calling this
		// method.
		mMainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mLastTime = System.currentTimeMillis();
				mVideoViewClient.onVideoDetectStart(H5VideoViewActivity.this, mVideoInfo.mVideoName, H5VideoViewActivity.this);
			}

		}, 10);
	}

	@Override
	public Resources getResources() {
		return getApplicationContext().getResources();
	}

}
