package com.tencent.qqbrowsertv.game.service;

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
    // Only asks the server's own thread to end: the flag is cleared and a selection in progress is
    // woken, and that thread closes the sockets and the selector as it leaves (ServerBindRunnable).
    // Closed from here while serve() registers a phone's connection, the listening socket could
    // stay open with no thread accepting.
    NioTcpServer server = this.impl.server;
    server.running = false;
    if (server.selector != null)
      server.selector.wakeup();
  }
}
