/*
 * Holds one group of a GetMbResponse: a name, a list of MbItem entries, an id and a mode. writeTo
 * and readFrom use the tag layout given on the class. readFrom decodes the item list against a
 * shared one-element template that it builds on its first call. writeTo skips null fields, so a
 * decoded instance with missing optional tags writes back only what it holds.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * Element type of GetMbResponse.groups. Tags: 0 groupName, 1 mbItems, 2 groupId, 3 mode.
 */
public final class Group extends JceStruct
    implements Cloneable
{
    /**
     * Set once by the first readFrom and shared by every Group instance afterward. Marking it
     * volatile lets other threads see the assigned list.
     */
    static volatile ArrayList defaultItems;
    public String groupId = "";
    public String groupName = "";
    /**
     * Stays null until it is assigned or decoded. While it is null, writeTo omits tag 1.
     */
    public ArrayList mbItems = null;
    /**
     * Starts at 1, unlike GetMbRequest.mode, which starts at 0.
     */
    public int mode = 1;

    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
            Group other = (Group)obj;
            // All four fields must match. mbItems is compared as a list by JceUtil.equals.
            if ((JceUtil.equals(this.groupName, other.groupName)) && (JceUtil.equals(this.mbItems, other.mbItems)) && (JceUtil.equals(this.groupId, other.groupId)) && (JceUtil.equals(this.mode, other.mode)))
                result = true;
        }
        return result;
    }

    public final int hashCode()
    {
        try
        {
            // Each call prints a stack trace and returns 0, so every group gets the same hash
            // code.
            throw new Exception("Need define key first!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public final Object clone()
    {
        Object copy = null;
        try
        {
            copy = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            assert false;
        }
        return copy;
    }

    public final void writeTo(JceOutputStream out)
    {
        if (this.groupName != null)
            out.write(this.groupName, 0);
        if (this.mbItems != null)
            out.write(this.mbItems, 1);
        if (this.groupId != null)
            out.write(this.groupId, 2);
        // mode is always written. The other three fields are skipped when null.
        out.write(this.mode, 3);
    }

    public final void readFrom(JceInputStream in)
    {
        this.groupName = in.readString(0, false);
        // One MbItem in the shared template list tells the reader the element type. It is built
        // once.
        if (defaultItems == null)
        {
            // The list is filled before it is stored in the static field, so a reader never sees
            // an empty template.
            ArrayList list = new ArrayList();
            MbItem item = new MbItem();
            list.add(item);
            defaultItems = list;
        }
        this.mbItems = ((ArrayList)in.read(defaultItems, 1, false));
        this.groupId = in.readString(2, false);
        // The current mode is the fallback. A fresh instance decoded without tag 3 keeps 1.
        this.mode = in.read(this.mode, 3, false);
    }

    public final void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.groupName, "sGroupName");
        displayer.display(this.mbItems, "vMbItems");
        displayer.display(this.groupId, "sGroupId");
        // "eMode" is the schema label, not the Java field name.
        displayer.display(this.mode, "eMode");
    }
}
