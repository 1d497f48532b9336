package com.tencent.qqbrowsertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import MTT.CommMsg;
import MTT.GetMbResponse;
import MTT.MessageBindChange;
import MTT.TransportResponse;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.core.push.socket.PushConnection;
import com.tencent.qqbrowsertv.crossdevice.CrossDeviceEvents;
import com.tencent.qqbrowsertv.service.PlayListItem;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.PushServer;
import server.StandInServer;

/**
 * The push channel against the running stand-in (request server with its phone side, and the push
 * listener): the app starts from its manifest, BrowserActivity opens, and BrowserPushService (which
 * it starts) keeps the push connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.SCREEN)
public class PushChannelTest {

    /**
     * Robolectric builds each of these and registers its binder, so the app's bindService calls
     * for these class names connect.
     */
    private static final String[] BOUND_SERVICES = {
            "com.tencent.qqbrowsertv.game.service.RemoteConnService",
            "com.tencent.qqbrowsertv.service.H5VideoService" };

    private StandInServer server;
    private PushServer push;
    private Application app;
    private ActivityController<BrowserActivity> activity;
    private BrowserPushService service;
    private String tv;

    /**
     * The app reads the server settings as it starts, so the stand-in runs first; the settings are
     * pointed at it again, since other tests may have pointed them elsewhere.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer server = AppHost.startServer();
        // The push property holds PushServer's address, and the other two hold the request
        // server's URL: one with a trailing slash, the share one without.
        System.setProperty("qqbrowsertv.server", server.getUrl() + "/");
        System.setProperty("qqbrowsertv.share", server.getUrl());
        System.setProperty("qqbrowsertv.push", AppHost.getPushServer().getAddress());
    }

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        push = AppHost.getPushServer();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // An active, connected Wi-Fi network is reported to the app through ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (String name : BOUND_SERVICES) {
            Intent intent = new Intent().setClassName(app, name);
            Service bound = Robolectric.buildService(
                    Class.forName(name).asSubclass(Service.class), intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, name), bound.onBind(intent));
        }
        activity = Robolectric.buildActivity(BrowserActivity.class).setup();
        // BrowserActivity started the push service; the host creates it.
        Intent started;
        // Started services are drained until the intent for BrowserPushService. Others are
        // dropped, and started ends up null if none matched, which the next assertion reports.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !BrowserPushService.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertNotNull(started);
        // Robolectric records startService calls without running them, so the service is created
        // here from the recorded intent.
        service = Robolectric.buildService(BrowserPushService.class, started).create().get();
        // A step of 0 runs only main-looper tasks that are already due, without moving the clock.
        waitFor("login", 0, () -> TvBrowser.INSTANCE.getHost().getGuid().length() > 0);
        tv = TvBrowser.INSTANCE.getHost().getGuid();
    }

    @After
    public void tearDown() {
        service.onDestroy();
        activity.pause().stop().destroy();
    }

    @Test
    public void urlFromPhoneOpensInBrowserActivity() throws Exception {
        connect();
        String phone = bindPhone();
        assertEquals("sent", get("/phone/send?phone=" + phone + "&tv=" + tv + "&title=News&url="
                + URLEncoder.encode("http://news.example/today", "UTF-8")));
        Intent[] opened = new Intent[1];
        // Each round consumes every recorded activity start and keeps only one with the OPEN_URL
        // action, so other starts can't hide it.
        waitFor("OPEN_URL", 50, () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if ("OPEN_URL".equals(intent.getAction())) {
                    opened[0] = intent;
                }
            }
            return opened[0] != null;
        });
        assertEquals(BrowserActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("http://news.example/today", opened[0].getStringExtra("WEB_URL"));
    }

    @Test
    public void videoFromPhoneIsHandedToThePlaylist() throws Exception {
        connect();
        String phone = bindPhone();
        String url = "http://media.example/clip-" + tv + ".mp4";
        assertEquals("sent", get("/phone/send?phone=" + phone + "&tv=" + tv + "&title=Clip&seconds=90&url="
                + URLEncoder.encode(url, "UTF-8")));
        waitFor("playlist", 50, () -> {
            List list = TvBrowser.INSTANCE.getVideoManager().playlist;
            // The check waits until the first playlist entry has the sent URL, so it also covers
            // the case where the playlist is still null.
            return list != null && url.equals(((PlayListItem) list.get(0)).getUrl());
        });
        PlayListItem item = (PlayListItem) TvBrowser.INSTANCE.getVideoManager().playlist.get(0);
        assertEquals("Clip", item.getVideo().getName());
        // seconds=90 arrives as 90000 in the item's state, which is 90 s counted in milliseconds.
        assertEquals(90000, item.getState());
    }

    @Test
    public void phoneBindingThroughShareUrlReachesTheTv() throws Exception {
        connect();
        // The listener may be called off the test thread while waitFor reads the list, hence a
        // list type that is safe for concurrent use.
        List<MessageBindChange> changes = new CopyOnWriteArrayList<>();
        CrossDeviceEvents.Listener listener = new CrossDeviceEvents.Listener() {
            public void onMbResponse(GetMbResponse rsp) {}
            public void onTransportResponse(TransportResponse rsp) {}
            public void onBindChange(MessageBindChange bind) { changes.add(bind); }
            public void onRefresh() {}
            public void onMessage(Context context, CommMsg msg) {}
        };
        TvBrowser.INSTANCE.getCrossDeviceManager().addListener(listener);
        try {
            String phone = bindPhone();
            waitFor("bind change", 50, () -> !changes.isEmpty());
            assertEquals(0, changes.get(0).changeType);
            assertEquals(phone, com.tencent.qqbrowsertv.util.StringUtils.toHexString(changes.get(0).item.mbId));
        } finally {
            // The listener is removed even when an assertion fails, so later tests' bind changes
            // don't reach it.
            TvBrowser.INSTANCE.getCrossDeviceManager().removeListener(listener);
        }
    }

    /**
     * Two pages a phone sends, which ask for feedback, queued while the TV is not connected, arrive
     * in one reply; the requests that follow at once (not the heartbeat 5 s later) acknowledge both.
     */
    @Test
    public void messagesNeedingFeedbackAreAcknowledgedInTheNextRequest() throws Exception {
        // Binding and sending before connect leaves both pages queued on the server until the
        // first connection.
        String phone = bindPhone();
        for (String url : new String[] { "http://a.example/", "http://b.example/" }) {
            assertEquals("sent", get("/phone/send?phone=" + phone + "&tv=" + tv + "&url=" + url));
        }
        connect();
        long delivered = SystemClock.uptimeMillis();
        // The 10 ms step moves the looper clock slowly, so the 5 s bound below separates the
        // immediate requests from the heartbeat.
        waitFor("acknowledged", 10, () -> push.getRequestCount(guid()) >= 2
                && push.getAwaitingFeedback(guid()).isEmpty());
        // The elapsed time is measured on the looper clock that waitFor advances, not on real
        // time.
        assertTrue(SystemClock.uptimeMillis() - delivered < 5000);
    }

    @Test
    public void connectivityComingBackReconnects() throws Exception {
        connect();
        int requests = push.getRequestCount(guid());
        // The sending connection is read through reflection from the push client's sendConnector
        // field.
        PushConnection sender = ReflectionHelpers.getField(service.pushClient, "sendConnector");
        push.close();
        // The TV's reader sees the connection end; its one quick retry (3 s later) and the pending
        // heartbeat find the server gone, and the sender gives up: no socket, nothing pending.
        waitFor("given up", 50, () -> {
            // The sender's own looper is run on each round, so its retry and heartbeat messages
            // run. The loop is done when no socket is left and no message with what 1 or 2 is
            // pending.
            shadowOf(sender.handler.getLooper()).idle();
            return sender.socket == null && !sender.handler.hasMessages(1) && !sender.handler.hasMessages(2);
        });
        // The server comes back, on a new free port.
        push.start();
        // The restarted server listens on a new port, so the property is updated before the app
        // reconnects.
        System.setProperty("qqbrowsertv.push", push.getAddress());
        settle(200);
        // After 200 ms with no connectivity broadcast the request count must not have moved, which
        // shows the sender stays given up on its own.
        assertEquals(requests, push.getRequestCount(guid()));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Only the connectivity broadcast sent above should lead to a new request.
        waitFor("reconnect", 0, () -> push.getRequestCount(guid()) > requests);
    }

    /** The first connection, 10 s after the service starts. */
    private void connect() throws Exception {
        // The 10 s settle brings the looper clock to the time of the first connection.
        settle(10000);
        waitFor("connection", 50, () -> push.getRequestCount(guid()) > 0);
    }

    private byte[] guid() {
        return TvBrowser.INSTANCE.getHost().getUserInfo().getGuid();
    }

    /** What a phone does when it scans the TV's share code; returns the phone's guid. */
    private String bindPhone() throws Exception {
        String reply = get("/qr/fx/?guid=" + tv + "&name=Phone");
        assertTrue(reply, reply.startsWith("bound "));
        return reply.substring("bound ".length());
    }

    private String get(String path) throws Exception {
        URLConnection connection = new URL(server.getUrl() + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper while the clock moves on by millis, giving the threads real time. */
    private static void settle(long millis) throws InterruptedException {
        // The clock moves in 50 ms steps, so a millis that is not a multiple of 50 rounds up. For
        // example, 120 runs 3 steps and covers 150 ms.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
    }

    /** Waits up to 10 s of real time, moving the clock by step ms each round. */
    private static void waitFor(String what, long step, BooleanSupplier done) throws InterruptedException {
        // The deadline is in real time, while each round moves the looper clock by step. fail
        // throws, and that ends the loop.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(10);
        }
    }
}
