/*
 * Wraps a command's encoded body with its id and sender fields under tags 0 to 4. Only cmdId is
 * required on read, so a reply holding just the id still decodes.
 */
package payload;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;

/**
 * The envelope of an upload and of its reply: the command id, who sends it, and the encoded body
 * of that command.
 */
public final class RequestPackage extends JceStruct {

    public int cmdId = 0;

    public String productId = "";

    public String appVersion = "";

    public String deviceKey = "";

    public byte[] body = null;

    /**
     * Fields 0 to 3 are written unconditionally; only the body is guarded.
     */
    @Override
    public void writeTo(JceOutputStream os) {
        os.write(cmdId, 0);
        os.write(productId, 1);
        os.write(appVersion, 2);
        os.write(deviceKey, 3);
        // Tag 4 is left out when there is no body, so readFrom sees it as absent.
        if (body != null) {
            os.write(body, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        cmdId = is.read(cmdId, 0, true);
        productId = is.readString(1, false);
        appVersion = is.readString(2, false);
        deviceKey = is.readString(3, false);
        body = is.readBytes(4, false);
    }

    @Override
    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(cmdId, "cmdId");
        ds.display(productId, "productId");
        ds.display(appVersion, "appVersion");
        ds.display(deviceKey, "deviceKey");
        ds.display(body, "body");
    }
}
