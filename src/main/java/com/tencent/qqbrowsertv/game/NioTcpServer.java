/*
 * Runs a single-threaded, non-blocking TCP loop that accepts clients and reads whatever bytes each
 * one sends. Each non-empty read gets the fixed reply "OK !", and a copy of the bytes goes to the
 * remote callback. The caller must set selector, serverChannel, buffer and listener, and set
 * running to true, before calling serve; serve opens nothing itself. All clients share the one
 * read buffer, so serve must not run on two threads at once.
 */
package com.tencent.qqbrowsertv.game;

import android.os.RemoteException;
import android.util.Log;

import com.tencent.qqbrowsertv.game.service.RemoteEventCallback;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Iterator;

public final class NioTcpServer {
    public Selector selector = null;
    public ServerSocketChannel serverChannel = null;
    public ByteBuffer buffer;
    public RemoteEventCallback listener;
    /**
     * Volatile so that another thread can clear it. The loop only sees the change after select
     * returns, because select blocks until a key is ready.
     */
    public volatile boolean running;

    public NioTcpServer() {
        this.running = false;
    }

    public final void serve() throws IOException {
        SelectionKey key;
        SocketChannel channel;
        byte[] data;
        ByteBuffer reply;
        while (this.running) {
            if (selector.select() > 0) {
                Iterator iterator = this.selector.selectedKeys().iterator();
                while (iterator.hasNext()) {
                    key = (SelectionKey) iterator.next();
                    // The selector never clears its selected-key set by itself, so each key is
                    // removed here; otherwise it would be handled again on the next pass.
                    iterator.remove();
                    if (key.isAcceptable()) {
                        channel = ((ServerSocketChannel) key.channel()).accept();
                        if (channel != null) {
                            channel.configureBlocking(false);
                            channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                        }
                        Log.i("NIOTcpServer", "Client connected");
                    } else {
                        if (key.isReadable()) {
                            channel = (SocketChannel) key.channel();
                            // buffer must be heap-backed because array() is used below. A message
                            // larger than its capacity arrives over several passes, and each part
                            // is forwarded as its own chunk.
                            this.buffer.clear();
                            int count;
                            try {
                                count = channel.read(this.buffer);
                            } catch (IOException e) {
                                Log.w("NIOTcpServer", "Client read failed", e);
                                count = -1;
                            }
                            if (count > 0) {
                                // Copies only the bytes just read: a 5-byte read gives a 5-byte
                                // array whatever the buffer's capacity. A count of 0 falls through
                                // with no data and no reply.
                                data = Arrays.copyOf(this.buffer.array(), count);
                            } else {
                                data = null;
                                // -1: the client has closed, so its channel is dropped
                                if (count < 0) {
                                    key.cancel();
                                    channel.close();
                                }
                            }
                            if (data != null && this.listener != null) {
                                reply = ByteBuffer.wrap("OK !".getBytes());
                                try {
                                    // A non-blocking write may send only part of the reply, so it
                                    // repeats until the whole reply is written.
                                    while (reply.hasRemaining()) {
                                        channel.write(reply);
                                    }
                                } catch (IOException e) {
                                    Log.w("NIOTcpServer", "Client write failed", e);
                                    key.cancel();
                                    channel.close();
                                }
                                try {
                                    this.listener.onDataReceived(data);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
