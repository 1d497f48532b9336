/*
 * Carries a user token, a 64-bit video id and two int settings, needUrl and doubanCommNum, encoded
 * under JCE tags 0 to 3 and decoded from the same tags. Only the token can be skipped on write;
 * the three numbers are emitted on every call. equals compares all four fields, and display prints
 * them with their wire labels.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class VideoInfoOuterReq extends JceStruct implements Cloneable {
    public String userToken = "";
    public long videoId = 0;
    public int needUrl = 0;
    public int doubanCommNum = 0;

    public VideoInfoOuterReq() {
    }

    /**
     * Unlike the no-argument constructor, which leaves needUrl at 0, this one sets needUrl to 1
     * and doubanCommNum to 0. For example, new VideoInfoOuterReq(token, 42) encodes 42 under tag 1
     * and 1 under tag 2.
     */
    public VideoInfoOuterReq(String userToken, long videoId) {
        this.userToken = userToken;
        this.videoId = videoId;
        this.needUrl = 1;
        this.doubanCommNum = 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        VideoInfoOuterReq videoInfoOuterReq = (VideoInfoOuterReq) o;
        if (JceUtil.equals(this.userToken, videoInfoOuterReq.userToken) && JceUtil.equals(this.videoId, videoInfoOuterReq.videoId) && JceUtil.equals(this.needUrl, videoInfoOuterReq.needUrl) && JceUtil.equals(this.doubanCommNum, videoInfoOuterReq.doubanCommNum)) {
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
        if (this.userToken != null) {
            jceOutputStream.write(this.userToken, 0);
        }
        jceOutputStream.write(this.videoId, 1);
        jceOutputStream.write(this.needUrl, 2);
        jceOutputStream.write(this.doubanCommNum, 3);
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        this.userToken = jceInputStream.readString(0, false);
        // Each numeric read passes the field's current value as the fallback for a missing tag. An
        // object built with the two-argument constructor therefore keeps needUrl at 1 when tag 2
        // is absent.
        this.videoId = jceInputStream.read(this.videoId, 1, false);
        this.needUrl = jceInputStream.read(this.needUrl, 2, false);
        this.doubanCommNum = jceInputStream.read(this.doubanCommNum, 3, false);
    }

    @Override
    public final void display(StringBuilder sb, int level) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, level);
        jceDisplayer.display(this.userToken, "sUserToken");
        jceDisplayer.display(this.videoId, "lVideoId");
        jceDisplayer.display(this.needUrl, "iNeedUrl");
        jceDisplayer.display(this.doubanCommNum, "iDoubanCommNum");
    }
}
