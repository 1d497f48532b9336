/*
 * Describes an update request: a UserInfo struct, an integer data type and two boolean flags,
 * encoded as JCE tags 0 to 3. writeTo skips only a null userInfo and always writes the other three
 * fields. readFrom reads the same tags back, using a static UserInfo prototype shared by all
 * instances. The two constructors start the fields from different values, and all four fields must
 * match for two instances to be equal.
 */
package OPT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class UpdateReq extends JceStruct implements Cloneable
{
    /**
     * The no-argument form sets isPushReq to true and dataType to 0.
     */
    public UpdateReq()
    {
        this.userInfo = null;
        this.dataType = 0;
        this.isPushReq = true;
        this.simpleInfo = false;
    }

    /**
     * Unlike the no-argument form, this one sets dataType to 3 and isPushReq to false; for
     * example, new UpdateReq(u) writes tags 0 through 3 as u, 3, false and false.
     */
    public UpdateReq(UserInfo paramUserInfo)
    {
        this.userInfo = paramUserInfo;
        this.dataType = 3;
        this.isPushReq = false;
        this.simpleInfo = false;
    }

    @Override
    public final boolean equals(Object paramObject)
    {
        boolean bool = false;
        if (paramObject != null)
        {
            UpdateReq localUpdateReq = (UpdateReq)paramObject;
            // userInfo, dataType and both flags must all match through JceUtil.equals; a null
            // argument gives false.
            if (JceUtil.equals(this.userInfo, localUpdateReq.userInfo) && JceUtil.equals(this.dataType, localUpdateReq.dataType) && JceUtil.equals(this.isPushReq, localUpdateReq.isPushReq) && JceUtil.equals(this.simpleInfo, localUpdateReq.simpleInfo))
                bool = true;
        }
        return bool;
    }

    @Override
    public final int hashCode()
    {
        try
        {
            // Prints a stack trace for this self-thrown exception and then returns 0 for every
            // instance.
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
        if (this.userInfo != null)
            paramJceOutputStream.write(this.userInfo, 0);
        // dataType and both flags are written unconditionally, so only tag 0 can be missing from
        // the output.
        paramJceOutputStream.write(this.dataType, 1);
        paramJceOutputStream.write(this.isPushReq, 2);
        paramJceOutputStream.write(this.simpleInfo, 3);
    }

    @Override
    public final void readFrom(JceInputStream paramJceInputStream)
    {
        // The prototype is built once and only names the struct type expected at tag 0.
        if (userInfoTemplate == null)
            userInfoTemplate = new UserInfo();
        this.userInfo = ((UserInfo)paramJceInputStream.read(userInfoTemplate, 0, false));
        // The current dataType is handed in as the default for the optional tag 1, while both
        // flags come straight from readBoolean.
        this.dataType = paramJceInputStream.read(this.dataType, 1, false);
        this.isPushReq = paramJceInputStream.readBoolean(2, false);
        this.simpleInfo = paramJceInputStream.readBoolean(3, false);
    }

    @Override
    public final void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        // Prints each field under its wire label, in tag order.
        localJceDisplayer.display(this.userInfo, "stUserInfo");
        localJceDisplayer.display(this.dataType, "iDataType");
        localJceDisplayer.display(this.isPushReq, "isPushReq");
        localJceDisplayer.display(this.simpleInfo, "bSimpleInfo");
    }

    static UserInfo userInfoTemplate = null;
    public UserInfo userInfo;
    public int dataType;
    public boolean isPushReq;
    public boolean simpleInfo;
}
