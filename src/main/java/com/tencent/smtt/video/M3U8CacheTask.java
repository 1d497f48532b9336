/*
 * Caches an HLS (M3U8) stream as a playlist plus one file per segment, and serves its bytes to a
 * player. start downloads the playlist to a temp file, and the first onHttpCompletion parses it:
 * it follows a variant entry if the first element carries a bandwidth, otherwise it fills
 * async_SegmentList. Segment downloads are then chained: each completion calls downloadM3U8Seg to
 * launch more, either several in parallel for an offline download or one at a time near the read
 * position for playback. fillBuffer and fillBufferForPic read cached segment files, or open a
 * direct connection when a segment cannot be stored. When every segment is present, writeLocalM3U8
 * writes a playlist that points at the local files. mFlagDownloadM3U8 holds the phase, seekLock
 * guards the fill position and downloadingSegmentLock guards the segment currently being fetched.
 */
package com.tencent.smtt.video;

import android.util.SparseArray;

import com.tencent.smtt.util.FileUtils;
import com.tencent.smtt.util.Logger;
import com.tencent.smtt.util.Md5Util;
import com.tencent.qqbrowsertv.util.StringUtils;
import com.tencent.smtt.video.m3u8.Element;
import com.tencent.smtt.video.m3u8.ParseException;
import com.tencent.smtt.video.m3u8.PlayList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Segment status constants, pauseFlag, mDownloadTaskObject, mWonderPlayerObject and the fill and
 * picture read positions with their locks are not declared here; this class uses them from its
 * superclass hierarchy. A task with mDownloadTaskObject and no player runs in offline mode, and a
 * task with a player runs in playback mode.
 */
public class M3U8CacheTask extends WonderCacheTask
{
	/**
	 * Segment files are named section index plus this suffix, for example 3.ts, inside the working
	 * folder.
	 */
	private static final String M3U8_SEG_SUFFIX = ".ts";
	/**
	 * Local playlist files are always named 0 plus this suffix (see getLocalM3U8File).
	 */
	private static final String DL_LOCAL_M3U8_SUFFIX = ".lm3u8";
	/**
	 * Open only between createLocalM3U8File and writeEndM3U8, or until the error path closes it;
	 * each write helper does nothing while it is null.
	 */
	private RandomAccessFile mLocalM3U8File = null;
	/**
	 * Picks the branch taken by onHttpError and onHttpCompletion; fillBuffer on segment -1 polls
	 * while it is 1.
	 */
	private int mFlagDownloadM3U8 = 1;// 下载中=1，下载有错=-1，下载完毕=0
	/**
	 * Base used to resolve relative segment and variant URIs; setUrl replaces it after a jump or a
	 * variant choice.
	 */
	private URI mM3U8BaseURI = null;
	/**
	 * Sum of segment durations, later truncated to an int for the target-duration tag.
	 */
	private double mTotalDuration = 0;
	private final static String TAG = "M3U8CacheTask";
	/**
	 * Keys are section indexes appended in order from 0, so get(i) with i from 0 to size-1 returns
	 * section i; values are M3U8CacheSegment.
	 */
	private SparseArray async_SegmentList = new SparseArray();
	/**
	 * Last segment launched for download; seek, pause and stopFillBuffer stop it. Guarded by
	 * downloadingSegmentLock.
	 */
	private M3U8CacheSegment mDownloadingSegment = null;
	/**
	 * Loop cap for fillBuffer; with 100 ms sleeps the 40-second clock check ends a wait long
	 * before 65535 iterations.
	 */
	private static int MaxFillbufferTryTimes = 0xFFFF;
	protected Lock downloadingSegmentLock = new ReentrantLock();
	/**
	 * Segment whose connection was opened by fillBufferForPic, kept apart from mDownloadingSegment
	 * so picture reads do not disturb playback downloads.
	 */
	private M3U8CacheSegment mDownloadSegForPic = null;
	protected Lock downloadSegForPicLock = new ReentrantLock();
	/**
	 * Set in fillBuffer when a segment failed with error code 5 or 2; while set, fillBuffer
	 * streams segments through bufferModelFillBuffer instead of starting file downloads. It is
	 * cleared only when a fillBuffer call finds more than 100 MB free.
	 */
	private boolean mFlagNoSpace = false;// if find unexpected no space than write this flag to be true
	/**
	 * Temp playlist file inside mCachePath; it holds the master or media playlist being parsed.
	 */
	private String mTempM3u8FileName = "temp.m3u8";
	/**
	 * Offline mode only: segment downloads in flight. It rises after each launch and falls in
	 * onHttpCompletion, and downloadM3U8Seg stops launching at MaxThreadNum.
	 */
	private int nowDownloadNum = 0;
	/**
	 * Guards nowDownloadNum and the downloaded byte and segment counters updated on completion.
	 */
	private final Object mCountLock = new Object();

	public M3U8CacheTask(String url, String fileFullName, String tag)
	{
		super(url, fileFullName, tag);
		// The playlist URL also serves as the first base for resolving relative entries.
		if(mM3U8BaseURI == null)
			mM3U8BaseURI = URI.create(url);
	}

	/**
	 * A zero-length finished file is deleted and counted as absent, so start downloads the stream
	 * again instead of reporting an empty file.
	 */
	@Override
	public boolean isFileExist()
	{
		File file = super.getExistedFile();
		boolean ret = false;
		if(file != null && file.exists())
		{
			if(file.length() == 0)
			{
				file.delete();
			}	
			else
			{
				ret = true;
			}
		}
		
		return ret;
	}
	
	public boolean isTempM3u8FileExist()
	{
		return (new File(mCachePath, mTempM3u8FileName)).exists();
	}

	/**
	 * With a finished file present, only the size is reported. Otherwise all counters are reset
	 * and the playlist download starts with the task itself as tag, so its completion arrives in
	 * onHttpCompletion while mFlagDownloadM3U8 is 1.
	 */
	protected void start()
	{
		mIsSupportResume = true;
		if(mCacheTaskListener != null)
			mCacheTaskListener.onCacheSupportResume(this, mIsSupportResume);
		
		Logger.log(TAG, "start() mCachePath=" + mCachePath + ",file=" + mFileName);
		
		if(isFileExist())
		{
			mFileSize = mDownloadedSize;
		}
		else
		{
			Logger.log(TAG, "mCachePath=" + mCachePath + ",file=" + mFileName);
			
			if(mCacheTaskListener != null)
				mCacheTaskListener.onCacheSupportResume(this, mIsSupportResume);
			
			// Reports -1 to the listener, since the total size stays unknown until every segment
			// is in.
			makeSureFileSize(-1);

			async_SegmentList.clear();
			// 先下载M3u8文件
			Logger.log(TAG, "start download m3u8 file mURL=" + mURL);
			mFlagDownloadM3U8 = 1;
			mFileSize = -1;
			mDownloadedSize = 0;
			mDownloadedSegments = 0;
			mTotalDuration = 0;
			
			// A stale temp playlist is removed so finishM3U8Download cannot parse an old copy if
			// the new download fails.
			File f = new File(mCachePath + "/" + mTempM3u8FileName);
			if(f.exists())
			{
				f.delete();
			}

			// -1 marks that no segment has been launched yet.
			mDownloadSegNum = -1; // reset to receive this is the 1st TS
									// downloading report
			mDownloadingSegment = null;
			// Passing this task as owner lets onHttpError and onHttpCompletion treat segTag as the
			// task during the playlist phase.
			VideoStreamDownloader.download(M3U8CacheTask.this, mURL, mCachePath+"/"+mTempM3u8FileName, 0, 0, -1, this);
		}
	}

	/**
	 * Only model 1 is acted on here, and only once segments are known. If every segment is already
	 * DOWNLOADED, the local playlist is written and size and completion are reported; otherwise
	 * downloading resumes through downloadM3U8Seg.
	 */
	public void setInDownloaderModel(int mInDownloaderModel)
	{
		super.setInDownloaderModel(mInDownloaderModel);
		if(mInDownloaderModel != 1)
			return;
		if(async_SegmentList == null || async_SegmentList.size() <= 0)
			return;
		
		boolean isOfflineFinished = true;
        for(int i = 0; i < async_SegmentList.size(); i++)
        {
        	// get(i) works as an index because keys equal section indexes.
        	M3U8CacheSegment seg = (M3U8CacheSegment)async_SegmentList.get(i);
        	if(seg.mStatus != DOWNLOADED)
        	{
        		isOfflineFinished = false;
        		break;
        	}
		}
        
        if(isOfflineFinished)
        {
        	writeLocalM3U8();
			if(mCacheTaskListener != null)
				mCacheTaskListener.onCacheFileSize(this, mFileSize);
			if(mCacheTaskListener != null)
				mCacheTaskListener.onCacheCompletion(this, mDownloadedSize, mFileSize);
        }
        else
        {
        	downloadM3U8Seg();
        }
	}

	/**
	 * After the base class handles the jump, relative entries resolve against mJumpUrl.
	 */
	@Override
	public void onJumpUrl(String url)
	{
		Logger.log(TAG, "onJumpUrl jumUrl:" + url);
		super.onJumpUrl(url);
		setUrl(mJumpUrl);
	}

	/**
	 * Segment errors are recorded only if the segment was not stopped by seek or pause and the
	 * task is not stopping, so a deliberate stop is not reported as a failure. File cleanup and
	 * the next launch happen in onHttpCompletion.
	 */
	@Override
	public void onHttpError(Object segTag, int errorCode)
	{
		Logger.log(TAG, "onHttpError owner=" + segTag + ",errorCode=" + errorCode);
		// During the playlist phase segTag is the task, so only the flag and the task's error code
		// are set. The following completion callback then takes the error branch.
		if(mFlagDownloadM3U8 == 1)
		{
			mFlagDownloadM3U8 = -1;
			mErrorCode = errorCode;

		} 
		else
		{
			// Outside the playlist phase every download is launched with its segment as owner.
			M3U8CacheSegment seg = (M3U8CacheSegment)segTag;
			if(seg.mStatus != STOPPED && !hasStopDownload())
			{
				seg.mStatus = DOWNLOADERROR;
				seg.mErrorCode = errorCode;
			}
		}
	}

	/**
	 * Progress is reported per whole segment from onHttpCompletion instead.
	 */
	@Override
	public void onHttpProgress(Object segTag, long reportSize, long fileLen)
	{

	}

	/**
	 * Dispatches on mFlagDownloadM3U8: 0 handles a finished segment, 1 parses the downloaded
	 * playlist, and -1 reports the playlist error. mDownloadingSegment is cleared first because
	 * the finished transfer is no longer running.
	 */
	@Override
	public void onHttpCompletion(Object segTag, long downloadSize, long fileLen, boolean retry)
	{
		Logger.log(TAG,"onHttpCompletion owner=" + segTag + ",loadedBytes=" + downloadSize + ",totalBytes=" + fileLen + ",needDelete=" + retry);
		downloadingSegmentLock.lock();
		mDownloadingSegment = null;
		downloadingSegmentLock.unlock();

		if(mFlagDownloadM3U8 == 0)
		{
			// In offline mode a finished transfer frees one of the MaxThreadNum slots.
			if((mWonderPlayerObject == null) && (mDownloadTaskObject != null)){
				synchronized(mCountLock)
				{
					if(nowDownloadNum>0)
						nowDownloadNum--;
				}
			}
			
			
			M3U8CacheSegment seg = (M3U8CacheSegment) segTag;
			Logger.log(TAG, "onHttpCompletion download TS mCurrentDownloadSeg="
											+ mDownloadSegNum + ",segment.mSectionId="
											+ seg.mSectionId);
			File file = null;
			file = new File(seg.mFileFolderPath, seg.mFileName);
			
			// 如果出错或收到删除信号,删除该缓存文件
			if(seg.mStatus == DOWNLOADERROR || retry)
			{
				mDownloadStatus = DOWNLOADERROR;

				if(file.exists())
				{
					file.delete();
				}
				
				updateCostTime();
				if(mCacheTaskListener != null  && seg.mStatus == DOWNLOADERROR )
				{

						// Only the offline downloader is told, and not while paused.
						if(mDownloadTaskObject != null && !pauseFlag)
							mCacheTaskListener.onCacheErrorToDownload(this, seg.mErrorCode);

				}
				
				// 保存配置文件,确保存在
				writeConfigFile(false);
				
				if(seg.mStatus == STOPPED)
				{
					Logger.log(TAG, "onHttpCompletion() ths TS has been Stopped");
					seg.mStatus = NOT_DOWNLOAD;
					
					if(mDownloadTaskObject == null || mWonderPlayerObject != null)
					{
						Logger.log(TAG, "onHttpCompletion() will NEW download next TS");
						return;
					}
				}
			}
			
			// an incomplete segment file is discarded
			if(fileLen > 0 && fileLen > downloadSize
					&& file.exists())
				file.delete();
			
			if(!file.exists())
			{
				// no file exists, so download this section again
				Logger
						.log(TAG, "onHttpCompletion() downloadM3U8Seg() wrong mSectionId="+seg.mSectionId);
				
				// downloadM3U8Seg picks the next segment by status, not necessarily this one.
				downloadM3U8Seg();
			}
			else
			{
				seg.mStatus = DOWNLOADED;
				Logger.log(TAG, "onHttpCompletion mSegment=" + seg
												+ ",mSectionId=" + seg.mSectionId
												+ ",mStatus==DOWNLOADED");
				synchronized(mCountLock)
				{
					// Byte and segment counts feed mFileSize and the progress percentages.
					mDownloadedSize += downloadSize;
					mDownloadedSegments += 1;
				}

				// report download progress
				updateDownloadingPercent();
				
				// Example: with 12 segments, the completion that brings mDownloadedSegments to 12
				// writes the local playlist instead of launching more.
				if(mDownloadedSegments >= async_SegmentList.size())
				{
					writeLocalM3U8();
				}
				else
				{
					Logger.log(TAG, "onHttpCompletion() downloadM3U8Seg() now to download Next TS");
					downloadM3U8Seg();
				}
			}
			
		}
		else if(mFlagDownloadM3U8 == 1)
		{
			// 下载完成下载M3U8
			mDownloadSegNum = 0; // reset to receive this is the 1st TS
									// downloading report
			int ret = 0;
			try
			{
				// finishM3U8Download returns 1 once segments are parsed, 0 on failure, and -1 when
				// it has started downloading a chosen variant playlist. With -1 the phase stays 1,
				// so the next completion parses the variant.
				ret = finishM3U8Download();
				if(ret == 1)
				{
					mFlagDownloadM3U8 = 0;
					Logger.log(TAG, "onHttpCompletion() downloadM3U8Seg() now to download ts");
					updateDownloadingPercent();
					downloadM3U8Seg();
				}
			}
			catch(Exception e)
			{
				Logger.logException(TAG, e);
			}
			
			// ret also stays 0 when finishM3U8Download throws.
			if(ret == 0)
			{
				Logger.log(TAG, "onHttpCompletion parse M3U8 wrong");
				mDownloadStatus = DOWNLOADERROR;
				mErrorCode = 11;// M3U8 parse wrong
				if(mCacheTaskListener != null)
				{
					if(mDownloadTaskObject != null)
						mCacheTaskListener.onCacheErrorToDownload(this, mErrorCode);
					if(mWonderPlayerObject != null)
						mCacheTaskListener.onCacheErrorToWonderPlayer(this, mErrorCode);
				}
				
				
			}
			else if(ret == 1)
			{
				// The config file is set up only after segment downloads have been launched.
				initConfigFile();
			}

		} 
		else
		{
			// Error phase: mErrorCode was already stored by onHttpError, and the partial playlist
			// is removed.
			File file = new File(mCachePath,mTempM3u8FileName);
			mDownloadStatus = DOWNLOADERROR;
			if(file.exists())
			{
				file.delete();
			}
			
			if(mCacheTaskListener != null)
			{
				if(mDownloadTaskObject != null)
					mCacheTaskListener.onCacheErrorToDownload(this, mErrorCode);
				if(mWonderPlayerObject != null)
					mCacheTaskListener.onCacheErrorToWonderPlayer(this, mErrorCode);
			}
		
		}
	}

	/**
	 * mDownloadPercent counts all downloaded segments, while mBufferedPercent ends at the last
	 * segment of the unbroken DOWNLOADED run starting at the fill position. Example: 10 segments,
	 * fill at 3, segments 3 and 4 done, 5 missing gives download-based X% and buffered
	 * (4+1)*100/10 = 50; if segment 3 is missing, buffered is (2+1)*100/10 = 30.
	 */
	public void updateDownloadingPercent()
	{
		if(mCacheTaskListener != null && mNumOfSegments > 0 && mDownloadedSegments >= 0)
		{
			mDownloadPercent = ((mDownloadedSegments * 100) / mNumOfSegments);
			
			seekLock.lock();
			int fillBufferSegIndex = 0;
			// A fill position of -1, where the playlist itself is read, or one past the end counts
			// from segment 0.
			if(mFillbufferSegNum >= 0 && mFillbufferSegNum < mNumOfSegments)
				fillBufferSegIndex = mFillbufferSegNum;
			seekLock.unlock();
			
			int lastContinueDownloadSegNum = fillBufferSegIndex - 1;
			for(int i=fillBufferSegIndex;i<mNumOfSegments;i++)
			{
				M3U8CacheSegment seg = ((M3U8CacheSegment)async_SegmentList.get(i));
				
				if(seg.mStatus != DOWNLOADED)
				{
					break;
				}
				else
				{
					lastContinueDownloadSegNum = seg.mSectionId;
				}
			}
			
			if(lastContinueDownloadSegNum >= -1)
				mBufferedPercent = ((lastContinueDownloadSegNum + 1) * 100) / mNumOfSegments;
			
			if(mDownloadPercent > 100)
				mDownloadPercent = 100;
			
			if(mBufferedPercent > 100)
				mBufferedPercent = 100;
			
			mCacheTaskListener.onCacheProgress(this, mDownloadPercent, mDownloadedSize,mBufferedPercent);
		}
	}

	/**
	 * Offline mode launches every segment not DOWNLOADED or DOWNLOADING, in order, until
	 * MaxThreadNum transfers are in flight. Playback mode launches at most one transfer per call,
	 * starting from the fill position. Each completion calls back here, so the list drains one
	 * launch at a time, and the local playlist is written once nothing is left to fetch.
	 */
	public void downloadM3U8Seg()
	{
		if(hasStopDownload())
		{
			Logger.log(TAG, "downloadM3U8Seg() hasStopAll");
			return;
		}
		
		if(mWonderPlayerObject == null && mDownloadTaskObject != null)
		{
			boolean isOfflineFinished = true;
			for(int i = 0; i < async_SegmentList.size(); i++)
	        {
				M3U8CacheSegment m3u8Seg = (M3U8CacheSegment)async_SegmentList.get(i);
				if(m3u8Seg.mStatus == DOWNLOADED)
				{
					continue;
				}
				else if(m3u8Seg.mStatus == DOWNLOADING)
				{
					Logger.log(TAG, "downloadM3U8Seg() the TS is downloading mSectionId=" + m3u8Seg.mSectionId);
					isOfflineFinished = false;
					continue;
				}
				else
				{
					// The cap is checked before each launch; later completions call this method
					// again to fill freed slots.
					if(nowDownloadNum >= MaxThreadNum)
					{
						Logger.log(TAG, "downloadM3U8Seg() nowDownloadNum="+nowDownloadNum+",MaxThreadNum="+MaxThreadNum);
						return;
					}
					
					downloadingSegmentLock.lock();
					m3u8Seg.mStatus = DOWNLOADING;
					Logger.log(TAG, "downloadM3U8Seg() 1 + mSegment=" + m3u8Seg + ",mDownloadSegNum="+ mDownloadSegNum);
					mDownloadingSegment = m3u8Seg;
					mDownloadSegNum = m3u8Seg.mSectionId;
					downloadingSegmentLock.unlock();

					Logger.log(TAG, "downloadM3U8Seg() mSegment.mSectionId="+ mDownloadSegNum);
					VideoStreamDownloader.download(m3u8Seg, m3u8Seg.mURI.toString(),
							mCachePath + "/" + m3u8Seg.mFileName, 0, 0, -1, M3U8CacheTask.this);
					synchronized(mCountLock)
					{
						nowDownloadNum++;
					}
					// Reaching the cap ends this scan without marking the download finished.
					if(nowDownloadNum >= MaxThreadNum)
						return;				
					Logger.log(TAG, "downloadM3U8Seg() will find next TS to download");
					isOfflineFinished = false;
				}
	        }
			
			// True only when every segment was DOWNLOADED during this scan.
			if(isOfflineFinished)
			{
				writeLocalM3U8();
			}
		}
		else if(mWonderPlayerObject != null)
		{
			// Nothing starts while paused or before the playlist is parsed.
			if(pauseFlag || async_SegmentList.size() == 0)
			{
				Logger.log(TAG, "downloadM3U8Seg() pauseFlag=" + pauseFlag + 
						",async_SegmentList.size()"+ async_SegmentList.size());
				return;
			}

			int tempFillbufferSegIndex = 0;
			int startSegIndex = 0;
			
			seekLock.lock();
			// Fill segment -1 starts at 0, and an out-of-range fill position starts the scan at
			// the last segment.
			if(mFillbufferSegNum < async_SegmentList.size())
			{
				tempFillbufferSegIndex = mFillbufferSegNum;
				if(tempFillbufferSegIndex == -1)
					tempFillbufferSegIndex = 0;
				startSegIndex = tempFillbufferSegIndex;
			}
			else
			{
				Logger.log(TAG, 
						"downloadM3U8Seg() wrong mFillbufferSegNum=" +
						mFillbufferSegNum + 
						",SegmentList.size()=" + 
						async_SegmentList.size());
				startSegIndex = async_SegmentList.size()-1;
				tempFillbufferSegIndex = 0;
			}
			
			final int fillBufferSegIndex = tempFillbufferSegIndex;
			seekLock.unlock();
			
			for(int i = startSegIndex; i < async_SegmentList.size(); i++)
	        {
				M3U8CacheSegment m3u8Seg = (M3U8CacheSegment)async_SegmentList.get(i);
				if(m3u8Seg.mStatus == DOWNLOADED)
				{
					continue;
				} 
				else if( (mDownloadTaskObject == null) && ((i-fillBufferSegIndex) > BufferSegNum) )
				{
					return;
				}
				else if(m3u8Seg.mStatus == DOWNLOADING || m3u8Seg.mStatus == STOPPED)
				{
					return;
				} 
				else
				{
					downloadingSegmentLock.lock();
					m3u8Seg.mStatus = DOWNLOADING;
					Logger.log(TAG, "downloadM3U8Seg 2 mSegment=" + m3u8Seg + ",mDownloadSegNum=" + mDownloadSegNum);
					mDownloadingSegment = m3u8Seg;
					mDownloadSegNum = m3u8Seg.mSectionId;
					downloadingSegmentLock.unlock();
					
					Logger.log(TAG, "downloadM3U8Seg() mSegment.mSectionId="+ mDownloadSegNum);
					VideoStreamDownloader.download(m3u8Seg, m3u8Seg.mURI.toString(),
							mCachePath + "/" + m3u8Seg.mFileName, 0, 0, -1, M3U8CacheTask.this);
					return;
				}
	        }

			// Reached only when everything from the start index to the end is DOWNLOADED; with an
			// offline task attached, gaps before the fill position are fetched next, then the
			// local playlist is written.
			if(mDownloadTaskObject != null)
			{
		        for(int i = 0; i < async_SegmentList.size(); i++)
		        {
					M3U8CacheSegment m3u8Seg = (M3U8CacheSegment)async_SegmentList.get(i);
					if(m3u8Seg.mStatus == DOWNLOADED)
					{
						continue;
					} 
					else if(m3u8Seg.mStatus == DOWNLOADING)
					{
						return;
					} 
					else
					{
						downloadingSegmentLock.lock();
						m3u8Seg.mStatus = DOWNLOADING;
						Logger.log(TAG, "downloadM3U8Seg() mSegment=" + m3u8Seg + ",mDownloadSegNum=" + mDownloadSegNum);
						mDownloadingSegment = m3u8Seg;
						mDownloadSegNum = m3u8Seg.mSectionId;
						downloadingSegmentLock.unlock();
						
						VideoStreamDownloader.download(m3u8Seg, m3u8Seg.mURI.toString(),
								mCachePath + "/" + m3u8Seg.mFileName, 0, 0, -1, M3U8CacheTask.this);
						return;
					}
		        }
		        
		        writeLocalM3U8();
			}
		}
	}

	/**
	 * Synchronized because several completion callbacks can reach it. The file gets a header, a
	 * target duration and one entry per downloaded segment, and in offline mode it replaces the
	 * final file. On IOException the error code is 2 if less than 4096 bytes are free, otherwise
	 * 5; the partial files and the final file are deleted and finishDownloadTask is skipped.
	 */
	public synchronized void writeLocalM3U8()
	{
		mFileSize = mDownloadedSize;
		updateCostTime();
		writeConfigFile(false);
		M3U8CacheSegment mSegment;
		
		File dlLocalM3U8File = getLocalM3U8File(mCachePath);
		
		// The writers append at the current file length, so an old file would leave stale entries.
		if(dlLocalM3U8File.exists())
			dlLocalM3U8File.delete();
		
		try
		{
			Logger.log(TAG, "writeLocalM3U8() have downloaded all TSs now create localm3u8");
			
			createLocalM3U8File();
			
			writeBeginM3u8();

			// Example: 125.6 seconds in total is written as 125.
			writeTargetDurationM3U8((int)mTotalDuration);
			
			for(int i = 0; i < async_SegmentList.size(); i++)
			{
				mSegment = (M3U8CacheSegment) async_SegmentList.get(i); 

				// Segments that are not DOWNLOADED are left out of the written list.
				if(mSegment.mStatus != DOWNLOADED)
				{
					Logger.log(TAG, "sam wrong in write M3u8LocalFile !!!!");
				}
				else
				{
					writeExtInfoAndPathM3U8(mSegment);
				}
			}
			
			writeEndM3U8();
			
			// Only offline downloads move the local list over the final file.
			if(mDownloadTaskObject != null)
				renameLocalM3U8();
			

			if(mCacheTaskListener != null)
				mCacheTaskListener.onCacheFileSize(this, mFileSize);
		}
		catch(IOException e)
		{
			Logger.logException(M3U8CacheTask.TAG,e);
			
			mDownloadStatus = DOWNLOADERROR;
			
			if(FileUtils.getAvailableStorage() < 1024 * 4)
				mErrorCode = 2;// NO space
			else
			{
				mErrorCode = 5;
			}
			
			
			if (mCacheTaskListener != null)
			{
				
				if(mDownloadTaskObject != null)
					mCacheTaskListener.onCacheErrorToDownload(this, mErrorCode);
				
			}
			
			try
			{
				if(dlLocalM3U8File.exists())
				{
					dlLocalM3U8File.delete();
				}
				
				if(mLocalM3U8File != null)
				{
					mLocalM3U8File.close();
					mLocalM3U8File = null;
				}
				
			}
			catch(Exception ee)
			{
				Logger.logException(M3U8CacheTask.TAG,ee);
			}
			
			
			
			File tempM3u8File = new File(mFileDir,mFileName);
			if(tempM3u8File.exists())
			{
				tempM3u8File.delete();
			}

			
			return;
		}
		
		Logger.log(TAG, "ts all downloaded. mDownloadSegNum = "
				+ mDownloadSegNum + " async_SegmentList.size = " + async_SegmentList.size());
		// Runs only after the local playlist was written without an IOException.
		finishDownloadTask();
	}

	/**
	 * The name does not depend on the stream; only workDir tells two tasks' lists apart.
	 */
	public File getLocalM3U8File(String workDir)
	{
		String LocalM3U8FileName = "0" + DL_LOCAL_M3U8_SUFFIX;
		File localM3U8File = new File(workDir, LocalM3U8FileName);
		return localM3U8File;
	}

	/**
	 * Creates the working folder if needed and opens the list for random-access writing.
	 */
	private void createLocalM3U8File() throws IOException
	{
		File workDirFile = new File(mCachePath);
		workDirFile.mkdirs();

		File localM3U8File = getLocalM3U8File(mCachePath);
		if(localM3U8File != null && !localM3U8File.exists())
		{
			localM3U8File.createNewFile();
		}

		mLocalM3U8File = new RandomAccessFile(localM3U8File, "rw");
	}

	public void writeBeginM3u8() throws IOException
	{
		if(mLocalM3U8File != null)
		{
			String beginStr = "#EXTM3U\n";
			
			// The header goes at offset 0, so this call must come before the other writers.
			mLocalM3U8File.seek(0);
			mLocalM3U8File.write(beginStr.getBytes("UTF-8"));
		}
	}
	
	public void writeEndM3U8() throws IOException
	{
		if(mLocalM3U8File != null)
		{
			// Appends the end tag and closes the file; nothing more can be written after this.
			byte[] tailBuf = "#EXT-X-ENDLIST\n".getBytes("UTF-8");
			
			long len = mLocalM3U8File.length();
			
			mLocalM3U8File.seek(len);
			mLocalM3U8File.write(tailBuf);
			
			try{mLocalM3U8File.close();mLocalM3U8File = null;}catch(Exception ee){Logger.logException(M3U8CacheTask.TAG,ee);}
		}
	}
	
	
	/**
	 * The local list is looked up in the folder named by a dot plus the MD5 of mURL under
	 * mFileDir, and moved onto mFileDir/mFileName. The final file is created empty first, so it
	 * exists even if no list is found. Temp files are then removed, and any exception reports
	 * error code 5 to the downloader.
	 */
	public void renameLocalM3U8()
	{
		
		File m3u8File = new File(mFileDir, mFileName);
		File localM3U8File = getLocalM3U8File(mFileDir + "/." + Md5Util.md5(mURL));
		try
		{
			
			if(!m3u8File.exists())
			{
				m3u8File.createNewFile();
			}
			
			
			if(localM3U8File != null && localM3U8File.exists())
			{
				localM3U8File.renameTo(m3u8File);
				Logger.log(TAG, "renameLocalM3U8 m3u8File = " + m3u8File.getPath());
			}
			
			deleteTmpFile();
		}
		catch(Exception e)
		{
			Logger.logException(M3U8CacheTask.TAG,e);
			
			mErrorCode = 5;
			if(mCacheTaskListener != null && mDownloadTaskObject != null)
			{
				mCacheTaskListener.onCacheErrorToDownload(this, mErrorCode);
			}
		}
	}
	
	public void writeTargetDurationM3U8(int duration) throws IOException
	{
		if(mLocalM3U8File != null)
		{
			String infoStr = "#EXT-X-TARGETDURATION:" + duration + "\n";
			// Appended at the end, so it lands after the header.
			mLocalM3U8File.seek(mLocalM3U8File.length());
			mLocalM3U8File.write(infoStr.getBytes("UTF-8"));
		}
	}
	
	public void writeExtInfoAndPathM3U8(M3U8CacheSegment seg) throws IOException
	{
		if(mLocalM3U8File != null)
		{
			File tmpSegFile = new File(seg.mFileFolderPath, seg.mFileName);
			
			String infoStr = null;
			
			if(seg.mDurationStr != null)
			{
				infoStr = "#EXTINF:" + seg.mDurationStr + ",\nfile://" + tmpSegFile.getAbsolutePath().toString() + "\n";
			}
			else
			{
				infoStr = "#EXTINF:" + seg.mDuration + ",\nfile://" + tmpSegFile.getAbsolutePath().toString() + "\n";
			}
			
			mLocalM3U8File.seek(mLocalM3U8File.length());
			mLocalM3U8File.write(infoStr.getBytes("UTF-8"));
		}
	}

	/**
	 * The argument is not used; the size is always reported as -1 and true is returned.
	 */
	protected boolean makeSureFileSize(long size)
	{
		long fileSize = -1;
		mFileSize = fileSize;
		mCacheTaskListener.onCacheFileSize(this, mFileSize);
		Logger.log(TAG, "makeSureFileSize mFileSize = " + mFileSize);
		return true;
	}
	
	/**
	 * Returns 1 when the playlist yields segments. It returns -1 when the first element is a
	 * variant with bandwidth above 0: one variant is chosen, becomes the base URI, and its
	 * playlist replaces the temp file through a new download. It returns 0 for a missing file,
	 * parse failure or empty list, in which case the final file is deleted.
	 */
	private int finishM3U8Download()
	{
		
		boolean flag_M3U8_Parse = true;
		if(!isTempM3u8FileExist())
		{
			Logger.log(TAG, "File not exist after downloading.");

			return 0;
		}
		
		try
		{
			flag_M3U8_Parse = true;
			PlayList playlist = parseM3U8PlayList(mCachePath, mTempM3u8FileName);
			if(playlist == null)
			{
				Logger.log(TAG, "解析的m3u8 playlist==null");
				flag_M3U8_Parse = false;
			} 
			else if((playlist.getElements() != null) && (playlist.getElements().size() > 0))
			{
				List listTemp = playlist.getElements();
				if(listTemp != null && listTemp.size() > 0)
				{
					if(((Element) listTemp.get(0)).getPlayListInfo() != null
							&& ((Element) listTemp.get(0)).getPlayListInfo().getBandWitdh() > 0)
					{
						// 处理嵌套列表
						Logger.log(TAG, "处理嵌套m3u8");

						 Element element = PlayList.choiceM3U8BandWidth(listTemp, 1);
						 
						if(element != null && element.getPlayListInfo() != null)
						{
							Logger.log(TAG, "选择的子m3u8的bandwidth=" + element.getPlayListInfo().getBandWitdh());
							
							// Relative variant URIs resolve against the master playlist's URL.
							URI mTmpURI = resolveURI(element.getURI());
							Logger.log(TAG, "选择的子m3u8的URI=" + mTmpURI.toString());
							
							setUrl(mTmpURI.toString()); 
							
							// The variant's playlist is downloaded to the same temp name, so the
							// old master copy must go.
							File f = new File(mCachePath,mTempM3u8FileName);
							if(f.exists())
							{
								f.delete();
							}

							async_SegmentList.clear();	
							if(!StringUtils.isEmpty(mTmpURI.toString()))									
								VideoStreamDownloader.download(this, mTmpURI.toString(),
										mCachePath+"/"+mTempM3u8FileName, 0, 0, -1, M3U8CacheTask.this);
							
							// Returning -1 leaves the phase at 1, so the next completion parses
							// the variant.
							return -1;
						}
						
						Logger.log(TAG, "没有选择到有效的子m3u8");
						flag_M3U8_Parse = false;
					}
				} 
				else
				{
					Logger.log(TAG, "解析的m3u8 playlist中没有有效的elements");
					flag_M3U8_Parse = false;
				}

				if(flag_M3U8_Parse)
				{
					// Reached for a media playlist, whose first element has no bandwidth.
					flag_M3U8_Parse = parseM3U8Segments(mCachePath, mTempM3u8FileName, playlist);
				}
			} 
			else
			{
				flag_M3U8_Parse = false;
			}
		}
		catch(Exception e)
		{
			Logger.logException(M3U8CacheTask.TAG,e);
			
			flag_M3U8_Parse = false;
		}
		

		if(!flag_M3U8_Parse)
		{
			Logger.log(TAG, "finishDownloadTask ERRORCODE_PARSE_M3U8_ERROR");
			File f = new File(mFileDir, mFileName);
			if(f.exists())
			{
				f.delete();
			}
			return 0;
		}
		
		return 1;
	}
	
	/**
	 * Reads the file with the platform default charset; both streams are closed on every path. A
	 * missing file throws FileNotFoundException.
	 */
	public PlayList parseM3U8PlayList(String workPath, String m3u8FileName) throws ParseException, FileNotFoundException
	{
		File m3u8File = new File(workPath,m3u8FileName);

		FileInputStream fis = null;
		InputStreamReader in = null;

		try
		{
			fis = new FileInputStream(m3u8File);
			in = new InputStreamReader(fis);
			PlayList playlist = PlayList.parse(in);
			return playlist;
		}
		finally
		{
			FileUtils.closeQuietly(fis);
			FileUtils.closeQuietly(in);
		}
	}

	/**
	 * Builds one segment per playlist element, numbered from 0. Segment files already on disk with
	 * a length above 0 count as DOWNLOADED, so an interrupted download resumes. mTotalDuration and
	 * the downloaded counters add up here, which relies on start having reset them.
	 */
	public boolean parseM3U8Segments(String workPath, String m3u8FileName, PlayList pl)
	{
		if(pl == null)
		{
			return false;
		}
		List listSegTemp = pl.getElements();
		if(listSegTemp == null)
		{
			return false;
		}

		this.mNumOfSegments = listSegTemp.size();

		int section = 0;

		String baseUrlTemp = mM3U8BaseURI.toString();

		int schemStartIndex = baseUrlTemp.indexOf("://");
		String localBaseUrl = "";
		if(schemStartIndex > 0)
		{
			int index = baseUrlTemp.indexOf("/", (schemStartIndex + "://".length()));
			if(index > schemStartIndex)
			{
				localBaseUrl = baseUrlTemp.substring(0, index + 1);
			}
			else
			{
				localBaseUrl = baseUrlTemp.trim();
			}
		}
		else
		{
			localBaseUrl = baseUrlTemp.trim();
		}

		for(Iterator iter = listSegTemp.iterator(); iter.hasNext();)
		{
			Element element = (Element) iter.next();
			M3U8CacheSegment mSegment = new M3U8CacheSegment();
			if(element.getURI().toString().startsWith("file:/"))
			{
				String schem = element.getURI().toString().startsWith("file:///") ? "file:///" : "file:/";
				String tmp = element.getURI().toString().substring(schem.length());
				String localUriStr = localBaseUrl + tmp;
				mSegment.mURI = URI.create(localUriStr);
			} 
			else
			{
				mSegment.mURI = mM3U8BaseURI.resolve(element.getURI());
			}
			mSegment.mDuration = element.getDuration();

			if(element.getDurationStr() != null && !element.getDurationStr().trim().equals(""))
			{
				mSegment.mDurationStr = element.getDurationStr().trim();
			}

			mTotalDuration += mSegment.mDuration;
			mSegment.mSectionId = section;
			mSegment.mFileName = section + M3U8_SEG_SUFFIX;
			mSegment.mFileFolderPath = workPath;
			mSegment.mStatus = NOT_DOWNLOAD;
			mSegment.mUsingBufferCache = false;
			mSegment.mErrorCode = 0;

			// Appending in section order keeps keys equal to list indexes.
			async_SegmentList.append(section, mSegment);
			File f1 = new File(mSegment.mFileFolderPath, mSegment.mFileName);
			// length() is 0 for a missing file, so only non-empty files count.
			long segmentLen = f1.length();
			if(f1.exists() && (segmentLen > 0))
			{
				Logger.log(TAG, mSegment.mFileFolderPath + "/" + mSegment.mFileName
						+ " exists, length = " + segmentLen);
				mSegment.mStatus = DOWNLOADED;

				mDownloadedSize += segmentLen;
				mDownloadedSegments += 1;
			}

			section++;
		}

		return true;
	}

	public void setUrl(String u)
	{
		mM3U8BaseURI = URI.create(u);
	}

	public URI resolveURI(URI uri)
	{
		return mM3U8BaseURI.resolve(uri);
	}

	/**
	 * M3U8 tasks report 1 here.
	 */
	public int isM3U8()
	{
		return 1;
	}

	/**
	 * segNum -1 points reads at the playlist itself, and whence 65536 only returns mFileSize. A
	 * valid segment becomes the fill position. If another segment is downloading and the target is
	 * not DOWNLOADED, that transfer is marked STOPPED and stopped after both locks are released. A
	 * direct-connection transfer is stopped with mode 1 and reset to NOT_DOWNLOAD at once, while a
	 * file transfer keeps STOPPED until onHttpCompletion resets it.
	 */
	public long seek(int segNum,long segPos, int whence)
	{
		Logger.log(TAG, "seek() segNum=" + segNum + ",segPos="+segPos+",whence="+whence+
				",mDownloadSegNum=" + mDownloadSegNum + ",mFillbufferSegNum="+mFillbufferSegNum);
		// Clears the flag set by stopFillBuffer, so fillBuffer works again after a seek.
		mStopFillBuffer = false;
		
		if(segNum == -1)
		{
			seekLock.lock();
			mFillbufferSegNum = segNum;
			
			if(segPos >= 0)
				mFillbufferSegPos = segPos;
			else
				mFillbufferSegPos = 0;
			
			seekLock.unlock();
			return -1;
		}
		else if(whence == 65536)
		{
			return mFileSize;
		}
		else if( (segNum >= 0) && (async_SegmentList != null) && (segNum < async_SegmentList.size()) )
		{
			// Called before seekLock is taken, so it still measures from the old fill position.
			updateDownloadingPercent();
			
			seekLock.lock();
			mFillbufferSegNum = segNum;
			if( segPos >= 0 )
				mFillbufferSegPos = segPos;
			else
				mFillbufferSegPos = 0;
			
			// Lock order is seekLock, then downloadingSegmentLock.
			downloadingSegmentLock.lock();
			M3U8CacheSegment mustStopSegment = null;
			if(mDownloadSegNum != mFillbufferSegNum && mDownloadingSegment != null && mDownloadingSegment.mStatus == DOWNLOADING)
			{
				int listLen = async_SegmentList.size();
				for(int i = 0; i < listLen; i++)
				{
					M3U8CacheSegment seg = ((M3U8CacheSegment)async_SegmentList.get(i));
					if(seg.mSectionId == mFillbufferSegNum)
					{
						Logger.log(TAG, "seek() find the Segment, Segment.mStatus="+seg.mStatus);
						if(seg.mStatus != DOWNLOADED)
						{
							mustStopSegment = mDownloadingSegment;
							mDownloadingSegment.mStatus = STOPPED;
							mDownloadingSegment = null;
						}
					}
				}
			}
			downloadingSegmentLock.unlock();
			
			seekLock.unlock();
			
			if(mustStopSegment != null)
			{
				Logger.log(TAG, "seek() current download ts num="+mustStopSegment.mSectionId);
				
				if(mustStopSegment.mUsingBufferCache){
					mustStopSegment.mUsingBufferCache = false;
					VideoStreamDownloader.stop(mustStopSegment, 1);
					mustStopSegment.mStatus = NOT_DOWNLOAD;
				}
				else
					VideoStreamDownloader.stop(mustStopSegment, 0);			
			}
			
			return 0;
		}
		else
		{
			Logger.log(TAG, "seek() segNum=" + segNum + 
					" is out of range; totalSegNum=" + (async_SegmentList != null ? async_SegmentList.size() : 0)+",segPos="+segPos);
			return -1;
		}
	}

	/**
	 * Returns bytes read, 0 when the current segment is already fully read, -1 on error or after
	 * 40 seconds of waiting, and -2 when stopped, destroyed or paused. Segments not yet on disk
	 * are waited for by sleeping 100 ms and looping. Segment -1 reads the temp playlist. A short
	 * read moves on to the next segment, or at the last segment leaves the position at its end so
	 * the next call returns 0.
	 */
	public int fillBuffer(byte[] buffer, int bufferLen)
	{
		Logger.log(TAG, "fillBuffer() bufferLen=" + bufferLen+",mFillbufferSegNum="+ mFillbufferSegNum);

		long lastClock = System.currentTimeMillis();
		int tryTime = 0;
		InputStream readStream = null;

		// Example: 100*1024*1024 = 104857600 bytes must be free before no-space mode ends.
		if(FileUtils.getAvailableStorage()>100*1024*1024)
		{
			mFlagNoSpace=false;
		}
		
		try
		{
			while(tryTime < MaxFillbufferTryTimes)
			{
				tryTime ++;
				
				if(mStopFillBuffer || isWonderPlayerDestroying())
				{
					Logger.log(TAG, "fillBuffer() return -2,mStopFillBuffer="+mStopFillBuffer+",tryTime="+tryTime);
					return -2;// forbid the decoder to read data again after
								// release()-->stop-Fillbuffer
				}

				if(System.currentTimeMillis() - lastClock >= 40 * 1000)
				{
					Logger.log(TAG, "fillBuffer() return -2,cost time > 40000");
					return -1;
				}

				// segment number -1 means the m3u8 file itself is read
				if(mFillbufferSegNum == -1)
				{
					// The playlist is read from the dot-plus-MD5 folder under mFileDir, which must
					// be the same folder the download wrote to.
					String dlM3U8Path = mFileDir + "/." + Md5Util.md5(mURL);
					File f = new File(dlM3U8Path,mTempM3u8FileName);
					if(mFlagDownloadM3U8 == 0)
					{
						if(f.exists())
						{
							long len = f.length();
							readStream = new FileInputStream(f);
							
							seekLock.lock();
							// A position past the end of the file restarts the read at 0.
							if(len >= mFillbufferSegPos)
							{
								readStream.skip(mFillbufferSegPos);
							}
							else
							{
								readStream.skip(0);
								mFillbufferSegPos = 0;
							}
							seekLock.unlock();

							int totalReadLen = 0;
							// Reads until the buffer is full or end of file, filling the buffer
							// from the front.
							while(bufferLen > 0)
							{
								int len1 = readStream.read(buffer, totalReadLen, bufferLen);
								if(len1 < 0)
									break;
								
								if(mStopFillBuffer || isWonderPlayerDestroying())
								{
									Logger.log(TAG, "receive StopFillBuffer when read, return -2");
									return -2;
								}
							
								totalReadLen += len1;
								bufferLen -= len1;
							}
							
							seekLock.lock();
							// A short read means the playlist is used up, so the next call starts
							// segment 0 at position 0.
							if(bufferLen == 0)
							{
								mFillbufferSegPos += totalReadLen;
							}
							else
							{
								mFillbufferSegNum = 0;
								mFillbufferSegPos = 0;
							}
							seekLock.unlock();
							
							Logger.log(TAG, "fillBuffer() offset=" + totalReadLen);
							return totalReadLen;
						} 
						else
						{
							Logger.log(TAG, "temp.m3u8 deleted, return -1");
							mErrorCode = 4;
							if(mCacheTaskListener != null)
							mCacheTaskListener.onCacheErrorToWonderPlayer(this, mErrorCode);
							return -1;
						}
					} 
					else if(mFlagDownloadM3U8 == -1)
					{
						Logger.log(TAG, "temp.m3u8 download error, return -1");
						if(mCacheTaskListener != null)
							mCacheTaskListener.onCacheErrorToWonderPlayer(this, mErrorCode);
						return -1;
					} 
					else
					{
						Logger.log(TAG, "temp.m3u8 is downloading, continue");
						Thread.sleep(100);
						continue;
					}
				} 
				else
				{
					seekLock.lock();
					// SparseArray returns null for a missing key, for example before segments are
					// parsed.
					M3U8CacheSegment m3u8Seg = (M3U8CacheSegment) async_SegmentList.get(mFillbufferSegNum);
					seekLock.unlock();
					
					if(m3u8Seg == null)
					{
						if(pauseFlag)
						{
							Logger.log(TAG, "fillBuffer() m3u8Seg==null return -2,pauseFlag="+pauseFlag+",tryTime="+tryTime);
							return -2;
						}
						
						Logger.log(TAG, "fillBuffer m3u8Seg == null, will continue");
						Thread.sleep(100);
						continue;
					} 
					else
					{
						if(m3u8Seg.mStatus == DOWNLOADED)
						{
							Logger.log(TAG, "fillBuffer() downloadM3U8Seg() segNum="+m3u8Seg.mSectionId+",mStatus == DOWNLOADED");
							
							// Reading a cached segment also pushes downloads ahead, except in
							// no-space mode.
							if(!mFlagNoSpace)
								downloadM3U8Seg();
							
							File file = new File(m3u8Seg.mFileFolderPath,
									m3u8Seg.mFileName);
							Logger.log(TAG, "fillBuffer()" + " fileName=" 
							+m3u8Seg.mFileFolderPath + "/"+m3u8Seg.mFileName+",mFillbufferSegPos="+mFillbufferSegPos);
							long len = file.length();
							readStream = new FileInputStream(file);
							if(!file.exists())
							{
								Logger.log(TAG, "readStream==null, return 0");
								if(mCacheTaskListener != null)
								{
									mErrorCode = 4;
									mCacheTaskListener.onCacheErrorToWonderPlayer(this, mErrorCode);
								}
								
								return -1;
							}
							
							seekLock.lock();
							// Returns 0 without moving the position when the segment was read to
							// its end.
							if(len == mFillbufferSegPos)
							{
								seekLock.unlock();
								return 0;	
							}
							else if(len > mFillbufferSegPos)
							{
								readStream.skip(mFillbufferSegPos);
							}
							else
							{
								readStream.skip(0);
								mFillbufferSegPos = 0;
							}
							seekLock.unlock();
							
							int totalReadLen = 0;
							int leftLen = bufferLen;
							while(leftLen > 0)
							{
								int len1 = readStream.read(buffer, totalReadLen, leftLen);
								if(len1 < 0)
									break;
								
								if(mStopFillBuffer || isWonderPlayerDestroying())
								{
									Logger.log(TAG, "receive StopFillBuffer when read, return -2");
									try{readStream.close();}catch(Exception ee){Logger.logException(M3U8CacheTask.TAG,ee);}
									return -2;// forbid the decoder to read data
												// again after
												// release()-->stop-Fillbuffer
								}
							
								totalReadLen += len1;
								leftLen -= len1;
							}
							
							seekLock.lock();
							// Example: segment 3 of 10 with 1000 bytes left and a 4096-byte buffer
							// returns 1000 and moves to segment 4, position 0. On the last segment
							// the position is set to its length instead.
							if(leftLen == 0)
							{
								mFillbufferSegPos += totalReadLen;
							}
							else
							{
								if(mFillbufferSegNum < mNumOfSegments - 1)
								{
									mFillbufferSegNum += 1;
									mFillbufferSegPos = 0;
									updateDownloadingPercent();
								}
								else
								{
									mFillbufferSegPos = len;
								}
							}
							seekLock.unlock();
							
							Logger.log(TAG, "fillBuffer() offset=" + totalReadLen);
							return totalReadLen;
						} 
						else if(m3u8Seg.mStatus == DOWNLOADERROR)
						{
							
							if(pauseFlag)
							{
								Logger.log(TAG, "fillBuffer() DOWNLOADERROR return -2,pauseFlag="+pauseFlag+",tryTime="+tryTime);
								return -2;
							}
							Logger.log(TAG, "fillBuffer() segNum="+m3u8Seg.mSectionId+",mStatus == DOWNLOADERROR");
							
							// Error codes 5 and 2 switch to no-space mode and stream the segment
							// directly; -3 means a connection was just opened, so the loop runs
							// again to read from it.
							if((m3u8Seg.mErrorCode == 5)||(m3u8Seg.mErrorCode == 2))
							{
								mFlagNoSpace = true;
								int readLen = bufferModelFillBuffer(m3u8Seg, buffer, bufferLen);
								if(readLen != -3)
									return readLen;
							}
							else
							{
								if(mCacheTaskListener != null)
									mCacheTaskListener.onCacheErrorToWonderPlayer(this, mErrorCode);
								return -1;
							}
						} 
						else if(m3u8Seg.mStatus == DOWNLOADING)
						{
							if(pauseFlag)
							{
								Logger.log(TAG, "fillBuffer() DOWNLOADING return -2,pauseFlag="+pauseFlag+",tryTime="+tryTime);
								return -2;
							}
							
							// A segment already streaming through a direct connection is read from
							// it; otherwise the file download is awaited.
							if(m3u8Seg.mUsingBufferCache)
							{	
								int readLen = bufferModelFillBuffer(m3u8Seg, buffer, bufferLen);
								if(readLen != -3)
									return readLen;
							}
							else
							{
								Logger.log(TAG, "fillBuffer() segNum="+m3u8Seg.mSectionId+",mStatus == DOWNLOADING");
								Thread.sleep(100);
								continue;
							}
						} 
						else
						{
							if(pauseFlag)
							{
								Logger.log(TAG, "fillBuffer() return -2,pauseFlag="+pauseFlag+",tryTime="+tryTime);
								return -2;
							}
							
							Logger.log(TAG, "fillBuffer() segNum="+m3u8Seg.mSectionId+",mStatus=="+m3u8Seg.mStatus);
							// NOT_DOWNLOAD or STOPPED segments are streamed directly in no-space
							// mode, otherwise a download is started and awaited.
							if(mFlagNoSpace)
							{
								int readLen = bufferModelFillBuffer(m3u8Seg, buffer, bufferLen);
								if(readLen != -3)
									return readLen;
							}
							else
							{
								Logger.log(TAG, "fillBuffer() downloadM3U8Seg() m3u8Seg="+m3u8Seg+",mDownloadSegNum="+mDownloadSegNum);
								downloadM3U8Seg();
								Thread.sleep(100);
								continue;
							}
						}
					}
				}
			}
			// Reached only after MaxFillbufferTryTimes iterations.
			return -1;
		}
		catch(Exception e)
		{
			Logger.logException(M3U8CacheTask.TAG,e);
			return -1;
		}
		finally
		{
			if(readStream != null)
			{
				try{readStream.close();}catch(Exception e){Logger.logException(M3U8CacheTask.TAG,e);}
			}
		}
	}
	
	/**
	 * Works in two stages. Without an open connection it marks the segment DOWNLOADING with
	 * mUsingBufferCache, opens a connection at mFillbufferSegPos and returns -3 so the caller
	 * loops to read, or reports error code 3 and returns -1. With a connection open it reads into
	 * buffer; 0 moves to the next segment, a positive count moves the position, and 0 or less
	 * releases the segment back to NOT_DOWNLOAD.
	 */
	private int bufferModelFillBuffer(M3U8CacheSegment mustStopSegment, byte[] buffer, int bufferLen)
	{
		Logger.log(TAG, "bufferModelFillBuffer() segNum="+mustStopSegment.mSectionId);
		
		if(mustStopSegment.mUsingBufferCache)
		{
			int readLen = VideoStreamDownloader.fillBuffer(mustStopSegment, buffer, bufferLen);
			if(readLen <= 0)
			{
				downloadingSegmentLock.lock();
				mDownloadingSegment = null;
				mustStopSegment.mUsingBufferCache = false;
				//update the segment status
				mustStopSegment.mStatus = NOT_DOWNLOAD;
				downloadingSegmentLock.unlock();
			}

			// Unlike fillBuffer's file path, the last segment keeps its position here.
			if(readLen == 0)
			{
				seekLock.lock();
				if(mFillbufferSegNum < mNumOfSegments - 1)
				{
					mFillbufferSegNum += 1;
					mFillbufferSegPos = 0;
				}
				seekLock.unlock();
			} 
			else if(readLen > 0 && readLen <= bufferLen)
			{
				seekLock.lock();
				mFillbufferSegPos += readLen;
				seekLock.unlock();
			}	
			else if(readLen == -1)
			{
				if(mCacheTaskListener != null)
				{
					mErrorCode = 3;
					mCacheTaskListener.onCacheErrorToWonderPlayer(this, 3);
				}
			}
			
			return readLen;
		}
		else
		{
			downloadingSegmentLock.lock();
			// The segment becomes mDownloadingSegment, so seek, pause and stopFillBuffer can stop
			// this connection.
			mustStopSegment.mUsingBufferCache = true;
			mustStopSegment.mStatus = DOWNLOADING;
			mDownloadingSegment = mustStopSegment;
			downloadingSegmentLock.unlock();
			//not set the status of mustStopSegment to be DOWNLOADED which means can not use the buffer data
			
			int initState = VideoStreamDownloader.initConnection(mustStopSegment, mustStopSegment.mURI.toString(),
					mFillbufferSegPos, -1, 20000, 20000, 1, this, true);
			if(initState == 0)
			{
				return -3;// continue to read buffer
			}
			else
			{
				downloadingSegmentLock.lock();
				mDownloadingSegment = null;
				downloadingSegmentLock.unlock();
				
				mDownloadStatus = DOWNLOADERROR;
				mErrorCode = 3;
				if(mCacheTaskListener != null)
					mCacheTaskListener.onCacheErrorToWonderPlayer(this, mErrorCode);
				
				return -1;
			}
		}
	}

	/**
	 * Makes running and later fillBuffer calls return -2 until seek clears the flag, and stops the
	 * current transfer with mode 1.
	 */
	public void stopFillBuffer()
	{
		Logger.log(TAG, "stopFillBuffer() mFillbufferSegNum="+mFillbufferSegNum);
		mStopFillBuffer = true;
		
		downloadingSegmentLock.lock();
		if(mDownloadingSegment != null)
		{
			Logger.log(TAG, "stopFillBuffer() current download ts num="+mDownloadingSegment.mSectionId);
			VideoStreamDownloader.stop(mDownloadingSegment, 1);
		}
		downloadingSegmentLock.unlock();
	}

	/**
	 * Moves the separate picture read position under seekForPicLock and drops any picture
	 * connection, so the next fillBufferForPic reconnects at the new offset. Playback state is
	 * untouched; whence 65536 only returns mFileSize.
	 */
	public long seekForPic(int segNum, long segPos ,int whence)
	{
		Logger.log(TAG, "seekForPic() segNum=" + segNum + ",segPos="+segPos+",whence="+whence+
				",mDownloadSegNum=" + mDownloadSegNum + ",mReadForPicSegPos="+mReadForPicSegPos);
		if(whence == 65536)
		{
			return mFileSize;
		}
		else if( (segNum >= 0) && (async_SegmentList != null) && (segNum < async_SegmentList.size()) )
		{
			seekForPicLock.lock();
			mReadForPicSegNum = segNum;
			
			if( segPos >= 0 )
				mReadForPicSegPos = segPos;
			else
				mReadForPicSegPos = 0;
			
			downloadSegForPicLock.lock();
			if(mDownloadSegForPic != null)
			{
				Logger.log(TAG, "seekForPic() current download ts num="+mDownloadSegForPic.mSectionId);
				VideoStreamDownloader.stop(mDownloadSegForPic, 1);
				mDownloadSegForPic = null;
			}
			downloadSegForPicLock.unlock();
			seekForPicLock.unlock();
			
			return 0;


		}
		else
		{
			Logger.log(TAG, "seekForPicLock() segNum=" + segNum + " is out of range; totalSegNum=" + (async_SegmentList != null ? async_SegmentList.size() : 0)+",segPos="+segPos);
			return -1;
		}
	}

	/**
	 * Never waits: a DOWNLOADED segment is read from its file with the same position rules as
	 * fillBuffer, a DOWNLOADING one returns 0, and any other segment is read over its own
	 * connection. That connection is opened once and reused until a read returns 0 or less.
	 * Returns -2 while paused and -1 on failure.
	 */
	public int fillBufferForPic(byte[] buffer, int bufferLen)
	{
		Logger.log(TAG, "fillBufferForPic() bufferLen=" + bufferLen+",mReadForPicSegNum="+ mReadForPicSegNum);
		
		if(pauseFlag)
		{
			return -2;
		}
		
		InputStream readStream = null;
		try
		{
			seekForPicLock.lock();
			M3U8CacheSegment m3u8Seg = (M3U8CacheSegment) async_SegmentList.get(mReadForPicSegNum);
			seekForPicLock.unlock();
			
			if(m3u8Seg == null)
			{
				Logger.log(TAG, "fillBufferForPic m3u8Seg == null, return -1");
				return -1;
			} 
			else
			{
				if(m3u8Seg.mStatus == DOWNLOADED)
				{
					Logger.log(TAG, "fillBufferForPic() downloadM3U8Seg() segNum="+m3u8Seg.mSectionId+",mStatus == DOWNLOADED");
					
					File file = new File(m3u8Seg.mFileFolderPath,
							m3u8Seg.mFileName);
					Logger.log(TAG, "fillBufferForPic()" + " fileName=" 
					+m3u8Seg.mFileFolderPath + "/"+m3u8Seg.mFileName+",mReadForPicSegNum="+mReadForPicSegNum);

					long len = file.length();
					readStream = new FileInputStream(file);
					
					if(!file.exists())
					{
						Logger.log(TAG, "readStream==null, return -1");
						return -1;
					} 
					
					seekForPicLock.lock();
					if(len == mReadForPicSegPos)
					{
						seekForPicLock.unlock();
						return 0;
					}
					else if(len > mReadForPicSegPos)
					{
						readStream.skip(mReadForPicSegPos);
					}
					else
					{
						readStream.skip(0);
						mReadForPicSegPos = 0;
					}
					seekForPicLock.unlock();
					
					int totalReadLen = 0;
					while(bufferLen > 0)
					{
						int len1 = readStream.read(buffer, totalReadLen, bufferLen);
	
						if(len1 < 0)
							break;
						totalReadLen += len1;
						bufferLen -= len1;
					}
					
					seekForPicLock.lock();
					if(bufferLen == 0)
					{
						mReadForPicSegPos += totalReadLen;
					} 
					else
					{
						if(mReadForPicSegNum < mNumOfSegments - 1)
						{
							mReadForPicSegNum += 1;
							mReadForPicSegPos = 0;
						}
						else
						{
							mReadForPicSegPos = len;
						}
					}
					seekForPicLock.unlock();
	
					Logger.log(TAG, "fillBufferForPic() offset=" + totalReadLen);
					return totalReadLen;
				}
				else if(m3u8Seg.mStatus == DOWNLOADING)
				{
					Logger.log(TAG, "fillBufferForPic() segNum="+m3u8Seg.mSectionId+",mStatus == DOWNLOADING");
					return 0;
				}
				else
				{
					Logger.log(TAG, "fillBufferForPic() segNum="+m3u8Seg.mSectionId+",mStatus=="+m3u8Seg.mStatus);
					int readLen = -1;
					downloadSegForPicLock.lock();
					// Only one picture connection exists at a time; later calls read from it
					// without reconnecting.
					if(mDownloadSegForPic == null)
					{
						mDownloadSegForPic = m3u8Seg;
						downloadSegForPicLock.unlock();
						
						readLen = VideoStreamDownloader.initConnection(m3u8Seg, m3u8Seg.mURI.toString(),
								mReadForPicSegPos, -1, 1000, 1000, 1, this, false);
						if(readLen < 0)
						{
							Logger.log(TAG, "fillBufferForPic() connectting segIndex="+m3u8Seg.mSectionId+",return "+readLen);
							downloadSegForPicLock.lock();
							mDownloadSegForPic = null;
							downloadSegForPicLock.unlock();
							return readLen;
						}
					} 
					else
					{
						downloadSegForPicLock.unlock();
					}

					readLen = VideoStreamDownloader.fillBuffer(m3u8Seg, buffer, bufferLen);
					if(readLen <= 0)
					{
						downloadSegForPicLock.lock();
						mDownloadSegForPic = null;
						downloadSegForPicLock.unlock();
					}
					// 0 means the segment ended over the connection, so reading moves to the next
					// one.
					if(readLen == 0)
					{
						seekForPicLock.lock();
						if(mReadForPicSegNum < mNumOfSegments - 1)
						{
							mReadForPicSegNum += 1;
							mReadForPicSegPos = 0;
						}
						seekForPicLock.unlock();
					} 
					else if(readLen > 0 && readLen <= buffer.length)
					{
						seekForPicLock.lock();
						mReadForPicSegPos += readLen;
						seekForPicLock.unlock();
					}
					
					return readLen;
				}
			}	
		}
		catch(Exception e)
		{
			Logger.logException(M3U8CacheTask.TAG,e);
			return -1;
		}
		finally
		{
			if(readStream != null)
			{
				try{readStream.close();}catch(Exception e){Logger.logException(M3U8CacheTask.TAG,e);}
			}
		}
	}

	/**
	 * Sets pauseFlag and stops the running transfer, marking it STOPPED. A direct-connection
	 * transfer is stopped with mode 1 and a file transfer with mode 0; onHttpCompletion later
	 * resets STOPPED to NOT_DOWNLOAD.
	 */
	@Override
	protected void pause()
	{
		Logger.log(TAG, "pause()");
		pauseFlag = true;
		
		downloadingSegmentLock.lock();
		boolean isNeedStop = false;
		M3U8CacheSegment mustStopSegment = null;
		if(mDownloadingSegment != null && mDownloadingSegment.mStatus == DOWNLOADING)
		{
			isNeedStop = true;
			mustStopSegment = mDownloadingSegment;
			mDownloadingSegment.mStatus = STOPPED;
			mDownloadingSegment = null;
		}
		downloadingSegmentLock.unlock();
		
		if(isNeedStop && mustStopSegment != null)
		{
			Logger.log(TAG, "pause() current download ts num="+mustStopSegment.mSectionId);
			if(mustStopSegment.mUsingBufferCache){
				mustStopSegment.mUsingBufferCache = false;
				VideoStreamDownloader.stop(mustStopSegment, 1);
			}
			else
				VideoStreamDownloader.stop(mustStopSegment, 0);			
		}
		
	}

	/**
	 * Clears the stop and pause flags, then restarts downloads from the current fill position.
	 */
	@Override
	protected void resume()
	{
		Logger.log(TAG, "resume()");
		mDownloadStopped = false;
		pauseFlag = false;
		
		downloadM3U8Seg();
	}
}
