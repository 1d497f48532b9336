/*
 * Holds a reply made of a return code, nextInterval, a list of PushData messages, a keepAlive flag
 * and two byte blobs. writeTo and readFrom map these fields to Jce tags 0 to 5. Only eRtnCode at
 * tag 0 is required when reading. The message list is decoded against a static one-element
 * template holding an empty PushData, which lets the codec build PushData items.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class PushRsp extends JceStruct implements Cloneable
{    
    /**
     * Template for tag 2. Its one PushData element gives the item type; it is built on first read
     * and shared afterwards.
     */
    static ArrayList defaultMsgList;
    static byte[] defaultCookie;
    static byte[] defaultDataVer;
    public int eRtnCode;
    public int nextInterval;
    public ArrayList vMsgData;
    public byte keepAlive;
    public byte[] vCookie;
    public byte[] vDataVer;

    public PushRsp()
    {
        eRtnCode = 0;
        nextInterval = 0;
        vMsgData = null;
        // keepAlive defaults to 1. Because readFrom passes the current value as its fallback, a
        // reply without tag 3 reads as 1.
        keepAlive = 1;
        vCookie = null;
        vDataVer = null;
    }

    public final int getNextInterval()
    {
        return nextInterval;
    }

    public final byte[] getVCookie()
    {
        return vCookie;
    }

    public final byte[] getVDataVer()
    {
        return vDataVer;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(obj != null)
        {
            PushRsp pushrsp = (PushRsp)obj;
            return JceUtil.equals(eRtnCode, pushrsp.eRtnCode) && JceUtil.equals(nextInterval, pushrsp.nextInterval) && JceUtil.equals(vMsgData, pushrsp.vMsgData) && JceUtil.equals(keepAlive, pushrsp.keepAlive) && JceUtil.equals(vCookie, pushrsp.vCookie) && JceUtil.equals(vDataVer, pushrsp.vDataVer);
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
            // The copy is shallow: vMsgData, vCookie and vDataVer are shared with the original.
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
        // eRtnCode, nextInterval and keepAlive are always written. The list and the two arrays are
        // written only when non-null.
        out.write(eRtnCode, 0);
        out.write(nextInterval, 1);
        if(vMsgData != null)
            out.write(vMsgData, 2);
        out.write(keepAlive, 3);
        if(vCookie != null)
            out.write(vCookie, 4);
        if(vDataVer != null)
            out.write(vDataVer, 5);
    }

    @Override
    public final void readFrom(JceInputStream in)
    {
        // Tag 0 is required, so a reply without a return code fails to decode here.
        eRtnCode = in.read(eRtnCode, 0, true);
        nextInterval = in.read(nextInterval, 1, false);
        if(defaultMsgList == null)
        {
            defaultMsgList = new ArrayList();
            PushData pushdata = new PushData();
            defaultMsgList.add(pushdata);
        }
        // The stream decodes tag 2 using the template's element type, so the list comes back
        // holding PushData items.
        vMsgData = (ArrayList)in.read(defaultMsgList, 2, false);
        keepAlive = in.read(keepAlive, 3, false);
        if(defaultCookie == null)
        {
            defaultCookie = new byte[1];
            defaultCookie[0] = 0;
        }
        vCookie = in.readBytes(4, false);
        if(defaultDataVer == null)
        {
            defaultDataVer = new byte[1];
            defaultDataVer[0] = 0;
        }
        vDataVer = in.readBytes(5, false);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
        // The labels iNextInterval and cKeepAlive differ from the Java field names.
        JceDisplayer displayer = new JceDisplayer(stringbuilder, i);
        displayer.display(eRtnCode, "eRtnCode");
        displayer.display(nextInterval, "iNextInterval");
        displayer.display(vMsgData, "vMsgData");
        displayer.display(keepAlive, "cKeepAlive");
        displayer.display(vCookie, "vCookie");
        displayer.display(vDataVer, "vDataVer");
    }
}
