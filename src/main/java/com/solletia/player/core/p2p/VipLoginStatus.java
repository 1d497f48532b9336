/*
 * Parcelable VIP login record holding a session ID, a login flag and a user name; it can be built
 * from a parcel or refilled in place by readFromParcel.
 */
package com.solletia.player.core.p2p;

import android.os.Parcel;
import android.os.Parcelable;

public class VipLoginStatus implements Parcelable {
	/***
	 * SessionID
	 */
	public String szSessionID;

	/**
	 * 用户状态，false 为注销 true为登陆
	 */
	public boolean szIsLogin;

	/**
	 * 用户名
	 */
	public String szUserName;

	public VipLoginStatus() {

	}

	VipLoginStatus(Parcel in) {
		// The flag is sent as an int: only 1 reads back as true, so 0 or any other value means
		// logged out.
		int login = in.readInt();
		szIsLogin = (login == 1);
		szSessionID = in.readString();
		szUserName = in.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(szIsLogin ? 1 : 0);
		dest.writeString(szSessionID);
		dest.writeString(szUserName);
	}

	/**
	 * Must read the same layout as the constructor and writeToParcel: the flag, then the session
	 * ID, then the user name.
	 */
	public void readFromParcel(Parcel in) {
		int login = in.readInt();
		szIsLogin = (login == 1);
		szSessionID = in.readString();
		szUserName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<VipLoginStatus> CREATOR = new Parcelable.Creator<VipLoginStatus>() {
		public VipLoginStatus createFromParcel(Parcel in) {
			return new VipLoginStatus(in);
		}

		public VipLoginStatus[] newArray(int size) {
			return new VipLoginStatus[size];
		}
	};
}
