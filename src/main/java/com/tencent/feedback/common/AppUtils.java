/*
 * Keeps the SDK's string preferences in one private SharedPreferences file. It also answers
 * questions about the running app, using ActivityManager's list of running processes or the file
 * system. The process helpers match the current pid or the package name against that list. Each
 * one treats a missing ActivityManager or a missing list as no match.
 */
package com.tencent.feedback.common;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * Preferences of the SDK and facts about the running app.
 */
public final class AppUtils {

    private static final String PREFS = "feedback_prefs";

    public static String getPreference(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putPreference(Context context, String key, String value) {
        // commit() writes synchronously, so the value is on disk before this returns, and a caller
        // on the main thread waits for the write.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * True while this process is in the foreground.
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses() can return null; that case is reported as not in the
        // foreground.
        List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
        if (procs == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo proc : procs) {
            if (proc.pid == pid) {
                // Only IMPORTANCE_FOREGROUND counts, so a process that is merely visible returns
                // false.
                return proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * True when an su binary is installed.
     */
    public static boolean isRooted(Context context) {
        String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * How many processes of this app run.
     */
    static int getProcessCount(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
        int n = 0;
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                // The prefix match counts the main process and also named sub-processes such as
                // package:remote.
                if (proc.processName != null && proc.processName.startsWith(context.getPackageName())) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * The name of this process, or null when it is not listed.
     */
    static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
        if (procs != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (proc.pid == pid) {
                    return proc.processName;
                }
            }
        }
        // Null both when the process list is unavailable and when this pid is not in it.
        return null;
    }

    private AppUtils() {
    }
}
