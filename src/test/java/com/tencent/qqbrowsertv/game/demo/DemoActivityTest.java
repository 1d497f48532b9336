/*
 * Drives the demo game from start to a shot-down enemy with no render thread running. A
 * remote-input server is started on a free port and hands phone events to TvBrowser's shared input
 * dispatcher. The activity's window is never shown, so the test moves the shadow clock itself and
 * draws the frames with Frames.draw. It reads the view's private sprite list through reflection
 * and waits for a bullet and then an enemy. A loopback phone then drags the player under that
 * enemy, and the test steps time until the enemy explodes and leaves the list.
 */
package com.tencent.qqbrowsertv.game.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;

import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.game.service.RemoteConnService;
import com.tencent.qqbrowsertv.game.service.RemoteConnServiceTest;
import com.tencent.qqbrowsertv.game.service.RemoteRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridabex.anders.base.ListBuffer;
import org.pridabex.anders.scene.AnimatedNode;
import org.pridabex.anders.ui.Frames;
import org.pridabex.anders.ui.SpriteView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import remote.RemoteInputClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DemoActivityTest {
    /**
     * The view's own private sprite buffer, captured by reflection once the activity exists;
     * sprites() and first() read it, so they may only run after that assignment.
     */
    private ListBuffer sprites;

    /**
     * Copies the items while holding the buffer's lock, so callers iterate over a snapshot even if
     * another thread changes the buffer meanwhile.
     */
    private List<AnimatedNode> sprites() {
        synchronized (sprites) {
            return new ArrayList<>(sprites.items);
        }
    }

    /**
     * Skips the player and returns the first sprite whose getValue is non-null when enemy is true,
     * or null when it is false; the test treats null-valued sprites as bullets. Returns null if no
     * sprite matches.
     */
    private AnimatedNode first(boolean enemy, AnimatedNode player) {
        for (AnimatedNode s : sprites())
            if (s != player && (s.getValue() != null) == enemy) return s;
        return null;
    }

    /** Game time runs on the engine's own thread: advance the clock, then give it time to run. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds (about five seconds), then asserts once more,
        // so a condition still false at the deadline fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void clockFiresBulletsAndEnemiesAndARemotelyDraggedPlayerShootsOneDown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The remote server binds only with this connected Wi-Fi network in place;
        // RemoteConnServiceTest's mobile-network case shows that nothing binds otherwise.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Binds the service in-process and wraps the returned binder in the stub, so calls go
        // straight to the service's implementation.
        RemoteRequest remote = RemoteRequest.RemoteRequestStub.asInterface(Robolectric.setupService(RemoteConnService.class).onBind(null));
        // Port 0 lets the system pick a free port; RemoteConnServiceTest.port reads it back once
        // the server's thread has bound it.
        remote.startServer(0);
        remote.setEventCallback(TvBrowser.INSTANCE.getInputDispatcher());
        try {

            // its window is not shown, so it gets no surface and no render thread, whose
            // SystemClock.sleep would move the clock: the test moves it and draws the frames
            DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).create().start().resume().get();
            SpriteView view = activity.findViewById(R.id.M_spriteView);
            // spriteList is private, so setAccessible is needed before the view's buffer can be
            // read.
            Field field = SpriteView.class.getDeclaredField("spriteList");
            field.setAccessible(true);
            sprites = (ListBuffer) field.get(view);
            int width = app.getResources().getDisplayMetrics().widthPixels;
            int height = app.getResources().getDisplayMetrics().heightPixels;
            // Index 0 is the player. Its getWidth starts at half the display width and its
            // getHeight starts 100 above the display's bottom edge.
            AnimatedNode player = sprites().get(0);
            assertEquals(width / 2f, player.getWidth(), 0f);
            assertEquals(height - 100f, player.getHeight(), 0f);

            // After 200 ms a bullet exists at the player's getWidth, at least 70 above its
            // getHeight, and no enemy exists yet. About 1800 ms more, two seconds in all, brings
            // the first enemy.
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            await(() -> first(false, player) != null);
            assertEquals(player.getWidth(), first(false, player).getWidth(), 0f);
            assertTrue(first(false, player).getHeight() <= player.getHeight() - 70f);
            assertEquals(null, first(true, player));
            ShadowSystemClock.advanceBy(Duration.ofMillis(1800));
            await(() -> first(true, player) != null);
            AnimatedNode enemy = first(true, player);

            // the phone drags the player under the enemy
            float target = Math.max(20f, Math.min(width - 20f, enemy.getWidth()));
            RemoteInputClient phone = new RemoteInputClient("127.0.0.1", RemoteConnServiceTest.port(remote));
            // The phone reports the display's own size. The target is the enemy's getWidth clamped
            // to 20 pixels inside either edge, so an enemy at 5 on a 480-wide screen gives 20.
            phone.sendTouch(width, height, MotionEvent.ACTION_DOWN, 100f, 100f);
            // Moves x by target minus the player's current getWidth from the touch-down at 100.
            // For a player at 240 and a target of 300, the move lands at 160.
            phone.sendTouch(width, height, MotionEvent.ACTION_MOVE, 100f + target - player.getWidth(), 100f);
            phone.close();
            // The touch reaches the player on another thread, so the test polls until the player's
            // getWidth sits within 0.01 of the target.
            await(() -> Math.abs(player.getWidth() - target) < 0.01f);

            // bullets fly up, the enemy comes down; a hit switches it to its 64-pixel explosion
            for (int i = 0; i < 1000 && enemy.getDimensions().getWidth() != 64f; i++) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                Thread.sleep(15);
                Frames.draw(view, width, height);
            }
            assertEquals(64f, enemy.getDimensions().getWidth(), 0f);
            // the explosion plays once, then the enemy leaves the screen's sprites
            for (int i = 0; i < 10 && sprites().contains(enemy); i++) {
                // 80 ms per frame for at most ten frames lets the explosion finish; the enemy is
                // then expected to be gone from the sprite list.
                ShadowSystemClock.advanceBy(Duration.ofMillis(80));
                Frames.draw(view, width, height);
            }
            assertFalse(sprites().contains(enemy));
        } finally {
            // Waiting for the selector to close keeps this server from outliving the test.
            remote.stopServer();
            RemoteConnServiceTest.awaitClosed(remote);
        }
    }
}
