package com.tencent.feedback.upload;

/**
 * Gets the command and body of each upload reply.
 */
public interface ResponseHandler {

    void onResponse(int cmdId, byte[] data, boolean isSuccess);
}
