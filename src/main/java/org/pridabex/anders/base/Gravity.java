/*
 * Placement flags as bit masks: 1 and 2 are horizontal sides, 4 and 8 vertical sides, and combined
 * constants add one of each.
 */
package org.pridabex.anders.base;

import java.util.HashMap;
import java.util.Map;

public enum Gravity {
	LEFT(1), RIGHT(2), CENTER_HORIZONTAL(3), TOP(4), BOTTOM(8), CENTER_VERTICAL(12),
	TOP_LEFT(5), TOP_RIGHT(6), TOP_CENTER(7), CENTER_LEFT(13), CENTER_RIGHT(14), CENTER(15), BOTTOM_LEFT(9), BOTTOM_RIGHT(10), BOTTOM_CENTER(11);
	private int flags;
	private static Map cache = new HashMap();
	Gravity(int i){
		flags = i;
	}
	
	public final boolean contains(Gravity g){
		// CENTER(15).contains(LEFT) is true since 15&1 == 1; TOP_LEFT(5).contains(CENTER_VERTICAL)
		// is false since 5&12 == 4.
		return (flags & g.flags) == g.flags;
	}
}
