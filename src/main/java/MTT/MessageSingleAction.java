/*
 * Represents one action entry, holding a type code, a value byte block, a timestamp and an extra
 * byte block at Jce tags 0 to 3. MessageAction decodes its list with an instance of this class as
 * the element template. The tag layout here therefore defines every entry in that list.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class MessageSingleAction extends JceStruct implements Cloneable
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
        JceUtil.equals(this.type,t.type) && 
        JceUtil.equals(this.value,t.value) && 
        JceUtil.equals(this.timeStamp, t.timeStamp) && 
        JceUtil.equals(this.extra,t.extra)  ;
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
        // type and timeStamp are read as optional with their current values as fallbacks, so
        // absent tags leave them at 0 and 0L on a fresh object.
        type = _is.read(type, 0, false);
        if (null == defaultValue)
        {
            defaultValue = new byte[]{0};
        }
        value = _is.readBytes(1, false);
        timeStamp = _is.read(timeStamp, 2, false);
        if (null == defaultExtra)
        {
            defaultExtra = new byte[]{0};
        }
        extra = _is.readBytes(3, false);
    }
    
    /**
     * type and timeStamp are always written, while value and extra are skipped when null. An entry
     * with no byte blocks therefore encodes only tags 0 and 2.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(type, 0);
        if (null != value)
        {
            _os.write(value, 1);
        }
        _os.write(timeStamp, 2);
        if (null != extra)
        {
            _os.write(extra, 3);
        }
    }
    
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(type, "eType");
        _ds.display(value, "vValue");
        _ds.display(timeStamp, "iTimeStamp");
        _ds.display(extra, "vExtra");
    }

}
