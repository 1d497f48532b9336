/*
 * Describes one banner item as three strings, a title, a picture URL and a link URL, that map to
 * JCE tags 0, 1 and 2 in both writeTo and readFrom. VideoBannerOuterRsp uses it as the element
 * type of its list; equals compares all three strings pairwise, and display prints them as sTitle,
 * sPicUrl and sUrl.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class VideoBannerOuterU extends JceStruct implements Cloneable {
    public String title = "";
    public String picUrl = "";
    public String url = "";

    public VideoBannerOuterU() {
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Two items are equal only when title, picUrl and url all match under JceUtil.equals.
        VideoBannerOuterU videoBannerOuterU = (VideoBannerOuterU) o;
        if (JceUtil.equals(this.title, videoBannerOuterU.title) && JceUtil.equals(this.picUrl, videoBannerOuterU.picUrl) && JceUtil.equals(this.url, videoBannerOuterU.url)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public final Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return obj;
    }

    @Override
    public final void writeTo(JceOutputStream jceOutputStream) {
        // Each null string is left out on its own, so a reader may find any subset of the three
        // tags.
        if (this.title != null) {
            jceOutputStream.write(this.title, 0);
        }
        if (this.picUrl != null) {
            jceOutputStream.write(this.picUrl, 1);
        }
        if (this.url != null) {
            jceOutputStream.write(this.url, 2);
        }
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        // Tags are read in ascending order, matching the order in which writeTo emits them.
        this.title = jceInputStream.readString(0, false);
        this.picUrl = jceInputStream.readString(1, false);
        this.url = jceInputStream.readString(2, false);
    }

    @Override
    public final void display(StringBuilder sb, int level) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, level);
        jceDisplayer.display(this.title, "sTitle");
        jceDisplayer.display(this.picUrl, "sPicUrl");
        jceDisplayer.display(this.url, "sUrl");
    }
}
