package com.tencent.qqbrowsertv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.qqbrowsertv.AppHost;
import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.view.MessageDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/** The silent upgrade check after the splash, against stand-ins with and without an offer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private static StandInServer withOffer;
    private static StandInServer withoutOffer;

    @BeforeClass
    public static void startServers() throws Exception {
        withOffer = new StandInServer(0, StandInServer.DATA_DIR, (guid, message) -> { });
        withoutOffer = new StandInServer(0, Files.createTempDirectory("standin").toFile(),
                (guid, message) -> { });
        System.setProperty("qqbrowsertv.server", withOffer.getUrl() + "/");
    }

    @AfterClass
    public static void stopServers() {
        withOffer.stop();
        withoutOffer.stop();
    }

    @After
    public void closeApp() {
        AppHost.stop();
    }

    /** Starts the main screen, lets the splash close and waits for the check's reply. */
    private static BrowserActivity startAndCheck() throws Exception {
        // AppHost.start is expected to return the main BrowserActivity; the cast fails otherwise.
        BrowserActivity activity = (BrowserActivity) AppHost.start();
        ThreadPoolExecutor workers = AppConfig.getExecutor();
        // Idles the main looper, then checks the shared executor; while work is still active or
        // queued, it sleeps 20 ms and tries again. After ten seconds it returns without failing;
        // the assertions report the outcome.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // One more idle once the pool is empty runs whatever the finished work posted back to
            // the main thread, such as showing the dialog.
            if (workers.getActiveCount() == 0 && workers.getQueue().isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle();
                break;
            }
        }
        return activity;
    }

    @Test
    public void anOfferIsShown() throws Exception {
        BrowserActivity activity = startAndCheck();
        assertTrue(activity.getUpdateChecker().hasUpdate());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog);
        assertEquals("QQBrowserTV 2.0 is out",
                ((TextView) dialog.findViewById(R.id.browser_dialog_content)).getText().toString());
    }

    @Test
    public void noOfferShowsNothing() throws Exception {
        System.setProperty("qqbrowsertv.server", withoutOffer.getUrl() + "/");
        try {
            BrowserActivity activity = startAndCheck();
            assertFalse(activity.getUpdateChecker().hasUpdate());
            // instanceof is false for null too, so this passes whether no dialog appeared or
            // another kind did.
            assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        } finally {
            System.setProperty("qqbrowsertv.server", withOffer.getUrl() + "/");
        }
    }
}
