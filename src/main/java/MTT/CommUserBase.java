/*
 * Carries five identity fields that other request structs embed, encoded as JCE tags 0 to 4. guid
 * and qua are written without a null check and decoded as required, while imei, uin and locale are
 * optional on both sides. The setters store the given reference directly, so a caller's array
 * stays shared with this object.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class CommUserBase extends JceStruct
    implements Cloneable
{
    static byte[] defaultBytes;
    public byte[] guid = null;
    public String imei = "";
    public String locale = "";
    public String qua = "";
    public String uin = "";

    /**
     * obj must be a CommUserBase; all five fields must match through JceUtil for the result to be
     * true.
     */
    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
            CommUserBase other = (CommUserBase)obj;
            if ((JceUtil.equals(this.guid, other.guid)) && (JceUtil.equals(this.qua, other.qua)) && (JceUtil.equals(this.imei, other.imei)) && (JceUtil.equals(this.uin, other.uin)) && (JceUtil.equals(this.locale, other.locale)))
                result = true;
        }
        return result;
    }

    /**
     * Always returns 0, after printing a stack trace from an exception it creates and catches.
     */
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
        // Tags 0 and 1 are written without a null check, matching readFrom, which reads them with
        // the required flag set.
        out.write(this.guid, 0);
        out.write(this.qua, 1);
        if (this.imei != null)
            out.write(this.imei, 2);
        if (this.uin != null)
            out.write(this.uin, 3);
        if (this.locale != null)
            out.write(this.locale, 4);
    }

    public final void setGuid(byte[] guid)
    {
        this.guid = guid;
    }

    public final void setImei(String imei)
    {
        this.imei = imei;
    }

    public final void setLocale(String locale)
    {
        this.locale = locale;
    }

    public final void setQua(String qua)
    {
        this.qua = qua;
    }

    public final void readFrom(JceInputStream in)
    {
        if (defaultBytes == null)
        {
            defaultBytes = new byte[1];
            defaultBytes[0] = 0;
        }
        // The true flag marks tags 0 and 1 as required in the incoming stream; the remaining three
        // are read as optional.
        this.guid = in.readBytes(0, true);
        this.qua = in.readString(1, true);
        this.imei = in.readString(2, false);
        this.uin = in.readString(3, false);
        this.locale = in.readString(4, false);
    }

    public final void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.guid, "sGUID");
        displayer.display(this.qua, "sQUA");
        displayer.display(this.imei, "sIMEI");
        displayer.display(this.uin, "sUin");
        displayer.display(this.locale, "sLC");
    }
}
