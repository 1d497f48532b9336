package MTT;

import com.qq.taf.codec.b_2;
import com.qq.taf.codec.d_2;
import com.qq.taf.codec.e_2;
import com.qq.taf.codec.f_2;
import com.qq.taf.codec.g_2;

public final class MessageBindChange extends f_2 implements Cloneable
{
    /**
     * Built on the first read and shared by all instances. It is passed to the number 3 read in
     * place of the item field.
     */
    static MbItem defaultItem;
    public int changeType = 0;
    public String groupName = "";
    public String groupId = "";
    public MbItem item = null;
    public String oldGuid = "";
    /**
     * Starts at 1, as in Message, while MbItem.mode starts at 0.
     */
    public int mode = 1;
    public MessageBindChange()
    {
    }
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        MessageBindChange t =(MessageBindChange) o;
        return 
        g_2.a(this.changeType,t.changeType) &&
        g_2.a(this.groupName,t.groupName) &&
        g_2.a(this.groupId,t.groupId) &&
        g_2.a(this.item,t.item) &&
        g_2.a(this.oldGuid,t.oldGuid) &&
        g_2.a(this.mode,t.mode)
        ;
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
     * Numbers run from 0 to 5 in the writer's order: changeType, groupName, groupId, item,
     * oldGuid, mode.
     */
    public void a(d_2 _is)
    {
        changeType = _is.a(changeType, 0, false);
        groupName = _is.b(1, false);
        groupId = _is.b(2, false);
        if (null == defaultItem)
        {
            defaultItem = new MbItem();
        }
        item = (MbItem) _is.a(defaultItem, 3, false);
        oldGuid = _is.b(4, false);
        mode = _is.a(mode, 5, false);
    }
    
    /**
     * Only changeType and mode are always written. Each string and the nested item is skipped when
     * null.
     */
    public void a(e_2 _os)
    {
        _os.a(changeType, 0);
        if (null != groupName)
        {
            _os.a(groupName, 1);
        }
        if (null != groupId)
        {
            _os.a(groupId, 2);
        }
        if (null != item)
        {
            _os.a(item, 3);
        }
        if (null != oldGuid)
        {
            _os.a(oldGuid, 4);
        }
        _os.a(mode, 5);
    }
    
    public void a(StringBuilder _os, int _level)
    {
        b_2 _ds = new b_2(_os, _level);
        _ds.a(changeType, "eChangeType");
        _ds.a(groupName, "sGroupName");
        _ds.a(groupId, "sGroupId");
        _ds.a(item, "item");
        _ds.a(oldGuid, "sOldGuid");
        _ds.a(mode, "eMode");
    }

}
