/*
 * Tests the remote-connection server through the service's RemoteRequest binder, with the
 * connected network type set through Robolectric's connectivity shadow. Each test binds the
 * service in-process and starts the server on port 0. It reads the real port only after the
 * server's own thread has opened its channel. Phones are played by RemoteInputClient or by raw
 * loopback sockets. Their events come back through an InputDispatcher set as the event callback,
 * into copy-on-write lists because the server's thread adds to them. After each test the server is
 * stopped and its selector awaited; DemoActivityTest also uses port and awaitClosed.
 */
package com.tencent.qqbrowsertv.game.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.qqbrowsertv.InputDispatcher;
import com.tencent.qqbrowsertv.game.NioTcpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridabex.anders.impl.position.MutablePoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import remote.RemoteInputClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConnServiceTest {
    private RemoteRequestImpl service;

    /**
     * Marks a connected network of the given ConnectivityManager type as active before binding,
     * because the server checks the network when it starts. The cast holds because an in-process
     * onBind returns the implementation itself.
     */
    private RemoteRequestImpl startService(int networkType) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        return service = (RemoteRequestImpl) Robolectric.setupService(RemoteConnService.class).onBind(null);
    }

    /**
     * The port the remote server listens on, once its own thread has bound it; started on port 0,
     * it takes a free one, so no other server can hold it in between. Fails if it does not listen.
     */
    public static int port(RemoteRequest remote) throws InterruptedException {
        // The cast works only for a binder obtained in-process, as startService and
        // DemoActivityTest obtain it.
        RemoteRequestImpl impl = (RemoteRequestImpl) remote;
        await(() -> impl.server != null && impl.server.running && impl.server.serverChannel != null);
        // With port 0 requested, the socket's local port is the one the system actually assigned.
        return impl.server.serverChannel.socket().getLocalPort();
    }

    /** Waits until the remote server's close (on its own thread) has closed its socket. */
    public static void awaitClosed(RemoteRequest remote) throws InterruptedException {
        // The server reference is read once, so a later startServer that replaces it does not
        // change what is awaited.
        NioTcpServer server = ((RemoteRequestImpl) remote).server;
        // A server that never opened a selector counts as closed.
        await(() -> server.selector == null || !server.selector.isOpen());
    }

    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Same five-second polling as DemoActivityTest's await: up to 500 rounds of 10 ms, then a
        // final assertion.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void stop() throws Exception {
        // Null when no service was started, or when a test closed its server itself.
        if (service == null) return;
        service.stopServer();
        awaitClosed(service);
    }

    @Test
    public void phoneTouchReachesABoundTargetScaledToItsSize() throws Exception {
        RemoteRequest remote = RemoteRequest.RemoteRequestStub.asInterface(startService(ConnectivityManager.TYPE_WIFI));
        InputDispatcher dispatcher = new InputDispatcher();
        List<float[]> touches = new CopyOnWriteArrayList<>();
        // The bound target is 1280x720 and records each event's action, x and y.
        dispatcher.bindTarget((MotionEvent e) -> touches.add(new float[] {e.getAction(), e.getX(), e.getY()}), new MutablePoint(1280, 720));
        // No address is reported before startServer; one is set once the server has started under
        // the shadowed Wi-Fi network.
        assertNull(remote.getIpAddress());
        remote.startServer(0);
        remote.setEventCallback(dispatcher);
        assertEquals("", remote.getIpAddress());

        try (RemoteInputClient phone = new RemoteInputClient("127.0.0.1", port(remote))) {
            // "OK !" is the server's acknowledgement of the packet. The phone reports 1920x1080,
            // so its point (960, 540) is scaled by 1280/1920 = 2/3.
            assertEquals("OK !", phone.sendTouch(1920, 1080, MotionEvent.ACTION_MOVE, 960, 540));
        }
        // The dispatcher runs on the server's thread, so the test waits for the event before
        // reading it.
        await(() -> touches.size() == 1);
        // scaled from the phone's 1920x1080 to the target's 1280x720
        assertEquals(MotionEvent.ACTION_MOVE, touches.get(0)[0], 0f);
        // 960 × 2/3 = 640 and 540 × 2/3 = 360: the centre of the phone maps to the centre of the
        // target.
        assertEquals(640f, touches.get(0)[1], 0.01f);
        assertEquals(360f, touches.get(0)[2], 0.01f);
    }

    @Test
    public void shortPacketIsDroppedNotReadWithTheLastPacketsBytes() throws Exception {
        // Ethernet counts as an allowed network too, since port() would fail if the server did not
        // listen.
        RemoteRequest remote = RemoteRequest.RemoteRequestStub.asInterface(startService(ConnectivityManager.TYPE_ETHERNET));
        InputDispatcher dispatcher = new InputDispatcher();
        List<KeyEvent> keys = new CopyOnWriteArrayList<>();
        dispatcher.addListener(keys::add);
        remote.startServer(0);
        remote.setEventCallback(dispatcher);
        int port = port(remote);
        try (RemoteInputClient phone = new RemoteInputClient("127.0.0.1", port)) {
            phone.sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        }
        // a key packet cut short after its type byte is not read with the last packet's bytes
        try (Socket phone = new Socket()) {
            phone.connect(new InetSocketAddress("127.0.0.1", port), 5000);
            phone.setSoTimeout(5000);
            // Three bytes: type byte 1 and two zero bytes, shorter than a full key packet. The
            // server still answers, and its reply starts with 'O'.
            phone.getOutputStream().write(new byte[] {1, 0, 0});
            assertEquals('O', phone.getInputStream().read());
        }
        try (RemoteInputClient phone = new RemoteInputClient("127.0.0.1", port)) {
            phone.sendKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        }
        // Once both full key events have arrived, a further 50 ms pause shows that no third event
        // came out of the short packet. The second event must be the ACTION_UP, not anything built
        // from leftover bytes.
        await(() -> keys.size() == 2);
        Thread.sleep(50);
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
    }

    @Test
    public void aPhoneResettingItsConnectionLeavesTheServerServingTheOthers() throws Exception {
        RemoteRequest remote = RemoteRequest.RemoteRequestStub.asInterface(startService(ConnectivityManager.TYPE_WIFI));
        InputDispatcher dispatcher = new InputDispatcher();
        List<KeyEvent> keys = new CopyOnWriteArrayList<>();
        dispatcher.addListener(keys::add);
        remote.startServer(0);
        remote.setEventCallback(dispatcher);
        int port = port(remote);
        // a phone app killed while connected: its socket ends with a reset
        try (Socket phone = new Socket()) {
            phone.connect(new InetSocketAddress("127.0.0.1", port), 5000);
            // SO_LINGER on with a zero timeout makes close send a reset instead of a normal
            // shutdown.
            phone.setSoLinger(true, 0);
        }
        // Gives the server time to hit the reset before the next phone connects.
        Thread.sleep(100);
        try (RemoteInputClient phone = new RemoteInputClient("127.0.0.1", port)) {
            assertEquals("OK !", phone.sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
        await(() -> keys.size() == 1);
    }

    @Test
    public void aSecondStartOnTheSamePortReplacesTheFirstServer() throws Exception {
        RemoteRequest remote = RemoteRequest.RemoteRequestStub.asInterface(startService(ConnectivityManager.TYPE_WIFI));
        remote.startServer(0);
        int port = port(remote);
        // Kept so the test can check that the replaced server has closed its selector.
        NioTcpServer first = ((RemoteRequestImpl) remote).server;
        // a reconnect starts it again without a stop
        remote.startServer(port);
        // The second start reports the same port, so the new server bound it after the first one
        // let it go.
        assertEquals(port, port(remote));
        await(() -> !first.selector.isOpen());
        InputDispatcher dispatcher = new InputDispatcher();
        List<KeyEvent> keys = new CopyOnWriteArrayList<>();
        dispatcher.addListener(keys::add);
        // The callback is set after the restart, so it reaches the server now running.
        remote.setEventCallback(dispatcher);
        try (RemoteInputClient phone = new RemoteInputClient("127.0.0.1", port)) {
            assertEquals("OK !", phone.sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
        await(() -> keys.size() == 1);
    }

    @Test
    public void offWifiNothingBindsAndStopDoesNotThrow() throws Exception {
        // On a mobile network the server thread starts but is expected never to open a channel.
        RemoteRequestImpl impl = startService(ConnectivityManager.TYPE_MOBILE);
        impl.startServer(0);
        // Leaves the server thread time to reach the point where it would have bound.
        Thread.sleep(100);
        assertNull("bound off Wi-Fi", impl.server.serverChannel);
        // Runs the close routine directly on the test thread. Setting service to null skips the
        // @After stop, whose awaitClosed would be redundant here.
        new ServerCloseRunnable(impl).run();
        service = null;
    }
}
