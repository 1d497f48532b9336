/*
 * Carries a raw byte identifier as the login response, encoded as JCE tag 0. writeTo emits the
 * bytes only when they are non-null, and readFrom reads them back with readBytes. Equality
 * compares the array through JceUtil, and every instance hashes to 0.
 */
package OPT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class LoginRsp extends JceStruct implements Cloneable
{
    public LoginRsp()
    {
        // Starts with no identifier, so a fresh instance encodes to nothing.
        this.guid = null;
    }

    @Override
    public final boolean equals(Object paramObject)
    {
        boolean bool = false;
        if (paramObject != null)
        {
            LoginRsp localLoginRsp = (LoginRsp)paramObject;
            // JceUtil.equals decides array equality here; a null argument gives false.
            bool = JceUtil.equals(this.guid, localLoginRsp.guid);
        }
        return bool;
    }

    @Override
    public final int hashCode()
    {
        try
        {
            // Prints a stack trace for a self-thrown exception, then returns 0 for every instance.
            Exception localException = new Exception("Need define key first!");
            throw localException;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return 0;
    }

    @Override
    public final Object clone()
    {
        Object localObject = null;
        try
        {
            Object localObject2 = super.clone();
            localObject = localObject2;
            return localObject;
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
            assert false;
        }
        return localObject;
    }

    @Override
    public final void writeTo(JceOutputStream paramJceOutputStream)
    {
        // A null guid leaves tag 0 out of the output.
        if (this.guid != null)
            paramJceOutputStream.write(this.guid, 0);
    }

    @Override
    public final void readFrom(JceInputStream paramJceInputStream)
    {
        if (guidTemplate == null)
        {
            guidTemplate = new byte[1];
            byte[] arrayOfByte = guidTemplate;
            arrayOfByte[0] = 0;
        }
        // Reads tag 0 as optional and replaces guid with the result.
        this.guid = paramJceInputStream.readBytes(0, false);
    }

    @Override
    public final void display(StringBuilder paramStringBuilder, int paramInt)
    {
        // Prints the bytes under the wire label vGUID.
        new JceDisplayer(paramStringBuilder, paramInt).display(this.guid, "vGUID");
    }

    static byte[] guidTemplate = null;
    public byte[] guid;
}
