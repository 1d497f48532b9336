package MTT;

import com.qq.taf.codec.b_2;
import com.qq.taf.codec.d_2;
import com.qq.taf.codec.e_2;
import com.qq.taf.codec.f_2;
import com.qq.taf.codec.g_2;

/**
 * Holds two text fields, numbered 0 (url) and 1 (title) in both the reader and the writer.
 */
public final class MessageUrl extends f_2 implements Cloneable
{
    public String url = "";
    public String title = "";
    public MessageUrl()
    {
    }
    public String getUrl()
    {
        return url;
    }
    public String getTitle()
    {
        return title;
    }
    /**
     * Equal only when both url and title match. A null argument gives false.
     */
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        MessageUrl t =(MessageUrl) o;
        return 
        g_2.a(this.url, t.url) && 
        g_2.a(this.title, t.title)  ;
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
    public void a(d_2 _is)
    {
        url = _is.b(0, false);
        title = _is.b(1, false);
    }
    
    /**
     * A null url or title is skipped, so one or both numbers may be absent from the output.
     */
    public void a(e_2 _os)
    {
        if (null != url)
        {
            _os.a(url, 0);
        }
        if (null != title)
        {
            _os.a(title, 1);
        }
    }
    
    public void a(StringBuilder _os, int _level)
    {
        b_2 _ds = new b_2(_os, _level);
        _ds.a(url, "sUrl");
        _ds.a(title, "sTitle");
    }

}
