/*
 * JCE-serialized message with a required code string at tag 0 and optional fields at tags 1 to 6.
 * writeTo emits each field under its tag and skips optional ones that are null; readFrom reads the
 * same tags back in order. The map at tag 4 and the list at tag 6 are decoded by passing shared
 * sample instances, so the reader knows their element types.
 */
package protocol;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class DataPacket extends JceStruct implements Cloneable {

    public DataPacket() {
    }

    public String code = "";
    public String message = "";
    public String detail = "";
    public String extra = "";
    private Map properties = null;
    public byte flag = 0;
    public ArrayList items = null;
    // Sample values that tell the reader which element types fields 4 and 6 hold.
    private static volatile Map defaultExtras;
    private static volatile ArrayList defaultItems;

    public final void writeTo(JceOutputStream output) {
        // Tag 0 is written unconditionally and read back with the required flag set.
        output.write(this.code, 0);
        if (this.message != null) {
            output.write(this.message, 1);
        }
        if (this.detail != null) {
            output.write(this.detail, 2);
        }
        if (this.extra != null) {
            output.write(this.extra, 3);
        }
        if (properties != null) {
            output.write(properties, 4);
        }
        // The flag is a primitive byte, so it is always written.
        output.write(this.flag, 5);
        if (this.items != null) {
            output.write(this.items, 6);
        }
    }

    public final void readFrom(JceInputStream input) {
        this.code = input.readString(0, true);
        this.message = input.readString(1, false);
        this.detail = input.readString(2, false);
        this.extra = input.readString(3, false);
        // Built on the first read and reused by every later one; two threads racing here would
        // only build equal maps.
        if (defaultExtras == null) {
            Map extras = new HashMap();
            byte[] defaultValue = new byte[] { 0};
            extras.put("", defaultValue);
            defaultExtras = extras;
        }

        // The false argument lets packets without tag 4 still decode.
        this.properties = (Map) input.read(defaultExtras, 4, false);
        this.flag = input.read(this.flag, 5, false);
        // Same lazy build as the map sample, holding one empty PacketItem.
        if (defaultItems == null) {
            ArrayList list = new ArrayList();
            PacketItem defaultItem = new PacketItem();
            list.add(defaultItem);
            defaultItems = list;
        }

        this.items = (ArrayList) input.read(defaultItems, 6, false);
    }

    /**
     * Writes nothing for this packet.
     */
    public final void display(StringBuilder sb, int level) {
    }

}
