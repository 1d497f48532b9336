/*
 * Caches one HTTP resource on disk as a table of byte-range segments, fetching several ranges at
 * once through VideoStreamDownloader and serving reads from whatever has arrived. Each segment is
 * either merged, meaning it is written straight into the shared temporary file at its own offset,
 * or it is held in a separate .seg file that merge later copies into place. mSegments is the
 * ordered, contiguous table and mCurrentSegments lists the running ranges; mCurrentSegments also
 * serves as the lock for segment state, which the HTTP callbacks update before chaining the next
 * range. The player reads through seek and fillBuffer and a second reader uses seekForPic and
 * fillBufferForPic; in buffer model both bypass the file and read the stream directly. When every
 * byte is downloaded and merged, the temporary file is renamed to its final path and the config
 * file that allows resuming is removed.
 */
package com.tencent.smtt.video;

import com.tencent.smtt.util.FileUtils;
import com.tencent.smtt.util.Logger;
import com.tencent.smtt.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;

public class Mp4CacheTask extends WonderCacheTask
{
	private static final String TAG = "Mp4CacheTask";
    /**
     * fillBuffer refreshes the reported progress once every this many calls instead of on every
     * read.
     */
    private static final int UPDATE_PROGRESS_READ_CNT = 10;
    /**
     * One MiB. It is the distance past the end of the main file within which a segment is written
     * straight into it, and the unit of the read-ahead buffer that is measured against
     * BufferSegNum.
     */
    private static final int MP4_MIN_SEG_SIZE = 1024 * 1024;
    /**
     * Temporary file in the cache folder that receives merged data until the finished download is
     * renamed to mFilePath.
     */
    private String mDownloadingFilePath = null;
    /**
     * File that reads come from: the finished file at mFilePath when it already holds data,
     * otherwise the temporary file. It is replaced under mFileSyn.
     */
    private File mFile = null;
    /**
     * Read-only handle on mFile used by the player path; openTargetFile reopens it and setStopFlag
     * closes it.
     */
    private RandomAccessFile mAccessFile = null;
    /**
     * Handle on an unmerged segment's .seg file, opened and closed around each single read.
     */
    private RandomAccessFile mSegAccessFile = null; 
    /**
     * All segments in file order; the endPos of each entry equals the beginPos of the next, so
     * splits keep the table contiguous.
     */
    private LinkedList mSegments = new LinkedList();
    /**
     * Segments with a running request, capped at MaxThreadNum, or at one while a player is
     * attached. This object is also the monitor that guards segment status and both lists.
     */
    private LinkedList mCurrentSegments = new LinkedList();
    /**
     * Player read position, moved by seek and readFull.
     */
    private long mReadPos = 0;
    /**
     * Separate read position for the seekForPic/fillBufferForPic path, so that path never moves
     * the player's position.
     */
    private long mReadPosForPic = 0;
    /**
     * Owner key for the separate network connection of the pic path, so it can be started, read
     * and stopped apart from the segment requests and from this task's own connection.
     */
    private Object mDownloadOwnerForPic = new Object();
    private Object mFileSyn = new Object();
    /**
     * End of the contiguous data ahead of the player. It feeds the buffered percentage and decides
     * when an enough-buffer pause ends.
     */
    private long mBufferedPos = 0;
    /**
     * Highest mDownloadedSize reported so far, so the progress sent to the listener does not go
     * backwards between resets in makeSureFileSize.
     */
    private long mTmpTotalDownloadedSize = 0;
    private int mFillBufferTimes = 0;
    /**
     * True when the file cache cannot be used because a size check or the config write failed;
     * reads then come straight from the stream connection owned by this task.
     */
    private boolean mInBufferModel = false;
    /**
     * Static, so one lock is shared by every instance and only one merge copies data at a time
     * across all tasks.
     */
    private static Object mMergeSyn = new Object();    
    /**
     * Set when a segment completes far enough ahead of the player that chaining stops; fillBuffer
     * clears it and restarts once the buffer shrinks.
     */
    private boolean mStoppedByEnoughBuffer = false;
    /**
     * Final location of the finished file: filePath plus mFileName.
     */
    private String mFilePath = null;
    
    public Mp4CacheTask(String url, String cachePath, String filePath) 
    {
    	super(url, cachePath, filePath);
        
    	// Records one segment until the real table exists; checkDownloadComplete overwrites it
    	// with mSegments.size() before each config write.
    	mNumOfSegments = 1;
    	mDownloadingFilePath = mCachePath + "/" + Md5Util.md5(url) + ".qbdltmp";
    	mFilePath = filePath + "/" + mFileName;
      mFile = new File(mFilePath);    	  
      // A missing or empty finished file means the download is unfinished, so reads and writes
      // target the temporary file instead.
      if(!mFile.exists() || (mFile.exists() && mFile.length() <= 0))
      {
      	mFile = new File(mDownloadingFilePath);
      }
    }
    
    @Override
    public boolean isFileExist()
    {
    	// Answers from the base class's getExistedFile, not from mFile.
    	boolean ret = (super.getExistedFile() != null);
    	return ret;
    }
    
    @Override
    protected boolean checkConfigFile() 
    {
      boolean ret = true;
      mConfigFileExist = false;
      File cacheFolder = new File(mCachePath);
      // mkdir creates only the last directory level; if a parent is missing, the folder stays
      // absent.
      if(!cacheFolder.exists())
      {
          cacheFolder.mkdir();
      }
      mConfigFile = new File(mCachePath, "config.dat");
      // A config file without its data file is stale and is deleted, so the download starts over.
      // When the data file exists, the saved segment table and sizes are loaded.
      if(mConfigFile.exists())
      {
          if(mFile.exists())
          {
              mConfigFileExist = true;
              ret = updateInfoFromConfigFile();
          }
          else
          {
              ret = mConfigFile.delete();
          }
      }
      return ret;
    }

    @Override
    protected void start()
    {
    	// A player that has already opened the stream supplies the size and resume support, which
    	// avoids a second connection.
    	WonderPlayer wonderPlayerOwner = (WonderPlayer) (getAttachWonderPlayerObject());
        
    	// The probe connection is skipped when the player already knows the size, or when at least
    	// 4 KiB survive from an earlier run; in that case the size loaded from the config is
    	// reused.
    	if( (wonderPlayerOwner != null && 
    	  wonderPlayerOwner.getDownloadInited()) ||  
    	  (mFile.exists() && mDownloadedSize >= 1024 * 4)
    	  )
      {
          long fileSize = mFileSize;
          if(wonderPlayerOwner != null)
          {
          	if(wonderPlayerOwner.getDownloadInited())
          	{
          		  mIsSupportResume = wonderPlayerOwner.getSupportResume();
          		  fileSize = wonderPlayerOwner.getFileSize();
          	}
          }
          
          // If the size cannot be accommodated (disk space or file creation), the file cache is
          // abandoned in favour of direct streaming.
          if(!makeSureFileSize(fileSize))
          {
              mInBufferModel = true;
          }
      }
      else
      {
          // Probe connection from offset 0 with an open-ended length and two 20000 timeouts. On
          // success, onInitConnectionFinished decides whether the cache can be used.
          if(VideoStreamDownloader.initConnection(this, mURL, 0, -1, 20000, 20000, 1, this, true) != 0)
          {
              // onHttpError has set the error; a download task waits for it like for a failed segment.
              if(!hasStopDownload() && mDownloadTaskObject != null)
                  mCacheTaskListener.onCacheErrorToDownload(this, mErrorCode);
              return;
          }
          else
          {
              if(!onInitConnectionFinished())
              {
                  mInBufferModel = true;
              }
          }
      }
    	
      // A fresh download saves its segment table before any data arrives; if that fails, the file
      // cache is given up.
      if(!mInBufferModel && !mConfigFileExist)
      {
          if(!initConfigFile())
              mInBufferModel = true;
      }       
        
      // Even in buffer model a player gets download(0), which there just restarts the stream
      // connection at offset 0. mergeAllDownloadedSegs first completes or merges whatever an
      // earlier run left.
      if(!mInBufferModel || getAttachWonderPlayerObject() != null)
      {
          mergeAllDownloadedSegs();    	    
          download(0);
      }
        
      // In buffer model the player is told to stop using the file cache; otherwise the reader
      // handle is opened now so fillBuffer can start at once.
      if(mInBufferModel)
      {
          if(wonderPlayerOwner != null)
              wonderPlayerOwner.setIsUseFileCache(false);
      }
      else
      {
          openTargetFile();
      }
    }
    
    /**
     * Reopens mAccessFile on the current mFile, which changes after a size reset or a rename.
     * Error 5 means the open failed and 4 means the file is missing; either one marks the task
     * DOWNLOADERROR and tells the player.
     */
    private boolean openTargetFile()
    {
    	try 
    	{
    		if(mAccessFile != null)
    			mAccessFile.close();
	    } catch(Exception e) {Logger.logException("Mp4CacheTask", e);}

    	boolean ret = true;
    	if(mFile != null && mFile.exists()) 
        {
    		try 
    		{
				mAccessFile = new RandomAccessFile(mFile, "r");
			} catch(Exception e) 
			{
			  Logger.logException("Mp4CacheTask", e);
			  mErrorCode = 5;
			  ret = false;
			}
    	} 
        else 
        {
    		mErrorCode = 4;
    		ret = false;
    	}
    	
    	if(!ret) 
        {
    		mDownloadStatus = WonderCacheTask.DOWNLOADERROR;
    		mCacheTaskListener.onCacheErrorToWonderPlayer(this, mErrorCode);    		
    	}
    	
    	return ret;
    }

    @Override
    public void setInDownloaderModel(int downloaderModel)
    {
        super.setInDownloaderModel(downloaderModel);
        synchronized(mCurrentSegments)
        {
            // If the mode changes while the task is downloading but no segment is running, the
            // chain restarts from the player's read position.
            if(mCurrentSegments.size() == 0 && (mDownloadStatus == WonderCacheTask.DOWNLOADING))
            {
                download(mReadPos);
            }
        }
    }
        
    /**
     * Starts the segment that covers pos, splitting or replacing it as needed, and without a
     * player chains on to further idle segments through downloadNextSeg. downloadNextSeg and
     * onHttpCompletion call back into it while holding mCurrentSegments; Java monitors are
     * reentrant, so these nested calls on the same thread do not block.
     */
    public void download(long pos)
    {
    	if(pauseFlag)
    		return;
    	
        if(hasStopDownload())
        {
        	return;
        }
        
        // Buffer model has no segments, so the single stream connection is simply restarted at
        // pos.
        if(mInBufferModel)
        {
            VideoStreamDownloader.stop(this, 1);
            VideoStreamDownloader.initConnection(this, mURL, pos, -1, 20000, 20000, 1, this, true);
            return;
        }

        // With an unknown length only the first segment is used. It restarts from 0 unless the
        // server supports resume, with an open-ended length.
        if(mFileSize == -1)
        {
        	synchronized(mCurrentSegments)
        	{
        	    mCurrentSegments.clear();
        	    if(mSegments.size() > 0)
        	    {
        		       Mp4CacheSegment tmpSeg = (Mp4CacheSegment) mSegments.get(0);
        		       mCurrentSegments.add(tmpSeg);
        		       if(tmpSeg != null)
        		       {
                   tmpSeg.currentPos = mIsSupportResume ? tmpSeg.currentPos : 0;                   
                   tmpSeg.curDownloadStart = tmpSeg.currentPos;
                   tmpSeg.status = DOWNLOADING;
                   VideoStreamDownloader.download(tmpSeg, mURL, mDownloadingFilePath, tmpSeg.currentPos, tmpSeg.currentPos, -1, this);     
        		       }
        	    }
        	}
        }
        else
        {
        	// Only a background download wraps to the start. A player at the end gets index -1
        	// below, and nothing starts.
        	if(pos == mFileSize && getAttachDownloadObject() != null)
        	{
        		// at the end of an incomplete file, continue from the beginning
        		if(mDownloadedSize < mFileSize)
        		{
        			pos = 0;
        		}
        	}
        	synchronized(mCurrentSegments)
        	{
        		// Ranges are half-open, so a pos equal to the file size finds no segment.
        		int index = getMp4CacheSegmentIndex(pos);
        		        		
        		if(index == -1) 
                {
        		    Logger.log(TAG, "  quinn download 1");
        			return;
        		}   
        		
        		// With a player attached only one request runs at a time; a background download
        		// runs up to MaxThreadNum requests.
        		if(mCurrentSegments.size() >= MaxThreadNum || (getAttachWonderPlayerObject() != null && mCurrentSegments.size() > 0))
				{
				    Logger.log(TAG, "  quinn download 2");
					return;
				}
						
        		Mp4CacheSegment seg = (Mp4CacheSegment) mSegments.get(index);
        		
        		// The range at pos is already covered, so look for the next idle range after it.
        		if(seg.status == DOWNLOADING || seg.status == DOWNLOADED) 
        		{
        			downloadNextSeg(seg);
        			Logger.log(TAG, "  quinn download 5");
        			return;
        		}
        			
        		Mp4CacheSegment newSeg = new Mp4CacheSegment();
        		
        		// The position lies beyond what this segment holds, so split it at pos. Example:
        		// segment [0, 10M) at currentPos 2M and pos 5M give [0, 5M) plus a new [5M, 10M)
        		// starting at 5M. The new part writes into the main file only if it starts less
        		// than 1 MiB past the file's current length.
        		if(pos > seg.currentPos)
        		{	
        			newSeg.beginPos = pos;
        			newSeg.endPos = seg.endPos;
        			newSeg.currentPos = pos;
        			newSeg.merged = newSeg.beginPos < (mFile.length() + MP4_MIN_SEG_SIZE);
                    seg.endPos = pos;
                    mSegments.add(index + 1, newSeg);
        		}
        		else
        		{
        			// Otherwise the segment resumes from its own currentPos, since bytes before it
        			// are already stored. A fresh object takes its slot and carries over its
        			// range, progress, storage mode and path.
        			newSeg.beginPos = seg.beginPos;
                    newSeg.endPos = seg.endPos;
                    newSeg.currentPos = seg.currentPos;
                    newSeg.merged = seg.merged;

                    // A segment with no data yet may switch to the main file: always without a
                    // player, and with a player only when it starts within 1 MiB of the file's
                    // current length.
                    if ((newSeg.beginPos == newSeg.currentPos) && (getAttachWonderPlayerObject() == null || newSeg.beginPos < (mFile.length() + MP4_MIN_SEG_SIZE)))
                    {
                        newSeg.merged = true;
                    }
                    
                    newSeg.path = seg.path;
                        
                    mSegments.remove(index);
                    mSegments.add(index, newSeg);
        		}
        		
        		// Bytes still missing in the segment. A positive value starts a request, zero
        		// means the segment is already full, and a negative value means an inconsistent
        		// table, which fails with error 7.
        		long requireDownloadedLen = (newSeg.endPos - newSeg.currentPos);
        		if(requireDownloadedLen > 0)
        		{
	        	    newSeg.curDownloadStart = newSeg.currentPos;
					mCurrentSegments.add(newSeg);
					newSeg.status = DOWNLOADING;
					// Merged segments write into the temporary file at their absolute offset;
					// others write into their own .seg file at the offset relative to beginPos.
					if(newSeg.merged)
	        		{
					    Logger.log(TAG, "quinn download 6 pos =" + newSeg.currentPos);
                VideoStreamDownloader.download(newSeg, mURL, mDownloadingFilePath, newSeg.currentPos, newSeg.currentPos, requireDownloadedLen, this);	
	        		}
                    else
                    {
                        // The .seg name is built from beginPos, which is also how
                        // updateExtraInfoFromConfigFile rebuilds it after a restart.
                        if(newSeg.path == null)
                            newSeg.path = mCachePath + "/" + "." + newSeg.beginPos + ".seg";
                        
                        Logger.log(TAG, "  quinn download 7 seg path =" + newSeg.path + "  cPos = " + newSeg.currentPos);
                    VideoStreamDownloader.download(newSeg, mURL, newSeg.path, newSeg.currentPos, (newSeg.currentPos - newSeg.beginPos), requireDownloadedLen, this);		                        
                    }
					
                    // Without a player, try to start one more request in parallel.
                    if(getAttachWonderPlayerObject() == null) {
                        downloadNextSeg(newSeg);
					}
        		}
        		else if(requireDownloadedLen == 0)
        		{
        	    		newSeg.status = DOWNLOADED;        	    		
        	    		downloadNextSeg(newSeg);
        		}
        		else {
        			mErrorCode = 7;
        			mDownloadStatus = WonderCacheTask.DOWNLOADERROR;
                    mCacheTaskListener.onCacheErrorToDownload(this, mErrorCode);                    
        			Logger.log(TAG, "request length < 0");
        		}
        	}
        }
    }

    /**
     * Finds the next idle range after seg and starts it. When every range is busy or done, it
     * splits the running segment with the most data left so that another request can share the
     * work.
     */
    private void downloadNextSeg(Mp4CacheSegment seg)
    {
        if(mCurrentSegments.size() >= MaxThreadNum || (getAttachWonderPlayerObject() != null && mCurrentSegments.size() > 0))
		{
			Logger.log(TAG, "  quinn download 8 all thread is downloading, thread num =" + mCurrentSegments.size());
			return;
		}
        
    	Mp4CacheSegment nextSeg = null;
    	// A background download wraps from the file end back to offset 0, so ranges before the
    	// player's position are fetched too.
    	if(seg.endPos == mFileSize && getAttachDownloadObject() != null)
    	{
    		nextSeg = getMp4CacheSegment(0);
    	}
    	else 
    	{
    		nextSeg = getMp4CacheSegment(seg.endPos);
    	}
    	
    	// Walks the ranges in order until it meets seg again or reaches a position that no segment
    	// covers.
    	while(nextSeg != null && nextSeg != seg) 
    	{
    		if(nextSeg.status != DOWNLOADING && nextSeg.status != WonderCacheTask.DOWNLOADED) 
    		{
    			Logger.log(TAG, "  quinn download 3");
    			download(nextSeg.currentPos);
        		return;    			
    		} 
    		else 
    		{
    			if(nextSeg.endPos == mFileSize && getAttachDownloadObject() != null)
            	{
            		nextSeg = getMp4CacheSegment(0);
            	}
    	    	else 
    	    	{
    	    		nextSeg = getMp4CacheSegment(nextSeg.endPos);
    	    	}
    		}
    	}
    	
    	// no idle segment left: split the running segment with the most remaining data
    	Mp4CacheSegment maxRemainSeg = null;
    	long maxRemain = 0;
    	for(int i = 0; i < mCurrentSegments.size(); i++)
    	{
    		Mp4CacheSegment tmpSeg = (Mp4CacheSegment) mCurrentSegments.get(i);
    		long tmpRemain = tmpSeg.endPos - tmpSeg.currentPos;
    		// Only segments with more than 512 KiB left are split.
    		if(tmpRemain > (512 * 1024) && tmpRemain > maxRemain)
    		{
    			maxRemainSeg = tmpSeg;
    			maxRemain = tmpRemain;
    		}
    	}
    	
    	if(maxRemainSeg != null)
		{
    		Mp4CacheSegment newSeg = new Mp4CacheSegment();
    		newSeg.endPos = maxRemainSeg.endPos;
    		// Cut at the midpoint of what remains. Example: currentPos 2M and endPos 6M leave the
    		// running request ending at 4M and create a new segment [4M, 6M). setLength shortens
    		// the running request to match, counted from curDownloadStart.
    		maxRemainSeg.endPos = (maxRemainSeg.currentPos + maxRemainSeg.endPos) / 2;
    		VideoStreamDownloader.setLength(maxRemainSeg, maxRemainSeg.endPos - maxRemainSeg.curDownloadStart);
        	
    	    newSeg.beginPos = maxRemainSeg.endPos;
    	    newSeg.currentPos = newSeg.beginPos;
    	    int index = mSegments.indexOf(maxRemainSeg);
        	if(index != -1)
    		{
        		mSegments.add(index + 1, newSeg);
        		// download finds the new segment idle at its beginPos and starts it as merged or
        		// as a .seg file, like any other segment.
        		download(newSeg.currentPos);
        		Logger.log(TAG, "  quinn download 9");
    	    	return;
    		}
  	    }
    	
    	Logger.log(TAG, "  quinn download 4");
    }
    
    private void downloadSeg(Mp4CacheSegment seg)
    {
    	
    }
    
    /**
     * Moves the player read position and restarts downloading there. whence 1 is relative to
     * mReadPos, 2 is relative to the end when the size is known, and any other value is absolute;
     * 0x10000 only reports mFileSize. An out-of-range target returns -1 and keeps mReadPos, but
     * downloading still restarts at mReadPos.
     */
    @Override
    public long seek(int handle, long pos, int nWhence)
    {  
    	// Clears a stop request so readFull no longer returns -2 after the seek.
    	mStopFillBuffer = false;
        long ret = -1;
        if(nWhence == 0x10000)
        {
            ret = mFileSize;
        }
        else
        {
            if(nWhence == 1)
            {
                pos = mReadPos + pos;
            }
            else if(nWhence == 2)
            {
                if(mFileSize != -1)
                    pos = pos + mFileSize;
            }
            
            if(mFileSize == -1 || pos >= 0 && pos < mFileSize)
            {
                mReadPos = pos;
                ret = pos;
            }
            Logger.log(TAG, "quinn seek, pos = " + pos + "   whence = " + nWhence + "ret = " + ret);
       	   // All running requests are stopped so the single player request can move to the new
       	   // position.
       	   stop();
           download(mReadPos);
           updateProgress();
        }		
        return ret;
    }
    
    /**
     * The buffered position is the currentPos of the first incomplete segment from the read
     * position onward. Example: a read inside [0, 4M) that is complete, followed by [4M, 8M) at
     * 5M, gives 5M. If every later segment is complete, it is the last segment's end.
     */
    private void updateProgress()
    {
    	int index = getMp4CacheSegmentIndex(mReadPos);
    	if(index == -1)
        	return;
    	long bufferPos = mReadPos;
    	
    	for(int i = index; i < mSegments.size(); i++)
		{
			Mp4CacheSegment seg = (Mp4CacheSegment)mSegments.get(i);
			bufferPos = seg.currentPos;
			if(seg.currentPos < seg.endPos)
				break;
		}
    	
    	mBufferedPos = bufferPos;
    	mBufferedPercent = (int)((mBufferedPos * 100) / mFileSize);
    	
    	if(mDownloadedSize > mTmpTotalDownloadedSize)
    	{
    		mTmpTotalDownloadedSize = mDownloadedSize;
    		
    	}
			mDownloadPercent = (int)((mTmpTotalDownloadedSize * 100) / mFileSize);
        mCacheTaskListener.onCacheProgress(this, mDownloadPercent, mTmpTotalDownloadedSize, mBufferedPercent);
    }
        
    @Override
    public int fillBuffer(byte[] buffer, int length)
    {
        // Returns the bytes read, -1 on an error or when no segment covers the position, and -2
        // when stopped or paused.
        int ret = -2;
        if(!mInBufferModel) 
        {
            // mFileSyn keeps makeSureFileSize and renameAfterFinish from swapping mFile or
            // mAccessFile during a read.
            synchronized(mFileSyn)
            {
            	if(hasStopDownload())
            		return ret;
            	
            	// The handle may be closed or missing after a rename or an earlier failure; it is
            	// reopened unless the task has already failed.
            	if(mAccessFile == null)
            	{
            		if(mDownloadStatus == WonderCacheTask.DOWNLOADERROR) 
                    {
                        Logger.log(TAG, "fillBuffer mAccessFile = null 1,   ret = -1");
            			return -1;
                    }
            		
            		openTargetFile();
            	}
            		
            	if(mAccessFile == null) 
            	{
                    Logger.log(TAG, "fillBuffer mAccessFile = null 2,   ret = -1");                    
                    return -1;
            	}
                ret = readFull(buffer, length);
                Logger.log(TAG,"quinn mRead, pos = " + mReadPos + "  ret = " + ret + " , buffer.length = " + buffer.length);
            }
            
            // A paused download resumes once less than BufferSegNum MiB of buffered data remains
            // ahead of the reader.
            if(mStoppedByEnoughBuffer && ((mBufferedPos - mReadPos) < WonderCacheTask.BufferSegNum * (long) MP4_MIN_SEG_SIZE))
            {
            	mStoppedByEnoughBuffer = false;
            	stop();
            	download(mReadPos);	
            }

            if(++mFillBufferTimes >= UPDATE_PROGRESS_READ_CNT)
            {
            	mFillBufferTimes = 0;
            	updateProgress();
            }
            Logger.log(TAG, "fillBuffer, ret = " + ret + "  mReadPos = " + mReadPos);
        }
        else
        {
        	// Buffer model reads the stream connection through the base class; a paused task
        	// returns -2 without reading.
        	if(!pauseFlag) {
            ret = super.fillBuffer(buffer, length); 
            
            if(ret <= 0) {
            	
                if(mDownloadStatus == WonderCacheTask.DOWNLOADERROR) 
            	{
                    mCacheTaskListener.onCacheErrorToWonderPlayer(this, mErrorCode);
            	}      
            }
            
        	}
                        
        }
        return ret;
    }
    
    /**
     * Blocks until length bytes are read, the file end is reached, or only part is available after
     * at least one byte has been read. It may cross segment boundaries.
     */
    private int readFull(byte[] buffer, int length)
    {
        int totalRead = 0;
        if(mReadPos < mFileSize)
        {
	        try 
	        {
		        while(length > 0 && mReadPos < mFileSize)
		        {
		        	if(hasStopDownload() || mStopFillBuffer || isWonderPlayerDestroying())
	                {
	                	Logger.log(TAG, "receive stop when read, closeAllResource and return -2");
	                    return -2;
	                }
		        	
		        	// Returns -1 when no segment covers mReadPos, and 0 when nothing is downloaded
		        	// there yet.
		        	int availableLen = getAvailableLen(mReadPos, length);
		        	if(availableLen <= 0) 
		        	{
		        		if(availableLen == -1) {
		        		  Logger.log(TAG, "readFull return -1, availableLen = -1, mFileSize = " + mFileSize);
		        			return -1;
		        		}
		        		else 
		        		{
		        			if(pauseFlag) 
		        			{
		        				return -2;
		        			}
		        			
		        			if(mDownloadStatus == WonderCacheTask.DOWNLOADERROR) {
                                mCacheTaskListener.onCacheErrorToWonderPlayer(this, mErrorCode);  
		        				Logger.log(TAG, "readFull return -1, mDownloadStatus = DOWNLOADERROR, mFileSize = " + mFileSize);
		        				return -1;
		        			}
		        			
		        			// nothing buffered yet: wait for the download
		        			if(totalRead <= 0) {
		        				Thread.sleep(100);
		        				continue;
		        			}
		        			return totalRead;
		        		}
		        	}
		        	
		        	Mp4CacheSegment mcs = getMp4CacheSegment(mReadPos);
		        	if(mcs == null) {
		        		Logger.log(TAG, "readFull return -1, mcs = null, mFileSize = " + mFileSize);
		        		return -1;
		        	}
		        	
		        	// Locking the segment keeps merge from deleting its .seg file during the read.
		        	// merge sets merged before taking the same lock, so a reader that saw merged
		        	// as false finishes on the .seg file first.
		        	synchronized(mcs)
		        	{
	                    int len = 0;
	                    if(!mcs.merged)
	                    {
	                        mSegAccessFile = new RandomAccessFile(mcs.path, "r");
	                        mSegAccessFile.seek(mReadPos - mcs.beginPos);
	                        len = mSegAccessFile.read(buffer, totalRead, availableLen);
	                        mSegAccessFile.close();
	                    }
	                    else
	                    {
	                        mAccessFile.seek(mReadPos);
	        		          // Merged reads are limited to what this segment has written, up to
	        		          // its currentPos.
	        		          int realReadLen = (int) Math.min(availableLen, (mcs.currentPos - mReadPos));
	        		          len = mAccessFile.read(buffer, totalRead, realReadLen);
	                    }		                    
		        		
		        		totalRead += len;
		        		mReadPos += len;
		        		length -= len;
		        	}
		        }
	        } catch(Exception e) 
	        {
	            // Any I/O failure ends the read with -1 after the segment handle is closed.
	            if(mSegAccessFile != null)
                {
                    try
                    {
                        mSegAccessFile.close();
                    } catch(IOException e1) {e1.printStackTrace();}
                }
	        	e.printStackTrace();
	        	Logger.log(TAG, "readFull return -1, FileException, mFileSize = " + mFileSize);
	        	return -1;
	        }
        }
        return totalRead;
    }

    /**
     * Counts the downloaded bytes contiguous from pos, at most wantedLen, and steps into the next
     * segment whenever the current one is complete. Example: [0, 4M) complete, [4M, 8M) at 5M, pos
     * 3.5M and wanted 2M: the first segment is full, the second gives 5M - 3.5M = 1.5M, which is
     * less than 2M, so the result is 1.5M. Returns -1 if no segment covers pos.
     */
    private int getAvailableLen(long pos, int wantedLen)
    {
        int availableLen = 0;
        int index = getMp4CacheSegmentIndex(pos);
        
        if(index == -1) {
        	Logger.log(TAG, "getAvailableLen return -1, index = -1, mFileSize = " + mFileSize);
        	return -1;
        }
        
        Mp4CacheSegment tmpSeg = (Mp4CacheSegment) mSegments.get(index);
        
        while(true)
        {
        	if(tmpSeg == null)
        	{
        		availableLen = 0;
        	}
        	else if((tmpSeg.currentPos - pos) >= wantedLen)
        	{
        		availableLen = wantedLen;
        	}
        	else if(tmpSeg.currentPos == tmpSeg.endPos)
        	{
        		Mp4CacheSegment nextSeg = null;
        		if(++index < mSegments.size())
        	  {
        			nextSeg = (Mp4CacheSegment) mSegments.get(index);
        			tmpSeg = nextSeg;
        			continue;
        		}
        		else
        		{
        			// The last segment is complete, so the result is whatever remains up to the
        			// file end.
        			availableLen = (int) (tmpSeg.currentPos - pos);
        		}
        	}
        	else
        	{
        	    availableLen = (int) (tmpSeg.currentPos - pos);
        		// Clamped so that a position past a partial segment's currentPos yields 0 rather
        		// than a negative length.
        		availableLen = Math.max(availableLen, 0);
        	}
        	break;
        }    
        return Math.min(availableLen, wantedLen);
    }

    /**
     * Marks every running segment STOPPED under the lock, so progress and error callbacks for them
     * are ignored, then stops the requests after releasing the lock.
     */
    public void stop()
    {
    	if(mInBufferModel) 
    	{
            VideoStreamDownloader.stop(this, 1);
          
    		return;
    	}
    		
    	LinkedList tmpList = new LinkedList();	
    	synchronized(mCurrentSegments)
    	{
        	for(int i = 0; i < mCurrentSegments.size(); i++)
    		{
    			Mp4CacheSegment tmpSeg = (Mp4CacheSegment) mCurrentSegments.get(i);
    			tmpList.add(tmpSeg);
    			tmpSeg.status = STOPPED;
    		}		    
    		mCurrentSegments.clear();
    	}
    	
    	for(int i = 0; i < tmpList.size(); i++)
    	{
            VideoStreamDownloader.stop(tmpList.get(i), 0);    
    	}	
		tmpList.clear();    	
    }

    @Override
    public void setStopFlag()
    {
    	mDownloadStopped = true;
    	// Closing the shared handle also ends a read in progress; readFull reports the resulting
    	// exception as -1.
    	if(mAccessFile != null) 
    	{
    		try 
    		{
    			mAccessFile.close();
    		} catch(Exception e) {Logger.logException("Mp4CacheTask", e);}
    	}	
    }
    
    public Mp4CacheSegment getMp4CacheSegment(long pos)
    {
    	int index = getMp4CacheSegmentIndex(pos);
    	if(index == -1)
    		return null;
    		
  	    Mp4CacheSegment mcs = (Mp4CacheSegment) mSegments.get(index);
  	    
	    return mcs;
    }

    /**
     * Linear scan over half-open ranges [beginPos, endPos). Returns -1 when nothing matches,
     * including when pos equals the file size.
     */
    public int getMp4CacheSegmentIndex(long pos)
    {
    	int i = 0;
    	for(i = 0; i < mSegments.size(); i++)
        {
        	Mp4CacheSegment mcs = (Mp4CacheSegment) mSegments.get(i);
        	if(pos >= mcs.beginPos && pos < mcs.endPos)
        	{
        	    return i;
        	}
        }
    	
    	i = -1;
	    return i;
    }

    @Override
    public int getProgress()
    {
        // Raw downloaded percentage, unlike the forward-only value sent to the listener.
        return (int) (mDownloadedSize * 100 / mFileSize);
    }
    
    /**
     * With resume support and a known size, files over 1.5 MiB get three equal ranges, with the
     * last absorbing the remainder; otherwise one range covers the whole file. Example: 10,000,000
     * bytes give segLen 3,333,333 and ranges ending at 3,333,333, 6,666,666 and 10,000,000.
     */
    private void initSegments() 
    {
        int numSegments = 1;
        mSegments.clear();
        if(mIsSupportResume && mFileSize != -1) 
    	{
            numSegments = mFileSize > 1024 * 1536 ? 3 : 1;
    		long segLen = mFileSize / numSegments;
    		long i = 0;
    		for(i = 0; i < numSegments - 1; i++)
    		{
                Mp4CacheSegment mcs = new Mp4CacheSegment();
    			mcs.beginPos = i * segLen;
    			mcs.currentPos = mcs.beginPos;
    			mcs.endPos = (i + 1) * segLen;
    			mSegments.add(mcs);
    		}
    		
    		// After the loop i equals numSegments - 1, so the last range starts where the loop
    		// stopped and ends at mFileSize.
    		Mp4CacheSegment mcs = new Mp4CacheSegment();
			mcs.beginPos = i * segLen;
			mcs.currentPos = mcs.beginPos;
			mcs.endPos = mFileSize;
			mSegments.add(mcs);
    	}
        else
        {
            Mp4CacheSegment mcs = new Mp4CacheSegment();
            mcs.endPos = mFileSize;
            mSegments.add(mcs);
        }
    }
    
    @Override
    protected boolean makeSureFileSize(long fileSize)
    {
        mCacheTaskListener.onCacheFileSize(this, fileSize);
    	
		// The loaded segment table is kept only when a config was read and its size matches.
		// Otherwise the counters reset, writes go to the temporary file and the table is rebuilt.
		if(!mConfigFileExist || mFileSize != fileSize) 
		{
			mFileSize = fileSize;
			mDownloadedSize = 0;
		    mTmpTotalDownloadedSize = 0;
			
			synchronized(mFileSyn)
			{
				mFile = new File(mDownloadingFilePath);
			}
			initSegments();
		}
		
		// A storage failure is reported to the download task; start() then switches to buffer
		// model.
		boolean ret = checkFile();
		if(!ret) {
              mCacheTaskListener.onCacheErrorToDownload(this, mErrorCode);
		}
		
		Logger.log(TAG, "makeSureFileSize mFileSize = " + mFileSize);
		return ret;
    }

    /**
     * Error 2 when free storage, as reported by FileUtils.getAvailableStorage, cannot hold the
     * whole file (for a new file) or the bytes still missing (for an existing file); error 5 when
     * creating the file fails. An unknown size of -1 passes.
     */
    private boolean checkFile()
    {
    	boolean ret = true;
    	if(mFileSize >= 0)
    	{
    		if(!mFile.exists())
    		{
    			if(FileUtils.getAvailableStorage() < mFileSize)
    			{
    				mErrorCode = 2;
    				ret = false;
    			}
    			else 
    			{
    	    		try 
    				{
    				    mFile.createNewFile();
    				} catch(Exception e) 
    				{
	    				mErrorCode = 5;
	    				ret = false;
    				}
    			}
    		}
    		else if(FileUtils.getAvailableStorage() < (mFileSize - mFile.length()))
    		{
    		    mErrorCode = 2;
    		    ret = false;
    		}
    	}

    	return ret;
    }
    
    /**
     * Moves the temporary file to mFilePath, trying up to five times with 500 ms pauses. A rename
     * counts only if the moved file exists with exactly mFileSize bytes after a further 500 ms.
     * Failure sets error 9 and success reopens the reader on the final file; if mFile is already
     * at the final path, it returns true.
     */
    protected boolean renameAfterFinish()
    {
        boolean ret = true;
    	synchronized(mFileSyn)
        {
            if(mFile != null && mFile.exists() && !mFile.getAbsolutePath().equals(mFilePath)) 
            {
    	   	    File file = new File(mFilePath);
    	   	        	   	    
    	   	    boolean success = false;
    	   	        	   	    
    	   	    for(int i = 0; i < 5; i++) 
    	   	    {
    	   		    if(mFile.renameTo(file)) 
    	   		    {
    	   		    	mFile = file;
    	   		    	Logger.log(TAG, "before rename");
    	   		    	try
    	   		    	{Thread.sleep(500); } catch(Exception e) {Logger.log(TAG, e.toString());}
    	   		    	if(mFile.exists() && (mFile.length() == mFileSize)) 
    	   		    	{
    	   		    	   Logger.log(TAG, "rename success");
    	   		    	   success = true;
    	   		    	   break;
    	   		    	}
    	   		    }
    	   		    
    	   		    try
    	   		    {Thread.sleep(500); } catch(Exception e) {Logger.log(TAG, e.toString());}	    	   		    
    	       }
    	        	   	    
    	   	    if(!success) 
    	   	    {
    	   		    ret = false;	
    	   		    mErrorCode = 9;
    	   	    	Logger.log(TAG, "rename fail");
    	   	    } 
    	   	    else 
    	   	    {
    	   	    	openTargetFile();
    	   	    }
        	}
    	}   	   	    
        return ret;    	
    }
    
    @Override
    public void onHttpProgress(final Object obj, long currentSize, long totalSize)
    {
        // currentSize counts the bytes this request received since curDownloadStart, so the
        // increase is the new absolute position minus the old currentPos. Example:
        // curDownloadStart 1,000,000, currentPos 1,200,000 and currentSize 300,000 move currentPos
        // to 1,300,000 and add 100,000.
        Mp4CacheSegment seg = (Mp4CacheSegment) obj;
        synchronized(mCurrentSegments)
        {
            // Callbacks for stopped or replaced segments change nothing.
            if(seg.status != WonderCacheTask.DOWNLOADING || hasStopDownload())
            {
                return;
            }
            mDownloadedSize += (seg.curDownloadStart + currentSize - seg.currentPos);
            seg.currentPos = seg.curDownloadStart + currentSize;
    		
            // A request that runs past a shortened endPos after a split is clipped, and the
            // overshoot is taken back out of the count.
            if(seg.endPos >= 0 && seg.currentPos >= seg.endPos)
            {
                mDownloadedSize -= (seg.currentPos - seg.endPos);
                seg.currentPos = seg.endPos;
            }
        }

        // Only progress at or past the reader moves the buffered position.
        if(seg.currentPos >= mReadPos)
        {
            mBufferedPos = seg.currentPos;
        }
        mBufferedPercent = (int) ((mBufferedPos * 100) / mFileSize);

        if(mDownloadedSize >= mFileSize && mFileSize > 0)
        {
            mDownloadedSize = mFileSize;
        }
        
        if(mDownloadedSize > mTmpTotalDownloadedSize)
        {
            mTmpTotalDownloadedSize = mDownloadedSize;
            
        }
        mDownloadPercent = (int) ((mTmpTotalDownloadedSize * 100) / mFileSize);
        mCacheTaskListener.onCacheProgress(this, mDownloadPercent, mTmpTotalDownloadedSize, mBufferedPercent);
    }

    @Override
    public void onHttpCompletion(final Object obj, long currentSize, long totalSize, boolean success)
    {
        // Settles the final byte count of a finished request and marks the segment DOWNLOADED or
        // DOWNLOADERROR. It then chains the next request, and either finishes the task or merges
        // the segment in the background.
        final Mp4CacheSegment seg = (Mp4CacheSegment) obj;
        synchronized(mCurrentSegments)
        {
            Logger.log(TAG, "thread num = " + mCurrentSegments.size());
            Logger.log(TAG, "onhttpCompletion 1 mDownloadedSize =" + mDownloadedSize);
            if(seg.status == WonderCacheTask.DOWNLOADING)
            {
                mCurrentSegments.remove(seg);
                
                mDownloadedSize += (seg.curDownloadStart + currentSize - seg.currentPos);
                seg.currentPos = seg.curDownloadStart + currentSize;
                
                if(seg.currentPos >= seg.endPos) 
                {
                    mDownloadedSize -= (seg.currentPos - seg.endPos);
                    seg.currentPos = seg.endPos;	
                }
                Logger.log(TAG, "onhttpCompletion 2  mDownloadedSize =" + mDownloadedSize);
                // A request that ended short leaves the segment in DOWNLOADERROR; with resume
                // support, the download call below can restart it from its currentPos.
                if(seg.currentPos != seg.endPos)
                {
                    seg.status = WonderCacheTask.DOWNLOADERROR;
                }
            }

            // Reached for any complete segment, including one that was stopped exactly at its end.
            if(seg.currentPos == seg.endPos)
            {
                Logger.log(TAG, "onhttpCompletion 3");
                if(mDownloadedSize >= mFileSize && mFileSize > 0)
                {
                    mDownloadedSize = mFileSize;
                }
                
                if(mDownloadedSize > mTmpTotalDownloadedSize)
                {
                	mTmpTotalDownloadedSize = mDownloadedSize;
                	
                }
                mDownloadPercent = (int) ((mTmpTotalDownloadedSize * 100) / mFileSize);
                
                mCacheTaskListener.onCacheProgress(this, mDownloadPercent, mTmpTotalDownloadedSize, mBufferedPercent);
                
                ++mDownloadedSegments;
                seg.status = DOWNLOADED;
            }
        
            // Without resume support nothing is chained from here.
            if(mIsSupportResume)
            {
                Logger.log(TAG, "onhttpCompletion 5");
                if(!hasStopDownload() && seg.status != STOPPED)
                {
                	Logger.log(TAG, "onhttpCompletion 6");
                	// Without a download task, chaining stops once this segment ends more than
                	// BufferSegNum MiB ahead of the player; fillBuffer restarts it later.
                	if(getAttachDownloadObject() == null && (seg.currentPos - mReadPos) > (BufferSegNum * (long) MP4_MIN_SEG_SIZE)) 
                	{
                		mStoppedByEnoughBuffer = true;
                	}
                	else
                	{
                		Logger.log(TAG, "onhttpCompletion 7 pos = " + seg.endPos + "mFileSize =" + mFileSize);
                    	// For a complete segment currentPos equals its endPos, so download looks
                    	// up the following range.
                    	download(seg.currentPos);
                	}
                }
            }       
        }    	
        
        // If the task has finished, stopped or failed, everything left is merged and any error is
        // reported, instead of merging only this segment.
        if((mDownloadedSize >= mFileSize || hasStopDownload()) || (mDownloadStatus == DOWNLOADERROR))
        {
            Logger.log(TAG, "onhttpCompletion 8 downloadedSize = " + mDownloadedSize + "  mFileSize =" +  mFileSize);
            updateCostTime();
            
            mergeAllDownloadedSegs();

            if(mDownloadStatus == DOWNLOADERROR) 
        	{
                    mCacheTaskListener.onCacheErrorToDownload(this, mErrorCode);
        	}
            return;
        }
        
        if(seg.status == DOWNLOADED && !seg.merged)
        {
            // A segment is merged now only for a background download, or when it sits within 1 MiB
            // of the main file's length; other segments wait for mergeAllDownloadedSegs.
            if(seg.beginPos < (mFile.length() + MP4_MIN_SEG_SIZE) || getAttachWonderPlayerObject() == null) 
            {
            	new Thread(new Runnable() { public void run() {merge(seg); } }, "Mp4DownloadTask:merge").start();
            }
        }
    }
    
    /**
     * Saves the current segment table to the config, then completes the task only when all bytes
     * are in and every segment is merged.
     */
    private boolean checkDownloadComplete()
    {
        boolean ret = false;
        mNumOfSegments = mSegments.size();
        writeConfigFile(false);
        if(mDownloadedSize >= mFileSize)
        {
            if(allSegIsMerged())
            {
                notifyComplete();
                ret = true;
            }
        }
        return ret;
    }
    
    @Override
    public void mergeAllDownloadedSegs() 
    {
    	if(mDownloadedSize > mFileSize && mFileSize > 0)
        {
            mDownloadedSize = mFileSize;
        }
        
        if(!checkDownloadComplete())
        {
	        // With a player attached, merging runs only after every byte is downloaded; without
	        // one, it runs whenever the task is not yet complete. Either way it runs on its own
	        // thread.
	        if(getAttachWonderPlayerObject() == null || mDownloadedSize == mFileSize) 
	        {
	            new Thread(new Runnable(){
	            	                          public void run() {
	            	                              mergeFiles();
	            	                          }
	            	                       },
	                                "Mp4DownloadTask:MergeFiles").start();
	        }
	        Logger.log(TAG, "onhttpCompletion 10");
        }
    }
    
    /**
     * Merges a snapshot of the table, so splits made during the loop do not disturb it, and stops
     * as soon as no download task is attached. Returns the result of the last merge attempted, or
     * true if none ran.
     */
    final boolean mergeFiles()
    {
        boolean ret = true;
        
        try 
        {
            LinkedList segs;
            synchronized(mCurrentSegments)
            {
                segs = new LinkedList(mSegments);
            }
            for(int i = 0; i < segs.size(); i++)
            {
            	if(getAttachDownloadObject() == null) 
            	{
            		break;
            	}
	        	Mp4CacheSegment tmpSeg = (Mp4CacheSegment) segs.get(i);
	        	ret = merge(tmpSeg);
            }
        } 
        catch(Exception e) { Logger.logException("Mp4CacheTask", e); }
               
        return ret;
    }
    
    /**
     * Copies a downloaded .seg file into the main file at beginPos in 128 KiB chunks with a 10 ms
     * pause after each, then marks the segment merged and deletes the .seg file. A missing .seg
     * file is marked merged without copying.
     */
    final boolean merge(Mp4CacheSegment seg)
    {
        boolean ret = true;
        synchronized(mCurrentSegments)
        {
  	      	// Segments that are already merged or unfinished, and any segment once the task is
  	      	// stopping, are skipped and count as success.
  	      	if(seg.merged || seg.status != WonderCacheTask.DOWNLOADED || hasStopDownload())
  	      	{
  	      		return ret;
  	      	}
  	    }

        synchronized(mMergeSyn)
        {
            RandomAccessFile accessFile = null;
            RandomAccessFile segFile = null;
            try
            {
                byte[] buffer = new byte[128 * 1024];
                accessFile = new RandomAccessFile(mFile, "rw");
                accessFile.seek(seg.beginPos);
                File segPic = new File(seg.path);
                if(segPic.exists())
                {
                    segFile = new RandomAccessFile(segPic, "r");
                
                    while(true)
                    {
                        int len = segFile.read(buffer);
                        if(len == -1)
                        	break;
                        accessFile.write(buffer, 0, len);
                        try
                        {
                        	Thread.sleep(10);
                        } catch(Exception e) {Logger.log(TAG, e.toString());}
                    }
                    segFile.close();
                    segFile = null;
                    Logger.log(TAG, "  quinn merged seg path =" + seg.path);
                    seg.merged = true;
                    
                    // Deleting under the segment's lock waits for any reader still using the .seg
                    // file.
                    synchronized(seg)
                    {
                           segPic.delete();
                    }
                }
                else
                {
                    Logger.log(TAG, "mergeFile no file path = " + seg.path);
                    seg.merged = true;
                }
                accessFile.close();
                accessFile = null;
               
            }catch(Exception e)
            {
           	    e.printStackTrace();
           	    FileUtils.closeQuietly(accessFile);
           	    if(segFile != null) 
           	    {
           	        try 
           	        {
           	      	    segFile.close();
           	        } 
           	        catch(IOException e1) { e1.printStackTrace(); }
           	    }
    				   // Error 5 for a failed copy, or 2 when FileUtils.getAvailableStorage is
    				   // below 2024.
    				   mErrorCode = 5;   
    				   if(FileUtils.getAvailableStorage() < 2024)
    				   {
    		    	  mErrorCode = 2;
    			   }
    				   mDownloadStatus = DOWNLOADERROR;
                           mCacheTaskListener.onCacheErrorToDownload(this, mErrorCode);                   
    				   return false;
            }
        }
        
        // Any successful merge may be the last one, which completes and renames the download.
        checkDownloadComplete();
        
        return ret;
    }
    
    @Override
    public void notifyComplete()
    {
        // Only a task with a download object attached gets the rename and the completion callback.
        if(getAttachDownloadObject() != null)
        {
            boolean success = renameAfterFinish();
            
            if(!success)
            {
                mDownloadStatus = DOWNLOADERROR;
                mCacheTaskListener.onCacheErrorToDownload(this, mErrorCode);
            }
            else
            {
                mDownloadStatus = DOWNLOADED;
                mCacheTaskListener.onCacheCompletion(this, mDownloadedSize, mFileSize);
                
                // The temporary file, config and cache folder are removed; File.delete removes the
                // folder only if it is empty.
                deleteTmpFile();
                if(mConfigFile.exists())
                    mConfigFile.delete();
                File cacheFolder = new File(mCachePath);
                if(cacheFolder.exists() && cacheFolder.isDirectory())
                    cacheFolder.delete();
            }
        }
    }
    
    private boolean allSegIsMerged()
    {
        boolean ret = true;
	    int n;
	    // Read under the segment lock because splits insert entries concurrently.
	    synchronized(mCurrentSegments)
	    {
	    n = mSegments.size();
	    for(int i = 0; i < n; i++) 
	    {
		    Mp4CacheSegment seg = (Mp4CacheSegment) mSegments.get(i);
		    if(!seg.merged) 
		    {
			    Logger.log(TAG, "not merged seg = " + i + " seg.beginPos = " + seg.beginPos);
			    ret = false;
			    break;
		    }
	    }
	    }
	    return ret;
    }
    
    @Override
    public void onHttpError(Object obj, int error)
    {
        Logger.log(TAG, "Mp4DownloadTask  OnHttpError errorCode = " + error);
        
        // Errors on this task's own connection or on the pic connection are always recorded. A
        // segment's error is dropped if that segment was stopped or replaced, or if the task is
        // stopping.
        if(!(obj == this || obj == mDownloadOwnerForPic))
        {
            Mp4CacheSegment seg = (Mp4CacheSegment) obj;
            synchronized(mCurrentSegments)
            {    
            	if(seg.status != WonderCacheTask.DOWNLOADING || hasStopDownload())
            	{
            		return;
            	}
            }
        }

    	mErrorCode = error;
    	mDownloadStatus = WonderCacheTask.DOWNLOADERROR;
    }
    
    @Override
    protected void updateExtraInfoFromConfigFile(RandomAccessFile accessFile) throws IOException
    {
    	// Reads mNumOfSegments records in the order writeExtraInfoToConfigFile writes them:
    	// beginPos, endPos and currentPos as longs, then merged as a boolean, 25 bytes each. The
    	// downloaded size is rebuilt as the sum of currentPos - beginPos, and unmerged segments
    	// get their .seg path back from beginPos.
    	mDownloadedSize = 0;
        mTmpTotalDownloadedSize = 0;
    	mDownloadedSegments = 0;
        for(int i = 0; i < mNumOfSegments; i++)
        {
        	Mp4CacheSegment tmpSegment = new Mp4CacheSegment();
        	tmpSegment.beginPos = accessFile.readLong();
	        tmpSegment.endPos = accessFile.readLong();
	        tmpSegment.currentPos = accessFile.readLong();
	        tmpSegment.merged = accessFile.readBoolean();
	        
	        if(!tmpSegment.merged)
	            tmpSegment.path = mCachePath + "/" + "." + tmpSegment.beginPos + ".seg";
	        
	        mDownloadedSize += (tmpSegment.currentPos - tmpSegment.beginPos);
	        
	        if(tmpSegment.currentPos >= tmpSegment.endPos)
	        {
	        	synchronized(mCurrentSegments)
                {
                	tmpSegment.status = WonderCacheTask.DOWNLOADED;
	            mDownloadedSegments++;
	        }
	        }
	        mSegments.add(tmpSegment);
        }
    }

    @Override
    protected void writeExtraInfoToConfigFile(RandomAccessFile accessFile) throws IOException
    {
        // The field order must match updateExtraInfoFromConfigFile; status and path are not stored
        // and are derived again on reading.
        for(int i = 0; i < mSegments.size(); i++)
        {
        	Mp4CacheSegment tmpSegment = (Mp4CacheSegment) mSegments.get(i);
	        accessFile.writeLong(tmpSegment.beginPos);
	        accessFile.writeLong(tmpSegment.endPos);
	        accessFile.writeLong(tmpSegment.currentPos);
	        accessFile.writeBoolean(tmpSegment.merged);
        }
    }

    @Override
    public int isM3U8()
    {
        return 0;
    }

    /**
     * Uses the same whence handling as seek, but on mReadPosForPic. It always reconnects the pic
     * connection at the resulting position with 1000 timeouts, so uncached reads in
     * fillBufferForPic stream from there; nothing reconnects while paused.
     */
    @Override
    public long seekForPic(int handle, long pos, int nWhence)
    {        
        long ret = -1;
        
        if(nWhence == 0x10000)
        {
            ret = mFileSize;
        }
        else
        {
            if(nWhence == 1)
            {
            	pos = mReadPosForPic + pos;
            }
            else if(nWhence == 2)
            {
                if(mFileSize != -1)
                    pos = pos + mFileSize;
            }
            
            if(mFileSize == -1 || pos >= 0 && pos < mFileSize)
            {
            	mReadPosForPic = pos;
                ret = pos;
            }
            VideoStreamDownloader.stop(mDownloadOwnerForPic, 1);
            
            if(!pauseFlag)
                VideoStreamDownloader.initConnection(mDownloadOwnerForPic, mURL, mReadPosForPic, -1, 1000, 1000, 1, this, false);
        }		
        return ret;
    }
    
    /**
     * Returns at most one segment's cached bytes per call; when nothing is cached, it reads from
     * the pic connection instead. Returns -1 for an error or missing data, 0 at the end, and -2 on
     * stop or pause.
     */
    @Override
    public int fillBufferForPic(byte[] buffer, int length)
    {
            int ret = -2;
            
            if(!mInBufferModel) 
            {
                synchronized(mFileSyn)
                {
                	if(mFile == null || !(mFile.exists()))
                	{
                		ret = -1;
                	}
                	else
                	{
    					if(hasStopDownload())
    					{
                        Logger.log(TAG, "receive stop when read, closeAllResource and return -2");    
                        return ret;
    					}
    					
    	                if(buffer.length <= 0 || mReadPosForPic < 0) 
    	            	{
    	            	    ret = -1;
    	            		return ret;
    	            	}
    	                
    	                // At or past the end, the caller sees 0 as end of data.
    	                if(mReadPosForPic >= mFileSize) 
                        {
                            ret = 0;
                            return ret;
                        }

                        int availableLen = 0;
                        RandomAccessFile picAccessFile = null;
    	                try
                        {
    	                    availableLen = getAvailableLen(mReadPosForPic, length);
    	                if(availableLen <= 0) {
    		        	  		if(availableLen == -1) {
    		        		      ret = -1;
    		        		   	return ret;
    		        	  		}
    		        	            		
    		        		  if(availableLen == 0) 
    		        		  {
    		        		      if(pauseFlag) {
    		        		    	    	ret = -2;
    		        		    	    	return ret;
    		        		      }
    		        		      		
    		        		        // not cached yet: read directly from the network
    		        		        ret = VideoStreamDownloader.fillBuffer(mDownloadOwnerForPic, buffer, length); 
    		        		        if(ret > 0)
    		        		        {
    		        		        	mReadPosForPic += ret;
                                }
    		        		  }
    	    	              else 
    		        		      {
    		        		      	ret = 0;
    		        		  }
    	            }  		        	
                        else
                        {
    	             Mp4CacheSegment mcs = getMp4CacheSegment(mReadPosForPic);
    	             if(mcs == null) {
    		        	  	  		ret = -1;
    	                return ret;
    		        	}
    		        	
                    synchronized(mcs)
                    {
                        int len = 0;
                        if(!mcs.merged)
                        {
                            mSegAccessFile = new RandomAccessFile(mcs.path, "r");
                            mSegAccessFile.seek(mReadPosForPic - mcs.beginPos);
                            len = mSegAccessFile.read(buffer, 0, availableLen);
                            mSegAccessFile.close();
                        }
                        else
                        {
                            // A separate handle keeps this read from moving the player's position
                            // in mAccessFile.
                            picAccessFile = new RandomAccessFile(mFile, "r");
    	                    picAccessFile.seek(mReadPosForPic);
    	                    int realReadLen = (int) Math.min(availableLen, (mcs.currentPos - mReadPosForPic));
    	                    len = picAccessFile.read(buffer, 0, realReadLen);
    	                    picAccessFile.close();
                        }
    	                  
    		        		    ret = len;
    		        		    mReadPosForPic += len;        		
    	              }
    	                
    	                // cache ran out inside this request: reconnect from the new position
    	                if(availableLen > 0 && availableLen < length) {
    	                  	seekForPic(0, mReadPosForPic, 0);
    	                }
                        }  
                        }                        
                        catch(Exception e) 
                        {                           
    	                    Logger.logException("Mp4CacheTask", e);                    
                            if(mSegAccessFile != null)
                            {
                                try
                                {
                                    mSegAccessFile.close();
                                } catch(IOException e1) {e1.printStackTrace();}
                            }   	                       
                            if(picAccessFile != null)
                            {
                                try
                                {
                                    picAccessFile.close();
                                } catch(IOException e1) {e1.printStackTrace();}
                            }   
    	                    
    	                    ret = -1;
                        }
                	}
                }
            }
            else
            {
            	if(!pauseFlag)
            	{
                    ret = VideoStreamDownloader.fillBuffer(mDownloadOwnerForPic, buffer, length); 
            	}
            }            	
            	    	
        return ret;
    }
    
    @Override
    protected void pause()
    {
    	// The pic connection and every segment request stop; download and the pic reconnect refuse
    	// to start while pauseFlag is set.
    	pauseFlag = true;
    	VideoStreamDownloader.stop(mDownloadOwnerForPic, 1);
    	stop();
    }
    
    @Override
    protected void resume()
    {
    	if(!pauseFlag)
    	{
    		return;
    	}
    	
    	// Clears the flags set by pause and setStopFlag, removes any leftover running entries,
    	// then restarts at the player position.
    	pauseFlag = false;
    	mDownloadStopped = false;
    	stop();
    	download(mReadPos);    			        
    }
    
}
