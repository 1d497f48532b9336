/*
 * Checks that Engine loads the "resources" set into a SpriteLookup with the right frame sizes, and
 * that movie clips step through their frames by time. Before each test, load() initialises Engine
 * with the Robolectric application and loads the set again. Clip timing follows ShadowSystemClock,
 * so getSprite results change only when a test advances the clock.
 */
package org.pridabex.anders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridabex.anders.callback.MovieClipHost;
import org.pridabex.anders.callback.Sprite;
import org.pridabex.anders.render.SpriteLookup;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpriteInflationTest {
    private SpriteLookup sprites;

    @Before
    public void load() {
        Engine.init(RuntimeEnvironment.getApplication());
        sprites = Engine.getInstance().loadResources("resources");
    }

    @Test
    public void framesInflateWithTheirSizes() {
        Sprite bullet = sprites.getFrame("bullet");
        assertEquals(8f, bullet.getDimensions().getWidth(), 0f);
        assertEquals(20f, bullet.getDimensions().getHeight(), 0f);
        // a clipped bitmap draws its region scaled to the given size
        Sprite clip = sprites.getMovieClip("jet").getSprite();
        assertEquals(64f, clip.getDimensions().getWidth(), 0f);
        assertEquals(64f, clip.getDimensions().getHeight(), 0f);
        clip.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), 0, 0);
        // An unknown name gives null rather than an exception.
        assertNull(sprites.getFrame("no-such-sprite"));
    }

    @Test
    public void scaleTypesInflateOnATurkishDevice() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            sprites = Engine.getInstance().loadResources("resources");
            assertNotNull(sprites.getMovieClip("jet").getSprite());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void clipWithoutLoopEndsAfterItsFramesAndLoopingClipRepeats() {
        MovieClipHost explosion = sprites.getMovieClip("enemy-jet-02-explosing");
        Sprite first = explosion.getSprite();
        assertEquals(64f, first.getDimensions().getWidth(), 0f);
        // the frame holds for the 80 ms interval
        assertSame(first, explosion.getSprite());
        // After 80 ms the second frame, 32 wide, shows; after another 80 ms the non-looping clip
        // has ended and gives null.
        ShadowSystemClock.advanceBy(Duration.ofMillis(80));
        assertEquals(32f, explosion.getSprite().getDimensions().getWidth(), 0f);
        ShadowSystemClock.advanceBy(Duration.ofMillis(80));
        assertNull(explosion.getSprite());

        MovieClipHost enemy = sprites.getMovieClip("enemy-jet-02");
        Sprite a = enemy.getSprite();
        // b is the frame after 200 ms, 56 wide; after another 200 ms the looping clip wraps round
        // to the very same first sprite object.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        Sprite b = enemy.getSprite();
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        assertEquals(56f, b.getDimensions().getWidth(), 0f);
        assertSame(a, enemy.getSprite());
    }

    @Test
    public void durationEndsClipWhateverItsFrames() {
        MovieClipHost explosion = sprites.getMovieClip("enemy-jet-03-explosing");
        assertNotNull(explosion.getSprite());
        // After 1000 ms the clip has ended by its duration, whether or not its frames have run
        // out.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertNull(explosion.getSprite());
    }
}
