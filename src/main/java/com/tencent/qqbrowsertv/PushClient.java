/*
 * Keeps a push connection alive through a PushConnection that sends and a PushReader that
 * receives, each on its own HandlerThread, and receives their callbacks. A read start arms a 5
 * minute timeout, and each response cancels it. onPush clamps the server's next interval, stores
 * the cookie and data version echoed in the next request, queues feedback and reschedules the next
 * send. It then posts the response to a worker thread, where PushRspCallback groups messages by
 * type and hands each group to a per-type PushListener. Call order is construct, start or restart,
 * then stop, after which the instance is finished.
 */
package com.tencent.qqbrowsertv;

import MTT.FeedBackData;
import MTT.MsgFeedBackInfo;
import MTT.PushData;
import MTT.PushRsp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.tencent.core.ThreadManager;
import com.tencent.core.push.socket.PushConnection;
import com.tencent.core.push.socket.PushListener;
import com.tencent.core.push.socket.PushReader;
import com.tencent.qqbrowsertv.network.RequestBuilder;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class PushClient implements Handler.Callback, PushReader.ReadCallback, PushConnection.ConnectionCallback {

    /**
     * Passed as the argument of every scheduled send and returned by getHeartbeatInterval; a new
     * connection or a reset sets it back to 0.
     */
    private int pushState;

    private PushReader receiveConnector;

    private PushConnection sendConnector;

    private int pendingCount = 0;

    private int heartbeatCount = 0;

    private Object stateLock = new Object();

    /**
     * getPushTopics hands a copy of this list to the sender, so it carries feedback for the next
     * send.
     */
    private ArrayList feedBackList;

    /**
     * Maps a message type to its PushListener; PushRspCallback fills it on first use of a type and
     * stop clears it.
     */
    private SparseArray handlerMap;

    private int failCount = 0;

    /**
     * Wall-clock time of the last successful send; responses, connections and read errors set it
     * back to 0.
     */
    private long lastSentTime;

    private boolean pending = false;

    /**
     * Zero-length array used only as the monitor that guards pending.
     */
    private byte[] syncLock;

    /**
     * Milliseconds between sends, starting at 5000; each response replaces it with its clamped
     * interval, and a response interval of 0 keeps the current value.
     */
    private long heartbeatInterval;

    private int timeoutAction = -1;

    /**
     * Wall-clock time when the next exchange is due, set at the end of each onPush.
     */
    private long nextDeadline;

    /**
     * Counts quick reconnect attempts since the last response; tryReconnect allows one, and onPush
     * resets it.
     */
    private int retryAttempts;

    private Handler callbackHandler;

    /**
     * Runs on workerThread and routes to PushRspCallback, so listeners never run on the socket
     * threads.
     */
    private Handler messageHandler;

    private HandlerThread workerThread;

    private byte[] cookie;

    private byte[] dataVersion;

    private PushRspCallback rspCallback;

    /**
     * Created in start; the read, reset and push callbacks dereference it, so start must run
     * before the connectors report anything.
     */
    private TimeoutHandler timeoutHandler;

    public static final String TAG;

    static {
        // The class name, also used as the worker thread's name.
        TAG = PushClient.class.getName();
    }

    /**
     * The worker thread starts here rather than in start, so every instance owns a live thread
     * until stop quits it.
     */
    public PushClient() {
        pushState = 0;
        syncLock = new byte[0];
        heartbeatInterval = 5000L;
        retryAttempts = 0;
        callbackHandler = null;
        workerThread = new HandlerThread(TAG);

        feedBackList = new ArrayList(1);
        handlerMap = new SparseArray(1);

        workerThread.start();
        messageHandler = new Handler(workerThread.getLooper(), (rspCallback = new PushRspCallback()));

        ThreadManager.getInstance().start();
    }

    /**
     * Only the first call builds the connectors, each on a new HandlerThread, and queues message 0
     * on the sender 10000 ms later. Later calls only re-check the connection after 10 s. restart
     * calls this under the instance lock.
     */
    public final void start() {
        if (sendConnector == null) {
            timeoutHandler = new TimeoutHandler();
            timeoutHandler.handler = new Handler(ThreadManager.getInstance().getLooper(), timeoutHandler);

            sendConnector= new PushConnection(this);
            PushConnection sendConnector = this.sendConnector;
            HandlerThread thread = new HandlerThread("send", 10);
            thread.start();
            sendConnector.handler = new Handler(thread.getLooper(), sendConnector);
            PushConnection sendConnector1 = this.sendConnector;
            if (sendConnector1.handler != null) {
                sendConnector1.handler.sendEmptyMessageDelayed(0, 10000L);
            }

            this.receiveConnector = new PushReader(this);
            PushReader receiveConnector = this.receiveConnector;
            HandlerThread h = new HandlerThread("ReceiverCallBack", 10);
            h.start();
            receiveConnector.handler = new Handler(h.getLooper(), receiveConnector);
        }
        this.checkConnection(10000);
    }

    /**
     * Before the first start this does the full setup; afterwards it re-checks the connection with
     * no delay.
     */
    public final synchronized void restart() {
        if (sendConnector == null) {
            this.start();
        } else {
            this.checkConnection(0);
        }
    }

    /**
     * If the sender is busy or its socket is connected, any queued send is replaced by one after
     * delay, and the reader polls 500 ms later (delay 10000 gives a send at 10 s and a read at
     * 10.5 s). Otherwise a new connection is scheduled after delay.
     */
    private synchronized void checkConnection(int delay) {
        if (sendConnector != null) {
            // a busy connector is used as it is, without checking the socket
            boolean connected = sendConnector.busy || (sendConnector.socket != null && sendConnector.socket.isConnected());
            if (!connected) {
                this.scheduleHeartbeat(delay);
            } else {
                sendConnector.removeMessage(1);
                sendConnector.postMessage(1, 0, delay);
                receiveConnector.scheduleNext(delay + 500);
            }
        }
    }

    /**
     * Shuts down the reader and the sender, quits both loopers and drops any pending timeout. Each
     * connector is nulled, so start would build new ones, but workerThread is not restarted.
     */
    public final void stop() {
        if (receiveConnector != null) {
            receiveConnector.stop();
            receiveConnector.listener = null;
            if (receiveConnector.handler != null) {
                receiveConnector.handler.getLooper().quit();
                receiveConnector.handler = null;
            }
            receiveConnector = null;
        }

        if (sendConnector != null) {
            sendConnector.disconnect();
            sendConnector.callback = null;
            if (sendConnector.handler != null) {
                sendConnector.handler.getLooper().quit();
                sendConnector.handler = null;
            }
            sendConnector = null;
        }

        if (timeoutHandler != null) {
            if (timeoutHandler.handler != null) {
                timeoutHandler.handler.removeMessages(1);
                timeoutHandler.handler = null;
            }
        }

        handlerMap.clear();
        // The worker thread ends too, so a stopped client is not started again: BrowserPushService
        // stops its client in onDestroy and makes a new one in onCreate.
        workerThread.quit();
    }

    /**
     * Despite the name, this asks the sender to open a connection after delay, and it clears
     * timeoutAction.
     */
    private void scheduleHeartbeat(long delay) {
        this.timeoutAction = -1;
        sendConnector.scheduleConnect(delay);
    }

    /**
     * The first failure since the last response gets a reconnect in 3000 ms and returns true.
     * Later failures return false until onPush resets retryAttempts.
     */
    private boolean tryReconnect() {
        if (this.retryAttempts <= 0) {
            ++this.retryAttempts;
            this.scheduleHeartbeat(3000L);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onReadStart() {
        if (this.lastSentTime > 0L) {
            long currentTime = System.currentTimeMillis();
        }

        // Arms the 300000 ms (5 minute) read timeout. onPush, onReadError and onReset cancel it;
        // if none of them does, TimeoutHandler disconnects.
        TimeoutHandler handler = this.timeoutHandler;
        if (handler.handler != null) {
            handler.handler.sendEmptyMessageDelayed(1, 300000L);
        }
    }

    @Override
    public final void onReadError() {
        // Clears the send state and the timeout, then uses the one quick retry. Once that retry is
        // spent, nothing further is scheduled here.
        this.lastSentTime = 0L;
        this.failCount = 0;
        this.timeoutHandler.cancelTimeout();
        if (this.tryReconnect()) {
            return;
        }
    }

    /**
     * 收到 {@link MTT.PushRsp}
     *
     * @param response 响应内容
     */
    @Override
    public final void onPush(PushRsp response) {
        // The timeout is cancelled before anything else. A null response means no usable data, so
        // the client reconnects in 30 minutes.
        this.timeoutHandler.cancelTimeout();
        if (response == null) {
            this.scheduleHeartbeat(1800000L);
            return;
        }

        // A real response resets failure and retry counters, and the queued send is dropped
        // because a new one is scheduled below.
        int rtnCode = response.eRtnCode;
        this.failCount = 0;
        this.lastSentTime = 0L;
        this.retryAttempts = 0;
        this.sendConnector.removeMessage(1);
        synchronized (this.syncLock) {
            this.pending = false;
        }

        // Example: an interval of 2 gives 2000 ms, which is raised to 5000; 3600 gives 3600000,
        // which is capped at 1800000; 0 or a negative value keeps the previous heartbeatInterval.
        long nextInterval = Math.max(0, response.getNextInterval() * 1000);
        if (nextInterval > 1800000) {
            nextInterval = 1800000;
        } else if (nextInterval < 5000 && nextInterval != 0) {
            nextInterval = 5000;
        } else if (nextInterval == 0) {
            nextInterval = this.heartbeatInterval;
        }

        this.heartbeatInterval = nextInterval;
        // Both values are echoed back to the server through getCookie and getDataVersion.
        this.cookie = response.getVCookie();
        this.dataVersion = response.getVDataVer();

        // Only return code 0 delivers messages and schedules the next send. Other codes keep only
        // the updated interval, cookie, data version and deadline.
        switch (rtnCode) {
            case 0:
                // Delivery goes to the worker thread so listener work does not hold up this socket
                // callback.
                Message message = this.messageHandler.obtainMessage(1, response);
                this.messageHandler.sendMessage(message);
                // The next send is queued after the clamped interval and replaces any send already
                // queued.
                if (nextInterval < 1800000) {
                    this.sendConnector.removeMessage(1);
                    this.sendConnector.postMessage(1, this.pushState, nextInterval);
                } else if (nextInterval >= 1800000) {
                    this.sendConnector.removeMessage(1);
                    this.sendConnector.postMessage(1, this.pushState, nextInterval);
                } else {
                    this.sendConnector.removeAllMessages();
                    this.scheduleHeartbeat(nextInterval);
                }

                // The request this answers carried the pending feedback, so the list is cleared
                // once, and each message here that needs feedback is added to it.
                synchronized (feedBackList) {
                feedBackList.clear();
                // A null message list counts as empty, so the feedback list simply ends up
                // cleared.
                for (PushData data : response.vMsgData == null ? new ArrayList<PushData>() : (ArrayList<PushData>) response.vMsgData) {
                    if (data.getNeedFeedBack() == 1) {
                        MsgFeedBackInfo msgFeedBackInfo = new MsgFeedBackInfo(data.appId, data.msgId);
                        feedBackList.add(new FeedBackData(RequestBuilder.serialize(msgFeedBackInfo)));
                        // Each message needing feedback queues another send 100 ms out, without
                        // removing earlier ones, so the feedback goes out soon rather than after
                        // the full interval.
                        this.sendConnector.postMessage(1, this.pushState, 100);
                    }
                }
                }

                // The deadline below uses the server's unclamped value: an interval of 2 gives
                // 2000 ms here, while the heartbeat uses 5000.
                nextInterval = response.getNextInterval() * 1000;
                break;

            default:
                break;
        }

        this.nextDeadline = nextInterval + System.currentTimeMillis();
    }

    /**
     * With a socket, the state resets and the reader takes the socket and polls in 500 ms. With a
     * null socket, the quick retry is tried first; if it is already spent, the counters still
     * reset but no reader is attached.
     */
    @Override
    public final void onConnected(Socket socket) {
        if (socket != null || !tryReconnect()) {
            this.lastSentTime = 0L;
            this.failCount = 0;
            this.pushState = 0;
            if (socket != null) {
                receiveConnector.running = true;
                receiveConnector.socket = socket;
                receiveConnector.openInputStream();
                receiveConnector.cancelScheduled();
                receiveConnector.scheduleNext(500L);
            }
        }
    }

    /**
     * Stops reading and cancels the timeout, but leaves the sender's queued messages in place.
     */
    @Override
    public final void onReset() {
        this.pushState = 0;
        if (receiveConnector != null) {
            receiveConnector.stop();
        }
        this.timeoutAction = -1;
        this.timeoutHandler.cancelTimeout();
    }

    /**
     * Once the quick retry is spent, every queued send is dropped. Because nextInterval is 0 here,
     * the first branch always runs and a new connection follows in 30 minutes.
     */
    @Override
    public final void onSendFailed() {
        long defaultInterval = 1800000L;
        if (this.tryReconnect()) {
            return;
        }

        this.sendConnector.removeAllMessages();
        long nextInterval = 0L;

        if (nextInterval == 0L) {
            this.scheduleHeartbeat(1800000L);
        } else if (nextInterval > 0L) {
            this.scheduleHeartbeat(nextInterval);
        } else {
            this.scheduleHeartbeat(nextInterval != -1L ? nextInterval : defaultInterval);
        }
    }

    /**
     * Delays above 30 minutes go through connection scheduling. Shorter ones replace the queued
     * send with one after delay.
     */
    @Override
    public final void onHeartbeat(long delay) {
        if (delay > 1800000L) {
            this.scheduleHeartbeat(delay);
            return;
        }

        this.sendConnector.removeMessage(1);
        this.sendConnector.postMessage(1, this.pushState, delay);
    }

    /**
     * Records when the send left; failCount counts sends since the last response or connection.
     */
    @Override
    public final void onSendSuccess() {
        ++this.failCount;
        this.lastSentTime = System.currentTimeMillis();
    }

    /**
     * Runs on workerThread. For example, messages of types 4, 7, 4 become two groups; type 4 is
     * passed to a PushDispatcher in one call, and type 7 is dropped because no listener is made
     * for it. Any exception is swallowed so that one bad response does not end the worker thread.
     */
    public final class PushRspCallback implements Handler.Callback {

        @Override
        public final boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    try {
                        PushRsp rsp = (PushRsp) message.obj;
                        if (rsp != null) {
                            List list = rsp.vMsgData;

                            if (list != null && !list.isEmpty()) {
                                int size = list.size();

                                // SparseArray keeps keys in ascending order, so groups are
                                // delivered by ascending message type, and messages keep their
                                // order within a group.
                                SparseArray categories = new SparseArray();

                                for (int i = 0; i < size; ++i) {
                                    PushData data = (PushData) list.get(i);

                                    if (data != null) {
                                        int dataType = data.getMsgType();

                                        ArrayList currentList = (ArrayList) categories.get(dataType);
                                        if (currentList == null) {
                                            currentList = new ArrayList<PushData>();
                                            categories.put(dataType, currentList);
                                        }

                                        if (data != null) {
                                            currentList.add(data);
                                        }
                                    }
                                }

                                int categoryNum = categories.size();

                                for (int i = 0; i < categoryNum; ++i) {
                                    int dataType = categories.keyAt(i);
                                    PushListener listener = (PushListener) handlerMap.get(dataType);

                                    if (listener == null) {
                                        listener = null;
                                        switch (dataType) {
                                            case 4:
                                                listener = new PushDispatcher();
                                                break;
                                            default:
                                                break;
                                        }

                                        if (listener != null) {
                                            handlerMap.put(dataType, listener);
                                        }
                                    }

                                    if (listener != null) {
                                        listener.onMessages((ArrayList<PushData>) categories.valueAt(i));
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {

                    }

                    break;
                default:
                    break;
            }
            return false;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public final String getPushHost() {
        // The qqbrowsertv.push system property overrides the host; if it is not set, the built-in
        // default is used.
        return System.getProperty("qqbrowsertv.push", "push-server.example:8080");
    }

    @Override
    public final int getHeartbeatInterval() {
        return pushState;
    }

    @Override
    public final byte[] getCookie() {
        return cookie;
    }

    @Override
    public final byte[] getDataVersion() {
        return dataVersion;
    }

    /**
     * Returns a copy taken under the lock, so the sender can iterate it while onPush clears and
     * refills the list.
     */
    @Override
    public final ArrayList getPushTopics() {
        synchronized (feedBackList) {
            return new ArrayList(feedBackList);
        }
    }

    /**
     * Runs on the ThreadManager looper. Message 1 means no response arrived within 5 minutes of a
     * read start, so it closes both sides and reconnects in 30 minutes.
     */
    final class TimeoutHandler implements Handler.Callback {

        Handler handler;

        @Override
        public final boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    sendConnector.disconnect();
                    receiveConnector.stop();
                    scheduleHeartbeat(1800000L);
                    break;
                default:
                    break;
            }
            return false;
        }

        /**
         * Does nothing once stop has cleared handler.
         */
        public final void cancelTimeout() {
            if (handler != null) {
                handler.removeMessages(1);
            }
        }
    }
}
