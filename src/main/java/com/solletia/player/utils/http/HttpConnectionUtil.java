/*
 * Performs blocking HTTP GET and POST calls with HttpURLConnection and returns the whole reply
 * body as a UTF-8 string. All public methods funnel into request. request first passes the address
 * through resolve, applies 20-second connect and read timeouts, sends any body and rejects non-2xx
 * codes; the connection is disconnected whether the call succeeds or throws.
 */
package com.solletia.player.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP requests of the plugin. Every request goes through here: when the Java system property
 * videoapp.server is set (for example http://127.0.0.1:8080), it takes the place of the scheme
 * and host of each *.videoapp.example address.
 */
public final class HttpConnectionUtil {

	public static final String SERVER_PROPERTY = "videoapp.server";

	private static final int TIMEOUT = 20000;

	public static String get(String url) throws IOException {
		return request(url, "GET", null, null);
	}

	/**
	 * The values are appended as they are; callers encode them.
	 */
	public static String get(String url, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
				sep = '&';
			}
		}
		return request(sb.toString(), "GET", null, null);
	}

	public static String post(String url, String body, Map<String, String> headers) throws IOException {
		// A null body becomes an empty one, so request still takes the write path and the POST
		// sends a zero-length body.
		return request(url, "POST", body == null ? "" : body, headers);
	}

	static String resolve(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		int start = url.indexOf("://") + 3;
		int end = url.indexOf('/', start);
		if (end < 0) {
			end = url.length();
		}
		if (!url.substring(start, end).endsWith(".videoapp.example")) {
			return url;
		}
		return server + url.substring(end);
	}

	/**
	 * Any reply outside 2xx throws HttpConnectionResultException with its code.
	 */
	private static String request(String url, String method, String body,
			Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			// GET passes null and sends no body; POST always passes a non-null body, so only POST
			// sets doOutput.
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request if it has not gone out yet and reads the status
			// line.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpConnectionResultException(code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs on success and on exception, so the connection is released even when the status
			// check throws.
			conn.disconnect();
		}
	}
}
