/*
 * Base callback class notified about library (so) downloads, loading, video errors and successful
 * preparation; every callback here is an empty no-op, so a subclass overrides only the events it
 * handles. It also holds error-code constants, a play-end status enum and the listener interfaces
 * through which a client answers by retrying, cancelling or exiting.
 */
package com.tencent.mtt.engine.video;

import android.content.Context;

public class VideoViewClient {
	
	public VideoViewClient(){
	}
	
	/**
	 * Codes -1001 to -1005 and -1014 sit at fixed offsets below this base, e.g. ERROR_IO = -1000 -
	 * 4 = -1004.
	 */
	public static final int SYS_MEDIA_ERR_BASE = -1000;
	public static final int ERROR_ALREADY_CONNECTED = SYS_MEDIA_ERR_BASE - 1;
	public static final int ERROR_UNKNOWN_HOST = SYS_MEDIA_ERR_BASE - 2;
	public static final int ERROR_CANNOT_CONNECT = SYS_MEDIA_ERR_BASE - 3;
	public static final int ERROR_IO = SYS_MEDIA_ERR_BASE - 4;
	public static final int ERROR_CONNECTION_LOST = SYS_MEDIA_ERR_BASE - 5;
	
	public static final int ERROR_NO_LICENSE = SYS_MEDIA_ERR_BASE - 14;
	
	public static final int ERROR_MIN = -20000;
	public static final int ERROR_Timeout = -11;
	public static final int ERROR_LicenseRequired = -21;
	public static final int ERROR_AccessDenied = -20;
	public static final int WONDER_ERR_AUDIODEC_NULL = -10105;
	public static final int WONDER_ERR_VIDEODEC_START = -10108;
	
	
	
	/**
	 * As an int, 0x80000000 is Integer.MIN_VALUE (-2147483648), lower than every other code here.
	 */
	public static final int UNKNOWN_ERROR = 0x80000000;  // unkown error

	// 文件或文件名不存在
	public static final int ERROR_INPUT_FILE_INVALID = -10013;

	public static final int ERROR_NETWORK_TOO_SLOW = -10015;

	public static final int ERROR_STREAM_FORMAT = -10100;

	// 网络错误
	public static final int ERROR_NETWORK_ERROR = -10110;

	// 无效的地址
	public static final int ERROR_INVAID_URL = -10111;

	// SDCard 错误
	public static final int ERROR_SDCARD_ERROR = -10112;

	//NO memory
	public static final int ERROR_NO_MEMORY = -10113;

	// 音频不支持
	public static final int ERROR_AUDIO_NOT_SUPPORT = -10201;
	
	// 图像不支持
	public static final int ERROR_VIDEO_NOT_SUPPORT = -10202;

	
	
	/**
	 * Download errors form their own block from -100 to -105, apart from the -10xxx playback
	 * codes.
	 */
	public static final int ERROR_DOWNLOAD_URL = -100;
	
	public static final int ERROR_DOWNLOAD_DETECTOR_VIDEO_TYPE_NETWORK = -101;
	
	public static final int ERROR_DOWNLOAD_UNKOWN = -102;
	
	public static final int ERROR_DOWNLOAD_NETWORK = -103;
	
	public static final int ERROR_DOWNLOAD_CANNOT_PLAY = -104;
	
	public static final int ERROR_DOWNLOAD_BACKEND_INFO = -105;
	
	public static enum  PlayProgressStatus//视频结束后，播放的方式
	{
		VIDEO_PLAYING_FINISHED,    //正常播放完成
		VIDEO_PLAYING_INTERCEPT,   //播放被截断
		VIDEO_PLAYING_UNKNOWN_EXIT;//其它未知的错误
	}
	
	/**
	 * The ISoDownloadListener handed in lets the subclass respond by retrying, starting the real
	 * download, stopping it or reporting libs loaded.
	 */
	public void onSoDownloadStart(Context context, int state, VideoViewClient.ISoDownloadListener softDownload)
	{
	}
	
	public void onSoDownloadStop(Context context)
	{
	}
	
	public void onSoDownloadFailed(Context context, int state)
	{
	}
	
	public void onSoDownloadProgress(Context context, int progress)
	{
	}	
	
	@Deprecated
	public static interface IInitLoadingListener {
		void cancelInitLoading();
		int	getCurrentLoadingSpeed();
		void onReceiveNewUrl(String url, String mime, boolean restartPlayer);
	}
	
	@Deprecated
	public static interface IVideoErrorListener {
		void retry();
		void exitPlayer(PlayProgressStatus status);       //退出播放，把结束方式带回
		void forceExitProcess();
		void swithSysIntentWithVideoType();
	}
	
	public interface ISoDownloadListener{
		void retryDownloadSo();
		void realDownloadLibs();
		void loadLibsFinished();
		void stopDownloadSo();
		void oldLibsPlayByForceFlag();
	}
	
	@Deprecated
	public void onShowInitLoading(Context context, final String url, final IInitLoadingListener listener) {
	}

	@Deprecated
	public void onHideInitLoading(Context context){
	}

	@Deprecated
	public void onVideoDetectStart(Context context, String url, final IInitLoadingListener listener){
		
	}
	
	@Deprecated
	public void onShowConfirmQuit(Context context)
	{
		
	}

	/**
	 * This deprecated overload also gets the context, a from-page flag and an IVideoErrorListener;
	 * the two-argument form below receives only the codes.
	 */
	@Deprecated
	public void onVideoErrorEvent(int errorCode, int what, boolean fromVideoPage, Context context,
			final IVideoErrorListener listener){
	}
	
	public void onVideoErrorEvent(int errorCode, int what) {
	}

	public void onPrepareSuccessful(Context context) {
		
	}
	
}
