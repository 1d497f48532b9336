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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridabex.anders.impl.position.MutablePoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import remote.RemoteInputClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConnServiceTest {
    /** A free port: the app's own port 24802 may be held by a server another run started. */
    private static final int PORT = freePort();
    private RemoteRequestImpl service;

    private RemoteRequestImpl startService(int networkType) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        return service = (RemoteRequestImpl) Robolectric.setupService(RemoteConnService.class).onBind(null);
    }

    public static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server binds on its own thread: retry until it accepts. */
    public static RemoteInputClient connect(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new RemoteInputClient("127.0.0.1", port);
            } catch (ConnectException e) {
                if (i == 200) throw e;
                Thread.sleep(10);
            }
        }
    }

    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void stop() throws Exception {
        if (service == null) return;
        service.stopServer();
        // the close runs on its own thread; wait until the port is free again
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket("127.0.0.1", PORT)) {
                Thread.sleep(10);
            } catch (IOException e) {
                return;
            }
        }
    }

    @Test
    public void phoneTouchReachesABoundTargetScaledToItsSize() throws Exception {
        RemoteRequest remote = RemoteRequest.RemoteRequestStub.asInterface(startService(ConnectivityManager.TYPE_WIFI));
        InputDispatcher dispatcher = new InputDispatcher();
        List<float[]> touches = new CopyOnWriteArrayList<>();
        dispatcher.bindTarget((MotionEvent e) -> touches.add(new float[] {e.getAction(), e.getX(), e.getY()}), new MutablePoint(1280, 720));
        assertNull(remote.getIpAddress());
        remote.startServer(PORT);
        remote.setEventCallback(dispatcher);
        assertEquals("", remote.getIpAddress());

        try (RemoteInputClient phone = connect(PORT)) {
            assertEquals("OK !", phone.sendTouch(1920, 1080, MotionEvent.ACTION_MOVE, 960, 540));
        }
        await(() -> touches.size() == 1);
        // scaled from the phone's 1920x1080 to the target's 1280x720
        assertEquals(MotionEvent.ACTION_MOVE, touches.get(0)[0], 0f);
        assertEquals(640f, touches.get(0)[1], 0.01f);
        assertEquals(360f, touches.get(0)[2], 0.01f);
    }

    @Test
    public void shortPacketIsDroppedNotReadWithTheLastPacketsBytes() throws Exception {
        RemoteRequest remote = RemoteRequest.RemoteRequestStub.asInterface(startService(ConnectivityManager.TYPE_ETHERNET));
        InputDispatcher dispatcher = new InputDispatcher();
        List<KeyEvent> keys = new CopyOnWriteArrayList<>();
        dispatcher.addListener(keys::add);
        remote.startServer(PORT);
        remote.setEventCallback(dispatcher);
        try (RemoteInputClient phone = connect(PORT)) {
            phone.sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        }
        // a key packet cut short after its type byte is not read with the last packet's bytes
        try (Socket phone = new Socket("127.0.0.1", PORT)) {
            phone.getOutputStream().write(new byte[] {1, 0, 0});
            assertEquals('O', phone.getInputStream().read());
        }
        try (RemoteInputClient phone = connect(PORT)) {
            phone.sendKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        }
        await(() -> keys.size() == 2);
        Thread.sleep(50);
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
    }

    @Test
    public void offWifiNothingBindsAndStopDoesNotThrow() throws Exception {
        RemoteRequestImpl impl = startService(ConnectivityManager.TYPE_MOBILE);
        impl.startServer(PORT);
        Thread.sleep(100);
        try {
            new Socket("127.0.0.1", PORT).close();
            throw new AssertionError("bound off Wi-Fi");
        } catch (ConnectException expected) {
        }
        new ServerCloseRunnable(impl).run();
        service = null;
    }
}
