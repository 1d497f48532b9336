package com.tencent.qqbrowsertv.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public final class UrlUtil {
	private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:");
	/** A host name with at least one dot (or localhost), an optional port, then a path. */
	private static final Pattern HOST = Pattern.compile(
			"^(localhost|[\\w-]+(\\.[\\w-]+)+)(:\\d+)?([/?#].*)?$");

	/**
	 * Gives the address to load for what a user typed or a phone sent: a URL with its scheme as it
	 * is, a bare host name (with an optional path) with http:// in front. Returns null when the
	 * text is not an address (text with spaces, a single word), so the caller can search for it.
	 */
	public static String normalizeUrl(String url) {
		if (url == null) {
			return null;
		}
		String text = url.trim();
		if (text.length() == 0 || text.indexOf(' ') >= 0) {
			return null;
		}
		if (HOST.matcher(text).matches()) {
			return "http://" + text;
		}
		return SCHEME.matcher(text).find() ? text : null;
	}

	/** Returns null when url is not a valid URL. */
	public static URL parseUrl(String url) {
		if (url == null) {
			return null;
		}
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/** Resolves a relative address (such as a redirect's Location) against base. */
	public static String resolveUrl(String base, String url) {
		try {
			return new URL(new URL(base), url).toString();
		} catch (MalformedURLException e) {
			return url;
		}
	}
}
