/*
 * Rebuilds VideoBasic objects from parcels for VideoBasic.CREATOR, using the byte overload to
 * reach the private Parcel constructor.
 */
package com.tencent.qqbrowsertv.video;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoBasicCreator implements Parcelable.Creator {
    VideoBasicCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new VideoBasic(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int i) {
        // The array has size i, and every entry starts as null.
        return new VideoBasic[i];
    }
}
