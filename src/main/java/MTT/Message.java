/*
 * Holds one message as a type code, a byte payload, a device name and a mode, and converts it to
 * and from the numbered-field stream format. writeTo puts the fields under numbers 0 to 3,
 * readFrom takes them back by the same numbers, and display prints them with labels.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class Message extends JceStruct implements Cloneable
{
    /**
     * Set to a one-byte array on the first readFrom and shared by all instances; the readBytes
     * call for data does not receive it.
     */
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
    /**
     * Compares all four fields through JceUtil.equals; a null argument gives false.
     */
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        Message t =(Message) o;
        return 
        JceUtil.equals(this.type,t.type) && 
        JceUtil.equals(this.data,t.data) && 
        JceUtil.equals(this.deviceName, t.deviceName) && 
        JceUtil.equals(this.mode,t.mode)  ;
    }

    /**
     * Every object gets 0; before returning, the method throws, catches and prints its own
     * exception.
     */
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
    /**
     * If super.clone throws CloneNotSupportedException, the assert fails only when assertions are
     * enabled, and otherwise null is returned.
     */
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
    public void readFrom(JceInputStream _is)
    {
        type = _is.read(type, 0, false);
        if (null == emptyBytes)
        {
            emptyBytes = new byte[]{0};
        }
        data = _is.readBytes(1, false);
        deviceName = _is.readString(2, false);
        mode = _is.read(mode, 3, false);
    }
    
    /**
     * type and mode are always written. data and deviceName are written only when not null.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(type, 0);
        if (null != data)
        {
            _os.write(data, 1);
        }
        if (null != deviceName)
        {
            _os.write(deviceName, 2);
        }
        _os.write(mode, 3);
    }
    
    /**
     * Labels differ from the field names; for example, type is shown as eType and data as vData.
     */
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(type, "eType");
        _ds.display(data, "vData");
        _ds.display(deviceName, "sDeviceName");
        _ds.display(mode, "eMode");
    }

}
