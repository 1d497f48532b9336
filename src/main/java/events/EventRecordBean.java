/*
 * Encodes and decodes one record as four tagged fields, 0 to 3. writeTo and readFrom must keep the
 * same tag for each field, or data written by one side will not read on the other. Type and event
 * name are required on read; time and params may be absent, and an absent time keeps the field's
 * current value.
 */
package events;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * One user-action record as uploaded: type, event name, time and parameters.
 */
public final class EventRecordBean extends JceStruct {

    private static Map defaultParams;

    public String type = "";

    public String eventName = "";

    public long time = 0;

    public Map params = null;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(type, 0);
        os.write(eventName, 1);
        os.write(time, 2);
        os.write(params, 3);
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Built on the first read; its single entry is the template the stream reads the params
        // map against.
        if (defaultParams == null) {
            defaultParams = new HashMap();
            defaultParams.put("", "");
        }
        type = is.readString(0, true);
        eventName = is.readString(1, true);
        time = is.read(time, 2, false);
        params = (Map) is.read(defaultParams, 3, false);
    }

    @Override
    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(type, "type");
        ds.display(eventName, "eventName");
        ds.display(time, "time");
        ds.display(params, "params");
    }
}
