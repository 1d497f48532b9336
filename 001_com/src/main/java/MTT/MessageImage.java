package MTT;

import com.qq.taf.codec.b_2;
import com.qq.taf.codec.d_2;
import com.qq.taf.codec.e_2;
import com.qq.taf.codec.f_2;
import com.qq.taf.codec.g_2;

public final class MessageImage extends f_2 implements Cloneable
{
    static byte[] emptyBytes;
    public String url = "";
    public String title = "";
    public byte[] extra = null;
    public MessageImage()
    {
    }
    /**
     * Compares url, title and extra. A null argument gives false.
     */
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        MessageImage t =(MessageImage) o;
        return 
        g_2.a(this.url, t.url) && 
        g_2.a(this.title, t.title) && 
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
     * Numbers follow the writer: url 0, title 1, extra 2.
     */
    public void a(d_2 _is)
    {
        url = _is.b(0, false);
        title = _is.b(1, false);
        if (null == emptyBytes)
        {
            emptyBytes = new byte[]{0};
        }
        extra = (byte[]) _is.c(2, false);
    }
    
    /**
     * All three fields are references and each is written only when not null. An object whose
     * fields are all null writes nothing.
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
        if (null != extra)
        {
            _os.a(extra, 2);
        }
    }
    
    public void a(StringBuilder _os, int _level)
    {
        b_2 _ds = new b_2(_os, _level);
        _ds.a(url, "sUrl");
        _ds.a(title, "sTitle");
        _ds.a(extra, "vExtra");
    }

}
