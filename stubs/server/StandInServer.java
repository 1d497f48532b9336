package server;

import MTT.Message;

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
import java.util.function.BiConsumer;

/**
 * Stand-in for the servers outside the project (decision 5 of the guide): one program on loopback.
 * It serves the files in its data folder under /files/ (catalogue images, the upgrade package),
 * the request server (POST /) and the share page (see RequestServer); the other parts add their
 * routes and listeners to it.
 * Its state lives in memory for as long as it runs.
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=server.StandInServer -Dstandin.port=PORT -Dstandin.push.port=PORT
 */
public final class StandInServer {

    /** The data folder: system property standin.data, default stubs/data. */
    public static final File DATA_DIR = new File(System.getProperty("standin.data", "stubs/data"));

    private final HttpServer http;

    private final File dataDir;

    private final standin.p2p.VideoAppRoutes p2p;

    private final RequestServer requests;

    private final StatsUploadHandler stats;

    /** Starts on 127.0.0.1 at port with the data folder DATA_DIR and no push side. */
    public StandInServer(int port) throws IOException {
        this(port, DATA_DIR, (guid, message) -> { });
    }

    /**
     * Starts on 127.0.0.1 at port (0 picks a free one), with the data of dataDir; messages for
     * devices go to outbox.
     */
    public StandInServer(int port, File dataDir, BiConsumer<byte[], Message> outbox) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/files/", new FileHandler());
        MediaFiles.register(http, new File(System.getProperty("standin.media", DATA_DIR.getPath())));
        requests = new RequestServer(this, outbox, dataDir);
        http.createContext("/", requests);
        PhoneRoute.register(http, requests);
        p2p = new standin.p2p.VideoAppRoutes(new File(dataDir, "p2p"));
        p2p.register(http);
        stats = StatsUploadHandler.attach(http);
        http.start();
    }

    public RequestServer getRequestServer() {
        return requests;
    }

    public HttpServer getHttpServer() {
        return http;
    }

    /** The P2P plugin's hosts (*.videoapp.example): hash convert, stats, update configs, seeds. */
    public standin.p2p.VideoAppRoutes getP2PRoutes() {
        return p2p;
    }

    /** The stats upload route /stats. */
    public StatsUploadHandler getStats() {
        return stats;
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

    private final class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            File file = new File(dataDir, name);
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
        PushServer push = new PushServer(Integer.getInteger("standin.push.port", 0), 30).start();
        StandInServer server = new StandInServer(Integer.getInteger("standin.port", 0), DATA_DIR, push);
        System.out.println("Stand-in server on " + server.getUrl() + ", push on " + push.getAddress());
        Thread.currentThread().join();
    }
}
