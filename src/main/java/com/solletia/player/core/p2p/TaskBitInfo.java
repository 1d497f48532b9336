/*
 * Parcelable snapshot of a task's download progress, as returned by queryBitInfo: block size and
 * count, a downloaded length split into high and low ints, speed, a reserved string and a
 * per-block bit field.
 */
package com.solletia.player.core.p2p;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;

public class TaskBitInfo implements Parcelable {
	/***
	 * 块大小
	 */
	public int blockSize;

	/***
	 * 块数量
	 */
	public int blockNum;

	/***
	 * 已下载长度，高位
	 */
	public int hiDownLoadlen;

	/**
	 * 已下载长度，低位
	 */
	public int loDownLoadLen;

	/**
	 * 下载速度
	 */
	public int downLoadSpeed;

	/**
	 * 预留字段
	 */
	public String szReserved;

	/***
	 * 块标记位
	 */
	public BitSet szBitField= new BitSet();

	public TaskBitInfo() {

	}

	TaskBitInfo(Parcel in) {
		blockSize = in.readInt();
		blockNum = in.readInt();
		hiDownLoadlen = in.readInt();
		loDownLoadLen = in.readInt();
		downLoadSpeed = in.readInt();
		szReserved = in.readString();
		// The read order here must match writeToParcel field for field; the BitSet is sent as a
		// Java-serialized object and cast back on this side.
		szBitField = (BitSet) in.readSerializable();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(blockSize);
		dest.writeInt(blockNum);
		dest.writeInt(hiDownLoadlen);
		dest.writeInt(loDownLoadLen);
		dest.writeInt(downLoadSpeed);
		dest.writeString(szReserved);
		dest.writeSerializable(szBitField);
	}

	public static final Parcelable.Creator<TaskBitInfo> CREATOR = new Parcelable.Creator<TaskBitInfo>() {
		@Override
		public TaskBitInfo createFromParcel(Parcel in) {
			return new TaskBitInfo(in);
		}

		@Override
		public TaskBitInfo[] newArray(int size) {
			return new TaskBitInfo[size];
		}
	};
}
