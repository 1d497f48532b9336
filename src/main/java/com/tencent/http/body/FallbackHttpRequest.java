/*
 * Implements HttpRequest with an Apache HttpClient created for each call: execute builds a GET or
 * POST from a TaskHeader, copies its headers, sends it, and fills a TaskResponse with the status,
 * selected headers and the body stream wrapped in a CountingInputStream. The client and request
 * are kept in fields so that cancel, possibly on another thread, can abort the request and shut
 * down the client's connections. The body stream stays open for the caller.
 */
package com.tencent.http.body;

import com.tencent.smtt.downloader.SmttRequester;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;

/**
 * Sends a request through the Apache client, which accepts host names that HttpURLConnection
 * refuses (such as names with '_'). Redirects are not followed: a 3xx comes back with its
 * Location for the caller to follow.
 */
public final class FallbackHttpRequest extends HttpRequest
{
  private volatile HttpRequestBase request;
  private HttpClient client;

  @Override
  public final TaskResponse execute(TaskHeader header)
  {
    TaskResponse response = new TaskResponse();
    try
    {
      this.client = SmttRequester.createNewHttpClient(false, this.connectTimeout, this.readTimeout);
      HttpClientParams.setRedirecting(this.client.getParams(), false);
      // Method 0 gives GET, and any other value, not only 1, gives POST.
      HttpRequestBase req = header.getMethod() == 0 ? new HttpGet(header.getUrl()) : new HttpPost(header.getUrl());
      // The volatile field lets cancel on another thread see the request and abort it.
      this.request = req;
      for (Map.Entry<String, String> e : header.getHeaders().entrySet())
        req.setHeader(e.getKey(), e.getValue());
      HttpResponse resp = this.client.execute(req);
      int status = resp.getStatusLine().getStatusCode();
      this.statusCode = status;
      HttpEntity entity = resp.getEntity();
      // Without an entity the length is -1, the same as TaskResponse's default; value returns null
      // for each absent header.
      response.setHeaders(status, header.getUrl(), entity == null ? -1 : entity.getContentLength(),
          value(resp, "Content-Type"), value(resp, "Content-Disposition"), value(resp, "Location"),
          value(resp, "Retry-After"), value(resp, "Content-Range"));
      InputStream in = entity == null ? null : entity.getContent();
      if (in != null)
        response.stream = new CountingInputStream(in);
    }
    catch (IOException e)
    {
      // The IOException leaves execute as itself, without wrapping; writing throw in front only
      // tells the compiler that the method ends here.
      throw sneakyThrow(e);
    }
    return response;
  }

  private static String value(HttpResponse resp, String name)
  {
    Header h = resp.getFirstHeader(name);
    return h == null ? null : h.getValue();
  }

  @Override
  public final void cancel()
  {
    HttpRequestBase req = this.request;
    // The field is cleared first, so a later cancel finds null and does not abort the same request
    // again.
    this.request = null;
    if (req != null)
      req.abort();
    // Shutting down the connection manager closes its connections, including one that a returned
    // body stream may still be reading from.
    if (this.client != null)
      this.client.getConnectionManager().shutdown();
  }

  // Rethrows I/O failures unchecked; the downloader catches and retries them.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is erased at run time, so the original Throwable is thrown unchanged even
    // though it is a checked exception.
    throw (T) thrown;
  }
}
