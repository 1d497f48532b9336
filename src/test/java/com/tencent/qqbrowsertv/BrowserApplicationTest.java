package com.tencent.qqbrowsertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.DisplayMetrics;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** The app's start in its main process: density override, settings saved on exit and loaded at start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class BrowserApplicationTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the handler ignores every guid and message
        // passed to it.
        server = new StandInServer(0, StandInServer.DATA_DIR, (guid, message) -> { });
        System.setProperty("qqbrowsertv.server", server.getUrl() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void xhdpiScreensAreScaledAsMediumDensity() {
        DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // xhdpi alone would give 320 dpi, so 160 dpi and a scale of 1.0 can only come from the
        // application overriding the metrics.
        assertEquals(DisplayMetrics.DENSITY_MEDIUM, m.densityDpi);
        assertEquals(1.0f, m.density, 0f);
    }

    @Test
    public void settingsSavedOnExitAreLoadedAtTheNextStart() throws Exception {
        BrowserApplication app = (BrowserApplication) RuntimeEnvironment.getApplication();
        BrowserSettings settings = TvBrowser.INSTANCE.getSettings();
        // The start loads the settings, then logs in: wait for it before changing them.
        for (long end = System.currentTimeMillis() + 10000;
                TvBrowser.INSTANCE.getHost().getGuid().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // These values differ from the ones set after exit (1 and true), so only loading the saved
        // settings can bring back 2 and false.
        settings.userAgentType = 2;
        settings.saveCookies = false;
        app.onTerminate();

        settings.userAgentType = 1;
        settings.saveCookies = true;
        TvBrowser.INSTANCE.init(app);
        // Loading is asynchronous: the loop polls for up to 10 s and stops as soon as
        // userAgentType reads 2.
        for (long end = System.currentTimeMillis() + 10000;
                settings.userAgentType != 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(2, settings.userAgentType);
        assertFalse(settings.saveCookies);
    }
}
