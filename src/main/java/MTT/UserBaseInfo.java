/*
 * Holds two strings, guid and qua, that writeTo puts under JCE tags 0 and 1 and readFrom takes
 * back from the same tags. The two-argument constructor stores the values exactly as given, null
 * included, while the no-argument one keeps the empty-string defaults.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class UserBaseInfo extends JceStruct implements Cloneable {
    public String guid = "";
    public String qua = "";

    public UserBaseInfo() {
    }

    public UserBaseInfo(String guid, String qua) {
        this.guid = guid;
        this.qua = qua;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        UserBaseInfo userBaseInfo = (UserBaseInfo) o;
        if (JceUtil.equals(this.guid, userBaseInfo.guid) && JceUtil.equals(this.qua, userBaseInfo.qua)) {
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
        // A null string is left out of the output instead of being encoded, so the two tags are
        // written independently of each other.
        if (this.guid != null) {
            jceOutputStream.write(this.guid, 0);
        }
        if (this.qua != null) {
            jceOutputStream.write(this.qua, 1);
        }
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        // Both tags are read as optional, so a stream holding only one of them still decodes
        // without an error.
        this.guid = jceInputStream.readString(0, false);
        this.qua = jceInputStream.readString(1, false);
    }

    @Override
    public final void display(StringBuilder sb, int level) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, level);
        jceDisplayer.display(this.guid, "sGuid");
        jceDisplayer.display(this.qua, "sQua");
    }
}
