package com.tencent.qqbrowsertv.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.tencent.qqbrowsertv.AppHost;
import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.game.demo.DemoActivity;
import com.tencent.qqbrowsertv.game.service.RemoteConnServiceTest;
import com.tencent.qqbrowsertv.game.service.RemoteRequest;
import com.tencent.qqbrowsertv.view.FavoritesDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import remote.RemoteInputClient;

/** Remote input and the game demo as the launcher starts the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.SCREEN)
public class RemoteGameTest {
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    private RemoteRequest remote;

    @Before
    public void start() throws Exception {
        // port 0 (the test run's qqbrowsertv.remote.port): the server takes a free one
        activity = AppHost.start();
        remote = ReflectionHelpers.getField(activity, "gameService");
    }

    @After
    public void stop() throws Exception {
        AppHost.stop();
        RemoteConnServiceTest.awaitClosed(remote);
    }

    @Test
    public void phoneKeysReachTheStartedApp() throws Exception {
        List<KeyEvent> keys = new CopyOnWriteArrayList<>();
        TvBrowser.INSTANCE.getInputDispatcher().addListener(keys::add);
        try (RemoteInputClient phone = new RemoteInputClient("127.0.0.1", RemoteConnServiceTest.port(remote))) {
            assertEquals("OK !", phone.sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            assertEquals("OK !", phone.sendKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        }
        // the main looper runs meanwhile: the activity, also a listener, injects each key there
        for (int i = 0; i < 100 && keys.size() < 2; i++) AppHost.settle(50);
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.KEYCODE_DPAD_DOWN, keys.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, keys.get(0).getAction());
        assertEquals(KeyEvent.KEYCODE_DPAD_DOWN, keys.get(1).getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
    }

    @Test
    public void menuPressedThreeTimesInFavouritesStartsTheGame() throws Exception {
        new FavoritesDialog(activity, ((BrowserActivity) activity).getImageCache()).show();
        AppHost.settle(500);
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        AppHost.press("MENU");
        AppHost.press("MENU");
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppHost.press("MENU");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), started.getComponent().getClassName());
    }
}
