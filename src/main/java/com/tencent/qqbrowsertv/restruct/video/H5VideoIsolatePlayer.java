/*
 * Plays one HTML5 page video in a WonderVideoView through an IMediaPlayer chosen by
 * MediaPlayerSelector, and passes player and P2P events on to a VideoViewControl callback. play
 * resolves the item's URL and calls startPlayer, which picks the player type, creates the view and
 * calls startPlay. startPlay either prepares the WonderPlayerSession on a PrepareTask thread,
 * whose result arrives in onPrepareFinished, or posts message 211 straight away. initAndPrepare,
 * reached here from onSurfaceCreated and setOverrideUrl, creates the player and calls
 * prepareAsync; onPrepared then seeks and starts it. playerState follows the media player object
 * and playbackState follows playback; worker threads and the handler read and write the same
 * fields.
 */
package com.tencent.qqbrowsertv.restruct.video;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.solletia.player.core.player.ICallBackForP2P;
import com.solletia.player.core.player.NativePlayerWrapper;
import com.tencent.smtt.util.Logger;
import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.qqbrowsertv.util.FileUtils;
import com.tencent.smtt.video.IMediaPlayer;
import com.tencent.smtt.video.IWonderPlayerSessionListener;
import com.tencent.smtt.video.MediaPlayerSelector;
import com.tencent.smtt.video.WonderCacheManager;
import com.tencent.smtt.video.WonderPlayer;
import com.tencent.smtt.video.WonderPlayerListener;
import com.tencent.smtt.video.WonderPlayerManager;
import com.tencent.smtt.video.WonderPlayerSession;

import java.io.File;

public final class H5VideoIsolatePlayer	implements ICallBackForP2P, VideoSurfaceListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnVideoStartShowingListener, IWonderPlayerSessionListener, WonderPlayerListener
{
  /**
   * Item given to play; reset clears it.
   */
  PlayListItem playListItem;
  /**
   * Last percent from onBufferingUpdate; getBufferPercent reports 0 as 100, and preparing with an
   * override URL also sets it to 100.
   */
  private int bufferPercent;
  /**
   * Gets errors and surface or cover requests; every use checks it for null, so events that arrive
   * before setCallback are dropped.
   */
  VideoViewControl callback;
  /**
   * Created lazily by getSession or startPlay; initAndPrepare and onPrepareFinished dereference
   * it, so it must exist before they run.
   */
  WonderPlayerSession session = null;
  WonderVideoView videoView = null;
  Context context = null;

  /**
   * Set true by play; while it is false, onPrepared pauses right after starting and resumePlayback
   * always tries to start.
   */
  private boolean webCorePlaying = false;
  protected IMediaPlayer mediaPlayer = null;
  /**
   * Chooses in onPrepared between seekTo, which may resume playback, and a bare player seek.
   */
  private boolean seekWhenPrepared;
  private int prepareTimeout = 1000;
  IMediaPlayer.DecodeType decodeType = IMediaPlayer.DecodeType.UNKNOW;
  /**
   * 0 after resetState, 2 after initAndPrepare, 3 after startPlayback starts the player, 4 after a
   * user pause, 6 after completion.
   */
  int playbackState = 0;
  /**
   * Set by startPlay and cleared by resetState; while it is set, play only restarts or resumes and
   * does not take a new item.
   */
  private boolean playRequested = false;
  /**
   * Set after a prepare or playback error, so the next play call reruns startPlay for the same
   * item.
   */
  boolean restartPending = false;
  private boolean startedFlag = false;
  private boolean completed = false;
  private boolean playbackPending = false;
  /**
   * Read and cleared by seekTo, which then resumes playback; onPrepared's direct seek clears it
   * too.
   */
  private boolean resumeAfterSeek;
  private boolean prepareInProgress = false;
  /**
   * True between surface creation and destruction; initAndPrepare does nothing without it, and
   * onPrepared starts only with it.
   */
  public boolean viewReady = false;
  /**
   * True once the session is prepared, or at once for the system player; releasePlayer does
   * nothing while it is false.
   */
  boolean playerReady = false;
  boolean cachePlay = false;
  /**
   * Set by destroy; after that seekTo and onSurfaceCreated do nothing.
   */
  boolean destroyed = false;
  /**
   * Makes a second non-forced releasePlayer a no-op; startPlayback and initAndPrepare clear it.
   */
  private boolean released = false;
  private boolean reusePlayer = false;
  boolean prepared = false;
  /**
   * Previous videoUrl, updated in startPlayer.
   */
  private String lastUrl = null;
  public String videoUrl;
  private String titleForPlayer = null;
  public String playTitle = null;
  public String title;
  /**
   * One-shot URL that the next initAndPrepare uses in place of videoUrl and then clears.
   */
  String overrideUrl = null;
  private String jumpUrl = null;
  IMediaPlayer.PlayerType playerType = IMediaPlayer.PlayerType.WONDER_PLAYER;
  /**
   * 2 together with QVOD_PLAYER, 1 otherwise; startPlay skips session preparation only for kind 1
   * with SYSTEM_PLAYER.
   */
  int playerKind = 1;
  /**
   * Start offset that onPrepared applies; -1 means none, and releasePlayer resets it to -1.
   */
  protected int seekPosition = -1;

  protected String referrer;
  protected Uri videoUri;
  /**
   * -1 after release, 0 once a player is created, 1 after prepareAsync, 2 from onPrepared;
   * getDuration, getCurrentPosition and isPlaying return defaults unless it is 2.
   */
  protected int playerState;

  /**
   * Built without a Looper argument, so PlayerMessageHandler runs on the thread that constructed
   * this object; worker threads reach that thread through it.
   */
  private Handler handler;

  /**
   * Registers the context with the shared WonderPlayerManager before any player is created.
   */
  public H5VideoIsolatePlayer(Context context)
  {
    this.context = context;
    WonderPlayerManager.getInstance().setContext(this.context);
    this.handler = new Handler(new PlayerMessageHandler(this));
  }

  /**
   * Same lazy creation as in startPlay, with no locking.
   */
  public final WonderPlayerSession getSession()
  {
    if (this.session == null)
      this.session = new WonderPlayerSession();
    return this.session;
  }

  /**
   * Does nothing after destroy or while the view hides the video. A player that is not prepared
   * first goes through the cache lookup on a worker thread, which posts message 217; a prepared
   * player is reattached to the new surface at once through initAndPrepare.
   */
  @Override
  public final void onSurfaceCreated()
  {
    Logger.log(getClass().getName(), "onViewReady !!!");
    this.viewReady = true;
    Logger.log(getClass().getName(), "doViewReady,mPlayerState:" + this.playbackState);
    if ((!this.destroyed) && (this.videoView != null) && (this.videoView.isVideoShown()))
    {
      Logger.log(getClass().getName(), "mVideoView.isShowing = " + this.videoView.isShown());
      if (this.playerState != 2)
      {
        new Thread(new CachedFileLoader(this), "H5VideoPlayer:getCachedMediaFile").start();
        return;
      }
      initAndPrepare();
    }
  }

  /**
   * initAndPrepare uses the URL only with a ready surface; otherwise it stays set for the next
   * prepare.
   */
  final void setOverrideUrl(String url)
  {
    this.overrideUrl = url;
    initAndPrepare();
  }

  /**
   * Runs on the CachedFileLoader thread: it caps the title at 50 characters for the player and
   * posts message 217 with the cached file path, or null when there is no non-empty file, to the
   * handler thread.
   */
  public final void loadCachedMediaFile()
  {
    Message message = this.handler.obtainMessage(217);
    String cachedPath = null;
    String cacheDir = FileUtils.getCacheDir().toString();
    truncateTitle();
    this.titleForPlayer = this.title;
    if (!TextUtils.isEmpty(null))
    {
      File cachedFile = new File(cacheDir, null);
      if ((cachedFile.exists()) && (cachedFile.isFile()) && (cachedFile.length() > 0L))
        cachedPath = cacheDir + "/" + (String)null;
    }
    message.obj = cachedPath;
    this.handler.sendMessage(message);
  }

  /**
   * playbackState 6 still counts as active in isActiveState, so a later play call restarts or
   * resumes this item and does not take a new one until reset.
   */
  @Override
  public final void onCompletion(IMediaPlayer player)
  {
    Logger.log(getClass().getName(), "H5VideoIsolateView::onCompletion(MediaPlayer)");
    this.completed = true;
    if (this.playbackPending)
    {
      this.playbackPending = false;
    }
    this.playbackState = 6;
    if (this.callback != null)
      this.callback.hideCover();
  }

  /**
   * Always reports the error as handled by returning true after handleError.
   */
  @Override
  public final boolean onError(IMediaPlayer player, int what, int extra)
  {
    Logger.log(getClass().getName(), "H5VideoIsolateView::onError(" + player + "):" + what);
    if ((player != null) && ((player instanceof WonderPlayer)) && ((what == -10013) || (what == -10015) || (what == -10110) || (what == -10111)))
    {
      WonderPlayer wonderPlayer = (WonderPlayer)player;
      wonderPlayer.getHttpStatus();
      wonderPlayer.getJumpUrl();
    }
    handleError(what);
    return true;
  }

  /**
   * Codes -10015 and -10110 keep the player alive, and any other code stops and releases it. In
   * both cases the callback gets 202 with the code, and restartPending makes the next play call
   * rerun startPlay.
   */
  public final void handleError(int errorCode)
  {
    Logger.log(getClass().getName(), "releaseWhenError = " + errorCode);
    if ((errorCode != -10015) && (errorCode != -10110))
      stopPlayer();
    if (this.callback != null)
    {
      VideoViewControl control = this.callback;
      control.onPlayError(202, errorCode);
    }
    this.restartPending = true;
  }

  public final void setCallback(VideoViewControl control)
  {
    this.callback = control;
  }

  private synchronized void startPlayer(PlayListItem item, String url, String referrer, int position)
  {
    this.completed = false;
    this.playbackPending = false;
    if ((item != null) && (("application/qvod-plugin".equalsIgnoreCase(item.getTag())) || ("application/player-activex".equalsIgnoreCase(item.getTag()))))
    {
      this.playerType = IMediaPlayer.PlayerType.QVOD_PLAYER;
      this.playerKind = 2;
    }
    else if (url.toLowerCase().startsWith("rtsp://"))
    {
      this.playerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
      this.playerKind = 1;
    }
    else if (!MediaPlayerSelector.isWonderPlayerSupportCPU())
    {
      this.playerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
      this.playerKind = 1;
    }
    else
    {
      this.playerType = IMediaPlayer.PlayerType.WONDER_PLAYER;
      this.playerKind = 1;
    }
    Logger.log(getClass().getName(), "J H5VideoIsolateView::play(String, String),url:" + url);
    // A null referrer keeps the previous one.
    if (referrer != null)
      this.referrer = referrer;
    // lastUrl takes the previous videoUrl, except that a null previous URL never overwrites a
    // lastUrl that is already set.
    if (this.lastUrl == null)
      this.lastUrl = this.videoUrl;
    else if (this.videoUrl != null)
      this.lastUrl = this.videoUrl;
    this.videoUrl = url;
    this.jumpUrl = null;
    Logger.log(getClass().getName(), "H5videoPlayer set videoUrl = " + this.videoUrl);
    this.seekPosition = position;
    // The view is created once and then reused for later items; attachContainer runs only when it
    // is created.
    if (this.videoView == null)
    {
      this.videoView = new WonderVideoView(this.context, this, this);
      if (this.callback != null)
        this.callback.attachContainer(this.videoView);
      this.videoView.setWonderVideoViewCallBack(this);
    }
    this.videoView.showCover();
    startPlay();
  }

  /**
   * Does nothing until playerReady is set, and without force does nothing a second time. Example:
   * force=false while playing pauses and detaches the display but keeps the player. force=true, or
   * a player still preparing with no surface, resets and releases it, keeps its jump URL and stops
   * the cache task for videoUrl.
   */
  public final void releasePlayer(boolean force)
  {
    Logger.log(getClass().getName(), "H5VideoIsolate::release(): mReleased=" + this.released);
    Logger.log(getClass().getName(), "release releaseWakeLock");
    if ((this.playerReady) && ((!this.released) || (force)))
    {
      this.seekPosition = -1;
      this.released = true;
      Logger.log(getClass().getName(), "H5VideoIsolateView::release()");
      if ((this.mediaPlayer != null) && (this.playerState != -1))
      {
        // Without force, a player that is not still preparing off-screen is only paused and detached
        if ((!force) && ((this.playerState != 1) || (this.viewReady)))
        {
          Logger.log(getClass().getName(), "H5VideoPlayer::pause(2)");
          if (isPlaying())
          {
            Logger.log(getClass().getName(), "H5VideoPlayer::pause(20)");
            this.mediaPlayer.pause();
          }
          this.mediaPlayer.setDisplay(null);
          Logger.log(getClass().getName(), "H5VideoPlayer::pause(3)");
          return;
        }
        // A release while preparing also sets playbackState back to 0, so isActiveState stops
        // counting it.
        if (this.playerState == 1)
          this.playbackState = 0;
        this.playerState = -1;
        this.mediaPlayer.reset();
        this.mediaPlayer.release();
        WonderPlayer wonderPlayer = asWonderPlayer(this.mediaPlayer);
        if (wonderPlayer != null)
          this.jumpUrl = wonderPlayer.getJumpUrl();
        this.mediaPlayer = null;
        this.cachePlay = false;
        Logger.log(getClass().getName(), "H5VideoPlayer release() has released player");
        WonderCacheManager.getInstance();
        WonderCacheManager.stop(this.videoUrl, 0);
      }
      // Set even when no player existed, so the state queries return their defaults.
      this.playerState = -1;
    }
  }

  public final void setDecodeType(IMediaPlayer.DecodeType decodeType)
  {
    this.decodeType = decodeType;
  }

  /**
   * Sets playerState to 2, sizes the view and applies any pending seekPosition. Playback starts
   * only when not released and the surface is ready; before any play call webCorePlaying is false,
   * so the player is paused again at once.
   */
  @Override
  public final void onPrepared(IMediaPlayer player)
  {
    this.playerState = 2;
    Logger.log(getClass().getName(), "onPrepared,width:" + player.getVideoWidth() + ",height:" + player.getVideoHeight() + ",duration:" + player.getDuration());
    this.prepared = true;
    if (this.videoView != null)
      this.videoView.setVideoSize(player.getVideoWidth(), player.getVideoHeight());
    if (this.seekPosition >= 0)
    {
      if (this.seekWhenPrepared)
        seekTo(this.seekPosition);
      else
      {
        int position = this.seekPosition;
        Logger.log(getClass().getName(), "H5VideoPlayer::seekTo()  pos = " + position);
        this.mediaPlayer.seekTo(position);
        this.resumeAfterSeek = false;
      }
    }
    if (this.released)
    {
      Logger.log(getClass().getName(), "H5VideoPlayer::onPrepared(), mReleased = true, return");
    }
    else
    {
      Logger.log(getClass().getName(), "H5VideoIsolateView::canPlay()=" + ((this.viewReady) && (this.prepared)));
      if ((this.viewReady) && (this.prepared))
        startPlayback();
      if (!this.webCorePlaying)
        pause(false);
    }
  }

  /**
   * Attaches the view's holder to the player; with a WonderPlayer and holder type 3 the video is
   * refreshed first. Any exception goes to onError with code 0, which handleError treats as fatal:
   * the player is force-released and the callback gets 202.
   */
  private void updateDisplay()
  {
    IMediaPlayer currentPlayer = this.mediaPlayer;
    try {
      if((this.videoView != null) && (this.videoView.getHolder() != null) && (currentPlayer != null)){
        if ((this.mediaPlayer != null) && (hasWonderPlayer()) && (this.videoView.getHolderType() == 3))
          this.videoView.refreshVideo();
        currentPlayer.setDisplay(this.videoView.getHolder());
      }
    } catch (Exception exception) {
      onError(this.mediaPlayer, 0, 0);
    }

    return;
  }

  private boolean hasWonderPlayer()
  {
    return asWonderPlayer(this.mediaPlayer) != null;
  }

  /**
   * Returns null for null or non-WonderPlayer players, so callers use it as a type test.
   */
  private static WonderPlayer asWonderPlayer(IMediaPlayer player)
  {
    return ((player != null) && (player instanceof WonderPlayer)) ? (WonderPlayer)player : null;
  }

  /**
   * Starts when no play call has come yet, or when a prepared player is not playing; startPlayback
   * itself only starts a prepared player that is not playing.
   */
  public final void resumePlayback()
  {
    Logger.log(getClass().getName(), "mIsWebCorePlayerPlaying =" + this.webCorePlaying);
    if ((!this.webCorePlaying) || ((this.mediaPlayer != null) && (this.playerState == 2) && (!this.mediaPlayer.isPlaying())))
      startPlayback();
  }

  /**
   * Counts as a user pause, so playbackState becomes 4 if the pause takes place.
   */
  public final void dispatchPause()
  {
    Logger.log(getClass().getName(), "dispatchPause,isUserAction = true");
    if ((this.webCorePlaying) || (isPlaying()))
      pause(true);
  }

  /**
   * -1 unless playerState is 2.
   */
  public final int getDuration()
  {
    int duration = -1;
    if ((this.playerState == 2) && (this.mediaPlayer != null))
    {
      Logger.log(getClass().getName(), "H5VideoIsolateView::getDuration() = " + this.mediaPlayer.getDuration());
      duration = this.mediaPlayer.getDuration();
    }
    return duration;
  }

  /**
   * 0 unless playerState is 2.
   */
  public final int getCurrentPosition()
  {
    if ((this.playerState == 2) && (this.mediaPlayer != null))
      return this.mediaPlayer.getCurrentPosition();
    return 0;
  }

  /**
   * False unless playerState is 2, so a player that is preparing or released is never queried.
   */
  public final boolean isPlaying()
  {
    if ((this.playerState == 2) && (this.mediaPlayer != null))
      return this.mediaPlayer.isPlaying();
    return false;
  }

  /**
   * Stops playback through resetState and clears the item, URL and flags, so the next play call
   * starts a new item; videoUrl becomes empty, not null.
   */
  final void reset()
  {
    Logger.log(getClass().getName(), "H5VideoIsolateView::reset()");
    resetState();
    this.bufferPercent = 0;
    this.completed = false;
    this.viewReady = false;
    this.prepared = false;
    this.videoUrl = "";
    this.playListItem = null;
    this.playTitle = null;
    this.startedFlag = false;
  }

  /**
   * Force-releases the player and clears the request, so play takes a new item again.
   */
  void resetState()
  {
    stopPlayer();
    this.playRequested = false;
    this.playbackState = 0;
  }

  /**
   * Ignored after destroy, for a negative position or with no player. Example: seekTo(5000) while
   * playerState is 1 stores 5000, and onPrepared seeks there; once prepared, it seeks at once and
   * resumes if resumeAfterSeek was set.
   */
  public final void seekTo(int position)
  {
    Logger.log(getClass().getName(), "H5VideoPlayer::seek(): mCurrentState=" + this.playerState + " ,pos=" + position);
    if ((this.destroyed) || (position < 0) || (this.mediaPlayer == null))
      return;
    if (this.playerState == 2)
    {
      this.mediaPlayer.seekTo(position);
      if (this.resumeAfterSeek)
      {
        this.resumeAfterSeek = false;
        if (!isPlaying())
          resumePlayback();
      }
    }
    else
    {
      // Not prepared yet: remember the position for onPrepared
      this.seekPosition = position;
    }
  }

  /**
   * A value of 0 is replaced by 100 and stored, so later calls also get 100 until
   * onBufferingUpdate writes a new value.
   */
  public final int getBufferPercent()
  {
    if (this.bufferPercent == 0)
      this.bufferPercent = 100;
    return this.bufferPercent;
  }

  @Override
  public final void onVideoStartShowing()
  {
    Logger.log(getClass().getName(), "H5VideoPlayer::onVideoStartShowing()");
    if ((this.videoView != null) && (this.videoView.isCoverShown()))
      this.videoView.hideCover();
  }

  /**
   * Clears restartPending and makes sure a session exists. Except for kind 1 with SYSTEM_PLAYER,
   * the session is prepared on a PrepareTask thread and playerReady stays false until
   * onPrepareFinished. The system player needs no session work, so playerReady is set and message
   * 211 with the view is posted at once.
   */
  private void startPlay()
  {
    Logger.log(getClass().getName(), "startPlay !!!");
    this.playRequested = true;
    this.restartPending = false;
    if (this.videoView != null)
      this.videoView.showCover();
    if (this.session == null)
      this.session = new WonderPlayerSession();
    if ((this.playerKind != 1) || (this.playerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER))
    {
      this.playerReady = false;
      new Thread(new PrepareTask(this), "WonderPlayerSession").start();
      return;
    }
    this.playerReady = true;
    Message message = this.handler.obtainMessage(211);
    message.obj = this.videoView;
    this.handler.sendMessage(message);
  }

  /**
   * A session that reports QVOD switches to QVOD_PLAYER whatever the result, before the result is
   * checked.
   */
  @Override
  public final void onPrepareFinished(int result)
  {
    Logger.log(getClass().getName(), "PlayerSession, onPrepareFinished = " + result);
    this.prepareInProgress = false;
    if (this.session.getVideoType() == IMediaPlayer.VideoType.QVOD)
    {
      this.playerType = IMediaPlayer.PlayerType.QVOD_PLAYER;
      this.playerKind = 2;
    }
    // 0 is success. 15 is reported through message 213 with 201 and the result. Any other non-zero
    // result goes to the callback with 201, and the next play() call starts over.
    if (result == 0)
    {
      this.playerReady = true;
      this.cachePlay = false;
      Message message = this.handler.obtainMessage(211);
      message.obj = this.videoView;
      this.handler.sendMessage(message);
      return;
    }
    this.playerReady = false;
    if (result == 15)
    {
      Message message = this.handler.obtainMessage(213);
      message.arg1 = 201;
      message.arg2 = result;
      this.handler.sendMessage(message);
    }
    else
    {
      this.restartPending = true;
      if (this.callback != null)
        this.callback.onPlayError(201, result);
    }
  }

  /**
   * Clears viewReady and force-releases the player when playerReady is set, so the next surface
   * has to go through initAndPrepare again.
   */
  @Override
  public final void onSurfaceDestroyed()
  {
    this.viewReady = false;
    Logger.log(getClass().getName(), "onSurfaceDestroyed");
    releasePlayer(true);
  }

  /**
   * Clears released. Only a prepared player that is not playing gets the buffering and first-frame
   * listeners, is started, and sets playbackState to 3.
   */
  private void startPlayback()
  {
    Logger.log(getClass().getName(), "start()");
    if (this.mediaPlayer != null)
    {
      Logger.log(getClass().getName(), "h5videoplayer start this: " + this);
      this.released = false;
      if ((this.playerState == 2) && (!isPlaying()))
      {
        this.mediaPlayer.setOnVideoStartShowingListener(this);
        this.mediaPlayer.setOnBufferingUpdateListener(this);
        this.mediaPlayer.start();
        Logger.log(getClass().getName(), "start acquireWakeLock");
        this.playbackState = 3;
        this.completed = false;
      }
    }
  }

  @Override
  public final void onBufferingUpdate(IMediaPlayer player, int percent)
  {
    Logger.log(getClass().getName(), "onBufferingUpdate !!! percent = " + percent);
    this.bufferPercent = percent;
  }

  /**
   * Pauses when playing, or when a player exists and playbackState is 3, 4 or 6. Only a user
   * action records 4, so the automatic pause in onPrepared leaves playbackState as it was.
   */
  private void pause(boolean userAction)
  {
    Logger.log(getClass().getName(), "H5VideoPlayer::pause()");
    if ((isPlaying()) || ((this.mediaPlayer != null) && (isActiveState())))
    {
      this.mediaPlayer.pause();
      Logger.log(getClass().getName(), "pause releaseWakeLock,mUserPauseAction:" + userAction);
      if (userAction)
        this.playbackState = 4;
    }
  }

  /**
   * play uses this to refuse a new item while one is in progress.
   */
  private boolean isActiveState()
  {
    return (this.playbackState == 3) || (this.playbackState == 6) || (this.playbackState == 4);
  }

  @Override
  public final void onRequestDownloadSo(int what, int extra)
  {
    Logger.log(getClass().getName(), "onRequestDownloadSo !!!");
  }

  @Override
  public final void onPrepared()
  {
    Logger.log(getClass().getName(), "onPrepared !!!");
  }

  /**
   * Acts only with a view. Event 28 switches the view to QVOD decoding; -100021 goes through
   * handleError, which stops the player, and then the P2P service is stopped.
   */
  @Override
  public final void onP2PEvent(int eventId, int extra)
  {
    Logger.log(getClass().getName(), "onP2PEvent,eventid:" + eventId);
    if (this.videoView != null){
      if (28 == eventId)
        this.videoView.displayVideo(IMediaPlayer.DecodeType.QVOD);
      else if (-100021 == eventId)
      {
        handleError(eventId);
        NativePlayerWrapper.stopP2pService();
      }
    }

  }

  @Override
  public final void onCompletion()
  {
    Logger.log(getClass().getName(), "onCompletion !!!");
  }

  /**
   * Passes the codes to the callback unchanged, with no release and no restart flag, and returns
   * false.
   */
  @Override
  public final boolean onError(int what, int extra)
  {
    Logger.log(getClass().getName(), "onError !!! what = " + what + ", extra = " + extra);
    if (this.callback != null)
    {
      VideoViewControl control = this.callback;
      control.onPlayError(what, extra);
    }
    return false;
  }

  /**
   * -1 unless the current player is a WonderPlayer; otherwise it is the speed of the cache task
   * for videoUrl.
   */
  public final int getDownloadSpeed()
  {
    int speed = -1;
    if (hasWonderPlayer())
    {
      speed = WonderCacheManager.getTaskCurrentSpeed(this.videoUrl);
    }
    return speed;
  }

  @Override
  public final void onSeekStart(IMediaPlayer player)
  {
    Logger.log(getClass().getName(), "onSeekStart !!!");
  }

  /**
   * Each completed seek calls startPlayback, which starts a prepared player that is not playing,
   * including after the seek in onPrepared.
   */
  @Override
  public final void onSeekComplete(IMediaPlayer player)
  {
    Logger.log(getClass().getName(), "onSeekComplete !!!");
    startPlayback();
  }

  @Override
  public final void onSeekShowingFirstFrame(IMediaPlayer player)
  {
    Logger.log(getClass().getName(), "onSeekShowingFirstFrame !!!");
  }

  /**
   * The frame events go to the callback: start clears its surface, data refreshes it and no data
   * shows its cover.
   */
  @Override
  public final void onVideoStartShowing(IMediaPlayer player)
  {
    Logger.log(getClass().getName(), "onVideoStartShowing !!!");
    if (this.callback != null)
      this.callback.clearSurface();
  }

  @Override
  public final void onHaveVideoData(IMediaPlayer player)
  {
    Logger.log(getClass().getName(), "onHaveVideoData !!!");
    if (this.callback != null)
      this.callback.refreshSurface();
  }

  @Override
  public final void onNoVideoData(IMediaPlayer player)
  {
    Logger.log(getClass().getName(), "onNoVideoData !!!");
    if (this.callback != null)
      this.callback.showCover();
  }


  @Override
  public final void onVideoSizeChanged(IMediaPlayer player, int width, int height)
  {
    Logger.log(getClass().getName(), "onVideoSizeChanged !!! width = " + width + ", height = " + height);
    if (this.videoView != null)
    {
      if (this.playerKind == 2)
      {
        this.videoView.setVideoSize(width, height);
        Logger.log(getClass().getName(), "onVideoSizeChanged:,width:" + width + ",height:" + height);
      }
      else
      {
        this.videoView.setVideoSize(width, height);
      }
    }
  }

  /**
   * Blocks further seeks and surface work, drops queued messages, detaches the view's callback and
   * force-releases the player through resetState.
   */
  public final void destroy()
  {
    Logger.log(getClass().getName(), "destroy !!!");
    this.destroyed = true;
    if (this.session != null)
    {
      // Pending messages are removed only when a session exists.
      this.handler.removeMessages(111);
      this.handler.removeMessages(211);
      this.handler.removeMessages(109);
      this.handler.removeMessages(110);
    }
    // videoView is created in startPlayer, so it is missing when nothing was played.
    if (this.videoView != null)
      this.videoView.setWonderVideoViewCallBack(null);
    resetState();
  }

  /**
   * Ignores a null item and maps a content: URL to a file path first. With no request pending and
   * no active playback, it stores the item, posts its page URL as message 115 after 5 seconds and
   * calls startPlayer with the item's session id as referrer and its state as start position.
   * Otherwise a pending restart reruns startPlay, or a prepared player is started.
   */
  public final void play(PlayListItem item)
  {
    if (item != null)
    {
      this.webCorePlaying = true;
      Logger.log(getClass().getName(), "play !!! mPlayerState:" + this.playbackState);
      String url = null;
      if (item != null)
        url = item.getResolvedUrl();
      if ((!TextUtils.isEmpty(url)) && (url.startsWith("content:")))
        url = resolveContentUri(url);
      if ((!this.playRequested) && (!isActiveState()))
      {
        // A null resolved URL starts nothing.
        if ((url != null) && (item != null))
        {
          if (item != null)
          {
            this.playListItem = item;
            String pageUrl = item.getUrl();
            TextUtils.isEmpty(pageUrl);
            if (TextUtils.isEmpty(pageUrl))
              pageUrl = item.getUrl();
            if (!TextUtils.isEmpty(pageUrl))
            {
              this.playTitle = pageUrl;
              Message message = this.handler.obtainMessage(115);
              message.obj = pageUrl;
              this.handler.sendMessageDelayed(message, 5000L);
            }
          }
          int position = item.getState();
          startPlayer(item, url, item.getSessionId(), position);
        }
      }
      else if (this.restartPending)
        startPlay();
      else if (this.playerState == 2)
        startPlayback();
    }
  }

  // Maps a content:// URI to its file path through the "_data" column; keeps the URI otherwise
  private String resolveContentUri(String url)
  {
    Cursor cursor = null;
    // A failed query is logged and the URL is kept; the cursor is closed in every case.
    try
    {
      String[] projection = { "_data" };
      Uri uri = Uri.parse(url);
      cursor = this.context.getContentResolver().query(uri, projection, null, null, null);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          String path = cursor.getString(cursor.getColumnIndex("_data"));
          if (!TextUtils.isEmpty(path))
            url = path;
        }
      }
    }
    catch (Exception exception)
    {
      Logger.log(getClass().getName(), "getMideaStoreUrl exception: " + exception.getMessage());
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return url;
  }

  /**
   * handleError, resetState and destroy all release the player through this forced path.
   */
  void stopPlayer()
  {
    if (this.videoView != null)
      this.videoView.hideVideo();
    releasePlayer(true);
  }

  /**
   * Cuts title to its first 50 characters, and only once a videoUrl is set.
   */
  private void truncateTitle()
  {
    if ((this.videoUrl != null) && (!TextUtils.isEmpty(this.title)) && (this.title.length() > 50))
      this.title = this.title.substring(0, 50);
  }

  /**
   * Needs a ready surface; without one it only clears released. A player that is not prepared is
   * created when missing, set up for decoding, given overrideUrl or videoUrl, attached to the
   * display, given listeners and told to prepareAsync, which leaves playerState 1 and
   * playbackState 2. When no player can be created, message 216 is posted. A prepared player is
   * only reattached to the new surface and started.
   */
  private void initAndPrepare()
  {
    this.released = false;
    if (!this.viewReady)
    {
      Logger.log(getClass().getName(), "ViewReadyPlay error");
      return;
    }
    if (this.playerState != 2)
    {
      saveSeekTime();
      Logger.log(getClass().getName(), "H5VideoIsolateView::init()");
      boolean initialized = false;
      if (this.mediaPlayer == null)
      {
        this.mediaPlayer = MediaPlayerSelector.createPlayer(this.playerType);
        if (this.mediaPlayer == null)
          Logger.log(getClass().getName(), "H5VideoIsolateView::init():createPlayer error");
        else
          this.playerState = 0;
      }
      if (this.mediaPlayer != null)
      {
        WonderPlayer wonderPlayer = asWonderPlayer(this.mediaPlayer);
        if (wonderPlayer != null)
        {
          // The session must already exist here; startPlay creates it.
          wonderPlayer.nativeSetCachePlay(false);
          wonderPlayer.setupDecode(this.session.getVideoDecodeType().value(), this.session.getVideoDecodeType().value());
        }
        this.reusePlayer = false;
        if (!this.reusePlayer)
          this.playerState = 0;
        initialized = true;
      }
      if (initialized)
      {
        String url = this.overrideUrl;
        this.overrideUrl = null;
        if (url == null)
          url = this.videoUrl;
        else
          this.bufferPercent = 100;
        Logger.log(getClass().getName(), "H5VideoIsolateView::setVideoURI()");
        // A null URL leaves videoUri from the last prepare. On a first prepare videoUri is null,
        // so setDataSource's toString throws and the catch below handles it.
        if (url != null)
          this.videoUri = Uri.parse(url);
        Logger.log(getClass().getName(), "H5VideoIsolateView::prepareDataAndDisplayMode()");
        updateDisplay();
        if (this.mediaPlayer != null)
        {
          this.mediaPlayer.setOnCompletionListener(this);
          this.mediaPlayer.setOnPreparedListener(this);
          this.mediaPlayer.setOnErrorListener(this);
          this.mediaPlayer.setOnSeekCompleteListener(this);
          this.mediaPlayer.setOnVideoSizeChangedListener(this);
          this.mediaPlayer.setWonderPlayerListener(this);
          Logger.log(getClass().getName(), "H5VideoIsolateView::prepareDataCommon()");
          if (this.mediaPlayer != null)
          {
            if (!this.reusePlayer)
            {
              try
              {
                truncateTitle();
                this.titleForPlayer = this.title;
                WonderPlayer wonderPlayer = asWonderPlayer(this.mediaPlayer);
                if (wonderPlayer != null)
                  wonderPlayer.setWebTitle(this.titleForPlayer);
                this.mediaPlayer.setDataSource(this.videoUri.toString(), this.context, this.session.getHeaders());
                this.mediaPlayer.prepareAsync();
              }
              catch (Exception exception)
              {
                // A failure in setDataSource or prepareAsync posts a PlayerStateTask to the
                // handler thread.
                exception.printStackTrace();
                Logger.log(getClass().getName(), exception.toString());
                this.handler.post(new PlayerStateTask(this));
              }
              this.playerState = 1;
            }
            else
            {
              if (this.playerState >= 2)
                onPrepared(this.mediaPlayer);
              this.reusePlayer = false;
            }
          }
        }
        this.playbackState = 2;
      }
      else
      {
        Message message = this.handler.obtainMessage(216);
        this.handler.sendMessage(message);
      }
    }
    else
    {
      // QVOD only; saveSeekTime just logs.
      if (this.playerType == IMediaPlayer.PlayerType.QVOD_PLAYER)
        saveSeekTime();
      updateDisplay();
      // A failed display attach goes through onError, which releases the player.
      if (this.mediaPlayer != null)
        this.mediaPlayer.start();
    }
  }

  /**
   * Only logs, and only when seekPosition is 0 or less.
   */
  private void saveSeekTime()
  {
    if (this.seekPosition <= 0)
      Logger.log(getClass().getName(), "mSaveSeekTime,getDuration : url = " + this.videoUrl + ":" + this.seekPosition);
  }
}
