package com.tencent.qqbrowsertv.network;

import MTT.VideoUserTokenRsp;

import OPT.IPListRsp;
import OPT.LoginRsp;
import OPT.UserInfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.util.FileUtils;
import com.tencent.qqbrowsertv.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Client of the request server: each request packet goes by HTTP POST to the server address, and
 * the decoded reply goes to the target registered under the request's id.
 */
public final class ServerClient {

    private static final String TAG = ServerClient.class.getName();

    /** The request server; the system property qqbrowsertv.server overrides it. */
    public static final String SERVER_URL = "http://wup.example/";

    public static final String ACTION_USER_TOKEN = "com.tencent.qqbrowsertv.action.USER_TOKEN";

    private final Context context;

    private final UserInfo userInfo = new UserInfo();

    private volatile String userToken;

    private volatile ArrayList ipInfos;

    private volatile boolean closed;

    /**
     * Builds the user info; the guid of an earlier login is kept in the preferences "server".
     */
    public ServerClient(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences("server", Context.MODE_PRIVATE);
        String guid = prefs.getString("guid", null);
        if (guid != null) {
            userInfo.guid = Base64.decode(guid, Base64.NO_WRAP);
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        userInfo.qua = "QQBrowserTV";
        userInfo.imei = androidId == null ? "" : androidId;
        userInfo.qimei = userInfo.imei;
        userInfo.lc = Locale.getDefault().toString();
        userInfo.romVersion = android.os.Build.VERSION.SDK_INT;
        userInfo.screenWidth = dm.widthPixels;
        userInfo.screenHeight = dm.heightPixels;
        userInfo.packageName = context.getPackageName();
    }

    public final Context getContext() {
        return context;
    }

    public final UserInfo getUserInfo() {
        return userInfo;
    }

    /** The guid as hex, empty before the first login. */
    public final String getGuid() {
        return userInfo.guid == null ? "" : StringUtils.toHexString(userInfo.guid);
    }

    public final boolean hasUserToken() {
        return userToken != null;
    }

    public final String getUserToken() {
        return userToken;
    }

    /** The server's IP list (OPT.JoinIPInfo) of the last refresh, or null. */
    public final ArrayList getIpInfos() {
        return ipInfos;
    }

    /** Later requests are dropped. */
    public final void close() {
        closed = true;
    }

    /**
     * Logs in (keeping the guid the server gives), gets the IP list and the user token, then tells
     * the local listeners that the token is there. Runs on the calling thread.
     */
    public final void loadConfig() {
        LoginRsp login = (LoginRsp) call(RequestBuilder.login(userInfo), "stRsp");
        if (login != null && login.guid != null && login.guid.length > 0) {
            userInfo.guid = login.guid;
            context.getSharedPreferences("server", Context.MODE_PRIVATE).edit()
                    .putString("guid", Base64.encodeToString(login.guid, Base64.NO_WRAP)).apply();
        }
        loadIpList();
        VideoUserTokenRsp token = (VideoUserTokenRsp) call(
                RequestBuilder.getVideoToken(getGuid(), userInfo.qua), "rsp");
        if (token != null && token.userToken != null) {
            userToken = token.userToken;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_USER_TOKEN));
        }
    }

    /** Gets the IP list again, on a worker. */
    public final void refreshIpList() {
        AppConfig.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadIpList();
            }
        });
    }

    private void loadIpList() {
        IPListRsp rsp = (IPListRsp) call(RequestBuilder.getIpList(userInfo.guid, 1), "stRsp");
        if (rsp != null) {
            ipInfos = rsp.joinIpInfos;
        }
    }

    /**
     * Sends request on a worker; the reply, as new Packet(cmd, reply) (a packet without reply when
     * the request failed), goes to the target of id through runTask in mode.
     */
    public final void postCallback(final int id, final int cmd, final AppConfig.ExecutionMode mode,
            final com.qq.a.a.ServantPacket request) {
        if (closed) {
            return;
        }
        AppConfig.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                TvBrowser.INSTANCE.runTask(id, mode, new Packet(cmd, send(request)));
            }
        });
    }

    /** The reply's entry name if the reply has return code 0, else null. */
    private Object call(com.qq.a.a.ServantPacket request, String name) {
        Packet packet = new Packet(0, send(request));
        return packet.hasData() ? packet.getStruct(name) : null;
    }

    /** Posts the encoded packet and decodes the reply; null on any failure. */
    private com.qq.a.a.ServantPacket send(com.qq.a.a.ServantPacket request) {
        if (request == null || closed) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            byte[] body = request.encode();
            conn = (HttpURLConnection) new URL(System.getProperty("qqbrowsertv.server", SERVER_URL))
                    .openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, request.getServantName() + "." + request.getFuncName() + ": HTTP "
                        + conn.getResponseCode());
                return null;
            }
            in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            byte[] data = bytes.toByteArray();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                data = GzipUtils.decompress(data);
            }
            com.qq.a.a.ServantPacket reply = new com.qq.a.a.ServantPacket();
            reply.decode(data);
            return reply;
        } catch (Exception e) {
            Log.w(TAG, "request failed", e);
            return null;
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.disconnectQuietly(conn);
        }
    }
}
