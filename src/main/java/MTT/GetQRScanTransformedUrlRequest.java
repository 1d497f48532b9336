/*
 * Request struct pairing an embedded CommUserBase on tag 0 with an int version on tag 1 and a url
 * string on tag 2. writeTo drops a null userBase or url and always writes version; readFrom
 * rebuilds userBase from the stream using a lazily created static CommUserBase template.
 * GetMbRequest uses the same template pattern, and each class keeps its own static instance.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetQRScanTransformedUrlRequest extends JceStruct
    implements Cloneable
{
    /**
     * Shared by every instance of this class and used only as the type template in readFrom.
     */
    static CommUserBase defaultUserBase;
    public String url = "";
    public CommUserBase userBase = null;
    public int version = 0;

    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
            GetQRScanTransformedUrlRequest other = (GetQRScanTransformedUrlRequest)obj;
            // Compares the nested CommUserBase, version and url through JceUtil; obj must be a
            // GetQRScanTransformedUrlRequest or the cast throws.
            if ((JceUtil.equals(this.userBase, other.userBase)) && (JceUtil.equals(this.version, other.version)) && (JceUtil.equals(this.url, other.url)))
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
        if (this.userBase != null)
            out.write(this.userBase, 0);
        out.write(this.version, 1);
        if (this.url != null)
            out.write(this.url, 2);
    }

    public final void readFrom(JceInputStream in)
    {
        if (defaultUserBase == null)
            defaultUserBase = new CommUserBase();
        this.userBase = ((CommUserBase)in.read(defaultUserBase, 0, false));
        // version keeps its current value when tag 1 is absent.
        this.version = in.read(this.version, 1, false);
        this.url = in.readString(2, false);
    }

    public final void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.userBase, "stUb");
        displayer.display(this.version, "iVersion");
        displayer.display(this.url, "sUrl");
    }
}
