package protocol;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;

/**
 * Element type of DataPacket.items. Its fields are not known, so it carries none.
 */
public final class PacketItem extends JceStruct implements Cloneable {

    public final void writeTo(JceOutputStream output) {
    }

    public final void readFrom(JceInputStream input) {
    }

    public final void display(StringBuilder sb, int level) {
    }
}
