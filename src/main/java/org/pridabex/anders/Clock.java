package org.pridabex.anders;

import android.os.SystemClock;

/**
 * Milliseconds since boot, the time base of animations and the scheduler.
 */
public final class Clock {
	private static final Clock instance = new Clock();

	public static Clock get() {
		return instance;
	}

	public final long now() {
		return SystemClock.uptimeMillis();
	}
}
