/*
 * Sets up each process of the app according to its name: the main process starts TvBrowser and
 * AppState with full crash reporting, while the named service and player processes start crash
 * reporting without the main-process flag and only as much AppState as each needs. The native
 * library loads on class initialisation in every process. getResources lowers the reported density
 * on some high-density screens, and the crash-callback methods report the process name, save
 * settings only in the main process, and kill the process when asked.
 */
package com.tencent.qqbrowsertv;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.tencent.qqbrowsertv.util.FileUtils;
import com.tencent.smtt.util.ContextHolder;

import java.io.File;
import java.util.List;

public final class BrowserApplication extends Application implements
        com.tencent.feedback.eup.CrashCallback {
    
    static {
        // Runs once per process when the class loads, before onCreate.
        System.loadLibrary("NativeRQD");
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        ContextHolder.getInstance().setAppContext(this);
        String selfProcName = getPackageName();
        // May be null; then no name below matches, the main-process test fails and nothing is
        // initialised.
        String currProcName = getCurrentProcessName();
        boolean isMainPorcess = getApplicationInfo().processName
                .equals(currProcName);
        if (isMainPorcess) {
            initCrashReporting(true);
            TvBrowser.INSTANCE.init(this);
            TvBrowser.INSTANCE.markReady();
            // The player runs in this process too when there is only one (see :h5VideoPlayer)
            AppState.INSTANCE.setContext(this);
            AppState.INSTANCE.markStarted();
        } else {
            if ((selfProcName + ":qvodservice").equals(currProcName)) {
                // This process only gets crash reporting, with no AppState setup.
                initCrashReporting(false);
            } else if ((selfProcName + ":videoPlayer").equals(currProcName)) {
                initCrashReporting(false);
                AppState.INSTANCE.setContext(this);
            } else if ((selfProcName + ":h5VideoPlayer").equals(currProcName)) {
                initCrashReporting(false);
                AppState.INSTANCE.setContext(this);
                AppState.INSTANCE.markStarted();
            }
        }
    }

    @Override
    public final Resources getResources() {
        // Applied on every call. Example: at 320 dpi (XHIGH) metrics become density 1.0 and 160
        // dpi, so a 100dp view takes 100 px instead of 200 px; at XXHIGH it becomes 1.5 and 240
        // dpi. Other densities are left as they are.
        Resources res = super.getResources();
        DisplayMetrics m = res.getDisplayMetrics();
        int density = m.densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_XHIGH: {
                applyDensity(res, m, res.getConfiguration(), 1.0f,
                        DisplayMetrics.DENSITY_MEDIUM);
                break;
            }

            case DisplayMetrics.DENSITY_XXHIGH: {
                applyDensity(res, m, res.getConfiguration(), 1.5f,
                        DisplayMetrics.DENSITY_HIGH);
                break;
            }

            default: {
                break;
            }
        }
        return res;
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        String selfProcName = getPackageName();
        String currProcName = getCurrentProcessName();
        // Only the main process releases TvBrowser and only the :videoPlayer process resets
        // AppState; the other processes do nothing here.
        if (getApplicationInfo().processName.equals(currProcName)) {
            TvBrowser.INSTANCE.release();
        } else if ((selfProcName + ":videoPlayer").equals(currProcName)) {
            AppState.INSTANCE.reset();
        }
    }

    private void initCrashReporting(boolean crReport) {
        // crReport is true only for the main process.
        com.tencent.feedback.d.ActionReporter.start(this, crReport);
        com.tencent.feedback.eup.CrashHandler.install(this, this,
                crReport, new com.tencent.feedback.eup.CrashSettings());
        final File coroot = FileUtils.getStorageDir();
        // The storage directory is created first so the native crash log has somewhere to be
        // written.
        if (!coroot.exists()) {
            coroot.mkdirs();
        }
        com.tencent.feedback.eup.CrashHandler.setNativeLogPath(this, new File(coroot,
                "native_crash.log").getAbsolutePath());
    }

    private String getCurrentProcessName() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> procs = am
                .getRunningAppProcesses();
        if (procs == null) {
            return null;
        }

        int pid = android.os.Process.myPid();
        // Finds this process by matching its pid among the running processes; null if the list or
        // the service is missing or no entry matches.
        for (int i = 0, N = procs.size(); i < N; i++) {
            ActivityManager.RunningAppProcessInfo proc = procs.get(i);
            if (proc.pid == pid) {
                return proc.processName;
            }
        }

        return null;
    }

    private static void applyDensity(Resources res, DisplayMetrics m,
            Configuration c, float density, int bit) {
        m.density = density;
        m.densityDpi = bit;
        // Making scaledDensity equal to density means text is scaled by the same factor as
        // everything else.
        m.scaledDensity = m.density;
        try {
            // Configuration.densityDpi is set by reflection; if that fails for any reason, only
            // the metrics are applied by passing a null configuration.
            Configuration.class.getDeclaredField("densityDpi").set(c, bit);
            res.updateConfiguration(c, m);
        } catch (Exception e) {
            res.updateConfiguration(null, m);
        }
    }

    @Override
    public final String currentProcessName() {
        return getCurrentProcessName();
    }

    @Override
    public final void saveState() {
        // Settings are saved only from the main process.
        if (getApplicationInfo().processName.equals(getCurrentProcessName())) {
            TvBrowser.INSTANCE.saveSettings();
        }
    }

    @Override
    public final boolean endProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        return true;
    }
}
