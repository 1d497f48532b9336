/*
 * Collects device identifiers once per process through RecordUtil and keeps them in a singleton
 * with synchronized getters. The device key is read from PreferenceHolder and is generated and
 * saved there only when nothing is cached, so it stays the same across instances once stored.
 */
package com.tencent.feedback.ua;

import android.content.Context;

import com.tencent.feedback.common.DeviceUtil;
import com.tencent.feedback.common.Logger;
import com.tencent.feedback.common.PreferenceHolder;
import com.tencent.feedback.common.RecordUtil;

public final class DetailUserInfo {

    private static DetailUserInfo instance        = null;

    private String                imei            = "";

    private String                subscriberId    = "";

    private String                macAddress      = "";

    private String                androidId       = "";

    private String                deviceKey       = "";

    public static synchronized DetailUserInfo getInstance(Context context) {

        if (instance == null) {
            // The Context of the first call is the only one used; the values are not refreshed
            // afterwards.
            instance = new DetailUserInfo(context);
        }

        return instance;
    }

    private DetailUserInfo(Context context) {

        // A null context is only logged, and construction carries on with it.
        if (context == null) {
            Logger.error("rqdp{  DetailUserInfo context == null? pls check!}");
        }
        Logger.debug("rqdp{  start to create DetailUserInfo}");
        long startTime = System.currentTimeMillis();

        // RecordUtil is initialised before any identifier is read from it.
        RecordUtil.init(context);

        // Prefixing with an empty string turns a null result into the text "null" instead of
        // leaving the field null.
        this.imei = "" + RecordUtil.getImei(context);
        Logger.debug("rqdp{  imei:}" + imei);

        this.subscriberId = "" + RecordUtil.getSubscriberId(context);

        this.macAddress = "" + RecordUtil.getMacAddress(context);

        this.androidId = "" + RecordUtil.getAndroidId(context);

        // 保存个设备标识

        String deType = PreferenceHolder.getInstance().getCachedDeviceKey();

        if (deType == null || "".equals(deType)) {

            this.deviceKey = DeviceUtil.generateDeviceKey(context);

            PreferenceHolder.getInstance().setCachedDeviceKey(deviceKey);
        } else {
            this.deviceKey = deType;
        }

        Logger.debug("rqdp{  detail create cost} %d rqdp{  values:\n} %s", System.currentTimeMillis() - startTime, this
                .toString());

        return;
    }

    public synchronized String getSubscriberId() {
        return subscriberId;
    }

    public synchronized String getMacAddress() {
        return macAddress;
    }

    public synchronized String getAndroidId() {
        return androidId;
    }

    public synchronized String getDeviceKey() {
        return deviceKey;
    }

}
