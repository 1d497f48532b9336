/*
 * Groups a list of IP address strings with two integer type codes, an IP type and an APN type,
 * encoded as JCE tags 0, 1 and 2. writeTo always emits both integers and emits the list only when
 * it is non-null. readFrom reads the tags back, using a static one-element String list as the list
 * prototype. Instances compare equal only when all three fields match, and every instance hashes
 * to 0.
 */
package OPT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class JoinIPInfo extends JceStruct implements Cloneable
{
    public JoinIPInfo()
    {
        this.ipType = 0;
        this.ipList = null;
        this.apnType = 0;
    }

    @Override
    public final boolean equals(Object paramObject)
    {
        boolean bool = false;
        if (paramObject != null)
        {
            JoinIPInfo localJoinIPInfo = (JoinIPInfo)paramObject;
            // ipType, ipList and apnType must all match through JceUtil.equals; a null argument
            // gives false.
            if (JceUtil.equals(this.ipType, localJoinIPInfo.ipType) && JceUtil.equals(this.ipList, localJoinIPInfo.ipList) && JceUtil.equals(this.apnType, localJoinIPInfo.apnType))
                bool = true;
        }
        return bool;
    }

    @Override
    public final int hashCode()
    {
        try
        {
            // After printing a stack trace for this self-thrown exception, the method returns 0
            // for every instance.
            Exception localException = new Exception("Need define key first!");
            throw localException;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return 0;
    }

    @Override
    public final Object clone()
    {
        Object localObject = null;
        try
        {
            Object localObject2 = super.clone();
            localObject = localObject2;
            return localObject;
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
            assert false;
        }
        return localObject;
    }

    @Override
    public final void writeTo(JceOutputStream paramJceOutputStream)
    {
        // Both integers are written whether or not ipList is null, so only tag 1 can be missing
        // from the output.
        paramJceOutputStream.write(this.ipType, 0);
        if (this.ipList != null)
            paramJceOutputStream.write(this.ipList, 1);
        paramJceOutputStream.write(this.apnType, 2);
    }

    @Override
    public final void readFrom(JceInputStream paramJceInputStream)
    {
        // Passes the current value in as the default for the optional tag 0.
        this.ipType = paramJceInputStream.read(this.ipType, 0, false);
        if (ipListTemplate == null)
        {
            // A list holding one empty string marks the tag 1 list as a list of strings; it is
            // built once and shared.
            ipListTemplate = new ArrayList();
            ipListTemplate.add("");
        }
        this.ipList = ((ArrayList)paramJceInputStream.read(ipListTemplate, 1, false));
        this.apnType = paramJceInputStream.read(this.apnType, 2, false);
    }

    @Override
    public final void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        // Prints each field under its wire label, in tag order.
        localJceDisplayer.display(this.ipType, "eIPType");
        localJceDisplayer.display(this.ipList, "vIPList");
        localJceDisplayer.display(this.apnType, "eApnType");
    }

    public int ipType;
    public ArrayList ipList;
    public int apnType;
    static ArrayList ipListTemplate = null;
}
