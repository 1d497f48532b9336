/*
 * Caches one video URL to disk and keeps a binary config.dat in a hidden per-URL directory, so
 * that sizes, segment counts, ETag and elapsed time survive a restart. startDetectionDownloader
 * starts a worker thread and blocks until it signals, a stop flag is set or the attached player is
 * destroying. That worker reads the config and either reports the file as complete or calls
 * start(). Many hooks (start, isFileExist, seek, isM3U8, makeSureFileSize, the extra config
 * fields) return fixed values or do nothing here. Errors reach the listener's download-side or
 * player-side callback depending on which attached object is non-null.
 */
package com.tencent.smtt.video;

import android.util.SparseArray;

import com.tencent.mtt.engine.RoutineDaemon;
import com.tencent.smtt.util.FileUtils;
import com.tencent.smtt.util.Logger;
import com.tencent.smtt.util.Md5Util;
import com.tencent.qqbrowsertv.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WonderCacheTask
{
  private static final String TAG = "WonderCacheTask";
  /**
   * Skips leading non-digits such as a unit word, then captures start, end, and a total or "*";
   * for "bytes 0-99/1000" the groups are 0, 99 and 1000.
   */
  protected static final Pattern CONTENT_RANGE_PATTERN = Pattern.compile("[^\\d]*(\\d+)\\-(\\d+)\\/(\\d+|\\*)");
  /**
   * Status values are compared numerically: startDetectionDownloader treats DOWNLOADING or any
   * higher value as already started, so it does not restart a task that is in error, downloaded or
   * stopped.
   */
  public static int NOT_DOWNLOAD = 0;
  public static int DOWNLOADING = 1;
  public static int DOWNLOADERROR = 2;
  public static int DOWNLOADED = 3;
  public static int STOPPED = 4;
  /**
   * The constructor appends this same suffix to the file name to build mDownloadTmpFile.
   */
  public static final String DL_FILE_SUFFIX = ".qbdltmp";
  /**
   * Must be set before onInitConnectionFinished or initConnection report headers, because both
   * call it without checking for null.
   */
  protected volatile WonderCacheTaskListener mCacheTaskListener;
  protected String mURL = null;
  protected String mFileName = null;
  protected String mFileDir = null;
  /**
   * A hidden directory in mFileDir named "." plus the MD5 of the URL; config.dat lives inside it.
   */
  protected String mCachePath = null;
  /**
   * The ETag read back from config.dat, kept apart from mEtag, which comes from the current
   * response.
   */
  protected String mEtagFromConfigFile = null;
  protected String mEtag = null;
  private String mCookie = null;
  protected int mNumOfSegments = 0;
  protected int mDownloadedSegments = 0;
  /**
   * -1 means the size is unknown; getRemainingSize turns any negative difference into -1.
   */
  protected long mFileSize = -1L;
  protected long mDownloadedSize = 0L;
  protected long mCostTime = 0L;
  protected long mStartTime = 0L;
  protected long mLastCalSpeedTime = 0L;
  protected long mLastDownloadedSize = 0L;
  /**
   * Bytes per second; -1 means no sample yet, which lets updateCurrentSpeed compute after any
   * positive interval.
   */
  protected int mCurrentSpeed = -1;
  protected int mBufferedPercent = 0;
  protected int mDownloadPercent = 0;
  /**
   * A value of 1 is written to config.dat and makes setInDownloaderModel create the temp file.
   */
  protected int mInDownloaderModel = 0;
  protected File mDownloadTmpFile = null;
  protected File mConfigFile = null;
  protected boolean mConfigFileExist = false;
  protected boolean mIsSupportResume = true;
  /**
   * Whether this or mWonderPlayerObject is non-null decides which listener error callback fires;
   * the player object is cast to WonderPlayer wherever it is used.
   */
  protected Object mDownloadTaskObject = null;
  protected Object mWonderPlayerObject = null;
  public int mDownloadStatus = NOT_DOWNLOAD;
  protected int mErrorCode = 0;
  /**
   * Set by setStopFlag and cleared only when startDetectDownloadInternal reaches start(); the wait
   * loops in startDetectionDownloader and fillBuffer exit on it.
   */
  protected boolean mDownloadStopped = false;
  public int mCountObject = 0;

  protected Lock seekLock = new ReentrantLock();
  protected int mDownloadSegNum = 0;
  protected int mFillbufferSegNum = 0;
  protected long mFillbufferSegPos = 0L;
  protected boolean mStopFillBuffer = false;

  protected Lock seekForPicLock = new ReentrantLock();
  protected int mReadForPicSegNum = 0;
  protected long mReadForPicSegPos = 0L;
  protected static int BufferSegNum = 268435455;
  protected static int MaxThreadNum = 3;
  protected boolean pauseFlag = false;
  /**
   * A handshake pair: startDetectionDownloader clears the flag, and the worker thread sets it and
   * notifies when startDetectDownloadInternal returns.
   */
  Object mStartSynObj = new Object();
  boolean mStartedCondition = false;
  /**
   * Starts equal to mURL and is replaced by onJumpUrl when a redirect is reported.
   */
  protected String mJumpUrl = null;

  /**
   * With URL U, directory D and name "a.mp4", the cache path is D/.md5(U) and the temp file is
   * D/a.mp4.qbdltmp; an empty directory falls back to FileUtils.getCacheDir().
   */
  public WonderCacheTask(String url, String fileName, String fileDir)
  {
    this.mURL = url;
    this.mJumpUrl = this.mURL;

    this.mFileName = fileName;

    if (StringUtils.isEmpty(fileDir))
      fileDir = FileUtils.getCacheDir();

    this.mFileDir = fileDir;
    this.mCachePath = (this.mFileDir + "/." + Md5Util.md5(url));
    this.mDownloadTmpFile = new File(fileDir, fileName + ".qbdltmp");
  }

  public void setListener(WonderCacheTaskListener listener)
  {
    this.mCacheTaskListener = listener;
  }

  public String getUrl() {
    return this.mURL;
  }

  public long getFileSize() {
    return this.mFileSize;
  }

  public long getDownloadedSize() {
    return this.mDownloadedSize;
  }

  /**
   * Resamples at most once per second, except for the first sample, which needs only a positive
   * interval. For example, 500,000 new bytes over 2000 ms gives 250,000. Between samples the
   * previous value is returned.
   */
  public int updateCurrentSpeed()
  {
    long now = System.currentTimeMillis();

    long elapsed = now - this.mLastCalSpeedTime;
    if ((elapsed >= 1000L) || ((this.mCurrentSpeed == -1) && (elapsed > 0L)))
    {
      this.mCurrentSpeed = (int)((this.mDownloadedSize - this.mLastDownloadedSize) * 1000L / elapsed);
      this.mLastCalSpeedTime = now;
      this.mLastDownloadedSize = this.mDownloadedSize;
    }

    return this.mCurrentSpeed;
  }

  public long getCostTime() {
    return this.mCostTime;
  }

  /**
   * Adds the interval since mStartTime and restarts that interval, so calling it repeatedly never
   * counts the same time twice.
   */
  public void updateCostTime()
  {
    this.mCostTime += System.currentTimeMillis() - this.mStartTime;
    this.mStartTime = System.currentTimeMillis();
  }

  public int getBufferedPercent() {
    return this.mBufferedPercent;
  }

  public boolean getIsSupportResume() {
    return this.mIsSupportResume;
  }

  /**
   * Returns the exact mFileDir/mFileName if it is a regular file. Otherwise it scans mFileDir for
   * any non-directory whose name ends with md5(URL) plus mFileName's extension. It returns null
   * when the directory is missing, the listing fails, the name has no dot or nothing matches.
   */
  public File getExistedFile()
  {
    File file = new File(this.mFileDir, this.mFileName);
    if ((!file.exists()) || (!file.isFile()))
    {
      File dir = new File(this.mFileDir);
      if ((dir.exists()) && (dir.isDirectory()))
      {
        File[] files = dir.listFiles();
        if (files == null)
        {
          file = null;
        }
        else
        {
          int dotIndex = this.mFileName.lastIndexOf(".");
          if (dotIndex == -1)
          {
            file = null;
          }
          else
          {
            // cached files are named after the URL's MD5 plus the original extension
            String nameSuffix = this.mFileName.substring(dotIndex);
            nameSuffix = Md5Util.md5(this.mURL) + nameSuffix;
            int i = files.length;
            int j = 0;
            while (j < i)
            {
              file = files[j];
              if (file.exists())
              {
                if ((!file.isDirectory()) && (file.getName().endsWith(nameSuffix))) {
                  return file;
                }
              }
              j++;
            }
          }
        }
      }
      // Without this reset the method would return the last directory entry the loop examined, or
      // the missing named file.
      file = null;
    }
    return file;
  }

  /**
   * Resume support is assumed false until a Content-Range header starting at byte 0 turns it on,
   * for example "bytes 0-0/5000". isM3U8() == 1 forces it on as well. The probe connection is then
   * stopped in every case. The method returns false only when makeSureFileSize rejects the content
   * length.
   */
  protected boolean onInitConnectionFinished()
  {
    boolean flag = true;

    Logger.log("WonderCacheTask", "侦查到HTTP Header信息");

    this.mIsSupportResume = false;

    String contentRange = VideoStreamDownloader.getContentRange(this);
    if (contentRange != null)
    {
      Matcher matcher = CONTENT_RANGE_PATTERN.matcher(contentRange);
      if (matcher.find())
      {
        long start = StringUtils.parseLong(matcher.group(1));
        Logger.log("WonderCacheTask", "**** Start range - " + start);
        Logger.log("WonderCacheTask", "**** Start currentPos - " + 1);
        if (start == 0L)
        {
          this.mIsSupportResume = true;
        }
      }
    }

    String etag = VideoStreamDownloader.getHttpEtag(this);
    setETag(etag);

    if (isM3U8() == 1)
    {
      this.mIsSupportResume = true;
    }

    this.mCacheTaskListener.onCacheSupportResume(this, this.mIsSupportResume);
    if (!makeSureFileSize(VideoStreamDownloader.getContentLength(this)))
      flag = false;
    VideoStreamDownloader.stop(this, 1);
    return flag;
  }

  /**
   * A hook that accepts every length in this class, so onInitConnectionFinished returns true here.
   */
  protected boolean makeSureFileSize(long fileSize)
  {
    return true;
  }

  public void setETag(String etag)
  {
    this.mEtag = etag;
  }

  public String getETag() {
    return this.mEtag;
  }

  public void setAttachDownloadObject(Object downloadTaskObject)
  {
    this.mDownloadTaskObject = downloadTaskObject;
  }

  public Object getAttachDownloadObject() {
    return this.mDownloadTaskObject;
  }

  public void setAttachWonderPlayerObject(Object wonderPlayerObject)
  {
    this.mWonderPlayerObject = wonderPlayerObject;
  }

  public Object getAttachWonderPlayerObject() {
    return this.mWonderPlayerObject;
  }

  /**
   * Switching to 1 rewrites an existing config so the new flag is saved, then makes sure the temp
   * file exists. A write failure there sets DOWNLOADERROR through writeConfigFile.
   */
  public void setInDownloaderModel(int inDownloaderModel)
  {
    this.mInDownloaderModel = inDownloaderModel;

    if (inDownloaderModel == 1)
    {
      if ((this.mConfigFile != null) && (this.mConfigFile.exists()))
        writeConfigFile(false);

      createTmpFile();
    }
  }

  public int getProgress() {
    return this.mDownloadPercent;
  }

  /**
   * For a size of 1000 with 400 downloaded it returns 600. It returns -1 for an M3U8 stream, an
   * unknown size (-1) or a download counter past the size.
   */
  public long getRemainingSize()
  {
    long remainingSize = -1L;

    if (isM3U8() != 1)
    {
      remainingSize = this.mFileSize - this.mDownloadedSize;
      Logger.log("WonderCacheTask", "getRemainingSize() remainingSize=" + remainingSize);
      if (remainingSize < 0L)
        return -1L;
    }

    return remainingSize;
  }

  /**
   * Returns false in this class, which sends startDetectDownloadInternal to start() and
   * finishDownloadTask to its error branch.
   */
  public boolean isFileExist()
  {
    return false;
  }

  public boolean isConfigFileExist() {
    return (this.mConfigFile != null) && (this.mConfigFile.exists());
  }

  /**
   * Setting mStopFillBuffer also ends the wait in startDetectionDownloader; mDownloadStopped is
   * left unchanged.
   */
  public void stopAllDownload()
  {
    Logger.log("WonderCacheTask", "stop task.");
    VideoStreamDownloader.stopAllDownloadByObject(this);
    stopFillBuffer();
  }

  /**
   * When paused it only clears the pause flag and starts no thread. Otherwise it runs once per
   * status below DOWNLOADING and blocks the caller while the worker thread sets up.
   */
  public void startDetectionDownloader()
  {
    if (this.pauseFlag)
    {
      resume();
    }
    else
    {
      if (this.mDownloadStatus >= DOWNLOADING)
        return;

      this.mStartTime = System.currentTimeMillis();
      this.mDownloadStatus = DOWNLOADING;

      // Cleared before the thread starts, so a true value left from an earlier run cannot skip the
      // wait.
      synchronized (this.mStartSynObj)
      {
        this.mStartedCondition = false;
      }

      new Thread(new Runnable()
      {
        public void run()
        {
          WonderCacheTask.this.startDetectDownloadInternal();

          synchronized (WonderCacheTask.this.mStartSynObj)
          {
            WonderCacheTask.this.mStartedCondition = true;
            WonderCacheTask.this.mStartSynObj.notify();
          }
        }
      }
      , "WonderCacheTask:startDetectDownloadInternal").start();

      // The 200 ms timeout lets the loop notice the stop, fill-buffer and destroying flags,
      // because setting them sends no notify.
      synchronized (this.mStartSynObj)
      {
        while ((!hasStopDownload()) && (!this.mStopFillBuffer) && (!this.mStartedCondition))
        {
          if (isWonderPlayerDestroying()) {
            break;
          }
          try {
            this.mStartSynObj.wait(200L);
          }
          catch (Exception e) {
            Logger.logException("WonderCacheTask", e);
          }
        }
      }
    }
  }

  /**
   * mkdir creates only the last path level, so mFileDir's parent must already exist. A config read
   * failure gives DOWNLOADERROR with code 5. An existing file reports completion with downloaded
   * equal to total. Any other case clears the stop flag and calls start().
   */
  final void startDetectDownloadInternal()
  {
    if (hasStopDownload())
      return;

    File dir = new File(this.mFileDir);
    if (!dir.exists())
    {
      dir.mkdir();
    }

    dir = new File(this.mCachePath);
    if (!dir.exists())
    {
      dir.mkdir();
    }

    if (!checkConfigFile())
    {
      this.mDownloadStatus = DOWNLOADERROR;
      this.mErrorCode = 5;
      if (this.mCacheTaskListener != null)
      {
        if (this.mDownloadTaskObject != null)
        {
          this.mCacheTaskListener.onCacheErrorToDownload(this, this.mErrorCode);
        }

        if (this.mWonderPlayerObject != null)
        {
          this.mCacheTaskListener.onCacheErrorToWonderPlayer(this, this.mErrorCode);
        }

      }

    }
    else if (isFileExist())
    {
      deleteTmpFile();
      if (this.mCacheTaskListener != null)
      {
        this.mDownloadedSize = this.mFileSize;
        this.mCacheTaskListener.onCacheCompletion(this, this.mDownloadedSize, this.mFileSize);
      }
      this.mDownloadStatus = DOWNLOADED;
    }
    else
    {
      this.mIsSupportResume = true;
      this.mDownloadStopped = false;
      start();
    }
  }

  /**
   * Returns true with mCostTime reset to 0 when no config exists; otherwise it returns whether
   * parsing succeeded.
   */
  protected boolean checkConfigFile()
  {
    boolean flag = true;

    File cacheDir = new File(this.mCachePath);
    if (!cacheDir.exists()) {
      cacheDir.mkdir();
    }
    this.mConfigFile = new File(this.mCachePath, "config.dat");
    if (this.mConfigFile.exists())
    {
      this.mConfigFileExist = true;

      flag = updateInfoFromConfigFile();
    }
    else
    {
      this.mConfigFileExist = false;
      this.mCostTime = 0L;
    }

    return flag;
  }

  /**
   * Reads fields in exactly the order writeConfigFile writes them, skipping each ASCII label by
   * its length; the URL and cookie values are read and discarded. Any exception, such as a
   * truncated file, returns false, and fields read before the failure keep their new values.
   */
  protected boolean updateInfoFromConfigFile()
  {
    boolean flag = false;
    RandomAccessFile configFile = null;
    try
    {
      configFile = new RandomAccessFile(this.mConfigFile, "rw");
      configFile.skipBytes("VideoURL:".length());
      configFile.readUTF();
      configFile.skipBytes("Cookie:".length());
      configFile.readUTF();
      configFile.skipBytes("Etag:".length());
      this.mEtagFromConfigFile = configFile.readUTF();
      configFile.skipBytes("TotalSize:".length());
      this.mFileSize = configFile.readLong();
      Logger.log("WonderCacheTask", "updateInfoAboutCofigFile mFileSize = " + this.mFileSize);
      configFile.skipBytes("NumOfSegments:".length());
      this.mNumOfSegments = configFile.readInt();
      configFile.skipBytes("InDownloaderModel:".length());
      this.mInDownloaderModel = configFile.readInt();
      configFile.skipBytes("DownloadedSize:".length());
      this.mDownloadedSize = configFile.readLong();
      configFile.skipBytes("DownloadedSegments:".length());
      this.mDownloadedSegments = configFile.readInt();
      configFile.skipBytes("CostTime:".length());
      this.mCostTime = configFile.readLong();

      // Extra fields follow CostTime and must be read in the same order writeExtraInfoToConfigFile
      // writes them.
      updateExtraInfoFromConfigFile(configFile);

      configFile.close();
      flag = true;
    }
    catch (Exception e)
    {
      Logger.logException("WonderCacheTask", e);
      if (configFile != null) {
        try
        {
          configFile.close();
        }
        catch (IOException closeException) {
          Logger.logException("WonderCacheTask", closeException);
        }
      }
    }
    return flag;
  }

  /**
   * Empty here; it must consume exactly the bytes writeExtraInfoToConfigFile adds.
   */
  protected void updateExtraInfoFromConfigFile(RandomAccessFile configFile)
    throws IOException
  {
  }

  protected void writeExtraInfoToConfigFile(RandomAccessFile configFile)
    throws IOException
  {
  }

  /**
   * Returns true when the temp file already exists or was created. It returns false if there is no
   * temp file or creation throws. A false result from createNewFile is ignored.
   */
  protected boolean createTmpFile()
  {
    boolean flag = false;

    if (this.mDownloadTmpFile != null)
    {
      if (!this.mDownloadTmpFile.exists())
      {
        try
        {
          this.mDownloadTmpFile.createNewFile();
        }
        catch (IOException e) {
          Logger.logException("WonderCacheTask", e);
          return false;
        }
      }
      flag = true;
    }

    return flag;
  }

  /**
   * Returns true when there is nothing to delete; otherwise it returns what File.delete reports.
   */
  protected boolean deleteTmpFile()
  {
    boolean flag = false;

    if ((this.mDownloadTmpFile != null) && (this.mDownloadTmpFile.exists()))
      flag = this.mDownloadTmpFile.delete();
    else
      flag = true;

    return flag;
  }

  protected void start()
  {
  }

  /**
   * Sets the flag before stopping connections, so the next startDetectionDownloader call only
   * clears it.
   */
  protected void pause() {
    this.pauseFlag = true;
    VideoStreamDownloader.stopAllDownloadByObject(this);
  }

  protected void resume() {
    this.pauseFlag = false;
  }

  /**
   * Error code 2 is chosen when less than 4096 bytes of storage remain, otherwise 5. Only the
   * download-side callback is told about the error.
   */
  public void finishDownloadTask() {
    Logger.log("WonderCacheTask", "finishDownloadTask");
    if (!isFileExist())
    {
      Logger.log("WonderCacheTask", "File not exist after downloading.");

      this.mDownloadStatus = DOWNLOADERROR;

      if (FileUtils.getAvailableStorage() < 4096L)
        this.mErrorCode = 2;
      else {
        this.mErrorCode = 5;
      }
      if ((this.mCacheTaskListener != null) && (this.mDownloadTaskObject != null))
      {
        this.mCacheTaskListener.onCacheErrorToDownload(this, this.mErrorCode);
      }
    } else {
      this.mDownloadStatus = DOWNLOADED;
      if (this.mCacheTaskListener != null)
        this.mCacheTaskListener.onCacheCompletion(this, this.mDownloadedSize, this.mFileSize);
    }
  }

  /**
   * Needs mConfigFile to be set, which checkConfigFile does. It replaces any existing config with
   * a fresh one and writes the current fields. A creation failure sets the error code and notifies
   * both attached sides, but leaves mDownloadStatus unchanged.
   */
  protected boolean initConfigFile()
  {
    boolean flag = false;

    if (this.mConfigFile.exists())
      this.mConfigFile.delete();

    try
    {
      flag = this.mConfigFile.createNewFile();
    } catch (Exception e) {
      Logger.logException("WonderCacheTask", e);
    }

    if (!flag)
    {
      if (FileUtils.getAvailableStorage() < 4096L)
        this.mErrorCode = 2;
      else {
        this.mErrorCode = 5;
      }
      if (this.mCacheTaskListener != null)
      {
        if (this.mDownloadTaskObject != null)
          this.mCacheTaskListener.onCacheErrorToDownload(this, this.mErrorCode);
        if (this.mWonderPlayerObject != null)
          this.mCacheTaskListener.onCacheErrorToWonderPlayer(this, this.mErrorCode);
      }
    }
    else
    {
      flag = writeConfigFile(false);
    }

    return flag;
  }

  /**
   * Synchronized so concurrent callers cannot interleave fields. Each field is an ASCII label
   * followed by a writeUTF string (2-byte length prefix), an 8-byte long or a 4-byte int, and the
   * URL slot holds a placeholder. With ignoreError true, failures are only logged and true is
   * returned.
   */
  public synchronized boolean writeConfigFile(boolean ignoreError)
  {
    boolean bool = true;
    RandomAccessFile configFile = null;
    try
    {
      configFile = new RandomAccessFile(this.mConfigFile, "rw");
      configFile.writeBytes("VideoURL:");
      configFile.writeUTF("notNeed");
      configFile.writeBytes("Cookie:");
      configFile.writeUTF(this.mCookie != null ? this.mCookie : "");
      configFile.writeBytes("Etag:");
      configFile.writeUTF(getETag() != null ? getETag() : "");
      configFile.writeBytes("TotalSize:");
      configFile.writeLong(this.mFileSize);
      configFile.writeBytes("NumOfSegments:");
      configFile.writeInt(this.mNumOfSegments);
      configFile.writeBytes("InDownloaderModel:");
      configFile.writeInt(this.mInDownloaderModel);
      configFile.writeBytes("DownloadedSize:");
      configFile.writeLong(this.mDownloadedSize);
      configFile.writeBytes("DownloadedSegments:");
      configFile.writeInt(this.mDownloadedSegments);
      configFile.writeBytes("CostTime:");
      configFile.writeLong(this.mCostTime);
      writeExtraInfoToConfigFile(configFile);

      configFile.close();
    }
    catch (Exception e)
    {
    	Logger.logException("WonderCacheTask", e);

      if (!ignoreError)
      {
        bool = false;
        this.mDownloadStatus = DOWNLOADERROR;
        if (FileUtils.getAvailableStorage() < 4096L)
          this.mErrorCode = 2;
        else {
          this.mErrorCode = 5;
        }
      }

      if (configFile != null)
        try {
          configFile.close();
        }
        catch (Exception closeException) {
          Logger.logException("WonderCacheTask", closeException);
        }
    } finally {
      if (configFile != null) {
        try {
          configFile.close();
        }
        catch (Exception closeException) {
          Logger.logException("WonderCacheTask", closeException);
        }
      }
    }

      // Only the download side is notified here, and only when a failure was not ignored.
      if ((!bool) && (this.mCacheTaskListener != null) && (this.mDownloadTaskObject != null))
      {
        this.mCacheTaskListener.onCacheErrorToDownload(this, this.mErrorCode);
      }

    return bool;
  }

  public void onHttpStatus(int httpStatus)
  {
    Logger.log("WonderCacheTask", "onHttpStatus httpStatus:" + httpStatus);
    if (this.mCacheTaskListener != null)
      this.mCacheTaskListener.onCacheHttpStatus(this, httpStatus);
  }

  /**
   * Records the redirect target so getJumpUrl returns it; getCookie still matches only the
   * original URL.
   */
  public void onJumpUrl(String jumpUrl)
  {
    Logger.log("WonderCacheTask", "onJumpUrl jumUrl:" + jumpUrl);
    this.mJumpUrl = jumpUrl;
    if (this.mCacheTaskListener != null)
      this.mCacheTaskListener.onCacheJumpUrl(this, jumpUrl);
  }

  /**
   * The three HTTP callbacks do nothing in this class.
   */
  public void onHttpError(Object object, int flag)
  {
  }

  public void onHttpProgress(Object object, long descSize, long totalSize)
  {
  }

  public void onHttpCompletion(Object object, long descSize, long totalSize, boolean result)
  {
  }

  /**
   * Builds the path from FileUtils.getCacheDir(), not mFileDir. It equals mCachePath only when no
   * directory was given to the constructor.
   */
  public void checkDeleteSpace()
  {
    // Puts the single cache path at key 0. If MD5 throws, path stays null and an empty array is
    // handed to clearIfNoSpace.
    SparseArray<String> taskIDs = new SparseArray<String>();

    String urlStr = this.mURL;
    String path = null;
    try {
      String md5Code = Md5Util.md5(urlStr);
      path = FileUtils.getCacheDir() + "/." + md5Code;
    } catch (Exception e) {
    	Logger.logException("WonderCacheTask", e);
    }
    Logger.log("WonderCacheTask", "videoURL= " + urlStr + " path= " + path);

    if ((path != null) && (path.length() > 0)) {
      taskIDs.append(0, path);
    }

    WonderCacheManager cacheManager = WonderCacheManager.getInstance();
    cacheManager.clearIfNoSpace(taskIDs);
  }

  /**
   * Checked at the start of startDetectDownloadInternal and inside the wait loops of
   * startDetectionDownloader and fillBuffer.
   */
  public void setStopFlag()
  {
    this.mDownloadStopped = true;
  }

  public boolean hasStopDownload()
  {
    return this.mDownloadStopped;
  }

  /**
   * The attached player object must be a WonderPlayer, or the cast throws.
   */
  public boolean isWonderPlayerDestroying()
  {
    if (getAttachWonderPlayerObject() != null) {
      return ((WonderPlayer)getAttachWonderPlayerObject()).isDestroying();
    }
    return false;
  }

  /**
   * Only the exact original URL gets a cookie, so a redirected URL gets "". Each match refreshes
   * mCookie from the player, which is what writeConfigFile saves. The result can be null when no
   * player is attached and no cookie was stored; url must be non-null.
   */
  public String getCookie(String url)
  {
    String cookie = "";
    if (!url.equals(this.mURL))
      cookie = "";
    else {
      if (this.mWonderPlayerObject != null) {
        this.mCookie = ((WonderPlayer)this.mWonderPlayerObject).getCookie();
      }
      cookie = this.mCookie;
    }

    return cookie;
  }

  /**
   * Returns "" when no player is attached.
   */
  public String getUA()
  {
    String ua = "";
    if (this.mWonderPlayerObject != null) {
      ua = ((WonderPlayer)this.mWonderPlayerObject).getUA();
    }
    return ua;
  }

  /**
   * Requests from offset 0 with an open end, and turns any nonzero result into -1. On success,
   * with a player whose download is not yet set up, it repeats the Content-Range check from
   * onInitConnectionFinished. It then reports the length directly, without reading the ETag or
   * stopping the connection.
   */
  public int initConnection(String url)
  {
    int result = VideoStreamDownloader.initConnection(this, url, 0L, -1L, 20000, 20000, 1, this, true);
    if (result == 0)
    {
      if ((getAttachWonderPlayerObject() != null) && (!((WonderPlayer)getAttachWonderPlayerObject()).getDownloadInited()))
      {
        Logger.log("WonderCacheTask", "侦查到HTTP Header信息");
        this.mIsSupportResume = false;

        String contentRange = VideoStreamDownloader.getContentRange(this);
        if (contentRange != null)
        {
          Matcher matcher = CONTENT_RANGE_PATTERN.matcher(contentRange);
          if (matcher.find())
          {
            long start = StringUtils.parseLong(matcher.group(1));
            Logger.log("WonderCacheTask", "**** Start range - " + start);
            Logger.log("WonderCacheTask", "**** Start currentPos - " + 1);
            if (start == 0L)
            {
              this.mIsSupportResume = true;
            }
          }
        }

        this.mCacheTaskListener.onCacheSupportResume(this, this.mIsSupportResume);
        this.mCacheTaskListener.onCacheFileSize(this, VideoStreamDownloader.getContentLength(this));
      }
    }
    else {
      result = -1;
    }

    return result;
  }

  /**
   * No seeking in this class; -1 is always returned.
   */
  public long seek(int segment, long position, int whence)
  {
    return -1L;
  }

  /**
   * A handshake for fillBuffer: the daemon task stores the length and sets the flag under this
   * lock.
   */
  Object mReadSynObj = new Object();
  boolean mReadCondition = false;
  int mReadLen = 0;

  /**
   * Runs the read on RoutineDaemon while the caller waits in 1 ms slices. A read returning 4096
   * gives 4096, and 0 stops the connection and gives 0. It returns -2 whenever stopped or
   * destroying, even if data arrived.
   */
  public int fillBuffer(final byte[] buffer, final int bufferLen)
  {
    synchronized (this.mReadSynObj)
    {
      // Reset before posting, so a result left from the previous call cannot end this wait early.
      this.mReadCondition = false;
      this.mReadLen = 0;
    }

    RoutineDaemon.getInstance().post(new Runnable()
    {
      public void run()
      {
        mReadLen = VideoStreamDownloader.fillBuffer(WonderCacheTask.this, buffer, bufferLen);

        synchronized (mReadSynObj)
        {
          mReadCondition = true;
          mReadSynObj.notify();
        }
      }
    });
    synchronized (this.mReadSynObj)
    {
      while ((!hasStopDownload()) && (!isWonderPlayerDestroying()) && (!this.mReadCondition))
      {
        try
        {
          this.mReadSynObj.wait(1L);
        }
        catch (Exception e) {
          Logger.logException("WonderCacheTask", e);
        }
      }
    }

    if (this.mReadLen <= 0)
      VideoStreamDownloader.stop(this, 1);
    int result;
    if ((hasStopDownload()) || (isWonderPlayerDestroying()))
      result = -2;
    else
      result = this.mReadLen;

    return result;
  }

  public long seekForPic(int segment, long position, int whence)
  {
    return -1L;
  }

  public int fillBufferForPic(byte[] buffer, int bufferLen)
  {
    return -1;
  }

  /**
   * Only the value 1 counts as M3U8 elsewhere, so -1 means not M3U8.
   */
  public int isM3U8()
  {
    return -1;
  }

  public boolean isComplete()
  {
    return this.mDownloadStatus == DOWNLOADED;
  }

  /**
   * Ends startDetectionDownloader's wait, but fillBuffer's loop does not check this flag.
   */
  public void stopFillBuffer()
  {
    this.mStopFillBuffer = true;
  }

  public void mergeAllDownloadedSegs()
  {
  }

  public void notifyComplete()
  {
  }

  public String getJumpUrl() {
    return this.mJumpUrl;
  }

  /**
   * Error callbacks are split: ErrorToDownload fires when a download object is attached and
   * ErrorToWonderPlayer when a player is attached. Each runs on the thread of the method that
   * reports it.
   */
  public static abstract interface WonderCacheTaskListener
  {
    public abstract void onCacheSupportResume(WonderCacheTask task, boolean supportResume);

    public abstract void onCacheFileSize(WonderCacheTask task, long fileSize);

    public abstract void onCacheProgress(WonderCacheTask task, int percent, long downloadedSize, int speed);

    public abstract void onCacheCompletion(WonderCacheTask task, long downloadedSize, long fileSize);

    public abstract void onCacheHttpStatus(WonderCacheTask task, int httpStatus);

    public abstract void onCacheErrorToDownload(WonderCacheTask task, int errorCode);

    public abstract void onCacheErrorToWonderPlayer(WonderCacheTask task, int errorCode);

    public abstract void onCacheJumpUrl(WonderCacheTask task, String jumpUrl);
  }
}
