/*
 * Holds the state shared by downloaders: current and original URL, range offset, timeouts, stop
 * flag, the live request, response, stream and requester, and an optional listener. Subclasses
 * drive the connection, and this class forwards their events to the listener, reads header values
 * from the held response, and releases network objects. stop and closeAllResource share mStopLock
 * around the request reference. Header getters return -1 or null whenever no response is held.
 */
package com.tencent.smtt.downloader;

import com.tencent.smtt.util.DeviceQuirks;
import com.tencent.smtt.util.FileUtils;
import com.tencent.smtt.util.Logger;

import java.io.Closeable;
import java.io.File;

public class SmttDownloaderBase
{
    public static final int BUFFER_SIZE = 8192;
    private static final String TAG = "SmttDownloaderBase";
    protected volatile boolean mStopCommand = false;
    protected int mConnectionTimeout = DEFAULT_ConnectionTimeout;
    protected int mSoTimeout = DEFAULT_SoTimeout;
    protected String mUrl;
    protected String mOriginalUrl;
    /**
     * -1 means no range start.
     */
    protected long mOffset = -1L;
    protected long mLen = -1L;
    protected long mStartTime = 0L;
    protected SmttRequest mSmttRequest = null;
    protected SmttResponse mSmttResponse = null;
    protected SmttRequester mSmttHttpClient = null;
    protected SmttInputStream mSmttInputStream = null;
    /**
     * -1 until a response sets it; unlike getContentLen, it keeps its value after resources are
     * closed.
     */
    protected long mTotalLen = -1L;
    protected int mHttpStatus;
    protected static final int DEFAULT_ConnectionTimeout = 20000;
    protected static final int DEFAULT_SoTimeout = 30000;
    public static final int MAX_RETRY_TIMES_TMP = 5;
    /**
     * Negative so it cannot be confused with a byte count or a positive error code.
     */
    public static final int STOPPED = -2;
    public static final int REDIRECT_REQUEST = 99;
    protected static final int DEFAULT_TryTimeout = 100000;
    protected static final int TryTimesFor302 = 8;
    protected Object attachedOwnerObject = null;
    protected Object attachedObject = null;
    protected String mUA = "";
    protected String mCookie = "";
    protected String mReferer = null;
    protected boolean mRangeSupported = true;
    protected int mRetryTimes302 = 0;
    /**
     * Guards the mSmttRequest reference between closeAllResource and the subclass stop.
     */
    protected Object mStopLock = new Object();
    /**
     * Volatile so a listener set from one thread is seen by callbacks on a worker thread.
     */
    protected volatile SmttDownloaderBaseListener mDownloadListener;

    /**
     * Requests go to the real URL when one is given; the original is kept for getURL, logs and
     * fallbacks.
     */
    public SmttDownloaderBase(String sOriginalUrl, String sRealUrl) {
        if (sRealUrl == null)
            mUrl = sOriginalUrl;
        else
            mUrl = sRealUrl;
        mOriginalUrl = sOriginalUrl;
    }

    public String getFullFilePath()
    {
        return null;
    }

    public String getFileName() {
        return null;
    }

    public String getFolderPath() {
        return null;
    }

    public long getTotalLen() {
        return mTotalLen;
    }

    public boolean isStreamDownloader() {
        return false;
    }

    public void setListener(SmttDownloaderBaseListener dlistener)
    {
        mDownloadListener = dlistener;
    }

    /**
     * Each callback passes the downloader through unchanged and does nothing beyond logging when
     * no listener is set.
     */
    protected void onHttpStatus(SmttDownloaderBase downloader, int httpStatus) {
        Logger.log(TAG, "onHttpStatus url=" + downloader.mOriginalUrl + ",httpStatus=" + httpStatus);
        if (mDownloadListener != null)
            mDownloadListener.onHttpStatus(downloader, httpStatus);
    }

    protected void onJumpUrl(SmttDownloaderBase downloader, String jumpUrl) {
        Logger.log(TAG, "onJumpUrl url=" + downloader.mOriginalUrl + ", jumpUrl=" + jumpUrl);
        if (mDownloadListener != null)
            mDownloadListener.onJumpUrl(downloader, jumpUrl);
    }

    protected void onProgress(SmttDownloaderBase downloader, long loadedBytes, long totalBytes) {
        if (mDownloadListener != null)
            mDownloadListener.onProgress(downloader, loadedBytes, totalBytes);
    }

    protected void onCompletion(SmttDownloaderBase downloader, long loadedBytes, long totalBytes, boolean needDelete)
    {
        Logger.log(TAG, "onCompletion url=" + downloader.mOriginalUrl + ",loadedBytes=" + loadedBytes + ",totalBytes=" + totalBytes + ",needDelete=" + needDelete);
        if (mDownloadListener != null)
            mDownloadListener.onCompletion(downloader, loadedBytes, totalBytes, needDelete);
    }

    protected void onError(SmttDownloaderBase downloader, int errorCode) {
        Logger.log(TAG, "onError url=" + downloader.mOriginalUrl + ",errorCode=" + errorCode);
        if (mDownloadListener != null)
            mDownloadListener.onError(downloader, errorCode);
    }

    protected void checkDeleteSpace(SmttDownloaderBase downloader) {
        Logger.log(TAG, "checkDeleteSpace url=" + downloader.mOriginalUrl);
        if (mDownloadListener != null)
            mDownloadListener.checkDeleteSpace(downloader);
    }

    public String getURL()
    {
        return mOriginalUrl;
    }

    /**
     * Each object is closed quietly so one failing close does not skip the rest, and each is
     * nulled so repeated calls do nothing.
     */
    protected void closeAllResource()
    {
        closeQuietly(mSmttRequest);
        // Nulling under the lock keeps the subclass stop from aborting a reference that is being
        // cleared.
        synchronized(mStopLock){
          mSmttRequest = null;
        }
        closeQuietly(mSmttResponse);
        mSmttResponse = null;
        closeQuietly(mSmttInputStream);
        mSmttInputStream = null;
        closeQuietly(mSmttHttpClient);
        mSmttHttpClient = null;
    }

    public void stop()
    {
        mStopCommand = true;
        if (DeviceQuirks.getSdkVersion() > 8 && mSmttRequest != null)
        	mSmttRequest.abort();
    }

    public void close()
    {
        closeAllResource();
    }

    public void setUA(String mUA)
    {
        this.mUA = mUA;
    }

    public String getUA()
    {
        return mUA;
    }

    public void setCookie(String mCookie) {
        this.mCookie = mCookie;
    }

    public String getCookie() {
        return mCookie;
    }

    public void setAttachedObject(Object attachedObject)
    {
        this.attachedObject = attachedObject;
    }

    public Object getAttachedObject() {
        return this.attachedObject;
    }

    public void setAttachedOwnerObject(Object attachedOwnerObject) {
        this.attachedOwnerObject = attachedOwnerObject;
    }

    public Object getAttachedOwnerObject() {
        return this.attachedOwnerObject;
    }

    /**
     * Computed once on first use, with a trailing slash appended.
     */
    private static String DOWNLOADED_FILEPATH = null;

    public static String getDefaultFilePath() {
        if (DOWNLOADED_FILEPATH == null) {
            DOWNLOADED_FILEPATH = FileUtils.getDownloadDir();

            DOWNLOADED_FILEPATH = (DOWNLOADED_FILEPATH + "/");
        }

        // Checked on every call, and mkdir creates only the last directory level.
        File f = new File(DOWNLOADED_FILEPATH);
        if (!f.exists()) {
            f.mkdir();
        }
        return DOWNLOADED_FILEPATH;
    }

    protected static void sleepQuietly(long ms) {
        try {
            // A caught interrupt ends the sleep early and leaves the thread's interrupt flag
            // cleared.
            Thread.sleep(ms);
        }
        catch (InterruptedException e) {
        }
    }

    protected static void closeQuietly(Closeable c) {
        try {
            // Null is ignored and any exception from close is swallowed.
            if (c != null)
                c.close();
        }
        catch (Exception ex)
        {
        }
    }

    public static void shutdown()
    {
        // Static, so it acts on SmttRequester itself and not on a single downloader.
        SmttRequester.shutDown();
    }

    public long getContentLen() {
        long contentLen = -1L;
        // Reads the live response, so after closeAllResource this gives -1 while getTotalLen keeps
        // the stored value.
        if (mSmttResponse != null)
            contentLen = mSmttResponse.getContentLength();
        return contentLen;
    }

    public String getHttpCookie() {
        String cookieValue = null;
        if (mSmttResponse != null)
            cookieValue = mSmttResponse.getCookie();
        return cookieValue;
    }

    public String getHttpEtag() {
        String etagValue = null;
        if (mSmttResponse != null)
            etagValue = mSmttResponse.getETag();
        return etagValue;
    }

    public String getContentDisposition() {
        String contentDis = null;
        if (mSmttResponse != null)
            contentDis = mSmttResponse.getContentDisposition();
        return contentDis;
    }

    public String getContentRange() {
        String acceptRanges = null;
        if (mSmttResponse != null)
            acceptRanges = mSmttResponse.getAcceptRanges();
        return acceptRanges;
    }

    public int getHttpStatus()
    {
        int httpStatus = -1;
        if (mSmttResponse != null)
            httpStatus = mSmttResponse.getHttpStatus();
        return httpStatus;
    }

    public String getReferer()
    {
        return mReferer;
    }

    public void setReferer(String referer) {
        mReferer = referer;
    }

    /**
     * Callbacks from a downloader; each receives the downloader so one listener can serve several.
     */
    public static abstract interface SmttDownloaderBaseListener
    {
        public abstract void onHttpStatus(SmttDownloaderBase downloader, int httpStatus);

        public abstract void onJumpUrl(SmttDownloaderBase downloader, String jumpUrl);

        public abstract void onProgress(SmttDownloaderBase downloader, long loadedBytes, long totalBytes);

        public abstract void onCompletion(SmttDownloaderBase downloader, long loadedBytes, long totalBytes, boolean needDelete);
 
        public abstract void onError(SmttDownloaderBase downloader, int errorCode);

        public abstract void checkDeleteSpace(SmttDownloaderBase downloader);
    }
}
