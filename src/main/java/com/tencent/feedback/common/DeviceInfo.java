/*
 * Groups app and device facts with thin pass-throughs to RecordDao for the record count and the
 * per-type strategy blobs; the singleton itself holds no state.
 */
package com.tencent.feedback.common;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.feedback.common.storage.RecordDao;
import com.tencent.feedback.common.strategy.StrategyRecord;

/**
 * App version, device identity and memory, the stored record count and the stored strategies.
 */
public final class DeviceInfo {

    private static DeviceInfo instance = null;

    public static synchronized DeviceInfo getInstance(Context context) {
        // A null context never creates the instance, so callers get null until some call passes a
        // context.
        if (instance == null && context != null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Both a missing versionName and a failed lookup give an empty string, never null.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        return RecordUtil.getImei(context);
    }

    public static long getRamSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is the device's total RAM in bytes.
        return info.totalMem;
    }

    /**
     * How many records are stored and wait for upload.
     */
    public static int getUploadCount(Context context) {
        // Counts every row of the record table, whatever its type.
        return RecordDao.count(context);
    }

    public static int removeStrategy(Context context, int type) {
        // Returns the number of rows deleted, which is 0 or 1 because type is the strategy table's
        // key.
        return RecordDao.removeStrategy(context, type);
    }

    public static void saveStrategy(Context context, StrategyRecord record) {
        RecordDao.saveStrategy(context, record.type, record.data);
    }

    public static byte[] loadStrategy(Context context, int type) {
        return RecordDao.loadStrategy(context, type);
    }

    private DeviceInfo() {
    }
}
