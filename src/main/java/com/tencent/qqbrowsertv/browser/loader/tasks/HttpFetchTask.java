/*
 * Fetches one URL over HTTP and, only on a 200 status, reads the whole body as text in the
 * configured charset and passes it to the callback. The options object can supply referer,
 * userAgent and charset; any other status just closes the body without calling back.
 */
package com.tencent.qqbrowsertv.browser.loader.tasks;

import android.util.Log;
import android.webkit.ValueCallback;

import com.tencent.http.body.CountingInputStream;
import com.tencent.http.body.HttpRequest;
import com.tencent.http.body.TaskHeader;
import com.tencent.http.body.TaskResponse;
import com.tencent.http.body.RequestFactory;
import com.tencent.qqbrowsertv.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

public final class HttpFetchTask implements Runnable
{
	private String url;
	private ValueCallback callback;
	private JSONObject options;

	public HttpFetchTask(String url, ValueCallback callback, JSONObject options)
	{
		this.url = url;
		this.callback = callback;
		// A null options object becomes an empty one, so every later optString lookup falls back
		// to its default.
		this.options = options == null ? new JSONObject() : options;
	}

	@Override
	public final void run()
	{
		try
		{
			HttpRequest httpClient = RequestFactory.create(0);

			httpClient.prepare();

			TaskHeader request = new TaskHeader();

			request.setUrl(this.url);

			// Using null as the fallback leaves the referer header unset when the key is absent.
			String referer = options.optString("referer", null);

			if (referer != null)
			{
				request.setReferer(referer);
			}

			request.setUserAgent(options.optString("userAgent",
					"Mozilla/5.0 (iPad; U; CPU OS 5_0 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3"));

			TaskResponse response = httpClient.execute(request);

			// Only successful responses are passed on to the callback
			if (response.getStatusCode().intValue() == 200)
			{
				CountingInputStream body = response.getBody();

				try
				{
					// A bad charset name makes the reader throw a checked
					// UnsupportedEncodingException, which ends up logged below rather than
					// reaching the callback.
					String charset = options.optString("charset", "utf-8");

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(body.getStream(), charset));

					String html = StringUtils.readAll(reader);

					callback.onReceiveValue(html);
				}
				finally
				{
					body.close();
				}
			}
			else
			{
				CountingInputStream body = response.getBody();

				if (body != null)
				{
					body.close();
				}
			}
		}
		catch (RuntimeException e)
		{
			// Unchecked exceptions are rethrown to the running thread, so only checked failures
			// are logged.
			throw e;
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "Http request failed", e);
		}
	}
}
