package com.tencent.feedback.common.storage;

/**
 * Bytes sent and received by the uploads of one day.
 */
public final class DailyUsage {

    public long uploadBytes = 0;

    public long downloadBytes = 0;
}
