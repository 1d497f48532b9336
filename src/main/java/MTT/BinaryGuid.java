/*
 * Wraps one byte array as a JCE struct that carries it under tag 0, with encoding, decoding,
 * equality, cloning and debug text built on the JCE stream and util classes. readFrom replaces the
 * array with whatever the stream holds at tag 0, and writeTo emits it only when it is not null.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class BinaryGuid extends JceStruct implements Cloneable
{
    static byte[] defaultBytes;

    public byte[] guid = null;

    public BinaryGuid()
    {
    }

    /**
     * obj must be a BinaryGuid, because the cast runs without a type check; two instances are
     * equal when JceUtil finds their arrays equal.
     */
    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
            BinaryGuid other = (BinaryGuid)obj;
            result = JceUtil.equals(this.guid, other.guid);
        }
        return result;
    }

    /**
     * Always returns 0, after printing the stack trace of an exception it throws and catches
     * itself.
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
        if (this.guid != null)
            out.write(this.guid, 0);
    }

    public final void readFrom(JceInputStream in)
    {
        if (defaultBytes == null)
        {
            defaultBytes = new byte[1];
            defaultBytes[0] = 0;
        }
        this.guid = in.readBytes(0, false);
    }

    public final void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.guid, "guid");
    }
}
