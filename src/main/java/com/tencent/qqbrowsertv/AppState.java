/*
 * Holds process-wide state in one shared instance: the application Context, a started flag, a
 * PlayerCallback and the current H5VideoPlayerActivity. Callers store and read these through plain
 * setters and getters with no locking. clearActivity drops the stored activity only when the
 * caller passes an equal one, so an activity that closes after a newer one has registered leaves
 * the newer reference in place.
 */
package com.tencent.qqbrowsertv;

import android.content.Context;

import com.tencent.qqbrowsertv.restruct.video.H5VideoPlayerActivity;
import com.tencent.qqbrowsertv.service.PlayerCallback;

public final class AppState {

    public static final AppState INSTANCE = new AppState();

    private Context appContext;

    private boolean started = false;

    private PlayerCallback playerCallback = null;

    private H5VideoPlayerActivity videoActivity = null;

    private AppState() {
    }

    public final void setContext(Context context) {
        appContext = context;
    }

    public static void reset() {

    }

    public final Context getContext() {
        return appContext;
    }

    public final void markStarted() {
        this.started = true;
    }

    public final boolean isStarted() {
        return this.started;
    }

    public final void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public final PlayerCallback getPlayerCallback() {
        return playerCallback;
    }

    public final void setActivity(H5VideoPlayerActivity activity) {
        this.videoActivity = activity;
    }

    public final void clearActivity(H5VideoPlayerActivity activity) {
        if (videoActivity != null && videoActivity.equals(activity)) {
            videoActivity = null;
        }
    }

    public final H5VideoPlayerActivity getActivity() {
        return videoActivity;
    }
}
