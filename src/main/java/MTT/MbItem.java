/*
 * Holds one bound-device record and converts it to and from the Jce tagged binary form. readFrom
 * fills the fields from tags 0 through 6, writeTo emits the same tags in the same order, and
 * display prints them under their wire labels. The tag numbers must stay matched between the two
 * methods, because a reader finds each field by its tag. MessageBindChange carries one of these
 * records as its tag 3.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class MbItem extends JceStruct implements Cloneable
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
    /**
     * Two records are equal only when each of the seven fields is equal under JceUtil.equals.
     */
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        MbItem t =(MbItem) o;
        return 
        JceUtil.equals(this.mbId,t.mbId) &&  JceUtil.equals(this.mode,t.mode) &&  JceUtil.equals(this.status,t.status) && 
        JceUtil.equals(this.deviceName,t.deviceName) &&  JceUtil.equals(this.deviceType,t.deviceType) &&  JceUtil.equals(this.useTimes,t.useTimes) && 
        JceUtil.equals(this.qua, t.qua)  ;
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
        if (null == emptyBytes)
        {
            emptyBytes = new byte[]{0};
        }
        // Every read passes false, so the tag is optional and its absence does not fail the
        // decode. For the int fields the current value is passed in and becomes the result when
        // the tag is missing.
        mbId = _is.readBytes(0, false);
        mode = _is.read(mode, 1, false);
        status = _is.read(status, 2, false);
        deviceName = _is.readString(3, false);
        deviceType = _is.read(deviceType, 4, false);
        useTimes = _is.read(useTimes, 5, false);
        qua = _is.readString(6, false);
    }
    
    /**
     * Reference fields are written only when non-null, so a null mbId, deviceName or qua leaves
     * its tag out. The four int fields are always written, even when they are zero.
     */
    public void writeTo(JceOutputStream _os)
    {
        if (null != mbId)
        {
            _os.write(mbId, 0);
        }
        _os.write(mode, 1);
        _os.write(status, 2);
        if (null != deviceName)
        {
            _os.write(deviceName, 3);
        }
        _os.write(deviceType, 4);
        _os.write(useTimes, 5);
        if (null != qua)
        {
            _os.write(qua, 6);
        }
    }
    
    /**
     * Labels are the wire names rather than the Java field names; for example, mbId prints as
     * vMbId.
     */
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(mbId, "vMbId");
        _ds.display(mode, "eMode");
        _ds.display(status, "eStatus");
        _ds.display(deviceName, "sDeviceName");
        _ds.display(deviceType, "eDeviceType");
        _ds.display(useTimes, "iUseTimes");
        _ds.display(qua, "sQua");
    }

}
