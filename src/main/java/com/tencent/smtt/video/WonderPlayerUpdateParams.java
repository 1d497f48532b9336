/*
 * Carries the result of a player-library update check across a Parcel: result code, update type,
 * tip text, decode type, two download links with their sizes, library version code, player type
 * and two extra ints. Callers fill it through setters. writeToParcel flattens it, and the
 * package-private Parcel constructor, reached through CREATOR, rebuilds it. Both must handle the
 * twelve fields in the same order and types, because a Parcel stores no field names.
 */
package com.tencent.smtt.video;

import android.os.Parcel;
import android.os.Parcelable;

public class WonderPlayerUpdateParams implements Parcelable{
	/**
	 * These are the values for resultCode. A new instance leaves resultCode at the int default 0,
	 * which equals RESULT_OK.
	 */
	public final static int RESULT_OK = 0;
	public final static int RESULT_FAILED = 1;
	public final static int RESULT_LOCAL = 2;
	
	public static final int PLAYER_TYPE_WONDER = 1;// 内核播放器
	/**
	 * This evaluates to 2. The default constructor sets mPlayerType to 0, which matches neither
	 * constant.
	 */
	public static final int PLAYER_TYPE_QVOD = PLAYER_TYPE_WONDER + 1;// 快播播放器 
	
	private int resultCode;
	private int mUpdateType;
	private String mTipTxt;
	private int mVideoDecodeType;
	private String mLinkByOS;
	private String mLinkByCpu;
	private int mLinkSizeByOS;
	private int mLinkSizeByCpu;
	private int mSoVersionCode;
	private int mPlayerType;

	
	// 快播播放器所使用
	private int mRequestWup;
	private int mSdkVersion; // 快播SDK的版本号

	/**
	 * Every string starts empty rather than null, so getters return "" until a setter runs.
	 * resultCode is not set here and stays 0.
	 */
	public WonderPlayerUpdateParams(){
		mUpdateType = 0;
		mTipTxt = "";
		mVideoDecodeType = 0; 
		mLinkByOS = "";
		mLinkByCpu = "";
		mLinkSizeByOS = 0;
		mLinkSizeByCpu = 0;
		mSoVersionCode = 0;
		mPlayerType = 0;
		
		mRequestWup = 0;
		mSdkVersion = 0;
	}
	
	/**
	 * Fields are read in exactly the order writeToParcel writes them. Adding, removing or
	 * reordering a field in one method but not the other shifts every later value.
	 */
	WonderPlayerUpdateParams(Parcel in){

        	resultCode = in.readInt();
		mUpdateType = in.readInt();
		mTipTxt = in.readString();
		mVideoDecodeType = in.readInt();
		mLinkByOS = in.readString();
		mLinkByCpu = in.readString();
		mLinkSizeByOS = in.readInt();
		mLinkSizeByCpu = in.readInt();
		mSoVersionCode = in.readInt();
		mPlayerType = in.readInt();
		
		mRequestWup = in.readInt();
		mSdkVersion = in.readInt();
	}
	
	
	public static final Parcelable.Creator<WonderPlayerUpdateParams> CREATOR = new WonderPlayerUpdateParamsCreator();
	
	public int getSoVersionCode(){ return mSoVersionCode; };
	public void setSoVersionCode(int versionCode) {mSoVersionCode = versionCode; };
	
	public int getResultCode() { return resultCode;};
	public void setResultCode(int value) { resultCode = value;};
	
	public int getUpdateType(){ return mUpdateType; };
	public void setUpdateType(int updateType) {mUpdateType = updateType; };
	
	public String getLinkByOS(){ return mLinkByOS; } ;
	public void setLinkByOS(String linkByOS)  {mLinkByOS = linkByOS; };
	
	public String getLinkByCpu(){ return mLinkByCpu; } ;
	public void setLinkByCpu(String mLinkByCpu)  {this.mLinkByCpu = mLinkByCpu; };
	
	
	public int getLinkSizeByOS(){ return mLinkSizeByOS; } ;
	public void setLinkSizeByOS(int linkSizeByOS)  {mLinkSizeByOS = linkSizeByOS; };
	
	public int getLinkSizeByCpu(){ return mLinkSizeByCpu; } ;
	public void setLinkSizeByCpu(int mLinkSizeByCpu)  {this.mLinkSizeByCpu = mLinkSizeByCpu; };
	
	public String getTipText(){ return mTipTxt; }; 
	public void setTipText(String tipText){ mTipTxt = tipText; };
	
	public void setDecodeType(int decodeType) {mVideoDecodeType = decodeType;};
	public int getDecodeType() {return mVideoDecodeType;};
	
	public int getPlayerType() {return mPlayerType; };
	public void setPlayerType(int playerType) {mPlayerType = playerType; };
	
	public int getRequestWup() {return mRequestWup; };
	public void setRequestWup(int requestWup) {mRequestWup = requestWup; };
	
	public int getSdkVersion() {return mSdkVersion; };
	public void setSdkVersion(int sdkVersion) {mSdkVersion = sdkVersion; };
    
	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {

        out.writeInt(resultCode);
        out.writeInt(mUpdateType);
        out.writeString(mTipTxt);
        out.writeInt(mVideoDecodeType);
        out.writeString(mLinkByOS);
		out.writeString(mLinkByCpu);
        out.writeInt(mLinkSizeByOS);
		out.writeInt(mLinkSizeByCpu);
        out.writeInt(mSoVersionCode);
		out.writeInt(mPlayerType);
	
		out.writeInt(mRequestWup);
		out.writeInt(mSdkVersion);
	}
}
