/*
 * Pairs a one-byte type with a byte payload and encodes them as tag 0 and tag 1. writeTo and
 * readFrom use the same two tags, so one instance can be written and then read back. equals
 * compares both fields, and clone copies shallowly.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class FeedBackData extends JceStruct
    implements Cloneable
{
    static byte[] defaultBytes;
    public byte[] data = null;
    public byte type = 0;

    public FeedBackData()
    {
    }

    /**
     * Also sets type to 1. The no-arg constructor leaves type at 0.
     */
    public FeedBackData(byte[] data)
    {
        this.type = 1;
        this.data = data;
    }

    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
            FeedBackData other = (FeedBackData)obj;
            // Both type and data must match. JceUtil.equals compares the arrays.
            if ((JceUtil.equals(this.type, other.type)) && (JceUtil.equals(this.data, other.data)))
                result = true;
        }
        return result;
    }

    public final int hashCode()
    {
        try
        {
            // Each call prints a stack trace and returns 0, so every instance gets the same hash
            // code.
            throw new Exception("Need define key first!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Shallow copy: the clone shares the data array.
     */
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
        // type always goes out under tag 0. data goes under tag 1 only when it is non-null.
        out.write(this.type, 0);
        if (this.data != null)
            out.write(this.data, 1);
    }

    public final void readFrom(JceInputStream in)
    {
        // The current type is passed as the fallback. If tag 0 is absent, a no-arg instance keeps
        // 0 and one built from an array keeps 1.
        this.type = in.read(this.type, 0, false);
        if (defaultBytes == null)
        {
            defaultBytes = new byte[1];
            defaultBytes[0] = 0;
        }
        // Tag 1 is optional here, which matches writeTo skipping it when data is null.
        this.data = in.readBytes(1, false);
    }

    public final void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        // The labels are the schema names. Keep them when renaming fields.
        displayer.display(this.type, "cType");
        displayer.display(this.data, "vData");
    }
}
