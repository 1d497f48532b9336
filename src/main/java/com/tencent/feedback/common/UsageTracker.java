/*
 * Keeps today's byte totals in three preferences: the day stamp, bytes sent and bytes received.
 * The totals start from zero whenever the stored day differs from the current local date.
 */
package com.tencent.feedback.common;

import android.content.Context;

import com.tencent.feedback.common.storage.DailyUsage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the bytes the uploads send and receive per day.
 */
public final class UsageTracker {

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static synchronized DailyUsage getDailyUsage(Context context) {
        DailyUsage usage = new DailyUsage();
        // When no day is stored, or a day other than today, both totals stay 0, so the counts
        // reset on the first use of a new day.
        if (today().equals(AppUtils.getPreference(context, "usage_day", ""))) {
            usage.uploadBytes = Long.parseLong(AppUtils.getPreference(context, "usage_up", "0"));
            usage.downloadBytes = Long.parseLong(AppUtils.getPreference(context, "usage_down", "0"));
        }
        return usage;
    }

    public static synchronized void addUsage(Context context, long up, long down) {
        DailyUsage usage = getDailyUsage(context);
        AppUtils.putPreference(context, "usage_day", today());
        AppUtils.putPreference(context, "usage_up", String.valueOf(usage.uploadBytes + up));
        // For example, 100 bytes sent earlier today plus an up of 50 stores 150.
        AppUtils.putPreference(context, "usage_down", String.valueOf(usage.downloadBytes + down));
    }

    private UsageTracker() {
    }
}
