/*
 * Carries a list of Group structs on JCE tag 0. readFrom decodes the list using a shared template
 * list that holds one Group, which tells the stream the element type; writeTo skips a null list.
 * getGroups hands back the stored list itself.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class GetMbResponse extends JceStruct
    implements Cloneable
{
    /**
     * Marked volatile so that a template built by one thread is seen fully by others; two threads
     * racing may each build one, but both lists hold a single fresh Group.
     */
    static volatile ArrayList defaultGroups;
    public ArrayList groups = null;

    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
            GetMbResponse other = (GetMbResponse)obj;
            result = JceUtil.equals(this.groups, other.groups);
        }
        return result;
    }

    public final int hashCode()
    {
        try
        {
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
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            assert false;
        }
        return copy;
    }

    public final ArrayList getGroups()
    {
        return this.groups;
    }

    public final void writeTo(JceOutputStream out)
    {
        if (this.groups != null)
            out.write(this.groups, 0);
    }

    public final void readFrom(JceInputStream in)
    {
        if (defaultGroups == null)
        {
            ArrayList list = new ArrayList();
            Group group = new Group();
            list.add(group);
            // The list is filled before it is published to the static field, so no reader sees it
            // empty.
            defaultGroups = list;
        }
        this.groups = ((ArrayList)in.read(defaultGroups, 0, false));
    }

    public final void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.groups, "vGroups");
    }
}
