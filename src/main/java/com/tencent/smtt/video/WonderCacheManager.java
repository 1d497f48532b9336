/*
 * Tracks video cache tasks in a shared map keyed by the MD5 of each video URL, so that a player
 * and a downloader can attach to the same task. startDownload creates or reuses an M3U8, MP4 or
 * still-untyped task, and stop detaches one side, dropping the task once neither side is attached.
 * The URL-keyed static lookups route seek, fill, pause and progress queries to the mapped task.
 * The singleton receives every task's callbacks and forwards them to whichever VideoDownloadTask
 * and WonderPlayer are attached. Background threads prune the "." plus MD5 folders under the cache
 * directory, reading a downloader-mode flag from each folder's config.dat, and helpers map a
 * downloaded file name back to its cache folder.
 */
package com.tencent.smtt.video;

import android.util.SparseArray;

import android.webkit.URLUtil;
import com.tencent.smtt.util.FileUtils;
import com.tencent.smtt.util.Logger;
import com.tencent.smtt.util.MediaTypeUtils;
import com.tencent.smtt.util.Md5Util;
import com.tencent.qqbrowsertv.util.StringUtils;
import com.tencent.download.cache.VideoDownloadTask;
import com.tencent.smtt.downloader.SmttDownloaderBase;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class WonderCacheManager implements WonderCacheTask.WonderCacheTaskListener {

	private static final String TAG = "WonderCacheManager";

	/**
	 * Created eagerly; this one object is set as the listener on every task that startDownload
	 * creates, so all callbacks below arrive here.
	 */
	private static WonderCacheManager instance = new WonderCacheManager();
	/**
	 * Set only by player-side startDownload calls that pass no file name, from the player's own
	 * getVideoURL; stopCurrentTask stops this URL and checkWonderPlayer spares its folder.
	 */
	private static String mVideoURL = null;

	/**
	 * Private, so the static instance is the only object of this class.
	 */
	private WonderCacheManager() {
	}

	/**
	 * Declared native; init is the caller in this class that guards it by hasInited.
	 */
	public static native void WonderCacheManagerInit();

	/**
	 * Raw map from URL MD5 to WonderCacheTask; every get, put and remove in this class is wrapped
	 * in synchronized on the map itself, but only the single map call is locked.
	 */
	private static HashMap async_CacheTaskList = new HashMap();// 需要同步写
	private static boolean hasInited = false;

	// 只初始化一次
	public static void init() {
		if (!hasInited) {
			WonderCacheManagerInit();
			hasInited = true;
		}
	}

	public static WonderCacheManager getInstance() {
		return instance;
	}

	/**
	 * Builds a file-name-safe title: trims, removes slashes, cuts two fixed site suffixes,
	 * sanitizes and keeps at most 20 characters. If the result is null, empty or starts with the
	 * fixed error prefix, the URL-guessed name without its extension is used instead, e.g. a null
	 * title with a URL guessed as "clip.mp4" gives "clip".
	 */
	private static String fixTitleByUrl(String url, String webTitle) {
		String fileName = URLUtil.guessFileName(url, null, null);
		String fileNameBase = null;
		// fileNameBase stays null when the guessed name has no dot, and then the fallback below
		// cannot apply.
		int lastDotPos = fileName.lastIndexOf('.');
		if (lastDotPos >= 0) {
			fileNameBase = fileName.substring(0, lastDotPos);
			Logger.log(TAG, "fileNameBase="+fileNameBase);
		}
		String title = webTitle;
		if (webTitle != null) {
			webTitle = webTitle.trim();
			webTitle = webTitle.replace("/", "");
			Logger.log(TAG, "after strip \'/\', title="+webTitle);
			
			String suffix1 = " - 手机优酷";
			if (webTitle.endsWith(suffix1)) {
				webTitle = webTitle.substring(0, webTitle.length()-suffix1.length());
			}
			String suffix2 = "—优酷网，视频高清在线观看";
			if (webTitle.endsWith(suffix2)) {
				webTitle = webTitle.substring(0, webTitle.length()-suffix2.length());
			}
			title = FileUtils.sanitizeFileName(webTitle);
			// Truncation happens after sanitizing, so a 25-character cleaned title keeps its first
			// 20 characters.
			if (title.length() > 20) {
				title = title.substring(0, 20);
			}
		}
		// The fallback replaces the title only when fileNameBase is non-empty; otherwise an empty
		// or error-prefixed title is returned as is.
		if (title == null || title.equals("") || title.startsWith("出错了(")) {
			if (fileNameBase != null && !fileNameBase.equals(""))
				title = fileNameBase;
		}
		return title;
	}

	// 拼一个文件名
	private static String getMediaFileName(String fileName, String url,
			String webTitle, int videoType) {
		// Produces "title_md5.ext", or just "md5.ext" when the title is empty, where md5 hashes
		// the URL; getRealFileSize and deleteCache later take the text after the last underscore
		// as the cache folder key. Returns null for any type other than M3U8 or MP4 once UNKNOW
		// has been resolved.
		String extension = null;
		if (StringUtils.isEmpty(fileName)) {
			fileName = URLUtil.guessFileName(url, null, null);
		}
		int lastDotPos = fileName.lastIndexOf('.');
		if (lastDotPos >= 0) {
			extension = fileName.substring(lastDotPos);
			Logger.log(TAG, "fileNameBase="+fileName.substring(0, lastDotPos));
		}
		String title = fixTitleByUrl(url, webTitle);

		IMediaPlayer.VideoType vtType = IMediaPlayer.VideoType.valueOf(videoType);
		// An unknown type is guessed from the extension: anything ending in m3u8 is M3U8, all else
		// MP4.
		if (vtType == IMediaPlayer.VideoType.UNKNOW) {
			if (extension != null && extension.toLowerCase().endsWith("m3u8"))
				vtType = IMediaPlayer.VideoType.M3U8;
			else
				vtType = IMediaPlayer.VideoType.MP4;
			Logger.log(TAG, "guess by url, videoType = "+vtType);
		}
		String url_md5 = Md5Util.md5(url);
		if (vtType == IMediaPlayer.VideoType.M3U8) {
			Logger.log(TAG, "extension isM3U8");
			StringBuilder builder = new StringBuilder();
			if (title != null && !title.equals(""))
				builder.append(title).append("_");
			fileName = builder.append(url_md5).append(".m3u8").toString();
		} else if (vtType == IMediaPlayer.VideoType.MP4) {
			// The URL's own extension is kept only if MediaTypeUtils accepts the name as a video
			// file; a missing or rejected extension becomes ".mp4".
			if (extension == null || !MediaTypeUtils.isVideoFile(fileName)) {
				extension = ".mp4";
			}
			StringBuilder builder = new StringBuilder();
			if (title != null && !title.equals(""))
				builder.append(title).append("_");
			fileName = builder.append(url_md5).append(extension).toString();
		} else {
			fileName = null;
		}
		return fileName;
	}

	/*
	 * 开启下载，isM3U8为1表示M3U8，为0表示MP4，为-1表示类型未知
	 */
	public static int startDownload(String url, String fileName,
			String fileFolder, int isM3U8, Object obj, int fromDownloader) {
		// Returns 0 on every path except a fresh untyped task, which returns initConnection's
		// result. fromDownloader 1 attaches obj as the download object and sets downloader mode;
		// any other value attaches the player.
		Logger.log(TAG, "startDownload fileName="+fileName+",path="+fileFolder+",isM3u8="+isM3U8+",url="+url+",fromDownload="+fromDownloader);
		WonderPlayer wonderPlayerAttachObj = null;
		// Only here is the player resolved from obj, which must be a WeakReference to a
		// WonderPlayer; in every other call wonderPlayerAttachObj stays null for the attach calls
		// below, and fileFolder is replaced by the cache directory.
		if (StringUtils.isEmpty(fileName) && obj != null && fromDownloader == 0) {
			wonderPlayerAttachObj = (WonderPlayer) ((WeakReference) obj).get();
			fileName = getMediaFileName(null, url, wonderPlayerAttachObj.getWebTitle(), isM3U8);
			fileFolder = FileUtils.getCacheDir();
			mVideoURL = wonderPlayerAttachObj.getVideoURL();
		}
		// An empty URL leaves url_md5 null, so none of the typed branches match and only the
		// type-mismatch log runs.
		String url_md5 = null;
		if (!StringUtils.isEmpty(url))
			url_md5 = Md5Util.md5(url);
		if (isM3U8 == 1 && !StringUtils.isEmpty(url_md5)) {
			// M3U8
			WonderCacheTask task = null;
			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList.get(url_md5);
			}
			// 如果已经存在，就不需要在创建M3U8CacheTask对象了
			if (task != null) {
				// A reused task gets the new side attached; for the player, seek(0, 0, 0) restarts
				// reading from the beginning.
				if(fromDownloader == 1){
					task.setAttachDownloadObject(obj);
					task.setInDownloaderModel(1);
				}else{
					task.setAttachWonderPlayerObject(wonderPlayerAttachObj);
					task.seek(0, 0, 0);
				}
				// Replays size, resume support and progress through the listener so the side just
				// attached gets current state without waiting for the task's next callback.
				instance.onCacheFileSize(task, task.getFileSize());
				instance.onCacheSupportResume(task, task.getIsSupportResume());
				instance.onCacheProgress(task, task.getProgress(), task.getDownloadedSize(), task.getBufferedPercent());
			} else {
				// A new task is registered before detection starts, so later stop, seek and fill
				// calls for this URL can find it.
				task = new M3U8CacheTask(url, fileName, fileFolder);
				if(fromDownloader == 1){
					task.setAttachDownloadObject(obj);
					task.setInDownloaderModel(1);
				}else{
					task.setAttachWonderPlayerObject(wonderPlayerAttachObj);
				}
				task.setListener(instance);
				synchronized (async_CacheTaskList) {
					async_CacheTaskList.put(url_md5, task);
				}
			}
			if (task != null) {
				task.startDetectionDownloader();
			}
		} else if (isM3U8 == 0 && !StringUtils.isEmpty(url_md5)) {
			// MP4
			WonderCacheTask task = null;

			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList.get(url_md5);
			}
			if (task != null) {
				if(fromDownloader == 1){
					task.setAttachDownloadObject(obj);
					task.setInDownloaderModel(1);
				}else{
					task.setAttachWonderPlayerObject(wonderPlayerAttachObj);
					task.seek(0, 0, 0);
				}
				// A reused MP4 task with its complete file reports completion; with only a config
				// file it replays state and merges downloaded segments; with neither its status is
				// reset to NOT_DOWNLOAD before detection restarts.
				if(task.isFileExist())
					task.notifyComplete();
				else if(task.isConfigFileExist()){
					instance.onCacheFileSize(task, task.getFileSize());
					instance.onCacheSupportResume(task, task.getIsSupportResume());
					instance.onCacheProgress(task, task.getProgress(), task.getDownloadedSize(), task.getBufferedPercent());					
					task.mergeAllDownloadedSegs();
				} else{
					task.mDownloadStatus = WonderCacheTask.NOT_DOWNLOAD;
				}
			}else {
				task = new Mp4CacheTask(url, fileName, fileFolder);
				if(fromDownloader == 1){
					task.setAttachDownloadObject(obj);
					task.setInDownloaderModel(1);
				}else{
					task.setAttachWonderPlayerObject(wonderPlayerAttachObj);
				}
				task.setListener(instance);
				synchronized (async_CacheTaskList) {
					async_CacheTaskList.put(url_md5, task);
				}
			}
			if (task != null) {
				task.startDetectionDownloader();
			}
		} else if (isM3U8 == -1 && !StringUtils.isEmpty(url_md5)) {
			// 类型未知时先创建WonderCacheTask对象
			WonderCacheTask task = null;
			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList.get(url_md5);
			}
			// For an untyped request, a task whose type is already known is only re-seeked and 0
			// returned, without restarting detection; M3U8 uses segment index -1 where MP4 uses 0.
			if (task != null) {
				if(fromDownloader == 1){
					task.setAttachDownloadObject(obj);
					task.setInDownloaderModel(1);
				}else{
					task.setAttachWonderPlayerObject(wonderPlayerAttachObj);
				}
				int isM3u8_task = task.isM3U8();
				if (isM3u8_task == 1) {
					task.seek(-1, 0, 0);
					return 0;
				} else if (isM3u8_task == 0) {
					task.seek(0, 0, 0);
					return 0;
				} else {
					// A task still of unknown type is stopped for this side, which may remove it,
					// and execution falls through to create a fresh untyped task; the put below
					// replaces the map entry either way.
					stop(url, fromDownloader);
				}
			} else {
				// 异常情况下切换到mp4分支的处理
				String path = FileUtils.getCacheDir();
				// With no task in memory, a leftover "." plus MD5 folder in the cache directory
				// holding more than one entry and no .ts or .m3u8 file is resumed straight as MP4.
				// This looks in the cache directory even when fileFolder points elsewhere.
				File cacheFolder = new File(path,  "."+ url_md5);
				  if (cacheFolder.exists() && cacheFolder.isDirectory()) {
					  // 文件夹下有两个以上的文件
					  File[] list = cacheFolder.listFiles();
					  if(list != null && list.length > 1){
						  // 判断是否为M3U8的残留cache文件
						  if(!hasM3U8Cache(url_md5)){
							  task = new Mp4CacheTask(url, fileName, fileFolder);
							  if(fromDownloader == 1){
								  task.setAttachDownloadObject(obj);
								  task.setInDownloaderModel(1);
							  }else{
								  task.setAttachWonderPlayerObject(wonderPlayerAttachObj);
							  }
							  task.setListener(instance);
							  synchronized (async_CacheTaskList) {
								  async_CacheTaskList.put(url_md5, task);
							  }
							  task.startDetectionDownloader();
							  return 0;
						  }
					  }
				  }
			}
			// 保存到内存中
			task = new WonderCacheTask(url, fileName, fileFolder);
			if(fromDownloader == 1){
				task.setAttachDownloadObject(obj);
				task.setInDownloaderModel(1);
			}else{
				task.setAttachWonderPlayerObject(wonderPlayerAttachObj);
			}
			task.setListener(instance);
			synchronized (async_CacheTaskList) {
				async_CacheTaskList.put(url_md5, task);
			}
			// The untyped task probes the URL itself, and its connection result becomes this
			// method's return value.
			int ret = task.initConnection(url);
			return ret;
		} else {
			// type not match
			Logger.log(TAG, "startDownload type is wrong!!!");
		}
		return 0;
	}

	//判断是否存在M3U8残留下来的文件
	public static boolean hasM3U8Cache(String url){
		// The argument is used as the cache folder suffix, so callers pass the URL hash. Returns
		// true at the first regular file whose name contains ".ts" or ".m3u8" anywhere in it, and
		// false for an empty argument or a missing folder.
		if(!StringUtils.isEmpty(url)){
			String path = FileUtils.getCacheDir();
			String pathLast = path + "/." + url;
			File cacheFolder = new File(pathLast);
			 if (cacheFolder.exists() && cacheFolder.isDirectory()) {
				 File[] list = cacheFolder.listFiles();
				 if(list != null){
					 for (File next : list) {
						 if (next.exists() && !next.isDirectory()) {
							 if((next.getName().indexOf(".ts") != -1)
								|| (next.getName().indexOf(".m3u8") != -1)){
								 Logger.log(TAG, "hasM3U8Cache is M3U8 cache, return true");
								 return true;
							 }
						 }
					 }
				 }
			 }
		}
		return false;
	}

	public static void stopCurrentTask() {
		// Does nothing when no player URL has been recorded, because stop ignores an empty URL.
		stop(mVideoURL, 0);
	}
	
	/**
	 * Detaches one side of the task and records its elapsed time; the task is stopped and removed
	 * from the map only when the other side is already detached as well.
	 */
	public static void stop(String url, int fromDownloader) {
		Logger.log(TAG, "stop url="+url+",fromDownload="+fromDownloader);
		String url_md5 = null;
		if (!StringUtils.isEmpty(url))
			url_md5 = Md5Util.md5(url);
		if (!StringUtils.isEmpty(url_md5)) {
			WonderCacheTask task = null;
			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList
						.get(url_md5);
			}
			if (task != null) {
				task.updateCostTime();
				if (fromDownloader == 1) {
					VideoDownloadTask downloadTask = (VideoDownloadTask) task
							.getAttachDownloadObject();
					if (downloadTask != null) {
						// The cost time is handed to the download task as its timeout before the
						// download object is unbound.
						downloadTask.setTimeout(task.getCostTime());
					}
					task.setAttachDownloadObject(null);// 解除下载对象的绑定
					if (task.getAttachWonderPlayerObject() == null) {
						task.stopAllDownload();
						// 如果两种模式都离开了则删除对象
						synchronized (async_CacheTaskList) {
							async_CacheTaskList.remove(url_md5);
						}
					}
				} else {
					WonderPlayer player = (WonderPlayer) task
							.getAttachWonderPlayerObject();
					if (player != null) {
						player.setDownloadInfo(task.getDownloadedSize(),
								task.getCostTime());
					}
					task.setAttachWonderPlayerObject(null);
					// Called while the task is still in the map, since stopFillBuffer looks it up
					// again by URL; removal comes after.
					stopFillBuffer(url); // 停止缓存
					if (task.getAttachDownloadObject() == null) {
						task.stopAllDownload();
						synchronized (async_CacheTaskList) {
							async_CacheTaskList.remove(url_md5);
						}
					}
				}
			}
		}
	}

	/**
	 * Routes a seek to the mapped task and returns its result, or -1 when the URL is empty or has
	 * no task.
	 */
	private static long seek(String url, int segmentIndex,
			long segmentPosition, int whenceId) {
		Logger.log(TAG, "seek url="+url+",segNum="+segmentIndex+",segPos="+segmentPosition+",whence="+whenceId);
		String url_md5 = null;
		if (!StringUtils.isEmpty(url))
			url_md5 = Md5Util.md5(url);
		if (!StringUtils.isEmpty(url_md5)) {
			WonderCacheTask task = null;
			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList
						.get(url_md5);
			}
			if (task != null) {
				return task.seek(segmentIndex, segmentPosition, whenceId);
			}
		}
		return -1;
	}
	
	/*
	 * 获取当前下载的百分比
	 */
	public int getDownloadPercent(String url) {
		// Returns 0 when no task exists, the same value as a task with no progress, unlike the -1
		// the other lookups use.
		Logger.log(TAG, "getDownloadPercent() url="+url);
		String url_md5 = null;
		if (!StringUtils.isEmpty(url))
			url_md5 = Md5Util.md5(url);
		if (!StringUtils.isEmpty(url_md5)) {
			WonderCacheTask task = null;
			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList
						.get(url_md5);
			}
			if (task != null) {
				return task.getProgress();
			}
		}
		return 0;
	}

	/*
	 * 获取当前还剩多少没有下载下来
	 */
	public long getRemainingSize(String url) {
		// Returns -1 when the URL is empty or no task is mapped.
		Logger.log(TAG, "getRemainingSize() url="+url);
		String url_md5 = null;
		if (!StringUtils.isEmpty(url))
			url_md5 = Md5Util.md5(url);
		if (!StringUtils.isEmpty(url_md5)) {
			WonderCacheTask task = null;
			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList
						.get(url_md5);
			}
			if (task != null) {
				return task.getRemainingSize();
			}
		}
		return -1;
	}
	
	/*
	 * 暂停某个下载任务，等待后面继续下载
	 */
	public static void pause(String url) {
		// Unknown or empty URLs are ignored silently; resume follows the same rule.
		Logger.log(TAG, "pause() url="+url);
		String url_md5 = null;
		if (!StringUtils.isEmpty(url))
			url_md5 = Md5Util.md5(url);
		if (!StringUtils.isEmpty(url_md5)) {
			WonderCacheTask task = null;
			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList
						.get(url_md5);
			}
			if (task != null) {
				task.pause();
			}
		}
	}
	
	/*
	 * 恢复某个下载任务，继续下载
	 */
	public static void resume(String url) {
		Logger.log(TAG, "resume() url="+url);
		String url_md5 = null;
		if (!StringUtils.isEmpty(url))
			url_md5 = Md5Util.md5(url);
		if (!StringUtils.isEmpty(url_md5)) {
			WonderCacheTask task = null;
			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList
						.get(url_md5);
			}
			if (task != null) {
				task.resume();
			}
		}
	}
	
	/**
	 * Fills buffer from the mapped task and returns its byte count; -1 means no task, which
	 * callers cannot tell apart from a task that itself returns -1.
	 */
	private static int fillBuffer(String url, byte[] buffer, int bufferSize) {
		Logger.log(TAG, "fillBuffer url="+url+",bufferLen="+bufferSize);
		String url_md5 = null;
		if (!StringUtils.isEmpty(url))
			url_md5 = Md5Util.md5(url);
		if (!StringUtils.isEmpty(url_md5)) {
			WonderCacheTask task = null;
			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList
						.get(url_md5);
			}
			if (task != null) {
				int ret = task.fillBuffer(buffer, bufferSize);
				if (ret <= 0)
					Logger.log(TAG, "fillBuffer ret <= 0");
				return ret;
			}
		}
		return -1;
	}

	/**
	 * Same routing as seek, but through the task's separate picture read position.
	 */
	private static long seekForPic(String url, int segmentIndex,
			long segmentPosition, int whenceId) {
		Logger.log(TAG, "seekForPic url="+url+",segNum="+segmentIndex+",segPos="+segmentPosition+",whence="+whenceId);
		String url_md5 = null;
		if (!StringUtils.isEmpty(url))
			url_md5 = Md5Util.md5(url);
		if (!StringUtils.isEmpty(url_md5)) {
			WonderCacheTask task = null;
			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList
						.get(url_md5);
			}
			if (task != null) {
				return task.seekForPic(segmentIndex, segmentPosition, whenceId);
			}
		}
		return -1;
	}
	
	/**
	 * Same routing as fillBuffer, but reads through the task's picture path.
	 */
	private static int fillBufferForPic(String url, byte[] buffer, int bufferSize) {
		Logger.log(TAG, "fillBufferForPic url="+url+",bufferLen="+bufferSize);
		String url_md5 = null;
		if (!StringUtils.isEmpty(url))
			url_md5 = Md5Util.md5(url);
		if (!StringUtils.isEmpty(url_md5)) {
			WonderCacheTask task = null;
			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList
						.get(url_md5);
			}
			if (task != null) {
				int ret = task.fillBufferForPic(buffer, bufferSize);
				if (ret <= 0)
					Logger.log(TAG, "fillBufferForPic ret <= 0");
				return ret;
			}
		}
		return -1;
	}
	
	/**
	 * Tells the mapped task to stop filling buffers; the task stays in the map.
	 */
	public static void stopFillBuffer(String url) {
		Logger.log(TAG, "stopFillBuffer url="+url);
		String url_md5 = null;
		if (!StringUtils.isEmpty(url))
			url_md5 = Md5Util.md5(url);
		if (!StringUtils.isEmpty(url_md5)) {
			WonderCacheTask task = null;
			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList
						.get(url_md5);
			}
			if (task != null) {
				task.stopFillBuffer();
			}
		}
	}

	// interface of WonderCacheTaskListener
	@Override
	public void onCacheSupportResume(WonderCacheTask task, boolean bSupport) {// 能否断点续传
		// Each callback below checks both attachments for null, because a task may have only a
		// player, only a downloader, or, between detach and removal, neither.
		Logger.log(TAG, "onCacheSupportResume url="+task.mURL+",supportResume="+bSupport);
		VideoDownloadTask downloadTask = (VideoDownloadTask) task
				.getAttachDownloadObject();
		if (downloadTask != null) {
			// 保存能否断点续传的标记
			downloadTask.setCacheEnabled(bSupport);
		}
		WonderPlayer player = (WonderPlayer) task.getAttachWonderPlayerObject();
		if (player != null) {
			player.setSupportResume(bSupport);
		}
	}

	@Override
	// 设置文件总大小
	public void onCacheFileSize(WonderCacheTask task, long size) {
		Logger.log(TAG, "onCacheFileSize url="+task.mURL+",fileSize="+size);
		VideoDownloadTask downloadTask = (VideoDownloadTask) task
				.getAttachDownloadObject();
		if (downloadTask != null) {
			downloadTask.setTotalSize(size);
		}
		WonderPlayer player = (WonderPlayer) task.getAttachWonderPlayerObject();
		if (player != null) {
			player.setFileSize(size);
		}
	}

	@Override
	public void onCacheHttpStatus(WonderCacheTask task, int status) {
		Logger.log(TAG, "onCacheHttpStatus url="+task.getUrl()+",httpStatus="+status);
		VideoDownloadTask downloadTask = (VideoDownloadTask) task
				.getAttachDownloadObject();
		if (downloadTask != null) {
			downloadTask.setPriority(status);
		}
		WonderPlayer player = (WonderPlayer) task.getAttachWonderPlayerObject();
		if (player != null) {
			player.setHttpStatus(status);
		}
	}

	@Override
	// 跳转的实际url地址
	public void onCacheJumpUrl(WonderCacheTask task, String jumpUrl) {
		// Only the player receives the redirect target; getInfo also reads it back from the task.
		Logger.log(TAG, "onCacheJumpUrl url="+task.getUrl()+",jumpUrl="+jumpUrl);
		WonderPlayer player = (WonderPlayer) task.getAttachWonderPlayerObject();
		if (player != null){
			player.setJumpUrl(jumpUrl);
		}
	} 

	@Override
	// 链接网络出错
	public void onCacheErrorToDownload(WonderCacheTask task, int errorCode) {
		// The cost time is set before onFailed so the failure is reported with elapsed time
		// already recorded; the player is not notified here.
		Logger.log(TAG, "onCacheErrorToDownload url="+task.getUrl()+",errorCode="+errorCode);
		VideoDownloadTask downloadTask = (VideoDownloadTask) task
				.getAttachDownloadObject();
		if (downloadTask != null) {
			downloadTask.setTimeout(task.getCostTime());
			downloadTask.onFailed(errorCode);
		}
	}

	@Override
	public void onCacheErrorToWonderPlayer(WonderCacheTask task, int errorCode) {
		// Only the player is told of this error; download tasks get errors through
		// onCacheErrorToDownload.
		Logger.log(TAG, "onCacheErrorToWonderPlayer url="+task.getUrl()+",errorCode="+errorCode);
		WonderPlayer player = (WonderPlayer) task.getAttachWonderPlayerObject();
		if (player != null) {
			player.setErrorCode(errorCode);
		}
	}

	@Override
	// 下载完成
	public void onCacheCompletion(WonderCacheTask task, long loadedBytes, long totalBytes) {
		// Only the download task receives the final timeout and byte counts.
		Logger.log(TAG, "onCacheCompletion url="+task.getUrl()+",loadedBytes="+loadedBytes+",totalBytes="+totalBytes);
		VideoDownloadTask downloadTask = (VideoDownloadTask) task
				.getAttachDownloadObject();
		if (downloadTask != null) {
			downloadTask.setTimeout(task.getCostTime());
			downloadTask.updateProgress(loadedBytes,totalBytes);
		}
		task.getAttachWonderPlayerObject();
	} 

	@Override
	// 设置下载百分比和已经下载的总大小
	public void onCacheProgress(WonderCacheTask task, int progress, long loadedBytes,
			int percent) {
		// The downloader gets the task progress and loaded bytes through a throttled update, while
		// the player gets the separate buffered percent.
		VideoDownloadTask downloadTask = (VideoDownloadTask) task
				.getAttachDownloadObject();
		if (downloadTask != null) {
			downloadTask.updateProgressThrottled(progress,loadedBytes);
		}
		WonderPlayer player = (WonderPlayer) task.getAttachWonderPlayerObject();
		if (player != null) {
			player.setBufferPercent(percent);
		}
	}
	
	/**
	 * Strips a leading dot from the cache folder name, then looks in the default download folder
	 * for a file whose name, minus a ".qbdltmp" suffix and then its last extension, ends with that
	 * key. E.g. folder ".abc" matches "clip_abc.mp4.qbdltmp" through "clip_abc.mp4" and then
	 * "clip_abc".
	 */
	public static boolean checkSamefileInMediaFolder(String tempFolderName) {
		Logger.log(TAG, "checkSamefileInMediaFolder fileName = " + tempFolderName);
		String folderPath = SmttDownloaderBase.getDefaultFilePath();
		File file = new File(folderPath);
		if (!StringUtils.isEmpty(tempFolderName) && file.exists() && file.isDirectory()) {
			if(tempFolderName.startsWith(".")) {
				tempFolderName = tempFolderName.substring(1);
				Logger.log(TAG, "checkSamefileInMediaFolder fileName = " + tempFolderName);
			}
			File[] subFiles = file.listFiles();
			if (subFiles == null) {
				return false;
			}
			Logger.log(TAG, "subFiles length = " + subFiles.length);
			for (File next : subFiles) {
				if (next.exists() && !next.isDirectory()) {
					String tempFileName = next.getName();
					if (tempFileName.endsWith(".qbdltmp")) {
						tempFileName = tempFileName.substring(0, tempFileName.lastIndexOf("."));
						Logger.log(TAG, "tempFileName = " + tempFileName);
					}
					try {
						// A file name with no dot makes substring throw; the catch logs it and the
						// scan continues with the next file.
						String subFileName = tempFileName.substring(0,tempFileName.lastIndexOf("."));
						Logger.log(TAG, "subFileName = " + subFileName);
						if (subFileName.endsWith(tempFolderName)) {
							Logger.log(TAG, "return true");
							return true;
						}
					} catch (Exception e) {
						Logger.log(TAG, "Exception");
						Logger.logException(TAG, e);
					}
				}
			}
		}
		Logger.log(TAG, "return false");
		return false;
	}

	/**
	 * True only when folderName exactly equals the cache directory plus "/." plus the MD5 of the
	 * current player URL, so callers must build the path in the same form; if hashing throws, the
	 * expected path stays null and the result is false.
	 */
	public static boolean checkWonderPlayer(String folderName) {
		Logger.log(TAG, "checkWonderPlayer folderName="+folderName);
		String folderName_stand = null;
		String videoURL = mVideoURL;
		try {
			String videoURL_md5 = Md5Util.md5(videoURL);
			folderName_stand = FileUtils.getCacheDir() + "/." + videoURL_md5; 
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		Logger.log(TAG, "videoURL="+videoURL+",path="+folderName_stand);
		return (folderName.equals(folderName_stand));
	}
	
	public void userDeleteCacheFile() {
		// Runs on its own thread and removes every folder in the cache folder, with no age
		// check. It keeps downloader-mode folders whose media file still exists and the current
		// player video's folder.
		new Thread() {
			public void run() {
				Logger.log(TAG, "userDeleteCacheFile delete in");
				String folderPath = FileUtils.getCacheDir();
				File file = new File(folderPath);
				if (file.exists() && file.isDirectory()) {
					File[] subFiles = file.listFiles(new FileFilter() {

						@Override
						public boolean accept(File paramFile) {
							if (paramFile != null && paramFile.exists()
									&& paramFile.isDirectory()) {
								return true;
							} else
								return false;
						}
					});
					if (subFiles != null) {
						Logger.log(TAG, "subfiles Num = " + subFiles.length + " folderPath = "+ file.getPath());
						for (int i = 0; i < subFiles.length; i++) {
							RandomAccessFile reader = null;
							try {
								boolean canBeDeleted = true;
								String tempFolderPath = subFiles[i].getPath();
								String tempConfigFilePath = tempFolderPath+ "/config.dat";
								Logger.log(TAG, "userDeleteCacheFile configFilePath = " + tempConfigFilePath);
								File config = new File(tempConfigFilePath);
								if (subFiles[i].isDirectory() && config.exists()) {
									// 跳过配置文件的前置字段，读取下载模式标记
									reader = new RandomAccessFile(tempConfigFilePath, "r");
									// Walks config.dat in a fixed layout: skip 9 bytes, a UTF
									// string, skip 7, a string, skip 5, a string, skip 10, a long
									// (the file size, as getRealFileSize reads it), skip 14, an
									// int, skip 18, then the downloader-mode int. This sequence
									// must stay in step with whatever writes config.dat.
									reader.skipBytes(9);
									reader.readUTF();
									reader.skipBytes(7);
									reader.readUTF();
									reader.skipBytes(5);
									reader.readUTF();
									reader.skipBytes(10);
									reader.readLong();
									reader.skipBytes(14);
									reader.readInt();
									reader.skipBytes(18);
									
									int flagInDownloaderModel = reader.readInt();
									Logger.log(TAG, "flagInDownloaderModel = " + flagInDownloaderModel);
									// A downloader-mode folder is kept only while a matching media
									// or temp file exists in the download folder.
									if (flagInDownloaderModel == 1) {
										if (checkSamefileInMediaFolder(subFiles[i].getName()))
											canBeDeleted = false;
									}
									reader.close();
								}
								// The folder of the video the player last opened is always kept.
								if(checkWonderPlayer(subFiles[i].getPath()))
									canBeDeleted = false;
								// Deletion sits inside the try, so a short or corrupt config.dat
								// that makes a read throw leaves that folder in place.
								if (subFiles[i] != null && subFiles[i].exists()	&& subFiles[i].isDirectory() && canBeDeleted) {
									Logger.log(TAG, "userDeleteCacheFile() FileUtils.forceDelete: " + subFiles[i].getName());
									FileUtils.deleteRecursively(subFiles[i]);
								}

							} catch (Exception e) {
								e.printStackTrace();
								FileUtils.closeQuietly(reader);
							}
						}
					}
				}
			}
		}.start();
	}
	
	public void clear() {
		// Runs on its own thread and deletes cache folders last modified at least 6 whole hours
		// ago, keeping downloader-mode folders whose media file still exists. Unlike
		// userDeleteCacheFile, it does not spare the current player folder.
		new Thread() {
			public void run() {
				Logger.log(TAG, "clear delete in");
				String folderPath = FileUtils.getCacheDir();
				File file = new File(folderPath);
				if(file.exists() && file.isDirectory() && file.listFiles() != null && file.listFiles().length > 0) {
					File[] subFiles = file.listFiles();
					if (subFiles != null) {
						Logger.log(TAG, "subfiles Num = " + subFiles.length + " folderPath = "+ file.getPath());
						for (File next : subFiles) {
							boolean canBeDeleted = true;
							RandomAccessFile reader = null;
							try {
								String tempFolderPath = next.getPath();
								String tempConfigFilePath = tempFolderPath + "/config.dat";
								Logger.log(TAG, "configFilePath = " + tempConfigFilePath);
								File config = new File(tempConfigFilePath);
								if (next.isDirectory()) {
									if (config.exists()) {
										// 跳过配置文件的前置字段，读取下载模式标记
										reader = new RandomAccessFile(tempConfigFilePath, "r");
										reader.skipBytes(9);
										reader.readUTF();
										reader.skipBytes(7);
										reader.readUTF();
										reader.skipBytes(5);
										reader.readUTF();
										reader.skipBytes(10);
										reader.readLong();
										reader.skipBytes(14);
										reader.readInt();
										reader.skipBytes(18);
										
										int flagInDownloaderModel = reader.readInt();
										Logger.log(TAG, "flagInDownloaderModel = " + flagInDownloaderModel);
										if (flagInDownloaderModel == 1) {
											if (checkSamefileInMediaFolder(next.getName()))
												canBeDeleted = false;
											else
												canBeDeleted = true;
										} else {
											canBeDeleted = true;
										}
										reader.close();
									} else {
										canBeDeleted = true;
									}
								} else {
									// Plain files in the cache folder are never removed.
									canBeDeleted = false;
								}
							} catch (Exception e) {
								Logger.logException(TAG, e);
								if (reader != null) {
									try {
										reader.close();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								}
							}
							// getTimeSinceLastModify rounds down to whole hours, so a folder last
							// touched 5 hours 59 minutes ago counts as 5 and is kept.
							if (getTimeSinceLastModify(next) >= 6 && canBeDeleted) {
								try {
									if (next.exists() && next.isDirectory()) {
										Logger.log(TAG, "clear() FileUtils.forceDelete: " + next.getName());
										FileUtils.deleteRecursively(next);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Orders files oldest first; it returns the sign of the long difference instead of casting it
	 * to int, which could overflow and flip the order.
	 */
	static class CompratorByLastModified implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compare((File) o1, (File) o2);
		}
		public int compare(File f1, File f2) {
			long diff = f1.lastModified() - f2.lastModified();
			if (diff > 0)
				return 1;
			else if (diff == 0)
				return 0;
			else
				return -1;
		}
	}

	/**
	 * Runs on its own thread. Entries whose absolute path equals a value in paths, with or without
	 * a trailing slash, are skipped. The rest are deleted oldest first until available storage
	 * exceeds 209715200, which is 200 × 1024 × 1024.
	 */
	public void clearIfNoSpace(final SparseArray paths) {
		new Thread() {
			public void run() {
				Logger.log(TAG, "clearIfNoSpace delete in");
				String folderPath = FileUtils.getCacheDir();
				File file = new File(folderPath);
				if (file.exists() && file.isDirectory()) {
					File[] subFiles = file.listFiles(new FileFilter() {
						@Override
						public boolean accept(File paramFile) {
							boolean result = true;
							if (paths != null && paths.size() > 0) {
								for (int i = 0; i < paths.size(); i++) {
									String path = (String) paths.valueAt(i);
									Logger.log(TAG, "path= " + path+ " filePath="+paramFile.getAbsolutePath());
									if (paramFile.getAbsolutePath().equals(path)
											|| (paramFile.getAbsolutePath()+"/").equals(path)) {
										return false;
									}
								}
							}
							return result;
						}
					});
					if (subFiles != null) {
						try {
							// If sorting throws, the loop still runs over the unsorted list.
							Arrays.sort(subFiles, new CompratorByLastModified());
						} catch (Exception e) {
							Logger.logException(TAG, e);
						}
						Logger.log(TAG, "subfiles Num = " + subFiles.length + " folderPath = "+ file.getPath());
						for (int i = 0; i < subFiles.length; i++) {
							RandomAccessFile reader = null;
							try {
								String tempFolderPath = subFiles[i].getPath();
								String tempConfigFilePath = tempFolderPath+ "/config.dat";
								Logger.log(TAG, "clearIfNoSpace configFilePath = " + tempConfigFilePath);
								File config = new File(tempConfigFilePath);
								if (subFiles[i].isDirectory() && config.exists()) {
									// 跳过配置文件的前置字段，读取下载模式标记
									reader = new RandomAccessFile(tempConfigFilePath, "r");
									reader.skipBytes(9);
									reader.readUTF();
									reader.skipBytes(7);
									reader.readUTF();
									reader.skipBytes(5);
									reader.readUTF();
									reader.skipBytes(10);
									reader.readLong();
									reader.skipBytes(14);
									reader.readInt();
									reader.skipBytes(18);
									int flagInDownloaderModel = reader.readInt();
									Logger.log(TAG, "flagInDownloaderModel = " + flagInDownloaderModel);
									reader.close();
									// A downloader-mode folder with a matching file in the
									// download folder is skipped; continue also skips the storage
									// check for that entry.
									if (flagInDownloaderModel == 1) {
										if (checkSamefileInMediaFolder(subFiles[i].getName()))
											continue;
									}
								}
								// Plain files pass the filter but are never deleted; the storage
								// check after them still runs.
								if (subFiles[i] != null && subFiles[i].exists()	&& subFiles[i].isDirectory()) {
									Logger.log(TAG, "clearIfNoSpace() FileUtils.forceDelete: " + subFiles[i].getName());
									FileUtils.deleteRecursively(subFiles[i]);
								}
							} catch (Exception e) {
								e.printStackTrace();
								FileUtils.closeQuietly(reader);
							}
							// 可用空间足够时停止清理
							if (FileUtils.getAvailableStorage() > 209715200) {
								return;
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Returns whole hours since the last modification, by integer division of milliseconds by
	 * 3,600,000.
	 */
	static long getTimeSinceLastModify(File file) {
		long currentTime = System.currentTimeMillis();
		Logger.log(TAG, "getTimeSinceLastModify currentTime = " + currentTime);
		long modifiedTime = file.lastModified();
		Logger.log(TAG, "fileName=" + file.getName()+" modifiedTime="+modifiedTime);
		return (currentTime - modifiedTime) / (1000 * 3600);
	}
	
	private static String format(String pattern, Date date) {
	    return new SimpleDateFormat(pattern).format(date);
	}
	
	/**
	 * For a non-M3U8 path it returns the file's length, or 0 when the file is missing. For an M3U8
	 * path it reads the size long from the matching cache folder's config.dat. It returns -1 for
	 * an empty name, a missing playlist, a malformed name or a missing config.
	 */
	public long getRealFileSize(String fileName) {
		Logger.log(TAG, "getRealFileSize() filePath="+fileName);
		long fileSize = 0;
		if (!StringUtils.isEmpty(fileName)) {
			if(!fileName.endsWith(".m3u8")) {
				File file = new File(fileName);
				if (file.exists()) {
					fileSize = file.length();
					Logger.log(TAG, "fileSize="+fileSize);
				}
				return fileSize;
			} else {
				//检查该文件是否存在
				try{
					File file = new File(fileName);
					if(file.exists() && file.isFile()){
					}else{
						return -1;
					}
				}catch(Exception e){
					Logger.logException(TAG, e);
					return -1;
				}
				//fileName传进来的格式是 path/name.m3u8
				int index = fileName.lastIndexOf("/");
				// Requires a slash that is neither the first nor the last character, so "/x.m3u8"
				// and "dir/" are rejected.
				if(index <= 0 || index >= fileName.length()-1){
					Logger.log(TAG, "the filePath from DownloadTask can not be used in getRealFileSize(): "+fileName);
					return -1;
				}
				String tempPath = fileName.substring(0, index+1);
				String tempName = fileName.substring(index+1);
				int tempDotPos = tempName.lastIndexOf(".");
				// Accepts only names whose last dot is followed by 1 to 7 characters;
				// "clip_abc.m3u8" has length 13 with the dot at 8, so both tests fail and it
				// passes.
				if(tempName.length() - 9 >= tempDotPos || tempDotPos >= tempName.length()-1){
					return -1;
				}
				//去掉扩展名
				tempName = tempName.substring(0, tempDotPos);
				//获取md5
				int tempUnderlinePos = tempName.lastIndexOf("_");
				// The key is the text after the last underscore, so "/sd/v/clip_abc.m3u8" maps to
				// "/sd/v/.abc/config.dat", beside the playlist and not under the cache directory.
				if(tempUnderlinePos < 0 || tempUnderlinePos>= tempName.length()-1){
					return -1;
				}
				String md5String = tempName.substring(tempUnderlinePos+1);
				String cacheFolder = tempPath+"."+md5String;
				Logger.log(TAG, "cacheFolder="+cacheFolder);
				String configFile = cacheFolder+"/config.dat";
				Logger.log(TAG, "configPath="+configFile);
				//根据fileName获取此fileName所在的文件夹，然后读取config文件中的fileSize
				RandomAccessFile randomFile = null;
				try{
					File file = new File(configFile);
					if(file.exists()){
						randomFile = new RandomAccessFile(file, "r");
						randomFile.skipBytes(9);
						randomFile.readUTF();
						randomFile.skipBytes(7);
						randomFile.readUTF();
						randomFile.skipBytes(5);
						randomFile.readUTF();
						randomFile.skipBytes(10);
						fileSize = randomFile.readLong();	//fileSize
						Logger.log(TAG, "getRealFileSize() fileSize="+fileSize);
						randomFile.close();
						return fileSize;
					}
				}catch(Exception e){
					Logger.logException(TAG, e);
					if(randomFile != null){
						try {
							randomFile.close();
						}catch (IOException e1) {
							Logger.logException(TAG, e1);
						}
					}
					// fileSize is still 0 here unless the long was read before the exception.
					return fileSize;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Maps "path/name_md5.ext" to the folder "path/.md5", using the same checks as
	 * getRealFileSize, and deletes that folder recursively; the media file itself is left alone,
	 * and nothing happens unless that file exists.
	 */
	public void deleteCache(String fileName) {
		Logger.log(TAG, "deleteCache() filePath="+fileName);
		if (!StringUtils.isEmpty(fileName)) {
			try {
				File file = new File(fileName);
				if (file.exists() && file.isFile()) {

				} else {
					return;
				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
				return;
			}
			// fileName传进来的格式是 path/name_md5.扩展名
			int index = fileName.lastIndexOf("/");
			if (index <= 0 || index >= fileName.length() - 1) {
				Logger.log(TAG,"the filePath from DownloadTask can not be used in deleteCache(): "+ fileName);
				return;
			}
			String tempPath = fileName.substring(0, index + 1);
			String tempName = fileName.substring(index + 1);
			int tempDotPos = tempName.lastIndexOf(".");
			if (tempName.length() - 9 >= tempDotPos	|| tempDotPos >= tempName.length() - 1) {
				return;
			}
			// 去掉扩展名
			tempName = tempName.substring(0, tempDotPos);
			// 获取md5
			int tempUnderlinePos = tempName.lastIndexOf("_");
			if (tempUnderlinePos < 0 || tempUnderlinePos >= tempName.length() - 1) {
				return;
			}
			String md5String = tempName.substring(tempUnderlinePos + 1);
			String cacheFolder = tempPath + "." + md5String;
			Logger.log(TAG, "cacheFolder=" + cacheFolder);
			try {
				File folder = new File(cacheFolder);
				if (folder.exists()) {
					Logger.log(TAG, "deleteCache() start to delete folder");
					FileUtils.deleteRecursively(folder);
				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
				Logger.log(TAG, "deleteCache() delete folder exception");
				return;
			}
		}
	}
	
	/**
	 * Updates the task's elapsed time, forces a config.dat write, and passes the time to the
	 * attached download task as its timeout.
	 */
	public static void updateCostTime(String url) {
		Logger.log(TAG, "updateCostTime from VideoDownloadTask url="+url);
		String url_md5 = null;
		if (!StringUtils.isEmpty(url))
			url_md5 = Md5Util.md5(url);
		if (!StringUtils.isEmpty(url_md5)) {
			WonderCacheTask task = null;
			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList.get(url_md5);
			}
			if (task != null) {
				task.updateCostTime();
				task.writeConfigFile(true);// 强刷一下配置文件
				VideoDownloadTask downloadTask = (VideoDownloadTask) task
						.getAttachDownloadObject();
				if (downloadTask != null) {
					downloadTask.setTimeout(task.getCostTime());
				}
			}
		}
	}

	/**
	 * Only type 1 is handled, returning the task's redirect URL; any other type, or a missing
	 * task, gives null.
	 */
	private static String getInfo(String url, int type) {
		Logger.log(TAG, "getInfo() url="+url+",type="+type);
		String url_md5 = null;
		String realUrl = null;
		if (!StringUtils.isEmpty(url))
			url_md5 = Md5Util.md5(url);
		if (!StringUtils.isEmpty(url_md5)) {
			WonderCacheTask task = null;
			synchronized (async_CacheTaskList) {
				task = (WonderCacheTask) async_CacheTaskList.get(url_md5);
			}
			if (task != null) {
				if (type == 1) {
					realUrl = task.getJumpUrl();
					Logger.log(TAG, "getInfo() realUrl="+realUrl);
					return realUrl;
				}
			}
		}
		return realUrl;
	}

    /**
     * Returns the speed the mapped task computes on this call, or -1 when the URL is empty or has
     * no task.
     */
    public static int getTaskCurrentSpeed(String url){
        String url_md5 = null;
        if (!StringUtils.isEmpty(url))
            url_md5 = Md5Util.md5(url);
        if (!StringUtils.isEmpty(url_md5)) {
            WonderCacheTask task = null;
            synchronized (async_CacheTaskList) {
                task = (WonderCacheTask) async_CacheTaskList.get(url_md5);
            }
            if (task != null) {
                return task.updateCurrentSpeed();
            }
        }
        return -1;
    }
}
