/*
 * Carries a search query string with a user token and paging values, encoded through the Jce codec
 * under tags 0 to 3. Both strings start empty and both page values start at 0. Every tag is
 * optional when read.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class SearchOuterReq extends JceStruct
    implements Cloneable
{

    public String sUserToken;
    public String sQueryContent;
    public int pageNum;
    public int pageSize;

    public SearchOuterReq()
    {
        sUserToken = "";
        sQueryContent = "";
        pageNum = 0;
        pageSize = 0;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(obj != null)
        {
            SearchOuterReq searchouterreq = (SearchOuterReq)obj;
            return JceUtil.equals(sUserToken, searchouterreq.sUserToken) && JceUtil.equals(sQueryContent, searchouterreq.sQueryContent) && JceUtil.equals(pageNum, searchouterreq.pageNum) && JceUtil.equals(pageSize, searchouterreq.pageSize);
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
            // Object.clone copies all four fields. The two strings are immutable, so the copy
            // shares nothing that can change.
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
        // Null strings are skipped. pageNum and pageSize are always written, even when 0.
        if(sUserToken != null)
            out.write(sUserToken, 0);
        if(sQueryContent != null)
            out.write(sQueryContent, 1);
        out.write(pageNum, 2);
        out.write(pageSize, 3);
    }

    @Override
    public final void readFrom(JceInputStream in)
    {
        // Unlike the int reads below, the string reads pass no fallback value. The int reads keep
        // the current field value when their tag is absent.
        sUserToken = in.readString(0, false);
        sQueryContent = in.readString(1, false);
        pageNum = in.read(pageNum, 2, false);
        pageSize = in.read(pageSize, 3, false);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
        // The labels are iPageNum and iPageSize, not the Java field names.
        JceDisplayer displayer = new JceDisplayer(stringbuilder, i);
        displayer.display(sUserToken, "sUserToken");
        displayer.display(sQueryContent, "sQueryContent");
        displayer.display(pageNum, "iPageNum");
        displayer.display(pageSize, "iPageSize");
    }
}
