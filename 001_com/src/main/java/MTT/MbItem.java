package MTT;

import com.qq.taf.codec.b_2;
import com.qq.taf.codec.d_2;
import com.qq.taf.codec.e_2;
import com.qq.taf.codec.f_2;
import com.qq.taf.codec.g_2;

/**
 * Each field is paired with a fixed number from 0 to 6. The reader and the writer below use the
 * same number for the same field, so changing the number on one side only breaks the pairing.
 */
public final class MbItem extends f_2 implements Cloneable
{
    static byte[] emptyBytes;
    public byte[] mbId = null;
    public int mode = 0;
    public int status = 0;
    public String deviceName = "";
    public int deviceType = 0;
    public int useTimes = 0;
    public String qua = "";
    public MbItem()
    {
    }
    public byte[] getMbId()
    {
        return mbId;
    }
    public void clearMbId()
    {
        mbId = null;
    }
    public String getDeviceName()
    {
        return deviceName;
    }
    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        MbItem t =(MbItem) o;
        return 
        g_2.a(this.mbId,t.mbId) &&  g_2.a(this.mode,t.mode) &&  g_2.a(this.status,t.status) && 
        g_2.a(this.deviceName,t.deviceName) &&  g_2.a(this.deviceType,t.deviceType) &&  g_2.a(this.useTimes,t.useTimes) && 
        g_2.a(this.qua, t.qua)  ;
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
     * Reads fields 0 to 6 in ascending order. Each int read gets the field's current value as its
     * first argument, and every read passes false.
     */
    public void a(d_2 _is)
    {
        if (null == emptyBytes)
        {
            emptyBytes = new byte[]{0};
        }
        mbId = (byte[]) _is.c(0, false);
        mode = _is.a(mode, 1, false);
        status = _is.a(status, 2, false);
        deviceName = _is.b(3, false);
        deviceType = _is.a(deviceType, 4, false);
        useTimes = _is.a(useTimes, 5, false);
        qua = _is.b(6, false);
    }
    
    /**
     * The reference fields mbId, deviceName and qua are skipped when null, so their numbers can be
     * missing from the output. The int fields are always written.
     */
    public void a(e_2 _os)
    {
        if (null != mbId)
        {
            _os.a(mbId, 0);
        }
        _os.a(mode, 1);
        _os.a(status, 2);
        if (null != deviceName)
        {
            _os.a(deviceName, 3);
        }
        _os.a(deviceType, 4);
        _os.a(useTimes, 5);
        if (null != qua)
        {
            _os.a(qua, 6);
        }
    }
    
    /**
     * The labels passed here do not follow the Java field names; for example, mbId is shown as
     * vMbId.
     */
    public void a(StringBuilder _os, int _level)
    {
        b_2 _ds = new b_2(_os, _level);
        _ds.a(mbId, "vMbId");
        _ds.a(mode, "eMode");
        _ds.a(status, "eStatus");
        _ds.a(deviceName, "sDeviceName");
        _ds.a(deviceType, "eDeviceType");
        _ds.a(useTimes, "iUseTimes");
        _ds.a(qua, "sQua");
    }

}
