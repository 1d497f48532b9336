/*
 * Describes one change to a device binding and maps its fields to Jce tags 0 to 5: a change type,
 * group name and id, the MbItem involved, a previous guid and a mode. readFrom and writeTo walk
 * the tags in the same ascending order. The nested MbItem at tag 3 is handed to the stream as a
 * struct, so its own tag layout is encoded inside this one.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class MessageBindChange extends JceStruct implements Cloneable
{
    /**
     * Template MbItem that is passed to the stream when decoding tag 3; it is created on first use
     * and shared by all instances.
     */
    static MbItem defaultItem;
    public int changeType = 0;
    public String groupName = "";
    public String groupId = "";
    public MbItem item = null;
    public String oldGuid = "";
    /**
     * Unlike the other int fields, mode starts at 1. readFrom passes this value as the fallback,
     * so on a fresh object a message without tag 5 decodes with mode 1.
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
        JceUtil.equals(this.changeType,t.changeType) &&
        JceUtil.equals(this.groupName,t.groupName) &&
        JceUtil.equals(this.groupId,t.groupId) &&
        JceUtil.equals(this.item,t.item) &&
        JceUtil.equals(this.oldGuid,t.oldGuid) &&
        JceUtil.equals(this.mode,t.mode)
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
    public void readFrom(JceInputStream _is)
    {
        changeType = _is.read(changeType, 0, false);
        groupName = _is.readString(1, false);
        groupId = _is.readString(2, false);
        if (null == defaultItem)
        {
            defaultItem = new MbItem();
        }
        item = (MbItem) _is.read(defaultItem, 3, false);
        oldGuid = _is.readString(4, false);
        mode = _is.read(mode, 5, false);
    }
    
    /**
     * changeType and mode are always written. The four reference fields are skipped when null, so
     * a null item leaves tag 3 out.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(changeType, 0);
        if (null != groupName)
        {
            _os.write(groupName, 1);
        }
        if (null != groupId)
        {
            _os.write(groupId, 2);
        }
        if (null != item)
        {
            _os.write(item, 3);
        }
        if (null != oldGuid)
        {
            _os.write(oldGuid, 4);
        }
        _os.write(mode, 5);
    }
    
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(changeType, "eChangeType");
        _ds.display(groupName, "sGroupName");
        _ds.display(groupId, "sGroupId");
        _ds.display(item, "item");
        _ds.display(oldGuid, "sOldGuid");
        _ds.display(mode, "eMode");
    }

}
