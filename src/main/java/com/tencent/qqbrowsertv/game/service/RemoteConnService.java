/*
 * A bound Android Service that gives clients the RemoteRequest binder for controlling the game
 * connection server, plus a static helper that formats the device's current Wi-Fi IPv4 address as
 * dotted text.
 */
package com.tencent.qqbrowsertv.game.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

public class RemoteConnService extends Service {

    /**
     * The binder is created once per service instance, so every client that binds gets the same
     * object and shares its server state.
     */
    private final RemoteRequest.RemoteRequestStub binder = new RemoteRequestImpl(this);
    String TAG = "RemoteConnService";

    public RemoteConnService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns "" when there is no WifiManager, no connection info, or an address of 0.
     */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(WIFI_SERVICE);
        if (wifiMgr == null) return "";
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo == null) return "";
        int ip = wifiInfo.getIpAddress();
        String ipString = "";
        if (ip != 0) {
            ipString = (ip & 0xFF) + "." + 
                ((ip >> 8) & 0xFF) + "." + 
                ((ip >> 16) & 0xFF) + "." + 
                ( ip >> 24 & 0xFF);
        }

        if (ipString.equals("")) {
            ipString = "";
        }

        return ipString;
    }
}
