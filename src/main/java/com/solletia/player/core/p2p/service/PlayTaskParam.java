/*
 * Parcelable bundle of play-task parameters that can cross a binder: a hash, creation time,
 * privacy flag, creation type, and a referring URL with its title. writeToParcel and
 * readFromParcel handle the fields in the same fixed order, and CREATOR rebuilds an instance
 * through the Parcel constructor.
 */
package com.solletia.player.core.p2p.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户端至P2P库所提供的播放任务参数说明
 */
public class PlayTaskParam implements Parcelable {
	/**
	 * 默认的创建类型
	 */
	public static final int CREATE_TYPE_APPLCATION = 1;
	/**
	 * 任务的hash
	 */
	public String hash;
	/**
	 * 任务创建的时间戳
	 */
	public long createTime = -1;
	/**
	 * 是否为私密任务，true:私密任务；false:非私密任务
	 */
	public boolean isPrivate = false;
	/**
	 * 任务创建的方式
	 */
	public int fromType = CREATE_TYPE_APPLCATION;
	/**
	 * 引用网址
	 */
	public String refUrl = null;
	/**
	 * 引用主题
	 */
	public String refUrlTitle = null;

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<PlayTaskParam> CREATOR = new Creator<PlayTaskParam>() {

		@Override
		public PlayTaskParam createFromParcel(Parcel source)
		{
			return new PlayTaskParam(source);
		}

		@Override
		public PlayTaskParam[] newArray(int size)
		{
			return new PlayTaskParam[size];
		}
	};

	/**
	 * Empty constructor
	 */
	public PlayTaskParam()
	{
	}

	public PlayTaskParam(Parcel source)
	{
		readFromParcel(source);
	}

	@Override
	public int describeContents()
	{
		// 0 declares that the parcelled content holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The field order here must match readFromParcel exactly; changing one without the other
		// shifts every later field.
		dest.writeString(hash);
		dest.writeLong(createTime);
		dest.writeInt(isPrivate ? 1 : 0);
		dest.writeInt(fromType);
		dest.writeString(refUrl);
		dest.writeString(refUrlTitle);
	}

	public void readFromParcel(Parcel source)
	{
		hash = source.readString();
		createTime = source.readLong();
		// Only exactly 1 reads back as true, and writeToParcel writes 1 or 0.
		isPrivate = source.readInt() == 1;
		fromType = source.readInt();
		refUrl = source.readString();
		refUrlTitle = source.readString();
	}
}
