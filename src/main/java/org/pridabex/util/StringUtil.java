package org.pridabex.util;

public final class StringUtil {
	/**
	 * Null gives the empty string.
	 */
	public static String valueOf(Object o) {
		return o == null ? "" : o.toString();
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}
}
