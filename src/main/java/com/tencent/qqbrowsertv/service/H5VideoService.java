/*
 * Exposes the player bridge to bound clients and turns their calls into actions on the shared
 * H5VideoPlayerActivity. onBind creates one PlayerBridgeBinder and configures FileUtils from the
 * first binding intent's extras, and later binds get that same binder. Callback and activity state
 * live in AppState.INSTANCE. play and hidePlayer act on whatever activity is registered there, and
 * play starts a new activity when none is.
 */
package com.tencent.qqbrowsertv.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tencent.smtt.util.FileUtils;
import com.tencent.qqbrowsertv.AppState;
import com.tencent.qqbrowsertv.restruct.video.H5VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class H5VideoService extends Service {

    /**
     * Created lazily on the first bind and shared by every later client. The extras of later bind
     * intents are never read.
     */
    private PlayerBridgeBinder playerBridge;

    @Override
    public IBinder onBind(Intent intent) {
        if (playerBridge == null) {
            Log.i(getClass().getName(), "H5VideoService::onBind !!!");
            String dir = intent.getStringExtra("APP_STORAGE_DIR");
            String dirCache = intent.getStringExtra("VIDEO_CACHE_FOLDER_NAME");

            playerBridge = new PlayerBridgeBinder();
            FileUtils.setAppDir(dir);
            FileUtils.setCacheDir(dirCache);
        }

        return playerBridge;
    }

    @Override
    public void onDestroy() {
        Log.i(getClass().getName(), "H5VideoService::onDestroy !!!");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(getClass().getName(), "H5VideoService::onUnbind !!!");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(getClass().getName(), "H5VideoService::onRebind !!!");
        super.onRebind(intent);
    }

    /**
     * Runs incoming bridge calls. For a remote caller these arrive on a binder thread; a
     * same-process caller runs them on its own thread.
     */
    public final class PlayerBridgeBinder extends PlayerBridge.Stub {

        @Override
        public final void registerCallback(PlayerCallback callback) {
            AppState.INSTANCE.setPlayerCallback(callback);
        }

        @Override
        public final void unregisterCallback() {
            AppState.INSTANCE.setPlayerCallback(null);
        }

        /**
         * With no registered activity, copies the list into an intent and starts
         * H5VideoPlayerActivity. A Service context needs FLAG_ACTIVITY_NEW_TASK to start an
         * activity. Otherwise the running activity is handed the new list. The long index and
         * count are narrowed by an int cast for the extras, so values beyond int range wrap.
         */
        @Override
        public final void play(List playList, long playIndex, long totalQty) {
            H5VideoPlayerActivity activity = AppState.INSTANCE.getActivity();

            if (activity == null) {

                Intent param = new Intent(AppState.INSTANCE.getContext(), H5VideoPlayerActivity.class);

                param.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // putParcelableArrayListExtra takes an ArrayList, so the incoming List is copied
                // element by element, and each element must be Parcelable.
                ArrayList items = new ArrayList();

                for (Object item : playList) {
                    items.add(item);
                }

                param.putParcelableArrayListExtra("PLAY_LIST", items);
                param.putExtra("PLAY_INDEX", (int) playIndex);
                param.putExtra("PLAY_REL_EPISODE_COUNT", (int) totalQty);

                H5VideoService.this.startActivity(param);

            } else {
                // A copy, as across processes: in one process the caller's own list arrives here
                activity.updatePlayList(new ArrayList(playList), playIndex, totalQty);
            }

        }

        @Override
        public final void hidePlayer() {
            H5VideoPlayerActivity activity = AppState.INSTANCE.getActivity();

            // Does nothing when no activity is registered.
            if (activity != null) {
                activity.requestExit();
            }
        }

    }
}
