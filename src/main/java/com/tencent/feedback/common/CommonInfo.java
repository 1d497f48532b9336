package com.tencent.feedback.common;

import android.content.Context;

/**
 * What every record carries about its sender. Null until a module is created.
 */
public final class CommonInfo {

    private static CommonInfo instance = null;

    private final String productId;

    private CommonInfo(Context context) {
        productId = context.getPackageName();
    }

    static synchronized void create(Context context) {
        if (instance == null) {
            instance = new CommonInfo(context);
        }
    }

    public static synchronized CommonInfo getInstance() {
        return instance;
    }

    /**
     * No user is known to the SDK.
     */
    public String getUserId() {
        return "";
    }

    /**
     * Server time less local time; the SDK keeps local time.
     */
    public long getServerTimeOffset() {
        return 0;
    }

    public String getSourceIp() {
        return "";
    }

    public String getProductId() {
        return productId;
    }
}
