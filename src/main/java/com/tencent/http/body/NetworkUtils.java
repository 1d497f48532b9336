package com.tencent.http.body;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.smtt.util.ContextHolder;

public final class NetworkUtils
{
  /**
   * True when the active network is available. Without the app context in ContextHolder it
   * reports no network.
   */
  public static boolean isNetworkAvailable()
  {
    Context context = ContextHolder.getInstance().getAppContext();
    if (context == null)
      return false;
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isAvailable();
  }
}
