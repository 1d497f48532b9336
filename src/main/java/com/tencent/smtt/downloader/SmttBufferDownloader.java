/*
 * Downloads an HTTP resource into caller-supplied buffers. connect runs _connect on a worker
 * thread, and the calling thread polls until the worker posts a result or a stop is requested.
 * read then fills buffers from the response stream and reconnects at the advanced mOffset when a
 * read throws. _connect follows redirects, goes back to the original URL on some 403s and retries,
 * and returns 0 on 200/206, STOPPED, 3 for network failures, 6 for refused statuses and 14 after
 * too many redirects. In this class, listener callbacks are made only when mNeedCallBack is set.
 */
package com.tencent.smtt.downloader;

import com.tencent.smtt.util.DeviceQuirks;
import com.tencent.smtt.util.Logger;
import com.tencent.qqbrowsertv.util.StringUtils;
import com.tencent.qqbrowsertv.util.UrlUtil;
import com.tencent.network.util.RetryPolicy;

import java.io.IOException;

public class SmttBufferDownloader extends SmttDownloaderBase
{
	private static final String TAG = "SmttBufferDownloader";
	/**
	 * Set after a short read; from then on read returns 0 without touching the stream.
	 */
	private boolean EOF = false;
	private int mRetryTimes = 0;
	private int mMaxRetryTimes;
	/**
	 * Set before the worker starts and cleared by the worker, together with connectResult, under
	 * mConnectWaitLocker.
	 */
	volatile boolean connecting = false;
	/**
	 * Written by the worker, or set to STOPPED by waitConnect when a stop is seen first.
	 */
	int connectResult = 0;
	Object mConnectWaitLocker = new Object();
	boolean mNeedCallBack = false;
	public SmttBufferDownloader(String sOriginalUrl, String sRealUrl, boolean needCallBack)
	{
		super(sOriginalUrl, sRealUrl);
		mNeedCallBack = needCallBack;
		Logger.log(TAG, "SmttBufferDownloader url=" + mOriginalUrl + ",needCallBack=" + needCallBack);
	}

	@Override
	public void stop()
	{
		mStopCommand = true;
		// The null check and abort run under mStopLock, which closeAllResource also holds when it
		// nulls the request, so both see the same reference.
		if (DeviceQuirks.getSdkVersion() > 8) {
			synchronized (mStopLock) {
				if (mSmttRequest != null)
					mSmttRequest.abort();
			}
		}
	}

	@Override
	protected void closeAllResource() {
		super.closeAllResource();
		Logger.log(TAG, "closedAllResource");
	}

	public int connect()
	{
		// Uses 20000 ms connect, 30000 ms socket timeout and 5 retries, and keeps whatever mOffset
		// was set before.
		return connect(DEFAULT_ConnectionTimeout, DEFAULT_SoTimeout, MAX_RETRY_TIMES_TMP);
	}

	public int connect(int connectionTimeout, int soTimeout, long offset, long len, int maxRetryTimes)
	{
		// mOffset becomes the range start that _connect sends.
		mOffset = offset;
		mLen = len;
		return connect(connectionTimeout, soTimeout, maxRetryTimes);
	}

	public int connect(int connectionTimeout, int soTimeout, int maxRetryTimes)
	{
		Logger.log(TAG, "connect, connectionTimeout=" + connectionTimeout + ",soTimeout=" + soTimeout);
		// Zero or negative timeouts and retry counts fall back to the defaults, so connect(0, 0,
		// 0) behaves like connect().
		if (connectionTimeout <= 0)
			connectionTimeout = DEFAULT_ConnectionTimeout;
		mConnectionTimeout = connectionTimeout;

		if (soTimeout <= 0)
			soTimeout = DEFAULT_SoTimeout;
		mSoTimeout = soTimeout;

		if (maxRetryTimes > 0)
			mMaxRetryTimes = maxRetryTimes;
		else {
			mMaxRetryTimes = MAX_RETRY_TIMES_TMP;
		}
		connecting = true;
		Thread t = new Thread(new Runnable()
        {
            public void run(){
            	// 3 stays the result when _connect throws and no stop was requested.
            	int ret = 3;
        		try {
        			ret = _connect();
        			// Only positive codes reach onError here; a STOPPED (-2) returned by _connect
        			// itself is posted silently.
        			if (ret > 0) {
        				Logger.log(TAG, "connect(int int int) onError() ret=" + ret);
        				if(mNeedCallBack){
        					onError(SmttBufferDownloader.this, ret);
        				}
        			}
        		} catch (Exception e) {
        			Logger.logException(TAG, e);
        			if (mStopCommand) {
        				Logger.log(TAG, "occur exception when connect, return STOPPED(2)");
        				ret = STOPPED;
        				if(mNeedCallBack){
        				onError(SmttBufferDownloader.this, ret);
        				}
        			}
        			else
        			{
        				Logger.log(TAG, "occur exception when connect, return NETWORK_ERROR(3)");
        				if(mNeedCallBack){
        				onError(SmttBufferDownloader.this, 3);
        				}
        			}
        		}

        		// Result and flag are published under the lock before notifyAll, so waitConnect
        		// never sees connecting false with a stale result.
        		synchronized(mConnectWaitLocker){
        			connectResult = ret;
        			connecting = false;
        			mConnectWaitLocker.notifyAll();
        		}
            }
        }, "WonderPlayer:SmttBufferDownloader");
		t.start();
		// If a stop is requested, waitConnect returns STOPPED without waiting for the worker to
		// finish.
		waitConnect();
		Logger.log(TAG, "connect result=" + connectResult);
		// Any non-zero result releases the request, response and stream before returning.
		if(connectResult!=0){
			closeAllResource();
		}
		return connectResult;
	}

	/**
	 * Wakes at least every 200 ms, so a stop is noticed even when no notify arrives; interrupts
	 * are ignored.
	 */
	private void waitConnect(){
		while(true){
			synchronized(mConnectWaitLocker){
				if(mStopCommand){
					connectResult = STOPPED;
					return;
				}
				if(!connecting){
					return;
				}
				try {
					mConnectWaitLocker.wait(200);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Returns the bytes filled, STOPPED, or -1 after reads and reconnects fail; a count below
	 * expect_read marks the end of the stream.
	 */
	public int read(byte[] buffer, int expect_read)
	{
		int len = 0;
		if(EOF){
			return len;
		}
		for (int i = 0; i < mMaxRetryTimes; i++)
			try {
				// 读取len个字节。
				int total_len = _readfull(buffer, expect_read);
				// Negative only when _readfull saw a stop and returned STOPPED.
				if (total_len < 0) {
					closeAllResource();
					return STOPPED;
				}
				// Example: expect_read 8192 and the stream ends after 3000 bytes, so 3000 is
				// returned, EOF is set and resources are closed.
				if(total_len < expect_read){
					Logger.log(TAG, "read total(" + total_len + ")<except_len(" + expect_read + "), next read will return EOF");
					EOF = true;
					closeAllResource();
				}
				return total_len;

			} catch (Throwable e) {
				Logger.logException(TAG, e);
				// A reconnect goes through connect again and requests from the offset advanced by
				// earlier complete reads; on success the loop retries the read into the buffer
				// from its start.
				if (i < mMaxRetryTimes && !mStopCommand) {
					//try again.
					if (connect(mConnectionTimeout,  mSoTimeout, mMaxRetryTimes) == 0) {
						Logger.log(TAG, "fillbuffer try again");
						continue;
					}
				}
				break;
			}
		// Reached when reconnect failed, a stop was requested, or all mMaxRetryTimes attempts
		// threw.
		closeAllResource();
		if (mStopCommand)
		{
			Logger.log(TAG, "exception, return -2 url=" + mOriginalUrl);
			return STOPPED;
		}
		Logger.log(TAG, "exception, return -1 url=" + mOriginalUrl);
		return -1;
	}

	/**
	 * Keeps reading until len bytes are filled or the stream reports its end. A missing stream
	 * closes resources and yields 0, which read treats as end of data.
	 */
	private int _readfull(byte[] buf, int len) throws IOException {
		int total_len = 0;
		if (mSmttInputStream != null) {
			while (len > 0) {
				int count = 0;
				// Each read may return fewer bytes than asked, so data is written at total_len to
				// keep it in order.
				count = mSmttInputStream.read(buf, total_len, len);
				// A negative count means end of stream; bytes already gathered are still returned.
				if (count < 0) {
					break;
				}
				if (mStopCommand) {
					Logger.log(TAG, "receive stop when read, closeAllResource and return -2");
					closeAllResource();
					return STOPPED;
				}
				total_len += count;
				len -= count;
			}
			// Advances past the bytes read; with no range start set it counts from 0.
			if (total_len > 0) {
				mOffset = (mOffset >= 0L ? mOffset : 0L) + total_len;
			}
		}
		else{
			Logger.log(TAG, "mSmttInputStream==null, return 0");
			closeAllResource();
		}

		return total_len;
	}

	/**
	 * Each pass builds a fresh requester and request, because every failure or redirect path calls
	 * closeAllResource first.
	 */
	final int _connect()
	{
		// Clears any earlier stop request, so stop only takes effect once this attempt has begun.
		mStopCommand = false;
		mRetryTimes = 0;
		mStartTime = System.currentTimeMillis();
		mRetryTimes302 = 0;

		// The redirect counter may reach 8 and still loop; the pass that raises it to 9 leaves the
		// loop with 14.
		while (mRetryTimes302 <= TryTimesFor302){
		mSmttHttpClient = new SmttRequester();
		mSmttHttpClient.setConnectionTimeoutAndSoTimeout(mConnectionTimeout, mSoTimeout);

		try {
			//如果已经停止命令.
			if (mStopCommand) {
				Logger.log(TAG, "receive stop when connect, closeAllResource and return STOPPED(2)");
				closeAllResource();
				return STOPPED;
			}
			// Zero and negative offsets become -1, the same marker the base class uses for no
			// range start.
			if (mOffset <= 0)
				mOffset = -1L;
			mSmttRequest = new SmttRequest(mUrl, mOffset, -1L, true);
			mSmttRequest.setCookie(getCookie());
			mSmttRequest.setUserAgent(getUA());
			Logger.log(TAG, "mOffset:" + mOffset + " mUrl:" + mUrl);
			Logger.log(TAG, "before mSmttHttpClient.execute");
			mSmttResponse = mSmttHttpClient.execute(mSmttRequest);
			Logger.log(TAG, "after  mSmttHttpClient.execute");

			mTotalLen = mSmttResponse.getContentLength();
			Logger.log(TAG, "mContentLen:" + mTotalLen);
			mHttpStatus = mSmttResponse.getHttpStatus();

			if(mNeedCallBack){
			onHttpStatus(this, mHttpStatus);
			}

			// Restarts the clock after a response, so the timeout test in the catch measures from
			// the last response.
			mStartTime = System.currentTimeMillis();

			if (mStopCommand) {
				Logger.log(TAG, "receive stop when connect, closeAllResource and return STOPPED(2)");//exit
				closeAllResource();
				return STOPPED;
			}

			mUrl = mSmttRequest.getRealUrl();

			if(!StringUtils.isEmpty(mUrl)){
				if(!mUrl.equalsIgnoreCase(mOriginalUrl)){
					if(mNeedCallBack)
					 onJumpUrl(this, mUrl);
				}
			}
			// 200 and 206 are success. Any status from 300 to 307 is followed through Location,
			// resolved against the current URL, and the loop repeats.
			if((mHttpStatus!=200)&&(mHttpStatus!=206)){
				if((mHttpStatus>=300)&&(mHttpStatus<=307)){
					String directA = mSmttResponse.getLocation();//得到转向地址.
					mUrl = UrlUtil.resolveUrl(mUrl, directA);
					mUrl = UrlUtil.normalizeUrl(mUrl);
					mRetryTimes302++;
					if(mNeedCallBack)
					onJumpUrl(this, mUrl);

					Logger.log(TAG, "redirect to new URL [" + mUrl + "] when connect, closeAllResource and continue");
					closeAllResource();

				}else{ //error , such as 403
				Logger.log(TAG, "httpstatus=" + mHttpStatus);
				closeAllResource();
				// A 403 on a URL other than the original retries once at the original without
				// counting a retry; a second 403 there, or any other status, returns 6.
				if((mRetryTimes<mMaxRetryTimes)&&(mHttpStatus==403)&&(!StringUtils.isEmpty(mUrl))&&(!mUrl.equalsIgnoreCase(mOriginalUrl))){
					mUrl=mOriginalUrl;
				}else{
				Logger.log(TAG, "httpstatus=" + mHttpStatus + " when connect, closeAllResource and return REFUSE_REQUEST");
				return 6;
				}
           }

			}else{
			//get InputStream ready for reading
				mSmttInputStream = mSmttResponse.getInputStream();
			return 0;
			}
		}
		catch (Exception e) {
			Logger.logException(TAG, e);
			closeAllResource();
			long curTime = System.currentTimeMillis();
			// A retry needs either elapsed time within the connection timeout or fewer than 5
			// retries, and always fewer than mMaxRetryTimes. Example: with 5 allowed, there are up
			// to 5 retries, each after 15 × 100 ms of stop polling.
			if (((curTime - mStartTime) <= mConnectionTimeout) || (mRetryTimes < MAX_RETRY_TIMES_TMP)){
				if (mRetryTimes < mMaxRetryTimes)
				{
					for (int i = 0; i < 15; i++) {
						if (mStopCommand) {
							Logger.log(TAG, "receive stop when connect, closeAllResource and return STOPPED(2)");
							closeAllResource();
							return STOPPED;
						}
						sleepQuietly(100L);
					}

					mRetryTimes++;
					Logger.log(TAG, "will retry connect, mRetryTimes=" + mRetryTimes);
					// Falling back to the original URL counts against the redirect budget.
					if(RetryPolicy.shouldRetryOriginalUrl()){
						if((!StringUtils.isEmpty(mOriginalUrl))&&(!mOriginalUrl.equalsIgnoreCase(mUrl))){
							mUrl = mOriginalUrl;
							mRetryTimes302++;
						}
					}
					continue;
				}
				Logger.log(TAG, "after retry " + mRetryTimes + " times, return NETWORK_ERROR");
				return 3;
			}else{
			Logger.log(TAG, "_connect() NETWORK_ERROR_NO_TRY");
			return 3;
			}
		}
		catch (Error e) {
			Logger.logException(TAG, e);
			closeAllResource();
			Logger.log(TAG, "_connect() error, into NETWORK_ERROR");
			return 3;
		}
	}
	// Reached only after the redirect counter passes 8.
	Logger.log(TAG, "after mRetryTimes302=" + mRetryTimes302 + ", errorCode=" + " ERRORCODE_MORE_302");
	return 14;//jump more than 8 time,
	}
}
