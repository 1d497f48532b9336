package com.tencent.qqbrowsertv.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.tencent.mtt.engine.video.H5VideoInfo;
import com.tencent.mtt.engine.video.IMediaController;
import com.tencent.mtt.engine.video.VideoViewClient;
import com.tencent.mtt.engine.video.WonderVideoProvider;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.browser.video.detect.TimedUrlDetector;
import com.tencent.qqbrowsertv.browser.video.detect.UrlCachingProvider;
import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.qqbrowsertv.util.ToastUtils;

/**
 * The app's provider for the full-screen H5 player (H5VideoViewActivity, extra
 * WONDER_VIDEO_FACTORY_PROVIDER). Its client shows the player's loading and error dialogs, and its
 * controller is the remote-control one. The activity builds one instance by name for each start.
 */
public final class TVWonderVideoProvider extends WonderVideoProvider {

    @Override
    public final VideoViewClient createVideoViewClient(Context context) {
        return new TVVideoViewClient();
    }

    @Override
    public final IMediaController createMediaController(Context context) {
        return new TVRemoteDevMediaController(context);
    }

    /**
     * The context handed to every callback is the player activity, which is both the loading and
     * the error listener.
     */
    static final class TVVideoViewClient extends VideoViewClient {
        private LoadingDialog loadingDialog;

        @Override
        public final void onShowInitLoading(Context context, String name, IInitLoadingListener listener) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context,
                        new PlayerListeners(listener, (IVideoErrorListener) context));
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.hide();
            }
            loadingDialog.showWithMessage(name);
        }

        @Override
        public final void onHideInitLoading(Context context) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        /**
         * No video address yet: the page the player was started from is resolved by the browser's
         * detector. A blank answer shows the detect-failed dialog.
         */
        @Override
        public final void onVideoDetectStart(final Context context, String name,
                final IInitLoadingListener listener) {
            onShowInitLoading(context, name, listener);
            H5VideoInfo info = ((Activity) context).getIntent().getParcelableExtra("VIDEO_INFO");
            new TimedUrlDetector(new UrlCachingProvider(info.mWebUrl, 0), info.mWebUrl).load(context,
                    new ValueCallback() {
                        @Override
                        public void onReceiveValue(final Object value) {
                            // the answer comes from the page's script thread
                            AppConfig.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.isEmpty((String) value)) {
                                        onSoDownloadFailed(context, ERROR_DOWNLOAD_DETECTOR_VIDEO_TYPE_NETWORK);
                                    } else {
                                        listener.onReceiveNewUrl((String) value, null, false);
                                    }
                                }
                            });
                        }
                    });
        }

        @Override
        public final void onShowConfirmQuit(Context context) {
            ToastUtils.showToast(context, R.string.exit_player_confirm, Toast.LENGTH_SHORT);
        }

        /**
         * errorCode is the player's code (what carries its detail), or one of the browser's own
         * dialog types (-100 to -109), which the dialogs take as they are. The dialogs pick the
         * others by the player's code, so it stands as both type and code.
         */
        @Override
        public final void onVideoErrorEvent(int errorCode, int what, boolean fromVideoPage,
                Context context, IVideoErrorListener listener) {
            onHideInitLoading(context);
            VideoErrorDialogs.showErrorDialog(context, errorCode, errorCode,
                    new PlayerListeners((IInitLoadingListener) context, listener));
        }

        @Override
        public final void onSoDownloadFailed(Context context, int state) {
            onVideoErrorEvent(state, 0, true, context, (IVideoErrorListener) context);
        }
    }

    /**
     * The player activity's two listeners as the one listener the loading and error dialogs take.
     * A page video has no playlist item.
     */
    static final class PlayerListeners implements VideoViewClient.IInitLoadingListener, PlayListSource {
        private final VideoViewClient.IInitLoadingListener loading;
        private final VideoViewClient.IVideoErrorListener errors;

        PlayerListeners(VideoViewClient.IInitLoadingListener loading,
                VideoViewClient.IVideoErrorListener errors) {
            this.loading = loading;
            this.errors = errors;
        }

        @Override
        public final void cancelInitLoading() {
            loading.cancelInitLoading();
        }

        @Override
        public final int getCurrentLoadingSpeed() {
            return loading.getCurrentLoadingSpeed();
        }

        @Override
        public final void onReceiveNewUrl(String url, String mime, boolean restartPlayer) {
            loading.onReceiveNewUrl(url, mime, restartPlayer);
        }

        @Override
        public final void retry() {
            errors.retry();
        }

        @Override
        public final void exitPlayer(VideoViewClient.PlayProgressStatus status) {
            errors.exitPlayer(status);
        }

        @Override
        public final void forceExitProcess() {
            errors.forceExitProcess();
        }

        @Override
        public final void swithSysIntentWithVideoType() {
            errors.swithSysIntentWithVideoType();
        }

        @Override
        public final PlayListItem getCurrentItem() {
            return null;
        }
    }
}
