/*
 * Contract for an on-screen video controller that is shown or hidden (optionally with a timeout)
 * and fed touch, key and fling events by its host. Setters wire it to a MediaPlayerControl and an
 * IH5VideoMediaControl and set flags such as next-episode and download availability. The remaining
 * on* methods are notices the player sends at stages such as opening, seeking and sniffing a next
 * episode.
 */
package com.tencent.mtt.engine.video;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.RelativeLayout;

@Deprecated
public interface IMediaController {

	public void show();
	public void show(int timeout);
	public void hide();
	
	public boolean isShowing();

	public void setHasNextEpisode(boolean hasNextEpisode);
	public void playNextEpisode();

	public void setContinerLayout(RelativeLayout continerLayout);
	public void onShortTouchReceived(MotionEvent event);
	public void onKeyEventReceived(int keyCode, KeyEvent event, boolean isDown);
	public void onFlingReceived(MotionEvent event, boolean isRightToLeft);

	public void setMediaPlayerControl(MediaPlayerControl MediaPlayerControl);
	public void setH5VideoMediaControl(IH5VideoMediaControl h5VideoMediaControl);
	public void setUrl(String url);
	public void setNextFocusId(SurfaceView videoView);
	public void setEnabledControl(boolean isEnabledControl);
	public void setCanDownloadVideo(boolean isCanDownloadVideo);
	public void onBrightnessAdjustWindow(Window window);
	public void onVideoOpen();
	/**
	 * onSeekWaitNotice and onSeekWaitFinish form a pair bracketing a wait during seeking.
	 */
	public void onSeekWaitNotice();
	public void onSeekWaitFinish();
	public void onTryToSniffNextEpisode();
	public void onShowingVideoViewEvent();
	public void onResumeVideoViewEvent();
}
