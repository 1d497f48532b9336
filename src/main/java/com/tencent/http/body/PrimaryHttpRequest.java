/*
 * Implements HttpRequest over HttpURLConnection: execute opens a connection for the header's URL,
 * applies the timeouts, cache flag, method and headers, then reads the status and selected headers
 * into a TaskResponse and wraps the body stream in a CountingInputStream. The connection is kept
 * in a volatile field so that cancel on another thread can disconnect it.
 */
package com.tencent.http.body;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a request through HttpURLConnection. Redirects are not followed: a 3xx comes back with its
 * Location for the caller to follow.
 */
public class PrimaryHttpRequest extends HttpRequest
{
  private volatile HttpURLConnection connection;

  @Override
  public TaskResponse execute(TaskHeader header)
  {
    TaskResponse response = new TaskResponse();
    try
    {
      HttpURLConnection conn = (HttpURLConnection) new URL(header.getUrl()).openConnection();
      this.connection = conn;
      conn.setConnectTimeout(this.connectTimeout);
      conn.setReadTimeout(this.readTimeout);
      conn.setInstanceFollowRedirects(false);
      conn.setUseCaches(this.useCache);
      // Method 0 gives GET; any other value gives POST.
      conn.setRequestMethod(header.getMethod() == 0 ? "GET" : "POST");
      for (Map.Entry<String, String> e : header.getHeaders().entrySet())
        conn.setRequestProperty(e.getKey(), e.getValue());
      // getResponseCode is where the request is sent, so everything set on conn must come before
      // this call.
      int status = conn.getResponseCode();
      this.statusCode = status;
      response.setHeaders(status, header.getUrl(), conn.getContentLengthLong(), conn.getContentType(),
          conn.getHeaderField("Content-Disposition"), conn.getHeaderField("Location"),
          conn.getHeaderField("Retry-After"), conn.getHeaderField("Content-Range"));
      // A status of 400 or above reads the error stream, which may be null; anything lower,
      // including a 3xx, reads the input stream, so a 404 gives the error body and a 302 gives the
      // normal one.
      InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
      if (in != null)
        response.stream = new CountingInputStream(in);
    }
    catch (IOException e)
    {
      throw sneakyThrow(e);
    }
    return response;
  }

  @Override
  public void cancel()
  {
    HttpURLConnection conn = this.connection;
    // The field is cleared first, so a repeated cancel finds null and does nothing.
    this.connection = null;
    if (conn != null)
      conn.disconnect();
  }

  // Rethrows I/O failures unchecked; the downloader catches and retries them.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

  /**
   * A table of file extensions to MIME types.
   */
  public static class Base
  {
    public HashMap mimeTypes = new HashMap();
  }
}
