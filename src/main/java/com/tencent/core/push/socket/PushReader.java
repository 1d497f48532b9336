package com.tencent.core.push.socket;

import MTT.PushRsp;

import android.os.Handler;
import android.os.Message;

import com.tencent.qqbrowsertv.network.RequestBuilder;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The reading side of the push socket; it runs on the handler's thread. Message 1 reads one
 * response (a 4-byte big-endian length, then the encoded PushRsp) and, while running, queues the
 * next read. A reply that does not decode is handed on as null.
 */
public class PushReader implements Handler.Callback {

    public interface ReadCallback {

        void onReadStart();

        void onPush(PushRsp response);

        void onReadError();
    }

    public Handler handler;

    public ReadCallback listener;

    public boolean running;

    public Socket socket;

    private DataInputStream input;

    public PushReader(ReadCallback listener) {
        this.listener = listener;
    }

    /**
     * Stops reading and closes the socket, which ends a read that is waiting on it.
     */
    public final synchronized void stop() {
        running = false;
        cancelScheduled();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        input = null;
    }

    public final synchronized void openInputStream() {
        try {
            input = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            input = null;
            stop();
        }
    }

    public final void cancelScheduled() {
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Replaces a pending read by one after delay ms.
     */
    public final void scheduleNext(long delay) {
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, delay);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        DataInputStream in = input;
        ReadCallback callback = listener;
        if (message.what != 1 || !running || in == null || callback == null) {
            return true;
        }
        callback.onReadStart();
        byte[] body;
        try {
            body = new byte[in.readInt()];
            in.readFully(body);
        } catch (IOException | RuntimeException e) {
            if (running && in == input) {
                stop();
                callback.onReadError();
            }
            return true;
        }
        callback.onPush((PushRsp) RequestBuilder.decodeInto(body, new PushRsp()));
        if (running && in == input) {
            scheduleNext(0);
        }
        return true;
    }
}
