package com.tencent.feedback.ua;

import android.content.Context;

import com.tencent.feedback.common.Logger;
import com.tencent.feedback.common.RecordUtil;

import java.util.Collections;

/**
 * The sink of the events that are not real-time: each is stored at once and goes out with the
 * next upload of the stored records.
 */
public final class PrimaryEventSink implements EventSink {

    private final Context context;

    private boolean enabled = false;

    public PrimaryEventSink(Context context) {
        this.context = context;
    }

    @Override
    public synchronized boolean offerEvent(EventRecord event) {
        if (event == null || !enabled) {
            Logger.error("rqdp{  err PS 1R}");
            return false;
        }
        return RecordUtil.saveRecords(context, Collections.singletonList(event)) > 0;
    }

    @Override
    public synchronized void onFlushDone(boolean enabled) {
        this.enabled = enabled;
    }
}
