/*
 * Builds a request from an embedded CommUserBase, an int mode and two strings, sid and deviceName,
 * encoded on JCE tags 0 to 3. The three-argument constructor fills the strings and user base and
 * fixes mode at 2, while the no-argument one leaves the defaults for readFrom to fill. Decoding
 * the nested struct needs a CommUserBase instance as a template, which is created once and shared
 * by all instances through a static field.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetMbRequest extends JceStruct
    implements Cloneable
{
    /**
     * Template passed to the stream so that it knows which struct type to decode at tag 0; created
     * lazily on the first readFrom.
     */
    static CommUserBase defaultUserBase;
    public String deviceName = "";
    public int mode = 0;
    public String sid = "";
    public CommUserBase userBase = null;

    public GetMbRequest()
    {
    }

    public GetMbRequest(CommUserBase userBase, String sid, String deviceName)
    {
        // Keeps the given CommUserBase reference rather than a copy, so later changes to it show
        // up in the encoded request.
        this.userBase = userBase;
        this.mode = 2;
        this.sid = sid;
        this.deviceName = deviceName;
    }

    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
            GetMbRequest other = (GetMbRequest)obj;
            if ((JceUtil.equals(this.userBase, other.userBase)) && (JceUtil.equals(this.mode, other.mode)) && (JceUtil.equals(this.sid, other.sid)) && (JceUtil.equals(this.deviceName, other.deviceName)))
                result = true;
        }
        return result;
    }

    public final int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public final Object clone()
    {
        Object copy = null;
        try
        {
            copy = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            assert false;
        }
        return copy;
    }

    public final void writeTo(JceOutputStream out)
    {
        // A null userBase leaves tag 0 out entirely, while mode is always written.
        if (this.userBase != null)
            out.write(this.userBase, 0);
        out.write(this.mode, 1);
        if (this.sid != null)
            out.write(this.sid, 2);
        if (this.deviceName != null)
            out.write(this.deviceName, 3);
    }

    public final void readFrom(JceInputStream in)
    {
        if (defaultUserBase == null)
            defaultUserBase = new CommUserBase();
        this.userBase = ((CommUserBase)in.read(defaultUserBase, 0, false));
        this.mode = in.read(this.mode, 1, false);
        this.sid = in.readString(2, false);
        this.deviceName = in.readString(3, false);
    }

    public final void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.userBase, "stUb");
        displayer.display(this.mode, "eMode");
        displayer.display(this.sid, "sid");
        displayer.display(this.deviceName, "sDeviceName");
    }
}
