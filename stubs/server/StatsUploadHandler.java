package server;

import app.payload.ByteMapBean;
import com.qq.taf.codec.JceInputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.feedback.proto.EventStrategy;

import events.EventRecordBean;
import events.RecordListBean;
import monitor.PackageBean;
import payload.RequestPackage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the stats upload server of the feedback SDK (route /stats): decodes each uploaded
 * RequestPackage (command 11: a RecordListBean; command 207: a ByteMapBean with the records under
 * key 1 and the monitor package under key 2), keeps its records, and answers with a
 * RequestPackage: command 301 with the current EventStrategy when one is set (by a test, or from
 * strategy.properties of the data folder), else command 0. It prints a line for each upload:
 * "stats: command N, M records: " and the records' event names.
 * It is a route of StandInServer; the app's upload address is then http://127.0.0.1:PORT/stats
 * (property feedback.upload.url).
 */
public final class StatsUploadHandler implements HttpHandler {

    private final List<EventRecordBean> records = new ArrayList<EventRecordBean>();

    private final List<PackageBean> monitorPackages = new ArrayList<PackageBean>();

    private EventStrategy strategy = null;

    /**
     * Adds the /stats route to a running stand-in server; its replies carry the strategy of
     * strategy.properties in dataDir (EventStrategy's fields comNumUp, realNumUp, realDelay) when
     * that file is there.
     */
    public static StatsUploadHandler attach(HttpServer http, File dataDir) throws IOException {
        StatsUploadHandler handler = new StatsUploadHandler();
        File file = new File(dataDir, "strategy.properties");
        if (file.isFile()) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
            handler.strategy = new EventStrategy();
            handler.strategy.comNumUp = Integer.parseInt(p.getProperty("comNumUp"));
            handler.strategy.realNumUp = Integer.parseInt(p.getProperty("realNumUp"));
            handler.strategy.realDelay = Integer.parseInt(p.getProperty("realDelay"));
        }
        http.createContext("/stats", handler);
        return handler;
    }

    /** The strategy the next replies carry, or null for plain replies. */
    public synchronized void setStrategy(EventStrategy strategy) {
        this.strategy = strategy;
    }

    public synchronized List<EventRecordBean> getRecords() {
        return new ArrayList<EventRecordBean>(records);
    }

    public synchronized List<PackageBean> getMonitorPackages() {
        return new ArrayList<PackageBean>(monitorPackages);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            RequestPackage request = new RequestPackage();
            request.readFrom(new JceInputStream(readAll(exchange.getRequestBody())));
            reply = store(request).encode();
        } catch (RuntimeException e) {
            status = 400;
            reply = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private synchronized RequestPackage store(RequestPackage request) {
        int before = records.size();
        if (request.cmdId == 11) {
            addRecords(request.body);
        } else if (request.cmdId == 207 && request.body != null) {
            ByteMapBean map = new ByteMapBean();
            map.readFrom(new JceInputStream(request.body));
            Map entries = map.entries;
            addRecords((byte[]) entries.get(Integer.valueOf(1)));
            byte[] monitor = (byte[]) entries.get(Integer.valueOf(2));
            if (monitor != null) {
                PackageBean pck = new PackageBean();
                pck.readFrom(new JceInputStream(monitor));
                monitorPackages.add(pck);
            }
        } else {
            throw new IllegalArgumentException("unknown command " + request.cmdId);
        }
        List<String> names = new ArrayList<String>();
        for (EventRecordBean record : records.subList(before, records.size())) {
            names.add(record.eventName);
        }
        System.out.println("stats: command " + request.cmdId + ", " + names.size() + " records: "
                + String.join(", ", names));
        RequestPackage response = new RequestPackage();
        if (strategy != null) {
            response.cmdId = 301;
            response.body = strategy.encode();
        }
        return response;
    }

    private void addRecords(byte[] body) {
        if (body != null) {
            RecordListBean list = new RecordListBean();
            list.readFrom(new JceInputStream(body));
            records.addAll(list.records);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
