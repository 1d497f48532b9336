/*
 * Stand-in for the video and file hosts that the downloader and the video cache fetch from (part
 * of the stand-in server program StandInServer). Serves the files of one folder (system property
 * standin.media, default the data folder):
 *   GET /media/<path>     the file; a Range header (bytes=a-b or bytes=a-) gives 206 with
 *                         Content-Range, a range past the end gives 416, a missing file 404.
 *   GET /redirect/<path>  302 with a relative Location to /media/<path>.
 * HLS playlists and segments are plain files of the folder.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaFiles implements HttpHandler {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File root;

    public MediaFiles(File root) {
        this.root = root;
    }

    /** Adds the /media/ and /redirect/ paths to a server. */
    public static void register(HttpServer server, File root) {
        MediaFiles files = new MediaFiles(root);
        server.createContext("/media/", files);
        server.createContext("/redirect/", files);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/redirect/")) {
                ex.getResponseHeaders().set("Location", "/media/" + path.substring("/redirect/".length()));
                ex.sendResponseHeaders(302, -1);
                return;
            }
            File file = new File(root, path.substring("/media/".length()));
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            long size = file.length();
            long start = 0;
            long end = size - 1;
            int status = 200;
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (m != null && m.matches()) {
                start = Long.parseLong(m.group(1));
                if (m.group(2).length() > 0) {
                    end = Math.min(end, Long.parseLong(m.group(2)));
                }
                if (start >= size || start > end) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
            }
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            ex.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            long length = end - start + 1;
            ex.sendResponseHeaders(status, length == 0 ? -1 : length);
            if ("HEAD".equals(ex.getRequestMethod()) || length == 0) {
                return;
            }
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                OutputStream out = ex.getResponseBody();
                in.seek(start);
                byte[] buf = new byte[16384];
                while (length > 0) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, length));
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    length -= n;
                }
            } catch (IOException e) {
                // the client closed the connection early (a stopped download)
            }
        } finally {
            ex.close();
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        } else if (name.endsWith(".ts")) {
            return "video/mp2t";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".txt")) {
            return "text/plain";
        } else if (name.endsWith(".html")) {
            return "text/html";
        }
        return "application/octet-stream";
    }
}
