/*
 * Holds seven fields, a long id, title, url, brief text, a float score, a long time and an author,
 * as a JCE struct on tags 0 through 6. The numeric fields are always written and fall back to
 * their current values when missing on read, while the four strings are written only when not
 * null. equals, writeTo, readFrom and display each list the fields, so a new field has to be added
 * to all four.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class DoubanComment extends JceStruct
    implements Cloneable
{
    public String author = "";
    public String brief = "";
    public long commentTime = 0L;
    public float score = 0.0F;
    public String title = "";
    public String url = "";
    public long videoId = 0L;

    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
            DoubanComment other = (DoubanComment)obj;
            // Compares all seven fields through JceUtil, with the long and float fields going
            // through its primitive overloads; obj must be a DoubanComment.
            if ((JceUtil.equals(this.videoId, other.videoId)) && (JceUtil.equals(this.title, other.title)) && (JceUtil.equals(this.url, other.url)) && (JceUtil.equals(this.brief, other.brief)) && (JceUtil.equals(this.score, other.score)) && (JceUtil.equals(this.commentTime, other.commentTime)) && (JceUtil.equals(this.author, other.author)))
                result = true;
        }
        return result;
    }

    /**
     * Always returns 0, after printing the stack trace of an exception it throws and catches.
     */
    public final int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public final Object clone()
    {
        Object copy = null;
        try
        {
            copy = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            assert false;
        }
        return copy;
    }

    public final void writeTo(JceOutputStream out)
    {
        out.write(this.videoId, 0);
        if (this.title != null)
            out.write(this.title, 1);
        if (this.url != null)
            out.write(this.url, 2);
        if (this.brief != null)
            out.write(this.brief, 3);
        // score and commentTime are primitives, so they are written every time, even when they are
        // 0.
        out.write(this.score, 4);
        out.write(this.commentTime, 5);
        if (this.author != null)
            out.write(this.author, 6);
    }

    public final void readFrom(JceInputStream in)
    {
        this.videoId = in.read(this.videoId, 0, false);
        this.title = in.readString(1, false);
        this.url = in.readString(2, false);
        this.brief = in.readString(3, false);
        this.score = in.read(this.score, 4, false);
        // commentTime keeps its current value when tag 5 is absent, as videoId and score do on
        // tags 0 and 4.
        this.commentTime = in.read(this.commentTime, 5, false);
        this.author = in.readString(6, false);
    }

    public final void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.videoId, "lVideoId");
        displayer.display(this.title, "sTitle");
        displayer.display(this.url, "sUrl");
        displayer.display(this.brief, "sBrief");
        displayer.display(this.score, "fScore");
        displayer.display(this.commentTime, "lCommentTime");
        displayer.display(this.author, "sAuthor");
    }
}
