/*
 * Response struct that holds one url string on JCE tag 0; it is written only when not null and
 * read back as an optional field. equals compares that string through JceUtil, and clone relies on
 * the superclass copy.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetQRScanTransformedUrlResponse extends JceStruct
    implements Cloneable
{
    public String url = "";

    /**
     * obj must be this class, since it is cast without an instanceof check; a null obj gives
     * false.
     */
    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
            GetQRScanTransformedUrlResponse other = (GetQRScanTransformedUrlResponse)obj;
            result = JceUtil.equals(this.url, other.url);
        }
        return result;
    }

    /**
     * Returns 0 every time, after printing a stack trace from an exception it throws itself.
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
        if (this.url != null)
            out.write(this.url, 0);
    }

    public final void readFrom(JceInputStream in)
    {
        this.url = in.readString(0, false);
    }

    public final void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.url, "sUrl");
    }
}
