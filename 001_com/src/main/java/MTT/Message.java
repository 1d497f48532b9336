package MTT;

import com.qq.taf.codec.b_2;
import com.qq.taf.codec.d_2;
import com.qq.taf.codec.e_2;
import com.qq.taf.codec.f_2;
import com.qq.taf.codec.g_2;

public final class Message extends f_2 implements Cloneable
{
    static byte[] emptyBytes;
    public int type = 0;
    public byte[] data = null;
    public String deviceName = "";
    /**
     * mode starts at 1 here, while MbItem.mode starts at 0.
     */
    public int mode = 1;
    public Message()
    {
    }
    public String getDeviceName()
    {
        return deviceName;
    }
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        Message t =(Message) o;
        return 
        g_2.a(this.type,t.type) && 
        g_2.a(this.data,t.data) && 
        g_2.a(this.deviceName, t.deviceName) && 
        g_2.a(this.mode,t.mode)  ;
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
     * Numbers match the writer: type 0, data 1, deviceName 2, mode 3. The read of mode is passed
     * its current value, which is 1 on a new object.
     */
    public void a(d_2 _is)
    {
        type = _is.a(type, 0, false);
        if (null == emptyBytes)
        {
            emptyBytes = new byte[]{0};
        }
        data = (byte[]) _is.c(1, false);
        deviceName = _is.b(2, false);
        mode = _is.a(mode, 3, false);
    }
    
    /**
     * type and mode are always written. data and deviceName are written only when not null.
     */
    public void a(e_2 _os)
    {
        _os.a(type, 0);
        if (null != data)
        {
            _os.a(data, 1);
        }
        if (null != deviceName)
        {
            _os.a(deviceName, 2);
        }
        _os.a(mode, 3);
    }
    
    public void a(StringBuilder _os, int _level)
    {
        b_2 _ds = new b_2(_os, _level);
        _ds.a(type, "eType");
        _ds.a(data, "vData");
        _ds.a(deviceName, "sDeviceName");
        _ds.a(mode, "eMode");
    }

}
