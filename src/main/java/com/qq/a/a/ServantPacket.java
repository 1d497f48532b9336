package com.qq.a.a;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;

import java.util.HashMap;
import java.util.Map;

/**
 * A request or reply packet: servant name, function name and the named entries.
 */
public class ServantPacket extends PacketEntries {

    private String servantName = "";

    private String funcName = "";

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getServantName() {
        return servantName;
    }

    public String getFuncName() {
        return funcName;
    }

    /**
     * Encodes the packet to bytes: servant at tag 0, function at tag 1, entries at tag 2.
     */
    public byte[] encode() {
        JceOutputStream os = new JceOutputStream();
        os.setEncoding(encoding);
        os.write(servantName, 0);
        os.write(funcName, 1);
        os.write(entries, 2);
        return os.toByteArray();
    }

    /**
     * Decodes bytes written by encode into this packet.
     */
    public void decode(byte[] data) {
        JceInputStream is = new JceInputStream(data);
        is.setEncoding(encoding);
        servantName = is.readString(0, true);
        funcName = is.readString(1, true);
        Map template = new HashMap();
        template.put("", new byte[0]);
        entries = (HashMap<String, byte[]>) is.read(template, 2, true);
    }
}
