/*
 * Describes one video URL entry: an id, a source number, several text fields, a run time and an
 * update time, each bound to a fixed JCE tag from 0 to 10. writeTo and readFrom walk those tags in
 * the same order, so a value written and read back keeps every field. The constructor gives
 * strings empty values rather than null, so a fresh instance encodes all eleven tags. Two
 * instances are equal only when all eleven fields match, and hashing gives 0 for every instance.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class VideoUrlU extends JceStruct implements Cloneable
{
    public VideoUrlU()
    {
        // With every string non-null, a new instance writes all tags 0 through 10; setting one
        // string to null drops just that tag from the output.
        this.videoId = 0L;
        this.src = 0;
        this.setNum = "";
        this.url = "";
        this.picUrl = "";
        this.dateTime = "";
        this.brief = "";
        this.detail = "";
        this.runTime = 0;
        this.updateTime = 0L;
        this.mobileUrl = "";
    }

    @Override
    public final boolean equals(Object paramObject)
    {
        boolean bool = false;
        if (paramObject != null)
        {
            VideoUrlU localVideoUrlU = (VideoUrlU)paramObject;
            // Each of the eleven fields is compared through JceUtil.equals, and the chain stops at
            // the first mismatch; a null argument yields false.
            if (JceUtil.equals(this.videoId, localVideoUrlU.videoId)
                    && JceUtil.equals(this.src, localVideoUrlU.src)
                    && JceUtil.equals(this.setNum, localVideoUrlU.setNum)
                    && JceUtil.equals(this.url, localVideoUrlU.url)
                    && JceUtil.equals(this.picUrl, localVideoUrlU.picUrl)
                    && JceUtil.equals(this.dateTime, localVideoUrlU.dateTime)
                    && JceUtil.equals(this.brief, localVideoUrlU.brief)
                    && JceUtil.equals(this.detail, localVideoUrlU.detail)
                    && JceUtil.equals(this.runTime, localVideoUrlU.runTime)
                    && JceUtil.equals(this.updateTime, localVideoUrlU.updateTime)
                    && JceUtil.equals(this.mobileUrl, localVideoUrlU.mobileUrl))
                bool = true;
        }
        return bool;
    }

    public final String getBrief()
    {
        return this.brief;
    }

    public final String getSetNum()
    {
        return this.setNum;
    }

    public final int getSrc()
    {
        return this.src;
    }

    @Override
    public final int hashCode()
    {
        // Prints a stack trace for an exception it throws and catches itself, then returns 0 for
        // every instance.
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
            // Reached only if super.clone() throws; with assertions off, null is returned.
            assert false;
        }
        return localObject;
    }

    @Override
    public final void writeTo(JceOutputStream paramJceOutputStream)
    {
        // The four numeric fields (tags 0, 1, 8 and 9) are written unconditionally; each string
        // field is written only when it is non-null.
        paramJceOutputStream.write(this.videoId, 0);
        paramJceOutputStream.write(this.src, 1);
        if (this.setNum != null)
            paramJceOutputStream.write(this.setNum, 2);
        if (this.url != null)
            paramJceOutputStream.write(this.url, 3);
        if (this.picUrl != null)
            paramJceOutputStream.write(this.picUrl, 4);
        if (this.dateTime != null)
            paramJceOutputStream.write(this.dateTime, 5);
        if (this.brief != null)
            paramJceOutputStream.write(this.brief, 6);
        if (this.detail != null)
            paramJceOutputStream.write(this.detail, 7);
        paramJceOutputStream.write(this.runTime, 8);
        paramJceOutputStream.write(this.updateTime, 9);
        if (this.mobileUrl != null)
            paramJceOutputStream.write(this.mobileUrl, 10);
    }

    @Override
    public final void readFrom(JceInputStream paramJceInputStream)
    {
        // Tags are read with the same numbers writeTo uses, all as optional; for numeric fields
        // the current value is handed in as the default.
        this.videoId = paramJceInputStream.read(this.videoId, 0, false);
        this.src = paramJceInputStream.read(this.src, 1, false);
        // String fields take readString's result outright instead of passing in their current
        // value, unlike the numeric fields.
        this.setNum = paramJceInputStream.readString(2, false);
        this.url = paramJceInputStream.readString(3, false);
        this.picUrl = paramJceInputStream.readString(4, false);
        this.dateTime = paramJceInputStream.readString(5, false);
        this.brief = paramJceInputStream.readString(6, false);
        this.detail = paramJceInputStream.readString(7, false);
        this.runTime = paramJceInputStream.read(this.runTime, 8, false);
        this.updateTime = paramJceInputStream.read(this.updateTime, 9, false);
        this.mobileUrl = paramJceInputStream.readString(10, false);
    }

    @Override
    public final void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        // Each field prints under its wire label, in the same tag order that writeTo and readFrom
        // use.
        localJceDisplayer.display(this.videoId, "lVideoId");
        localJceDisplayer.display(this.src, "iSrc");
        localJceDisplayer.display(this.setNum, "sSetNum");
        localJceDisplayer.display(this.url, "sUrl");
        localJceDisplayer.display(this.picUrl, "sPicUrl");
        localJceDisplayer.display(this.dateTime, "sDateTime");
        localJceDisplayer.display(this.brief, "sBrief");
        localJceDisplayer.display(this.detail, "sDetail");
        localJceDisplayer.display(this.runTime, "iRunTime");
        localJceDisplayer.display(this.updateTime, "lUpdateTime");
        localJceDisplayer.display(this.mobileUrl, "sMobileUrl");
    }

    /**
     * Declaration order here has no effect on encoding; the tag numbers in writeTo and readFrom
     * alone fix where each field goes.
     */
    public long videoId;
    public int src;
    public String setNum;
    public String url;
    public String picUrl;
    public String dateTime;
    public String brief;
    public String detail;
    public int runTime;
    public long updateTime;
    public String mobileUrl;
}
