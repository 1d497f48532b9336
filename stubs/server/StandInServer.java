package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers outside the project (decision 5 of the guide): one program on loopback.
 * It serves the files in its data folder under /files/ (catalogue images, the upgrade package);
 * the request server, the share page and the other parts add their routes and listeners to it.
 * Its state lives in memory for as long as it runs.
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=server.StandInServer -Dstandin.port=PORT
 */
public final class StandInServer {

    /** The data folder: system property standin.data, default stubs/data. */
    public static final File DATA_DIR = new File(System.getProperty("standin.data", "stubs/data"));

    private final HttpServer http;

    /** Starts on 127.0.0.1 at port (0 picks a free one). */
    public StandInServer(int port) throws IOException {
        this(port, new File(DATA_DIR, "media"));
    }

    /** Also serves the video and file host folder media under /media/ and /redirect/. */
    public StandInServer(int port, File media) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/files/", new FileHandler());
        standin.MediaFiles.register(http, media);
        http.start();
    }

    public HttpServer getHttpServer() {
        return http;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static final class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            File file = new File(DATA_DIR, name);
            if (name.contains("..") || !file.isFile()) {
                reply(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String type = name.endsWith(".png") ? "image/png"
                    : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : "application/octet-stream";
            reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Integer.getInteger("standin.port", 0));
        System.out.println("Stand-in server on " + server.getUrl());
        Thread.currentThread().join();
    }
}
