/*
 * Pairs a user token string with a GroupListBase value and encodes them with the Jce codec under
 * tags 0 and 1. An instance can be built empty or with both values at once. readFrom treats both
 * tags as optional and decodes tag 1 against a static empty GroupListBase template.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class TVGroupListVReq extends JceStruct implements Cloneable
{   
    static GroupListBase defaultGroupList;
    public String userToken;
    public GroupListBase groupListBase;

    public TVGroupListVReq()
    {
        userToken = "";
        groupListBase = null;
    }

    /**
     * Both arguments are stored as given. A null token or group is left out by writeTo.
     */
    public TVGroupListVReq(String s, GroupListBase grouplistbase)
    {
        userToken = s;
        groupListBase = grouplistbase;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(obj != null)
        {
            TVGroupListVReq tvgrouplistvreq = (TVGroupListVReq)obj;
            return JceUtil.equals(userToken, tvgrouplistvreq.userToken) && JceUtil.equals(groupListBase, tvgrouplistvreq.groupListBase);
        } else
        {
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return 0;
    }

    @Override
    public final Object clone()
    {
        Object obj = null;
        try
        {
            // The copy is shallow, so the same groupListBase object is shared with the original.
            obj = super.clone();
        }
        catch(CloneNotSupportedException clonenotsupportedexception)
        {
            assert false;
        }
        return obj;
    }

    @Override
    public final void writeTo(JceOutputStream out)
    {
        if(userToken != null)
            out.write(userToken, 0);
        if(groupListBase != null)
            out.write(groupListBase, 1);
    }

    @Override
    public final void readFrom(JceInputStream in)
    {
        userToken = in.readString(0, false);
        // The template is created on the first read and shared by every later one. The cast below
        // relies on its class.
        if(defaultGroupList == null)
            defaultGroupList = new GroupListBase();
        groupListBase = (GroupListBase)in.read(defaultGroupList, 1, false);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
        JceDisplayer displayer = new JceDisplayer(stringbuilder, i);
        // The labels are sUserToken and stGroupListBase, not the Java field names.
        displayer.display(userToken, "sUserToken");
        displayer.display(groupListBase, "stGroupListBase");
    }
}
