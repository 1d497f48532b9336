// Stand-in for the phone-side remote app, which is outside the project. It connects to the TV's
// remote input server (RemoteConnService, port 24802) and sends key and touch packets, one packet
// per write in the byte order of this machine, and waits for the server's 4-byte "OK !" reply
// after each, since the server reads only the first packet of each read.
package remote;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

public final class RemoteInputClient implements Closeable {
    private final Socket socket;

    public RemoteInputClient(String host, int port) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), 5000);
        socket.setSoTimeout(5000);
    }

    /**
     * Key packet (14 bytes): type 1; short x, short y (unused); int action; int key code; byte
     * repeat count. Each int carries its value in its top byte.
     */
    public String sendKey(int action, int keyCode) throws IOException {
        return send(packet(1).putShort((short) 0).putShort((short) 0).putInt(action << 24).putInt(keyCode << 24).put((byte) 0));
    }

    /**
     * Touch packet (18 bytes): type 2; short width, short height of the sender's screen; int
     * action (MotionEvent's, in the top byte); byte point count 1; float x, float y.
     */
    public String sendTouch(int width, int height, int action, float x, float y) throws IOException {
        return send(packet(2).putShort((short) width).putShort((short) height).putInt(action << 24).put((byte) 1).putFloat(x).putFloat(y));
    }

    private static ByteBuffer packet(int type) {
        return ByteBuffer.allocate(26).order(ByteOrder.nativeOrder()).put((byte) type);
    }

    private String send(ByteBuffer packet) throws IOException {
        socket.getOutputStream().write(packet.array(), 0, packet.position());
        byte[] reply = new byte[4];
        new DataInputStream(socket.getInputStream()).readFully(reply);
        return new String(reply, "US-ASCII");
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /**
     * Usage: host port event..., each event a key code (sent down, then up) or a touch on a
     * 1280x720 pad, down:X,Y, move:X,Y or up:X,Y; e.g. 127.0.0.1 24802 20 23 down:640,600 move:700,600.
     */
    public static void main(String[] args) throws IOException {
        // in the order of MotionEvent.ACTION_DOWN (0), ACTION_UP (1), ACTION_MOVE (2)
        List<String> touches = Arrays.asList("down", "up", "move");
        try (RemoteInputClient client = new RemoteInputClient(args[0], Integer.parseInt(args[1]))) {
            for (int i = 2; i < args.length; i++) {
                String[] touch = args[i].split("[:,]");
                if (touch.length == 3) {
                    System.out.println(client.sendTouch(1280, 720, touches.indexOf(touch[0]),
                            Float.parseFloat(touch[1]), Float.parseFloat(touch[2])));
                } else {
                    System.out.println(client.sendKey(0, Integer.parseInt(args[i])) + " " + client.sendKey(1, Integer.parseInt(args[i])));
                }
            }
        }
    }
}
