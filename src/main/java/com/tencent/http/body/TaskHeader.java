/*
 * Holds one request's URL, method byte and headers for the HttpRequest implementations to read,
 * and reset empties it so the same object can be reused for the next request. Headers keep their
 * insertion order, and setting a name again replaces its value.
 */
package com.tencent.http.body;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The description of one request: URL, method (0 = GET) and headers.
 */
public final class TaskHeader
{
  private String url;
  private byte method;
  private final Map<String, String> headers = new LinkedHashMap<String, String>();

  public final void reset()
  {
    this.url = null;
    // After reset the method is 0, so a reused header sends GET until setMethod is called.
    this.method = 0;
    this.headers.clear();
  }

  public final void setUrl(String url)
  {
    this.url = url;
  }

  public final String getUrl()
  {
    return this.url;
  }

  public final void setMethod(byte method)
  {
    this.method = method;
  }

  public final byte getMethod()
  {
    return this.method;
  }

  public final void setUserAgent(String userAgent)
  {
    setHeader("User-Agent", userAgent);
  }

  public final void setReferer(String referer)
  {
    setHeader("Referer", referer);
  }

  public final void setHeader(String name, String value)
  {
    // Names are plain map keys and case-sensitive, so "User-Agent" and "user-agent" are stored as
    // two separate entries.
    this.headers.put(name, value);
  }

  public final void removeHeader(String name)
  {
    this.headers.remove(name);
  }

  public final Map<String, String> getHeaders()
  {
    // Returns the live map, so changes the caller makes to it change this header.
    return this.headers;
  }
}
