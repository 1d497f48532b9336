/*
 * Carries a response whose only content is a map of error codes, encoded under JCE tag 0 by
 * writeTo and decoded from tag 0 by readFrom; equals compares the map, and display prints it as
 * errorCodes.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class TransportResponse extends JceStruct implements Cloneable {
    static volatile Map defaultErrorCodes;
    public Map errorCodes = null;

    public TransportResponse() {
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        return JceUtil.equals(this.errorCodes, ((TransportResponse) o).errorCodes);
    }

    @Override
    public final int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public final Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return obj;
    }

    @Override
    public final void writeTo(JceOutputStream jceOutputStream) {
        // When errorCodes is null nothing is written, so the reading side finds tag 0 absent.
        if (this.errorCodes != null) {
            jceOutputStream.write(this.errorCodes, 0);
        }
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        if (defaultErrorCodes == null) {
            // The map is filled before it is assigned to the volatile field, so another thread
            // never picks up an empty template. Its single entry tells the reader to decode keys
            // as byte arrays and values as Integers.
            Map map = new HashMap();
            byte[] key = new byte[1];
            key[0] = 0;
            map.put(key, Integer.valueOf(0));
            defaultErrorCodes = map;
        }
        this.errorCodes = (Map) jceInputStream.read(defaultErrorCodes, 0, false);
    }

    @Override
    public final void display(StringBuilder sb, int level) {
        new JceDisplayer(sb, level).display(this.errorCodes, "errorCodes");
    }
}
