/*
 * Wraps a CommUserBase header, a byte identifier and a Message body for Jce encoding under tags 0,
 * 1 and 2. All three fields start null, so a fresh instance writes nothing until they are set.
 * readFrom decodes the two struct fields against static empty templates and reads the bytes
 * directly. Every tag is optional.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class Transport2WebRequest extends JceStruct implements Cloneable
{
    static CommUserBase defaultUb;
    static byte[] defaultUuid;
    /**
     * Template for tag 2. Like defaultUb, it is created on the first readFrom and shared by all
     * instances.
     */
    static Message defaultMsg;
    public CommUserBase stUb;
    public byte[] vUuid;
    public Message stMsg;

    public Transport2WebRequest()
    {
        stUb = null;
        vUuid = null;
        stMsg = null;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(obj != null)
        {
            Transport2WebRequest transport2webrequest = (Transport2WebRequest)obj;
            return JceUtil.equals(stUb, transport2webrequest.stUb) && JceUtil.equals(vUuid, transport2webrequest.vUuid) && JceUtil.equals(stMsg, transport2webrequest.stMsg);
        } else
        {
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return 0;
    }

    @Override
    public final Object clone()
    {
        Object obj = null;
        try
        {
            // The copy is shallow: stUb, vUuid and stMsg are shared with the original.
            obj = super.clone();
        }
        catch(CloneNotSupportedException clonenotsupportedexception)
        {
            assert false;
        }
        return obj;
    }

    @Override
    public final void writeTo(JceOutputStream out)
    {
        // Each field is written only when non-null. With all three null, the output carries no
        // tags at all.
        if(stUb != null)
            out.write(stUb, 0);
        if(vUuid != null)
            out.write(vUuid, 1);
        if(stMsg != null)
            out.write(stMsg, 2);
    }

    @Override
    public final void readFrom(JceInputStream in)
    {
        if(defaultUb == null)
            defaultUb = new CommUserBase();
        stUb = (CommUserBase)in.read(defaultUb, 0, false);
        if(defaultUuid == null)
        {
            defaultUuid = new byte[1];
            defaultUuid[0] = 0;
        }
        vUuid = in.readBytes(1, false);
        if(defaultMsg == null)
            defaultMsg = new Message();
        // The cast to Message matches the class of the template handed to the stream.
        stMsg = (Message)in.read(defaultMsg, 2, false);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
        // The labels here equal the Java field names.
        JceDisplayer displayer = new JceDisplayer(stringbuilder, i);
        displayer.display(stUb, "stUb");
        displayer.display(vUuid, "vUuid");
        displayer.display(stMsg, "stMsg");
    }
}
