package org.pridabex.anders;

import android.content.Context;

import java.util.Random;

import org.pridabex.anders.render.BitmapCache;
import org.pridabex.anders.render.SpriteLookup;
import org.pridabex.anders.timing.FrameScheduler;
import org.pridabex.core.api.Getter;
import org.pridabex.model.Document;
import org.pridabex.node.index.NameIndex;

/**
 * The shared engine: resources, one task scheduler, random numbers and the clock. init makes it
 * once; later calls keep it, with the tasks already scheduled.
 */
public final class Engine implements Environment {
	private static Engine instance;
	private BitmapCache loader;
	private FrameScheduler scheduler = new FrameScheduler();
	private Random random = new Random();
	private Getter clock = new Getter() {
		public final Object get() {
			return Clock.get().now();
		}
	};

	private Engine(Context context) {
		loader = new BitmapCache(context);
	}

	public static synchronized void init(Context context) {
		if (instance == null)
			instance = new Engine(context);
	}

	public static Engine getInstance() {
		return instance;
	}

	/**
	 * Reads res/xml/name. Each child of its root element is a sprite definition, looked up by its
	 * "name" attribute.
	 */
	public final SpriteLookup loadResources(String name) {
		Document top = (Document) loader.parseXml(loader.getResourceId(name, "xml")).getChildren().iterator().next();
		return new SpriteLookup(this, new NameIndex(top, "name", (byte) 0));
	}

	/**
	 * Runs the task every delay ms on the scheduler thread, until the task reports itself expired.
	 */
	public final void schedule(int delay, Runnable task) {
		scheduler.schedule(delay, task);
	}

	public final void pause() {
		scheduler.pause();
	}

	public final void resume() {
		scheduler.resume();
	}

	/**
	 * A random number from 0 up to max.
	 */
	public final float random(float max) {
		return random.nextFloat() * max;
	}

	public final BitmapCache getLoader() {
		return loader;
	}

	public final Getter getClock() {
		return clock;
	}
}
