package MTT;

import com.qq.taf.codec.b_2;
import com.qq.taf.codec.d_2;
import com.qq.taf.codec.e_2;
import com.qq.taf.codec.f_2;
import com.qq.taf.codec.g_2;

/**
 * 上报反馈信息
 */
public final class MsgFeedBackInfo extends f_2 implements Cloneable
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
     * Sets flag to 0 explicitly, the same value the no-argument constructor leaves it at.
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
        g_2.a(this.appId,t.appId) && 
        g_2.a(this.msgId,t.msgId) && 
        g_2.a(this.flag,t.flag)  ;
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
    /**
     * Numbers match the writer: appId 0, msgId 1, flag 2. Because flag is a byte, its read takes
     * and returns a byte.
     */
    public void a(d_2 _is)
    {
        appId = _is.a(appId, 0, false);
        msgId = _is.a(msgId, 1, false);
        flag = _is.a(flag, 2, false);
    }
    
    /**
     * None of the fields is a reference, so all three are always written.
     */
    public void a(e_2 _os)
    {
        _os.a(appId, 0);
        _os.a(msgId, 1);
        _os.a(flag, 2);
    }
    
    public void a(StringBuilder _os, int _level)
    {
        b_2 _ds = new b_2(_os, _level);
        _ds.a(appId, "iAppId");
        _ds.a(msgId, "iMsgId");
        _ds.a(flag, "cFlag");
    }

}
