/*
 * Robolectric tests for the full-screen H5 player, started the way the browser starts it. Each
 * test starts the app through AppHost with a local server that serves a page and a media folder
 * holding a 30 s MP4 and a whitelist. The page in the browser's NavigatorDialog asks for full
 * screen. The browser's startActivityForResult intent is captured and used to build
 * H5VideoViewActivity directly. onReceiveNewUrl then delivers the video address. The tests cover
 * playing, pausing and going back with the position stored, seeking after the surface is
 * recreated, the retry with software decoding after a native decoder error, and the error dialog
 * for a missing source.
 */
package com.tencent.mtt.engine.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.qqbrowsertv.AppHost;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.mediaplayer.LoadingDialog;
import com.tencent.qqbrowsertv.mediaplayer.TVRemoteDevMediaController;
import com.tencent.qqbrowsertv.mediaplayer.TVWonderVideoProvider;
import com.tencent.qqbrowsertv.video.VideoPlaybackStore;
import com.tencent.qqbrowsertv.view.MessageDialog;
import com.tencent.qqbrowsertv.view.NavigatorDialog;
import com.tencent.smtt.video.IMediaPlayer;
import com.tencent.smtt.video.WonderPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.tencent.qqbrowsertv.restruct.video.PlaylistPlaybackTest;

import server.StandInServer;

/** A page's video, asked for full screen in the web browser, plays in the full-screen H5 player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.SCREEN)
public class H5VideoViewActivityTest {
    /**
     * A new folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer media;
    private Activity browser;
    /**
     * Kept so tearDown can destroy a player the test left running.
     */
    private ActivityController<H5VideoViewActivity> player;
    /**
     * The intent the browser started, reused when the result is handed back to the browser.
     */
    private Intent request;

    @Before
    public void setUp() throws Exception {
        // The app talks to its server as soon as it starts, so this comes before AppHost.start().
        AppHost.startServer();
        File folder = tmp.newFolder("media");
        // The 30000 passed here is what the duration assertion in the first test expects.
        PlaylistPlaybackTest.writeMp4(new File(folder, "clip.mp4"), 30000, 200 * 1024);
        Files.write(new File(folder, "whitelist.txt").toPath(), "### hardware decoding\n".getBytes());
        // The property points at the temp folder only while this StandInServer is built; the
        // earlier value, or none, is restored right after.
        String served = System.getProperty("standin.media");
        System.setProperty("standin.media", folder.getPath());
        media = new StandInServer(0);
        if (served == null) {
            System.clearProperty("standin.media");
        } else {
            System.setProperty("standin.media", served);
        }
        // Replaces the whitelist address startServer set, and must come before AppHost.start() so
        // the app sees this test's server.
        System.setProperty("player.whitelist.url", media.getUrl() + "/media/whitelist.txt");
        browser = AppHost.start();
    }

    @After
    public void tearDown() {
        // player is null when a test never got to startFromPage, and may already be destroyed by a
        // test that finished it.
        if (player != null && !player.get().isDestroyed()) {
            player.pause().stop().destroy();
        }
        AppHost.stop();
        media.stop();
    }

    /**
     * The page in the browser dialog asks for full screen; the browser starts the player for
     * request 1 and the page's video address comes back from detection.
     */
    private H5VideoViewActivity startFromPage(String video) throws Exception {
        askFullScreen();
        // The browser must have started the player for result with request code 1.
        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        request = started.intent;
        assertEquals(H5VideoViewActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(TVWonderVideoProvider.class.getName(), request.getStringExtra("WONDER_VIDEO_FACTORY_PROVIDER"));
        assertEquals(TvBrowser.INSTANCE.getSettings().getUserAgent(), request.getStringExtra("VIDEO_UA"));
        H5VideoInfo info = request.getParcelableExtra("VIDEO_INFO");
        assertEquals(media.getUrl() + "/page", info.mWebUrl);
        // The video address is not in the intent yet; it arrives later through onReceiveNewUrl.
        assertNull(info.mVideoUrl);

        player = Robolectric.buildActivity(H5VideoViewActivity.class, request).setup();
        H5VideoViewActivity activity = player.get();
        AppHost.settle(100);
        // Until an address arrives the player shows its loading dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the browser's detector answers with the page's video
        activity.onReceiveNewUrl(media.getUrl() + video, "Clip", false);
        return activity;
    }

    /** The page in the browser dialog, once loaded, asks to show its video full screen. */
    private void askFullScreen() {
        browser.showDialog(1, NavigatorDialog.createArguments(media.getUrl() + "/page"));
        NavigatorDialog dialog = null;
        // Keeps the last NavigatorDialog among the shown dialogs.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            dialog = d instanceof NavigatorDialog ? (NavigatorDialog) d : dialog;
        }
        WebView page = ReflectionHelpers.getField(dialog, "webView");
        // Gives the page up to 50 × 100 ms = 5 s of looper time to load.
        for (int i = 0; i < 50 && page.getUrl() == null; i++) {
            AppHost.settle(100);
        }
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        // A blank view with a no-op callback is enough to trigger the full-screen request.
        chrome.onShowCustomView(new View(browser), () -> { });
    }

    private static void press(Activity activity, int keyCode) {
        // Down then up, as a remote sends a key; the 50 ms settle lets the work the keys post run.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppHost.settle(50);
    }

    @Test
    public void pageVideoPlaysFullScreenAndBackReturnsPositionTheBrowserStores() throws Exception {
        // With full-screen video turned off, the request must start no activity; the setting is
        // then turned back on for the real run.
        TvBrowser.INSTANCE.getSettings().videoFullScreen = false;
        askFullScreen();
        assertNull(shadowOf(browser).getNextStartedActivityForResult());
        TvBrowser.INSTANCE.getSettings().videoFullScreen = true;

        H5VideoViewActivity activity = startFromPage("/media/clip.mp4");
        PlaylistPlaybackTest.waitFor(() -> activity.mVideoView != null && activity.mVideoView.isPlaying());
        assertTrue(activity.mVideoView.mMediaPlayer instanceof WonderPlayer);
        assertTrue(activity.mMediaController instanceof TVRemoteDevMediaController);
        assertEquals(30000, activity.mVideoView.getDuration());
        // Once playing, the loading dialog is gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // ENTER toggles between pause and play.
        press(activity, KeyEvent.KEYCODE_ENTER);
        assertFalse(activity.mVideoView.isPlaying());
        press(activity, KeyEvent.KEYCODE_ENTER);
        assertTrue(activity.mVideoView.isPlaying());
        // Plays 5 s, so the stored play time must be at least 5000.
        AppHost.settle(5000);
        // the screen is unlocked: the system lists no running tasks, so the player just plays on
        browser.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHost.settle(50);
        assertTrue(activity.mVideoView.isPlaying());

        // The first BACK does not finish the player; the second does.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(100, shadowOf(activity).getResultCode());
        // The player was built here, outside AppHost's activity stack, so the test hands its
        // result to the browser itself.
        shadowOf(browser).receiveResult(request, shadowOf(activity).getResultCode(), result);
        // The browser stores the play time under the video's address.
        int saved = VideoPlaybackStore.getPlayTime(browser.getContentResolver(), media.getUrl() + "/media/clip.mp4");
        assertTrue("saved " + saved, saved >= 5000);
    }

    @Test
    public void seekAfterTheSurfaceCameBackWhilePausedGoesToTheAskedPosition() throws Exception {
        H5VideoViewActivity activity = startFromPage("/media/clip.mp4");
        PlaylistPlaybackTest.waitFor(() -> activity.mVideoView != null && activity.mVideoView.isPlaying());
        AppHost.settle(3000);
        press(activity, KeyEvent.KEYCODE_ENTER);
        int paused = activity.mVideoView.getCurrentPosition();
        // the view leaves the screen and comes back; the window takes its surface and gives a new one
        activity.mVideoView.setVisibility(View.GONE);
        AppHost.settle(100);
        activity.mVideoView.setVisibility(View.VISIBLE);
        AppHost.settle(100);

        // Example: paused at 3000, the seek asks for 13000, well inside the 30000 ms clip.
        activity.mVideoView.seekTo(paused + 10000);
        AppHost.settle(500);
        assertTrue(activity.mVideoView.getCurrentPosition() >= paused + 10000);
    }

    @Test
    public void innerPlayerErrorRetriesWithSoftwareDecoding() throws Exception {
        H5VideoViewActivity activity = startFromPage("/media/clip.mp4");
        PlaylistPlaybackTest.waitFor(() -> activity.mVideoView != null && activity.mVideoView.isPlaying());
        AppHost.settle(3000);
        // Kept so the test can check that a new player replaced it.
        IMediaPlayer first = activity.mVideoView.mMediaPlayer;

        // the native decoder fails to start its video decoder
        ReflectionHelpers.callStaticMethod(WonderPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(first)),
                ClassParameter.from(int.class, 100),
                ClassParameter.from(int.class, VideoViewClient.WONDER_ERR_VIDEODEC_START),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, null));
        // the view is hidden and taken off the screen; the window takes its surface away at once
        while (activity.mVideoView.getParent() != null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The position reached before the error is kept for the retry.
        assertTrue(activity.mVideoInfo.mLastPlayTime >= 3000);

        // the view comes back on the screen with a new surface, and a new player plays on it
        PlaylistPlaybackTest.waitFor(() -> activity.mVideoView.getParent() != null
                && activity.mVideoView.mMediaPlayer != first && activity.mVideoView.isPlaying());
        assertNotSame(first, activity.mVideoView.mMediaPlayer);
        // The retry runs with software decoding and resumes from the kept position, without an
        // error dialog or finishing.
        assertEquals(IMediaPlayer.DecodeType.SOFTWARE, activity.mWonderPlayerSession.getVideoDecodeType());
        assertTrue(activity.mVideoView.getCurrentPosition() >= 3000);
        assertFalse(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }

    @Test
    public void missingSourceShowsErrorThroughProviderClientAndExitEnds() throws Exception {
        // No gone.mp4 is written to the media folder, so the source cannot be played.
        H5VideoViewActivity activity = startFromPage("/media/gone.mp4");
        PlaylistPlaybackTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(browser.getString(R.string.video_detect_failed),
                ((TextView) error.findViewById(R.id.browser_dialog_content)).getText().toString());
        // The error result code 101 is set while the dialog is still showing.
        assertEquals(101, shadowOf(activity).getResultCode());

        // Cancel both closes the dialog and finishes the player.
        error.findViewById(R.id.cancel).performClick();
        assertFalse(error.isShowing());
        assertTrue(activity.isFinishing());
    }
}
