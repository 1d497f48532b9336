package com.tencent.a.b;

import android.os.Build;

public final class d_2
{
  /** The device name sent in requests: the model name. */
  public static String b()
  {
    return Build.MODEL;
  }
}
