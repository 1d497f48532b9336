/*
 * Downloads one URL synchronously into a file inside a folder and follows redirects itself.
 * download() prepares the folder and then loops over _download(). It retries an attempt that threw
 * and re-runs an attempt that returned 99, which _download returns after replacing mUrl with a
 * redirect target. _download issues the request, picks a file name if none was set, checks that
 * the target stays inside the folder and streams the body into _output. closeAllResource releases
 * _output after each attempt, and a stop is requested through mStopCommand, which is checked
 * between steps.
 */
package com.tencent.smtt.downloader;

import com.tencent.smtt.util.FileUtils;
import com.tencent.smtt.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;

public class SmttSyncDownloader extends com.tencent.smtt.downloader.SmttDownloaderBase
{
	private static final String TAG = "SmttSyncDownloader";
	private String mFileFolderPath;
	private String mFileName;
	private OutputStream _output = null;

	private static final int MAX_RETRY_TIMES = 3;

	public SmttSyncDownloader(String url) {
		super(url, null);
		Logger.log(TAG, "SmttSyncDownloader for url [" + url + "]");
	}
	
	@Override
	public String getFullFilePath() {
		// Plain concatenation, so the folder path needs its own trailing separator: "/dl" plus
		// "a.apk" gives "/dla.apk".
		return mFileFolderPath + mFileName;
	}
	
	public void setFilePath(String filePath) {
		mFileFolderPath = filePath;
	}
	
	public void setFileName(String name) {
		mFileName = name;
	}
	
	@Override
	protected void closeAllResource() {
		super.closeAllResource();
		if (_output != null) {
			closeQuietly(_output);
			_output = null;
		}
		Logger.log(TAG, "closedAllResource");
	}
	
	public int download() {
		// Uses MAX_RETRY_TIMES (3), so one initial attempt plus up to three retries after
		// exceptions.
		return download(10000, 30000, MAX_RETRY_TIMES);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The appended separator stops "/dl" from
	 * matching "/dl2/x" by prefix.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * @return
	 * <ul>
	 * <li> -1 unknown errors</li>
	 * <li> 0 success</li>
	 * <li> 2 no space left on device or device is unmounted</li>
	 * <li> 3 connection failed</li>
	 * <li> 5 write file failed</li>
	 * <li> 6 http result code wrong</li>
	 * <li> -2 stopped manually</li>
	 * </ul>
	 */
	public int download(int connectionTimeout, int soTimeout, int maxRetryTimes) {	
	
		Logger.log(TAG, "download, connectionTimeout=" + connectionTimeout + ", soTimeout=" + soTimeout + ", maxRetryTimes=" + maxRetryTimes);
		
		int ret = -1;
	
		try {
			// Cleared at the start so that a stop from an earlier run does not abort this one.
			mStopCommand = false;
			
			//check file dir
			try {
				if (mFileFolderPath == null)
					mFileFolderPath = getDefaultFilePath();
				// The boolean result of mkdirs is not checked; only a thrown exception leads to 5.
				new File(mFileFolderPath).mkdirs();
			} catch (Exception e) {
				return 5;
			}
			
			int retryTimes = 0;
			// Records every URL fetched in this call so that a redirect chain returning to a seen
			// URL ends with 6 and does not loop forever.
			HashSet<String> visitedUrls = new HashSet<String>();
			visitedUrls.add(mUrl);
			while (true) {
				try {
					ret = _download(connectionTimeout, soTimeout);
				} catch (Exception e) {
					Logger.logException(TAG, e);
					if (retryTimes < maxRetryTimes) {
						// Waits 6 × 100 ms, about 600 ms, before retrying and checks for a stop
						// every 100 ms.
						for (int i=0; i < 6; ++i) {
							if (mStopCommand) {
								Logger.log(TAG, "receive stop when prepare retry, closeAllResource and return");
								closeAllResource();
								return -2;
							}
							sleepQuietly(100);
						}
						// The counter is not reset on a redirect, so the three retries are shared
						// across the whole redirect chain.
						++retryTimes;
						Logger.log(TAG, "will retry connect, mRetryTimes=" + retryTimes);
						continue;
					}
					ret = 3;
					Logger.log(TAG, "after retry " + maxRetryTimes + " times, return NETWORK_ERROR(3)");
				} catch (Error e) {
					Logger.logException(TAG, e);
					Logger.log(TAG, "network FATAL error, into NETWORK_ERROR");
					ret = 3;
				} finally {
					Logger.log(TAG, "finally close all resources");
					// Runs after every attempt, so the file stream and HTTP resources are closed
					// before a retry, a redirect or the return.
					closeAllResource();
				}
				// 99 means redirected, download again from the new url
				if (ret == 99) {
					// add returns false for a URL already in the set, which turns a redirect loop
					// into 6.
					if (visitedUrls.add(mUrl))
						continue;
					ret = 6;
				}
				break;
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
			ret = -1;
		} finally {
			closeAllResource();
		}
		return ret;
	}
	
	public int _download(int connectionTimeout, int soTimeout) throws IOException {

		int ret = 0;
		mSmttHttpClient = new SmttRequester();
		mSmttHttpClient.setConnectionTimeoutAndSoTimeout(connectionTimeout, soTimeout);

		int rc = 0;
		
		// A stop is checked before connecting and again after the response arrives.
		if (mStopCommand) {
			Logger.log(TAG, "recvice stop");
			return -2;
		}
		
		mSmttRequest = new SmttRequest(mUrl, -1, -1, false);
		mSmttRequest.setCookie("");
		mSmttRequest.setUserAgent("");
		
		Logger.log(TAG, "before mSmttHttpClient.execute");
		mSmttResponse = mSmttHttpClient.execute(mSmttRequest);
		Logger.log(TAG, "after  mSmttHttpClient.execute");
		rc = mSmttResponse.getHttpStatus();
		if (mStopCommand) {
			Logger.log(TAG, "recvice stop");
			return -2;
		}
		
		if (rc == 200 || rc == 206) {
			
			if (mFileName == null) {
				// A name from getFileNameByMD5Value, given the URL and Content-Disposition, is
				// preferred, and the URL-derived name is the fallback.
				String fileName = SmttInputStream.getFileNameByMD5Value(mSmttRequest.getUrl(), mSmttResponse.getContentDisposition());
				if (fileName == null) {
					fileName = SmttInputStream.getFileNameFromUrl(mSmttRequest.getUrl());
					setFileName(fileName);
				} else {
					setFileName(fileName);
				}
			}
			//create the target file
			try {
				File file = new File(mFileFolderPath, mFileName);
				// "folder/." canonicalises to the folder itself, so a name such as "../x" is
				// rejected with 5 before any file is created.
				if (!isInsideFolder(new File(mFileFolderPath, "."), file)) {
					Logger.log(TAG, "file name leaves download folder: " + mFileName);
					return 5;
				}
				// An existing file is deleted and recreated, and the stream is opened with
				// append=false, so the download always starts from an empty file.
				if (file.exists()) {
					//already exists
					file.delete();
					file.createNewFile();
				} else if (!file.exists()) {
					file.createNewFile();
				}
				_output = new FileOutputStream(file, false);
			} catch (Exception e) {
				return 5;
			}
			//write
			Logger.log(TAG, "mTotalLen="+mSmttResponse.getContentLength());
			
			mSmttInputStream = mSmttResponse.getInputStream();
			if (mSmttInputStream != null) {
				int l = 0;
				
				byte tmp[] = new byte[8192];
				while (true) {
					l = mSmttInputStream.read(tmp, 0, tmp.length);
					
					// A read of 0 bytes also ends the loop, not just end of stream.
					if (l <= 0)
						break;
					
					if (mStopCommand) {
						return -2;
					}
					
					//write bytes
					try {
						_output.write(tmp, 0, l);
						// Flushing after each 8192-byte chunk makes disk errors surface inside
						// this catch so that they map to 2 or 5.
						_output.flush();
					} catch (IOException e) {
						//no space left / unmount
						if (FileUtils.getAvailableStorage() < 2048)
							return 2;
						else
							return 5;
					}
				}
			}
		} else if (rc>=300 && rc<=307) {
			// redirect
			String redirectUrl = mSmttResponse.getLocation();
			// A 3xx response without a Location header counts as a wrong result code.
			if (redirectUrl == null) {
				return 6;
			}
			mUrl = redirectUrl;
			closeAllResource();
			// Resources are closed before returning 99, and download() then repeats the request
			// with the new mUrl.
			return 99;		/*INFO: 隐含了不断重试的逻辑*/
		} else {
			return 6;
		}
		
		// Stays 0 on success, including when getInputStream gave null and the file is left empty.
		return ret;
	}
}
