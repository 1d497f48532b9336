package org.pridabex.util;

public final class Numbers {
	/**
	 * Trims the text; null or text that is not a number gives the default.
	 */
	public static int parseInt(String s, int defaultValue) {
		try {
			return s == null ? defaultValue : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static float parseFloat(String s, float defaultValue) {
		try {
			return s == null ? defaultValue : Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
