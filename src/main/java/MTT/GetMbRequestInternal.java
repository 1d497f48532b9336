/*
 * Single-field JCE struct that holds a long named qq on tag 0, with encode, decode, equality and
 * display routines. The long is always written, and readFrom keeps the current value when tag 0 is
 * missing, so a fresh instance decodes an empty stream to 0.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetMbRequestInternal extends JceStruct
    implements Cloneable
{
    public long qq = 0L;

    /**
     * obj must be a GetMbRequestInternal; equality is the long comparison through JceUtil.
     */
    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
            GetMbRequestInternal other = (GetMbRequestInternal)obj;
            result = JceUtil.equals(this.qq, other.qq);
        }
        return result;
    }

    /**
     * Always returns 0, after printing a stack trace from an exception it throws itself.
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
        out.write(this.qq, 0);
    }

    public final void readFrom(JceInputStream in)
    {
        this.qq = in.read(this.qq, 0, false);
    }

    public final void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.qq, "qq");
    }
}
