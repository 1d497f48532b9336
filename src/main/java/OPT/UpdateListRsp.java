package OPT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * Wraps a list of UpdateRsp entries as a response, encoded as JCE tag 0. readFrom lazily builds a
 * static one-element list holding an UpdateRsp, shared by all instances, to name the element type.
 * Equality compares the list through JceUtil, and every instance hashes to 0.
 */
public final class UpdateListRsp extends JceStruct implements Cloneable
{
    public UpdateListRsp()
    {
        this.updateRsps = null;
    }

    @Override
    public final boolean equals(Object paramObject)
    {
        boolean bool = false;
        if (paramObject != null)
        {
            UpdateListRsp localUpdateListRsp = (UpdateListRsp)paramObject;
            // Only the list decides equality, compared through JceUtil.equals; a null argument
            // gives false.
            bool = JceUtil.equals(this.updateRsps, localUpdateListRsp.updateRsps);
        }
        return bool;
    }

    @Override
    public final int hashCode()
    {
        try
        {
            // Prints a stack trace for a self-thrown exception and returns 0 for every instance.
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
        // A null list leaves tag 0 out entirely.
        if (this.updateRsps != null)
            paramJceOutputStream.write(this.updateRsps, 0);
    }

    @Override
    public final void readFrom(JceInputStream paramJceInputStream)
    {
        if (updateRspTemplate == null)
        {
            // The one UpdateRsp in this list is an element-type prototype only; it is built on the
            // first read and reused after that.
            updateRspTemplate = new ArrayList();
            UpdateRsp localUpdateRsp = new UpdateRsp();
            updateRspTemplate.add(localUpdateRsp);
        }
        this.updateRsps = ((ArrayList)paramJceInputStream.read(updateRspTemplate, 0, false));
    }

    @Override
    public final void display(StringBuilder paramStringBuilder, int paramInt)
    {
        // Prints the list under the wire label vUpdateRsp, which differs from the field name.
        new JceDisplayer(paramStringBuilder, paramInt).display(this.updateRsps, "vUpdateRsp");
    }

    static ArrayList updateRspTemplate = null;
    public ArrayList updateRsps;
}
