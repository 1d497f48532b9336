package com.tencent.qqbrowsertv.game.service;

import android.util.Log;

import java.io.IOException;

import com.tencent.qqbrowsertv.game.NioTcpServer;

final class ServerCloseRunnable
  implements Runnable
{
  final RemoteRequestImpl impl;

  ServerCloseRunnable(RemoteRequestImpl impl)
  {
    this.impl = impl;
  }

  public final void run()
  {
    try
    {
      // The running flag is cleared before the channel and selector are closed. Each close is
      // skipped if that resource was never opened (no bind happened) or is already closed.
      NioTcpServer server = this.impl.server;
      server.running = false;
      if (server.serverChannel != null && server.serverChannel.isOpen())
        server.serverChannel.close();
      if (server.selector != null && server.selector.isOpen()) {
        server.selector.close();
      }
      return;
    }
    catch (IOException e)
    {
      Log.w(this.impl.service.TAG, e.getMessage().toString());
    }
  }
}
