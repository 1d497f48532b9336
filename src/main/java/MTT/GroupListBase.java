/*
 * Four int parameters, type, page number, page size and sort type, encoded on JCE tags 1 to 4,
 * with tag 0 unused. All four are written on every encode, and on decode each keeps its current
 * value when its tag is absent. The no-argument constructor takes sortType from DefaultSortType,
 * while the three-argument constructor fixes it at 2.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GroupListBase extends JceStruct
    implements Cloneable
{
    public int pageNum = 0;
    public int pageSize = 0;
    /**
     * This initializer runs for both constructors; the three-argument one then overwrites it.
     */
    public int sortType = DefaultSortType.defaultSortType.getValue();
    public int type = 0;

    public GroupListBase()
    {
    }

    public GroupListBase(int type, int pageNum, int pageSize)
    {
        this.type = type;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.sortType = 2;
    }

    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
            GroupListBase other = (GroupListBase)obj;
            // obj must be a GroupListBase; all four ints must match.
            if ((JceUtil.equals(this.type, other.type)) && (JceUtil.equals(this.pageNum, other.pageNum)) && (JceUtil.equals(this.pageSize, other.pageSize)) && (JceUtil.equals(this.sortType, other.sortType)))
                result = true;
        }
        return result;
    }

    /**
     * Always returns 0, after printing a self-thrown exception's stack trace.
     */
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
        }
        catch (CloneNotSupportedException e)
        {
            assert false;
        }
        return copy;
    }

    public final void writeTo(JceOutputStream out)
    {
        // Tags begin at 1 here, and readFrom must use the same 1 to 4 numbering or fields land in
        // the wrong slots.
        out.write(this.type, 1);
        out.write(this.pageNum, 2);
        out.write(this.pageSize, 3);
        out.write(this.sortType, 4);
    }

    public final void readFrom(JceInputStream in)
    {
        this.type = in.read(this.type, 1, false);
        this.pageNum = in.read(this.pageNum, 2, false);
        this.pageSize = in.read(this.pageSize, 3, false);
        this.sortType = in.read(this.sortType, 4, false);
    }

    public final void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.type, "iType");
        displayer.display(this.pageNum, "iPageNum");
        displayer.display(this.pageSize, "iPageSize");
        displayer.display(this.sortType, "iSortType");
    }
}
