/*
 * Carries a single user token string, encoded as JCE tag 0, as a response message. The constructor
 * starts the token as an empty string, so a fresh instance still writes tag 0. readFrom replaces
 * the token with whatever readString returns for tag 0. Equality compares only the token, and
 * every instance hashes to 0.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class VideoUserTokenRsp extends JceStruct implements Cloneable
{
    public VideoUserTokenRsp()
    {
        // Empty rather than null, so writeTo emits tag 0 even before a token is set.
        this.userToken = "";
    }

    @Override
    public final boolean equals(Object paramObject)
    {
        boolean bool = false;
        if (paramObject != null)
        {
            VideoUserTokenRsp localVideoUserTokenRsp = (VideoUserTokenRsp)paramObject;
            // Only userToken decides equality, compared through JceUtil.equals; a null argument
            // gives false.
            bool = JceUtil.equals(this.userToken, localVideoUserTokenRsp.userToken);
        }
        return bool;
    }

    @Override
    public final int hashCode()
    {
        try
        {
            // A stack trace is printed for this self-thrown exception before 0 is returned, so all
            // instances share one hash.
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
        // A null token is skipped, leaving tag 0 out of the output.
        if (this.userToken != null)
            paramJceOutputStream.write(this.userToken, 0);
    }

    @Override
    public final void readFrom(JceInputStream paramJceInputStream)
    {
        // The token is read as optional, and the result replaces the current value without the
        // current value being passed in.
        this.userToken = paramJceInputStream.readString(0, false);
    }

    @Override
    public final void display(StringBuilder paramStringBuilder, int paramInt)
    {
        new JceDisplayer(paramStringBuilder, paramInt).display(this.userToken, "sUserToken");
    }

    public String userToken;
}
