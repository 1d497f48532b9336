/*
 * Holds a list of VideoBannerOuterU entries under JCE tag 0: writeTo skips the list when it is
 * null, readFrom decodes it with a one-element prototype list, and display prints it as
 * vVideoBanner.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class VideoBannerOuterRsp extends JceStruct implements Cloneable {
    static volatile ArrayList defaultBanners;
    public ArrayList banners = null;

    public VideoBannerOuterRsp() {
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Equality is decided by the banner lists alone, which compare their elements through
        // VideoBannerOuterU.equals.
        return JceUtil.equals(this.banners, ((VideoBannerOuterRsp) o).banners);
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
        if (this.banners != null) {
            jceOutputStream.write(this.banners, 0);
        }
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        if (defaultBanners == null) {
            // The list is filled before it is assigned to the volatile field, so no thread picks
            // up an empty template; its one VideoBannerOuterU element tells the reader what type
            // each decoded entry should be.
            ArrayList list = new ArrayList();
            VideoBannerOuterU videoBannerOuterU = new VideoBannerOuterU();
            list.add(videoBannerOuterU);
            defaultBanners = list;
        }
        this.banners = (ArrayList) jceInputStream.read(defaultBanners, 0, false);
    }

    @Override
    public final void display(StringBuilder sb, int level) {
        new JceDisplayer(sb, level).display(this.banners, "vVideoBanner");
    }
}
