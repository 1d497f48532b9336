/*
 * Exercises the browser's content provider through the application's ContentResolver. The history
 * and play-time helpers write rows and read them back, and direct inserts fill the downloads table
 * for the provider's call method.
 */
package com.tencent.qqbrowsertv.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.tencent.qqbrowsertv.data.DownloadsContract;
import com.tencent.qqbrowsertv.video.VideoPlaybackStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserProviderTest {

    /**
     * Taken from the Robolectric application.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void historyKeepsOneRowPerUrlAndDay() throws Exception {
        HistoryTable.recordVisit(resolver, "First", "http://a.example/", "s", null);
        // Taken after the first visit and followed by a 5 ms sleep, so a visit time set by the
        // second visit is strictly later.
        long before = System.currentTimeMillis();
        Thread.sleep(5);
        // Same URL on the same day: it leaves one row with the first title, "First", but a visit
        // time later than before.
        HistoryTable.recordVisit(resolver, "First again", "http://a.example/", "s", null);
        HistoryTable.recordVisit(resolver, "Second", "http://b.example/", "s2", "http://b.example/i.png");

        Cursor c = resolver.query(HistoryTable.contentUri, new String[] {
                HistoryTable.COLUMN_URL, HistoryTable.COLUMN_TITLE, HistoryTable.COLUMN_VISITED,
                HistoryTable.COLUMN_ICON_URL }, null, null, null);
        // Three visits over two URLs leave two rows; the test expects a.example's row first.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("http://a.example/", c.getString(0));
        assertEquals("First", c.getString(1));
        assertTrue(c.getLong(2) > before);
        c.moveToNext();
        assertEquals("Second", c.getString(1));
        // The icon URL passed with the second visit is stored with it.
        assertEquals("http://b.example/i.png", c.getString(3));
        c.close();
    }

    @Test
    public void playTimeIsSavedAndReplaced() {
        // A URL with no saved position reads as 0.
        assertEquals(0, VideoPlaybackStore.getPlayTime(resolver, "http://v.example/1.mp4"));
        VideoPlaybackStore.savePlayTime(resolver, "http://v.example/1.mp4", 1200);
        assertEquals(1200, VideoPlaybackStore.getPlayTime(resolver, "http://v.example/1.mp4"));
        VideoPlaybackStore.savePlayTime(resolver, "http://v.example/1.mp4", 3400);
        assertEquals(3400, VideoPlaybackStore.getPlayTime(resolver, "http://v.example/1.mp4"));
        // Two saves for one URL leave one row; the second value replaced the first.
        Cursor c = resolver.query(VideoPlaybackStore.VIDEO_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void callCountsMatchingDownloads() {
        // Four rows with statuses 1, 2, 2 and 4, each under its own URI.
        for (int status : new int[] { 1, 2, 2, 4 }) {
            ContentValues v = new ContentValues();
            v.put("uri", "http://d.example/" + status);
            v.put("status", status);
            resolver.insert(DownloadsContract.CONTENT_URI, v);
        }
        // The "queryDownloadingCount" method with the selection "status=2" counts the two matching
        // rows; the count is read back as a long from the returned bundle.
        Bundle b = resolver.call(DownloadsContract.CONTENT_URI, "queryDownloadingCount", "status=2", null);
        assertEquals(2L, b.getLong(""));
    }
}
