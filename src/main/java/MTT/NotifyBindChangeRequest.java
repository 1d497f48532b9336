/*
 * Request that reports a changed bound guid, mapping its fields to Jce tags 0 to 6: the caller's
 * CommUserBase, the new guid, group id, device name, old guid, mode and change type. readFrom and
 * writeTo use matching tags in ascending order, and the nested CommUserBase goes through the
 * stream as a struct. The fields resemble those of MessageBindChange, but the tags differ; for
 * example, changeType is tag 6 here and tag 0 there, so neither type decodes the other's bytes
 * correctly.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

/**
 * 通知绑定的guid变化
 */
public final class NotifyBindChangeRequest extends JceStruct implements Cloneable
{
    /**
     * Template CommUserBase for decoding tag 0; it is created on the first readFrom and shared by
     * all instances.
     */
    static CommUserBase defaultUserBase;
    public CommUserBase userBase = null;
    /**
     * 新的guid
     */
    public String guid = "";
    public String groupId = "";
    public String deviceName = "";
    public String oldGuid = "";
    /**
     * Defaults to 0 here, whereas the mode in MessageBindChange starts at 1, so the two types fall
     * back to different values when tag 5 is missing.
     */
    public int mode = 0;
    public int changeType = 0;
    public NotifyBindChangeRequest()
    {
    }
    /**
     * Compares all seven fields through JceUtil.equals, with the nested userBase compared as an
     * object.
     */
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        NotifyBindChangeRequest t =(NotifyBindChangeRequest) o;
        return 
        JceUtil.equals(this.userBase,t.userBase) && 
        JceUtil.equals(this.guid, t.guid) && 
        JceUtil.equals(this.groupId, t.groupId) && 
        JceUtil.equals(this.deviceName, t.deviceName) && 
        JceUtil.equals(this.oldGuid, t.oldGuid) && 
        JceUtil.equals(this.mode,t.mode) && 
        JceUtil.equals(this.changeType,t.changeType)  ;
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
        if (null == defaultUserBase)
        {
            defaultUserBase = new CommUserBase();
        }
        userBase = (CommUserBase) _is.read(defaultUserBase, 0, false);
        guid = _is.readString(1, false);
        groupId = _is.readString(2, false);
        deviceName = _is.readString(3, false);
        oldGuid = _is.readString(4, false);
        mode = _is.read(mode, 5, false);
        changeType = _is.read(changeType, 6, false);
    }
    
    /**
     * Only mode and changeType are written unconditionally. A null userBase or null string field
     * drops its tag; for example, with userBase null the encoding starts at tag 1.
     */
    public void writeTo(JceOutputStream _os)
    {
        if (null != userBase)
        {
            _os.write(userBase, 0);
        }
        if (null != guid)
        {
            _os.write(guid, 1);
        }
        if (null != groupId)
        {
            _os.write(groupId, 2);
        }
        if (null != deviceName)
        {
            _os.write(deviceName, 3);
        }
        if (null != oldGuid)
        {
            _os.write(oldGuid, 4);
        }
        _os.write(mode, 5);
        _os.write(changeType, 6);
    }
    
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(userBase, "stUb");
        _ds.display(guid, "sGuid");
        _ds.display(groupId, "sGroupId");
        _ds.display(deviceName, "sDeviceName");
        _ds.display(oldGuid, "sOldGuid");
        _ds.display(mode, "eMode");
        _ds.display(changeType, "eChangeType");
    }

}
