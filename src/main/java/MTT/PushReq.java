/*
 * Builds a client request and encodes it with the Jce codec. Callers fill it through the setters
 * and reset methods; writeTo then emits each set field under its tag, and readFrom reverses the
 * mapping. Tags run 0 to 7 and then jump to 9. No tag is read as required, so a reader accepts any
 * subset of fields. The feedback list is decoded against a one-element template list holding an
 * empty FeedBackData.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class PushReq extends JceStruct
    implements Cloneable
{

    static byte defaultByteArray[];
    /**
     * Template list for tag 5. Its single FeedBackData element tells the decoder what type each
     * list item has. It is built on the first readFrom and then shared by every instance.
     */
    static ArrayList defaultFeedBackList;
    static byte defaultCookie[];
    static byte defaultDataVerBytes[];
    public byte vMBId[];
    public String sQua;
    public long uin;
    public int eActive;
    public byte netType;
    public ArrayList vFeedBackData;
    public byte vCookie[];
    public byte reqFlag;
    public byte vDataVer[];

    public final void setVMBId(byte bytes[])
    {
        vMBId = bytes;
    }

    /**
     * The arrays and the list start null, so writeTo omits tags 0, 5, 6 and 9 until they are set.
     * sQua starts empty and is therefore written.
     */
    public PushReq()
    {
        vMBId = null;
        sQua = "";
        uin = 0L;
        eActive = 0;
        netType = 0;
        vFeedBackData = null;
        vCookie = null;
        reqFlag = 0;
        vDataVer = null;
    }

    public final void setSQua(String s)
    {
        sQua = s;
    }

    public final void resetUin()
    {
        uin = 0L;
    }

    public final void resetEActive()
    {
        eActive = 0;
    }

    /**
     * Despite the reset name, this sets netType to 1, not to the constructor's 0.
     */
    public final void resetNetType()
    {
        netType = 1;
    }

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show up in
     * the next writeTo.
     */
    public final void setVFeedBackData(ArrayList arraylist)
    {
        vFeedBackData = arraylist;
    }

    public final void setVCookie(byte bytes[])
    {
        vCookie = bytes;
    }

    public final void resetReqFlag()
    {
        reqFlag = 0;
    }

    public final void setVDataVer(byte bytes[])
    {
        vDataVer = bytes;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(obj != null)
        {
            PushReq pushreq = (PushReq)obj;
            return JceUtil.equals(vMBId, pushreq.vMBId) && JceUtil.equals(sQua, pushreq.sQua) && JceUtil.equals(uin, pushreq.uin) && JceUtil.equals(eActive, pushreq.eActive) && JceUtil.equals(netType, pushreq.netType) && JceUtil.equals(vFeedBackData, pushreq.vFeedBackData) && JceUtil.equals(vCookie, pushreq.vCookie) && JceUtil.equals(reqFlag, pushreq.reqFlag) && JceUtil.equals(vDataVer, pushreq.vDataVer);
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
            // The copy is shallow: vMBId, vFeedBackData, vCookie and vDataVer are shared with the
            // original.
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
        // Null arrays, the null string and a null list are skipped. uin, eActive, netType and
        // reqFlag always go out.
        if(vMBId != null)
            out.write(vMBId, 0);
        if(sQua != null)
            out.write(sQua, 1);
        out.write(uin, 2);
        out.write(eActive, 3);
        out.write(netType, 4);
        if(vFeedBackData != null)
            out.write(vFeedBackData, 5);
        if(vCookie != null)
            out.write(vCookie, 6);
        out.write(reqFlag, 7);
        if(vDataVer != null)
            out.write(vDataVer, 9);
    }

    @Override
    public final void readFrom(JceInputStream in)
    {
        if(defaultByteArray == null)
        {
            defaultByteArray = new byte[1];
            defaultByteArray[0] = 0;
        }
        vMBId = in.readBytes(0, false);
        sQua = in.readString(1, false);
        // Each optional numeric read passes the current field as the fallback. An absent tag
        // therefore keeps whatever the object held before, which is not necessarily the
        // constructor default.
        uin = in.read(uin, 2, false);
        eActive = in.read(eActive, 3, false);
        netType = in.read(netType, 4, false);
        // The template is created lazily on the first call and reused by all later reads.
        if(defaultFeedBackList == null)
        {
            defaultFeedBackList = new ArrayList();
            FeedBackData feedbackdata = new FeedBackData();
            defaultFeedBackList.add(feedbackdata);
        }
        vFeedBackData = (ArrayList)in.read(defaultFeedBackList, 5, false);
        if(defaultCookie == null)
        {
            defaultCookie = new byte[1];
            defaultCookie[0] = 0;
        }
        vCookie = in.readBytes(6, false);
        reqFlag = in.read(reqFlag, 7, false);
        if(defaultDataVerBytes == null)
        {
            defaultDataVerBytes = new byte[1];
            defaultDataVerBytes[0] = 0;
        }
        vDataVer = in.readBytes(9, false);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
        // The labels cNetType and cReqFlag differ from the field names netType and reqFlag.
        JceDisplayer displayer = new JceDisplayer(stringbuilder, i);
        displayer.display(vMBId, "vMBId");
        displayer.display(sQua, "sQua");
        displayer.display(uin, "uin");
        displayer.display(eActive, "eActive");
        displayer.display(netType, "cNetType");
        displayer.display(vFeedBackData, "vFeedBackData");
        displayer.display(vCookie, "vCookie");
        displayer.display(reqFlag, "cReqFlag");
        displayer.display(vDataVer, "vDataVer");
    }
}
