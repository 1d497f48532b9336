package MTT;

import com.qq.taf.codec.b_2;
import com.qq.taf.codec.d_2;
import com.qq.taf.codec.e_2;
import com.qq.taf.codec.f_2;
import com.qq.taf.codec.g_2;

/**
 * 通知绑定的guid变化
 */
public final class NotifyBindChangeRequest extends f_2 implements Cloneable
{
    /**
     * Created on the first read and shared by all instances. It is passed to the number 0 read in
     * place of the userBase field.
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
     * mode starts at 0 here, while MessageBindChange.mode starts at 1.
     */
    public int mode = 0;
    public int changeType = 0;
    public NotifyBindChangeRequest()
    {
    }
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        NotifyBindChangeRequest t =(NotifyBindChangeRequest) o;
        return 
        g_2.a(this.userBase,t.userBase) && 
        g_2.a(this.guid, t.guid) && 
        g_2.a(this.groupId, t.groupId) && 
        g_2.a(this.deviceName, t.deviceName) && 
        g_2.a(this.oldGuid, t.oldGuid) && 
        g_2.a(this.mode,t.mode) && 
        g_2.a(this.changeType,t.changeType)  ;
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
     * Reads numbers 0 to 6 in the writer's order: userBase, guid, groupId, deviceName, oldGuid,
     * mode, changeType.
     */
    public void a(d_2 _is)
    {
        if (null == defaultUserBase)
        {
            defaultUserBase = new CommUserBase();
        }
        userBase = (CommUserBase) _is.a(defaultUserBase, 0, false);
        guid = _is.b(1, false);
        groupId = _is.b(2, false);
        deviceName = _is.b(3, false);
        oldGuid = _is.b(4, false);
        mode = _is.a(mode, 5, false);
        changeType = _is.a(changeType, 6, false);
    }
    
    /**
     * userBase and the four strings are skipped when null. mode and changeType are always written.
     */
    public void a(e_2 _os)
    {
        if (null != userBase)
        {
            _os.a(userBase, 0);
        }
        if (null != guid)
        {
            _os.a(guid, 1);
        }
        if (null != groupId)
        {
            _os.a(groupId, 2);
        }
        if (null != deviceName)
        {
            _os.a(deviceName, 3);
        }
        if (null != oldGuid)
        {
            _os.a(oldGuid, 4);
        }
        _os.a(mode, 5);
        _os.a(changeType, 6);
    }
    
    /**
     * The labels differ from the field names; for example, userBase is shown as stUb.
     */
    public void a(StringBuilder _os, int _level)
    {
        b_2 _ds = new b_2(_os, _level);
        _ds.a(userBase, "stUb");
        _ds.a(guid, "sGuid");
        _ds.a(groupId, "sGroupId");
        _ds.a(deviceName, "sDeviceName");
        _ds.a(oldGuid, "sOldGuid");
        _ds.a(mode, "eMode");
        _ds.a(changeType, "eChangeType");
    }

}
