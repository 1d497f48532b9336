package server;

import MTT.BinaryGuid;
import MTT.CommUserBase;
import MTT.Message;
import MTT.MessageUrl;
import MTT.MessageVideo;
import MTT.SetBindInfoReq;
import MTT.TransportRequest;
import MTT.TransportResponse;

import com.qq.a.a.ServantPacket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's side of the push channel (the phone app is outside the project):
 * GET /phone/send?phone=PHONE GUID&amp;tv=TV GUID&amp;url=URL[&amp;title=TITLE][&amp;seconds=N][&amp;name=PHONE NAME]
 * sends a web page, or with seconds a video that the phone was playing at that position (the TV
 * starts it from there; its total length, unknown here, is sent as 0), from a phone to a TV, as the
 * phone's transporter.transport request would: the request server checks that the two are bound
 * and queues the message for the TV's push connection. Guids are hex, as the share page gives
 * them. The answer is "sent", or "error CODE" with the request server's return code.
 * GET /phone/unbind?phone=PHONE GUID&amp;tv=TV GUID unbinds the phone from the TV, as the phone's
 * bindrelation.setBindInfo request with bindState 2 would; the answer is "unbound" or "error CODE".
 */
public final class PhoneRoute implements HttpHandler {

    private final RequestServer requests;

    private PhoneRoute(RequestServer requests) {
        this.requests = requests;
    }

    public static void register(HttpServer http, RequestServer requests) {
        http.createContext("/phone/send", new PhoneRoute(requests));
        http.createContext("/phone/unbind", new PhoneRoute(requests));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String reply;
        boolean unbind = exchange.getRequestURI().getPath().startsWith("/phone/unbind");
        if (!query.containsKey("phone") || !query.containsKey("tv") || !(unbind || query.containsKey("url"))) {
            reply = "usage: /phone/send?phone=GUID&tv=GUID&url=URL[&title=T][&seconds=N][&name=N]"
                    + " or /phone/unbind?phone=GUID&tv=GUID";
        } else if (unbind) {
            int code = unbind(query);
            reply = code == 0 ? "unbound" : "error " + code;
        } else {
            int code = send(query);
            reply = code == 0 ? "sent" : "error " + code;
        }
        StandInServer.reply(exchange, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Builds the phone's transport packet and hands it to the request server; 0 when sent. */
    private int send(Map<String, String> query) {
        String title = query.getOrDefault("title", "");
        Message msg = new Message();
        msg.deviceName = query.getOrDefault("name", "Phone");
        msg.mode = 2;
        if (query.containsKey("seconds")) {
            MessageVideo video = new MessageVideo();
            video.srcUrl = query.get("url");
            video.title = title;
            video.seconds = Long.parseLong(query.get("seconds"));
            msg.type = 2;
            msg.data = video.encode();
        } else {
            MessageUrl url = new MessageUrl();
            url.url = query.get("url");
            url.title = title;
            msg.type = 0;
            msg.data = url.encode();
        }
        TransportRequest req = new TransportRequest();
        req.ub = new CommUserBase();
        req.ub.guid = RequestServer.unhex(query.get("phone"));
        BinaryGuid target = new BinaryGuid();
        target.guid = RequestServer.unhex(query.get("tv"));
        req.guids = new ArrayList();
        req.guids.add(target);
        req.msg = msg;
        req.mode = 2;
        ServantPacket reply = ask("transporter", "transport", req);
        Integer code = (Integer) reply.get("");
        if (code == null || code != 0) {
            return code == null ? -1 : code;
        }
        // One target, so one code: 0 when the message was queued for the TV.
        for (Object result : ((TransportResponse) reply.get("stRsp")).errorCodes.values()) {
            return (Integer) result;
        }
        return -1;
    }

    /** The phone's setBindInfo packet with bindState 2 for its TV; the request server's return code. */
    private int unbind(Map<String, String> query) {
        SetBindInfoReq req = new SetBindInfoReq();
        req.stUb = new CommUserBase();
        req.stUb.guid = RequestServer.unhex(query.get("phone"));
        req.bindType = 2;
        req.bindState = 2;
        req.bindToken = query.get("tv");
        Integer code = (Integer) ask("bindrelation", "setBindInfo", req).get("");
        return code == null ? -1 : code;
    }

    /** Sends one request packet (servant, function, stReq) through the request server; its reply. */
    private ServantPacket ask(String servant, String function, Object req) {
        ServantPacket packet = new ServantPacket();
        packet.setServantName(servant);
        packet.setFuncName(function);
        packet.setEncoding("UTF-8");
        packet.put("stReq", req);
        ServantPacket request = new ServantPacket();
        request.decode(packet.encode());
        return requests.answer(request);
    }
}
