/*
 * Computes the absolute time a number of days from now at a fixed hour, minute and second, using a
 * Calendar borrowed from a single-slot pool and returned after use.
 */
package com.tencent.qqbrowsertv.util;

import java.util.Calendar;

public final class CalendarUtils {
	private static final ObjectPools.Pool calendarPool = new ObjectPools.AtomicPool(
			new CalendarFactory());

	public static long computeTimeInMillis(int day, int hour, int minute,
			int second) {
		final long now = System.currentTimeMillis();
		final Calendar calendar = (Calendar) calendarPool.acquire();
		calendar.setTimeInMillis(now);
		calendar.add(Calendar.YEAR, 0);
		calendar.add(Calendar.MONTH, 0);
		calendar.add(Calendar.DATE, day);
		// The hour, minute and second are overwritten, but the milliseconds of the current time
		// are kept. For example, day 1 with 8, 0, 0 gives tomorrow at 08:00:00 plus the current
		// millisecond fraction.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		final long result = calendar.getTimeInMillis();
		calendarPool.release(calendar);
		return result;
	}
}
