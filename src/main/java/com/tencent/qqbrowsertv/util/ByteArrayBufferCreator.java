/*
 * Rebuilds ByteArrayBuffer objects from a Parcel by making an empty buffer and letting
 * readFromParcel fill it; newArray gives typed arrays.
 */
package com.tencent.qqbrowsertv.util;

import android.os.Parcel;
import android.os.Parcelable;

final class ByteArrayBufferCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		final ArrayUtils.ByteArrayBuffer buffer = new ArrayUtils.ByteArrayBuffer();
		buffer.readFromParcel(source);
		return buffer;
	}

	@Override
	public Object[] newArray(int size) {
		return new ArrayUtils.ByteArrayBuffer[size];
	}
}
