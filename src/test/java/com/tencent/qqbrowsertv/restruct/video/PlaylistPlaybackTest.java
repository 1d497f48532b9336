/*
 * Drives the video player end to end under Robolectric. setUp writes small MP4 files into a
 * temporary folder, starts a local HTTP server on a free port and binds H5VideoService to get a
 * PlayerBridge. Each test registers a callback, sends a playlist through the bridge and starts the
 * activity from the intent the service fires. It then presses remote keys and advances the main
 * looper while the player's own threads load and play. The stops counter is written by the
 * callback, and every started controller is recorded so tearDown can destroy any that is still
 * alive before the server stops.
 */
package com.tencent.qqbrowsertv.restruct.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tencent.qqbrowsertv.AppHost;
import com.tencent.qqbrowsertv.AppState;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.service.H5VideoService;
import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.qqbrowsertv.service.PlayerBridge;
import com.tencent.qqbrowsertv.service.PlayerCallback;
import com.tencent.qqbrowsertv.video.VideoBasic;
import com.tencent.qqbrowsertv.video.VideoPlaybackStore;
import com.tencent.qqbrowsertv.view.MessageDialog;
import com.tencent.qqbrowsertv.view.PlayItemKeys;
import com.tencent.smtt.util.FileUtils;
import com.tencent.smtt.video.IMediaPlayer;
import com.tencent.smtt.video.SystemMediaPlayer;
import com.tencent.smtt.video.WonderPlayer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** A playlist handed to the player service plays in the player activity, as the browser hands it over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaylistPlaybackTest {
    /**
     * Each test gets a fresh folder that is removed after it, so files written here, including
     * late.mp4 written mid-test, never carry over to another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built with port 0 so the system picks a free port; its getUrl() is the base of every http
     * media URL in these tests.
     */
    private StandInServer server;
    private File media;
    private Application app;
    private PlayerBridge bridge;
    /**
     * Incremented by the callback's onPlaybackStopped. JUnit makes a new instance for each test
     * method, so it starts at zero in every test.
     */
    private int stops;
    /**
     * Every controller built by startController, so tearDown can reach activities a test left
     * running.
     */
    private final List<ActivityController<H5VideoPlayerActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        media = tmp.newFolder("media");
        // ep1 is 20000 ms and ep2 8000 ms, the durations written into each file's mvhd box. The
        // tests rely on these lengths: for example, 9 s of looper time runs past the end of ep2.
        writeMp4(new File(media, "ep1.mp4"), 20000, 300 * 1024);
        writeMp4(new File(media, "ep2.mp4"), 8000, 100 * 1024);
        Files.write(new File(media, "whitelist.txt").toPath(), "### hardware decoding\n".getBytes());
        System.setProperty("standin.media", media.getPath());
        server = new StandInServer(0);
        // The whitelist URL includes the port the server chose, so it can only be set after the
        // server is started.
        System.setProperty("player.whitelist.url", server.getUrl() + "/media/whitelist.txt");

        app = RuntimeEnvironment.getApplication();
        // The app state gets the Robolectric application and is marked started before the service
        // is created and bound.
        AppState.INSTANCE.setContext(app);
        AppState.INSTANCE.markStarted();
        AppHost.mountStorage();

        // the browser binds the service with its storage folders
        Intent bind = new Intent(app, H5VideoService.class)
                .putExtra("APP_STORAGE_DIR", "tencent/QQBrowserTV")
                .putExtra("VIDEO_CACHE_FOLDER_NAME", "Movie");
        H5VideoService service = Robolectric.setupService(H5VideoService.class);
        // The service's binder is wrapped as a PlayerBridge, so bridge calls run in-process, as
        // they would from a bound client.
        bridge = PlayerBridge.Stub.asInterface(service.onBind(bind));
    }

    @After
    public void tearDown() {
        // the system destroys a finished player; the service looks for a live one
        for (ActivityController<H5VideoPlayerActivity> controller : started) {
            // A test may already have destroyed its controller, as the double-back test does, so
            // only live activities are torn down here.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        server.stop();
    }

    @Test
    public void playlistPlaysOnNativePlayerStandInWithRemoteKeys() throws Exception {
        List<PlayListItem> list = new ArrayList<>();
        list.add(item("Show", 0, server.getUrl() + "/media/ep1.mp4"));
        list.add(item("Show", 1, server.getUrl() + "/media/ep2.mp4"));
        // Index 0 of a two-item list, so playback starts with ep1.
        H5VideoPlayerActivity activity = start(list, 0, 2);
        H5VideoIsolatePlayer player = activity.videoPlayer;

        waitFor(() -> player.isPlaying());
        // An http MP4 is expected to play on WonderPlayer, with the 20000 ms duration read from
        // the file's mvhd box.
        assertTrue(player.mediaPlayer instanceof WonderPlayer);
        assertEquals(20000, player.getDuration());
        // Playing over http must leave at least one file in the cache directory.
        File[] cached = new File(FileUtils.getCacheDir()).listFiles();
        assertTrue(cached != null && cached.length > 0);

        // ENTER toggles playback: the first press pauses and the second resumes.
        press(activity, KeyEvent.KEYCODE_ENTER);
        assertFalse(player.isPlaying());
        press(activity, KeyEvent.KEYCODE_ENTER);
        assertTrue(player.isPlaying());

        int before = player.getCurrentPosition();
        // DPAD_RIGHT seeks forward. After one more second of looper time, the position must be at
        // least 5000 ms past where it was before the key.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        idleFor(1000);
        waitFor(() -> player.getCurrentPosition() >= before + 5000);

        // 20 s of looper time runs past ep1's 20000 ms, so the activity moves to index 1 (ep2) and
        // the callback sees exactly one stop.
        idleFor(20000);
        waitFor(() -> player.isPlaying() && player.videoUrl.endsWith("ep2.mp4"));
        assertEquals(1, activity.currentIndex);
        assertEquals(1, stops);
    }

    @Test
    public void doubleBackSavesPositionAndReplayStartsFromIt() throws Exception {
        List<PlayListItem> list = new ArrayList<>();
        list.add(item("Film", -1, server.getUrl() + "/media/ep1.mp4"));
        // The controller is kept so this activity can be destroyed inside the test before the
        // replay starts.
        ActivityController<H5VideoPlayerActivity> first = startController(list, 0, 1, true);
        H5VideoPlayerActivity activity = first.get();
        waitFor(() -> activity.videoPlayer.isPlaying());
        // 6 s of looper time, so the stored position must be at least 6000 ms.
        idleFor(6000);

        // The first BACK leaves the activity running; the second finishes it and stores the
        // position.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        // The lookup uses getUrl(), which is read from the item. item() passes the /page/ form of
        // the address to the constructor and the /media/ form as the resolved URL.
        int saved = VideoPlaybackStore.getPlayTime(app.getContentResolver(), list.get(0).getUrl());
        assertTrue(saved >= 6000);
        first.pause().stop().destroy();

        // A new list with an equal item, so the replay must find the saved position through the
        // item's URL rather than through the earlier object.
        list = new ArrayList<>();
        list.add(item("Film", -1, server.getUrl() + "/media/ep1.mp4"));
        H5VideoPlayerActivity again = start(list, 0, 1);
        waitFor(() -> again.videoPlayer.isPlaying());
        assertTrue(again.videoPlayer.getCurrentPosition() >= saved);
    }

    @Test
    public void doubleBackInTheNextEpisodeSavesItsPosition() throws Exception {
        List<PlayListItem> list = new ArrayList<>();
        // ep2 (8 s) comes first and ep1 second, so after 9 s of looper time the list has moved on
        // to ep1.
        list.add(item("Show", 0, server.getUrl() + "/media/ep2.mp4"));
        list.add(item("Show", 1, server.getUrl() + "/media/ep1.mp4"));
        H5VideoPlayerActivity activity = start(list, 0, 2);
        waitFor(() -> activity.videoPlayer.isPlaying());
        idleFor(9000);
        waitFor(() -> activity.videoPlayer.isPlaying() && activity.videoPlayer.videoUrl.endsWith("ep1.mp4"));
        idleFor(4000);

        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        // The position is stored under PlayItemKeys' key for the second item, the one playing when
        // BACK was pressed. About 4 s have passed in it, and at least 3000 ms are required.
        assertTrue(VideoPlaybackStore.getPlayTime(app.getContentResolver(), PlayItemKeys.getKey(list.get(1))) >= 3000);
    }

    @Test
    public void enterAfterASeekFromPauseResumesPlayback() throws Exception {
        List<PlayListItem> list = new ArrayList<>();
        list.add(item("Film", -1, server.getUrl() + "/media/ep1.mp4"));
        H5VideoPlayerActivity activity = start(list, 0, 1);
        H5VideoIsolatePlayer player = activity.videoPlayer;
        waitFor(() -> player.isPlaying());
        idleFor(6000);

        // The sequence is pause, then a single BACK (which does not finish), then a seek back
        // while paused. The seek must leave playback paused, and the next ENTER must resume it.
        press(activity, KeyEvent.KEYCODE_ENTER);
        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(player.isPlaying());
        press(activity, KeyEvent.KEYCODE_ENTER);
        assertTrue(player.isPlaying());
    }

    @Test
    public void rtspItemPlaysOnSystemPlayer() throws Exception {
        // After this setup the system player's duration is expected to equal
        // AppHost.SYSTEM_PLAYER_DURATION.
        AppHost.playSystemPlayerSources();
        List<PlayListItem> list = new ArrayList<>();
        // The rtsp scheme must lead the activity to SystemMediaPlayer instead of WonderPlayer.
        list.add(item("Live", -1, "rtsp://127.0.0.1:1/live"));
        H5VideoPlayerActivity activity = start(list, 0, 1);
        waitFor(() -> activity.videoPlayer.isPlaying());
        assertTrue(activity.videoPlayer.mediaPlayer instanceof SystemMediaPlayer);
        assertEquals(AppHost.SYSTEM_PLAYER_DURATION, activity.videoPlayer.getDuration());
    }

    @Test
    public void missingVideoShowsErrorDialogAndRetryTriesAgain() throws Exception {
        List<PlayListItem> list = new ArrayList<>();
        // late.mp4 does not exist yet, so loading fails and an error dialog appears.
        list.add(item("Gone", -1, server.getUrl() + "/media/late.mp4"));
        H5VideoPlayerActivity activity = start(list, 0, 1);
        // The wait is for a showing dialog that has an OK button, not for any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.video_detect_failed),
                ((TextView) dialog.findViewById(R.id.browser_dialog_content)).getText().toString());

        // The file is written only after the error, so it is the retry from OK that finds it.
        writeMp4(new File(media, "late.mp4"), 9000, 50 * 1024);
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> activity.videoPlayer.isPlaying());
    }

    @Test
    public void videoHostThatWasDownPlaysOnRetry() throws Exception {
        int port;
        // Opening and closing a server socket on port 0 yields a port on which nothing listens
        // when the item starts.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        List<PlayListItem> list = new ArrayList<>();
        list.add(item("Late", -1, "http://127.0.0.1:" + port + "/media/ep2.mp4"));
        H5VideoPlayerActivity activity = start(list, 0, 1);
        // Up to 300 steps, each of 1 s looper time plus a short real sleep, until the retry dialog
        // appears.
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof MessageDialog); i++) {
            idleFor(1000);
            Thread.sleep(10);
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog);

        // A server comes up on the same port before OK is pressed, so the retry reaches it. It is
        // stopped in finally because tearDown only stops the main server.
        StandInServer late = new StandInServer(port);
        try {
            dialog.findViewById(R.id.ok).performClick();
            waitFor(() -> activity.videoPlayer.isPlaying());
        } finally {
            late.stop();
        }
    }

    @Test
    public void loadingThatNeverEndsTimesOutIntoRetryDialog() throws Exception {
        List<PlayListItem> list = new ArrayList<>();
        list.add(item("Slow", -1, server.getUrl() + "/media/ep2.mp4"));
        // its window is not shown, so no surface ever shows: the loading bar creeps to 99% and then gives up
        H5VideoPlayerActivity activity = startController(list, 0, 1, false).get();
        // Up to 300 steps of 1 s looper time, stopping as soon as the retry dialog appears.
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof MessageDialog); i++) {
            idleFor(1000);
            // the bar also counts the real time between its ticks
            Thread.sleep(10);
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog);
        assertEquals(app.getString(R.string.video_detect_failed),
                ((TextView) dialog.findViewById(R.id.browser_dialog_content)).getText().toString());
    }

    /**
     * Starts the activity with its window shown.
     */
    private H5VideoPlayerActivity start(List<PlayListItem> list, int index, int total) throws Exception {
        return startController(list, index, total, true).get();
    }

    /**
     * The test fails here if play() started no activity. Only when shown is true does visible()
     * attach the window.
     */
    private ActivityController<H5VideoPlayerActivity> startController(List<PlayListItem> list, int index, int total,
            boolean shown) throws Exception {
        // as the browser's playlist controller does: its callback first, then the list
        bridge.registerCallback(new PlayerCallback.Stub() {
            @Override
            public List getPlayList() {
                return new ArrayList();
            }

            @Override
            public void onPlaybackStopped() {
                // Counts stops for the playlist test's check that moving to the next episode
                // reports one stop.
                stops++;
            }
        });
        bridge.play(list, index, total);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<H5VideoPlayerActivity> controller =
                Robolectric.buildActivity(H5VideoPlayerActivity.class, intent).create().start().postCreate(null).resume();
        if (shown) {
            controller.visible();
        }
        this.started.add(controller);
        // Runs the startup work the activity posted, so the caller's first check sees it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Builds an item whose page URL is the media URL with /media/ replaced by /page/, and whose
     * resolved URL is the media URL itself. For example, .../media/ep1.mp4 gives .../page/ep1.mp4.
     * Tests pass -1 as the index for a single film and 0 or 1 for episodes.
     */
    private static PlayListItem item(String name, int index, String url) {
        VideoBasic video = new VideoBasic();
        video.setName(name);
        PlayListItem item = new PlayListItem(video, url.replace("/media/", "/page/"), 0);
        item.setPlayIndex(index);
        item.setResolvedUrl(url);
        return item;
    }

    /**
     * Sends a key down and then up, as a remote does, then drains the looper so the next assertion
     * sees the key's effect.
     */
    private static void press(H5VideoPlayerActivity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the looper's clock by ms, running delayed tasks due in that span; no real time
     * passes.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while the player's threads work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 20 s of real time. The looper is idled before each check so posted results
        // are seen, and the 20 ms sleep gives the player's threads time to work.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A minimal MP4: ftyp, moov with the movie header (duration) and a video track header (640x360), mdat. */
    public static void writeMp4(File file, int durationMs, int payload) throws IOException {
        // The moov body is built first so its size is known when its header is written.
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(moov);
        // mvhd box, 108 bytes: size and type, then version/flags, two time fields, a timescale of
        // 1000 so the duration is in ms, the duration, and 80 zero bytes. These fields fill the
        // 100-byte body.
        m.writeInt(8 + 100);
        m.writeBytes("mvhd");
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(1000);
        m.writeInt(durationMs);
        m.write(new byte[100 - 20]);
        // tkhd box, 92 bytes: version/flags and 72 zero bytes, then width and height in 16.16
        // fixed point (4 + 72 + 4 + 4 = 84).
        m.writeInt(8 + 84);
        m.writeBytes("tkhd");
        m.writeInt(0);
        m.write(new byte[72]);
        m.writeInt(640 << 16);
        m.writeInt(360 << 16);
        byte[] moovBody = moov.toByteArray();
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file.toPath()))) {
            // ftyp box, 20 bytes: size and type, major brand, minor version 512, and one
            // compatible brand.
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(512);
            out.writeBytes("isom");
            out.writeInt(8 + moovBody.length);
            out.writeBytes("moov");
            out.write(moovBody);
            // mdat box of payload bytes. The data comes from a Random seeded with the payload
            // size, so a given size always gives the same bytes.
            out.writeInt(8 + payload);
            out.writeBytes("mdat");
            byte[] data = new byte[payload];
            new java.util.Random(payload).nextBytes(data);
            out.write(data);
        }
    }
}
