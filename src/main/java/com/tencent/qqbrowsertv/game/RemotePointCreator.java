/*
 * Rebuilds RemotePoint instances from a Parcel through RemotePoint's Parcel constructor, and
 * allocates typed RemotePoint arrays for Parcel array reads.
 */
package com.tencent.qqbrowsertv.game;

import android.os.Parcel;
import android.os.Parcelable;

final class RemotePointCreator implements Parcelable.Creator {
    RemotePointCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new RemotePoint(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new RemotePoint[size];
    }
}
