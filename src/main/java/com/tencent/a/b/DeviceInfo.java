package com.tencent.a.b;

import android.os.Build;

public final class DeviceInfo
{
  /** The device name sent in requests: the model name. */
  public static String getDeviceName()
  {
    return Build.MODEL;
  }
}
