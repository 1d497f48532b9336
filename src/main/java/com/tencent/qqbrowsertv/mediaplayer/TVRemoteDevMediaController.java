/*
 * Drives on-screen video controls for remote keys and touch. It owns a TVVideoControllerView and a
 * TVVideoLoadingView stacked inside this FrameLayout, and forwards play, pause and seek to the
 * MediaPlayerControl. Titles, buffering and download rate come from the IH5VideoMediaControl. All
 * timed work goes through uiHandler, whose MediaControllerHandler refreshes progress, hides
 * controls, applies a pending seek and polls speed. Key and touch handlers pick a new show mode
 * from the current one and then queue or cancel those messages. setContinerLayout creates both
 * views, so it has to run before input arrives.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.engine.video.IH5VideoMediaControl;
import com.tencent.mtt.engine.video.IMediaController;
import com.tencent.mtt.engine.video.MediaPlayerControl;
import com.tencent.qqbrowsertv.AppState;
import com.tencent.qqbrowsertv.BrowserPushService;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.util.StringUtils;
import com.tencent.smtt.util.Logger;

public final class TVRemoteDevMediaController extends FrameLayout implements IMediaController,
                                                                             TVVideoControllerView.ControllerButtonListener,
                                                                             TVVideoControllerView.SeekBarListener {
    /**
     * Created with the constructing thread's looper; every timed UI action is posted here, and
     * removeMessages by code is how a timer is cancelled or restarted.
     */
    protected Handler uiHandler = new Handler(new MediaControllerHandler(this));
    TVVideoControllerView controllerView;
    /**
     * Loading overlay built by setContinerLayout and shown while a seek waits for data.
     */
    TVVideoLoadingView loadingView;
    protected AudioManager audioManager;
    protected MediaPlayerControl player;
    private IH5VideoMediaControl h5Control;
    /**
     * Target in ms of a seek not yet applied, or -1 when none is pending; MediaControllerHandler
     * applies it and resets it to -1.
     */
    protected long seekPosition = -1;
    /**
     * Player position read just before the last applied seek; updateProgress compares a pending
     * target against it.
     */
    protected long previousPosition = -1;
    /**
     * Set when a seek is applied; show() then turns mode 3 into mode 2.
     */
    boolean hasSeeked = false;

    private String videoUrl = "";
    private String pageTitle = "";
    private boolean hasNextEpisode = false;

    /**
     * Starts as this view so the null checks in hide() and show() pass; createControllerView
     * replaces it with the controller view.
     */
    protected View rootView = TVRemoteDevMediaController.this;

    public TVRemoteDevMediaController(Context context) {
        super(context);
        this.audioManager =
                (AudioManager) TVRemoteDevMediaController.this.getContext().getSystemService(
                        Context.AUDIO_SERVICE);
    }

    /** {@inheritDoc} */
    @Override
    public final void hide() {
        if (rootView != null) {
            try {
                // Stops the progress refresh loop before hiding so it does not reschedule itself;
                // an IllegalArgumentException is logged as an already removed view rather than
                // thrown.
                this.uiHandler.removeMessages(MediaControllerHandler.MSG_SHOW_PROGRESS);
                if (controllerView != null) {
                    controllerView.hideControls(false);
                }
            } catch (IllegalArgumentException ex) {
                Logger.log("MediaController", "already removed");
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isShowing() {
        // Any show mode other than 0 counts as showing, and that is what keeps the
        // MSG_SHOW_PROGRESS loop alive.
        return controllerView.getShowMode() == 0 ? false
                : true;
    }

    @Override
    public final void onBrightnessAdjustWindow(Window window) {
    }

    @Override
    public final void onKeyEventReceived(int keyCode, KeyEvent event, boolean isReadCount) {

        // show mode 0 means the controls are hidden
        int showMode = this.controllerView.getShowMode();

        switch (keyCode) {
            // MENU on hidden controls shows mode 2 with a 3 s auto-hide when playing, or mode 3
            // with no auto-hide when paused; from mode 2 it hides at once and cancels the pending
            // hide.
            case KeyEvent.KEYCODE_MENU: {
                if (showMode == 0) {
                    if (this.player.isPlaying()) {
                        this.controllerView.applyShowMode(2);
                        this.uiHandler.sendEmptyMessageDelayed(MediaControllerHandler.MSG_DISMISS_CONTROLLER, 3000);
                    } else {
                        this.controllerView.applyShowMode(3);
                    }
                    this.uiHandler.sendEmptyMessage(MediaControllerHandler.MSG_SHOW_PROGRESS);
                } else if (showMode == 1) {
                    if (this.player.isPlaying()) {
                        this.controllerView.applyShowMode(2);
                    }
                    this.uiHandler.sendEmptyMessage(MediaControllerHandler.MSG_SHOW_PROGRESS);
                } else if (showMode == 2) {
                    this.uiHandler.removeMessages(MediaControllerHandler.MSG_DISMISS_CONTROLLER);
                    this.controllerView.hideControls(false);
                } else if (showMode == 3) {
                    this.uiHandler.sendEmptyMessage(MediaControllerHandler.MSG_SHOW_PROGRESS);
                }
                break;
            }
            // Left and right share one scheme: from hidden they enter mode 1 and seek, and in mode
            // 1 every press seeks. In modes 2 and 3 they seek only when isReadCount is set;
            // otherwise setPlayedBottomState gets the key code and the refresh restarts.
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (showMode == 0) {
                    this.controllerView.applyShowMode(1);
                    seekRelative(false);
                } else if (showMode == 3) {
                    if (isReadCount) {
                        seekRelative(false);
                    } else {
                        this.controllerView.setPlayedBottomState(KeyEvent.KEYCODE_DPAD_LEFT);
                        this.uiHandler.sendEmptyMessage(MediaControllerHandler.MSG_SHOW_PROGRESS);
                    }
                } else if (showMode == 1) {
                    seekRelative(false);
                } else if (showMode == 2) {
                    if (isReadCount) {
                        seekRelative(false);
                    } else {
                        this.controllerView.setPlayedBottomState(KeyEvent.KEYCODE_DPAD_LEFT);
                        this.uiHandler.sendEmptyMessage(MediaControllerHandler.MSG_SHOW_PROGRESS);
                    }
                }
                break;
            }
            // Mirrors the left-key case with seekRelative(true).
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (showMode == 0) {
                    this.controllerView.applyShowMode(1);
                    seekRelative(true);
                } else if (showMode == 3) {
                    if (isReadCount) {
                        seekRelative(true);
                    } else {
                        this.controllerView.setPlayedBottomState(KeyEvent.KEYCODE_DPAD_RIGHT);
                        this.uiHandler.sendEmptyMessage(MediaControllerHandler.MSG_SHOW_PROGRESS);
                    }
                } else if (showMode == 1) {
                    seekRelative(true);
                } else if (showMode == 2) {
                    if (isReadCount) {
                        seekRelative(true);
                    } else {
                        this.controllerView.setPlayedBottomState(KeyEvent.KEYCODE_DPAD_RIGHT);
                        this.uiHandler.sendEmptyMessage(MediaControllerHandler.MSG_SHOW_PROGRESS);
                    }
                }
                break;
            }
            // BACK hides the controls in every visible mode and does nothing when they are already
            // hidden.
            case KeyEvent.KEYCODE_BACK: {
                if (showMode == 1 || showMode == 2 || showMode == 3) {
                    this.controllerView.hideControls(false);
                }
                break;
            }
            // ENTER toggles playback. From hidden, updateProgress runs before the mode change so
            // the bar shows the current position. Pausing shows mode 3 with the title and no
            // auto-hide; resuming shows mode 2 with a 3 s auto-hide.
            case KeyEvent.KEYCODE_ENTER: {
                if (showMode == 0) {
                    if (this.player.isPlaying()) {
                        this.updateProgress();
                        this.controllerView.applyShowMode(3);
                        this.controllerView.setVideoTitle(this.h5Control.getVideoTitle());
                        this.player.pause();
                        this.uiHandler.removeMessages(MediaControllerHandler.MSG_DISMISS_CONTROLLER);
                    } else {
                        this.updateProgress();
                        this.controllerView.applyShowMode(2);
                        this.player.start();
                        this.uiHandler.sendEmptyMessageDelayed(MediaControllerHandler.MSG_DISMISS_CONTROLLER, 3000);
                    }
                } else if (showMode == 3) {
                    if (!this.player.isPlaying()) {
                        this.controllerView.hideControls(false);
                        this.player.start();
                    }
                } else if (showMode == 1) {
                    if (this.player.isPlaying()) {
                        this.player.pause();
                        this.controllerView.applyShowMode(3);
                        this.controllerView.setVideoTitle(this.h5Control.getVideoTitle());
                        this.uiHandler.removeMessages(MediaControllerHandler.MSG_DISMISS_CONTROLLER);
                    } else {
                        this.controllerView.applyShowMode(2);
                        this.player.start();
                    }
                }
                // Every ENTER press restarts the progress refresh whatever the mode; if isShowing
                // is false by then, the loop stops after one update.
                this.uiHandler.sendEmptyMessage(MediaControllerHandler.MSG_SHOW_PROGRESS);
                break;
            }
        }
    }

    @Override
    public final void onResumeVideoViewEvent() {

    }

    @Override
    public final void onSeekWaitFinish() {
        Logger.log("TVRemoteDevMediaController", "seekWaitFinish");
        // Ends the speed polling started by onSeekWaitNotice and hides the loading view.
        this.uiHandler.removeMessages(MediaControllerHandler.MSG_UPDATE_SPEED);
        this.loadingView.stopLoading();
        this.loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onSeekWaitNotice() {
        // If the paused controls in mode 3 are up, they are hidden with hideControls(true) before
        // the loading view appears.
        if (3 == this.controllerView.getShowMode()) {
            controllerView.hideControls(true);
        }
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.setLoadingText(getResources().getString(R.string.video_loading_wait)
            + this.h5Control.getVideoTitle());
        this.loadingView.startLoading(null);
        // Starts the MSG_UPDATE_SPEED loop, which refreshes the speed text every 500 ms until
        // onSeekWaitFinish removes it.
        uiHandler.sendEmptyMessage(MediaControllerHandler.MSG_UPDATE_SPEED);
    }

    @Override
    public final void onShowingVideoViewEvent() {

    }

    @Override
    public final void onVideoOpen() {
        // Color 0 is fully transparent, so the root view's background is cleared once the video
        // opens.
        rootView.setBackgroundColor(0);
    }

    @Override
    public final void setCanDownloadVideo(boolean canDownload) {

    }

    @Override
    public final void setContinerLayout(RelativeLayout parentLayout) {
        // removeAllViews drops any earlier controller and loading view. The controller is then
        // added first and the loading view second, so the loading view draws above it at full
        // size.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        removeAllViews();
        this.addView(createControllerView(), lp);

        loadingView =
                (TVVideoLoadingView) View.inflate(getContext(),
                            R.layout.tv_video_controller_mid_layout, null);
        loadingView.setVisibility(View.INVISIBLE);
        loadingView.setBackgroundColor(0);

        FrameLayout.LayoutParams lpLoadingView = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // addView throws if the view already has a parent; such failures are logged and not
        // rethrown.
        try {
            this.addView(loadingView, lpLoadingView);
        } catch (Exception e) {
            Logger.log("TVRemoteDevMediaController", "Excepiton :" + e.getMessage());
        }

        // Attaches this controller to the caller's layout; a failure there is logged the same way.
        try {
            parentLayout.addView(this);
        } catch (Exception e) {
            Logger.log("TVRemoteDevMediaController", "Excepiton :" + e.getMessage());
        }
    }

    /**
     * Same steps as the RelativeLayout overload, for any ViewGroup parent.
     */
    public final void setContinerLayout(ViewGroup parentLayout) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        removeAllViews();
        this.addView(createControllerView(), lp);

        loadingView =
                (TVVideoLoadingView) View.inflate(getContext(),
                            R.layout.tv_video_controller_mid_layout, null);
        loadingView.setVisibility(View.INVISIBLE);
        loadingView.setBackgroundColor(0);

        FrameLayout.LayoutParams lpLoadingView = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        try {
            this.addView(loadingView, lpLoadingView);
        } catch (Exception e) {
            Logger.log("TVRemoteDevMediaController", "Excepiton :" + e.getMessage());
        }

        try {
            parentLayout.addView(this);
        } catch (Exception e) {
            Logger.log("TVRemoteDevMediaController", "Excepiton :" + e.getMessage());
        }
    }

    @Override
    public final void setEnabledControl(boolean isEnabled) {

    }

    @Override
    public final void setH5VideoMediaControl(IH5VideoMediaControl h5VideoMediaControl) {
        this.h5Control = h5VideoMediaControl;
    }

    @Override
    public final void setMediaPlayerControl(MediaPlayerControl playerControl) {
        this.player = playerControl;
    }

    @Override
    public final void setUrl(String url) {

    }

    /** {@inheritDoc} */
    @Override
    public final void show() {
        // Defaults to a 3000 ms auto-hide.
        show(3000);
    }

    /** {@inheritDoc} */
    @Override
    public final void show(int timePeriodMS) {
        // Debug info and the title are set only when this view is not yet VISIBLE; later calls
        // only adjust the mode and the timer.
        if (this.getVisibility() != VISIBLE && rootView != null) {
            if (player != null) {
                player.showDebugInfoOnUI();
            }

            this.setVisibility(View.VISIBLE);
            if (h5Control != null) {
                this.controllerView.setVideoTitle(this.h5Control.getVideoTitle());
            }
        }
        
        // After a seek has been applied, mode 3 is turned into mode 2.
        if (hasSeeked) { 
            if (controllerView.getShowMode() == 3) {
                controllerView.applyShowMode(2);
            } 
        }

        Message msg = this.uiHandler.obtainMessage(MediaControllerHandler.MSG_DISMISS_CONTROLLER);
        // A period of 0 queues no auto-hide and leaves any queued one in place; any other value
        // replaces it, so show() moves the pending hide to 3000 ms from now.
        if (timePeriodMS != 0) {
            this.uiHandler.removeMessages(MediaControllerHandler.MSG_DISMISS_CONTROLLER);
            this.uiHandler.sendMessageDelayed(msg, timePeriodMS);
        }
    }

    /**
     * Inflates the controls hidden and registers this as button and seek-bar listener.
     * updateNextButton runs here because setHasNextEpisode may have been called before the view
     * existed.
     */
    private View createControllerView() {
        controllerView =
                (TVVideoControllerView) View.inflate(getContext(), R.layout.tv_video_player_controller, null);
        controllerView.hideControls(false);
        controllerView.setVideoControllerButtonListener(this);
        controllerView.setOnTouchSeekBarListener(this);
        this.updateNextButton();

        rootView = controllerView;
        return rootView;
    }
    
    /**
     * Returns the position shown in ms. It returns 0 when there is no player, or when a pending
     * seek target equals previousPosition, and in that case the display is left unchanged.
     */
    final int updateProgress() {
        if (this.player == null) {
            return 0;
        }
        int position;
        // While a seek is pending, the bar previews its target instead of the player's position.
        if (seekPosition == -1) {
            position = this.player.getCurrentPosition();
        } else {
            position = (int) seekPosition;
        }
        int duration = this.player.getDuration();
        if (seekPosition != -1) {
            if (position == previousPosition) {
                Logger.log("TVRemoteDevMediaController", "setProgress ----> return 0 !!!");
                return 0;
            }
            if (position != seekPosition) {
                seekPosition = -1;
                previousPosition = -1;
            }
        }
        Logger.log("TVRemoteDevMediaController", "setProgress!! seekPosition = " + seekPosition);
        if (controllerView != null) {
            Logger.log("TVRemoteDevMediaController", "setProgress ----> onChangedVideoTime [ position = "
                    + position + ", duration = " + duration + " ]");
            controllerView.updateTime(position, duration);
            if (duration > 0) {
                // Progress is a percent of duration in integer math: 45,000 of 180,000 ms gives
                // 25. It is skipped while duration is 0 or less, which avoids dividing by zero.
                long pos = 100 * position / duration;
                controllerView.setPlayProgress((int) pos);
            }
        }
        // Buffer percentage comes straight from the H5 control.
        if ((h5Control != null) && (controllerView != null)) {
            int percent = this.h5Control.getBufferPercentage();
            controllerView.setBufferProgress(percent);
        }
        // MediaControllerHandler uses this value to time the next refresh.
        return position;
    }
    
    /**
     * Moves the pending seek target one step and previews it without touching the player; the
     * actual seekTo happens 1000 ms later in MediaControllerHandler.
     */
    private void seekRelative(boolean forward) {
        int position = this.player.getCurrentPosition();
        int duration = this.player.getDuration();
        
        //cancel all the ui tasks
        uiHandler.removeMessages(MediaControllerHandler.MSG_SHOW_PROGRESS);
        uiHandler.removeMessages(MediaControllerHandler.MSG_DISMISS_CONTROLLER);
        // Removing the queued seek debounces repeated presses: each press pushes the seek a second
        // later, so a run of presses ends in one seekTo at the final target.
        uiHandler.removeMessages(MediaControllerHandler.MSG_SEEK_PLAYBACK_POSITION);

        // The first press of a run starts from the player's position; later presses build on the
        // pending target.
        if (seekPosition == -1) {
            seekPosition = position;
        }
        
        int stepping = 0;
        // Videos longer than 180 s step 10 s, shorter ones 5 s. Example: at 60,000 ms in a 600,000
        // ms video, one right press targets 70,000 ms.
        if (duration > 180 * 1000) {
            //180s
            stepping = 10 * 1000;
        } else {
            stepping = 5 * 1000;
        }

        // Forward clamps at duration, which MediaControllerHandler treats as a request for the
        // next episode; backward clamps at 0, so 3,000 ms minus a 5,000 ms step gives 0.
        if (forward) {
            long nextSeekPosition = seekPosition + stepping;
            if (nextSeekPosition <= duration) {
                seekPosition = nextSeekPosition;
            } else {
                seekPosition = duration;
            }
        } else {
            long nextSeekPosition = seekPosition - stepping;
            if (nextSeekPosition > 0) {
                seekPosition = nextSeekPosition;
            } else {
                seekPosition = 0;
            }
        }
        
        if (duration > 0) {
            long percent = (100 * seekPosition) / duration;
            this.controllerView.setPlayProgress((int) percent);
        }
        this.controllerView.updateTime(seekPosition, duration);
        // The seek fires after 1 s and the controls hide after 3 s, unless another press
        // reschedules both.
        uiHandler.sendEmptyMessageDelayed(MediaControllerHandler.MSG_SEEK_PLAYBACK_POSITION, 1000);
        uiHandler.sendEmptyMessageDelayed(MediaControllerHandler.MSG_DISMISS_CONTROLLER, 3000);
    }
    
    /**
     * Formats the H5 control's rate; a rate of 0 or less yields an empty string so no speed is
     * shown.
     */
    final String getSpeed() {
        int rate = this.h5Control.getRate();
        return rate > 0 ? StringUtils.formatSpeed(getContext(), rate) : "";
    }    

    @Override
    public final void setNextFocusId(SurfaceView videoView) {
        // Pressing down from the video surface moves focus to the play button.
        videoView.setNextFocusDownId(R.id.btnPlay);
    }

    /**
     * Pausing cancels the auto-hide and shows mode 3. Resuming restarts the progress refresh,
     * queues a 3 s auto-hide and shows mode 2. Without a player nothing happens.
     */
    @Override
    public final void onPlayPause() {
        if (this.player != null) {
            if (this.player.isPlaying()) {
                this.player.pause();
                this.uiHandler.removeMessages(MediaControllerHandler.MSG_DISMISS_CONTROLLER);
                this.controllerView.applyShowMode(3);
            } else {
                this.player.start();
                this.uiHandler.sendEmptyMessage(MediaControllerHandler.MSG_SHOW_PROGRESS);
                this.uiHandler.sendEmptyMessageDelayed(MediaControllerHandler.MSG_DISMISS_CONTROLLER, 3000);
                this.controllerView.applyShowMode(2);
            }
        }
    }

    @Override
    public final void onNextEpisode() {
        playNextEpisode();
    }

    @Override
    public final void onShare() {
        // Records the share click, then asks BrowserPushService to show its device list.
        com.tencent.feedback.d.ActionReporter.report("TVRemoteDevMediaController$onVideoShareClick", true, -1L, null, false);
        final Intent intent =  new Intent(getContext(), BrowserPushService.class);
        intent.setAction("com.tencent.qqbrowsertv.action.ShowDeviceList");
        getContext().startService(intent);
    }

    @Override
    public synchronized final void playNextEpisode() {
        // The loading view is stopped and hidden first. The next episode is requested only when an
        // H5 control is set and AppState reports started, and the controls hide in every case.
        loadingView.stopLoading();
        loadingView.setVisibility(INVISIBLE);
        if (h5Control != null && AppState.INSTANCE.isStarted()) {
            h5Control.playNextEpisode(videoUrl);
        }
        controllerView.hideControls(false);
    }

    @Override
    public final void setHasNextEpisode(boolean hasNextEpisode) {
        this.hasNextEpisode = hasNextEpisode;
        updateNextButton();
    }
    
    /**
     * Shows the next-episode button when hasNextEpisode is set and otherwise makes it invisible;
     * it does nothing until the controller view exists.
     */
    private void updateNextButton() {
        if (this.controllerView != null) {
            if (this.hasNextEpisode) {
                controllerView.setNextEpisodeVisibility(View.VISIBLE);
            } else {
                controllerView.setNextEpisodeVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * A touch fling on hidden controls shows mode 1 with a progress refresh and a 3 s auto-hide. A
     * non-touch fling while the controls show cancels the auto-hide so they stay up.
     */
    @Override
    public final void onFlingReceived(MotionEvent me, boolean isFromTouch) {
        int showMode = this.controllerView.getShowMode();
        
        if (isFromTouch) {
            if (showMode == 0) {
                uiHandler.sendEmptyMessage(MediaControllerHandler.MSG_SHOW_PROGRESS);
                this.controllerView.applyShowMode(1);
                this.uiHandler.sendEmptyMessageDelayed(MediaControllerHandler.MSG_DISMISS_CONTROLLER, 3000);
            }
        } else {
            if (showMode != 0) {
                this.uiHandler.removeMessages(MediaControllerHandler.MSG_DISMISS_CONTROLLER);
            }
        }
    }
    
    /**
     * A tap on hidden controls shows mode 2 with an auto-hide when playing, or mode 3 with the
     * title when paused.
     */
    @Override
    public final void onShortTouchReceived(MotionEvent me) {
        if (this.controllerView.getShowMode() == 0) {
            if (this.player.isPlaying()) {
                this.uiHandler.sendEmptyMessage(MediaControllerHandler.MSG_SHOW_PROGRESS);
                this.controllerView.applyShowMode(2);
                this.uiHandler.sendEmptyMessageDelayed(MediaControllerHandler.MSG_DISMISS_CONTROLLER, 3000);
                return;
            } else {
                this.uiHandler.sendEmptyMessage(MediaControllerHandler.MSG_SHOW_PROGRESS);
                this.controllerView.applyShowMode(3);
                this.controllerView.setVideoTitle(this.h5Control.getVideoTitle());
            }
        }

        // Reached when paused or when the controls were already up: the pending auto-hide is
        // cancelled, so they stay until another input hides them.
        this.uiHandler.removeMessages(MediaControllerHandler.MSG_DISMISS_CONTROLLER);
    }

    /**
     * Converts a seek-bar percent to ms, for example 50 of 120,000 gives 60,000. The seek is
     * applied at once, not after the 1 s delay that key seeks use.
     */
    @Override
    public final void onSeek(int percent) {
        uiHandler.removeMessages(MediaControllerHandler.MSG_SHOW_PROGRESS);
        uiHandler.removeMessages(MediaControllerHandler.MSG_DISMISS_CONTROLLER);
        uiHandler.removeMessages(MediaControllerHandler.MSG_SEEK_PLAYBACK_POSITION);
        
        int duration = player.getDuration();
        seekPosition = (percent * duration) / 100;
        controllerView.updateTime(seekPosition, duration);
        uiHandler.sendEmptyMessage(MediaControllerHandler.MSG_SEEK_PLAYBACK_POSITION);
        uiHandler.sendEmptyMessageDelayed(MediaControllerHandler.MSG_DISMISS_CONTROLLER, 3000);
    }
    
    /**
     * Restarts the 3 s auto-hide timer.
     */
    @Override
    public final void onFullScreen() {
        Message msg = uiHandler.obtainMessage(MediaControllerHandler.MSG_DISMISS_CONTROLLER);
        if (msg != null) {
            uiHandler.removeMessages(MediaControllerHandler.MSG_DISMISS_CONTROLLER);
        }
        uiHandler.sendEmptyMessageDelayed(MediaControllerHandler.MSG_DISMISS_CONTROLLER, 3000);
    }
    
    @Override
    public final void onTryToSniffNextEpisode() {
        
    }
}
