package MTT;

import com.qq.taf.codec.b_2;
import com.qq.taf.codec.d_2;
import com.qq.taf.codec.e_2;
import com.qq.taf.codec.f_2;
import com.qq.taf.codec.g_2;

/**
 * Instances of this class are the elements of MessageAction.actions, where one instance also
 * serves as the list prototype.
 */
public final class MessageSingleAction extends f_2 implements Cloneable
{
    static byte[] defaultValue;
    static byte[] defaultExtra;
    public int type = 0;
    public byte[] value = null;
    public long timeStamp = 0L;
    public byte[] extra = null;
    public MessageSingleAction()
    {
    }
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        MessageSingleAction t =(MessageSingleAction) o;
        return 
        g_2.a(this.type,t.type) && 
        g_2.a(this.value,t.value) && 
        g_2.a(this.timeStamp, t.timeStamp) && 
        g_2.a(this.extra,t.extra)  ;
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
     * Numbers follow the writer: type 0, value 1, timeStamp 2, extra 3.
     */
    public void a(d_2 _is)
    {
        type = _is.a(type, 0, false);
        if (null == defaultValue)
        {
            defaultValue = new byte[]{0};
        }
        value = (byte[]) _is.c(1, false);
        timeStamp = _is.a(timeStamp, 2, false);
        if (null == defaultExtra)
        {
            defaultExtra = new byte[]{0};
        }
        extra = (byte[]) _is.c(3, false);
    }
    
    /**
     * type and timeStamp are always written. value and extra are written only when not null, so
     * their numbers can be missing from the output.
     */
    public void a(e_2 _os)
    {
        _os.a(type, 0);
        if (null != value)
        {
            _os.a(value, 1);
        }
        _os.a(timeStamp, 2);
        if (null != extra)
        {
            _os.a(extra, 3);
        }
    }
    
    public void a(StringBuilder _os, int _level)
    {
        b_2 _ds = new b_2(_os, _level);
        _ds.a(type, "eType");
        _ds.a(value, "vValue");
        _ds.a(timeStamp, "iTimeStamp");
        _ds.a(extra, "vExtra");
    }

}
