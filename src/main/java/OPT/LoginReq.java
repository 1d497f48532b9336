/*
 * Wraps a single UserInfo struct as a login request, encoded as JCE tag 0. readFrom lazily creates
 * a static UserInfo prototype, shared by all instances, that names the struct type to decode.
 * Equality compares only that field, and every instance hashes to 0.
 */
package OPT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class LoginReq extends JceStruct implements Cloneable
{
    public LoginReq()
    {
        this.userInfo = null;
    }

    /**
     * Stores the given UserInfo by reference without copying it.
     */
    public LoginReq(UserInfo paramUserInfo)
    {
        this.userInfo = paramUserInfo;
    }

    @Override
    public final boolean equals(Object paramObject)
    {
        boolean bool = false;
        if (paramObject != null)
        {
            LoginReq localLoginReq = (LoginReq)paramObject;
            // Only userInfo is compared, through JceUtil.equals; a null argument gives false.
            bool = JceUtil.equals(this.userInfo, localLoginReq.userInfo);
        }
        return bool;
    }

    @Override
    public final int hashCode()
    {
        try
        {
            // The method prints a stack trace for this exception and then returns 0 for every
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
        // With userInfo null, writeTo emits nothing.
        if (this.userInfo != null)
            paramJceOutputStream.write(this.userInfo, 0);
    }

    @Override
    public final void readFrom(JceInputStream paramJceInputStream)
    {
        // The prototype is made on first use and is only used to tell the stream the struct type
        // at tag 0.
        if (userInfoTemplate == null)
            userInfoTemplate = new UserInfo();
        this.userInfo = ((UserInfo)paramJceInputStream.read(userInfoTemplate, 0, false));
    }

    @Override
    public final void display(StringBuilder paramStringBuilder, int paramInt)
    {
        new JceDisplayer(paramStringBuilder, paramInt).display(this.userInfo, "stUserInfo");
    }

    static UserInfo userInfoTemplate = null;
    public UserInfo userInfo;
}
