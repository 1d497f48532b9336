/*
 * Rebuilds PlayListItem objects from a parcel for PlayListItem.CREATOR, which createTypedArrayList
 * uses on both binder interfaces.
 */
package com.tencent.qqbrowsertv.service;

import android.os.Parcel;
import android.os.Parcelable;

final class PlayListItemCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new PlayListItem(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PlayListItem[size];
    }

}
