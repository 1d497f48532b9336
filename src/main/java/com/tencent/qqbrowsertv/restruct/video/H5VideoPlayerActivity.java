/*
 * Plays a list of video entries full screen on a TV, taking the list, start index and total
 * episode count from the launch intent. Playback starts in startPlayback, which either posts an
 * already resolved item to the handler or resolves it first; playResolvedItem then restores the
 * saved position and hands the item to videoPlayer. The media controller is created only when the
 * player attaches its container, and key, touch and fling input is routed to it. When an episode
 * ends, playNextOrLoadMore moves through the local list and asks the player callback service for
 * more entries. Exiting and player state changes go through numbered messages on the handler.
 */
package com.tencent.qqbrowsertv.restruct.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.smtt.util.FileUtils;
import com.tencent.smtt.util.Logger;
import com.tencent.mtt.engine.video.IH5VideoMediaControl;
import com.tencent.mtt.engine.video.MediaPlayerControl;
import com.tencent.mtt.engine.video.VideoViewClient;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.AppState;
import com.tencent.qqbrowsertv.mediaplayer.LoadingDialog;
import com.tencent.qqbrowsertv.mediaplayer.PlayListSource;
import com.tencent.qqbrowsertv.mediaplayer.TVRemoteDevMediaController;
import com.tencent.qqbrowsertv.mediaplayer.VideoErrorDialogs;
import com.tencent.qqbrowsertv.provider.HistoryTable;
import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.qqbrowsertv.service.PlayerCallback;
import com.tencent.qqbrowsertv.util.ToastUtils;
import com.tencent.qqbrowsertv.video.VideoBasic;
import com.tencent.qqbrowsertv.video.VideoPlaybackStore;
import com.tencent.qqbrowsertv.view.PlayItemKeys;
import com.tencent.smtt.video.IMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class H5VideoPlayerActivity extends Activity implements VideoViewControl {
	H5VideoIsolatePlayer videoPlayer = null;
	private FrameLayout rootLayout = null;
	Handler handler = null;
	
	@Override
	public Resources getResources() {
		return getApplicationContext().getResources();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The root layout starts empty; attachContainer later adds the player's container to it,
		// centred.
		rootLayout = new FrameLayout(this);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		loadingDialog = new LoadingDialog(this,
				new InitLoadingListener());

		setContentView(rootLayout);
		AppState.INSTANCE.setActivity(this);
		
		ViewConfiguration vc = ViewConfiguration.get(this);
		touchSlop = vc.getScaledTouchSlop();

		// Every state change below (start, pause, play, exit, list refresh) is posted to this
		// handler as a numbered message rather than run in place.
		handler = new Handler(new ActivityMessageHandler(this));

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"QQ Player WakeLock");

		Intent it = getIntent();
		// 设置文件目录
		FileUtils.setAppDir("tencent/QQBrowserTV");
		FileUtils.setCacheDir("Movie");
		Log.i(getClass().getName(), "H5VideoPlayerActivity::showVideo !!!");
		// If there is no list extra, nothing is played and playList stays null.
		playList = it.getParcelableArrayListExtra("PLAY_LIST");
		if (playList != null) {
			int pi = it.getIntExtra("PLAY_INDEX", 0);
			// When no total is given, the total defaults to the list size, so no more entries are
			// ever fetched from the service.
			totalEpisodes = it.getIntExtra("PLAY_REL_EPISODE_COUNT",
					playList.size());
			startPlayback((PlayListItem) playList.get(pi), pi);
		}
		// This is read after the first startPlayback call, so that call runs while playListService
		// is still null.
		playListService = AppState.INSTANCE.getPlayerCallback();
	}

	/**
	 * Empties the current list and then replaces it with the given one. The long index and count
	 * are narrowed to int. It does nothing until a player exists, and message 11 is posted
	 * afterwards.
	 */
	public final void updatePlayList(List idList, long curIndex,
			long episodeSize) {
		if (videoPlayer != null && idList != null) {
			playList.clear();
			playList = (ArrayList) idList;
			currentIndex = (int) curIndex;
			currentItem = (PlayListItem) playList.get(currentIndex);
			totalEpisodes = (int) episodeSize;
			handler.sendEmptyMessage(11);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Acquired here and released in onPause, so the screen stays on only while the activity is
		// in the foreground.
		wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}

	@Override
	protected void onDestroy() {
		AppState.INSTANCE.clearActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	// 上次点返回的时间
	private long lastBackPressTime;
	/**
	 * A finishType of 0 exits without saving. Any other value first stores the current position,
	 * both in the item and in the playback store under its PlayItemKeys key, but only if the item
	 * is not already marked played.
	 */
	private void finishEpisode(int finishType) {
		Log.d(getClass().getName(), "doAfterVideoFinished");
		if (null != videoPlayer && 0 != finishType && !currentItem.isPlayed()) {
			int curPos = videoPlayer.getCurrentPosition();
			currentItem.setState(curPos);
			VideoPlaybackStore.savePlayTime(getContentResolver(),
					PlayItemKeys.getKey(currentItem), curPos);
		}
		requestExit();
	}

	/**
	 * 请求结束播放
	 */
	public final void requestExit() {
		// Posts message 8; the exit itself happens on the handler.
		Message msg = new Message();
		msg.what = 8;
		handler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for the handled keys, so up and down are consumed with no action.
		boolean original = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_MENU:
			mediaController.onKeyEventReceived(keyCode, event, false);
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// The first press only starts tracking. Auto-repeats mark a continuous seek and are
			// forwarded as repeats; onKeyUp then either ends the seek or sends a single step.
			if (event.getRepeatCount() == 0) {
				event.startTracking();
			} else {
				isSeeking = true;
				mediaController.onKeyEventReceived(keyCode, event, true);
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			// While the controller is visible, back goes to the controller instead of starting the
			// exit.
			if (mediaController != null && mediaController.isShowing()) {
				mediaController.onKeyEventReceived(keyCode, event, false);
				break;
			}
			// Double press to exit
			long now = System.currentTimeMillis();
			// lastBackPressTime starts at 0, so the first press always shows the toast. For
			// example, a press at time 10000 records 10000, and a second press at 13000 gives a
			// gap of 3000, which is under 5000, so playback exits.
			if ((now - lastBackPressTime) < 5000) {
				// After a completed episode the position is not saved. An interrupted episode is
				// saved through finishEpisode(1).
				if (episodeCompleted) {
					episodeCompleted = false;
					finishEpisode(0);
				} else {
					finishEpisode(1);
				}
				original = super.onKeyDown(keyCode, event);
			} else {
				ToastUtils.showToast(this, R.string.exit_player_confirm,
						Toast.LENGTH_SHORT);
				lastBackPressTime = now;
			}
			break;

		default:
			original = super.onKeyDown(keyCode, event);
		}

		return original;
	}	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (isSeeking) {
				isSeeking = false;
			} else {
				// A short press with no repeats reaches the controller only on key up.
				mediaController.onKeyEventReceived(keyCode, event, false);
			}
			break;
		}

		return super.onKeyUp(keyCode, event);
	}
	
	private float touchStartY;
	private VelocityTracker velocityTracker;
	private float touchSlop;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean oritinal = false;
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		// A unit of 1 means velocities are in pixels per millisecond, so the 0.3 thresholds mean
		// 0.3 px/ms.
		velocityTracker.computeCurrentVelocity(1);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = ev.getY();
			oritinal = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mediaController == null) {
				// The controller is not created yet.
			} else if (touchStartY - ev.getY() > touchSlop && velocityTracker.getYVelocity() < -0.3f) {
				mediaController.onFlingReceived(ev, true);
				oritinal = true;
			} else if (Math.abs(velocityTracker.getXVelocity()) > 0.3f) {
				if (!mediaController.isShowing()) {
					mediaController.onFlingReceived(ev, false);
				}
			} else if (Math.abs(velocityTracker.getYVelocity()) <= 0.3f && Math.abs(velocityTracker.getXVelocity()) <= 0.3f) {
				// A near-still tap is consumed only when the controller was hidden, and the
				// controller is told about the tap either way.
				oritinal = mediaController.isShowing() ? false : true;
				mediaController.onShortTouchReceived(ev);
			}
			// The tracker is recycled at the end of every gesture, and a new one is obtained on
			// the next event.
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		// Unconsumed events fall back to the default handling.
		return oritinal ? oritinal : super.onTouchEvent(ev);
	}	

	/**
	 * Adapts the player to the controller's interface. Start and pause are posted to the handler
	 * as messages 10 and 1. The getters return 0 or false when there is no player.
	 */
	private final class PlayerControl implements MediaPlayerControl {

		@Override
		public final void start() {
			Message msg = new Message();
			msg.what = 10;
			handler.sendMessage(msg);
		}

		@Override
		public final void pause() {
			Message pauseMsg = new Message();
			pauseMsg.what = 1;
			pauseMsg.obj = Boolean.valueOf(true);
			handler.sendMessage(pauseMsg);
		}

		@Override
		public final int getDuration() {
			return videoPlayer != null ? videoPlayer.getDuration() : 0;
		}

		@Override
		public final int getCurrentPosition() {
			return videoPlayer != null ? videoPlayer.getCurrentPosition() : 0;
		}

		@Override
		public final void seekTo(int i) {
			if (videoPlayer != null) {
				videoPlayer.seekTo(i);
			}
		}

		@Override
		public final boolean isPlaying() {
			return videoPlayer != null ? videoPlayer.isPlaying() : false;
		}

		@Override
		public final int getBufferPercentage() {
			return videoPlayer != null ? videoPlayer.getBufferPercent() : 0;
		}

		@Override
		public final boolean canPause() {
			return videoPlayer.isPlaying();
		}

		@Override
		public final boolean canSeekBackward() {
			return true;
		}

		@Override
		public final boolean canSeekForward() {
			return true;
		}

		@Override
		public final boolean showDebugInfoOnUI() {
			return true;
		}

		@Override
		public final int getBlackWhiteType() {
			return 0;
		}

		@Override
		public final boolean IsSystemMediaPlayer() {
			return false;
		}

		@Override
		public final IMediaPlayer.DecodeType getDecodeType() {
			return videoPlayer.getSession().getVideoDecodeType();
		}
	}

	/**
	 * Receives the outcome of the error dialog. Intercepted or unknown exits close the activity;
	 * any other status only releases the player and keeps the activity open.
	 */
	private class PlayerExitListener implements PlayListSource {
		@Override
		public final void swithSysIntentWithVideoType() {

		}

		@Override
		public final void exitPlayer(VideoViewClient.PlayProgressStatus status) {
			if (status == VideoViewClient.PlayProgressStatus.VIDEO_PLAYING_INTERCEPT
					|| status == VideoViewClient.PlayProgressStatus.VIDEO_PLAYING_UNKNOWN_EXIT) {
				videoPlayer.destroy();
				videoPlayer = null;
				finish();
			} else {
				videoPlayer.releasePlayer(false);
			}
		}

		@Override
		public final void forceExitProcess() {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (videoPlayer != null) {
				videoPlayer.destroy();
				videoPlayer = null;
			}
			finish();
		}

		/**
		 * When needsReload is set, the item already has a resolved URL, so it is replayed
		 * directly. Otherwise playback restarts from startPlayback so the URL is resolved again.
		 */
		@Override
		public final void retry() {
			if (needsReload) {
				videoPlayer.play(currentItem);
				if (loadingDialog.isShowing()) {
					loadingDialog.hide();
				}
				loadingDialog.showWithMessage(currentItem
						.getDisplayTitle(H5VideoPlayerActivity.this));
				loadingDialog.stopLoading();
			} else {
				if (loadingDialog.isShowing()) {
					loadingDialog.hide();
				}
				startPlayback(currentItem, currentIndex);
			}

		}

		@Override
		public final PlayListItem getCurrentItem() {
			return currentItem;
		}

	}

	/**
	 * Backs the loading dialog. Cancelling during initial loading destroys the player and closes
	 * the activity.
	 */
	private final class InitLoadingListener extends PlayerExitListener implements
			VideoViewClient.IInitLoadingListener {
		@Override
		public final int getCurrentLoadingSpeed() {
			return (videoPlayer != null) ? videoPlayer.getDownloadSpeed() : 0;
		}

		@Override
		public final void cancelInitLoading() {
			if (videoPlayer != null) {
				videoPlayer.destroy();
				videoPlayer = null;
			}
			finish();
		}

		@Override
		public final void onReceiveNewUrl(String videoUrl, String newTitle,
				boolean isvip) {

		}
	}

	/**
	 * Holds the error values so the dialog can be shown later from the UI thread, using a fresh
	 * exit listener for the dialog's buttons.
	 */
	private final class VideoErrorRunnable implements Runnable {
		private int errorType = 0;
		private int errorCode = 0;

		public VideoErrorRunnable(int errorType, int errorCode) {
			this.errorType = errorType;
			this.errorCode = errorCode;
		}

		@Override
		public final void run() {
			VideoErrorDialogs.showErrorDialog(
					H5VideoPlayerActivity.this, errorType, errorCode, new PlayerExitListener());
		}
	}

	private final class MediaControl implements IH5VideoMediaControl {

		@Override
		public final void downloadVideo(String url) {
			throw new UnsupportedOperationException();
		}

		@Override
		public final boolean isCached(String url) {
			throw new UnsupportedOperationException();
		}

		@Override
		public final void exitPlay() {
			requestExit();

		}

		@Override
		public final int getBufferPercentage() {
			return videoPlayer != null ? videoPlayer.getBufferPercent() : 0;
		}

		@Override
		public final String getVideoTitle() {
			String title;
			if (currentItem != null) {
				title = currentItem.getDisplayTitle(H5VideoPlayerActivity.this);
				if (title == null) {
					title = "";
				}
			} else {
				title = "";
			}
			return title;
		}

		@Override
		public final int getRate() {
			return videoPlayer != null ? videoPlayer.getDownloadSpeed() : 0;
		}

		@Override
		public final void playNextEpisode(String nextEpisodeUrl) {
			if (!playNextOrLoadMore()) {
				requestExit();
			}

		}
	}

	/**
	 * Resets the player first, then returns true if a next entry was started. For example, with 10
	 * local entries, currentIndex 9 and totalEpisodes 20, the local check fails, more entries are
	 * fetched and appended, and index 10 plays if the list grew. A RemoteException is only logged.
	 */
	private boolean playNextOrLoadMore() {
		videoPlayer.reset();
		if (currentIndex < playList.size() - 1) {
			playNextItem();
			return true;
		} else if (currentIndex < totalEpisodes - 1 && playListService != null) {
			try {
				final List p = playListService.getPlayList();
				if (p != null) {
					playList.addAll(p);
				}
			} catch (RemoteException rex) {
				Logger.log("H5VideoPlayerActivity", String.valueOf(rex.getMessage()));
			}
			if (currentIndex < playList.size() - 1) {
				playNextItem();
				return true;
			}
		}
		return false;
	}

	private void playNextItem() {
		// This flag blocks a second advance until playResolvedItem clears it. The service is still
		// told playback stopped either way.
		if (!isSwitchingEpisode) {
			isSwitchingEpisode = true;
			needsReload = false;
			int index = ++currentIndex;
			startPlayback((PlayListItem) playList.get(index), index);
		}
		try {
			playListService.onPlaybackStopped();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public final void attachContainer(ViewGroup container) {
		Logger.log("H5VideoPlayerActivity", " addVideoView !!! ");
		if (rootLayout != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			// A new controller is built each time a container is attached. It is wired to the
			// player and refreshed with the next-episode flag because totalEpisodes is already
			// known.
			mediaController = new TVRemoteDevMediaController(this);
			if (mediaController!=null) {
				mediaController.setContinerLayout(container);
				mediaController.setMediaPlayerControl(new PlayerControl());
				mediaController.setH5VideoMediaControl(new MediaControl());
				updateHasNextEpisode();
			}
			rootLayout.addView(container, params);
		}
	}

	@Override
	public final void clearSurface() {
		Logger.log("H5VideoPlayerActivity", " onVideoStartShowing !!!");
		// Dismisses the loading dialog shown by startPlayback.
		loadingDialog.dismiss();
	}

	@Override
	public final void hideCover() {
		Logger.log("H5VideoPlayerActivity", " onVideoCompleted !!!");
		// The completed flag makes a later double back exit skip saving the position. If there is
		// no next entry, the activity exits without saving.
		episodeCompleted = true;
		if (!playNextOrLoadMore()) {
			finishEpisode(0);
		}
	
	}

	@Override
	public final void onPlayError(int errorType, int errorCode) {
		Logger.log("H5VideoPlayerActivity", " onVideoError !!! errorCode = "
				+ errorCode);
		 // Error callbacks may arrive off the UI thread, so the dialog is shown through
		 // runOnUiThread.
		 runOnUiThread(new VideoErrorRunnable(errorType, errorCode)); 
	}

	@Override
	public final void showCover() {
		Logger.log("H5VideoPlayerActivity", " onVideoStartSeek !!!");
		if (mediaController!=null) {
			mediaController.onSeekWaitNotice();
		}
	}

	@Override
	public final void refreshSurface() {
		Logger.log("H5VideoPlayerActivity", " onVideoEndSeek !!!");
		if (mediaController!=null) {
			mediaController.onSeekWaitFinish();
		}
	}

	private PowerManager.WakeLock wakeLock;
	private LoadingDialog loadingDialog = null;
	private TVRemoteDevMediaController mediaController = null;
    /**
     * Supplies further playlist entries and receives the playback-stopped notice.
     */
    private PlayerCallback playListService = null;// 用于请求下载更多的播放列表接口
	private ArrayList playList = null;
	/**
	 * The total number of episodes, which can be larger than the entries held locally in playList.
	 */
	private int totalEpisodes = 0;
	int currentIndex = 0;
	PlayListItem currentItem = null;
	private boolean isSeeking = false;
	private boolean episodeCompleted = false;
	/**
	 * True once the current item has a resolved URL; retry then replays it without resolving
	 * again.
	 */
	boolean needsReload = false;
	boolean isSwitchingEpisode = false;

	// 恢复上次的播放进度后开始播放
	void playResolvedItem(PlayListItem item) {
		// Only items not yet marked played get their stored position restored before playback.
		if (!item.isPlayed()) {
			String key = PlayItemKeys.getKey(item);
			item.setState(VideoPlaybackStore.getPlayTime(getContentResolver(), key));
		}
		videoPlayer.play(item);
		// Clearing these flags re-enables playNextItem and resets the completed state for the new
		// episode.
		isSwitchingEpisode = false;
		episodeCompleted = false;
	}

	// A resolved item replays directly on retry, as in startPlayback
	void prepareToPlay() {
		// Marks the current item as playable directly, so retry skips resolving.
		needsReload = true;
	}

	 void startPlayback(PlayListItem playItem, int newIndex) {
		if (playItem != null) {
			String title = playItem.getDisplayTitle(this);
			VideoBasic videoBase = playItem.getVideo();
			// Only items with a non-zero vid are recorded in history.
			if (videoBase.getVid() != 0) {
				String posterUrl = videoBase.getPicUrl();
				String playLocalPath = playItem.getUrl();
				HistoryTable.recordVisit(getContentResolver(), title,
						playLocalPath, videoBase.getBrief(), posterUrl);
			}
			loadingDialog
					.showWithMessage(title != null ? title : "");
			loadingDialog.stopLoading();
			if (mediaController != null) {
				mediaController.hide();
			}
			currentIndex = newIndex;
			currentItem = playItem;
			updateHasNextEpisode();

			String resolvedUrl = playItem.getResolvedUrl();
			// An item that already has a URL is posted as message 2 with the item and index.
			// Otherwise it is resolved asynchronously, and a PlayItemTask carries on once
			// resolution finishes. An item with no URL at all gets only the loading dialog.
			if (resolvedUrl != null && !TextUtils.isEmpty(resolvedUrl)) {
				needsReload = true;
				Message msg = new Message();
				msg.what = 2;
				msg.obj = playItem;
				msg.arg1 = newIndex;
				handler.sendMessage(msg);
			} else if (playItem.getUrl() != null) {
				playItem.resolve(this,
						new PlayItemTask(this, playItem, newIndex));
			}
		}
	}

	private void updateHasNextEpisode() {
		if (mediaController != null) {
			// Compares against totalEpisodes, not the list size. For example, with a total of 12,
			// index 10 shows a next episode and index 11 does not.
			if (currentIndex < totalEpisodes - 1) {
				mediaController.setHasNextEpisode(true);
			} else {
				mediaController.setHasNextEpisode(false);
			}
		}
	}

}
