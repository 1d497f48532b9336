package com.tencent.qqbrowsertv.restruct.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tencent.qqbrowsertv.AppHost;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.qqbrowsertv.video.VideoBasic;
import com.tencent.smtt.video.WonderPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

import server.StandInServer;

/** The browser, as the launcher starts it, hands a playlist to the player, which plays its first item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.SCREEN)
public class PlayFromBrowserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer media;
    private ActivityController<H5VideoPlayerActivity> player;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        File folder = tmp.newFolder("media");
        // The file is written with PlaylistPlaybackTest's helper.
        PlaylistPlaybackTest.writeMp4(new File(folder, "ep1.mp4"), 20000, 100 * 1024);
        String served = System.getProperty("standin.media");
        System.setProperty("standin.media", folder.getPath());
        media = new StandInServer(0);
        if (served == null) {
            System.clearProperty("standin.media");
        } else {
            System.setProperty("standin.media", served);
        }
        System.setProperty("player.whitelist.url", media.getUrl() + "/media/whitelist.txt");
    }

    @After
    public void tearDown() {
        // Null when the test failed before the player activity was built.
        if (player != null) {
            player.pause().stop().destroy();
        }
        AppHost.stop();
        media.stop();
    }

    @Test
    public void playlistFromTheBrowserPlaysItsFirstItem() throws Exception {
        Activity browser = AppHost.start();
        List<PlayListItem> list = new ArrayList<>();
        // Two items with play indexes 0 and 1 and separate page URLs, both resolved to the same
        // ep1.mp4.
        for (int i = 0; i < 2; i++) {
            VideoBasic video = new VideoBasic();
            video.setName("Show");
            PlayListItem item = new PlayListItem(video, media.getUrl() + "/page/" + i, 0);
            item.setPlayIndex(i);
            item.setResolvedUrl(media.getUrl() + "/media/ep1.mp4");
            list.add(item);
        }
        // as the video detail page hands over its episodes
        TvBrowser.INSTANCE.getVideoManager().play(browser, list, 0);
        // After a 500 ms settle the video manager reports itself active.
        AppHost.settle(500);
        assertTrue(TvBrowser.INSTANCE.getVideoManager().active);

        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the started activity instead of launching it; the test builds the
        // player from that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(H5VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The episode count extra equals the list's two items; -1 would mean the extra is missing.
        assertEquals(2, intent.getIntExtra("PLAY_REL_EPISODE_COUNT", -1));
        // setup takes the activity through create, start and resume, and the controller is kept so
        // tearDown can wind it down.
        player = Robolectric.buildActivity(H5VideoPlayerActivity.class, intent).setup();
        H5VideoPlayerActivity activity = player.get();
        // Waits until playback has begun; the player must be a WonderPlayer on index 0, the index
        // passed to play.
        PlaylistPlaybackTest.waitFor(() -> activity.videoPlayer.isPlaying());
        assertTrue(activity.videoPlayer.mediaPlayer instanceof WonderPlayer);
        assertEquals(0, activity.currentIndex);
    }
}
