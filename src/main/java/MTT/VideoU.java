/*
 * Holds a video's basic information together with its list of URL entries, and moves both through
 * the JCE tag-based codec. writeTo emits the basic info as tag 0 and the URL list as tag 1,
 * readFrom reads the same two tags back, and display prints them under their wire labels. readFrom
 * lazily builds two static prototypes shared by every instance; they tell the stream which struct
 * type and which list element type to decode. Equality compares both fields through JceUtil, while
 * every instance hashes to 0.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class VideoU extends JceStruct implements Cloneable
{
    public VideoU()
    {
        this.basicInfo = null;
        this.urls = null;
    }

    @Override
    public final boolean equals(Object paramObject)
    {
        boolean bool = false;
        if (paramObject != null)
        {
            VideoU localVideoU = (VideoU)paramObject;
            if (JceUtil.equals(this.basicInfo, localVideoU.basicInfo) && JceUtil.equals(this.urls, localVideoU.urls))
                bool = true;
        }
        return bool;
    }

    public final VideoBasicU getBasicInfo()
    {
        return this.basicInfo;
    }

    public final ArrayList getUrls()
    {
        return this.urls;
    }

    @Override
    public final int hashCode()
    {
        // Throws and catches its own exception only to print a stack trace, then returns 0, so
        // every instance, equal or not, gets the same hash.
        try
        {
            Exception localException = new Exception("Need define key first!");
            throw localException;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return 0;
    }

    @Override
    public final Object clone()
    {
        Object localObject = null;
        try
        {
            Object localObject2 = super.clone();
            localObject = localObject2;
            return localObject;
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
            // Reached only when super.clone() throws; with assertions disabled the method falls
            // through and returns null.
            assert false;
        }
        return localObject;
    }

    @Override
    public final void writeTo(JceOutputStream paramJceOutputStream)
    {
        // A null field is skipped, so its tag is simply absent from the output rather than written
        // as an empty value.
        if (this.basicInfo != null)
            paramJceOutputStream.write(this.basicInfo, 0);
        if (this.urls != null)
            paramJceOutputStream.write(this.urls, 1);
    }

    @Override
    public final void readFrom(JceInputStream paramJceInputStream)
    {
        // Built once and then reused by all later reads; the stream uses this instance only to
        // learn which struct type sits at tag 0.
        if (basicTemplate == null)
            basicTemplate = new VideoBasicU();
        this.basicInfo = ((VideoBasicU)paramJceInputStream.read(basicTemplate, 0, false));
        if (urlListTemplate == null)
        {
            // A one-element list holding a VideoUrlU tells the stream that each element of the tag
            // 1 list decodes as a VideoUrlU.
            urlListTemplate = new ArrayList();
            VideoUrlU localVideoUrlU = new VideoUrlU();
            urlListTemplate.add(localVideoUrlU);
        }
        this.urls = ((ArrayList)paramJceInputStream.read(urlListTemplate, 1, false));
    }

    @Override
    public final void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        // Labels differ from the Java field names (basicInfo prints as stVideoBasic, urls as
        // vUrl), so output should be matched by label.
        localJceDisplayer.display(this.basicInfo, "stVideoBasic");
        localJceDisplayer.display(this.urls, "vUrl");
    }

    static VideoBasicU basicTemplate = null;
    static ArrayList urlListTemplate = null;
    public VideoBasicU basicInfo;
    public ArrayList urls;
}
