package com.tencent.qqbrowsertv.game.service;

import com.tencent.qqbrowsertv.game.NioTcpServer;

final class RemoteRequestImpl extends RemoteRequest.RemoteRequestStub
{
  NioTcpServer server = null;
  String ip = null;
  final RemoteConnService service;

  RemoteRequestImpl(RemoteConnService service)
  {
    this.service = service;
  }

  /**
   * Stops a server still running from an earlier call, creates a new server and records the IP at
   * call time. It then binds on a separate thread, once the earlier server has closed, and returns
   * null at once, before the bind has happened.
   */
  public final String startServer(long port)
  {
    if (this.server != null)
      new ServerCloseRunnable(this).run();
    this.server = new NioTcpServer();
    this.ip = RemoteConnService.getWifiIpAddress(this.service.getApplicationContext());
    new Thread(new ServerBindRunnable(this, port)).start();
    return null;
  }

  public final void stopServer()
  {
    if (this.server != null)
      new Thread(new ServerCloseRunnable(this)).start();
  }

  /**
   * Null until startServer has run. After that it returns the address captured at start, even if
   * the bind later failed.
   */
  public final String getIpAddress()
  {
    if (this.server != null)
      return this.ip;
    return null;
  }

  /**
   * Ignored when called before startServer. After a new startServer, the callback must be set
   * again on the new server.
   */
  public final void setEventCallback(RemoteEventCallback callback)
  {
    if (this.server != null)
      this.server.listener = callback;
  }
}
