/*
 * Time goes out under tag 0 and params under tag 1, and readFrom treats both as optional, so a
 * missing time keeps what the field holds, 0 for a fresh bean. Both methods must use the same tag
 * numbers.
 */
package monitor;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * One IP monitor record as uploaded: its time and parameters.
 */
public final class IpBean extends JceStruct {

    private static Map defaultParams;

    public long time = 0;

    public Map params = null;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(time, 0);
        os.write(params, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        // A static one-entry map, built on the first read and reused afterwards as the template
        // for decoding params.
        if (defaultParams == null) {
            defaultParams = new HashMap();
            defaultParams.put("", "");
        }
        time = is.read(time, 0, false);
        params = (Map) is.read(defaultParams, 1, false);
    }

    @Override
    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(time, "time");
        ds.display(params, "params");
    }
}
