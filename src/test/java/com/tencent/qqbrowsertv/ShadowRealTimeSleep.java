package com.tencent.qqbrowsertv;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host part (registered in robolectric.properties): Robolectric's SystemClock.sleep moves the clock
 * on at once. In the launcher's live run, where the clock follows real time, it waits in real time
 * as on a device (the game's render thread paces its frames with it); tests keep Robolectric's.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowRealTimeSleep extends ShadowPausedSystemClock {

  @Implementation
  protected static void sleep(long millis) {
    if (!AppHost.isLive()) {
      ShadowPausedSystemClock.sleep(millis);
      return;
    }
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
