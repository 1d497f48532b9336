/*
 * Encodes a request made of a nested CommUserBase under tag 0, an int flag under tag 1 and three
 * strings under tags 2 to 4, and readFrom decodes the same tags in the same order. It defines no
 * constructors, equality or hashing of its own, and its display adds nothing to the builder.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;

public final class VerifyBindInfoReq extends JceStruct implements Cloneable {
    static CommUserBase defaultUb;
    public CommUserBase userBase = null;
    public int flag = 0;
    public String appId = "";
    public String bindToken = "";
    public String bindKey = "";

    @Override
    public final void writeTo(JceOutputStream jceOutputStream) {
        if (this.userBase != null) {
            jceOutputStream.write(this.userBase, 0);
        }
        jceOutputStream.write(this.flag, 1);
        if (this.appId != null) {
            jceOutputStream.write(this.appId, 2);
        }
        if (this.bindToken != null) {
            jceOutputStream.write(this.bindToken, 3);
        }
        if (this.bindKey != null) {
            jceOutputStream.write(this.bindKey, 4);
        }
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        if (defaultUb == null) {
            defaultUb = new CommUserBase();
        }
        this.userBase = (CommUserBase) jceInputStream.read(defaultUb, 0, false);
        // The current flag value is the fallback when tag 1 is absent, so a new instance reads 0
        // in that case.
        this.flag = jceInputStream.read(this.flag, 1, false);
        this.appId = jceInputStream.readString(2, false);
        this.bindToken = jceInputStream.readString(3, false);
        this.bindKey = jceInputStream.readString(4, false);
    }

    @Override
    public final void display(StringBuilder sb, int level) {
    }
}
