/*
 * Supplies the Parcelable creator for WonderPlayerUpdateParams, delegating to its Parcel
 * constructor and building typed arrays of the requested size.
 */
package com.tencent.smtt.video;

import android.os.Parcel;
import android.os.Parcelable;

class WonderPlayerUpdateParamsCreator implements Parcelable.Creator<WonderPlayerUpdateParams>{

	@Override
	public WonderPlayerUpdateParams createFromParcel(Parcel source) {
		return new WonderPlayerUpdateParams(source);
	}

	@Override
	public WonderPlayerUpdateParams[] newArray(int size) {
		return new WonderPlayerUpdateParams[size];
	}
	
}
