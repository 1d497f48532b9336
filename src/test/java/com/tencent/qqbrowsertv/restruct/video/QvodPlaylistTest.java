package com.tencent.qqbrowsertv.restruct.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.solletia.player.core.p2p.IP2PManager;
import com.solletia.player.core.p2p.service.P2PService;
import com.solletia.player.core.player.NativePlayerWrapper;
import com.tencent.qqbrowsertv.AppHost;
import com.tencent.qqbrowsertv.AppState;
import com.tencent.qqbrowsertv.service.H5VideoService;
import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.qqbrowsertv.service.PlayerBridge;
import com.tencent.qqbrowsertv.service.PlayerCallback;
import com.tencent.qqbrowsertv.video.VideoBasic;
import com.tencent.qqbrowsertv.view.MessageDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** A qvod:// item of a playlist plays on the QVOD player through the P2P service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QvodPlaylistTest {
    /**
     * Used both inside the item's resolved URL and as the name of the cache file compared at the
     * end.
     */
    static final String SHA1 = "DFCA278B1D53078671C8FC5B0E1998E3299CEDB5";

    private StandInServer server;
    /**
     * Kept as a field so tearDown can destroy the activity when the test fails before the activity
     * finishes.
     */
    private ActivityController<H5VideoPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        // The URL includes the port the server chose, so the property can only be set after the
        // server starts.
        System.setProperty("videoapp.server", server.getUrl());
        AppHost.mountStorage();
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Stopped after the activity is gone and before the server, in every test outcome.
        NativePlayerWrapper.stopP2pService();
        server.stop();
    }

    @Test
    public void qvodItemStartsTheP2PServiceAndPlaysToTheEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.INSTANCE.setContext(app);
        AppState.INSTANCE.markStarted();
        // the host: the P2P service with its binder, bound with the extras the app sends
        Intent p2p = new Intent(app, P2PService.class)
                .putExtra(IP2PManager.KEY_STARTED_BY_OFFICAL_APP, false)
                .putExtra(IP2PManager.P2P_LIB_PATH, app.getApplicationInfo().dataDir + "/lib/");
        P2PService p2pService = Robolectric.buildService(P2PService.class, p2p).create().get();
        // Registering the binder makes a bindService call for P2PService receive this service's
        // binder in Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, P2PService.class), p2pService.onBind(p2p));

        H5VideoService service = Robolectric.setupService(H5VideoService.class);
        PlayerBridge bridge = PlayerBridge.Stub.asInterface(service.onBind(new Intent(app, H5VideoService.class)
                .putExtra("APP_STORAGE_DIR", "tencent/QQBrowserTV").putExtra("VIDEO_CACHE_FOLDER_NAME", "Movie")));
        bridge.registerCallback(new PlayerCallback.Stub() {
            public List getPlayList() {
                return new ArrayList();
            }

            public void onPlaybackStopped() {
            }
        });
        VideoBasic video = new VideoBasic();
        video.setName("Film");
        PlayListItem item = new PlayListItem(video, "http://page.example/film", 0);
        item.setPlayIndex(-1);
        item.setResolvedUrl("qvod://40000|" + SHA1 + "|demo.rmvb|");
        List<PlayListItem> list = new ArrayList<>();
        list.add(item);
        bridge.play(list, 0, 1);
        // setup() runs create, start, postCreate, resume and visible in one call, so the window is
        // shown.
        controller = Robolectric.buildActivity(H5VideoPlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        H5VideoPlayerActivity activity = controller.get();

        waitFor(() -> activity.videoPlayer.mediaPlayer instanceof NativePlayerWrapper);
        // the task downloads from the seed while the QVOD player plays it; at its end the player closes
        waitFor(() -> activity.isFinishing());
        // No retry dialog may have appeared during the whole run.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        // The cache file is named after the hash and must equal the seed file exactly.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/p2p/seeds/demo_clip.rmvb").toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "qvod/cache/" + SHA1).toPath()));
        // start (type 30) and device (29) stats; the server keeps only valid JSON with a valid CRC
        waitFor(() -> server.getP2PRoutes().reports().size() == 2);
        String reports = String.join("\n", server.getP2PRoutes().reports());
        assertTrue(reports.contains("\"0\":30") && reports.contains("\"0\":29") && reports.contains("\"61\":\"acoqqllq\""));
    }

    /**
     * Unlike the loop in PlaylistPlaybackTest, this checks the condition before idling, so a
     * condition that already holds returns at once. The limit is 20 s of real time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
