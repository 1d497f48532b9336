/*
 * Wraps a command id, an opaque body and a request id as a JCE struct on tags 0, 1 and 2. Both ids
 * are always encoded and the body only when it is set, and readFrom keeps each primitive's current
 * value when its tag is absent. resetCmdId and resetReqId overwrite the ids with fixed values;
 * resetReqId restores the field's initial -57.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class Command extends JceStruct
    implements Cloneable
{
    static byte[] defaultBytes;
    public byte[] cmdBody = null;
    public short cmdId = 0;
    public byte reqId = -57;

    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
            Command other = (Command)obj;
            if ((JceUtil.equals(this.cmdId, other.cmdId)) && (JceUtil.equals(this.cmdBody, other.cmdBody)) && (JceUtil.equals(this.reqId, other.reqId)))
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

    /**
     * Returns the copy from inside the try; the later return is reached only when the exception
     * branch runs with assertions off, giving null.
     */
    public final Object clone()
    {
        Object copy = null;
        try
        {
            copy = super.clone();
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            assert false;
        }
        return copy;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this command.
     */
    public final byte[] getCmdBody()
    {
        return this.cmdBody;
    }

    public final void writeTo(JceOutputStream out)
    {
        out.write(this.cmdId, 0);
        if (this.cmdBody != null)
            out.write(this.cmdBody, 1);
        out.write(this.reqId, 2);
    }

    public final void resetCmdId()
    {
        this.cmdId = 3;
    }

    public final void resetReqId()
    {
        this.reqId = -57;
    }

    public final void setCmdBody(byte[] cmdBody)
    {
        this.cmdBody = cmdBody;
    }

    public final void readFrom(JceInputStream in)
    {
        // Passing this.cmdId as the default keeps the current id when tag 0 is absent, so a
        // missing tag leaves prior state in place; reqId on tag 2 behaves the same way.
        this.cmdId = in.read(this.cmdId, 0, false);
        if (defaultBytes == null)
        {
            defaultBytes = new byte[1];
            defaultBytes[0] = 0;
        }
        this.cmdBody = in.readBytes(1, false);
        this.reqId = in.read(this.reqId, 2, false);
    }

    public final void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.cmdId, "shCmdId");
        displayer.display(this.cmdBody, "vCmdBody");
        displayer.display(this.reqId, "cReqId");
    }
}
