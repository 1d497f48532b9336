/*
 * Creates a PrimaryHttpRequest for type 0 and a FallbackHttpRequest for any other value.
 */
package com.tencent.http.body;

public final class RequestFactory
{
  private static int defaultType = 1;

  public static HttpRequest create(int type)
  {
    if (type == 0)
    {
      return new PrimaryHttpRequest();
    }
    return new FallbackHttpRequest();
  }
}
