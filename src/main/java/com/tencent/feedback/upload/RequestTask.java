package com.tencent.feedback.upload;

import android.content.Context;

import com.tencent.feedback.common.DeviceInfo;
import com.tencent.feedback.common.PreferenceHolder;

import payload.RequestPackage;

/**
 * One upload: builds its request and learns whether the server handled it.
 */
public abstract class RequestTask {

    protected Context appContext;

    protected int moduleId;

    protected int cmdId;

    public RequestTask(Context context, int moduleId, int cmdId) {
        this.appContext = context;
        this.moduleId = moduleId;
        this.cmdId = cmdId;
    }

    /**
     * The request to send, or null when there is nothing to send.
     */
    public abstract RequestPackage buildRequest();

    public abstract void onFinish(boolean isHandled);

    /**
     * Called when the request cannot be built.
     */
    public void onFailure() {
    }

    /**
     * Wraps an encoded body of the command with the sender's product, version and device key.
     */
    public static RequestPackage encodeRequest(Context context, int cmdId, byte[] body) {
        RequestPackage pck = new RequestPackage();
        pck.cmdId = cmdId;
        pck.body = body;
        if (context != null) {
            pck.productId = context.getPackageName();
            pck.appVersion = DeviceInfo.getAppVersion(context);
        }
        pck.deviceKey = PreferenceHolder.getInstance().getCachedDeviceKey();
        return pck;
    }
}
