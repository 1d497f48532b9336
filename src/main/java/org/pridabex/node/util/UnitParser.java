package org.pridabex.node.util;

public final class UnitParser {
	/**
	 * Trims the value and drops a "px", "dip" or "dp" unit, e.g. " 64dp" gives "64".
	 */
	public static String parse(String value) {
		String s = value == null ? null : value.trim();
		for (String unit : new String[] {"px", "dip", "dp"})
			if (s != null && s.endsWith(unit))
				return s.substring(0, s.length() - unit.length()).trim();
		return s;
	}
}
