package server;

import MTT.CommMsg;
import MTT.FeedBackData;
import MTT.Message;
import MTT.MessageVideo;
import MTT.MsgFeedBackInfo;
import MTT.PushData;
import MTT.PushReq;
import MTT.PushRsp;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceStruct;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Stand-in for the push server, which is outside the project. A TCP listener on 127.0.0.1 that
 * speaks the framing of PushConnection/PushReader (a 4-byte big-endian length, then the encoded
 * struct). Each PushReq from a TV is answered with a PushRsp carrying the next interval, the
 * TV's cookie, its data version and the messages queued for its guid (vMBId); a message queued
 * while the TV is connected is delivered at once. Feedback (MsgFeedBackInfo) in a request marks
 * the message as acknowledged, and is printed ("feedback: msgId N from GUID").
 * As the request server's outbox, it asks feedback for the messages a sender transported.
 */
public final class PushServer implements BiConsumer<byte[], Message> {

    /** The appId PushDispatcher handles. */
    public static final int APP_ID = 211;

    /** The PushData type that carries a CommMsg. */
    public static final int MSG_TYPE = 4;

    private ServerSocket serverSocket;

    private final int interval;

    private final Map<String, List<PushData>> queues = new HashMap<>();

    private final Map<String, byte[]> cookies = new HashMap<>();

    private final Map<String, Integer> dataVersions = new HashMap<>();

    private final Map<String, Set<Integer>> acknowledged = new HashMap<>();

    private final Map<String, Set<Integer>> awaiting = new HashMap<>();

    private final Map<String, Integer> requests = new HashMap<>();

    private final Map<String, DataOutputStream> connections = new HashMap<>();

    private final List<Socket> sockets = new ArrayList<>();

    private final Random random = new Random();

    private int nextMsgId = 1;

    /**
     * @param port 0 for any free port
     * @param interval the next interval in seconds that each reply gives
     */
    public PushServer(int port, int interval) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.interval = interval;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** "127.0.0.1:port", the value for the push host setting. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    /**
     * Starts accepting connections; after close, listens again on a new free port (getAddress),
     * since another server may have taken the old one meanwhile.
     */
    public synchronized PushServer start() throws IOException {
        if (serverSocket.isClosed()) {
            serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        }
        final ServerSocket listener = serverSocket;
        Thread thread = new Thread(() -> accept(listener), "PushServer");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** Stops listening and drops every connection, as when the server goes out of reach. */
    public synchronized void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        sockets.clear();
        connections.clear();
    }

    /**
     * Queues a message for the device with this guid, as transporter.transport does. A video
     * message gets its source URL as the destination URL when it has none.
     *
     * @return the msgId of the queued PushData
     */
    public int queue(byte[] guid, Message message, boolean needFeedBack) {
        if (message.type == 2) {
            MessageVideo video = new MessageVideo();
            if (decode(message.data, video) != null
                    && (video.destUrl == null || video.destUrl.length() == 0)) {
                video.destUrl = video.srcUrl;
                message.data = video.encode();
            }
        }
        CommMsg commMsg = new CommMsg();
        commMsg.appMsgData = message.encode();
        PushData data = new PushData();
        data.appId = APP_ID;
        data.msgType = MSG_TYPE;
        data.vbData = commMsg.encode();
        data.needFeedBack = (byte) (needFeedBack ? 1 : 0);
        String key = key(guid);
        synchronized (this) {
            data.msgId = nextMsgId++;
            List<PushData> queue = queues.get(key);
            if (queue == null) {
                queue = new ArrayList<>();
                queues.put(key, queue);
            }
            queue.add(data);
        }
        DataOutputStream out;
        synchronized (this) {
            out = connections.get(key);
        }
        if (out != null) {
            deliver(key, out);
        }
        return data.msgId;
    }

    /**
     * Queues what the request server sends a device: a message a sender transported asks for
     * feedback, as the sender waits to learn it arrived; a bind change (type 1) does not.
     */
    @Override
    public void accept(byte[] guid, Message message) {
        queue(guid, message, message.type != 1);
    }

    /** The messages queued for the device with this guid that it has not fetched yet. */
    public synchronized List<PushData> getQueued(byte[] guid) {
        List<PushData> queue = queues.get(key(guid));
        return queue == null ? new ArrayList<>() : new ArrayList<>(queue);
    }

    public synchronized boolean isAcknowledged(byte[] guid, int msgId) {
        Set<Integer> ids = acknowledged.get(key(guid));
        return ids != null && ids.contains(msgId);
    }

    /** How many requests the device with this guid has sent. */
    public synchronized int getRequestCount(byte[] guid) {
        Integer count = requests.get(key(guid));
        return count == null ? 0 : count;
    }

    private void accept(ServerSocket listener) {
        while (!listener.isClosed()) {
            try {
                final Socket socket = listener.accept();
                synchronized (this) {
                    sockets.add(socket);
                }
                Thread thread = new Thread(() -> serve(socket), "PushServer-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                PushReq req = decode(body, new PushReq());
                if (req == null) {
                    break;
                }
                String key = key(req.vMBId);
                synchronized (this) {
                    connections.put(key, out);
                    requests.put(key, getRequestCount(req.vMBId) + 1);
                    if (req.vFeedBackData != null) {
                        for (Object item : req.vFeedBackData) {
                            MsgFeedBackInfo info = new MsgFeedBackInfo();
                            if (decode(((FeedBackData) item).data, info) != null) {
                                Set<Integer> ids = acknowledged.get(key);
                                if (ids == null) {
                                    ids = new HashSet<>();
                                    acknowledged.put(key, ids);
                                }
                                if (ids.add(info.msgId)) {
                                    System.out.println("feedback: msgId " + info.msgId + " from " + key);
                                }
                                waitingFor(key).remove(info.msgId);
                            }
                        }
                    }
                }
                deliver(key, out);
            }
        } catch (IOException | RuntimeException e) {
            // the connection ended
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            synchronized (this) {
                sockets.remove(socket);
                final DataOutputStream closed = out;
                connections.values().removeIf(stream -> stream == closed);
            }
        }
    }

    /**
     * Writes one PushRsp with everything queued for the device; the data version counts the
     * deliveries that carried messages.
     */
    private void deliver(String key, DataOutputStream out) {
        PushRsp rsp = new PushRsp();
        synchronized (this) {
            List<PushData> queue = queues.remove(key);
            if (queue != null && !queue.isEmpty()) {
                rsp.vMsgData = new ArrayList<>(queue);
                for (PushData data : queue) {
                    if (data.needFeedBack == 1) {
                        waitingFor(key).add(data.msgId);
                    }
                }
                dataVersions.put(key, dataVersion(key) + 1);
            }
            byte[] cookie = cookies.get(key);
            if (cookie == null) {
                cookie = ByteBuffer.allocate(8).putLong(random.nextLong()).array();
                cookies.put(key, cookie);
            }
            rsp.eRtnCode = 0;
            rsp.nextInterval = interval;
            rsp.vCookie = cookie;
            rsp.vDataVer = ByteBuffer.allocate(4).putInt(dataVersion(key)).array();
        }
        byte[] body = rsp.encode();
        try {
            synchronized (out) {
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            }
        } catch (IOException e) {
            synchronized (this) {
                connections.remove(key);
                if (rsp.vMsgData != null) {
                    List<PushData> queue = queues.get(key);
                    if (queue != null) {
                        rsp.vMsgData.addAll(queue);
                    }
                    queues.put(key, rsp.vMsgData);
                }
            }
        }
    }

    /** The msgIds delivered to the device that still wait for its feedback. */
    public synchronized Set<Integer> getAwaitingFeedback(byte[] guid) {
        return new HashSet<>(waitingFor(key(guid)));
    }

    private Set<Integer> waitingFor(String key) {
        return awaiting.computeIfAbsent(key, k -> new HashSet<>());
    }

    private int dataVersion(String key) {
        Integer version = dataVersions.get(key);
        return version == null ? 0 : version;
    }

    /** Reads bytes into struct; null when they do not decode. */
    static <T extends JceStruct> T decode(byte[] bytes, T struct) {
        if (bytes == null) {
            return null;
        }
        try {
            struct.readFrom(new JceInputStream(bytes));
            return struct;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String key(byte[] guid) {
        StringBuilder sb = new StringBuilder();
        if (guid != null) {
            for (byte b : guid) {
                sb.append(String.format("%02x", b));
            }
        }
        return sb.toString();
    }
}
