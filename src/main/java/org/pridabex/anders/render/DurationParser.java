/*
 * Converts a duration string with an ms or s suffix into milliseconds.
 */
package org.pridabex.anders.render;

import org.pridabex.util.Numbers;

public final class DurationParser{
	public static int parseDuration(String attr, int defaultValue){
		String d = attr.replace("ms", "");
		// "250ms" becomes "250" and parses as an int; "1.5s" parses 1.5 and gives 1500, with the
		// default divided by 1000 as the float fallback.
		return d.endsWith("s") ? ((int) (Numbers.parseFloat(d.substring(0, d.length() - 1), (float)defaultValue /1000) * 1000)) : Numbers.parseInt(d, defaultValue);
	}	
}
