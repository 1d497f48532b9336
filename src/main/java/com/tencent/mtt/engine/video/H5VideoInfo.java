/*
 * Carries one HTML5 video's details (stream and page URLs, page title, video name, cookie, user
 * agent, MIME type, resume position and play/neighbour flags) between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor form a pair that must handle the same
 * fields in the same order, and CREATOR is how Android rebuilds an instance on the receiving side.
 */
package com.tencent.mtt.engine.video;

import android.os.Parcel;
import android.os.Parcelable;

public class H5VideoInfo implements Parcelable
{
    public static final String MIME_BDHD = "application/player-activex";

    public static final String MIME_QVOD = "application/qvod-plugin";

    public String mVideoUrl = null;

    public String mWebUrl = null;

    public String mPageTitle = null;

    public String mVideoName = null;

    public String mVideoCookie = null;

    public String mUA = null;

    public String mMimeType = null;

    public int mLastPlayTime = 0;

    public int mPlayType = 0;

    public int mHasPrevious = 0;

    public int mHasNext = 0;

    /**
     * Android looks up this static field to recreate instances; it simply delegates to the Parcel
     * constructor below.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public H5VideoInfo createFromParcel(Parcel parcel)
        {
            return new H5VideoInfo(parcel);
        }

        public H5VideoInfo[] newArray(int size)
        {
            return new H5VideoInfo[size];
        }
    };

    public H5VideoInfo()
    {
    }

    public H5VideoInfo(Parcel parcel)
    {
        // Reads six strings then four ints in exactly the order writeToParcel writes them; moving
        // one read shifts every later value into the wrong field.
        mVideoUrl = parcel.readString();
        mWebUrl = parcel.readString();
        mPageTitle = parcel.readString();
        mVideoName = parcel.readString();
        mVideoCookie = parcel.readString();
        mUA = parcel.readString();
        mLastPlayTime = parcel.readInt();
        mPlayType = parcel.readInt();
        mHasPrevious = parcel.readInt();
        mHasNext = parcel.readInt();
    }

    public int describeContents()
    {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(mVideoUrl);
        parcel.writeString(mWebUrl);
        parcel.writeString(mPageTitle);
        parcel.writeString(mVideoName);
        parcel.writeString(mVideoCookie);
        parcel.writeString(mUA);
        parcel.writeInt(mLastPlayTime);
        parcel.writeInt(mPlayType);
        parcel.writeInt(mHasPrevious);
        parcel.writeInt(mHasNext);
    }
}
