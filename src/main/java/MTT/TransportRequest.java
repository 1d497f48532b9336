/*
 * Models a request that is serialized with the JCE tagged binary codec: writeTo emits a user base,
 * a GUID list, a message, a session string and a mode under tags 0 to 4, and readFrom decodes them
 * from the same tags. Decoding relies on lazily built static prototypes that tell the reader which
 * types to build for the nested struct, list and message fields. equals compares all five fields,
 * and display prints them with their wire labels.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class TransportRequest extends JceStruct implements Cloneable {
    /**
     * Shared decoding templates, built on the first readFrom call and reused by every instance
     * after that; they are never written out, only passed to the reader as type hints.
     */
    static CommUserBase defaultUb;
    static ArrayList defaultGuids;
    static Message defaultMsg;
    public CommUserBase ub = null;
    public ArrayList guids = null;
    public Message msg = null;
    public String sid = "";
    public int mode = 1;

    public TransportRequest() {
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        TransportRequest transportRequest = (TransportRequest) o;
        if (JceUtil.equals(this.ub, transportRequest.ub) && JceUtil.equals(this.guids, transportRequest.guids) && JceUtil.equals(this.msg, transportRequest.msg) && JceUtil.equals(this.sid, transportRequest.sid) && JceUtil.equals(this.mode, transportRequest.mode)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The exception is thrown and caught on the spot, so each call prints a stack trace and
        // returns 0 for every instance.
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
        // Null reference fields are skipped rather than written, so a reader sees that tag as
        // absent; mode is a primitive and is written under tag 4 on every call.
        if (this.ub != null) {
            jceOutputStream.write(this.ub, 0);
        }
        if (this.guids != null) {
            jceOutputStream.write(this.guids, 1);
        }
        if (this.msg != null) {
            jceOutputStream.write(this.msg, 2);
        }
        if (this.sid != null) {
            jceOutputStream.write(this.sid, 3);
        }
        jceOutputStream.write(this.mode, 4);
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        if (defaultUb == null) {
            defaultUb = new CommUserBase();
        }
        this.ub = (CommUserBase) jceInputStream.read(defaultUb, 0, false);
        if (defaultGuids == null) {
            // The single BinaryGuid element is a prototype: the reader uses the list's first
            // element to know what each decoded entry should be.
            defaultGuids = new ArrayList();
            BinaryGuid binaryGuid = new BinaryGuid();
            defaultGuids.add(binaryGuid);
        }
        this.guids = (ArrayList) jceInputStream.read(defaultGuids, 1, false);
        if (defaultMsg == null) {
            defaultMsg = new Message();
        }
        this.msg = (Message) jceInputStream.read(defaultMsg, 2, false);
        this.sid = jceInputStream.readString(3, false);
        // Passing the current mode, which is 1 on a fresh object, makes that value the result when
        // tag 4 is missing from the input.
        this.mode = jceInputStream.read(this.mode, 4, false);
    }

    @Override
    public final void display(StringBuilder sb, int level) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, level);
        jceDisplayer.display(this.ub, "stUb");
        jceDisplayer.display(this.guids, "vGuids");
        jceDisplayer.display(this.msg, "stMsg");
        jceDisplayer.display(this.sid, "sid");
        jceDisplayer.display(this.mode, "eMode");
    }
}
