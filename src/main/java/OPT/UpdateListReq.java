/*
 * Wraps a single UpdateReq struct as a request, encoded as JCE tag 0. readFrom lazily builds a
 * static UpdateReq prototype, shared by all instances, that tells the stream which struct to
 * decode. Equality compares only that field, and every instance hashes to 0.
 */
package OPT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class UpdateListReq extends JceStruct implements Cloneable
{
    public UpdateListReq()
    {
        this.updateReq = null;
    }

    /**
     * Keeps the given UpdateReq by reference, so later edits to it change what gets encoded.
     */
    public UpdateListReq(UpdateReq paramUpdateReq)
    {
        this.updateReq = paramUpdateReq;
    }

    @Override
    public final boolean equals(Object paramObject)
    {
        boolean bool = false;
        if (paramObject != null)
        {
            UpdateListReq localUpdateListReq = (UpdateListReq)paramObject;
            // The result depends only on updateReq, compared through JceUtil.equals; a null
            // argument gives false.
            bool = JceUtil.equals(this.updateReq, localUpdateListReq.updateReq);
        }
        return bool;
    }

    @Override
    public final int hashCode()
    {
        try
        {
            // A stack trace is printed for this exception before 0 is returned, so all instances
            // share one hash.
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
        // A null updateReq produces an empty encoding.
        if (this.updateReq != null)
            paramJceOutputStream.write(this.updateReq, 0);
    }

    @Override
    public final void readFrom(JceInputStream paramJceInputStream)
    {
        // Created once; this is the struct-type prototype for tag 0 and is not itself returned.
        if (updateReqTemplate == null)
            updateReqTemplate = new UpdateReq();
        this.updateReq = ((UpdateReq)paramJceInputStream.read(updateReqTemplate, 0, false));
    }

    @Override
    public final void display(StringBuilder paramStringBuilder, int paramInt)
    {
        new JceDisplayer(paramStringBuilder, paramInt).display(this.updateReq, "stUpdateReq");
    }

    static UpdateReq updateReqTemplate = null;
    public UpdateReq updateReq;
}
