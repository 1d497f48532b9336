/*
 * Runs the app's request client against a StandInServer on a free port. System properties carry
 * the server and share URLs to the app. setUp starts the server and listens for the local
 * user-token broadcast. It then initialises TvBrowser and pumps the main looper for up to ten
 * seconds until the token broadcast arrives, so the tests start logged in. Replies reach test
 * objects through TvBrowser's task registry. findTask gives an id, postCallback sends a request
 * under that id with a command number, and the reply packet reaches the object's onEvent, where a
 * queue holds it for a ten-second poll.
 */
package com.tencent.qqbrowsertv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import MTT.CommMsg;
import MTT.GetMbResponse;
import MTT.Group;
import MTT.MbItem;
import MTT.MessageBindChange;
import MTT.TransportResponse;
import MTT.VideoBannerOuterRsp;
import MTT.VideoBannerOuterU;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.crossdevice.CrossDeviceEvents;
import com.tencent.qqbrowsertv.crossdevice.CrossDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/** The request client against the stand-in server, through TvBrowser's start and registry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerClientTest {

    private StandInServer server;
    private Application app;
    /**
     * Set by the token receiver, polled by setUp's loop and asserted by the login test.
     */
    private boolean tokenArrived;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0, StandInServer.DATA_DIR, (guid, message) -> { });
        // The server URL carries a trailing slash and the share URL does not; the share test
        // appends its own path.
        System.setProperty("qqbrowsertv.server", server.getUrl() + "/");
        System.setProperty("qqbrowsertv.share", server.getUrl());
        app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tokenArrived = true;
            }
        }, new IntentFilter(ServerClient.ACTION_USER_TOKEN));
        TvBrowser.INSTANCE.init(app);
        // Each round idles the main looper so queued broadcasts and callbacks run, then sleeps 10
        // ms. The loop ends at the token or after ten seconds without failing;
        // startLogsInAndBroadcastsTheToken checks the outcome.
        for (long end = System.currentTimeMillis() + 10000; !tokenArrived && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A reply target as the app's own: a private onEvent that the registry calls. */
    static final class Target {
        /**
         * Filled by onEvent and drained by next, one packet per reply.
         */
        final BlockingQueue<Packet> packets = new LinkedBlockingQueue<>();

        private void onEvent(int id, Object[] args) {
            // The registry passes the reply packet as the first argument.
            packets.add((Packet) args[0]);
        }

        Packet next() throws InterruptedException {
            // Waits up to ten seconds; a null means no reply came, and the assertion fails with
            // "no reply".
            Packet packet = packets.poll(10, TimeUnit.SECONDS);
            assertNotNull("no reply", packet);
            return packet;
        }
    }

    @Test
    public void startLogsInAndBroadcastsTheToken() {
        ServerClient host = TvBrowser.INSTANCE.getHost();
        assertTrue(tokenArrived);
        assertTrue(host.hasUserToken());
        // The login leaves a 32-character guid.
        assertEquals(32, host.getGuid().length());
        assertEquals("127.0.0.1:" + server.getPort(), ((OPT.JoinIPInfo) host.getIpInfos().get(0)).ipList.get(0));
    }

    /** WUP_IPLIST makes BrowserReceiver get the IP list again, here from a server that moved. */
    @Test
    public void ipListBroadcastRefreshesTheIpList() throws Exception {
        ServerClient host = TvBrowser.INSTANCE.getHost();
        server.stop();
        server = new StandInServer(0, StandInServer.DATA_DIR, (guid, message) -> { });
        System.setProperty("qqbrowsertv.server", server.getUrl() + "/");
        // The host's part: Robolectric does not register the manifest's receivers itself.
        app.registerReceiver(new com.tencent.qqbrowsertv.BrowserReceiver(),
                new IntentFilter("com.tencent.qqbrowsertv.action.WUP_IPLIST"));
        // BrowserReceiver, registered just above, is expected to fetch the list again from the new
        // server.
        app.sendBroadcast(new Intent("com.tencent.qqbrowsertv.action.WUP_IPLIST"));
        String expected = "127.0.0.1:" + server.getPort();
        // Pumps the main looper every 10 ms for up to ten seconds until the first entry names the
        // new port; the assertion after the loop reports a timeout.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !expected.equals(((OPT.JoinIPInfo) host.getIpInfos().get(0)).ipList.get(0)); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, ((OPT.JoinIPInfo) host.getIpInfos().get(0)).ipList.get(0));
    }

    @Test
    public void bannerReplyReachesTheTarget() throws Exception {
        // findTask registers the target and returns the id the reply is routed back by.
        Target target = new Target();
        int id = TvBrowser.INSTANCE.findTask(target);
        ServerClient host = TvBrowser.INSTANCE.getHost();
        // The command number 7 comes back as the packet's cmd, which tells replies to one target
        // apart.
        host.postCallback(id, 7, AppConfig.ExecutionMode.ASYNC, RequestBuilder.getVideoBannerOuter(host.getUserToken()));
        Packet packet = target.next();
        assertEquals(7, packet.cmd);
        assertTrue(packet.hasData());
        List<String> titles = new ArrayList<>();
        for (Object banner : ((VideoBannerOuterRsp) packet.getStruct("rsp")).banners) {
            titles.add(((VideoBannerOuterU) banner).title);
        }
        assertEquals(java.util.Arrays.asList("Harbour Lights", "Family Kitchen"), titles);
    }

    /** Listener of CrossDeviceManager that keeps its device-list and refresh events. */
    static final class DeviceEvents implements CrossDeviceEvents.Listener {
        /**
         * Holds device-list responses, transport responses and the string "refresh"; bind changes
         * and messages are ignored.
         */
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        @Override
        public void onMbResponse(GetMbResponse rsp) {
            events.add(rsp);
        }

        @Override
        public void onTransportResponse(TransportResponse rsp) {
            events.add(rsp);
        }

        @Override
        public void onBindChange(MessageBindChange bind) {
        }

        @Override
        public void onRefresh() {
            events.add("refresh");
        }

        @Override
        public void onMessage(Context context, CommMsg msg) {
        }

        Object next() throws InterruptedException {
            Object event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no event", event);
            return event;
        }

        /**
         * Takes the next event as a device-list response, so a different event arriving first
         * fails with a cast error. Each device becomes its name, "=", and the hex form of its id.
         */
        List<String> devices() throws InterruptedException {
            List<String> names = new ArrayList<>();
            for (Object group : ((GetMbResponse) next()).groups) {
                for (Object item : ((Group) group).mbItems) {
                    names.add(((MbItem) item).deviceName + "=" + com.tencent.qqbrowsertv.util.StringUtils.toHexString(((MbItem) item).mbId));
                }
            }
            return names;
        }
    }

    /** A phone scans the share code, is listed, then unbound and no longer listed. */
    @Test
    public void phoneBindsThroughTheShareUrlThenUnbinds() throws Exception {
        CrossDeviceManager manager = TvBrowser.INSTANCE.getCrossDeviceManager();
        // The manager is registered as its own reply target and given a context, so its requests
        // route back to it; the finally block cancels the registration.
        manager.requestId = TvBrowser.INSTANCE.findTask(manager);
        manager.contextRef = new WeakReference<Context>(app);
        DeviceEvents events = new DeviceEvents();
        manager.addListener(events);
        try {
            // The share URL's /qr/fx/ path with the TV's guid and the name Pad binds a phone.
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("qqbrowsertv.share")
                    + "/qr/fx/?guid=" + TvBrowser.INSTANCE.getHost().getGuid() + "&name=Pad").openConnection();
            assertEquals(200, conn.getResponseCode());
            InputStream in = conn.getInputStream();
            // The body starts with "bound "; the rest is the new phone's id.
            String phone = new String(in.readAllBytes(), "UTF-8").substring("bound ".length());
            in.close();

            manager.requestDeviceList();
            // Exactly one device, named Pad, whose hex id equals the id from the bind reply.
            assertEquals(java.util.Collections.singletonList("Pad=" + phone), events.devices());

            manager.unbindDevice(phone);
            // The unbind reports itself as a refresh event before the list is asked for again.
            assertEquals("refresh", events.next());
            manager.requestDeviceList();
            assertTrue(events.devices().isEmpty());
        } finally {
            manager.removeListener(events);
            TvBrowser.INSTANCE.cancelTask(manager.requestId);
        }
    }

    @Test
    public void failuresReachTheTargetAsFailedPackets() throws Exception {
        Target target = new Target();
        int id = TvBrowser.INSTANCE.findTask(target);
        ServerClient host = TvBrowser.INSTANCE.getHost();
        com.qq.a.a.ServantPacket unknown = new com.qq.a.a.ServantPacket();
        unknown.setServantName("nosuch");
        unknown.setFuncName("call");
        unknown.put("req", Integer.valueOf(1));
        host.postCallback(id, 0, AppConfig.ExecutionMode.ASYNC, unknown);
        // Failures still reach the target, as packets without data.
        assertFalse(target.next().hasData());
        // a bad token is refused
        host.postCallback(id, 0, AppConfig.ExecutionMode.ASYNC, RequestBuilder.getVideoBannerOuter("bad"));
        // The same banner request with the token "bad" is refused and also arrives without data.
        assertFalse(target.next().hasData());
        // no server
        server.stop();
        host.postCallback(id, 0, AppConfig.ExecutionMode.ASYNC, RequestBuilder.getVideoBannerOuter(host.getUserToken()));
        assertFalse(target.next().hasData());
    }
}
