/*
 * Holds a video reference with a source url, a destination url, a title and two second counts, and
 * converts it to and from the numbered-field stream format. writeTo puts the fields under numbers
 * 0 to 4, readFrom takes them back by the same numbers, and display prints them with labels.
 * Getters expose only destUrl, title and seconds.
 */
package MTT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class MessageVideo extends JceStruct implements Cloneable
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
        JceUtil.equals(this.srcUrl, t.srcUrl) && 
        JceUtil.equals(this.destUrl, t.destUrl) && 
        JceUtil.equals(this.title, t.title) && 
        JceUtil.equals(this.seconds, t.seconds) && 
        JceUtil.equals(this.totalSeconds, t.totalSeconds)  ;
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
    /**
     * If super.clone throws CloneNotSupportedException, the assert fails only when assertions are
     * enabled, and otherwise null is returned.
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
     * Order and numbers match the writer: srcUrl 0, destUrl 1, title 2, seconds 3, totalSeconds 4.
     */
    public void readFrom(JceInputStream _is)
    {
        srcUrl = _is.readString(0, false);
        destUrl = _is.readString(1, false);
        title = _is.readString(2, false);
        // Each long read is passed the field's current value, which is 0L on a new object.
        seconds = _is.read(seconds, 3, false);
        totalSeconds = _is.read(totalSeconds, 4, false);
    }
    
    /**
     * The three strings are skipped when null. The two longs are always written.
     */
    public void writeTo(JceOutputStream _os)
    {
        // On a new object all three strings are empty rather than null, so every number from 0 to
        // 4 is written.
        if (null != srcUrl)
        {
            _os.write(srcUrl, 0);
        }
        if (null != destUrl)
        {
            _os.write(destUrl, 1);
        }
        if (null != title)
        {
            _os.write(title, 2);
        }
        _os.write(seconds, 3);
        _os.write(totalSeconds, 4);
    }
    
    /**
     * Labels differ from the field names; for example, seconds is shown as iSeconds and srcUrl as
     * sSrcUrl.
     */
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(srcUrl, "sSrcUrl");
        _ds.display(destUrl, "sDestUrl");
        _ds.display(title, "sTitle");
        _ds.display(seconds, "iSeconds");
        _ds.display(totalSeconds, "iTotalSeconds");
    }

}
