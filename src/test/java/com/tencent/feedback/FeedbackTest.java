/*
 * Robolectric tests that drive the feedback SDK through ActionReporter against a local
 * StatsUploadHandler. DeviceInfo.getUploadCount counts the records kept on the device. The tests
 * check that a reported event is stored, then uploaded and removed, or kept when no upload address
 * is set. They also cover a strategy reply changing how many records go per upload, the daily
 * limit blocking both reports and uploads, and real-time events being saved once when reporting
 * stops. A last test checks that the crash handler writes a crash record and calls the app's
 * callback and the previous handler. Each test resets the SDK singletons, sets the upload address
 * through a system property before starting the reporter, and waits for uploads by queuing a
 * marker task behind them.
 */
package com.tencent.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.feedback.common.DeviceInfo;
import com.tencent.feedback.common.RecordUtil;
import com.tencent.feedback.common.UsageTracker;
import com.tencent.feedback.proto.EventStrategy;
import com.tencent.feedback.ua.CommonRecordUploader;
import com.tencent.feedback.ua.EventRecord;
import com.tencent.feedback.ua.UaManager;
import com.tencent.feedback.upload.RequestTask;

import events.EventRecordBean;
import payload.RequestPackage;
import server.StandInServer;
import server.StatsUploadHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackTest {

    private Application app;

    private StandInServer standIn;

    private StatsUploadHandler server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the SDK's singletons outlive a test's application
        for (Class<?> c : new Class<?>[] { UaManager.class, CommonRecordUploader.class }) {
            // getDeclaredField throws NoSuchFieldException if a class has no field named instance,
            // so setUp fails before any test runs.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Port 0 lets the server take any free port; start() builds the upload address from
        // getUrl().
        standIn = new StandInServer(0);
        server = standIn.getStats();
    }

    @After
    public void tearDown() {
        standIn.stop();
        // Cleared so that a later test starting without an address does not inherit this test's
        // property.
        System.clearProperty("feedback.upload.url");
    }

    private void start(boolean withAddress) {
        // With false the property stays unset, which withoutAddressRecordsStayStored depends on.
        if (withAddress) {
            System.setProperty("feedback.upload.url", standIn.getUrl() + "/stats");
        }
        com.tencent.feedback.d.ActionReporter.start(app, true);
    }

    private static Map<String, String> params(String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", value);
        return params;
    }

    /** Uploads the stored records and waits until the upload queue has run it. */
    private boolean uploadAndWait() throws InterruptedException {
        // Read before the marker is queued and returned, so a test can assert that no upload
        // began, for example under the daily limit.
        boolean started = UaManager.uploadIfReady();
        final CountDownLatch done = new CountDownLatch(1);
        // The marker builds no request package; only its onFinish callback, which releases the
        // latch, matters here.
        UaManager.currentRecord().submit(new RequestTask(app, 1, 0) {
            @Override
            public RequestPackage buildRequest() {
                return null;
            }

            @Override
            public void onFinish(boolean isHandled) {
                done.countDown();
            }
        });
        // A 10 s bound makes a stuck queue fail the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return started;
    }

    private List<String> uploadedNames() {
        List<String> names = new ArrayList<String>();
        for (EventRecordBean bean : server.getRecords()) {
            // Entries read "name=value of key", e.g. "Classify View Visited Event=v1".
            names.add(bean.eventName + "=" + bean.params.get("key"));
        }
        return names;
    }

    @Test
    public void reportedEventIsStoredThenUploadedAndRemoved() throws Exception {
        start(true);
        assertTrue(com.tencent.feedback.d.ActionReporter.report("Classify View Visited Event", true, -1L, params("v1"), false));
        assertEquals(1, DeviceInfo.getUploadCount(app));

        assertTrue(uploadAndWait());
        assertTrue(uploadedNames().contains("Classify View Visited Event=v1"));
        // Zero once the upload succeeded: the stored record was removed after sending.
        assertEquals(0, DeviceInfo.getUploadCount(app));
    }

    @Test
    public void withoutAddressRecordsStayStored() throws Exception {
        start(false);
        assertTrue(com.tencent.feedback.d.ActionReporter.report("VideoDetailDialog$startPlay", true, -1L, null, false));
        uploadAndWait();
        // With no address nothing reaches the server, so the one record is still counted.
        assertEquals(1, DeviceInfo.getUploadCount(app));
        assertTrue(server.getRecords().isEmpty());
    }

    @Test
    public void strategyReplyChangesTheUploadCount() throws Exception {
        start(true);
        EventStrategy strategy = new EventStrategy();
        strategy.comNumUp = 1;
        strategy.realNumUp = 5;
        strategy.realDelay = 3;
        server.setStrategy(strategy);
        com.tencent.feedback.d.ActionReporter.report("first", true, -1L, params("a"), false);
        uploadAndWait();
        // After the first upload the reply's comNumUp of 1 is the active strategy.
        assertEquals(1, UaManager.getInstance().getActiveStrategy().getComNumUp());

        // Trace: after the first upload 0 records remain stored; three reports make 3; an upload
        // of 1 record leaves 2, and the server holds 2 in all.
        for (int i = 0; i < 3; i++) {
            com.tencent.feedback.d.ActionReporter.report("next", true, -1L, params("n" + i), false);
        }
        uploadAndWait();
        assertEquals(2, server.getRecords().size());
        assertEquals(2, DeviceInfo.getUploadCount(app));
    }

    @Test
    public void dailyLimitStopsEventsAndUploads() throws Exception {
        start(true);
        com.tencent.feedback.d.ActionReporter.report("before", true, -1L, null, false);
        // Raising usage by the whole daily limit puts the tracker at the limit, so the next report
        // and the upload are both refused and only "before" stays stored.
        UsageTracker.addUsage(app, UaManager.getInstance().getActiveStrategy().getDailyLimit(), 0);

        assertFalse(com.tencent.feedback.d.ActionReporter.report("after", true, -1L, null, false));
        assertFalse(uploadAndWait());
        assertEquals(1, DeviceInfo.getUploadCount(app));
        assertTrue(server.getRecords().isEmpty());
    }

    @Test
    public void realTimeEventsAreSavedOnceWhenReportingStops() throws Exception {
        start(true);
        int before = DeviceInfo.getUploadCount(app);
        // This event goes to a buffer, not to storage, so the count is unchanged until reporting
        // stops.
        assertTrue(com.tencent.feedback.d.ActionReporter.report("VideoUrlDetector", false, 12L, params("rt"), true));
        assertEquals(before, DeviceInfo.getUploadCount(app));

        // the buffer (the event and the launch event) is saved when reporting stops, and only once
        UaManager.getInstance().setActive(false);
        int saved = DeviceInfo.getUploadCount(app);
        assertTrue(saved > before);
        UaManager.getInstance().setActive(true);
        UaManager.getInstance().setActive(false);
        assertEquals(saved, DeviceInfo.getUploadCount(app));
    }

    @Test
    public void uncaughtExceptionWritesACrashRecordAndCallsTheApp() throws Exception {
        final List<String> calls = new ArrayList<String>();
        // The recording handler plays the previous default handler, whose call must come last
        // after the crash handler is installed.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                calls.add("previous:" + e.getMessage());
            }
        });
        try {
            com.tencent.feedback.eup.CrashHandler.install(app, new com.tencent.feedback.eup.CrashCallback() {
                @Override
                public void saveState() {
                    calls.add("save");
                }

                @Override
                public String currentProcessName() {
                    return "main";
                }

                @Override
                public boolean endProcess() {
                    calls.add("end");
                    return true;
                }
            }, true, new com.tencent.feedback.eup.CrashSettings());
            // The exception reaches the default handler on this thread before it ends, so join
            // returns only after every callback has run.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom");
                }
            });
            thread.start();
            thread.join();
        } finally {
            // Restored in finally so a failure here cannot leave the recording handler for later
            // tests.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // Expected order: the app saves its state, the process is ended, then the previous handler
        // gets the exception.
        assertEquals("[save, end, previous:boom]", calls.toString());
        List<EventRecord> records = RecordUtil.loadRecords(app, 10);
        assertEquals(1, records.size());
        assertEquals("rqd_crash", records.get(0).getEventName());
        // The stored stack trace must contain the exception's message.
        assertTrue(((String) records.get(0).getParams().get("stack")).contains("boom"));
    }
}
