package server;

import MTT.BinaryGuid;
import MTT.GetMbRequest;
import MTT.GetMbResponse;
import MTT.Group;
import MTT.MbItem;
import MTT.Message;
import MTT.MessageBindChange;
import MTT.SetBindInfoReq;
import MTT.TVGroupListVReq;
import MTT.TVGroupListVRsp;
import MTT.TransportRequest;
import MTT.TransportResponse;
import MTT.VerifyBindInfoReq;
import MTT.VideoBannerOuterReq;
import MTT.VideoBannerOuterRsp;
import MTT.VideoBannerOuterU;
import MTT.VideoBasicU;
import MTT.VideoInfoOuterReq;
import MTT.VideoInfoOuterRsp;
import MTT.VideoU;
import MTT.VideoUrlU;
import MTT.VideoUserTokenReq;
import MTT.VideoUserTokenRsp;

import OPT.IPListReq;
import OPT.IPListRsp;
import OPT.JoinIPInfo;
import OPT.LoginReq;
import OPT.LoginRsp;
import OPT.UpdateListRsp;
import OPT.UpdateRsp;

import com.qq.a.a.ServantPacket;
import com.qq.taf.codec.JceOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the request server, which is outside the project: each POST body is one request
 * packet (com.qq.a.a.ServantPacket) naming a servant and a function; the reply is a packet with the return
 * code under "" (0 = done) and the reply struct under "stRsp" (ql, transporter, bindrelation, ug)
 * or "rsp" (videocenter). It answers from its own state: the devices that logged in, the phones
 * bound to each TV, the user tokens it issued, the video catalogue (catalogue.tsv of the data
 * folder) and the upgrade offer (upgrade.properties of the data folder, read on each request).
 * Messages sent with transporter.transport, and bind changes, go to the outbox (the push
 * stand-in's queue of each device's messages).
 *
 * GET /qr/fx/?guid=TV[&name=PHONE NAME][&phone=PHONE GUID] is what a phone does when it scans the
 * TV's share QR code: it binds the phone (a new device unless its guid is given) to that TV and
 * answers "bound PHONE-GUID".
 */
public final class RequestServer implements HttpHandler {

    /** Return codes besides 0. */
    static final int ERR_UNKNOWN_FUNCTION = -1, ERR_UNKNOWN_DEVICE = 1, ERR_BAD_TOKEN = 2,
            ERR_NOT_BOUND = 3, ERR_UNKNOWN_VIDEO = 4;

    private final StandInServer host;

    /** Takes a message for the device of a guid. */
    private final BiConsumer<byte[], Message> outbox;

    private final File dataDir;

    private final SecureRandom random = new SecureRandom();

    /** Device names by guid (hex), for every device that logged in or bound itself. */
    private final Map<String, String> devices = new HashMap<>();

    /** Per TV guid, the phones bound to it (guid to name), in binding order. */
    private final Map<String, LinkedHashMap<String, String>> bindings = new HashMap<>();

    /** Issued tokens: token to guid, and guid to token. */
    private final Map<String, String> tokens = new HashMap<>();

    private final Map<String, String> tokenOfDevice = new HashMap<>();

    private final Map<Long, VideoU> videos = new LinkedHashMap<>();

    private final List<VideoBannerOuterU> banners = new ArrayList<>();

    RequestServer(StandInServer host, BiConsumer<byte[], Message> outbox, File dataDir) throws IOException {
        this.host = host;
        this.outbox = outbox;
        this.dataDir = dataDir;
        File catalogue = new File(dataDir, "catalogue.tsv");
        if (catalogue.isFile()) {
            readCatalogue(Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestURI().getPath().startsWith("/qr/fx/")) {
                String reply = share(query(exchange.getRequestURI().getRawQuery()));
                StandInServer.reply(exchange, reply == null ? 404 : 200, "text/plain; charset=utf-8",
                        (reply == null ? "unknown TV" : reply).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                StandInServer.reply(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            ServantPacket request = new ServantPacket();
            request.decode(readAll(exchange.getRequestBody()));
            byte[] body = answer(request).encode();
            String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            if (accept != null && accept.contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                gzip.write(body);
                gzip.close();
                body = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            StandInServer.reply(exchange, 200, "application/octet-stream", body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            StandInServer.reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply packet for one request. */
    synchronized ServantPacket answer(ServantPacket request) {
        ServantPacket reply = new ServantPacket();
        reply.setServantName(request.getServantName());
        reply.setFuncName(request.getFuncName());
        Object[] result;
        switch (request.getServantName() + "." + request.getFuncName()) {
            case "ql.login":
                result = login((LoginReq) request.get("stLoginReq"));
                break;
            case "ql.getIpList":
                result = ipList((IPListReq) request.get("stIPListReq"));
                break;
            case "transporter.getMbItems":
                result = mbItems((GetMbRequest) request.get("stReq"));
                break;
            case "transporter.transport":
                result = transport((TransportRequest) request.get("stReq"));
                break;
            case "bindrelation.setBindInfo":
                result = setBindInfo((SetBindInfoReq) request.get("stReq"));
                break;
            case "bindrelation.verifyBindInfo":
                result = verifyBindInfo((VerifyBindInfoReq) request.get("stReq"));
                break;
            case "ug.upgradeList":
                result = upgradeList();
                break;
            case "videocenter.getVideoToken":
                result = videoToken((VideoUserTokenReq) request.get("req"));
                break;
            case "videocenter.getVideoBannerOuter":
                result = banners((VideoBannerOuterReq) request.get("req"));
                break;
            case "videocenter.getTVGroupList":
                result = groupList((TVGroupListVReq) request.get("req"));
                break;
            case "videocenter.getVideoInfoOuter":
                result = videoInfo((VideoInfoOuterReq) request.get("req"));
                break;
            default:
                result = new Object[] { ERR_UNKNOWN_FUNCTION };
                break;
        }
        reply.put("", result[0]);
        if (result.length > 1) {
            reply.put("videocenter".equals(request.getServantName()) ? "rsp" : "stRsp", result[1]);
        }
        return reply;
    }

    /** A known device keeps its guid; a new one gets a new guid. Each login is printed. */
    private Object[] login(LoginReq req) {
        byte[] guid = req.userInfo.guid;
        if (guid == null || !devices.containsKey(hex(guid))) {
            guid = newGuid();
            devices.put(hex(guid), req.userInfo.packageName);
        }
        // the phone's side names a TV by this guid (/phone/send?tv=...)
        System.out.println("login: guid " + hex(guid));
        LoginRsp rsp = new LoginRsp();
        rsp.guid = guid;
        return new Object[] { 0, rsp };
    }

    /** This server's own address for every type asked for. */
    private Object[] ipList(IPListReq req) {
        IPListRsp rsp = new IPListRsp();
        rsp.joinIpInfos = new ArrayList();
        for (Object type : req.ipTypes) {
            JoinIPInfo info = new JoinIPInfo();
            info.ipType = (Integer) type;
            info.apnType = req.apnType;
            info.ipList = new ArrayList();
            info.ipList.add("127.0.0.1:" + host.getPort());
            rsp.joinIpInfos.add(info);
        }
        return new Object[] { 0, rsp };
    }

    /** The TV's bound phones as one group. */
    private Object[] mbItems(GetMbRequest req) {
        String tv = hex(req.userBase.guid);
        if (!devices.containsKey(tv)) {
            return new Object[] { ERR_UNKNOWN_DEVICE };
        }
        devices.put(tv, req.deviceName);
        Group group = new Group();
        group.groupId = tv;
        group.groupName = req.deviceName;
        group.mode = 2;
        group.mbItems = new ArrayList();
        for (Map.Entry<String, String> phone : phones(tv).entrySet()) {
            group.mbItems.add(mbItem(phone.getKey(), phone.getValue()));
        }
        GetMbResponse rsp = new GetMbResponse();
        rsp.groups = new ArrayList();
        rsp.groups.add(group);
        return new Object[] { 0, rsp };
    }

    /** Queues the message for each target bound to the sender (either way round). */
    private Object[] transport(TransportRequest req) {
        String sender = hex(req.ub.guid);
        TransportResponse rsp = new TransportResponse();
        rsp.errorCodes = new HashMap();
        for (Object item : req.guids) {
            byte[] target = ((BinaryGuid) item).guid;
            boolean bound = phones(sender).containsKey(hex(target)) || phones(hex(target)).containsKey(sender);
            if (bound) {
                outbox.accept(target, req.msg);
            }
            rsp.errorCodes.put(target, bound ? 0 : ERR_NOT_BOUND);
        }
        return new Object[] { 0, rsp };
    }

    /**
     * bindState 2 unbinds the device bindToken (its guid in hex) from the sender: a TV's phone, or
     * a phone's TV, which is told with a bind change of type 1. Other states bind it to the TV.
     */
    private Object[] setBindInfo(SetBindInfoReq req) {
        String sender = hex(req.stUb.guid);
        String device = req.bindToken == null ? "" : req.bindToken.toLowerCase();
        if (!devices.containsKey(sender) || !devices.containsKey(device)) {
            return new Object[] { ERR_UNKNOWN_DEVICE };
        }
        if (req.bindState == 2 && phones(device).remove(sender) != null) {
            outbox.accept(unhex(device), bindChange(1, sender, devices.get(sender)));
            return new Object[] { 0 };
        }
        if (req.bindState == 2) {
            return new Object[] { phones(sender).remove(device) != null ? 0 : ERR_NOT_BOUND };
        }
        phones(sender).put(device, devices.get(device));
        return new Object[] { 0 };
    }

    /** Known TVs pass, and their name (bindKey) is kept. */
    private Object[] verifyBindInfo(VerifyBindInfoReq req) {
        String tv = hex(req.userBase.guid);
        if (!devices.containsKey(tv)) {
            return new Object[] { ERR_UNKNOWN_DEVICE };
        }
        devices.put(tv, req.bindKey);
        return new Object[] { 0 };
    }

    /** The offer of upgrade.properties (title, text, file, version), or an empty list. */
    private Object[] upgradeList() {
        UpdateListRsp rsp = new UpdateListRsp();
        rsp.updateRsps = new ArrayList();
        File config = new File(dataDir, "upgrade.properties");
        if (config.isFile()) {
            Properties p = new Properties();
            try (Reader in = new InputStreamReader(new FileInputStream(config), StandardCharsets.UTF_8)) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            UpdateRsp offer = new UpdateRsp();
            offer.dataType = 3;
            offer.title = p.getProperty("title", "");
            offer.text = p.getProperty("text", "");
            offer.url = host.getUrl() + "/files/" + p.getProperty("file");
            offer.version = Integer.parseInt(p.getProperty("version", "0"));
            offer.fileSize = String.valueOf(new File(dataDir, p.getProperty("file")).length());
            rsp.updateRsps.add(offer);
        }
        return new Object[] { 0, rsp };
    }

    /** One token per device; userInfo.guid holds the guid in hex. */
    private Object[] videoToken(VideoUserTokenReq req) {
        String guid = req.userInfo.guid == null ? "" : req.userInfo.guid.toLowerCase();
        if (!devices.containsKey(guid)) {
            return new Object[] { ERR_UNKNOWN_DEVICE };
        }
        String token = tokenOfDevice.get(guid);
        if (token == null) {
            token = hex(newGuid());
            tokenOfDevice.put(guid, token);
            tokens.put(token, guid);
        }
        VideoUserTokenRsp rsp = new VideoUserTokenRsp();
        rsp.userToken = token;
        return new Object[] { 0, rsp };
    }

    private Object[] banners(VideoBannerOuterReq req) {
        if (!tokens.containsKey(req.userToken)) {
            return new Object[] { ERR_BAD_TOKEN };
        }
        VideoBannerOuterRsp rsp = new VideoBannerOuterRsp();
        rsp.banners = new ArrayList(banners);
        return new Object[] { 0, rsp };
    }

    /** Page pageNum (from 0) of pageSize videos of category type; total counts the category. */
    private Object[] groupList(TVGroupListVReq req) {
        if (!tokens.containsKey(req.userToken)) {
            return new Object[] { ERR_BAD_TOKEN };
        }
        List<VideoU> all = new ArrayList<>();
        for (VideoU video : videos.values()) {
            if (video.basicInfo.type == req.groupListBase.type) {
                VideoU brief = new VideoU();
                brief.basicInfo = video.basicInfo;
                all.add(brief);
            }
        }
        TVGroupListVRsp rsp = new TVGroupListVRsp();
        rsp.total = all.size();
        int from = Math.min(all.size(), req.groupListBase.pageNum * req.groupListBase.pageSize);
        rsp.vVideoData = new ArrayList(all.subList(from, Math.min(all.size(), from + req.groupListBase.pageSize)));
        return new Object[] { 0, rsp };
    }

    /** The video with its sources and episodes (these only with needUrl). */
    private Object[] videoInfo(VideoInfoOuterReq req) {
        if (!tokens.containsKey(req.userToken)) {
            return new Object[] { ERR_BAD_TOKEN };
        }
        VideoU video = videos.get(req.videoId);
        if (video == null) {
            return new Object[] { ERR_UNKNOWN_VIDEO };
        }
        VideoInfoOuterRsp rsp = new VideoInfoOuterRsp();
        rsp.video = new VideoU();
        rsp.video.basicInfo = video.basicInfo;
        rsp.video.urls = req.needUrl == 1 ? video.urls : new ArrayList();
        rsp.doubanComments = new ArrayList();
        return new Object[] { 0, rsp };
    }

    /** Binds a phone to the TV of guid, as scanning its share code does; null for an unknown TV. */
    synchronized String share(Map<String, String> query) {
        String tv = query.getOrDefault("guid", "").toLowerCase();
        if (!devices.containsKey(tv)) {
            return null;
        }
        String phone = query.containsKey("phone") ? query.get("phone").toLowerCase() : hex(newGuid());
        String name = query.getOrDefault("name", "Phone");
        devices.put(phone, name);
        phones(tv).put(phone, name);
        outbox.accept(unhex(tv), bindChange(0, phone, name));
        return "bound " + phone;
    }

    /** The push message (type 1) that tells a TV a phone was bound (changeType 0) or unbound (1). */
    private static Message bindChange(int changeType, String phone, String name) {
        MessageBindChange change = new MessageBindChange();
        change.changeType = changeType;
        change.item = mbItem(phone, name);
        Message message = new Message();
        message.type = 1;
        message.deviceName = name;
        JceOutputStream os = new JceOutputStream();
        os.setEncoding("UTF-8");
        change.writeTo(os);
        message.data = os.toByteArray();
        return message;
    }

    private LinkedHashMap<String, String> phones(String tv) {
        return bindings.computeIfAbsent(tv, k -> new LinkedHashMap<>());
    }

    private static MbItem mbItem(String guid, String name) {
        MbItem item = new MbItem();
        item.mbId = unhex(guid);
        item.mode = 2;
        item.status = 1;
        item.deviceName = name;
        return item;
    }

    /**
     * Lines of tab-separated fields; # starts a comment.
     * video ID CATEGORY NAME PICTURE YEAR DIRECTOR ACTOR BRIEF
     * banner VIDEO-ID TITLE PICTURE
     * episode VIDEO-ID SOURCE EPISODE URL [BRIEF]
     * A picture is a file of the data folder, served under /files/.
     */
    private void readCatalogue(List<String> lines) {
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            switch (f[0]) {
                case "video": {
                    VideoU video = new VideoU();
                    video.basicInfo = new VideoBasicU();
                    video.basicInfo.videoId = Long.parseLong(f[1]);
                    video.basicInfo.type = Integer.parseInt(f[2]);
                    video.basicInfo.videoName = f[3];
                    video.basicInfo.picUrl = host.getUrl() + "/files/" + f[4];
                    video.basicInfo.year = Integer.parseInt(f[5]);
                    video.basicInfo.director = f[6];
                    video.basicInfo.actor = f[7];
                    video.basicInfo.brief = f[8];
                    video.basicInfo.oneDes = f[8];
                    video.urls = new ArrayList();
                    videos.put(video.basicInfo.videoId, video);
                    break;
                }
                case "banner": {
                    VideoBannerOuterU banner = new VideoBannerOuterU();
                    banner.url = f[1];
                    banner.title = f[2];
                    banner.picUrl = host.getUrl() + "/files/" + f[3];
                    banners.add(banner);
                    break;
                }
                case "episode": {
                    VideoUrlU url = new VideoUrlU();
                    url.videoId = Long.parseLong(f[1]);
                    url.src = Integer.parseInt(f[2]);
                    url.setNum = f[3];
                    url.url = f[4].startsWith("/") ? host.getUrl() + f[4] : f[4];
                    url.brief = f.length > 5 ? f[5] : "";
                    videos.get(url.videoId).urls.add(url);
                    break;
                }
                default:
                    throw new IllegalArgumentException("catalogue line: " + line);
            }
        }
    }

    private byte[] newGuid() {
        byte[] guid = new byte[16];
        random.nextBytes(guid);
        return guid;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
        }
        return sb.toString();
    }

    static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
