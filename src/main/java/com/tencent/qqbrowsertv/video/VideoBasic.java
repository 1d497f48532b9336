/*
 * Holds basic metadata for one video and moves it between a JSON response, a VideoBasicU record
 * and a Parcel. The parcel writer and the private Parcel constructor must keep the same field
 * order and types. VideoBasicCreator reaches that constructor through the package-private overload
 * that takes a byte.
 */
package com.tencent.qqbrowsertv.video;

import MTT.VideoBasicU;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoBasic implements Parcelable {
    private long vid;
    private String name;
    private String picUrl;
    private String brief;
    private String oneDes;
    /**
     * In fromJson, area, type, year, runTime and updateTime default to -1 when the key is missing,
     * but they stay 0 when the more object is null.
     */
    private int area;
    private int type;
    private int year;
    private int runTime;
    private long updateTime;

    /**
     * The byte is ignored; this overload only lets VideoBasicCreator reach the private Parcel
     * constructor.
     */
    VideoBasic(Parcel in, byte b) {
        this(in);
    }

    public VideoBasic() {}

    public final long getVid() {
        return vid;
    }

    public final void setVid(long vid) {
        this.vid = vid;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getPicUrl() {
        return picUrl;
    }

    public final void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public final String getBrief() {
        return brief;
    }

    public final void setBrief(String brief) {
        this.brief = brief;
    }

    public final String getOneDes() {
        return oneDes;
    }

    public final void setOneDes(String oneDes) {
        this.oneDes = oneDes;
    }

    public final int getArea() {
        return area;
    }

    public final void setArea(int area) {
        this.area = area;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getYear() {
        return year;
    }

    public final void setYear(int year) {
        this.year = year;
    }

    public final int getRunTime() {
        return runTime;
    }

    public final void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public final long getUpdateTime() {
        return updateTime;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (a long, four strings, four ints, a long) must match the reads in the Parcel
        // constructor exactly, or every field after a mismatch is misread.
        dest.writeLong(vid);
        dest.writeString(name);
        dest.writeString(picUrl);
        dest.writeString(brief);
        dest.writeString(oneDes);
        dest.writeInt(area);
        dest.writeInt(type);
        dest.writeInt(year);
        dest.writeInt(runTime);
        dest.writeLong(updateTime);
    }

    public static final Parcelable.Creator CREATOR =
            new VideoBasicCreator();

    /**
     * Merges two sources: gsr gives vid and name, and more overrides them when it has its own
     * keys. For example, gsr vid 5 with no lVideoId in more gives vid 5, while lVideoId 9 gives 9.
     * Either argument may be null.
     */
    public static VideoBasic fromJson(JSONObject gsr, JSONObject more) {
        VideoBasic videoBasic = new VideoBasic();
        if (gsr != null) {
            videoBasic.vid = gsr.optLong("vid", 0);
            videoBasic.name = gsr.optString("videoName", null);
        }
        if (more != null) {
            // The values from gsr act as fallbacks, so a missing key in more keeps them.
            videoBasic.vid = more.optLong("lVideoId", videoBasic.vid);
            videoBasic.name = more.optString("sVideoName", videoBasic.name);
            videoBasic.picUrl = more.optString("sPicUrl", null);
            videoBasic.brief = more.optString("sBrief", null);
            videoBasic.oneDes = more.optString("sOneDes", null);
            videoBasic.area = more.optInt("iArea", -1);
            videoBasic.type = more.optInt("iType", -1);
            videoBasic.year = more.optInt("iYear", -1);
            videoBasic.runTime = more.optInt("iRunTime", -1);
            videoBasic.updateTime = more.optLong("lUpdateTime", -1);
        }
        return videoBasic;
    }

    /**
     * Copies the fields one for one, except that area comes from area2; v must not be null.
     */
    public static VideoBasic fromVideoBasicU(VideoBasicU v) {
        VideoBasic videoBasic = new VideoBasic();
        videoBasic.vid = v.videoId;
        videoBasic.name = v.videoName;
        videoBasic.picUrl = v.picUrl;
        videoBasic.brief = v.brief;
        videoBasic.oneDes = v.oneDes;
        videoBasic.area = v.area2;
        videoBasic.type = v.type;
        videoBasic.year = v.year;
        videoBasic.runTime = v.runTime;
        videoBasic.updateTime = v.updateTime;
        return videoBasic;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    private VideoBasic(Parcel in) {
        vid = in.readLong();
        name = in.readString();
        picUrl = in.readString();
        brief = in.readString();
        oneDes = in.readString();
        area = in.readInt();
        type = in.readInt();
        year = in.readInt();
        runTime = in.readInt();
        updateTime = in.readLong();
    }
}
