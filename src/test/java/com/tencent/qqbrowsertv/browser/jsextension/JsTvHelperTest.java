package com.tencent.qqbrowsertv.browser.jsextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.webkit.WebView;

import com.tencent.qqbrowsertv.AppHost;
import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.provider.VideoBasicTable;
import com.tencent.qqbrowsertv.provider.VideoBookmarkTable;
import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.qqbrowsertv.util.WebViewHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** The x5tv bridge as a page in the browser calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.SCREEN)
public class JsTvHelperTest {
    private StandInServer server;
    private BrowserActivity activity;
    private WebView page;
    private JsTvHelper x5tv;

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        activity = (BrowserActivity) AppHost.start();
        page = WebViewHelper.createWebView(activity);
        x5tv = new JsTvHelper(page);
        page.addJavascriptInterface(x5tv, "x5tv");
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void showWithAPlaylistHandsItsItemsToThePlayer() throws Exception {
        x5tv.show("http://v.example/ep2", "{\"playList\":[\"http://v.example/ep1\",\"http://v.example/ep2\"],"
                + "\"videoBasic\":{\"lVideoId\":7001,\"sVideoName\":\"Harbour Lights\"}}");
        waitFor(() -> TvBrowser.INSTANCE.getVideoManager().active);
        List list = TvBrowser.INSTANCE.getVideoManager().playlist;
        assertEquals(2, list.size());
        assertEquals(1, TvBrowser.INSTANCE.getVideoManager().startIndex);
        assertEquals("http://v.example/ep2", ((PlayListItem) list.get(1)).getUrl());
        assertEquals("Harbour Lights", ((PlayListItem) list.get(1)).getVideo().getName());
    }

    @Test
    public void bookmarkAddedByThePageIsReportedAndListedInFavourites() throws Exception {
        Object bookmarks = x5tv.getBookmarks();
        java.lang.reflect.Method add = bookmarks.getClass().getMethod("addBookmark", String.class, String.class);
        java.lang.reflect.Method has = bookmarks.getClass().getMethod("hasBookmark", String.class);
        java.lang.reflect.Method remove = bookmarks.getClass().getMethod("removeBookmark", String.class);
        add.setAccessible(true);
        has.setAccessible(true);
        remove.setAccessible(true);
        add.invoke(bookmarks, "7002", "{\"videoBasic\":{\"lVideoId\":7002,\"sVideoName\":\"Open Road\"}}");
        assertTrue((Boolean) has.invoke(bookmarks, "7002"));
        Cursor favourites = activity.getContentResolver().query(VideoBookmarkTable.contentUri,
                new String[] { VideoBasicTable.COLUMN_VIDEO_NAME }, null, null, null);
        assertTrue(favourites.moveToFirst());
        assertEquals("Open Road", favourites.getString(0));
        favourites.close();
        remove.invoke(bookmarks, "7002");
        assertFalse((Boolean) has.invoke(bookmarks, "7002"));
    }

    @Test
    public void httpRequestCallsThePageBackWithTheBody() throws Exception {
        File media = new File(System.getProperty("standin.media", StandInServer.DATA_DIR.getPath()));
        File text = new File(media, "x5tv-page.txt");
        Files.write(text.toPath(), "it's here".getBytes("UTF-8"));
        try {
            x5tv.sendHttpRequest(server.getUrl() + "/media/x5tv-page.txt", "onPage");
            waitFor(() -> ("javascript:onPage('it\\'s here')").equals(shadowOf(page).getLastLoadedUrl()));
        } finally {
            text.delete();
        }
    }

    @Test
    public void namedScriptIsLoadedFromThePackedJarWithItsArguments() throws Exception {
        String address = server.getUrl() + "/media/x5tv-none.html";
        x5tv.runWithArguments("main", new String[] { address, "3" });
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        String loaded = shadowOf(page).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("javascript:"));
        assertTrue(loaded, loaded.contains("x5tv.sendHttpRequest(pageUrl, 'x5tvMainPage')"));
        assertTrue(loaded, loaded.contains("('" + address + "', '3')"));
    }

    @Test
    public void resolveWithACachedDetectionReturnsItWithoutANewFetch() throws Exception {
        File media = new File(System.getProperty("standin.media", StandInServer.DATA_DIR.getPath()));
        File html = new File(media, "x5tv-video.html");
        Files.write(html.toPath(), "<html><body><video src=\"clip.mp4\"></video></body></html>".getBytes("UTF-8"));
        try {
            com.tencent.qqbrowsertv.browser.video.detect.UrlCachingProvider provider =
                    new com.tencent.qqbrowsertv.browser.video.detect.UrlCachingProvider(server.getUrl() + "/media/x5tv-video.html", 0);
            String[] got = new String[2];
            // the hidden page's detection script finds the page's video
            provider.load(activity, value -> got[0] = (String) value);
            waitFor(() -> got[0] != null);
            assertEquals(server.getUrl() + "/media/clip.mp4", got[0]);
            provider.load(activity, value -> got[1] = (String) value);
            assertEquals(got[0], got[1]);
        } finally {
            html.delete();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            AppHost.settle(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
