/*
 * Reads screen, memory, storage, battery and network values once in the constructor and keeps them
 * as strings in one shared instance. getInstance builds that instance lazily, and refresh replaces
 * it unconditionally. The Build-based getters and getCpuCount read live values on every call, so
 * only the constructor fields are frozen at snapshot time.
 */
package com.tencent.feedback.ua;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.tencent.feedback.common.NetworkUtil;

/**
 * A snapshot of the device for the model event, taken on first use and again by
 * DeviceInfoRefreshTask.
 */
public final class UaDeviceInfo {

    private static UaDeviceInfo instance = null;

    private final String resolution;
    private final String density;
    private final String totalMemory;
    private final String availableMemory;
    private final String storageTotal;
    private final String storageAvailable;
    private final String batteryLevel;
    private final String networkType;

    private UaDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels joined by "*"; a 1080 by 2340 display gives "1080*2340".
        resolution = dm.widthPixels + "*" + dm.heightPixels;
        density = String.valueOf(dm.density);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        totalMemory = String.valueOf(mi.totalMem);
        availableMemory = String.valueOf(mi.availMem);
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        storageTotal = String.valueOf(fs.getTotalBytes());
        storageAvailable = String.valueOf(fs.getAvailableBytes());
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without listening. With no such intent the level is "", and an intent without a
        // level extra gives "-1".
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        batteryLevel = battery == null ? "" : String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
        // Wi-Fi is checked first, so a device on Wi-Fi reports "wifi"; any other connection gives
        // "mobile", and no connection gives "none".
        networkType = NetworkUtil.isWifi(context) ? "wifi" : NetworkUtil.isConnected(context) ? "mobile" : "none";
    }

    public static synchronized UaDeviceInfo getInstance(Context context) {
        // With a null context and no snapshot yet, this returns null without building one; a later
        // call with a context still builds it.
        if (instance == null && context != null) {
            instance = new UaDeviceInfo(context);
        }
        return instance;
    }

    /**
     * Always builds a new snapshot even if one exists; the constructor dereferences context, so it
     * must not be null here.
     */
    static synchronized void refresh(Context context) {
        instance = new UaDeviceInfo(context);
    }

    public static String getBuildInfo(Context context) {
        return Build.FINGERPRINT;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getCpuInfo() {
        return Build.HARDWARE;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDensity() {
        return density;
    }

    public String getCpuCount() {
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }

    public String getBoardName() {
        return Build.BOARD;
    }

    public String getBuildId() {
        return Build.ID;
    }

    public String getTotalMemory() {
        return totalMemory;
    }

    public String getAvailableMemory() {
        return availableMemory;
    }

    public String getStorageTotal() {
        return storageTotal;
    }

    public String getStorageAvailable() {
        return storageAvailable;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public String getScreenInfo() {
        // Joins the two stored fields with a comma, e.g. "1080*2340" and "2.75" give
        // "1080*2340,2.75".
        return resolution + "," + density;
    }

    public String getNetworkType() {
        return networkType;
    }
}
