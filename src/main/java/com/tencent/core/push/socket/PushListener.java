package com.tencent.core.push.socket;

import java.util.List;

/**
 * Receives the PushData entries of one message type from a push response.
 */
public interface PushListener {

    void onMessages(List data);
}
