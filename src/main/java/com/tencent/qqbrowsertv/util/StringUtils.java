/*
 * String helpers: hex encoding, null-tolerant blank and empty checks, reading a whole Reader,
 * escaping text for a single-quoted JavaScript literal, filling numbered $N placeholders,
 * formatting a transfer speed, and parsing numbers that fall back to a default. readAll reports an
 * IOException unchecked through sneakyThrow.
 */
package com.tencent.qqbrowsertv.util;

import android.content.Context;

import java.io.IOException;
import java.io.Reader;
import java.util.Formatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {
	public static String toHexString(byte[] data) {
		final int offset = 0;
		final int length = data.length;
		// Subtraction binds tighter than the shift, so the capacity is twice the byte count, two
		// hex digits per byte.
		final Formatter formatter = new Formatter(new StringBuilder(length
				- offset << 1));
		appendHex(formatter, data, offset, length);
		return formatter.toString();
	}

	private static void appendHex(Formatter formatter, byte[] data, int begin,
			int end) {
		for (int i = begin; i < end; i++) {
			// A negative byte prints as its unsigned value, so -1 gives "ff".
			formatter.format("%02x", data[i]);
		}
		return;
	}

	public static boolean isBlank(String text) {
		// Trimming removes spaces and control characters, so a string holding only spaces and tabs
		// counts as blank.
		return text == null || text.trim().length() == 0;
	}

	public static String readAll(Reader reader) {
		try {
			final char[] buffer = new char[8192];
			final StringBuilder sb = new StringBuilder();
			while (true) {
				final int size = reader.read(buffer);
				if (size <= 0) {
					break;
				}
				sb.append(buffer, 0, size);
			}
			return sb.toString();
		} catch (IOException e) {
			// sneakyThrow always throws; writing throw here only lets the method compile without a
			// return.
			throw sneakyThrow(e);
		}
	}

	public static String escapeJs(String text) {
		// Backslashes are escaped first, because doing it later would double the backslashes added
		// for quotes; it's becomes it\'s. Double quotes are left as they are.
		return text.replace("\\", "\\\\").replace(String.valueOf('\''), "\\'")
				.replace("\r", "\\r").replace("\n", "\\n");
	}

	public static String formatTemplate(String template, String[] replacements) {
		final Pattern pattern = Pattern.compile("\\$(\\d+)");
		final Matcher matcher = pattern.matcher(template);
		final StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			// Placeholders count from 1. Example: "Hi $1 and $3" with {"Ann"} gives "Hi Ann and ",
			// since $3 has no value.
			int index = Integer.parseInt(matcher.group(1));
			index--;
			String replacement = "";
			if (index < replacements.length) {
				replacement = replacements[index];
			}
			if (replacement == null) {
				replacement = "";
			} else {
				// Quoting makes any $ or backslash in a value come out literally instead of being
				// read as a group reference.
				replacement = Matcher.quoteReplacement(replacement);
			}
			matcher.appendReplacement(buffer, replacement);
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}

	public static String formatSpeed(final Context context,
			final long bytesPerSecond) {
		// Negative rates are clamped to zero before formatting.
		final long bytesDelta = bytesPerSecond <= 0L ? 0L : bytesPerSecond;
		return android.text.format.Formatter.formatFileSize(context, bytesDelta) + "/s";
	}

	public static int toInt(Object o) {
		int value = -1;
		try {
			// A null argument leads to a NumberFormatException, so null, like "12.5", gives -1,
			// which cannot be told apart from a real -1.
			value = Integer.parseInt(o == null ? null : o.toString());
		} catch (NumberFormatException e) {
			// not a number: keep the default
		}
		return value;
	}

	public static long toLong(Object o) {
		// Unparsable or null input gives 0 here, unlike toInt, which gives -1.
		long value = 0;
		try {
			value = Long.parseLong(o == null ? null : o.toString());
		} catch (NumberFormatException e) {
			// not a number: keep the default
		}
		return value;
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static long parseLong(String text) {
		return toLong(text);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// At the call site T is inferred as an unchecked type, so the compiler asks for no throws
		// clause while the checked exception is thrown unchanged.
		throw (T) thrown;
	}
}
