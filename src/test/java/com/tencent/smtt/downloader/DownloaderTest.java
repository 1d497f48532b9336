/*
 * Exercises the HTTP fetch task and the sync and stream downloaders against a StandInServer on a
 * free port, which serves files that the tests write into a temporary media folder. Each test
 * writes random bytes of a chosen size, downloads them through the code under test into the out
 * folder, and compares the bytes. Stream downloads finish asynchronously, so a Listener counts
 * completions on a latch, and the test waits on it before reading the file.
 */
package com.tencent.smtt.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.ValueCallback;

import com.tencent.qqbrowsertv.browser.loader.tasks.HttpFetchTask;
import com.tencent.smtt.util.Md5Util;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** The generic and stream downloaders, as the video cache and the player backend use them, against the stand-in file host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloaderTest {
    /**
     * JUnit creates the folders for each test and deletes them afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private File media;
    private File out;

    @Before
    public void setUp() throws Exception {
        media = tmp.newFolder("media");
        out = tmp.newFolder("out");
        // Set before the server is built, so that the server created next serves this test's media
        // folder.
        System.setProperty("standin.media", media.getPath());
        // Port 0 lets the system pick a free port; getUrl supplies the actual address.
        server = new StandInServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String url(String path) {
        return server.getUrl() + path;
    }

    private byte[] mediaFile(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content repeatable for a given size and different
        // across sizes.
        new Random(size).nextBytes(data);
        Files.write(new File(media, name).toPath(), data);
        return data;
    }

    @Test
    public void httpFetchTaskHandsPageTextToCallback() throws Exception {
        // The text includes two non-ASCII characters written as UTF-8, so the match holds only if
        // the fetched bytes are decoded as UTF-8.
        Files.write(new File(media, "page.txt").toPath(), "hello \u4f60\u597d".getBytes("UTF-8"));
        final String[] got = new String[1];
        // run() is called on this thread, and got[0] is read right after it, so the callback has
        // to fire before run() returns.
        new HttpFetchTask(url("/media/page.txt"), new ValueCallback() {
            public void onReceiveValue(Object value) {
                got[0] = (String) value;
            }
        }, null).run();

        assertEquals("hello \u4f60\u597d", got[0]);
    }

    @Test
    public void syncDownloaderSavesWholeFile() throws Exception {
        byte[] data = mediaFile("backend_version.txt", 20000);
        SmttSyncDownloader downloader = new SmttSyncDownloader(url("/media/backend_version.txt"));
        downloader.setFilePath(out.getPath() + "/");
        downloader.setFileName("backend_version.txt");

        // 0 is the success result; getFullFilePath joins the path set above, which ends with a
        // slash, and the file name.
        assertEquals(0, downloader.download());
        assertArrayEquals(data, Files.readAllBytes(new File(downloader.getFullFilePath()).toPath()));
    }

    @Test
    public void syncDownloaderReportsHttpError() {
        SmttSyncDownloader downloader = new SmttSyncDownloader(url("/media/missing.txt"));
        downloader.setFilePath(out.getPath() + "/");

        // 6 is the result expected when the server has no such file.
        assertEquals(6, downloader.download());
    }

    /** Records the callbacks of stream downloaders and waits for their completions. */
    static final class Listener implements SmttDownloaderBase.SmttDownloaderBaseListener {
        final CountDownLatch done;
        volatile String jumpUrl;
        volatile int error;
        volatile boolean failed;

        Listener(int downloads) {
            // Counts down once per completion, so the test waits for all the downloads it started.
            done = new CountDownLatch(downloads);
        }

        public void onHttpStatus(SmttDownloaderBase d, int status) {
        }

        public void onJumpUrl(SmttDownloaderBase d, String url) {
            jumpUrl = url;
        }

        public void onProgress(SmttDownloaderBase d, long loaded, long total) {
        }

        public void onCompletion(SmttDownloaderBase d, long loaded, long total, boolean needDelete) {
            // needDelete marks a failed download; the |= keeps a failure from any earlier
            // completion.
            failed |= needDelete;
            done.countDown();
        }

        public void onError(SmttDownloaderBase d, int errorCode) {
            error = errorCode;
        }

        public void checkDeleteSpace(SmttDownloaderBase d) {
        }
    }

    @Test
    public void streamDownloadersFillOneFileInRangedParts() throws Exception {
        byte[] data = mediaFile("clip", 300000);
        String url = url("/media/clip");
        Listener listener = new Listener(2);
        // two closed ranges written at their offsets of one file, as the MP4 cache splits a video;
        // without a given name the file is named by the URL's md5 (here with no extension)
        long half = 150000;
        // Each part passes its start twice and then its length: {0, 150000} and {150000, 300000 -
        // 150000 = 150000}, which together cover the file exactly.
        long[][] parts = {{0, half}, {half, data.length - half}};
        for (long[] part : parts) {
            SmttStreamDownloader d = new SmttStreamDownloader(url, null, part[0], part[0], part[1]);
            d.setFilePath(out.getPath() + "/");
            d.setListener(listener);
            d.download(3);
        }

        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        assertFalse(listener.failed);
        // No name was set, so both parts write into the file named by the URL's md5.
        assertArrayEquals(data, Files.readAllBytes(new File(out, Md5Util.md5(url)).toPath()));
    }

    @Test
    public void streamDownloaderFollowsAndReportsRedirect() throws Exception {
        byte[] data = mediaFile("moved.mp4", 50000);
        Listener listener = new Listener(1);
        // With -1 in place of a part length, the whole 50000-byte file is expected.
        SmttStreamDownloader d = new SmttStreamDownloader(url("/redirect/moved.mp4"), null, 0, 0, -1);
        d.setFilePath(out.getPath() + "/");
        d.setFileName("moved.mp4");
        d.setListener(listener);
        d.download(3);

        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        assertFalse(listener.failed);
        // onJumpUrl reports the redirect target, which must be the media path the redirect points
        // to.
        assertEquals(url("/media/moved.mp4"), listener.jumpUrl);
        assertArrayEquals(data, Files.readAllBytes(new File(out, "moved.mp4").toPath()));
    }
}
