/*
 * Carries a CommUserBase header, bindType and bindState, three strings and a byte payload, all
 * under Jce tags 0 to 6. It defines no equals, hashCode or clone of its own; it overrides only
 * writeTo, readFrom and display. Every tag is optional when read.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;

public final class SetBindInfoReq extends JceStruct implements Cloneable
{
    static CommUserBase defaultUb;
    public CommUserBase stUb;
    public int bindType;
    public int bindState;
    public String bindToken;
    public String bindKey;
    public String bindName;
    public byte[] bindData;

    public SetBindInfoReq()
    {
        stUb = null;
        bindType = 0;
        bindState = 0;
        bindToken = "";
        bindKey = "";
        bindName = "";
        bindData = null;
    }

    @Override
    public final void writeTo(JceOutputStream out)
    {
        // A null header, string or payload is skipped; bindType and bindState are always written.
        if(stUb != null)
            out.write(stUb, 0);
        out.write(bindType, 1);
        out.write(bindState, 2);
        if(bindToken != null)
            out.write(bindToken, 3);
        if(bindKey != null)
            out.write(bindKey, 4);
        if(bindName != null)
            out.write(bindName, 5);
        if(bindData != null)
            out.write(bindData, 6);
    }

    @Override
    public final void readFrom(JceInputStream in)
    {
        // An empty CommUserBase is kept as the template for tag 0. It is built on the first read
        // and reused afterwards.
        if(defaultUb == null)
            defaultUb = new CommUserBase();
        stUb = (CommUserBase)in.read(defaultUb, 0, false);
        bindType = in.read(bindType, 1, false);
        bindState = in.read(bindState, 2, false);
        bindToken = in.readString(3, false);
        bindKey = in.readString(4, false);
        bindName = in.readString(5, false);
        bindData = in.readBytes(6, false);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

}
