/*
 * Main screen of the browser: onCreate shows a splash dialog, loads the layout, registers with the
 * cross-device manager, starts the push service and binds the game service, while the video player
 * service is bound only when bindVideoService is called. BrowserServiceConnection fills
 * remoteService and bound and then posts this activity, so run() tells the registered
 * ContextCallback that the player is ready; onResume undoes that binding. URLs arrive through
 * onNewIntent and open in dialog 1, keys from the game service are injected through
 * Instrumentation, and a second Back press within 3 s exits.
 */
package com.tencent.qqbrowsertv;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.mtt.engine.video.H5VideoInfo;
import com.tencent.qqbrowsertv.a.ImageCache;
import com.tencent.qqbrowsertv.crossdevice.CrossDeviceManager;
import com.tencent.qqbrowsertv.game.KeyEventListener;
import com.tencent.qqbrowsertv.game.service.RemoteConnService;
import com.tencent.qqbrowsertv.game.service.RemoteRequest;
import com.tencent.qqbrowsertv.network.UpdateChecker;
import com.tencent.qqbrowsertv.service.H5VideoService;
import com.tencent.qqbrowsertv.service.PlayerBridge;
import com.tencent.qqbrowsertv.util.FileUtils;
import com.tencent.qqbrowsertv.util.ToastUtils;
import com.tencent.qqbrowsertv.util.ToastUtils.AnimatorPool;
import com.tencent.qqbrowsertv.video.VideoPlaybackStore;
import com.tencent.qqbrowsertv.view.BrowserMainView;
import com.tencent.qqbrowsertv.view.NavigatorDialog;

import java.lang.ref.WeakReference;

public final class BrowserActivity extends Activity implements
        DialogInterface.OnDismissListener, KeyEventListener, Runnable {
    private BrowserMainView mainView;

    /**
     * Used only by onKeyEvent to inject keys; null means received keys are dropped.
     */
    private Instrumentation instrumentation = null;

    private ContextCallback callback;
    private UpdateChecker updateChecker;
    private ImageCache imageCache;

    /**
     * Set and cleared by BrowserServiceConnection and cleared again in onResume, so it is true
     * only while the video service binding is live.
     */
    boolean bound;
    PlayerBridge remoteService;

    private ServiceConnection remoteConnection = new BrowserServiceConnection(
            this);

    /**
     * Nothing in this class sets these to true or non-null; they are left package-private so code
     * outside it can fill them, and disconnectGameService clears them.
     */
    boolean gameConnected;
    RemoteRequest gameService = null;
    private ServiceConnection gameConnection = new RemoteGameServiceConnection(
            this);

    /**
     * Monitor that getRemoteService waits on while remoteService is still null.
     */
    private Object lock = new Object();

    /**
     * Created together on first use in startZoomAnimation, which is why onDestroy checks only
     * zoomInAnimator before clearing both.
     */
    private AnimatorPool zoomInAnimator;
    private AnimatorPool zoomOutAnimator;

    private long lastBackPressTime;
    /**
     * Set at the start of onDestroy; the push service reads it through wasDestroyed before acting
     * on a message for this activity.
     */
    private boolean destroyed;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateChecker = new UpdateChecker(this);
        SplashDialog splash = new SplashDialog(this);
        splash.setOnDismissListener(this);
        splash.show();
        setContentView(R.layout.main);
        mainView = (BrowserMainView) findViewById(R.id.main);
        this.instrumentation = new Instrumentation();
        imageCache = new ImageCache(BrowserActivity.this);
        CrossDeviceManager manager = TvBrowser.INSTANCE.getCrossDeviceManager();
        manager.requestId = TvBrowser.INSTANCE.findTask(manager);
        manager.verifyBinding();
        // Held weakly so the manager does not keep a destroyed activity alive.
        manager.contextRef = new WeakReference<>(this);

        startService(new Intent(this, BrowserPushService.class));

        Log.i("NIOTcpServer", "bindRemoteCtrService !!!");
        final Intent serviceIntent = new Intent(this, RemoteConnService.class);
        // Started as well as bound, so the service keeps running apart from this binding.
        this.startService(serviceIntent);
        this.bindService(serviceIntent, gameConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("OPEN_URL".equals(intent.getAction())) {
            final String url = intent.getStringExtra("WEB_URL");
            if (url != null && url.length() > 0) {
                try {
                    // The player is hidden first so the navigator dialog is not shown behind it.
                    if (remoteService != null) {
                        remoteService.hidePlayer();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The argument bundle goes to onCreateDialog the first time and to onPrepareDialog
                // every time; both read its "url" key.
                showDialog(1, NavigatorDialog.createArguments(url));
            }
        }
    }

    @Override
    public final Resources getResources() {
        // Returning the application's resources makes this activity use the density adjustment
        // from BrowserApplication.getResources.
        return getApplicationContext().getResources();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Clears the flag the push service checks before offering the share-tips dialog for an
        // incoming URL.
        TvBrowser.INSTANCE.getVideoManager().active = false;
        // Returning to the foreground releases the video service: the callback is unregistered
        // before unbinding, and the bound flag is reset so a later bindVideoService starts clean.
        if (bound) {
            if (remoteService != null) {
                try {
                    remoteService.unregisterCallback();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                remoteService = null;
            }
            unbindService(remoteConnection);
            bound = false;
        }
    }

    @Override
    protected final void onDestroy() {
        destroyed = true;
        super.onDestroy();
        // Both pools exist only if startZoomAnimation ran; its animators are cleared to release
        // them.
        if (zoomInAnimator != null) {
            zoomInAnimator.clear();
            zoomInAnimator = null;
            zoomOutAnimator.clear();
            zoomOutAnimator = null;
        }
        imageCache.lruCache.evictAll();
        updateChecker.cancelUpdateCheck();

        CrossDeviceManager manager = TvBrowser.INSTANCE.getCrossDeviceManager();
        // Cancels the task whose id was stored in manager.requestId during onCreate.
        TvBrowser.INSTANCE.cancelTask(manager.requestId);
        stopService(new Intent(this, BrowserPushService.class));
        // The flag is tested before disconnectGameService clears it, so the unbind below still
        // runs.
        if (gameConnected) {
            disconnectGameService();
            this.unbindService(gameConnection);
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Stubs are inflated and the update check runs only after the splash goes away, so both
        // wait until the splash dialog is closed.
        mainView.inflateStubs();
        updateChecker.checkUpdate(false);
    }

    @Override
    public final void run() {
        // Runs on the main handler after BrowserServiceConnection stores the player binder;
        // nothing happens if no callback is registered.
        if (this.callback != null) {
            callback.onHostReady(this);
        }
    }

    public final PlayerBridge getRemoteService() {
        // If the binder is not there yet, waits once for up to 50 ms with the lock released, then
        // returns whatever is set, which may still be null.
        synchronized (lock) {
            if (this.remoteService == null) {
                try {
                    lock.wait(50);
                } catch (InterruptedException e) {
                }
            }
        }
        return this.remoteService;
    }

    public final void setCallback(ContextCallback callback) {
        this.callback = callback;
    }

    public final boolean wasDestroyed() {
        return this.destroyed;
    }

    public final UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public final ImageCache getImageCache() {
        return this.imageCache;
    }

    /**
     * Reuses pooled animators; in picks zoom-in, otherwise zoom-out, and the target is always
     * brought to the front first.
     */
    public final void startZoomAnimation(View target, boolean in) {
        if (zoomInAnimator == null) {
            zoomInAnimator = new AnimatorPool(this,
                    R.animator.setting_zoom_in);
            zoomOutAnimator = new AnimatorPool(this,
                    R.animator.setting_zoom_out);
        }
        playAnimation(in ? zoomInAnimator.obtain()
                : zoomOutAnimator.obtain(), target, true);
    }

    public static void playAnimation(Animator animator, View target, boolean front) {
        // Raising the target and invalidating its bounds makes it redraw above its siblings;
        // target's parent must be a ViewGroup for the cast to work.
        if (front) {
            ViewGroup group = (ViewGroup) target.getParent();
            group.bringChildToFront(target);
            group.invalidate(target.getLeft(), target.getTop(), target
                    .getRight(), target.getBottom());
        }
        animator.setTarget(target);
        animator.start();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The main view handles the key first, and only keys it declines go to the default
        // handling.
        return this.mainView.onKeyDown(keyCode, event) ? true : super
                .onKeyDown(keyCode, event);
    }

    @Override
    public final void onBackPressed() {
        // lastBackPressTime starts at 0, so the first press always shows the toast. Example: press
        // at t=10000 ms gives a gap over 3000, so it shows the toast and stores 10000; a press at
        // t=11500 is only 1500 later, so temp files are deleted and the activity finishes.
        if (System.currentTimeMillis() - lastBackPressTime > 3000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showToast(this, R.string.exit_confirm, Toast.LENGTH_SHORT);
        } else {
            FileUtils.deleteFiles(FileUtils.getTempDir().getAbsolutePath(), false);
            super.onBackPressed();
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries an H5VideoInfo whose last position is saved under its video URL.
        if (requestCode == 1 && data != null) {
            H5VideoInfo info = (H5VideoInfo) data
                    .getParcelableExtra("VIDEO_INFO");
            if (info != null) {
                VideoPlaybackStore.savePlayTime(getContentResolver(),
                        info.mVideoUrl, info.mLastPlayTime);
            }
        }
    }

    public final void bindVideoService() {
        final Intent intent = new Intent(this, H5VideoService.class);
        intent.putExtra("APP_STORAGE_DIR", "tencent/QQBrowserTV");
        intent.putExtra("VIDEO_CACHE_FOLDER_NAME", "Movie");
        this.startService(intent);
        // Binding through remoteConnection leads to BrowserServiceConnection.onServiceConnected,
        // which sets remoteService and posts run().
        this.bindService(intent, remoteConnection, Context.BIND_AUTO_CREATE);
    }

    public static BrowserActivity fromContext(Context context) {
        // Walks down the ContextWrapper chain; e.g. a ContextThemeWrapper around this activity
        // yields the activity, while a chain that ends in a non-wrapper context yields null.
        do {
            if (context instanceof BrowserActivity) {
                return (BrowserActivity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                return null;
            }
        } while (true);
    }
    
    final void disconnectGameService()
    {
        // The flag makes repeat calls harmless; stopServer is asked before the binder is dropped.
        if(this.gameConnected) {
            this.gameConnected = false;
            if(this.gameService != null){
                try {
                    this.gameService.stopServer();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                gameService = null;
            }
            //移除监听器
            TvBrowser.INSTANCE.getInputDispatcher().removeListener(this);
        }
    }
    
    @Override
    protected final Dialog onCreateDialog(int id, Bundle args)
    {
        switch (id)
        {
            case 1:
            {
                // Built once per id; onPrepareDialog then loads the URL on every show, including
                // the first.
                return new NavigatorDialog(this, args.getString("url"));
            }

            default:
            {
                break;
            }
        }
        return super.onCreateDialog(id, args);
    }

    @Override
    protected final void onPrepareDialog(int id, Dialog dialog, Bundle args)
    {
        super.onPrepareDialog(id, dialog, args);
        switch (id)
        {
            case 1:
            {
                final String url = args.getString("url");
                ((NavigatorDialog) dialog).loadUrl(url);
                break;
            }

            default:
            {
                break;
            }
        }
    }

    /**
     * Receives this activity from run() once the video service is connected.
     */
    public interface ContextCallback {
        void onHostReady(Context context);
    }

    @Override
    public final void onKeyEvent(KeyEvent key) {
        if (this.instrumentation != null) {
            // Replays the key into this app's own input as if pressed locally; sendKeySync waits
            // until the event has been injected.
            this.instrumentation.sendKeySync(key);
        }
    }
}
