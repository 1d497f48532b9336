/*
 * Shared singleton that owns app-wide services: the ServerClient host, a task queue, settings, a
 * video playlist controller, an input dispatcher, and cache and cross-device managers created on
 * first use. init loads the native library, creates the host, and then runs this object on a
 * background executor. That run reads settings from the "settings" preferences, loads the host
 * config, and resets some download rows. release saves settings, closes the host and shuts the
 * queue down. Most getters rely on init having set host first.
 */
package com.tencent.qqbrowsertv;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.crossdevice.CrossDeviceManager;
import com.tencent.qqbrowsertv.data.CacheManager;
import com.tencent.qqbrowsertv.data.DownloadsContract;
import com.tencent.qqbrowsertv.network.ServerClient;
import com.tencent.qqbrowsertv.video.VideoPlaylistController;

public final class TvBrowser implements Runnable {

    public static final TvBrowser INSTANCE = new TvBrowser();

    private ServerClient host;

    private final AppConfig taskQueue = new AppConfig();

    private final BrowserSettings settings = new BrowserSettings();

    private final VideoPlaylistController videoManager = new VideoPlaylistController();

    private volatile CacheManager cacheManager;

    private InputDispatcher inputDispatcher = new InputDispatcher();

    private boolean ready = false;

    private CrossDeviceManager crossDeviceManager;

    private TvBrowser() {
    }

    /**
     * host is assigned before the background run is queued, because run reads the Context through
     * it.
     */
    public final void init(Context context) {
        System.loadLibrary("qqbrowsertv");
        host = new ServerClient(context);
        AppConfig.getExecutor().execute(this);
    }

    public final void release() {
        saveSettings();
        host.close();
        taskQueue.shutdown();
    }

    public final Context getContext() {
        return host.getContext();
    }

    public final VideoPlaylistController getVideoManager() {
        return videoManager;
    }

    public final ServerClient getHost() {
        return host;
    }

    public final BrowserSettings getSettings() {
        return settings;
    }

    public final InputDispatcher getInputDispatcher() {
        return inputDispatcher;
    }

    public final CacheManager getCacheManager() {
        // Double-checked creation: the field is volatile, so a thread that sees it non-null also
        // sees the constructed manager.
        if (cacheManager == null) {
            synchronized (this) {
                if (cacheManager == null) {
                    cacheManager = new CacheManager(host.getContext());
                }
            }
        }
        return cacheManager;
    }

    /**
     * Created on first call under the instance lock.
     */
    public final synchronized CrossDeviceManager getCrossDeviceManager() {
        if (crossDeviceManager == null) {
            crossDeviceManager = new CrossDeviceManager();
        }
        return crossDeviceManager;
    }

    /**
     * 保存设置
     */
    public final void saveSettings() {
        BrowserSettings b = settings;
        ServerClient h = host;
        // Does nothing before init has created the host; apply writes the preferences
        // asynchronously.
        if (b != null && h != null) {
            SharedPreferences sharedPref = h.getContext().getSharedPreferences("settings",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("userAgentType", b.userAgentType);
            editor.putBoolean("saveCookies", b.saveCookies);
            editor.putBoolean("videoFullScreen", b.videoFullScreen);
            editor.apply();
        }
    }


    public final int findTask(Object obj) {
        return taskQueue.findTask(obj);
    }

    public final void postTask(int taskId, Object obj) {
        taskQueue.postTask(taskId, obj);
    }

    public final void cancelTask(int taskId) {
        taskQueue.cancelTask(taskId);
    }

    public final void runTask(int taskId, AppConfig.ExecutionMode executionMode, Object... args) {
        taskQueue.runTask(taskId, executionMode, args);
    }

    public final void markReady() {
        this.ready = true;
    }

    public final boolean isReady() {
        return this.ready;
    }

    @Override
    public final void run() {
        Context c = getContext();
        BrowserSettings b = settings;
        ServerClient h = host;

        // The defaults apply on first launch; saveSettings writes these same three keys.
        SharedPreferences sharedPref = c.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        // 浏览器的App标识
        b.userAgentType = sharedPref.getInt("userAgentType", 1);
        // 是否记录Cookies数据
        b.saveCookies = sharedPref.getBoolean("saveCookies", true);
        // 视频播放全屏
        b.videoFullScreen = sharedPref.getBoolean("videoFullScreen", true);
        // 加载配置
        h.loadConfig();

        // At startup, download rows with status 2 or 3 are set to status 1.
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(1));
        c.getContentResolver().
                update(DownloadsContract.CONTENT_URI, values, "status=3 OR status=2", null);
    }


}
