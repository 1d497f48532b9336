/*
 * Holds a list of VideoU items and a total count, encoded with the Jce codec. Its tags start at 1,
 * not 0: the list goes under tag 1 and the total under tag 2, in both writeTo and readFrom. The
 * list is decoded against a one-element VideoU template kept in a volatile static field.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class TVGroupListVRsp extends JceStruct
    implements Cloneable
{   
    static volatile ArrayList defaultVideoList;
    public ArrayList vVideoData;
    public int total;

    public TVGroupListVRsp()
    {
        vVideoData = null;
        total = 0;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(obj != null)
        {
            TVGroupListVRsp tvgrouplistvrsp = (TVGroupListVRsp)obj;
            return JceUtil.equals(vVideoData, tvgrouplistvrsp.vVideoData) && JceUtil.equals(total, tvgrouplistvrsp.total);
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
            // The copy is shallow, so vVideoData is shared with the original.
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
        // A null list is skipped, leaving only tag 2 in the output. total is always written, even
        // when 0.
        if(vVideoData != null)
            out.write(vVideoData, 1);
        out.write(total, 2);
    }

    @Override
    public final void readFrom(JceInputStream in)
    {
        if(defaultVideoList == null)
        {
            // The template is built in a local variable before it is assigned, so other threads
            // never see a partly filled list through the volatile field.
            ArrayList list = new ArrayList();
            VideoU videou = new VideoU();
            list.add(videou);
            defaultVideoList = list;
        }
        vVideoData = (ArrayList)in.read(defaultVideoList, 1, false);
        // The current total is passed as the fallback, so a missing tag 2 keeps the earlier value.
        total = in.read(total, 2, false);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
        // total is labelled iTotal in the output.
        JceDisplayer displayer = new JceDisplayer(stringbuilder, i);
        displayer.display(vVideoData, "vVideoData");
        displayer.display(total, "iTotal");
    }
}
