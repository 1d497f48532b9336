package com.tencent.network.util;

public final class RetryPolicy
{
  /**
   * Whether a failed request to a redirect target is tried again at the original URL. The
   * downloaders bound these tries by their redirect count.
   */
  public static boolean shouldRetryOriginalUrl()
  {
    return true;
  }
}
