package com.tencent.feedback.d;

import android.content.Context;

import com.tencent.feedback.ua.UaManager;

import java.util.Map;

/**
 * Entry of the user-action reports: starts the module and reports events. The upload address is
 * the system property feedback.upload.url; without it events are only stored.
 */
public final class ActionReporter {

    public static void start(Context context, boolean mainProcess) {
        UaManager.create(context, System.getProperty("feedback.upload.url"),
                UaManager.getSettings(context, mainProcess));
    }

    /**
     * realTime events go through the real-time buffer, the others are stored for the next upload.
     */
    public static boolean report(String name, boolean isOk, long elapse, Map<String, String> params,
            boolean realTime) {
        return UaManager.reportEvent(name, isOk, elapse, 0, params, realTime);
    }

    private ActionReporter() {
    }
}
