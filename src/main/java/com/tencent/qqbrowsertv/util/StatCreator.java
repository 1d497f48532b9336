/*
 * Rebuilds FileUtils.Stat objects from a Parcel by creating a default Stat and letting its
 * readFromParcel fill it; newArray gives typed arrays.
 */
package com.tencent.qqbrowsertv.util;

import android.os.Parcel;
import android.os.Parcelable;

final class StatCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		final FileUtils.Stat stat = new FileUtils.Stat();
		stat.readFromParcel(source);
		return stat;
	}

	@Override
	public Object[] newArray(int size) {
		return new FileUtils.Stat[size];
	}
}
