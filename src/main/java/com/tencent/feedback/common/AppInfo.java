/*
 * Asks the package manager for this app's own ApplicationInfo, with its meta-data bundle, and
 * reads one string from it.
 */
package com.tencent.feedback.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's release channel: the CHANNEL meta-data of its manifest, or null.
 */
public final class AppInfo {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            return info.metaData == null ? null : info.metaData.getString("CHANNEL");
        } catch (Exception e) {
            return null;
        }
    }

    private AppInfo() {
    }
}
