/*
 * The stand-in server program: the outside hosts that the app talks to, on a loopback port of
 * this machine. Parts: MediaFiles (video and file hosts, from a folder).
 * Run: java standin.StandInServer <port> <media folder>
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StandInServer {
    private StandInServer() {
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free port). */
    public static HttpServer start(int port, File mediaRoot) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        MediaFiles.register(server, mediaRoot);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File media = new File(args.length > 1 ? args[1] : "stubs/media");
        HttpServer server = start(port, media);
        System.out.println("stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
