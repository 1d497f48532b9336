package protocol;

import com.tencent.feedback.c.a_2;
import com.tencent.feedback.c.b_2;
import com.tencent.feedback.c.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class DataPacket extends c_2 implements Cloneable {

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
    private static Map defaultExtras;
    private static ArrayList defaultItems;

    public final void a(b_2 output) {
        output.a(this.code, 0);
        if (this.message != null) {
            output.a(this.message, 1);
        }
        if (this.detail != null) {
            output.a(this.detail, 2);
        }
        if (this.extra != null) {
            output.a(this.extra, 3);
        }
        if (properties != null) {
            output.a(properties, 4);
        }
        // The flag is always written, even when it is 0. Fields 1 to 4 and 6 are skipped when they
        // are null.
        output.a(this.flag, 5);
        if (this.items != null) {
            output.a(this.items, 6);
        }
    }

    public final void a(a_2 input) {
        this.code = input.b(0, true);
        this.message = input.b(1, false);
        this.detail = input.b(2, false);
        this.extra = input.b(3, false);
        // The default map and list are built once, on the first read, and then shared by every
        // DataPacket.
        if (defaultExtras == null) {
            defaultExtras = new HashMap();
            // This sample entry only gives the reader the key and value types for field 4; its
            // contents are never used as data.
            byte[] defaultValue = new byte[] { 0};
            defaultExtras.put("", defaultValue);
        }

        // Tag numbers 0 to 6 must match the ones the writer uses.
        this.properties = (Map) input.a(defaultExtras, 4, false);
        this.flag = input.a(this.flag, 5, false);
        if (defaultItems == null) {
            defaultItems = new ArrayList();
            PacketItem defaultItem = new PacketItem();
            defaultItems.add(defaultItem);
        }

        this.items = (ArrayList) input.a(defaultItems, 6, false);
    }

}
