package com.tencent.qqbrowsertv.network;

/**
 * A reply as ServerClient hands it to the target's onEvent: the caller's command and the decoded
 * reply packet, or no packet when the request failed.
 */
public final class Packet {
    public final int cmd;

    private final com.qq.a.a.ServantPacket response;

    public Packet(int cmd, com.qq.a.a.ServantPacket response) {
        this.cmd = cmd;
        this.response = response;
    }

    /** True when a reply came with return code 0 (entry ""). */
    public final boolean hasData() {
        Integer code = response == null ? null : (Integer) response.get("");
        return code != null && code.intValue() == 0;
    }

    /** The reply's entry of this name, or null. */
    public final Object getStruct(String name) {
        return response == null ? null : response.get(name);
    }
}
