package MTT;

import com.qq.taf.codec.b_2;
import com.qq.taf.codec.d_2;
import com.qq.taf.codec.e_2;
import com.qq.taf.codec.f_2;
import com.qq.taf.codec.g_2;

/**
 * 文件结构
 */
public final class MessageFile extends f_2 implements Cloneable
{
    static byte[] emptyBytes;
    /**
     * size is held as a String like the other text fields. Only lastModifyTime is numeric.
     */
    public String url = "";
    /**
     * 文件名字 
     */
    public String name = "";
    /**
     * 文件长度
     */
    public String size = "";
    /**
     * 文件类型
     */
    public String type = "";
    /**
     * 最后修改时间
     */
    public long lastModifyTime = 0L;
    /**
     * 额外信息
     */
    public byte[] extra = null;
    public MessageFile()
    {
    }
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        MessageFile t =(MessageFile) o;
        return 
        g_2.a(this.url, t.url) && 
        g_2.a(this.name, t.name) && 
        g_2.a(this.size, t.size) && 
        g_2.a(this.type, t.type) && 
        g_2.a(this.lastModifyTime, t.lastModifyTime) && 
        g_2.a(this.extra,t.extra)  ;
    }

    public int hashCode()
    {
        try
        {
                throw new Exception("Need define key first!");
        }
        catch(Exception e)
        {
                e.printStackTrace();
        }
        return 0;
    }
    /**
     * If super.clone throws, the assert fails only when assertions are enabled. Otherwise this
     * method returns null.
     */
    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch(CloneNotSupportedException  e)
        {
                assert(false);
        }
        return o;
    }
    /**
     * Fields are read under numbers 0 to 5 in declaration order, matching the writer. The read of
     * lastModifyTime is passed its current value, which is 0L on a new object.
     */
    public void a(d_2 _is)
    {
        url = _is.b(0, false);
        name = _is.b(1, false);
        size = _is.b(2, false);
        type = _is.b(3, false);
        lastModifyTime = _is.a(lastModifyTime, 4, false);
        if (null == emptyBytes)
        {
            emptyBytes = new byte[]{0};
        }
        extra = (byte[]) _is.c(5, false);
    }
    
    /**
     * lastModifyTime is always written, even when it is 0. The four strings and extra are written
     * only when not null.
     */
    public void a(e_2 _os)
    {
        if (null != url)
        {
            _os.a(url, 0);
        }
        if (null != name)
        {
            _os.a(name, 1);
        }
        if (null != size)
        {
            _os.a(size, 2);
        }
        if (null != type)
        {
            _os.a(type, 3);
        }
        _os.a(lastModifyTime, 4);
        if (null != extra)
        {
            _os.a(extra, 5);
        }
    }
    
    public void a(StringBuilder _os, int _level)
    {
        b_2 _ds = new b_2(_os, _level);
        _ds.a(url, "sUrl");
        _ds.a(name, "sName");
        _ds.a(size, "sSize");
        _ds.a(type, "sType");
        _ds.a(lastModifyTime, "lLastModifyTime");
        _ds.a(extra, "vExtra");
    }

}
