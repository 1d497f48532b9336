/*
 * Holds search results: a list of VideoU items, a total count and the mTypeTotal map, all encoded
 * with the Jce codec under tags 0 to 2. readFrom decodes the list and the map against static
 * templates: a one-element VideoU list and a map with one Integer-to-Integer entry. These
 * templates give the codec the element, key and value types. None of the tags is required.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SearchOuterRsp extends JceStruct
    implements Cloneable
{   
    /**
     * volatile makes a template published by one thread visible to other threads reading the
     * field.
     */
    static volatile ArrayList defaultVideoList;
    static volatile Map defaultTypeTotal;
    public ArrayList vVideoData;
    public int total;
    public Map mTypeTotal;

    public SearchOuterRsp()
    {
        vVideoData = null;
        total = 0;
        mTypeTotal = null;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(obj != null)
        {
            SearchOuterRsp searchouterrsp = (SearchOuterRsp)obj;
            return JceUtil.equals(vVideoData, searchouterrsp.vVideoData) && JceUtil.equals(total, searchouterrsp.total) && JceUtil.equals(mTypeTotal, searchouterrsp.mTypeTotal);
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
            // The copy is shallow: vVideoData and mTypeTotal are shared with the original.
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
        // A null list or map is skipped; total is always written.
        if(vVideoData != null)
            out.write(vVideoData, 0);
        out.write(total, 1);
        if(mTypeTotal != null)
            out.write(mTypeTotal, 2);
    }

    @Override
    public final void readFrom(JceInputStream in)
    {
        if(defaultVideoList == null)
        {
            // The list is filled in a local variable and only then assigned, so the shared field
            // never holds a half-built template.
            ArrayList list = new ArrayList();
            VideoU videou = new VideoU();
            list.add(videou);
            defaultVideoList = list;
        }
        vVideoData = (ArrayList)in.read(defaultVideoList, 0, false);
        total = in.read(total, 1, false);
        if(defaultTypeTotal == null)
        {
            // The single entry 0 to 0 only shows the codec that keys and values are Integer.
            Map map = new HashMap();
            Integer key = Integer.valueOf(0);
            Integer value = Integer.valueOf(0);
            map.put(key, value);
            defaultTypeTotal = map;
        }
        mTypeTotal = (Map)in.read(defaultTypeTotal, 2, false);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
        JceDisplayer displayer = new JceDisplayer(stringbuilder, i);
        displayer.display(vVideoData, "vVideoData");
        displayer.display(total, "iTotal");
        displayer.display(mTypeTotal, "mTypeTotal");
    }
}
