/*
 * Runs a small vertical shooter. The player's jet is dragged by touch, three enemy waves appear on
 * engine timers and fly downward, and bullets fired from the jet move upward and take hit points
 * off the enemies they touch. Touches on the activity and motion events from the input dispatcher
 * both go to the same touch dispatcher. A shared bullets list links BulletSpawner, BulletMover and
 * every EnemyMover, while each wave keeps its own enemy list. Throughout, this code passes x and y
 * positions through the nodes' width and height accessors.
 */
package com.tencent.qqbrowsertv.game.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.game.MotionEventListener;

import java.util.Iterator;
import java.util.List;

import org.pridabex.anders.Engine;
import org.pridabex.anders.base.Gravity;
import org.pridabex.anders.base.ListBuffer;
import org.pridabex.anders.callback.Dimensions;
import org.pridabex.anders.callback.MovieClipHost;
import org.pridabex.anders.callback.Sprite;
import org.pridabex.anders.callback.TouchListener;
import org.pridabex.anders.scene.AnimatedNode;
import org.pridabex.anders.impl.position.MutablePoint;
import org.pridabex.anders.render.SpriteLookup;
import org.pridabex.anders.ui.SpriteView;

public class DemoActivity extends Activity implements MotionEventListener {
    private AnimatedNode player;
    private org.pridabex.anders.impl.touch.CompositeTouchListener touchDispatcher = new org.pridabex.anders.impl.touch.CompositeTouchListener();
    /**
     * Holds the same object as touchDispatcher, seen through the TouchListener interface; both
     * touch paths call it.
     */
    private TouchListener inputHandler;
    private Engine engine;
    private ListBuffer bullets;
    /**
     * Display size in pixels, set in onCreate; it bounds dragging and spawning and decides when
     * enemies have left the screen.
     */
    private Dimensions screen;
    private SpriteLookup resources;
    /**
     * Read by both spawners' isExpired and by the drag listener; once it is true, dragging stops.
     */
    private boolean gameOver;

    public DemoActivity() {
        this.bullets = new ListBuffer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.game_demo_view);
        SpriteView spriteView = this.findViewById(R.id.M_spriteView);
        Engine.init(this);
        this.engine = Engine.getInstance();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screen = new MutablePoint(metrics.widthPixels, metrics.heightPixels);
        this.inputHandler = this.touchDispatcher;
        this.resources = this.engine.loadResources("resources");
        spriteView.setDrawer(new BackgroundRenderer(this));
        MovieClipHost jetClip = this.resources.getMovieClip("jet");
        this.player = new AnimatedNode(jetClip);
        // Starts the jet centred horizontally and 100 px above the bottom; on a 1920x1080 screen
        // that puts it at x 960, y 980.
        this.player.setWidth(this.screen.getWidth() / 2f);
        this.player.setHeight(this.screen.getHeight() - 100f);
        this.player.animate(Gravity.CENTER);
        spriteView.addSprite(this.player);
        // The drag listener is the one listener this class registers on the dispatcher.
        this.touchDispatcher.addListener(new PlayerDragListener(this.player));
        // Three waves with rising hit points of 1, 3 and 10. The last two arguments are the
        // mover's schedule value and its downward step per run.
        this.spawnEnemy(spriteView, 2000, new EnemyState.EnemyConfig("enemy-jet-01", "enemy-jet-01-explosing", 1), 5, 2);
        this.spawnEnemy(spriteView, 4000, new EnemyState.EnemyConfig("enemy-jet-02", "enemy-jet-02-explosing", 3), 25, 4);
        this.spawnEnemy(spriteView, 15000, new EnemyState.EnemyConfig("enemy-jet-03", "enemy-jet-03-explosing", 10), 25, 1);
        // One runner creates bullets and another moves them, both on the shared bullets list. The
        // jet's position is read at each spawn, so bullets start from wherever the jet is.
        this.engine.schedule(200, new BulletSpawner(spriteView, this.bullets, this.resources.getFrame("bullet")));
        this.engine.schedule(10, new BulletMover(this.bullets));
        // Registers this activity, with the screen size, as the input dispatcher's target;
        // onDestroy undoes this.
        TvBrowser.INSTANCE.getInputDispatcher().bindTarget(this, this.screen);
    }

    /**
     * Gives each wave its own list, shared only by that wave's spawner and mover, so a mover never
     * touches another wave's enemies. moveSteps becomes the mover's downward step per run.
     */
    private void spawnEnemy(SpriteView container, int delay, EnemyState.EnemyConfig config, int moveDuration, int moveSteps) {
        ListBuffer buffer = new ListBuffer();
        this.engine.schedule(delay, new EnemySpawner(container, buffer, config));
        this.engine.schedule(moveDuration, new EnemyMover(buffer, moveSteps));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If the handler returns false, the event falls through to the default Activity handling.
        return inputHandler.onTouch(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.engine.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.engine.resume();
    }

    @Override
    protected void onDestroy() {
        // Undoes the bindTarget from onCreate before the activity is torn down.
        TvBrowser.INSTANCE.getInputDispatcher().unbindTarget(this);
        super.onDestroy();
    }

    @Override
    public final void onMotionEvent(MotionEvent event) {
        // Motion events from the input dispatcher use the same drag logic as local touches; the
        // handler's result is ignored here.
        inputHandler.onTouch(event);
    }

    /**
     * Per-enemy state attached to the node with setValue. hitPoints is copied from the shared
     * config, so each enemy counts down on its own.
     */
    private static final class EnemyState {
        public EnemyConfig config;
        public int hitPoints;
        public boolean exploded;

        public EnemyState(EnemyConfig config) {
            this.config = config;
            this.hitPoints = config.hitPoints;
        }

        public static final class EnemyConfig {
            public int hitPoints;
            public String name;
            public String explosionName;

            public EnemyConfig(String name, String explosionName, int hitPoints) {
                this.name = name;
                this.explosionName = explosionName;
                this.hitPoints = hitPoints;
            }
        }
    }

    /**
     * Moves one wave's enemies down by speed pixels per run, drops expired ones, and checks each
     * live enemy against the shared bullets.
     */
    private final class EnemyMover implements Runnable {
        private int speed;
        private ListBuffer enemies;

        public EnemyMover(ListBuffer enemies, int speed) {
            this.enemies = enemies;
            this.speed = speed;
        }

        @Override
        public final void run() {
            // Iteration over a ListBuffer is bracketed by acquire and release in every runner
            // here; the matching release is at the end of run.
            List enemyList = this.enemies.acquire();
            Iterator enemyIterator = enemyList.iterator();
            while (enemyIterator.hasNext()) {
                AnimatedNode enemySprite = (AnimatedNode) enemyIterator.next();
                EnemyState enemyState = (EnemyState) enemySprite.getValue();
                // Adds speed to y, which moves the enemy down: with speed 4, an enemy starting at
                // y 0 reaches y 100 after 25 runs.
                enemySprite.setHeight(enemySprite.getHeight() + ((float) this.speed));
                if (enemySprite.isExpired()) {
                    enemyIterator.remove();
                } else {
                    // Hit tests run only for enemies that have not exploded and whose lower edge
                    // is past y 100, so enemies still near the top cannot be shot.
                    if (!enemyState.exploded && enemySprite.getBounds().getMaxY() > 100f) {
                        List bulletList = bullets.acquire();
                        Iterator bulletIterator = bulletList.iterator();
                        while (bulletIterator.hasNext()) {
                            AnimatedNode bullet = (AnimatedNode) bulletIterator.next();
                            // A bullet hits when its x/y point lies inside the enemy's bounds.
                            if (enemySprite.getBounds().contains(bullet.getWidth(), bullet.getHeight())) {
                                bulletIterator.remove();
                                bullet.clearChild();
                                --enemyState.hitPoints;
                                if (enemyState.hitPoints <= 0) {
                                    // At zero hit points the enemy leaves the wave list, so later
                                    // runs stop moving it, and its clip switches to the explosion.
                                    // An enemy with 3 hit points needs hits in three separate
                                    // runs.
                                    enemyIterator.remove();
                                    enemySprite.setFrameSource(resources.getMovieClip(enemyState.config.explosionName));
                                    enemyState.exploded = true;
                                }
                                // At most one bullet is used up per enemy per run.
                                break;
                            }
                        }
                        bullets.release(bulletList);
                    }
                }
                // Sprites that have left the bottom of the screen are dropped
                if (enemySprite.getBounds().getMinY() > screen.getHeight()) {
                    enemySprite.clearChild();
                }
            }
            this.enemies.release(enemyList);
        }
    }

    /**
     * Adds one enemy at a random x with fresh EnemyState to the wave list and the view; isExpired
     * reports gameOver.
     */
    private final class EnemySpawner implements Runnable, org.pridabex.common.api.Expirable {
        private SpriteView view;
        private ListBuffer enemies;
        private EnemyState.EnemyConfig config;

        public EnemySpawner(SpriteView view, ListBuffer enemies, EnemyState.EnemyConfig config) {
            this.view = view;
            this.enemies = enemies;
            this.config = config;
        }

        @Override
        public final void run() {
            MovieClipHost clip = DemoActivity.this.resources.getMovieClip(this.config.name);
            AnimatedNode enemy = new AnimatedNode(clip);
            enemy.animate(Gravity.BOTTOM_CENTER);
            // x comes from the engine's random, called with the screen width minus 20.
            enemy.setWidth(Engine.getInstance().random(DemoActivity.this.screen.getWidth() - 20f));
            EnemyState state = new EnemyState(this.config);
            // EnemyMover reads this state back through getValue, so every enemy in a mover's list
            // needs it.
            enemy.setValue(state);
            this.enemies.add(enemy);
            this.view.addSprite(enemy);
        }

        @Override
        public final boolean isExpired() {
            return DemoActivity.this.gameOver;
        }
    }

    /**
     * Moves the jet by how far the finger has travelled since the last event, rather than jumping
     * it to the finger.
     */
    private final class PlayerDragListener implements TouchListener {
        private float lastX;
        private float lastY;
        private float spriteX;
        private float spriteY;
        private AnimatedNode sprite;

        public PlayerDragListener(AnimatedNode sprite) {
            this.sprite = sprite;
        }

        @Override
        public final boolean onTouch(MotionEvent event) {
            if (!DemoActivity.this.gameOver) {
                switch (event.getAction()) {
                    // DOWN only records the baseline below, so a new drag starts from where the
                    // jet already is.
                    case MotionEvent.ACTION_DOWN: {
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // New x is the jet's last x plus the finger's x change, kept 20 px from
                        // each side. With width 1920, the jet at 1890 and the finger moving +50,
                        // the result 1940 is clamped to 1900. y is kept 50 px from the top and
                        // bottom.
                        float posX = Math.max(20f, Math.min(DemoActivity.this.screen.getWidth() - 20f, this.spriteX + (event.getX() - this.lastX)));
                        float posY = Math.max(50f, Math.min(DemoActivity.this.screen.getHeight() - 50f, this.spriteY + (event.getY() - this.lastY)));
                        this.sprite.setWidth(posX);
                        this.sprite.setHeight(posY);
                        break;
                    }
                    default: {
                        // Other actions, such as UP, leave the baseline untouched.
                        return false;
                    }
                }
                this.lastX = event.getX();
                this.lastY = event.getY();
                // Stores the clamped jet position, so the next change starts from where the jet
                // really is even if the finger went past a limit.
                this.spriteX = this.sprite.getWidth();
                this.spriteY = this.sprite.getHeight();
            }

            return false;
        }
    }

    /**
     * Moves every bullet up 10 px per run and discards those above the top edge.
     */
    private static final class BulletMover implements Runnable {
        private ListBuffer bullets;

        public BulletMover(ListBuffer bullets) {
            this.bullets = bullets;
        }

        @Override
        public final void run() {
            List bulletList = this.bullets.acquire();
            Iterator bulletIterator = bulletList.iterator();
            while (bulletIterator.hasNext()) {
                AnimatedNode bullet = (AnimatedNode) bulletIterator.next();
                bullet.setHeight(bullet.getHeight() - 10f);
                // A bullet is removed only once y is strictly below 0: one starting at y 910
                // reaches 0 after 91 runs and goes on the 92nd.
                if (bullet.getHeight() < 0f) {
                    bulletIterator.remove();
                    bullet.clearChild();
                }
            }
            this.bullets.release(bulletList);
        }
    }

    /**
     * Fires one bullet per run from the jet's current x, 70 px above its y; isExpired reports
     * gameOver.
     */
    private final class BulletSpawner implements Runnable, org.pridabex.common.api.Expirable {
        private SpriteView view;
        private ListBuffer bullets;
        private Sprite config;

        public BulletSpawner(SpriteView view, ListBuffer bullets, Sprite config) {
            this.view = view;
            this.bullets = bullets;
            this.config = config;
        }

        @Override
        public final void run() {
            AnimatedNode bullet = new AnimatedNode(this.config);
            bullet.setWidth(DemoActivity.this.player.getWidth());
            bullet.setHeight(DemoActivity.this.player.getHeight() - 70f);
            bullet.animate(Gravity.BOTTOM_CENTER);
            this.view.addSprite(bullet);
            this.bullets.add(bullet);
        }

        @Override
        public final boolean isExpired() {
            return DemoActivity.this.gameOver;
        }
    }
}
