package com.tencent.core.push.socket;

import MTT.PushReq;

import OPT.UserInfo;

import android.os.Handler;
import android.os.Message;

import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.network.RequestBuilder;
import com.tencent.qqbrowsertv.network.ServerClient;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The sending side of the push socket; it runs on the handler's thread. Messages 0 (the first
 * check) and 2 connect unless the socket is open; message 1 sends one PushReq, connecting first
 * if needed. Each request is written as a 4-byte big-endian length followed by the encoded
 * struct; PushReader reads the replies in the same framing.
 */
public class PushConnection implements Handler.Callback {

    public interface ConnectionCallback {

        void onConnected(Socket socket);

        void onReset();

        void onSendFailed();

        void onHeartbeat(long delay);

        void onSendSuccess();

        /** "host:port" of the push server. */
        String getPushHost();

        int getHeartbeatInterval();

        /** The cookie of the last response. */
        byte[] getCookie();

        /** The data version of the last response. */
        byte[] getDataVersion();

        /** FeedBackData entries for the messages to acknowledge. */
        ArrayList getPushTopics();
    }

    private static final int CONNECT_TIMEOUT = 10000;

    public Handler handler;

    public boolean busy;

    public Socket socket;

    public ConnectionCallback callback;

    public PushConnection(ConnectionCallback callback) {
        this.callback = callback;
    }

    public final void removeMessage(int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    public final void postMessage(int what, int arg1, long delay) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(what, arg1, 0), delay);
        }
    }

    public final void removeAllMessages() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Replaces a pending connect by one after delay ms.
     */
    public final void scheduleConnect(long delay) {
        removeMessage(2);
        postMessage(2, 0, delay);
    }

    /**
     * Closes the socket and tells the callback, which stops the reader.
     */
    public final synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        if (callback != null) {
            callback.onReset();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (callback == null) {
            return true;
        }
        busy = true;
        try {
            boolean usable = socket != null && !socket.isClosed();
            switch (message.what) {
                case 0:
                case 2:
                    if (!usable) {
                        connect();
                    }
                    break;
                case 1:
                    if (!usable) {
                        connect();
                    } else {
                        send();
                    }
                    break;
                default:
                    break;
            }
        } finally {
            busy = false;
        }
        return true;
    }

    /**
     * Opens the socket to the push host and hands it to the callback (null when it fails), then
     * sends the first request on it.
     */
    private void connect() {
        String host = callback.getPushHost();
        int colon = host.lastIndexOf(':');
        socket = null;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host.substring(0, colon),
                    Integer.parseInt(host.substring(colon + 1))), CONNECT_TIMEOUT);
        } catch (IOException | RuntimeException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            callback.onConnected(null);
            return;
        }
        socket = s;
        callback.onConnected(s);
        send();
    }

    private void send() {
        PushReq req = new PushReq();
        ServerClient host = TvBrowser.INSTANCE.getHost();
        UserInfo userInfo = host == null ? null : host.getUserInfo();
        if (userInfo != null) {
            req.setVMBId(userInfo.getGuid());
            req.setSQua(userInfo.getQua());
        }
        req.resetUin();
        req.resetEActive();
        req.resetNetType();
        req.resetReqFlag();
        ArrayList topics = callback.getPushTopics();
        if (topics != null) {
            req.setVFeedBackData(new ArrayList(topics));
        }
        req.setVCookie(callback.getCookie());
        req.setVDataVer(callback.getDataVersion());
        byte[] body = RequestBuilder.serialize(req);
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            disconnect();
            callback.onSendFailed();
            return;
        }
        callback.onSendSuccess();
    }
}
