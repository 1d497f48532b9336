/*
 * Holds one pushed message record and converts it to and from the tagged binary form of the Jce
 * codec. writeTo emits the nine fields under tags 0 to 8, and readFrom reads them back under the
 * same tags, so the two methods must change together. Only appId is read as required; every other
 * tag may be missing from the input. PushRsp decodes its message list with an empty instance of
 * this class as the element template.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class PushData extends JceStruct implements Cloneable
{
    static byte[] defaultByteArray;
    public int appId;
    public int msgType;
    public byte[] vbData;
    public byte cacheMsg;
    public int msgId;
    public byte needFeedBack;
    public String uid;
    public byte remindFlag;
    public byte priority;

    public PushData()
    {
        appId = 0;
        msgType = 0;
        vbData = null;
        cacheMsg = 0;
        msgId = 0;
        needFeedBack = 0;
        uid = "";
        remindFlag = 0;
        // A new record starts with priority 1 rather than 0. readFrom passes the current value as
        // the fallback, so a stream without tag 8 leaves priority at 1.
        priority = 1;
    }

    public final int getMsgType()
    {
        return msgType;
    }

    public final byte[] getVbData()
    {
        return vbData;
    }

    public final byte getNeedFeedBack()
    {
        return needFeedBack;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(obj != null)
        {
            PushData pushdata = (PushData)obj;
            return JceUtil.equals(appId, pushdata.appId) && JceUtil.equals(msgType, pushdata.msgType) && JceUtil.equals(vbData, pushdata.vbData) && JceUtil.equals(cacheMsg, pushdata.cacheMsg) && JceUtil.equals(msgId, pushdata.msgId) && JceUtil.equals(needFeedBack, pushdata.needFeedBack) && JceUtil.equals(uid, pushdata.uid) && JceUtil.equals(remindFlag, pushdata.remindFlag) && JceUtil.equals(priority, pushdata.priority);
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
            // Object.clone copies fields shallowly, so the copy and this record share the same
            // vbData array.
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
        // Tag numbers here must match readFrom. The numeric fields are always written, even when
        // 0, while vbData and uid are left out when null.
        out.write(appId, 0);
        out.write(msgType, 1);
        if(vbData != null)
            out.write(vbData, 2);
        out.write(cacheMsg, 3);
        out.write(msgId, 4);
        out.write(needFeedBack, 5);
        if(uid != null)
            out.write(uid, 6);
        out.write(remindFlag, 7);
        out.write(priority, 8);
    }

    @Override
    public final void readFrom(JceInputStream in)
    {
        // Tag 0 is required, so input missing it fails here. The other reads pass false and fall
        // back to the value the field held before the call.
        appId = in.read(appId, 0, true);
        msgType = in.read(msgType, 1, false);
        if(defaultByteArray == null)
        {
            defaultByteArray = new byte[1];
            defaultByteArray[0] = 0;
        }
        vbData = in.readBytes(2, false);
        cacheMsg = in.read(cacheMsg, 3, false);
        msgId = in.read(msgId, 4, false);
        needFeedBack = in.read(needFeedBack, 5, false);
        uid = in.readString(6, false);
        remindFlag = in.read(remindFlag, 7, false);
        priority = in.read(priority, 8, false);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
        // The labels are prefixed names such as iAppId and cMsgType, not the Java field names, so
        // debug output reads differently from the code.
        JceDisplayer displayer = new JceDisplayer(stringbuilder, i);
        displayer.display(appId, "iAppId");
        displayer.display(msgType, "cMsgType");
        displayer.display(vbData, "vbData");
        displayer.display(cacheMsg, "cCacheMsg");
        displayer.display(msgId, "iMsgId");
        displayer.display(needFeedBack, "cNeedFeedBack");
        displayer.display(uid, "sUid");
        displayer.display(remindFlag, "cRemindFlag");
        displayer.display(priority, "cPriority");
    }
}
