/*
 * Opens the game server's socket and runs its loop on a worker thread. Holding the
 * RemoteRequestImpl lock, it does this only when Wi-Fi is connected. It opens a selector and a
 * non-blocking listening socket bound to the IP recorded at start time and to the requested port,
 * sets the server running, and calls serve(). When serve() returns or an IOException occurs, the
 * same thread closes every registered channel, the selector and the listening socket.
 * ServerCloseRunnable ends the loop by clearing running and waking the selector.
 */
package com.tencent.qqbrowsertv.game.service;

import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;

import com.tencent.qqbrowsertv.game.NioTcpServer;
import com.tencent.qqbrowsertv.video.VideoPlaylistController;

final class ServerBindRunnable
  implements Runnable
{
  final RemoteRequestImpl impl;
  final long port;

  ServerBindRunnable(RemoteRequestImpl impl, long port)
  {
    this.impl = impl;
    this.port = port;
  }

  public final void run()
  {
    // One server at a time: a later start's bind waits here until the earlier server's thread
    // has closed its listening socket.
    synchronized (this.impl)
    {
      NioTcpServer server = this.impl.server;
      try
      {
        // With Wi-Fi down, nothing is bound and the thread goes straight to cleanup.
        if (VideoPlaylistController.isWifiConnected(this.impl.service))
        {
          // The address is a dotted IP literal, so getByName parses it without a name lookup.
          InetAddress inetAddress = Inet4Address.getByName(this.impl.ip);
          // The long port is narrowed to int here, so 8080 stays 8080.
          InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, (int)this.port);
          server.selector = Selector.open();
          server.serverChannel = ServerSocketChannel.open();
          server.serverChannel.configureBlocking(false);
          server.serverChannel.socket().bind(socketAddress);
          Log.i("NIOTcpServer", "bind !!! addr = " + socketAddress.toString());
          server.serverChannel.register(server.selector, 16);
          server.buffer = ByteBuffer.allocate(26);
          // serve() keeps looping while this flag stays set. It must be set before the loop
          // starts.
          server.running = true;
          this.impl.server.serve();
        }
        return;
      }
      catch (IOException e)
      {
        // A bind or I/O failure is only logged. The server is not restarted.
        Log.e(this.impl.service.TAG, e.getMessage(), e);
      }
      finally
      {
        // This thread closes what it opened: the phones' sockets, the selector, the listening socket.
        try
        {
          if (server.selector != null)
          {
            // The selector's keys cover the listening channel and every accepted phone connection,
            // so each one is closed before the selector itself.
            for (SelectionKey key : server.selector.keys())
              key.channel().close();
            server.selector.close();
          }
          if (server.serverChannel != null)
            server.serverChannel.close();
        }
        catch (IOException e)
        {
          Log.w(this.impl.service.TAG, e);
        }
      }
    }
  }
}
