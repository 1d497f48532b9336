/*
 * Bundles one VideoU struct with a list of DoubanComment structs, written under JCE tags 0 and 1
 * when they are non-null and read back with static prototypes that fix the decoded types. equals
 * compares both fields, and display prints them as stVideo and vDoubanComment.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class VideoInfoOuterRsp extends JceStruct implements Cloneable {
    /**
     * defaultVideo is created lazily on the first read and then reused; defaultDoubanComments is
     * volatile and is assigned only after its list has been filled.
     */
    static VideoU defaultVideo;
    static volatile ArrayList defaultDoubanComments;
    public VideoU video = null;
    public ArrayList doubanComments = null;

    public VideoInfoOuterRsp() {
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        VideoInfoOuterRsp videoInfoOuterRsp = (VideoInfoOuterRsp) o;
        if (JceUtil.equals(this.video, videoInfoOuterRsp.video) && JceUtil.equals(this.doubanComments, videoInfoOuterRsp.doubanComments)) {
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
        // Both fields are optional on the wire: a null video or a null comment list leaves its tag
        // out.
        if (this.video != null) {
            jceOutputStream.write(this.video, 0);
        }
        if (this.doubanComments != null) {
            jceOutputStream.write(this.doubanComments, 1);
        }
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        if (defaultVideo == null) {
            defaultVideo = new VideoU();
        }
        // The video is decoded before the comment list, matching the tag order that writeTo uses.
        this.video = (VideoU) jceInputStream.read(defaultVideo, 0, false);
        if (defaultDoubanComments == null) {
            // The single DoubanComment added here is a type template: the reader builds each
            // element of the incoming list on its model.
            ArrayList list = new ArrayList();
            DoubanComment doubanComment = new DoubanComment();
            list.add(doubanComment);
            defaultDoubanComments = list;
        }
        this.doubanComments = (ArrayList) jceInputStream.read(defaultDoubanComments, 1, false);
    }

    @Override
    public final void display(StringBuilder sb, int level) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, level);
        jceDisplayer.display(this.video, "stVideo");
        jceDisplayer.display(this.doubanComments, "vDoubanComment");
    }
}
