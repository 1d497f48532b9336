/*
 * Handler bound to a given Looper that makes the LocalBroadcastManager run its pending broadcasts
 * on that Looper's thread when it gets message code 1.
 */
package android.support.v4.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

public final class c_2 extends Handler
{
  final LocalBroadcastManager a;

  public c_2(LocalBroadcastManager owner, Looper paramLooper)
  {
    super(paramLooper);
    this.a = owner;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    // Any code other than 1 goes to Handler's own handling.
    default:
      super.handleMessage(paramMessage);
      return;
    case 1:
    }
    // message 1 is passed on to the owner
    this.a.executePendingBroadcasts();
  }
}
