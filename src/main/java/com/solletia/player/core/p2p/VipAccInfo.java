/*
 * Parcelable holder for three VIP account ints (data read, remaining account flow and play speed),
 * with a readable toString.
 */
package com.solletia.player.core.p2p;

import android.os.Parcel;
import android.os.Parcelable;

public class VipAccInfo implements Parcelable {
	/**
	 * 已读数据
	 */
	public int downloadLen;

	/***
	 * 剩余帐户流量
	 */
	public int surplusAccFlow;

	/**
	 * VIP帐户播放速度
	 */
	public int vipAccSpeed;

	public VipAccInfo() {

	}

	VipAccInfo(Parcel in) {
		// The read order must stay downloadLen, surplusAccFlow, vipAccSpeed to match
		// writeToParcel.
		downloadLen = in.readInt();
		surplusAccFlow = in.readInt();
		vipAccSpeed = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(downloadLen);
		dest.writeInt(surplusAccFlow);
		dest.writeInt(vipAccSpeed);
	}

	public static final Parcelable.Creator<VipAccInfo> CREATOR = new Parcelable.Creator<VipAccInfo>() {
		@Override
		public VipAccInfo createFromParcel(Parcel in) {
			return new VipAccInfo(in);
		}

		@Override
		public VipAccInfo[] newArray(int size) {
			return new VipAccInfo[size];
		}
	};

	/**
	 * For example, the values 10, 5 and 3 give {[downloadLen : 10][surplusAccFlow : 5][vipAccSpeed
	 * : 3]}.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{[downloadLen : ").append(downloadLen)
				.append("][surplusAccFlow : ").append(surplusAccFlow)
				.append("][vipAccSpeed : ").append(vipAccSpeed).append("]}");
		return sb.toString();
	}
}
