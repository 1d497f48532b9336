package com.tencent.smtt.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.webkit.ValueCallback;

import com.tencent.qqbrowsertv.browser.loader.tasks.HttpFetchTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** The generic downloaders against the stand-in file host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private File media;
    private File out;

    @Before
    public void setUp() throws Exception {
        media = tmp.newFolder("media");
        out = tmp.newFolder("out");
        System.setProperty("standin.media", media.getPath());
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
        new Random(size).nextBytes(data);
        Files.write(new File(media, name).toPath(), data);
        return data;
    }

    @Test
    public void httpFetchTaskHandsPageTextToCallback() throws Exception {
        Files.write(new File(media, "page.txt").toPath(), "hello \u4f60\u597d".getBytes("UTF-8"));
        final String[] got = new String[1];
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

        assertEquals(0, downloader.download());
        assertArrayEquals(data, Files.readAllBytes(new File(downloader.getFullFilePath()).toPath()));
    }

    @Test
    public void syncDownloaderReportsHttpError() {
        SmttSyncDownloader downloader = new SmttSyncDownloader(url("/media/missing.txt"));
        downloader.setFilePath(out.getPath() + "/");

        assertEquals(6, downloader.download());
    }
}
