/*
 * Tests the offline download task and the playback cache in WonderCacheManager against a
 * StandInServer that serves a media folder on Robolectric's external storage. setUp fakes 1 GB of
 * free space through ShadowStatFs, sets the app and cache directories, and starts the server.
 * download() drives a VideoDownloadTask through its state listener until it reaches an end state.
 * The player tests call seek and fillBuffer through reflection in the order the player uses them,
 * and the cleanup test shrinks free space so that old cache folders are removed.
 */
package com.tencent.smtt.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.tencent.download.cache.DownloadTask;
import com.tencent.download.cache.TaskInfo;
import com.tencent.download.cache.VideoDownloadTask;
import com.tencent.smtt.util.FileUtils;
import com.tencent.smtt.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import server.StandInServer;

/** The video cache and the offline video download against the stand-in video host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoCacheTest {
    private static final long GB = 1L << 30;

    private StandInServer server;
    private File media;
    private File saveDir;

    @Before
    public void setUp() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Free space is registered before anything touches storage, so every test starts with 1 GB
        // available.
        setFreeSpace(GB);
        // what the video service sets before the player starts
        FileUtils.setAppDir("tencent/QQBrowserTV");
        FileUtils.setCacheDir("Movie");
        media = new File(storage, "stand-in-media");
        media.mkdirs();
        saveDir = new File(FileUtils.getDownloadDir());
        System.setProperty("standin.media", media.getPath());
        server = new StandInServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void setFreeSpace(long bytes) {
        // With 4096-byte blocks, 1 GB is 262144 blocks; total is registered as twice that, with
        // free and available equal to it. The int cast holds for sizes below 8 TB.
        int blocks = (int) (bytes / 4096);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    private String url(String path) {
        return server.getUrl() + path;
    }

    private byte[] mediaFile(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File f = new File(media, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return data;
    }

    /** Starts a download task as the download manager does and waits for it to end. */
    private VideoDownloadTask download(String url, String fileName, boolean hls) throws Exception {
        // Status changes may arrive on the task's own threads, and the blocking queue hands them
        // to this thread in order.
        final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
        VideoDownloadTask task = new VideoDownloadTask();
        TaskInfo info = task.getTaskInfo();
        info.url = url;
        info.fileName = fileName;
        info.savePath = saveDir.getPath();
        task.setDownloadFlag(hls);
        task.setStateListener(new DownloadTask.StateListener() {
            public void onStateChanged(DownloadTask t) {
                states.add(t.getStatus());
            }
        });
        task.startJob();
        // Each poll waits up to 30 s; the loop returns on status 3 or 5, the values the success
        // and failure tests expect, and 30 s with no change ends in an AssertionError.
        for (Integer s = states.poll(30, TimeUnit.SECONDS); s != null; s = states.poll(30, TimeUnit.SECONDS)) {
            if (s == 3 || s == 5) {
                return task;
            }
        }
        throw new AssertionError("download did not end, status " + task.getStatus());
    }

    @Test
    public void mp4DownloadSavesFile() throws Exception {
        byte[] data = mediaFile("movie.mp4", 3 * 1024 * 1024);

        VideoDownloadTask task = download(url("/media/movie.mp4"), "movie.mp4", false);

        assertEquals(3, task.getStatus());
        // totalSize must equal the 3 MiB served, so the size is taken from the full response.
        assertEquals(data.length, task.getTaskInfo().totalSize);
        assertArrayEquals(data, Files.readAllBytes(new File(saveDir, "movie.mp4").toPath()));
    }

    @Test
    public void hlsDownloadWritesLocalPlaylistOfSegments() throws Exception {
        List<byte[]> segments = new ArrayList<byte[]>();
        // Only the hi variant exists on disk; the master lists lo at 200000 and hi at 900000
        // bandwidth, so the download succeeds only by picking the higher-bandwidth variant.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:8\n");
        for (int i = 0; i < 3; i++) {
            // Sizes 40000, 40001 and 40002 seed different random content, so a segment saved in
            // the wrong place would not match.
            segments.add(mediaFile("show/hi/s" + i + ".ts", 40000 + i));
            playlist.append("#EXTINF:7.5,\ns").append(i).append(".ts\n");
        }
        playlist.append("#EXT-X-ENDLIST\n");
        Files.write(new File(media, "show/hi/index.m3u8").toPath(), playlist.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(media, "show/master.m3u8").toPath(),
                ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=200000\nlo/index.m3u8\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=900000\nhi/index.m3u8\n").getBytes(StandardCharsets.UTF_8));

        VideoDownloadTask task = download(url("/media/show/master.m3u8"), "show.m3u8", true);

        assertEquals(3, task.getStatus());
        List<String> local = Files.readAllLines(new File(saveDir, "show.m3u8").toPath());
        List<String> paths = new ArrayList<String>();
        for (String line : local) {
            if (line.startsWith("file://")) {
                paths.add(line.substring("file://".length()));
            }
        }
        assertEquals(3, paths.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(segments.get(i), Files.readAllBytes(new File(paths.get(i)).toPath()));
        }
    }

    @Test
    public void serverErrorFailsDownload() throws Exception {
        // gone.mp4 is never written, so the server fails the request, and the download must leave
        // no file behind.
        VideoDownloadTask task = download(url("/media/gone.mp4"), "gone.mp4", false);

        assertEquals(5, task.getStatus());
        assertFalse(new File(saveDir, "gone.mp4").exists());
    }

    @Test
    public void playerReadsThroughSeekAndFillBuffer() throws Exception {
        byte[] data = mediaFile("stream.mp4", 2 * 1024 * 1024);
        String url = url("/media/stream.mp4");
        // getDeclaredMethod needs the exact parameter types, and setAccessible allows the call
        // whatever the methods' access.
        Method seek = WonderCacheManager.class.getDeclaredMethod("seek", String.class, int.class, long.class, int.class);
        Method fill = WonderCacheManager.class.getDeclaredMethod("fillBuffer", String.class, byte[].class, int.class);
        seek.setAccessible(true);
        fill.setAccessible(true);

        // the calls the player library makes: start, size, seek to 0, then read until the end
        WonderCacheManager.startDownload(url, "stream.mp4", FileUtils.getCacheDir(), 0, null, 0);
        // A seek with 0x10000 as the last argument returns the total length, which must be 2 MiB
        // as a long.
        assertEquals((long) data.length, seek.invoke(null, url, 0, 0L, 0x10000));
        seek.invoke(null, url, 0, 0L, 0);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        // A return of 0 ends the loop at the end of data; any negative return fails the test, and
        // positive counts are appended.
        for (int n = (Integer) fill.invoke(null, url, buffer, buffer.length); n != 0;
                n = (Integer) fill.invoke(null, url, buffer, buffer.length)) {
            assertTrue("fillBuffer failed: " + n, n > 0);
            read.write(buffer, 0, n);
        }
        WonderCacheManager.stop(url, 0);

        assertArrayEquals(data, read.toByteArray());
    }

    @Test
    public void unknownTypeStreamsWithoutCache() throws Exception {
        byte[] data = mediaFile("live", 300000);
        String url = url("/media/live");
        Method fill = WonderCacheManager.class.getDeclaredMethod("fillBuffer", String.class, byte[].class, int.class);
        fill.setAccessible(true);

        // type -1: the connect result comes back at once, reads go through the routine thread
        assertEquals(0, WonderCacheManager.startDownload(url, null, null, -1, null, 0));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        // Unlike the cached read, this loop ends on any result of 0 or below.
        for (int n = (Integer) fill.invoke(null, url, buffer, buffer.length); n > 0;
                n = (Integer) fill.invoke(null, url, buffer, buffer.length)) {
            read.write(buffer, 0, n);
        }
        WonderCacheManager.stop(url, 0);

        assertArrayEquals(data, read.toByteArray());
    }

    @Test
    public void spaceCleanupRemovesOldCachesAndKeepsCurrent() throws Exception {
        File cache = new File(FileUtils.getCacheDir());
        // Named like a cache folder, a dot followed by 32 hex digits, so the cleanup treats it as
        // an old cache.
        File old = new File(cache, ".0123456789abcdef0123456789abcdef");
        old.mkdirs();
        Files.write(new File(old, "0.ts").toPath(), new byte[1000]);
        mediaFile("current.mp4", 200000);
        String url = url("/media/current.mp4");
        // The folder of the current download is the dot plus the md5 of its URL, and it must
        // survive the cleanup.
        File current = new File(cache, "." + Md5Util.md5(url));
        // Free space drops from 1 GB to 100 MiB before the download, and the test expects that
        // drop to start the cleanup.
        setFreeSpace(100L * 1024 * 1024);

        WonderCacheManager.startDownload(url, "current.mp4", cache.getPath(), 0, null, 0);

        // The cleanup runs in the background, so this waits up to 200 × 50 ms = 10 s for the old
        // folder to go.
        for (int i = 0; i < 200 && old.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(old.exists());
        assertTrue(current.isDirectory());
        WonderCacheManager.stop(url, 0);
    }
}
