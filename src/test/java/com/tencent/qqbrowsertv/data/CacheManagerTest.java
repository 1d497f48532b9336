package com.tencent.qqbrowsertv.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.tencent.qqbrowsertv.data.CacheManager.DownloadRecord;
import com.tencent.qqbrowsertv.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private File media;
    private CacheManager manager;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() throws Exception {
        int blocks = (1 << 30) / 4096;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
        media = tmp.newFolder("media");
        System.setProperty("standin.media", media.getPath());
        server = new StandInServer(0);
        manager = new CacheManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private byte[] mediaFile(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(new File(media, name).toPath(), data);
        return data;
    }

    private DownloadRecord row(long id) {
        Cursor c = resolver.query(DownloadsContract.CONTENT_URI, null, "_id=" + id, null, null);
        DownloadRecord record = c.moveToFirst() ? new DownloadRecord(c) : null;
        c.close();
        return record;
    }

    private DownloadRecord waitForStatus(long id, int status) throws Exception {
        for (int i = 0; i < 300; i++) {
            DownloadRecord record = row(id);
            if (record != null && record.status == status) {
                return record;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("status " + status + " never reached, row " + row(id).status);
    }

    private long downloading() {
        return resolver.call(DownloadsContract.CONTENT_URI, "queryDownloadingCount", "status=3 OR status=2", null).getLong("");
    }

    @Test
    public void queuedDownloadRunsToDoneWithTheFileInPlace() throws Exception {
        byte[] data = mediaFile("movie.mp4", 300000);
        AtomicInteger told = new AtomicInteger();
        resolver.registerContentObserver(DownloadsContract.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                told.incrementAndGet();
            }
        });
        DownloadRecord record = new DownloadRecord(server.getUrl() + "/media/movie.mp4", "movie.mp4");
        manager.addTask(record);

        DownloadRecord done = waitForStatus(record.id, 4);
        File file = new File(FileUtils.getStorageDir(), "Download/movie.mp4");
        assertEquals(file.getPath(), done.fileName);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(data.length, done.totalSize);
        assertEquals(data.length, done.downloadedSize);
        assertEquals(0, downloading());
        assertTrue("the list's watchers are told of the row's changes", told.get() > 0);
    }

    @Test
    public void pauseThenRetryFinishesAndDeleteRemovesRowAndFile() throws Exception {
        byte[] data = mediaFile("big.bin", 2000000);
        DownloadRecord record = new DownloadRecord(server.getUrl() + "/media/big.bin", "big.bin");
        manager.addTask(record);
        DownloadRecord second = new DownloadRecord(server.getUrl() + "/media/big.bin?2", "second.bin");
        manager.addTask(second);
        assertEquals(2, row(second.id).status);
        assertEquals(2, downloading());

        manager.pauseDownload(record.id);
        assertEquals(1, row(record.id).status);
        waitForStatus(second.id, 4);

        manager.retryDownload(row(record.id));
        DownloadRecord done = waitForStatus(record.id, 4);
        assertArrayEquals(data, Files.readAllBytes(new File(done.fileName).toPath()));

        manager.deleteDownload(done.id, done.fileName);
        assertEquals(null, row(done.id));
        assertFalse(new File(done.fileName).exists());
    }

    @Test
    public void missingFileGivesFailedStatus() throws Exception {
        DownloadRecord record = new DownloadRecord(server.getUrl() + "/media/none.mp4", "none.mp4");
        manager.addTask(record);
        waitForStatus(record.id, 0);
        assertEquals(0, downloading());
    }

    @Test
    public void finishedUpgradePackageIsOpened() throws Exception {
        mediaFile("upgrade.apk", 25);
        DownloadRecord record = new DownloadRecord(server.getUrl() + "/media/upgrade.apk", "upgrade.apk");
        record.flags |= 1;
        manager.addTask(record);
        waitForStatus(record.id, 4);

        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(record.fileName))).filterEquals(started));
    }
}
