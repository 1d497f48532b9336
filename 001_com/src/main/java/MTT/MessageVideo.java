package MTT;

import com.qq.taf.codec.b_2;
import com.qq.taf.codec.d_2;
import com.qq.taf.codec.e_2;
import com.qq.taf.codec.f_2;
import com.qq.taf.codec.g_2;

public final class MessageVideo extends f_2 implements Cloneable
{
    public String srcUrl = "";
    public String destUrl = "";
    public String title = "";
    /**
     * seconds and totalSeconds are longs, written under numbers 3 and 4 even when they are 0.
     */
    public long seconds = 0L;
    public long totalSeconds = 0L;
    public MessageVideo()
    {
    }
    public String getDestUrl()
    {
        return destUrl;
    }
    public String getTitle()
    {
        return title;
    }
    public long getSeconds()
    {
        return seconds;
    }
    /**
     * All five fields are compared, including srcUrl and totalSeconds, which have no getter.
     */
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        MessageVideo t =(MessageVideo) o;
        return 
        g_2.a(this.srcUrl, t.srcUrl) && 
        g_2.a(this.destUrl, t.destUrl) && 
        g_2.a(this.title, t.title) && 
        g_2.a(this.seconds, t.seconds) && 
        g_2.a(this.totalSeconds, t.totalSeconds)  ;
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
     * Order and numbers match the writer: srcUrl 0, destUrl 1, title 2, seconds 3, totalSeconds 4.
     */
    public void a(d_2 _is)
    {
        srcUrl = _is.b(0, false);
        destUrl = _is.b(1, false);
        title = _is.b(2, false);
        seconds = _is.a(seconds, 3, false);
        totalSeconds = _is.a(totalSeconds, 4, false);
    }
    
    /**
     * The three strings are skipped when null. The two longs are always written.
     */
    public void a(e_2 _os)
    {
        if (null != srcUrl)
        {
            _os.a(srcUrl, 0);
        }
        if (null != destUrl)
        {
            _os.a(destUrl, 1);
        }
        if (null != title)
        {
            _os.a(title, 2);
        }
        _os.a(seconds, 3);
        _os.a(totalSeconds, 4);
    }
    
    public void a(StringBuilder _os, int _level)
    {
        b_2 _ds = new b_2(_os, _level);
        _ds.a(srcUrl, "sSrcUrl");
        _ds.a(destUrl, "sDestUrl");
        _ds.a(title, "sTitle");
        _ds.a(seconds, "iSeconds");
        _ds.a(totalSeconds, "iTotalSeconds");
    }

}
