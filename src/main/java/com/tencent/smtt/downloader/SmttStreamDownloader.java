/*
 * Downloads one URL, or a byte range of it, into a local file on a background thread and reports
 * status, progress, errors and completion through the callbacks inherited from SmttDownloaderBase.
 * download() stores the retry count and timeouts and then starts a thread that runs
 * connectionDownload; that method loops over requests, follows 3xx redirects, retries failing
 * statuses and exceptions, and streams the body into a RandomAccessFile. The network offset
 * (mStartPos), the file offset (mFileStartPos) and mDownloadedLen advance together after each
 * written chunk, so a later pass asks for exactly the bytes still missing. pause() and resume()
 * flip a volatile flag that the worker polls; mStopCommand is checked between steps and ends the
 * work with a failed completion. A folder and file name set before download() are used as given,
 * otherwise the default folder and a name derived from the response are filled in.
 */
package com.tencent.smtt.downloader;

import android.os.Build;

import com.tencent.http.body.CountingInputStream;
import com.tencent.http.body.NetworkUtils;
import com.tencent.http.body.RequestFactory;
import com.tencent.http.body.HttpRequest;
import com.tencent.http.body.TaskHeader;
import com.tencent.http.body.TaskResponse;
import com.tencent.smtt.util.FileUtils;
import com.tencent.smtt.util.Logger;
import com.tencent.qqbrowsertv.util.StringUtils;
import com.tencent.qqbrowsertv.util.UrlUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmttStreamDownloader extends SmttDownloaderBase
{
	private static final String TAG = "SmttStreamDownloader";
	/**
	 * Request built once per connectionDownload run; its URL and Range header are rewritten in
	 * place on redirects and retries.
	 */
	protected TaskHeader mMttRequest;
	protected TaskResponse mMttResponse;
	/**
	 * Volatile so that pause() and resume(), called from other threads, are seen by the worker
	 * spinning in sleepIfPause.
	 */
	private volatile boolean mPausedCommand = false;
	/**
	 * Starts at 101 and is set to -2 in the worker's finally block, however connectionDownload
	 * ends.
	 */
	public int mStatus = 101;

	/**
	 * Network offset sent in the Range header; grows by every written chunk so a retry resumes
	 * where the previous pass stopped.
	 */
	private long mStartPos;
	/**
	 * Write position in the local file; a negative value makes an existing file be deleted and
	 * recreated before writing.
	 */
	private long mFileStartPos;
	/**
	 * Requested byte count, or -1 for an open-ended range that runs to the end of the resource.
	 */
	private long mLen;
	private long mDownloadedLen;
	private String mFileFolderPath;
	private String mFileName;

	/**
	 * Matches a Content-Range value such as "bytes 0-499/1234", capturing 0, 499 and 1234; the
	 * total may also be "*".
	 */
	private final static Pattern CONTENT_RANGE_PATTERN = Pattern.compile("[^\\d]*(\\d+)\\-(\\d+)\\/(\\d+|\\*)");

	/**
	 * Opened on each successful response and closed in the finally blocks, so it never stays open
	 * across passes.
	 */
	private RandomAccessFile _output = null;

	/**
	 * Retry budget; download() sets it, then connectionDownload replaces it with 5 or 8 once a
	 * response reports the content length.
	 */
	private int mRetryTimes = 0;

	private int mApn;

	/**
	 * True only when the first successful response carries a Content-Range starting at 0 and
	 * ranges are not marked unsupported.
	 */
	private boolean mIsSupportResume;

	private File mFileHandle;

	/**
	 * A negative offset is clamped to 0; start is kept as given, so a negative start means the
	 * file is rebuilt from scratch. The requested length also seeds mTotalLen until a response
	 * replaces it.
	 */
	public SmttStreamDownloader(String url, String referer, long offset, long start, long len)
	{
		super(url, referer);
		Logger.log(TAG, "SmttStreamDownloader for url=" + url + ",offset=" + offset + ",len=" + len);
		mFileFolderPath = null;
		mFileName = null;

		mStartPos = offset;
		if (mStartPos < 0)
			mStartPos = 0;

		mFileStartPos = start;

		mLen = len;
		mTotalLen = len;
	}

	/**
	 * Replaces the length only while it is already positive, so an open-ended request (-1) stays
	 * open-ended.
	 */
	public void setLength(long totalLength)
	{
		if (mLen > 0)
			mLen = totalLength;
	}

	@Override
	public boolean isStreamDownloader()
	{
		return true;
	}

	/**
	 * Closes the output file after the base resources so no write handle outlives the request that
	 * fed it.
	 */
	@Override
	public void closeAllResource()
	{
		super.closeAllResource();

		if (_output != null)
		{
			closeQuietly(_output);
			_output = null;
		}

		Logger.log(TAG, "closedAllResource");
	}

	/**
	 * Uses a 20000 ms connect timeout and a 30000 ms socket timeout.
	 */
	public int download(int numRetries)
	{
		return download(20000, 30000, numRetries);
	}

	public int download(int connectionTimeout, int soTimeout)
	{
		return download(connectionTimeout, soTimeout, 5);
	}

	/**
	 * Returns 0 as soon as the worker thread is started and -1 only if creating it runs out of
	 * memory; the real outcome arrives later through onError and onCompletion. Values of zero or
	 * below fall back to the defaults, and a negative retry count becomes 5.
	 */
	public int download(final int connectionTimeout, final int soTimeout, int numRetries)
	{
		int ret = 0;

		if (numRetries < 0)
			mRetryTimes = 5;
		else
			mRetryTimes = numRetries;

		if (connectionTimeout <= 0)
			mConnectionTimeout = 20000;
		else
			mConnectionTimeout = connectionTimeout;

		if (soTimeout <= 0)
			mSoTimeout = 30000;
		else
			mSoTimeout = soTimeout;

		// 209715200 bytes is 200 MiB; below that, and only when a listener is registered,
		// checkDeleteSpace is asked to free room before starting.
		if (FileUtils.getAvailableStorage() < 209715200L)
		{
			if (mDownloadListener != null)
				checkDeleteSpace(this);
		}

		try
		{
			Thread downloader = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						connectionDownload();
					}
					catch (Throwable e)
					{
						Logger.logException(TAG, e);
					}
					finally
					{
						mStatus = -2;
					}
				}
			};

			downloader.setName("WonderPlayer:SmttStreamDownloader");
			downloader.start();
		}
		catch (OutOfMemoryError e)
		{
			Logger.logException(TAG, e);

			ret = -1;
		}

		return ret;
	}

	/**
	 * Clears the pause flag first so a worker waiting in sleepIfPause can leave that loop and
	 * observe the stop.
	 */
	@Override
	public void stop()
	{
		mPausedCommand = false;
		super.stop();
	}

	public void pause()
	{
		mPausedCommand = true;
	}

	public void resume()
	{
		mPausedCommand = false;
	}

	@Override
	public String getFullFilePath()
	{
		return mFileFolderPath + mFileName;
	}

	public void setFilePath(String filePath)
	{
		mFileFolderPath = filePath;
	}

	public void setFileName(String fileName)
	{
		mFileName = fileName;
	}

	/**
	 * Resets the stop flag and byte counter for a fresh run and falls back to the default folder
	 * when none was set.
	 */
	private void init()
	{
		mStopCommand = false;

		mDownloadedLen = 0;

		Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

		if (mFileFolderPath == null)
		{
			mFileFolderPath = getDefaultFilePath();
		}
	}

	/**
	 * Retry loop on SmttRequester that writes the body the same way as connectionDownload. Each
	 * pass builds a new client, handles 200/206 by writing, 3xx by moving to the Location URL, and
	 * other statuses through the tryTimesBeforeRedirect budget.
	 */
	private void _download()
	{
		int tryTimes = 0;

		init();

		sleepIfPause();

		mStartTime = System.currentTimeMillis();

		// 服务器返回错误状态后的重试次数
		int tryTimesBeforeRedirect = 0;

		do
		{
			// 如果已停止，停止下载
			if (mStopCommand)
			{
				break;
			}

			mSmttHttpClient = new SmttRequester();
			mSmttHttpClient.setConnectionTimeoutAndSoTimeout(mConnectionTimeout, mSoTimeout);

			try
			{
				// 尝试接收server的数据
				mSmttRequest = new SmttRequest(mUrl, mStartPos, mLen, true);
				mSmttRequest.setCookie(getCookie());
				mSmttRequest.setUserAgent(this.getUA());

				Logger.log(TAG, "before mSmttHttpClient.execute, connectTimeout=" + mConnectionTimeout + ",soTimeout=" + mSoTimeout);
				mSmttResponse = mSmttHttpClient.execute(mSmttRequest);
				Logger.log(TAG, "after  mSmttHttpClient.execute");
				mTotalLen = mSmttResponse.getContentLength();

				mHttpStatus = mSmttResponse.getHttpStatus();

				onHttpStatus(this, mHttpStatus);

				mStartTime = System.currentTimeMillis();

				sleepIfPause();

				// 如果已停止，停止下载
				if (mStopCommand)
				{
					onCompletion(this, mDownloadedLen, mTotalLen, true);
					return;
				}

				if ((mHttpStatus == 200) || (mHttpStatus == 206))
				{
					if (mFileName == null)
					{
						String contentDisposition = mSmttResponse.getContentDisposition();
						String name = SmttInputStream.getFileNameByMD5Value(mSmttRequest.getUrl(), contentDisposition);
						if (name == null)
						{
							name = SmttInputStream.getFileNameFromUrl(mSmttRequest.getUrl());

							setFileName(name);
						}
						else
						{
							setFileName(name);
						}
					}

					// 得到文件句柄，偏移至点
					try
					{
						// 如果已停止，停止下载
						if (mStopCommand)
						{
							onCompletion(this, mDownloadedLen, mTotalLen, true);
							return;
						}

						mFileHandle = new File(mFileFolderPath, mFileName);
						File file = mFileHandle.getParentFile();
						if (!file.exists())
						{
							file.mkdirs();
						}

						Logger.log(TAG, "mFileFolderPath:" + mFileFolderPath + ",mFileName:" + mFileName);
						// A negative file start means a fresh download, so any old file is
						// truncated by deleting and recreating it.
						if (mFileHandle.exists() && (mFileStartPos < 0))
						{
							mFileHandle.delete();
							mFileHandle.createNewFile();
						}
						else if (!mFileHandle.exists())
						{
							mFileHandle.createNewFile();
						}

						// 打开此文件得到写文件句柄
						_output = new RandomAccessFile(mFileHandle, "rw");

						// 如果服务器支持断点续传，文件指针指向要下载的文件位置；
						// 否则文件指针重头开始
						if (mSmttResponse.getAcceptRanges() != null)
							_output.seek(mFileStartPos);
						else
							_output.seek(0);
					}
					catch (Exception e)
					{
						Logger.logException(TAG, e);
						Logger.log(TAG, "_download() in get_file_pos errorCode= SDCARD_ERROR");
						onError(this, 5);
						onCompletion(this, mDownloadedLen, mTotalLen, true);

						return;
					}

					// 第一次，或mTotalLen未知时，使用服务器返回值
					if ((tryTimes == 0) || (mTotalLen == -1))
						mTotalLen = mSmttResponse.getContentLength();

					// 第一次，已下载的文件长度需要置0；如果第>=2次，就表示之前已经下载过
					if (tryTimes == 0)
						mDownloadedLen = 0;

					mSmttInputStream = mSmttResponse.getInputStream();

					if (mSmttInputStream != null)
					{
						byte[] tmp = new byte[8192];

						mStartTime = System.currentTimeMillis();

						// 未停止则循环接收数据
						int l = mSmttInputStream.read(tmp, 0, tmp.length);
						while (l >= 0)
						{
							sleepIfPause();

							// 如果已停止，停止下载
							if (mStopCommand)
							{
								onCompletion(this, mDownloadedLen, mTotalLen, true);
								return;
							}

							// 写文件
							try
							{
								_output.write(tmp, 0, l);
							}
							catch (IOException e)
							{
								Logger.logException(TAG, e);

								// 如果应用程序文件区已满，则回调通知
								if (FileUtils.getAvailableStorage() < tmp.length)
								{
									checkDeleteSpace(this);

									// continue goes back to the read loop without reading again,
									// so the same buffer is written again after the 100 ms pause.
									if (tryTimes < mRetryTimes)
									{
										sleepQuietly(100);

										tryTimes++;

										Logger.log(TAG, "_output.write IOException  will tryTimes=" + tryTimes);
										continue;
									}

									Logger.log(TAG, "_download() errorCode= NO_SPACE");
									onError(this, 2);
								}
								// 如果文件操作错则回调通知
								else
								{
									Logger.log(TAG, "_download() _output.write errorCode= SDCARD_ERROR");
									onError(this, 5);
								}

								onCompletion(this, mDownloadedLen, mTotalLen, true);
								return;
							}

							// 移动起始位置（用于断点续传）
							mStartPos += l;
							mFileStartPos += l;
							mLen -= l;

							mDownloadedLen += l;
							onProgress(this, mDownloadedLen, mTotalLen);

							mStartTime = System.currentTimeMillis();

							// 继续接收
							l = mSmttInputStream.read(tmp, 0, tmp.length);
						}

						onCompletion(this, mDownloadedLen, mTotalLen, false);
						return;
					}
					else
					{
						Logger.log(TAG, "_download() mSmttInputStream==null errorCode= NETWORK_ERROR");
						onError(this, 3);

						onCompletion(this, mDownloadedLen, mTotalLen, true);
						onCompletion(this, mDownloadedLen, mTotalLen, true);

						return;
					}
				}
				else if ((mHttpStatus >= 300) && (mHttpStatus <= 307))
				{ // 重定向
					// Redirects in this loop are not counted; the next pass requests the Location
					// URL.
					mUrl = mSmttResponse.getLocation();

					onJumpUrl(this, mUrl);

					// 重定向，关闭所有资源，重新连接新的url
					closeAllResource();
				}
				else
				{
					{
						// 发生错误，关闭所有资源，重新连接
						closeAllResource();

						// 以下情况直接重试，或者是接下来的一次重试
						// 1. status code是403，且与之前的url不同
						// 2. status code是202
						if ((tryTimesBeforeRedirect < mRetryTimes)
								&& (mHttpStatus == 403)
								&& ((!StringUtils.isEmpty(mUrl)) && (!mUrl.equalsIgnoreCase(mOriginalUrl))))
						{
							mUrl = mOriginalUrl;

							continue;
						}

						mUrl = mOriginalUrl;

						// 如果是202错误，需要增加重试
						if ((tryTimesBeforeRedirect < mRetryTimes) && (mHttpStatus == 202))
						{
							continue;
						}
						// 如果是503错误，需要重试
						else if ((tryTimesBeforeRedirect < mRetryTimes) && (mHttpStatus == 503))
						{
							tryTimesBeforeRedirect++;

							handleSleep(1000);
						}
						// 如果是超时错误，需要重试
						else if ((tryTimesBeforeRedirect < mRetryTimes)
								&& ((mHttpStatus == 408) || (mHttpStatus == 504)
										|| (mHttpStatus == 502) || (mHttpStatus == 408)))
						{
							tryTimesBeforeRedirect++;

							handleSleep(5000);
						}
						else
						{
							// 到这里，彻底失败
							Logger.log(TAG, "_download() server wrong errorCode= REFUSE_REQUEST");
							onError(this, 6);

							onCompletion(this, mDownloadedLen, mTotalLen, true);

							return;
						}
					}
				}
			}
			catch (Exception e)
			{
				Logger.logException(TAG, e);

				closeAllResource();

				// 如果已停止，停止下载
				if (mStopCommand)
				{
					onCompletion(this, mDownloadedLen, mTotalLen, true);
					return;
				}

				// Gives up early only when more than 30 s passed since the last progress and
				// tryTimes already exceeds the budget.
				if (((System.currentTimeMillis() - mStartTime) > 30000) && (tryTimes > mRetryTimes))
				{
					Logger.log(TAG, "_download() Exception errorCode= NETWORK_ERROR_NO_TRY");
					onError(this, 3);
					onCompletion(this, mDownloadedLen, mTotalLen, true);

					return;
				}

				// 如果当前url与原始的url不同，则尝试使用原始的url重试下载
				if ((mUrl != null) && (!mUrl.equals(mOriginalUrl)))
				{
					mUrl = mOriginalUrl;
				}

				sleepIfPause();

				// 还可以重试，等待后进入下一次尝试
				if (tryTimes < mRetryTimes)
				{
					// Waits 15 × 100 ms = 1.5 s in small steps so a stop request is noticed within
					// about 100 ms.
					for (int i = 0; i < 5 * 3; i++)
					{
						// 如果已停止，停止下载
						if (mStopCommand)
						{
							Logger.log(TAG, "receive stop when prepare retry, closeAllResource and return");
							onCompletion(this, mDownloadedLen, mTotalLen, true);
							return;
						}
						sleepQuietly(100);
					}

					tryTimes++;

					Logger.log(TAG, "will tryTimes=" + tryTimes);
					continue;
				}

				Logger.log(TAG, "after retry " + tryTimes + " times, errorCode= NETWORK_ERROR");

				onError(this, 3);
				onCompletion(this, mDownloadedLen, mTotalLen, true);

				return;
			}
			catch (Error e)
			{
				Logger.logException(TAG, e);

				// FATAL error指jvm在分配资源错误的时候抛出，比如内存不够、栈溢出。所以这些如果抛出来的话，就不要继续重试了。
				// 关闭所有资源
				closeAllResource();

				Logger.log(TAG, "network FATAL error, errorCode= NETWORK_ERROR");
				onError(this, 3);
				onCompletion(this, mDownloadedLen, mTotalLen, true);

				return;
			}
			finally
			{
				// Runs after every pass, including returns, so the file and connection are closed
				// before the next attempt.
				if (_output != null)
				{
					try
					{
						_output.close();
					}
					catch (Exception e)
					{
						Logger.logException(TAG, e);
					}
				}

				closeAllResource();
			}
		} while (true);

		// 线程被stop，停止下载
		onCompletion(this, mDownloadedLen, mTotalLen, true);
	}

	private void handleSleep(long time)
	{
		try
		{
			Thread.sleep(time);
		}
		catch (InterruptedException e)
		{
			Logger.log(TAG, "handleSleep while sleeping to retry - " + e);
		}
	}

	/**
	 * Blocks the calling worker in 200 ms sleeps for as long as the pause flag stays set.
	 */
	private void sleepIfPause()
	{
		// 暂停判断
		while (mPausedCommand)
		{
			sleepQuietly(200);
		}
	}

	@Override
	public String getFileName()
	{
		return mFileName;
	}

	@Override
	public String getFolderPath()
	{
		return mFileFolderPath;
	}

	/**
	 * Body of the worker thread: one request per loop pass until success, a final failure or a
	 * stop. tryTimes counts failed attempts, mRetryTimes302 counts redirects and URL resets, and
	 * mHasTmpTryNoRange allows one last request without a Range header after tryTimes is spent.
	 */
	protected void connectionDownload()
	{
		Logger.log(TAG, "Start Thread:" + Thread.currentThread().getName());

		mMttRequest = new TaskHeader();
		mMttRequest.reset();

		mMttRequest.setUrl(mUrl);
		mMttRequest.setUserAgent(getUA());
		if (!StringUtils.isEmpty(mReferer))
		{
			mMttRequest.setReferer(mReferer);
		}
		mRetryTimes302 = 0;
		boolean isFirstRequest = true;
		// 指定重试次数
		for (int tryTimes = 0; !mStopCommand;)
		{
			// This limit is skipped while the last no-range attempt is pending, so that attempt
			// runs even when tryTimes is over the budget.
			if ((tryTimes > mRetryTimes) && !mHasTmpTryNoRange)
			{
				Logger.log(TAG, "after tryTimes=" + tryTimes + ", errorCode= REFUSE_REQUEST");
				onError(this, 6);
				onCompletion(this, mDownloadedLen, mTotalLen, true);

				return;
			}

			// mRetryTimes302 is raised on each redirect and when an exception sends the request
			// back to mOriginalUrl. Beyond 8 the download fails with error 14.
			if (mRetryTimes302 > 8)
			{
				Logger.log(TAG, "after mRetryTimes302=" + mRetryTimes302 + ", errorCode= ERRORCODE_MORE_302");
				onError(this, 14);
				onCompletion(this, mDownloadedLen, mTotalLen, true);

				return;
			}

			String host;
			int protocol;
			// Requester kind 1 is chosen on API level 8 or lower, or when the host contains an
			// underscore; otherwise kind 0. A URL that fails to parse keeps the API-based choice.
			int apiVersion = Build.VERSION.SDK_INT;
			if (apiVersion <= 8)
				protocol = 1;
			else
				protocol = 0;

			try
			{
				host = new URL(mMttRequest.getUrl()).getHost();
				if (!StringUtils.isEmpty(host))
				{
					if (host.contains("_"))
						protocol = 1;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			mRequester = RequestFactory.create(protocol);

			// The connect timeout comes from mSoTimeout, which the retry paths raise to 100000 or
			// reset to 30000.
			mRequester.setConnectTimeout(mSoTimeout);
			mRequester.enableRetry();
			try
			{
				// 尝试接收server的数据
				String rangStr = "";
				// Without ranges the body always comes from byte 0, so every counter restarts and
				// the file is rewritten from its start.
				if (isRangeNotSupported() || mHasTmpTryNoRange)
				{
					mMttRequest.removeHeader("Range");
					mStartPos = 0;
					mFileStartPos = 0;
					mDownloadedLen = 0;
					Logger.log(TAG, "start no range request");
				}
				else
				{
					if (mLen == -1)
					{
						if (mStartPos < 0)
						{
							mStartPos = 0;
							mDownloadedLen = 0;
						}
						rangStr = "bytes=" + mStartPos + "-";
						mMttRequest.setHeader("Range", rangStr);
					}
					else
					{
						if (mStartPos < 0)
						{
							mStartPos = 0;
							mDownloadedLen = 0;
						}
						// The end stays fixed as progress is made: start 1000, length 500 gives
						// "bytes=1000-1499"; after 200 bytes start is 1200 and 1200 + 500 - 200 -
						// 1 is still 1499.
						rangStr = "bytes=" + mStartPos + "-" + (mStartPos + mLen - mDownloadedLen - 1);
						mMttRequest.setHeader("Range", rangStr);
					}
				}

				mMttRequest.setMethod((byte) 0);

				TaskResponse response = mRequester.execute(mMttRequest);

				setMttResponse(response);

				long lastTotalLen = mTotalLen;
				mTotalLen = mMttResponse.contentLength;

				// 50 × 1024 × 1024 = 52428800 bytes; an unknown length of -1 also falls below it
				// and gets 5 retries.
				if (mTotalLen < 50 * 1024 * 1024)
				{
					mRetryTimes = 5;
				}
				else
				{
					mRetryTimes = 8;
				}

				mHttpStatus = response.statusCode;
				Logger.log(TAG, "connectionDownload() mHttpStatus=" + mHttpStatus);
				onHttpStatus(this, mHttpStatus);
				if (mStopCommand)
				{
					onCompletion(this, mDownloadedLen, mTotalLen, true);
					return;
				}

				if ((mHttpStatus == 200) || (mHttpStatus == 206))
				{
					Logger.log(TAG, "content-type: " + response.contentType.type + "/" + response.contentType.subtype);
					// A 200 to a request that began past 0 carries the whole body, so offsets
					// restart and the file is written from position 0.
					if ((mHttpStatus == 200) && (mStartPos > 0))
					{
						mStartPos = 0;
						mFileStartPos = 0;
						mDownloadedLen = 0;
					}

					String contentDisposition;
					contentDisposition = response.contentDisposition;
					Logger.log(TAG, "content-disposition: " + contentDisposition);

					// Only the first successful response decides resume support; reaching here
					// through the no-range attempt marks ranges unsupported for all later passes.
					if (isFirstRequest)
					{
						isFirstRequest = false;
						if (mHasTmpTryNoRange)
						{
							setRangeNotSupported(true);
						}

						makeSureSupportRange();

					}

					CountingInputStream input = null;

					try
					{
						if (mFileName == null)
						{
							String contentDispositionName = SmttInputStream.getFileNameByMD5Value(mOriginalUrl, contentDisposition);
							if (contentDispositionName == null)
							{
								contentDispositionName = SmttInputStream.getFileNameFromUrl(mOriginalUrl);

								setFileName(contentDispositionName);
							}
							else
							{
								setFileName(contentDispositionName);
							}
						}

						// 得到文件句柄，偏移至点
						try
						{
							// 如果已停止，停止下载
							if (mStopCommand)
							{
								onCompletion(this, mDownloadedLen, mTotalLen, true);
								return;
							}

							mFileHandle = new File(mFileFolderPath, mFileName);
							File file = mFileHandle.getParentFile();
							if (!file.exists())
							{
								file.mkdirs();
							}

							Logger.log(TAG, "mFileFolderPath:" + mFileFolderPath + ",mFileName:" + mFileName);
							if (mFileHandle.exists() && (mFileStartPos < 0))
							{
								mFileHandle.delete();
								mFileHandle.createNewFile();
							}
							else if (!mFileHandle.exists())
							{
								mFileHandle.createNewFile();
							}
							// Clamped after the truncation check so the seek below never gets a
							// negative position.
							if (mFileStartPos < 0)
								mFileStartPos = 0;

							// 打开此文件得到写文件句柄
							_output = new RandomAccessFile(mFileHandle, "rw");

							_output.seek(mFileStartPos);
						}
						catch (Exception e)
						{
							Logger.logException(TAG, e);
							Logger.log(TAG, "connectionDownload() in get_file_pos errorCode= SDCARD_ERROR");
							onError(this, 5);
							onCompletion(this, mDownloadedLen, mTotalLen, true);

							return;
						}

						input = response.stream;
						if (input != null)
						{
							byte[] buffer = new byte[8192];
							int len;
							int notifySpace = 0;
							// 循环接收数据;单次下载长度为 8192B
							len = input.read(buffer, buffer.length);
							while (len >= 0)
							{
								sleepIfPause();
								// 如果已停止，停止下载
								if (mStopCommand)
								{
									onCompletion(this, mDownloadedLen, mTotalLen, true);
									return;
								}

								// Checked after a read but before its write, so once mLen bytes
								// are stored the next chunk is dropped and the download completes
								// successfully.
								if ((mLen != -1) && (mDownloadedLen >= mLen))
								{
									onCompletion(this, mDownloadedLen, mTotalLen, false);
									return;
								}
								// 写文件
								try
								{
									_output.write(buffer, 0, len);
								}
								catch (IOException e)
								{
									Logger.logException(TAG, e);
									// 如果应用程序文件区已满，则回调通知
									if (FileUtils.getAvailableStorage() < 8192)
									{
										checkDeleteSpace(this);

										// continue returns to the read loop without reading, so
										// the same buffer is written again after 100 ms; each such
										// retry spends one try.
										if (tryTimes < mRetryTimes)
										{
											sleepQuietly(100);

											tryTimes++;

											Logger.log(TAG, "_output.write IOException  will tryTimes=" + tryTimes);
											continue;
										}

										Logger.log(TAG, "connectionDownload() errorCode= NO_SPACE");
										onError(this, 2);
									}
									// 如果文件操作错则回调通知
									else
									{
										Logger.log(TAG, "connectionDownload() _output.write errorCode= SDCARD_ERROR");
										onError(this, 5);
									}

									onCompletion(this, mDownloadedLen, mTotalLen, true);

									return;
								}

								// 移动起始位置（用于断点续传）
								mStartPos += len;
								mFileStartPos += len;
								mDownloadedLen += len;
								notifySpace++;
								// 每接收8次通知一次进度
								if (notifySpace >= 8)
								{
									onProgress(this, mDownloadedLen, mTotalLen);
									notifySpace = 0;
								}
								mStartTime = System.currentTimeMillis();

								// 继续接收
								len = input.read(buffer, buffer.length);
							}

							onCompletion(this, mDownloadedLen, mTotalLen, false);
							return;
						}

						Logger.log(TAG, "connectionDownload() mSmttInputStream==null errorCode= NETWORK_ERROR");
						onError(this, 3);
						onCompletion(this, mDownloadedLen, mTotalLen, true);
						return;
					}
					catch (IOException e)
					{
						e.printStackTrace();
						mErrorDes = e.toString();
						for (StackTraceElement stackElement : e.getStackTrace())
						{
							mErrorDes += "\r\n" + stackElement.toString();
						}

						// A socket error while the network is up retries at once with a 100000 ms
						// timeout. Any other IO error waits 5 s first. Both count a try.
						if ((e instanceof SocketTimeoutException || e instanceof SocketException) && NetworkUtils.isNetworkAvailable() && tryTimes < mRetryTimes)
						{
							mSoTimeout = 100000;
							tryTimes++;
							continue;
						}
						else if (tryTimes < mRetryTimes)
						{
							// 先延迟5秒再重新发送请求
							handleSleep(5000);

							tryTimes++;
							continue;
						}

						// Reached once retries are spent: fewer than 8192 free bytes reports error
						// 2, anything else error 3.
						if (FileUtils.getAvailableStorage() < 8192)
						{
							Logger.log(TAG, "connectionDownload() errorCode= NO_SPACE");
							onError(this, 2);
						}
						else
						{
							Logger.log(TAG, "connectionDownload() _output.write errorCode= NETWORK_ERROR");
							onError(this, 3);
						}

						onCompletion(this, mDownloadedLen, mTotalLen, true);

						return;
					}
					finally
					{
						if (input != null)
						{
							try
							{
								input.stream.close();
							}
							catch (Exception e)
							{
								Logger.logException(TAG, e);
							}
						}

						if (_output != null)
						{
							try
							{
								_output.close();
							}
							catch (Exception e)
							{
								Logger.logException(TAG, e);
							}
						}
					}
				}
				else if ((mHttpStatus >= 300) && (mHttpStatus <= 307))
				{
					// Every 3xx counts toward the limit of 8; an empty Location leaves the URL
					// unchanged and the same request is sent again.
					mRetryTimes302++;
					String location = response.location;
					if (!StringUtils.isEmpty(location))
					{
						String oldUrl = mMttRequest.getUrl();
						Logger.log(TAG, "connectionDownload() request old url:" + oldUrl);

						mMttRequest.setUrl(UrlUtil.normalizeUrl(UrlUtil.resolveUrl(oldUrl, location)));

						onJumpUrl(this, mMttRequest.getUrl());

						Logger.log(TAG, "connectionDownload() 302,location:" + location);
						Logger.log(TAG, "connectionDownload() request new url:" + mMttRequest.getUrl());
					}
				}
				else
				{

					String url = mMttRequest.getUrl();
					// 如果当前url与原始的url不同，则尝试使用原始的url重试下载
					if ((!StringUtils.isEmpty(mOriginalUrl)) && (!mOriginalUrl.equalsIgnoreCase(url)))
					{
						mMttRequest.setUrl(mOriginalUrl);

						if (mHttpStatus == 403)
						{
							continue;
						}
					}

					// The read timeout goes back to 30000 before a status branch decides whether
					// to raise it again.
					mSoTimeout = 30000;

					// 已下载完整个文件时服务器返回416，视为下载完毕
					if ((mHttpStatus == 416) && (mDownloadedLen == lastTotalLen) && (lastTotalLen > 0))
					{
						mTotalLen = lastTotalLen;
						onCompletion(this, mDownloadedLen, mTotalLen, false);
						return;
					}

					// 部分服务器不支持Range，返回的是403、416或406错误
					if (((mHttpStatus == 403) || (mHttpStatus == 416) || (mHttpStatus == 406))
							&& (mLen == -1))
					{
						Logger.log(TAG, "connectionDownload() ERRORCODE_RANGE_NOT_SUPPORTED");

						onError(this, 6);
						onCompletion(this, mDownloadedLen, mTotalLen, true);

						return;
					}
					// 将202错误纳入重试机制
					else if ((tryTimes < mRetryTimes) && (mHttpStatus == 202))
					{
						handleSleep(1000);

						tryTimes++;
						continue;
					}
					// 如果是503错误，需要重试
					else if ((tryTimes < mRetryTimes) && (mHttpStatus == 503))
					{
						// 设置重试时间
						long retryAfter = response.retryAfter;
						if (retryAfter <= 0)
						{
							retryAfter = 5000;
						}
						if (mStopCommand)
						{
							onCompletion(this, mDownloadedLen, mTotalLen, true);
							return;
						}

						handleSleep(retryAfter);

						tryTimes++;
					}
					// 如果是超时错误，需要重试
					else if ((tryTimes < mRetryTimes)
							&& ((mHttpStatus == 408) || (mHttpStatus == 504)
									|| (mHttpStatus == 502) || (mHttpStatus == 408)))
					{
						if (mStopCommand)
						{
							onCompletion(this, mDownloadedLen, mTotalLen, true);
							return;
						}

						// 先延迟5秒再重新发送请求
						handleSleep(5000);

						tryTimes++;

						Logger.log(TAG, "reset read timeout to 300000");
						mSoTimeout = 100000;
						continue;
					}
					// 非法的状态码，直接重试
					else if (tryTimes < mRetryTimes)
					{
						if (mStopCommand)
						{
							onCompletion(this, mDownloadedLen, mTotalLen, true);
							return;
						}
						handleSleep(1000);

						tryTimes++;
						continue;
					}
					// 已达到最大失败次数，尝试以不分段的方式再请求一次
					else if (!mHasTmpTryNoRange && (mHttpStatus != 410))
					{
						mHasTmpTryNoRange = true;
						continue;
					}
					// 彻底失败
					else
					{
						Logger.log(TAG, "status code:" + mHttpStatus);
						onError(this, 6);
						onCompletion(this, mDownloadedLen, mTotalLen, true);

						return;
					}
				}

			}
			catch (Exception exception)
			{
				Logger.logException(TAG, exception);
				// 更详细的异常堆栈
				mErrorDes = exception.toString();
				for (StackTraceElement stackElement : exception.getStackTrace())
				{
					mErrorDes += "\r\n" + stackElement.toString();
				}

				if (mStopCommand)
				{
					onCompletion(this, mDownloadedLen, mTotalLen, true);
					return;
				}

				Logger.log(TAG, "connectionDownload() tryTimes=" + tryTimes);
				// Exceptions outside the body stream wait 5 s per retry; with the network up, a
				// changed URL is reset to the original and counted toward the redirect limit.
				if (tryTimes < mRetryTimes)
				{
					handleSleep(5000);

					tryTimes++;

					if (NetworkUtils.isNetworkAvailable())
					{
						String url = mMttRequest.getUrl();
						// 如果当前url与原始的url不同，则尝试使用原始的url重试下载
						if ((!StringUtils.isEmpty(mOriginalUrl)) && (!mOriginalUrl.equalsIgnoreCase(url)))
						{
							mMttRequest.setUrl(mOriginalUrl);
							mRetryTimes302++;
							continue;
						}

						if (isRangeNotSupported() && (tryTimes == 1) && (exception instanceof java.net.SocketTimeoutException))
						{
							Logger.log(TAG, "reset read timeout to 100000");
							mSoTimeout = 100000;
						}
						else
						{
							mSoTimeout = 30000;
						}
					}
				}
				else
				{

					// All three outcomes report error 3; only the logged reason differs.
					if (((mLen == -1) && NetworkUtils.isNetworkAvailable()) && !isRangeNotSupported())
					{
						Logger.log(TAG, "connectionDownload() ERRORCODE_RANGE_NOT_SUPPORTED");
					}
					else if ((exception instanceof IOException) && NetworkUtils.isNetworkAvailable() && mErrorDes.contains("unexpected"))
					{

						Logger.log(TAG, "connectionDownload() ERRORCODE_UNEXPECTED_ERROR");
					}
					else
					{

						Logger.log(TAG, "connectionDownload() ERRORCODE_NETWORK_ERROR");
					}

					onError(this, 3);
					onCompletion(this, mDownloadedLen, mTotalLen, true);

					return;
				}
			}
			finally
			{
				// Cancels the requester after every pass, so the next pass always builds a new one
				// from RequestFactory.
				closeQuietly();
			}
		}

		onCompletion(this, mDownloadedLen, mTotalLen, true);
	}

	/**
	 * Cancels and drops the current requester; the file handle is closed separately by the body
	 * handling.
	 */
	protected void closeQuietly()
	{
		Logger.log(TAG, "CloseQuietly");
		if (mRequester != null)
		{
			mRequester.cancel();
			mRequester = null;
		}
	}

	/**
	 * Also records the requester's getStatusCode() into mApn, or 0 when no requester exists.
	 */
	public void setMttResponse(TaskResponse response)
	{
		mMttResponse = response;
		if (mRequester != null)
		{
			mApn = mRequester.getStatusCode();
		}
		else
		{
			mApn = 0;
		}

	}

	/**
	 * Example: "bytes 0-499/1234" gives a start of 0 and marks resume supported, while "bytes
	 * 500-999/1234" does not; a missing header leaves it false.
	 */
	private void makeSureSupportRange()
	{
		Logger.log(TAG,"makeSureSupportRange() 确定是否支持断点续传");

		mIsSupportResume = false;

		String range = mMttResponse.contentRange;
		if (range != null)
		{
			Matcher contentMatcher = CONTENT_RANGE_PATTERN.matcher(range);
			if (contentMatcher.find())
			{
				long rangeStart = StringUtils.parseLong(contentMatcher.group(1));
				Logger.log(TAG, "**** Start range - " + rangeStart);
				Logger.log(TAG, "**** Start currentPos - 1");

				mIsSupportResume = rangeStart == 0;
			}
		}

		makeSureSupportResume(mRangeNotSupported);
	}

	/**
	 * An unsupported range always overrides whatever the Content-Range check found.
	 */
	private void makeSureSupportResume(boolean rangeNotSupported)
	{
		if (rangeNotSupported)
		{
			mIsSupportResume = false;
		}
	}

	public boolean isRangeNotSupported()
	{
		return mRangeNotSupported;
	}
	
	public void setRangeNotSupported(boolean rangeNotSupported)
	{
		mRangeNotSupported = rangeNotSupported;
	}


	/**
	 * Exception text followed by each stack frame on its own CRLF line; the final network-error
	 * branch searches it for "unexpected".
	 */
	private String mErrorDes = "";

	// 临时尝试不分段的flag，不回传server
	private boolean mHasTmpTryNoRange = false;
	/**
	 * Once set, every later request omits the Range header and starts from byte 0.
	 */
	private boolean mRangeNotSupported = false;

	protected HttpRequest mRequester;
}
