/*
 * Carries a file's metadata and maps it to Jce tags 0 through 5: url, name, size, type,
 * last-modified time and an extra byte block. writeTo and readFrom use the same tag numbers in the
 * same order, and display prints each field under its wire label.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

/**
 * 文件结构
 */
public final class MessageFile extends JceStruct implements Cloneable
{
    static byte[] emptyBytes;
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
    /**
     * Equal only when all six fields match under JceUtil.equals, including lastModifyTime compared
     * as a long and the extra bytes.
     */
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        MessageFile t =(MessageFile) o;
        return 
        JceUtil.equals(this.url, t.url) && 
        JceUtil.equals(this.name, t.name) && 
        JceUtil.equals(this.size, t.size) && 
        JceUtil.equals(this.type, t.type) && 
        JceUtil.equals(this.lastModifyTime, t.lastModifyTime) && 
        JceUtil.equals(this.extra,t.extra)  ;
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
    public void readFrom(JceInputStream _is)
    {
        url = _is.readString(0, false);
        name = _is.readString(1, false);
        size = _is.readString(2, false);
        type = _is.readString(3, false);
        // The current lastModifyTime is passed as the fallback, so on a fresh object a missing tag
        // 4 leaves it at 0L.
        lastModifyTime = _is.read(lastModifyTime, 4, false);
        if (null == emptyBytes)
        {
            emptyBytes = new byte[]{0};
        }
        extra = _is.readBytes(5, false);
    }
    
    /**
     * url, name, size, type and extra are written only when non-null. lastModifyTime is always
     * written, so tag 4 appears in every encoding.
     */
    public void writeTo(JceOutputStream _os)
    {
        if (null != url)
        {
            _os.write(url, 0);
        }
        if (null != name)
        {
            _os.write(name, 1);
        }
        if (null != size)
        {
            _os.write(size, 2);
        }
        if (null != type)
        {
            _os.write(type, 3);
        }
        _os.write(lastModifyTime, 4);
        if (null != extra)
        {
            _os.write(extra, 5);
        }
    }
    
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(url, "sUrl");
        _ds.display(name, "sName");
        _ds.display(size, "sSize");
        _ds.display(type, "sType");
        _ds.display(lastModifyTime, "lLastModifyTime");
        _ds.display(extra, "vExtra");
    }

}
