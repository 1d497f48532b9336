/*
 * Wraps a single user token string that writeTo puts under JCE tag 0 and readFrom takes back from
 * tag 0; equals compares only that token, and display labels it sUserToken.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class VideoBannerOuterReq extends JceStruct implements Cloneable {
    public String userToken = "";

    public VideoBannerOuterReq() {
    }

    public VideoBannerOuterReq(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        return JceUtil.equals(this.userToken, ((VideoBannerOuterReq) o).userToken);
    }

    @Override
    public final int hashCode() {
        // The exception is thrown and caught on the spot, so each call prints a stack trace and
        // returns 0 for every instance.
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
        // A null token writes nothing, leaving this struct's output empty.
        if (this.userToken != null) {
            jceOutputStream.write(this.userToken, 0);
        }
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        // Tag 0 is read as optional, so input that lacks it does not raise an error here.
        this.userToken = jceInputStream.readString(0, false);
    }

    @Override
    public final void display(StringBuilder sb, int level) {
        new JceDisplayer(sb, level).display(this.userToken, "sUserToken");
    }
}
