/*
 * Statistics record for a start event, adding network type, battery level and an offline flag to
 * the common fields. The constructor stamps record type 30, and toString returns the JSON form.
 * The record can also travel through an Android Parcel: writeToParcel writes type, battery status
 * and network type, and the package-private Parcel constructor reads them back.
 */
package com.solletia.plugin.core.api.mapping.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletia.player.utils.json.JsonKey;
import com.solletia.player.utils.json.ObjectSerializer;

/**
 * 统计实体参数
 */
public class StartStatParam extends CommonStatBaseParam implements Parcelable{

	static final long serialVersionUID = 7910331958479298954L;
	public static final int TYPE = 30;
	//网络类型
	private int mNetworkType = 0;
	//当前电量
	private int mBatteryStatus = 0;
	//是否离线状态
	private int mOffline = 0;
	
	public StartStatParam()
	{
		super();
		this.setType(TYPE);
	}
	
	@JsonKey(name = "77")
	public int getNetworkType() {
		return mNetworkType;
	}
	
	public void setNetworkType(int mNetworkType) {
		this.mNetworkType = mNetworkType;
	}
	
	@JsonKey(name = "78")
	public int getBatteryStatus() {
		return mBatteryStatus;
	}
	
	public void setBatteryStatus(int mBatteryStatus) {
		this.mBatteryStatus = mBatteryStatus;
	}
	
	@JsonKey(name = "12")
	public int getOffline() {
		return mOffline;
	}
	
	public void setOffline(int mOffline) {
		this.mOffline = mOffline;
	}
	
	@Override
	public String toString() {
		return ObjectSerializer.toJson(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel holds unlabelled ints, so the read order in the Parcel constructor must match
		// this write order exactly.
		dest.writeInt(this.getType());
		dest.writeInt(this.mBatteryStatus);
		dest.writeInt(this.mNetworkType);
	}
	
	public static final Parcelable.Creator<StartStatParam> CREATOR=new Parcelable.Creator<StartStatParam>(){
		@Override
		public StartStatParam createFromParcel(Parcel source) {
			return new StartStatParam(source);
		}

		@Override
		public StartStatParam[] newArray(int size) {
			return new StartStatParam[size];
		}
		
	};
	
	StartStatParam(Parcel source)
	{
		// Fields that are not in the parcel, such as the offline flag and the common fields, keep
		// their defaults in the rebuilt object.
		this.setType(source.readInt());
		this.mBatteryStatus	= source.readInt();
		this.mNetworkType = source.readInt();
	}

}
