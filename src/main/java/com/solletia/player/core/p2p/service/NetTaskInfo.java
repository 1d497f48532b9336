/*
 * Holds one P2P task's state and carries it across binder calls as a Parcelable. The query methods
 * in P2PJniWrapper pass fresh instances to native code, then call getHash to tell filled entries
 * from empty ones. writeToParcel and readFromParcel must list the fields in the same order and
 * with the same types. That includes the owner, privacy flag, history time and last-play date
 * reached through the inherited getters and setters. The decoded hash and short name are cached on
 * first use.
 */
package com.solletia.player.core.p2p.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Date;

/**
 * 与JNI层共享的网络任务信息体。
 */
public class NetTaskInfo extends TaskInfoBase implements Parcelable {
    /**
     * Fixed 40-byte buffer that native code and readFromParcel fill in place.
     */
    public byte[] hash = new byte[40];					// 任务的HASH
    public long filelen;				// 使用64位。整个点播任务的所有资源文件总和。
    public long totaldownload;		// 使用64位。点播过的累计字节。
    
    public int  uploadlen;			// 已上传长度
    public int  downloadlen;			// 已下载长度
    public int  uploadrate;			// 上传速度。(字节/秒)
    public int  downloadrate;			// 下载速度。(字节/秒)
    public byte uploadlimit;		    // 本任务是否使用上传带宽限制。
    public byte status;				// 任务状态
    public byte npeers;				// 连接节点数
    public byte tasktype;				// 任务类型
    public long  createTime;			// 创建时间（相对时间秒数）。创建任务并添加到列表的时间。
    public short  files;				// 点播任务所含文件总数
    public byte   bCheckKey;          // 校验key
    public byte[] szReserved = new byte[3];            // 保留
    public String szFileName;         // 文件名，如果为复合点播任务, 则为filelist中添加的第一次点播的文件集文件名
    
    public int duration;			// 时长（单位毫秒）
	public int width;				// 视频的宽
	public int height;	 			// 视频的高
	public int bitrate;			// 码率(码流)
	
	public int fromType;
	
	public int vipAccDownload;        // 加速下载字节数
	public int vipAccTotalDownload;   // 加速下载累积字节数
	public int vipAccDownloadSpeed;   // 加速下载速率
	public byte vipAccStatus;           // 加速状态
    public byte vipAccExistFlag;  // VIP加速HASH任务是否存在：1：存在， 0： 不存在
	
	/**
	 * Caches for the decoded hash and short name; each is built once and not rebuilt when hash or
	 * szFileName change later.
	 */
	private String strHash = null;
	private String strName = null;
	
	public String getHash()
    {
        // A null, empty or zero-first-byte buffer counts as no task, so the method returns null;
        // P2PJniWrapper relies on this to skip unfilled slots.
        if (hash == null || hash.length == 0 || hash[0] == 0)
        {
            return null;
        }
        if (strHash == null)
        {
            // Decodes every byte of the array with the platform default charset and keeps the
            // result.
            strHash = new String(hash);
        }
        return strHash;
    }
	
	@Override
	public String getName()
	{
		// The name is the last path segment of szFileName, so "/sdcard/a/movie.mp4" gives
		// "movie.mp4" and a null szFileName gives ""; if the lookup throws, the raw szFileName is
		// used.
		if (strName == null)
		{
			try {
				strName = this.getSimpleFileName(this.szFileName);
			} catch (Exception e) {
				strName = this.szFileName;
			}
		}
		
		return strName;
	}
	
	public String getSimpleFileName(String simpleFileName) {
		String strFileName = "";
		// Null or empty input gives an empty string rather than null.
		if(simpleFileName != null && !"".equals(simpleFileName)){
			// 取文件名
			File file = new File(simpleFileName);				
			strFileName = file.getName();
		}		
		return strFileName;		
	}
		
    public NetTaskInfo()
    {
    }

    /**
     * Used by CREATOR; the field order comes from readFromParcel.
     */
    public NetTaskInfo(Parcel source)
    {
        readFromParcel(source);
    }
	
	/**
	 * Stores the arrays by reference, so later changes the caller makes show through; duration,
	 * width, height, bitrate and fromType keep their defaults.
	 */
	public NetTaskInfo(byte[] hash,
			long filelen,				// 使用64位。整个点播任务的所有资源文件总和。
            long totaldownload,		// 使用64位。点播过的累计字节。
            int  uploadlen,			// 已上传长度
            int  downloadlen,			// 已下载长度
		    int  uploadrate,			// 上传速度。(字节/秒)
		    int  downloadrate,			// 下载速度。(字节/秒)
        	byte uploadlimit,		    // 本任务是否使用上传带宽限制。
		    byte status,				// 任务状态
		    byte npeers,				// 连接节点数
		    byte tasktype,				// 任务类型
		    long  createTime,			// 创建时间（相对时间秒数）。创建任务并添加到列表的时间。
		    short  files,				// 点播任务所含文件总数
            byte   bCheckKey,          // 校验key
            byte[] szReserved,          // 保留
		    String szFileName,          // 文件名，如果为复合点播任务, 则为filelist中添加的第一次点播的文件集文件名
		    
		    int vipAccDownload,        // 加速下载字节数
            int vipAccTotalDownload,   // 加速下载累积字节数
            int vipAccDownloadSpeed,   // 加速下载速率
            byte vipAccStatus,           // 加速状态
		    byte vipAccExistFlag      // VIP加速HASH任务是否存在：1：存在， 0： 不存在
		    ) {
		
		this.hash = hash;
		this.filelen = filelen;
		this.totaldownload = totaldownload;
		this.uploadlen = uploadlen;
		this.downloadlen = downloadlen;
		this.uploadrate = uploadrate;
		this.downloadrate = downloadrate;
		this.uploadlimit = uploadlimit;
		this.status = status;
		this.npeers = npeers;
		this.tasktype = tasktype;
		this.createTime = createTime;
		this.files = files;
		this.bCheckKey = bCheckKey;
		this.szReserved = szReserved;
		this.szFileName = szFileName;
		this.vipAccDownload = vipAccDownload;
        this.vipAccTotalDownload = vipAccTotalDownload;
        this.vipAccDownloadSpeed = vipAccDownloadSpeed;
        this.vipAccStatus = vipAccStatus;
		this.vipAccExistFlag = vipAccExistFlag;
	}
	
	@Override
	public String toString()
	{
		String str = "";
		str += "hash=" + new String(hash);
		str += " filelen=" + filelen;
		str += " totaldownload=" + totaldownload;
		str += " uploadlen=" + uploadlen;
		str += " downloadlen=" + downloadlen;
		str += " uploadrate=" + uploadrate;
		str += " downloadrate=" + downloadrate;
		str += " uploadlimit=" + uploadlimit;
		str += " status=" + status;
		str += " npeers=" + npeers;
		str += " tasktype=" + tasktype;
		str += " createTime=" + createTime;
		str += " files=" + files;
		str += " bCheckKey=" + bCheckKey;
		str += " szReserved=" + new String(szReserved);
		str += " szfileName=" + this.szFileName;
		return str;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format; readFromParcel reads the same fields in the same order,
		// and any new field must be added to both methods at the same position.
		dest.writeByteArray(hash);
		dest.writeLong(filelen);
		dest.writeLong(totaldownload);
		dest.writeInt(uploadlen);
		dest.writeInt(downloadlen);
		dest.writeInt(uploadrate);
		dest.writeInt(downloadrate);
		dest.writeByte(uploadlimit);
		dest.writeByte(status);
		dest.writeByte(npeers);
		dest.writeByte(tasktype);
		dest.writeLong(createTime);
		// files is widened to an int for the parcel and narrowed back to a short when read.
		dest.writeInt(files);
		dest.writeByte(bCheckKey);
		dest.writeByteArray(szReserved);
		dest.writeString(szFileName);
		dest.writeInt(duration);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(bitrate);
		dest.writeInt(fromType);

		dest.writeString(getOwner());
		dest.writeInt(getIsPriv());
		dest.writeInt(getHistoryTime());
		// The last-play date is written as a Serializable, so both null and a Date round-trip.
		dest.writeSerializable(getLastPlayTime());
		
		dest.writeInt(vipAccDownload);
		dest.writeInt(vipAccTotalDownload);
		dest.writeInt(vipAccDownloadSpeed);
		dest.writeByte(vipAccStatus);
		dest.writeByte(vipAccExistFlag);
	}
	
    public static final Parcelable.Creator<NetTaskInfo> CREATOR
    = new Parcelable.Creator<NetTaskInfo>() {
    	@Override
		public NetTaskInfo createFromParcel(Parcel source) {
			return new NetTaskInfo(source);
		}

		@Override
		public NetTaskInfo[] newArray(int size) {
			return new NetTaskInfo[size];
		}
    };

    public void readFromParcel(Parcel source) {
        // Reads into the existing 40-byte array, so the writer must have sent an array of exactly
        // that length or Parcel throws.
        source.readByteArray(hash);
        filelen = source.readLong();
        totaldownload = source.readLong();
        uploadlen = source.readInt();
        downloadlen = source.readInt();
        uploadrate = source.readInt();
        downloadrate = source.readInt();
        uploadlimit = source.readByte();
        status = source.readByte();
        npeers = source.readByte();
        tasktype = source.readByte();
        createTime = source.readLong();
        files = (short)source.readInt();
        bCheckKey = source.readByte();
        // szReserved is likewise filled in place and must match the sender's length, which is 3
        // bytes for a default instance.
        source.readByteArray(szReserved);
        szFileName = source.readString();
        duration = source.readInt();
        width = source.readInt();
        height = source.readInt();
        bitrate = source.readInt();
        this.fromType = source.readInt();

        setOwner(source.readString());
        setIsPriv(source.readInt());
        setHistoryTime(source.readInt());
        // The cast relies on the writer having put a Date or null here, as writeToParcel does.
        setLastPlayTime((Date) source.readSerializable());
        
        vipAccDownload = source.readInt();
        vipAccTotalDownload = source.readInt();
        vipAccDownloadSpeed = source.readInt();
        vipAccStatus = source.readByte();
        vipAccExistFlag = source.readByte();
    }
}
