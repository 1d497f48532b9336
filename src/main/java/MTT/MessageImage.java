/*
 * Holds an image reference as a url, a title and an optional byte array, and converts it to and
 * from the numbered-field stream format. writeTo puts the fields under numbers 0 to 2, readFrom
 * takes them back by the same numbers, and display prints them with labels.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class MessageImage extends JceStruct implements Cloneable
{
    /**
     * Set to a one-byte array on the first readFrom and shared by all instances; the readBytes
     * call for extra does not receive it.
     */
    static byte[] emptyBytes;
    public String url = "";
    public String title = "";
    /**
     * Starts as null while both strings start empty, so a new object writes only numbers 0 and 1.
     */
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
        JceUtil.equals(this.url, t.url) && 
        JceUtil.equals(this.title, t.title) && 
        JceUtil.equals(this.extra,t.extra)  ;
    }

    /**
     * Every object gets 0; before returning, the method throws, catches and prints its own
     * exception.
     */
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
    public void readFrom(JceInputStream _is)
    {
        url = _is.readString(0, false);
        title = _is.readString(1, false);
        if (null == emptyBytes)
        {
            emptyBytes = new byte[]{0};
        }
        extra = _is.readBytes(2, false);
    }
    
    /**
     * All three fields are references and each is written only when not null. An object whose
     * fields are all null writes nothing.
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
        if (null != extra)
        {
            _os.write(extra, 2);
        }
    }
    
    /**
     * Labels carry prefixes that differ from the field names, such as sUrl for url and vExtra for
     * extra.
     */
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(url, "sUrl");
        _ds.display(title, "sTitle");
        _ds.display(extra, "vExtra");
    }

}
