package com.tencent.http.body;

import com.tencent.smtt.util.MimeType;

/**
 * The status, the headers the callers read, and the body of one response.
 */
public final class TaskResponse
{
  public Integer statusCode;
  public long contentLength = -1;
  public MimeType contentType;
  public String contentDisposition;
  public CountingInputStream stream;
  public String location;
  /** Milliseconds to wait from a Retry-After header, 0 without one. */
  public long retryAfter;
  public String contentRange;

  public final Integer getStatusCode()
  {
    return this.statusCode;
  }

  public final CountingInputStream getBody()
  {
    return this.stream;
  }

  /** Fills the fields from a response's header values. */
  final void setHeaders(int status, String url, long length, String type, String disposition,
      String location, String retryAfter, String range)
  {
    this.statusCode = Integer.valueOf(status);
    this.contentLength = length;
    this.contentType = HttpRequest.parseContentType(type, url);
    this.contentDisposition = disposition;
    this.location = location;
    this.contentRange = range;
    if (retryAfter != null)
    {
      try
      {
        this.retryAfter = Long.parseLong(retryAfter.trim()) * 1000L;
      }
      catch (NumberFormatException e)
      {
        // an HTTP date is not used: keep 0
      }
    }
  }
}
