/*
 * Holds one feedback report for a message, identified by app id and message id, with a one-byte
 * flag. The three fields map to Jce tags 0, 1 and 2. All fields are primitives, so writeTo always
 * emits all three tags.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

/**
 * 上报反馈信息
 */
public final class MsgFeedBackInfo extends JceStruct implements Cloneable
{
    /**
     * 应用ID
     */
    public int appId = 0;
    /**
     * 消息ID
     */
    public int msgId = 0;
    /**
     * 反馈信息
     */
    public byte flag = 0;
    public MsgFeedBackInfo()
    {
    }
    /**
     * Sets both ids and resets flag to 0, the same value a no-argument object starts with; the
     * caller sets flag afterwards when needed.
     */
    public MsgFeedBackInfo(int __appId,int __msgId)
    {
        this.appId = __appId;
        this.msgId = __msgId;
        this.flag = 0;
    }
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        MsgFeedBackInfo t =(MsgFeedBackInfo) o;
        return 
        JceUtil.equals(this.appId,t.appId) && 
        JceUtil.equals(this.msgId,t.msgId) && 
        JceUtil.equals(this.flag,t.flag)  ;
    }

    public int hashCode()
    {
        try
        {
                throw new Exception("Need define key first!");
        }
        catch(Exception e)
        {
                e.printStackTrace();
        }
        return 0;
    }
    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch(CloneNotSupportedException  e)
        {
                assert(false);
        }
        return o;
    }
    public void readFrom(JceInputStream _is)
    {
        // Each read passes the current field as its fallback. After the two-argument constructor,
        // a message without tag 2 leaves flag at 0 while the ids can still be overwritten by tags
        // 0 and 1.
        appId = _is.read(appId, 0, false);
        msgId = _is.read(msgId, 1, false);
        flag = _is.read(flag, 2, false);
    }
    
    public void writeTo(JceOutputStream _os)
    {
        _os.write(appId, 0);
        _os.write(msgId, 1);
        _os.write(flag, 2);
    }
    
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(appId, "iAppId");
        _ds.display(msgId, "iMsgId");
        _ds.display(flag, "cFlag");
    }

}
