/*
 * Gives a pool new Calendar instances for the default zone and locale whenever it has none to hand
 * out.
 */
package com.tencent.qqbrowsertv.util;

import java.util.Calendar;

final class CalendarFactory implements ObjectPools.PoolFactory {
	@Override
	public Object create() {
		return Calendar.getInstance();
	}
}
