package com.tencent.qqbrowsertv;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part (registered in robolectric.properties): Robolectric hands a bound connection a null
 * binder unless one is registered. While AppHost runs the app (start() to stop()), the host creates
 * each service the app binds, with the bind intent and its extras, and hands its binder on, as
 * Android does; other tests keep Robolectric's.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceBinding extends ShadowContextImpl {

  @Implementation
  @Override
  protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
    if (AppHost.isHosting()) {
      AppHost.bind(intent);
    }
    return super.bindService(intent, connection, flags);
  }
}
