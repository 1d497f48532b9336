/*
 * Pairs a URL with a title and maps them to Jce string tags 0 and 1. readFrom, writeTo and display
 * all handle the two fields in the same order.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class MessageUrl extends JceStruct implements Cloneable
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
     * Two objects are equal only when both url and title are equal under JceUtil.equals.
     */
    public boolean equals(Object o)
    {
        if(null == o)
            return false;
        MessageUrl t =(MessageUrl) o;
        return 
        JceUtil.equals(this.url, t.url) && 
        JceUtil.equals(this.title, t.title)  ;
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
        title = _is.readString(1, false);
    }
    
    /**
     * A null url or title is left out of the encoding, so a reader sees only the tags that were
     * set. Empty strings, which are the defaults, are still written.
     */
    public void writeTo(JceOutputStream _os)
    {
        if (null != url)
        {
            _os.write(url, 0);
        }
        if (null != title)
        {
            _os.write(title, 1);
        }
    }
    
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(url, "sUrl");
        _ds.display(title, "sTitle");
    }

}
