package com.tencent.feedback.common;

import android.content.Context;

import com.tencent.feedback.upload.ResponseHandler;
import com.tencent.feedback.upload.UploadHandler;

/**
 * A reporting module: its upload handler sends to the module's upload address, and its response
 * handler gets the replies. init() restores the stored strategy, clears stale records on the first
 * start, marks the module ready and active, and starts it.
 */
public abstract class BaseModule {

    public Context context;

    protected final int moduleId;

    protected final int reqCmd;

    protected final int strategyId;

    private final UploadHandler uploadHandler;

    private final ResponseHandler responseHandler;

    private boolean ready = false;

    private boolean active = false;

    protected BaseModule(Context context, String uploadAddr, int moduleId, int reqCmd, int strategyId,
            UploadHandler uploadHandler, ResponseHandler responseHandler) {
        this.context = context;
        this.moduleId = moduleId;
        this.reqCmd = reqCmd;
        this.strategyId = strategyId;
        this.uploadHandler = uploadHandler;
        this.responseHandler = responseHandler;
        PreferenceHolder.create(context);
        CommonInfo.create(context);
        RecordUtil.init(context);
        if (uploadHandler != null) {
            uploadHandler.setUrl(uploadAddr);
            uploadHandler.addResponseHandler(responseHandler);
        }
    }

    public void init() {
        byte[] stored = DeviceInfo.loadStrategy(context, strategyId);
        if (stored != null && responseHandler != null) {
            // not a new reply: applied without being stored again
            responseHandler.onResponse(strategyId, stored, false);
        }
        String key = "first_clean_" + moduleId;
        if (AppUtils.getPreference(context, key, "").length() == 0) {
            cleanUp();
            AppUtils.putPreference(context, key, "Y");
        }
        markReady();
        setActive(true);
        onModuleStarted();
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public synchronized void markReady() {
        ready = true;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    public boolean hasServerStrategy() {
        return false;
    }

    /**
     * Clears what an earlier install of the module left.
     */
    public void cleanUp() {
        Logger.debug("rqdp{  clean module %d}", moduleId);
    }

    public void onModuleStarted() {
        Logger.info("rqdp{  module %d started}", moduleId);
    }

    /**
     * True when the module can upload now.
     */
    public boolean upload() {
        return uploadHandler != null && isActive() && NetworkUtil.isConnected(context);
    }

    /**
     * -1 while the module is inactive; subclasses count what waits.
     */
    public int getPendingCount() {
        return isActive() ? 0 : -1;
    }

    public UploadHandler getUploadHandler() {
        return uploadHandler;
    }

    public int getProcessCount() {
        return AppUtils.getProcessCount(context);
    }

    public boolean isMainProcess() {
        String name = AppUtils.getProcessName(context);
        return name != null && name.equals(context.getApplicationInfo().processName);
    }
}
