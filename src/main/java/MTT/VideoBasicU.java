/*
 * Holds one video record as public fields and converts it to and from the tagged Jce binary form.
 * writeTo emits the fields in ascending tag order and readFrom reads them back in that same order,
 * so writeTo, readFrom, equals and display must all be edited together when a field is added,
 * removed or retagged. readFrom lazily fills six static sample containers whose only job is to
 * tell the decoder what the list and map fields hold. equals compares field by field through
 * JceUtil, while hashCode gives the same value to every instance.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Video record with 38 tagged fields, tags 0 through 37 in declaration order. writeTo and readFrom
 * must give each field the same tag. The numbers are contiguous, so the next free tag is 38.
 */
public final class VideoBasicU extends JceStruct implements Cloneable {
    /**
     * These sample containers exist only to give the decoder element, key and value types.
     * readFrom builds them on first use and all instances share them.
     */
    static volatile ArrayList defaultSubTypes;
    /**
     * The map fields at tags 17, 18 and 30 each have their own sample even though all three are
     * built the same way, so changing one field's key or value type means changing only that
     * field's sample.
     */
    static volatile Map defaultCurSetNum;
    static volatile Map defaultTotalSetNum;
    static volatile ArrayList defaultSrcShow;
    static volatile ArrayList defaultSrcPri;
    static volatile Map defaultUpdateSetNum;
    /**
     * Tag 0, always written because a long cannot be null, so a default record still sends videoId
     * 0.
     */
    public long videoId = 0;
    public int type = 0;
    public String videoName = "";
    /**
     * After a read this holds Integer elements, matching defaultSubTypes. It is distinct from the
     * String subType at tag 28.
     */
    public ArrayList subTypes = null;
    public int quaId = 0;
    public int isExactMatch = 0;
    public String director = "";
    public String actor = "";
    public String brief = "";
    public String detail = "";
    public long popularValue = 0;
    public String picUrl = "";
    public int year = 0;
    public int runTime = 0;
    /**
     * area2 is the int at tag 14, displayed as "iArea". The string area at tag 29 (displayed as
     * "sArea") is a separate field, so keep the two apart when editing.
     */
    public int area2 = 0;
    public String column = "";
    public int isNotEnd = 0;
    /**
     * Tags 17 and 18 start null, unlike the string fields, which start as empty strings and are
     * therefore written even when never set.
     */
    public Map curSetNum = null;
    public Map totalSetNum = null;
    /**
     * Written and read as a float at tag 19, and compared in equals like every other field.
     */
    public float score = 0.0f;
    public ArrayList srcShow = null;
    public ArrayList srcPri = null;
    public long updateTime = 0;
    public String updateContent = "";
    public long editTime = 0;
    public String host = "";
    public String tv = "";
    public int month = 0;
    /**
     * The String subType at tag 28 is separate from the list subTypes at tag 3. The names differ
     * by one letter, so check which one an edit touches.
     */
    public String subType = "";
    public String area = "";
    public Map updateSetNum = null;
    public long setUpdateTime = 0;
    public int statFlag = 0;
    public long createTime = 0;
    public String tagInfo = "";
    public String qvbUrl = "";
    public String oneDes = "";
    /**
     * Last in every method's sequence. A new field belongs after it in writeTo, readFrom, equals
     * and display alike.
     */
    public String releaseDate = "";

    /**
     * Only six fields have getters, and they return the stored values unchanged. Every field,
     * these six included, is public and can also be read or assigned directly.
     */
    public final String getVideoName() {
        return this.videoName;
    }

    public final String getDirector() {
        return this.director;
    }

    public final String getActor() {
        return this.actor;
    }

    public final String getBrief() {
        return this.brief;
    }

    public final String getPicUrl() {
        return this.picUrl;
    }

    public final float getScore() {
        return this.score;
    }

    /**
     * Sets nothing beyond the field initializers: numbers are 0, score is 0.0f, strings are empty
     * and the six containers are null.
     */
    public VideoBasicU() {
    }

    @Override
    public final boolean equals(Object o) {
        // A null argument is unequal. Otherwise the result is true only when all the chained
        // comparisons pass, and evaluation stops at the first mismatch.
        if (o == null) {
            return false;
        }
        VideoBasicU videoBasicU = (VideoBasicU) o;
        // equals checks every one of the 38 fields, including the containers and score. A field
        // left out of this chain would not affect equality.
        if (JceUtil.equals(this.videoId, videoBasicU.videoId) && JceUtil.equals(this.type, videoBasicU.type) && JceUtil.equals(this.videoName, videoBasicU.videoName) && JceUtil.equals(this.subTypes, videoBasicU.subTypes) && JceUtil.equals(this.quaId, videoBasicU.quaId) && JceUtil.equals(this.isExactMatch, videoBasicU.isExactMatch) && JceUtil.equals(this.director, videoBasicU.director) && JceUtil.equals(this.actor, videoBasicU.actor) && JceUtil.equals(this.brief, videoBasicU.brief) && JceUtil.equals(this.detail, videoBasicU.detail) && JceUtil.equals(this.popularValue, videoBasicU.popularValue) && JceUtil.equals(this.picUrl, videoBasicU.picUrl) && JceUtil.equals(this.year, videoBasicU.year) && JceUtil.equals(this.runTime, videoBasicU.runTime) && JceUtil.equals(this.area2, videoBasicU.area2) && JceUtil.equals(this.column, videoBasicU.column) && JceUtil.equals(this.isNotEnd, videoBasicU.isNotEnd) && JceUtil.equals(this.curSetNum, videoBasicU.curSetNum) && JceUtil.equals(this.totalSetNum, videoBasicU.totalSetNum) && JceUtil.equals(this.score, videoBasicU.score) && JceUtil.equals(this.srcShow, videoBasicU.srcShow) && JceUtil.equals(this.srcPri, videoBasicU.srcPri) && JceUtil.equals(this.updateTime, videoBasicU.updateTime) && JceUtil.equals(this.updateContent, videoBasicU.updateContent) && JceUtil.equals(this.editTime, videoBasicU.editTime) && JceUtil.equals(this.host, videoBasicU.host) && JceUtil.equals(this.tv, videoBasicU.tv) && JceUtil.equals(this.month, videoBasicU.month) && JceUtil.equals(this.subType, videoBasicU.subType) && JceUtil.equals(this.area, videoBasicU.area) && JceUtil.equals(this.updateSetNum, videoBasicU.updateSetNum) && JceUtil.equals(this.setUpdateTime, videoBasicU.setUpdateTime) && JceUtil.equals(this.statFlag, videoBasicU.statFlag) && JceUtil.equals(this.createTime, videoBasicU.createTime) && JceUtil.equals(this.tagInfo, videoBasicU.tagInfo) && JceUtil.equals(this.qvbUrl, videoBasicU.qvbUrl) && JceUtil.equals(this.oneDes, videoBasicU.oneDes) && JceUtil.equals(this.releaseDate, videoBasicU.releaseDate)) {
            return true;
        }
        return false;
    }

    /**
     * Every instance hashes to 0, and each call prints a stack trace from a freshly thrown
     * exception. Equal objects therefore still get equal codes, as equals requires.
     */
    @Override
    public final int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the object produced by the superclass clone. If CloneNotSupportedException is
     * thrown, the assert stops execution only when assertions are enabled; otherwise null is
     * returned.
     */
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
        // Primitive fields (long, int, float) are always written. Object fields are written only
        // when non-null, so a null string or container becomes an absent tag.
        jceOutputStream.write(this.videoId, 0);
        // Example: with every field at its default, tags 0 and 1 and the other primitive tags are
        // written as zeros and each string tag as an empty string. Tags 3, 17, 18, 20, 21 and 30
        // are left out because those containers are null.
        jceOutputStream.write(this.type, 1);
        if (this.videoName != null) {
            jceOutputStream.write(this.videoName, 2);
        }
        if (this.subTypes != null) {
            jceOutputStream.write(this.subTypes, 3);
        }
        jceOutputStream.write(this.quaId, 4);
        jceOutputStream.write(this.isExactMatch, 5);
        if (this.director != null) {
            jceOutputStream.write(this.director, 6);
        }
        if (this.actor != null) {
            jceOutputStream.write(this.actor, 7);
        }
        if (this.brief != null) {
            jceOutputStream.write(this.brief, 8);
        }
        if (this.detail != null) {
            jceOutputStream.write(this.detail, 9);
        }
        jceOutputStream.write(this.popularValue, 10);
        if (this.picUrl != null) {
            jceOutputStream.write(this.picUrl, 11);
        }
        jceOutputStream.write(this.year, 12);
        jceOutputStream.write(this.runTime, 13);
        jceOutputStream.write(this.area2, 14);
        if (this.column != null) {
            jceOutputStream.write(this.column, 15);
        }
        jceOutputStream.write(this.isNotEnd, 16);
        if (this.curSetNum != null) {
            jceOutputStream.write(this.curSetNum, 17);
        }
        if (this.totalSetNum != null) {
            jceOutputStream.write(this.totalSetNum, 18);
        }
        jceOutputStream.write(this.score, 19);
        if (this.srcShow != null) {
            jceOutputStream.write(this.srcShow, 20);
        }
        if (this.srcPri != null) {
            jceOutputStream.write(this.srcPri, 21);
        }
        jceOutputStream.write(this.updateTime, 22);
        if (this.updateContent != null) {
            jceOutputStream.write(this.updateContent, 23);
        }
        jceOutputStream.write(this.editTime, 24);
        if (this.host != null) {
            jceOutputStream.write(this.host, 25);
        }
        if (this.tv != null) {
            jceOutputStream.write(this.tv, 26);
        }
        jceOutputStream.write(this.month, 27);
        if (this.subType != null) {
            jceOutputStream.write(this.subType, 28);
        }
        if (this.area != null) {
            jceOutputStream.write(this.area, 29);
        }
        if (this.updateSetNum != null) {
            jceOutputStream.write(this.updateSetNum, 30);
        }
        jceOutputStream.write(this.setUpdateTime, 31);
        jceOutputStream.write(this.statFlag, 32);
        jceOutputStream.write(this.createTime, 33);
        if (this.tagInfo != null) {
            jceOutputStream.write(this.tagInfo, 34);
        }
        if (this.qvbUrl != null) {
            jceOutputStream.write(this.qvbUrl, 35);
        }
        if (this.oneDes != null) {
            jceOutputStream.write(this.oneDes, 36);
        }
        if (this.releaseDate != null) {
            jceOutputStream.write(this.releaseDate, 37);
        }
    }

    /**
     * Reads tags in the same ascending order that writeTo writes them. Every call passes false as
     * the required flag, so each tag is treated as optional on input.
     */
    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        // Primitive reads pass the current value as the fallback, so a missing tag leaves the
        // field unchanged. After construction that value is 0.
        this.videoId = jceInputStream.read(this.videoId, 0, false);
        this.type = jceInputStream.read(this.type, 1, false);
        // Unlike the primitive reads, string reads take no fallback argument. The field is
        // replaced by whatever readString returns for tag 2, whether or not the tag is present.
        this.videoName = jceInputStream.readString(2, false);
        // subTypes is a list of Integer. The sample element 0 only fixes the type.
        if (defaultSubTypes == null) {
            ArrayList list = new ArrayList();
            list.add(Integer.valueOf(0));
            defaultSubTypes = list;
        }
        // Container reads do not pass the current field either, so an earlier subTypes list is
        // replaced by the read result rather than merged with it.
        this.subTypes = (ArrayList) jceInputStream.read(defaultSubTypes, 3, false);
        this.quaId = jceInputStream.read(this.quaId, 4, false);
        this.isExactMatch = jceInputStream.read(this.isExactMatch, 5, false);
        this.director = jceInputStream.readString(6, false);
        this.actor = jceInputStream.readString(7, false);
        this.brief = jceInputStream.readString(8, false);
        this.detail = jceInputStream.readString(9, false);
        this.popularValue = jceInputStream.read(this.popularValue, 10, false);
        this.picUrl = jceInputStream.readString(11, false);
        this.year = jceInputStream.read(this.year, 12, false);
        this.runTime = jceInputStream.read(this.runTime, 13, false);
        // Example: readFrom on an object whose area2 is 7, with tag 14 missing from the input,
        // leaves area2 at 7. Only a fresh instance falls back to 0.
        this.area2 = jceInputStream.read(this.area2, 14, false);
        this.column = jceInputStream.readString(15, false);
        this.isNotEnd = jceInputStream.read(this.isNotEnd, 16, false);
        // curSetNum, totalSetNum and updateSetNum all have the same shape per these samples:
        // Integer keys mapped to String values.
        if (defaultCurSetNum == null) {
            Map map = new HashMap();
            map.put(Integer.valueOf(0), "");
            defaultCurSetNum = map;
        }
        this.curSetNum = (Map) jceInputStream.read(defaultCurSetNum, 17, false);
        // Check-then-assign on a volatile field: two threads reading at once may both build a
        // sample and one assignment wins. Either result works, since both samples have the same
        // shape.
        if (defaultTotalSetNum == null) {
            Map map = new HashMap();
            map.put(Integer.valueOf(0), "");
            defaultTotalSetNum = map;
        }
        this.totalSetNum = (Map) jceInputStream.read(defaultTotalSetNum, 18, false);
        // Read with a float fallback, so score follows the primitive rule: a missing tag 19 keeps
        // the current value.
        this.score = jceInputStream.read(this.score, 19, false);
        // srcShow and srcPri are both lists of Integer.
        if (defaultSrcShow == null) {
            ArrayList list = new ArrayList();
            list.add(Integer.valueOf(0));
            defaultSrcShow = list;
        }
        this.srcShow = (ArrayList) jceInputStream.read(defaultSrcShow, 20, false);
        if (defaultSrcPri == null) {
            ArrayList list = new ArrayList();
            list.add(Integer.valueOf(0));
            defaultSrcPri = list;
        }
        this.srcPri = (ArrayList) jceInputStream.read(defaultSrcPri, 21, false);
        this.updateTime = jceInputStream.read(this.updateTime, 22, false);
        this.updateContent = jceInputStream.readString(23, false);
        this.editTime = jceInputStream.read(this.editTime, 24, false);
        this.host = jceInputStream.readString(25, false);
        this.tv = jceInputStream.readString(26, false);
        this.month = jceInputStream.read(this.month, 27, false);
        this.subType = jceInputStream.readString(28, false);
        this.area = jceInputStream.readString(29, false);
        if (defaultUpdateSetNum == null) {
            Map map = new HashMap();
            map.put(Integer.valueOf(0), "");
            defaultUpdateSetNum = map;
        }
        this.updateSetNum = (Map) jceInputStream.read(defaultUpdateSetNum, 30, false);
        this.setUpdateTime = jceInputStream.read(this.setUpdateTime, 31, false);
        this.statFlag = jceInputStream.read(this.statFlag, 32, false);
        this.createTime = jceInputStream.read(this.createTime, 33, false);
        this.tagInfo = jceInputStream.readString(34, false);
        this.qvbUrl = jceInputStream.readString(35, false);
        this.oneDes = jceInputStream.readString(36, false);
        // Tag 37 is the last one read here; nothing beyond it is read by this method.
        this.releaseDate = jceInputStream.readString(37, false);
    }

    /**
     * Writes through JceDisplayer at the given nesting level, one call per field in tag order.
     */
    @Override
    public final void display(StringBuilder sb, int level) {
        // Labels are fixed strings that differ from the field names. For example, area2 prints as
        // "iArea" and popularValue as "uiPopularValue".
        JceDisplayer jceDisplayer = new JceDisplayer(sb, level);
        // Labels matter only to display. They are never written to the wire, where each field is
        // identified by its tag number alone.
        jceDisplayer.display(this.videoId, "lVideoId");
        jceDisplayer.display(this.type, "iType");
        jceDisplayer.display(this.videoName, "sVideoName");
        jceDisplayer.display(this.subTypes, "vSubType");
        jceDisplayer.display(this.quaId, "iQuaId");
        jceDisplayer.display(this.isExactMatch, "iIsExactMatch");
        jceDisplayer.display(this.director, "sDirector");
        jceDisplayer.display(this.actor, "sActor");
        jceDisplayer.display(this.brief, "sBrief");
        jceDisplayer.display(this.detail, "sDetail");
        jceDisplayer.display(this.popularValue, "uiPopularValue");
        jceDisplayer.display(this.picUrl, "sPicUrl");
        jceDisplayer.display(this.year, "iYear");
        jceDisplayer.display(this.runTime, "iRunTime");
        jceDisplayer.display(this.area2, "iArea");
        jceDisplayer.display(this.column, "sColumn");
        jceDisplayer.display(this.isNotEnd, "iIsNotEnd");
        jceDisplayer.display(this.curSetNum, "mCurSetNum");
        jceDisplayer.display(this.totalSetNum, "mTotalSetNum");
        jceDisplayer.display(this.score, "fScore");
        jceDisplayer.display(this.srcShow, "vSrcShow");
        jceDisplayer.display(this.srcPri, "vSrcPri");
        jceDisplayer.display(this.updateTime, "lUpdateTime");
        jceDisplayer.display(this.updateContent, "sUpdateContent");
        jceDisplayer.display(this.editTime, "lEditTime");
        jceDisplayer.display(this.host, "sHost");
        jceDisplayer.display(this.tv, "sTV");
        jceDisplayer.display(this.month, "iMonth");
        jceDisplayer.display(this.subType, "sSubType");
        jceDisplayer.display(this.area, "sArea");
        jceDisplayer.display(this.updateSetNum, "mUpdateSetNum");
        jceDisplayer.display(this.setUpdateTime, "lSetUpdateTime");
        jceDisplayer.display(this.statFlag, "iStatFlag");
        jceDisplayer.display(this.createTime, "lCreateTime");
        jceDisplayer.display(this.tagInfo, "sTagInfo");
        jceDisplayer.display(this.qvbUrl, "sQVBUrl");
        jceDisplayer.display(this.oneDes, "sOneDes");
        jceDisplayer.display(this.releaseDate, "sReleaseDate");
    }
}
