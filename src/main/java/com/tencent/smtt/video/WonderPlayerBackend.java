/*
 * Manages the native player libraries for one player type: deciding whether they must be
 * downloaded, downloading them, caching them and loading them. There are two zipped packages, one
 * keyed "by CPU" and one "by OS", and each has a link and a size. The remote values in
 * updateParams, taken from WonderPlayerManager, are compared with localeParams, which mirrors
 * values persisted in SharedPreferences under keys suffixed with the player type. init must run
 * first, because it sets both parameter objects that nearly every other method reads. A caller
 * then uses needDownloadLibs to queue packages and learn the total size, and realLoadLibs to start
 * the first download. onCompletion chains to the next queued package; after the last one it caches
 * the zips, persists the new links, sizes and version, and reports a result code to the listener.
 * loadSwLibs and loadHwLibs then load the cached libraries.
 */
package com.tencent.smtt.video;

import android.content.SharedPreferences;
import android.os.Build;

import com.solletia.player.core.player.NativePlayerN;
import com.tencent.smtt.util.DeviceQuirks;
import com.tencent.smtt.util.Logger;
import com.tencent.smtt.downloader.SmttDownloaderBase;
import com.tencent.smtt.downloader.SmttStreamDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own download listener, so both downloaders report back into the callbacks below and
 * share the progress counters and queue.
 */
public class WonderPlayerBackend implements SmttDownloaderBase.SmttDownloaderBaseListener,IWonderPlayerBackend{
	private static final String TAG = "WonderPlayerBackend";

	/**
	 * Each key is stored with mPlayerType appended, e.g. "link_by_cpu" with type 1 gives
	 * "link_by_cpu1", so every player type keeps a separate set of values.
	 */
	public static final String KEY_BY_OS = "link_by_os";
	public static final String KEY_BY_CPU = "link_by_cpu";
	public static final String KEY_VERSION_CODE = "so_version_code";
	public static final String KEY_UPDATE_TIME = "update_time";
	public static final String KEY_UPDATE_TYPE = "update_type";
	public static final String KEY_CPU_TYPE = "cpu_type";
	public static final String KEY_TIP_TEXT = "tip_text";
	public static final String KEY_RESULT_CODE = "result_code";
	public static final String KEY_SDK_VERSION = "os_level";
	public static final String KEY_LINKSIZE_BY_OS = "link_size_by_os";
	public static final String KEY_LINKSIZE_BY_CPU = "link_size_by_cpu";
	public static final String KEY_DECODE_TYPE = "decode_type";
	public static final String KEY_PLAYER_TYPE = "player_type";
	
	/**
	 * Both stay null until init; updateParams holds the values returned by WonderPlayerManager,
	 * localeParams the values persisted on this device.
	 */
	protected WonderPlayerUpdateParams updateParams = null;
	protected WonderPlayerUpdateParams localeParams = null;
	/**
	 * Filled in onCompletion by matching the finished URL, then handed to
	 * ZippedLibsLoader.cacheZippedLibs.
	 */
	protected String fullZipPathByCpu = "";
	protected String fullZipPathByOS = "";
	
	private SmttStreamDownloader libsByCPU_Downloader = null;
	private SmttStreamDownloader libsByOS_Downloader = null;
	private IDownloadLibsListener downloadLibslistener = null;
	/**
	 * totalSize is the summed expected size of all queued packages; loadedSize is the byte offset
	 * added to the current item's progress.
	 */
	private int downloadItems = 0;
	private int totalSize = 0;
	private int loadedSize = 0;
	/**
	 * Ensures onDownloadStart fires once per realLoadLibs run, not once per package.
	 */
	private boolean started = false;
	private long currentDownloadItemTotalBytes = 0;
	private boolean commonLibLoaded = false;
	private boolean commonQvodLibLoaded = false;
	private boolean hwLibLoaded = false;
	private boolean mstopDownload = false;
	/**
	 * Type 1 selects the wonderplayer library set in loadCommonLibs; any other value selects the
	 * qvod set.
	 */
	private int mPlayerType = 1;
	/**
	 * Records which player type localeParams was read for, so a type change forces a reload.
	 */
	private int mLocalePlayerType = 0;
	/**
	 * Queue of package URLs; download() consumes the head, and clear/add/remove happen under
	 * mLockList.
	 */
	private List downloadList = new ArrayList();
	private Object mLockList = new Object();
	
	/**
	 * Discards the cached localeParams when the player type changed, then rereads links, sizes,
	 * decode type and update type from preferences, defaulting to "" and 0.
	 */
	private void loadLocaleInfo(){
		if (localeParams != null && mLocalePlayerType != mPlayerType){
			localeParams = null;
		}
		if (localeParams == null){
			localeParams = new WonderPlayerUpdateParams();	
			mLocalePlayerType = mPlayerType;
			localeParams.setLinkByCpu(getSharedPreferences().getString(KEY_BY_CPU + mPlayerType, ""));
			localeParams.setLinkByOS(getSharedPreferences().getString(KEY_BY_OS  + mPlayerType, ""));
			localeParams.setDecodeType(getSharedPreferences().getInt(KEY_DECODE_TYPE + mPlayerType, 0));
			localeParams.setUpdateType(getSharedPreferences().getInt(KEY_UPDATE_TYPE + mPlayerType, 0));
			localeParams.setLinkSizeByCpu(getSharedPreferences().getInt(KEY_LINKSIZE_BY_CPU + mPlayerType, 0));
			localeParams.setLinkSizeByOS(getSharedPreferences().getInt(KEY_LINKSIZE_BY_OS + mPlayerType, 0));
		}
	}
	/**
	 * Each local setter updates memory and preferences together, so the checkUpdateBy* comparisons
	 * see the new value without a reload; commit writes synchronously.
	 */
	public void setLocaleLinkByOS(String linkByOS){
		localeParams.setLinkByOS(linkByOS);
		SharedPreferences.Editor editor = getSharedPreferences().edit();
	
		editor.putString(KEY_BY_OS + mPlayerType, linkByOS);
		editor.commit();
	}
	public void setLocaleDecodeType(int decodeType){
		localeParams.setDecodeType(decodeType);
		SharedPreferences.Editor editor = getSharedPreferences().edit();
	
		editor.putInt(KEY_DECODE_TYPE + mPlayerType, decodeType);
		editor.commit();
	}
	public void setLocaleLinkByCpu(String linkByCpu){
		localeParams.setLinkByCpu(linkByCpu);
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		
		editor.putString(KEY_BY_CPU + mPlayerType, linkByCpu);
		editor.commit();
	}
	@Override
	public void setDownloadLibslistener(IDownloadLibsListener downloadLibslistener) {
		this.downloadLibslistener = downloadLibslistener;
	}
	protected SharedPreferences getSharedPreferences(){
		return  WonderPlayerManager.getInstance().getSharedPreferences();
	}
	/**
	 * Result code 2 selects the stored local link and 0 the remote one; any other code logs and
	 * returns "", which matches no queued URL.
	 */
	private String getDownloadLinkByCpu(){
		String url = "";
		if (updateParams.getResultCode() == 2){
			url = localeParams.getLinkByCpu();
		}
		else if(updateParams.getResultCode() == 0){
			url = updateParams.getLinkByCpu();
		}
		else{
			Logger.log(TAG, "getDownloadLinkByCpu error!!!");
		}
		return url;
	}
	private String getDownloadLinkByOS(){
		String url = "";
		if (updateParams.getResultCode() == 2){
			url = localeParams.getLinkByOS();
		}
		else if(updateParams.getResultCode() == 0){
			url = updateParams.getLinkByOS();
		}
		else{
			Logger.log(TAG, "getDownloadLinkByOS error!!!");
		}
		return url;
	}
	/**
	 * Sizes use the same selection as the links: code 2 gives the local size, code 0 the remote
	 * size, and anything else 0.
	 */
	private int getDownloadLinkSizeByCpu(){
		int size = 0;
		if (updateParams.getResultCode() == 2){
			size = localeParams.getLinkSizeByCpu();
		}
		else if(updateParams.getResultCode() == 0){
			size = updateParams.getLinkSizeByCpu();
		}
		else{
			Logger.log(TAG, "getDownloadLinkByCpu error!!!");
		}
		return size;
	}
	private int getDownloadLinkSizeByOS(){
		int size = 0;
		if (updateParams.getResultCode() == 2){
            size = localeParams.getLinkSizeByOS();
		}
		else if(updateParams.getResultCode() == 0){
			size = updateParams.getLinkSizeByOS();
		}
		else{
			Logger.log(TAG, "getDownloadLinkByOS error!!!");
		}
		return size;
	}
	/**
	 * Nested choice: code 0 gives the remote version, code 2 the local one, otherwise 0.
	 */
	private int getSoVersionCode(){
		return (updateParams.getResultCode() == 0 ? 
				updateParams.getSoVersionCode() : updateParams.getResultCode() == 2 ? localeParams.getSoVersionCode() : 0);
	}
	/**
	 * Starts a download only when the CPU package needs updating and none is in flight; the
	 * returned result stays 0 in every case.
	 */
	int downloadByCpu(int connectNetworkType){
		int result = 0;
		if(checkUpdateByCpu()){
			if(libsByCPU_Downloader == null){
				libsByCPU_Downloader = asyncDownload(this, getDownloadLinkByCpu(),connectNetworkType);
			}	
		}
		return result;
	}
	int downloadByOS(int connectNetworkType){
		int result = 0;
		if(checkUpdateByOS()){
			if(libsByOS_Downloader == null){
				libsByOS_Downloader = asyncDownload(this, getDownloadLinkByOS(),connectNetworkType);
			}
		}
		return result;
	}
	/**
	 * Local libraries count as usable only when both stored links are non-empty and both cache
	 * entries exist.
	 */
	private boolean checkLocalSoExists(){
		return !localeParams.getLinkByCpu().equals("")
				&& ZippedLibsLoader.checkLocalCachedLibsExists(KEY_BY_CPU + mPlayerType)
				&& !localeParams.getLinkByOS().equals("")
				&& ZippedLibsLoader.checkLocalCachedLibsExists(KEY_BY_OS + mPlayerType);
	}
	/* ************************************************************************
	 * 下载库接口操作
	 * *************************************************************************/
	@Override
	public void onHttpStatus(SmttDownloaderBase base,int httpstatus){
		// An HTTP status from 400 to 599 reports code 10 and returns before any start
		// notification; with no listener set, nothing is reported.
		currentDownloadItemTotalBytes = base.getTotalLen();
		Logger.log(TAG, "onHttpStatus url="+base.getURL());
		if(downloadLibslistener!=null){
			if(httpstatus>=400&&httpstatus<600){
				Logger.log(TAG, "WDP: network err, we load last old so file(full)");
				downloadLibslistener.onDownloadFinished(downloadLibslistener, 10);
				return;
			}
			if(!started){
				downloadLibslistener.onDownloadStart(downloadLibslistener,totalSize);
				started = true;
			}
		}
	}
	
	@Override
	public void onJumpUrl(SmttDownloaderBase base,String newUrl){
		Logger.log(TAG, "onJumpUr url="+base.getURL());
	}

	@Override
	public void onProgress(SmttDownloaderBase base, 
			long lCurrent,long lTotal){
		Logger.log(TAG, "onProgress url="+base.getURL()+"totalBytes="+lTotal+"loadedBytes="+lCurrent);
		if(downloadLibslistener!=null){
			// Progress is cumulative across packages: after a first package of 3000 bytes,
			// loadedSize is 3000, so 500 bytes into the second package reports 3500.
			downloadLibslistener.onDownloadProgress(downloadLibslistener,(int)(loadedSize+lCurrent));		
		}
	}

	@Override
	public void onCompletion(SmttDownloaderBase base,
			long lCurrent, long lTotal,boolean success){
		Logger.log(TAG, "onCompletion url="+base.getURL()+"totalBytes="+lTotal+"loadedBytes="+lCurrent);
		// Clearing the finished downloader lets downloadByCpu or downloadByOS start a new one
		// later.
		if(base == libsByCPU_Downloader){
			libsByCPU_Downloader = null;
		}else if(base == libsByOS_Downloader){
			libsByOS_Downloader = null;
		}
		// The stop flag set by stopDownloadLibs turns any later completion into code 12 without
		// caching.
		if(mstopDownload){
			if(downloadLibslistener!=null){
				downloadLibslistener.onDownloadFinished(downloadLibslistener, 12);
			}
			currentDownloadItemTotalBytes = 0;
			return;
		}
		// A short read (bytes received differ from the total) reports code 1 and skips caching.
		if(lCurrent!=lTotal){
			if(downloadLibslistener!=null){
				downloadLibslistener.onDownloadFinished(downloadLibslistener, 1);
			}
			currentDownloadItemTotalBytes = 0;
			return;
		}
		
		// The URL is compared with the current links to decide which zip path the file belongs to.
		if(base.getURL()!=null){
			if(base.getURL().equals(getDownloadLinkByCpu())){
				fullZipPathByCpu = base.getFullFilePath();
			}else if(base.getURL().equals(getDownloadLinkByOS())){
				fullZipPathByOS = base.getFullFilePath();
			}
		}
		
		// Sets the progress offset for the next package to this package's total.
		loadedSize = (int)lTotal;
		// While packages remain queued, the next one is started and caching waits until the queue
		// drains.
		if(!downloadList.isEmpty()){
			currentDownloadItemTotalBytes = 0;
			download(1);	
			return;
		}
		
		if(downloadLibslistener!=null){
			currentDownloadItemTotalBytes = 0;

			synchronized(mLockList){
				downloadList.clear();
			}
			
			// zipResult accumulates with a non-short-circuit AND, so the OS zip is still cached
			// after a CPU failure, but its link and size are then not persisted.
			boolean zipResult = true;
			if(checkUpdateByCpu()){
				zipResult &= ZippedLibsLoader.cacheZippedLibs(fullZipPathByCpu, WonderPlayerBackend.KEY_BY_CPU + mPlayerType);
				if(zipResult){
					Logger.log(TAG, "setLocaleLinkByCpu:"+getDownloadLinkByCpu());
					setLocaleLinkByCpu(getDownloadLinkByCpu());
					setLocaleSizeByCpu(getDownloadLinkSizeByCpu());
				}
			}
			if(checkUpdateByOS()){
				zipResult &= ZippedLibsLoader.cacheZippedLibs(fullZipPathByOS, WonderPlayerBackend.KEY_BY_OS + mPlayerType);
				if(zipResult){
					Logger.log(TAG, "setLocaleLinkByOS:"+getDownloadLinkByOS());
					setLocaleLinkByOS(getDownloadLinkByOS());
					setLocaleSizeByOS(getDownloadLinkSizeByOS());
				}
			}
			// Only full success persists the version, the decode type and update type 0, and
			// reports 0; otherwise it reports 1.
			if (zipResult == true){
				Logger.log(TAG, "WDP: download wonderplayer so(full) success");
				setLocaleVersion(updateParams.getSoVersionCode());
				setLocaleDecodeType(updateParams.getDecodeType());
				setLocaleUpdateType(0);
				downloadLibslistener.onDownloadFinished(downloadLibslistener, 0);	
			}else{
				Logger.log(TAG, "WDP: download wonderplayer so(full) failed");
				downloadLibslistener.onDownloadFinished(downloadLibslistener, 1);
			}
			Logger.log(TAG, "WDP: download so end");
		}
	}
	
	@Override
	public void onError(SmttDownloaderBase base, int nErrorCode){
		Logger.log(TAG, "onStatusChanged url=" + base.getURL()+" errorCode="+nErrorCode);
		// Codes 2, 3, 5, 6 and 101 stop both downloads and report 1; other codes are only logged.
		switch(nErrorCode){
		case 2:
		case 3:
		case 5:
		case 6:
		case 101:
			stopDownloadLibs();
			Logger.log(TAG, "WDP: download so errorCode="+nErrorCode);
			if(downloadLibslistener!=null){
				downloadLibslistener.onDownloadFinished(downloadLibslistener, 1);
			}
			break;
		default:
			Logger.log(TAG, "normal status changed~");
			break;
		}
	}
	
	@Override
	public void checkDeleteSpace(SmttDownloaderBase base){
		Logger.log(TAG, "checkDeleteSpace do nothing");
	}
	/* ************************************************************************
	 * 本地数据缓存操作
	 * *************************************************************************/
	public void setLocaleUpdateTime(){
		long updateTime = System.currentTimeMillis();
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putLong(KEY_UPDATE_TIME + mPlayerType, updateTime);
		editor.commit();		
	}
	/**
	 * Reads straight from preferences rather than from localeParams.
	 */
	protected int getLocaleDecodeType(){
		return getSharedPreferences().getInt(KEY_DECODE_TYPE + mPlayerType,0);	
	}
	protected void setLocaleSizeByOS(int linkSize){
		localeParams.setLinkSizeByOS(linkSize);
		SharedPreferences.Editor editor = getSharedPreferences().edit();	
		editor.putInt(KEY_LINKSIZE_BY_OS + mPlayerType, linkSize);
		editor.commit();
	}
	protected void setLocaleSizeByCpu(int linkSize){
		localeParams.setLinkSizeByCpu(linkSize);
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(KEY_LINKSIZE_BY_CPU + mPlayerType, linkSize);
		editor.commit();
	}
	protected void setLocaleVersion(int versionCode){
		Logger.log(TAG, "set versioncode:"+versionCode);
		localeParams.setSoVersionCode(versionCode);
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(KEY_VERSION_CODE + mPlayerType, versionCode);
		editor.commit();		
	}
	protected void setLocaleUpdateType(int updateType){
		Logger.log(TAG, "set updateType:"+updateType);
		localeParams.setUpdateType(updateType);
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(KEY_UPDATE_TYPE + mPlayerType, updateType);
		editor.commit();		
	}
	@Override
	public int loadQVODLibs(){
		// Returns -1 without loading anything.
		return -1;
	}
	@Override
	public int init(int playerType){
		// Starts at 1 and becomes 0 only in the final branch below.
		int returnCode = 1;
		// In-flight downloads for the old type are stopped before mPlayerType, and with it every
		// key suffix, switches.
		if (playerType != mPlayerType){
			stopDownloadLibs();
		}
		mPlayerType = playerType;
		loadLocaleInfo();
		updateParams = WonderPlayerManager.getInstance().getUpdateParams();
		// An SDK level that differs from the device's resets every persisted key for this type,
		// including the "Count" entries, and init returns 1.
		if ( updateParams.getSdkVersion() != DeviceQuirks.getSdkVersion()){
			Logger.log(TAG, "sdk version error");
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString(KEY_BY_OS + mPlayerType, "");
			editor.putString(KEY_BY_CPU + mPlayerType, "");
			editor.putInt(KEY_BY_OS + mPlayerType + "Count", 0);
			editor.putInt(KEY_BY_CPU + mPlayerType + "Count", 0);
			editor.putLong(KEY_UPDATE_TIME + mPlayerType, 0);
			editor.putInt(KEY_VERSION_CODE + mPlayerType, 0);
			editor.putInt(KEY_UPDATE_TYPE + mPlayerType, 0);
			editor.putInt(KEY_LINKSIZE_BY_CPU + mPlayerType, 0);
			editor.putInt(KEY_LINKSIZE_BY_OS + mPlayerType, 0);
			editor.putInt(KEY_DECODE_TYPE + mPlayerType, 0);
			editor.commit();
		}else if(updateParams.getResultCode() == 1 && canPlay() == false){
			Logger.log(TAG, "get backend information failed!");
		}else if(updateParams.getResultCode()==0 && 
				(updateParams.getLinkByCpu().equals("") || updateParams.getLinkByOS().equals(""))){
			Logger.log(TAG, "get backend information failed so update url is blank!");
		}else{
			returnCode = 0;
			// With nothing to download and a code other than 1, no completion will persist values,
			// so they are stored here; e.g. with code 0, matching links and both caches present,
			// checkUpdate is false.
			if(!checkUpdate() && updateParams.getResultCode() != 1){
				setLocaleDecodeType(getDecodeType().value());
				setLocaleVersion(getSoVersionCode());
				setLocaleUpdateType(0);
			}
		}	
		return returnCode;
	}
	@Override
	public IMediaPlayer.DecodeType getDecodeType(){
		IMediaPlayer.DecodeType decodeType = IMediaPlayer.DecodeType.SOFTWARE;
		// force software decoding on this device with sdk version > 15
		if(DeviceQuirks.isGtI9300 && DeviceQuirks.getSdkVersion()>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			decodeType = IMediaPlayer.DecodeType.SOFTWARE;
		}else if (updateParams.getResultCode() == 2){
			decodeType = getLastDecodeType();
		}else if(updateParams.getDecodeType() == 1){
			decodeType = IMediaPlayer.DecodeType.HARDWARE;
		}else{
			decodeType = IMediaPlayer.DecodeType.SOFTWARE;
		}
		return decodeType;
	}
	/**
	 * Type 1 loads wonderplayer_common from the CPU package, passes SDK, model and CPU type to
	 * WonderPlayer, then one ffmpeg variant for CPU codes 17, 9 or -2; any other code loads no
	 * ffmpeg.
	 */
	private boolean loadCommonLibs(){
		boolean ok = true;
		if( mPlayerType == 1){
			ok &= ZippedLibsLoader.loadLocalCachedLibsByFilename(KEY_BY_CPU + mPlayerType, "wonderplayer_common");
			if(ok){
			    WonderPlayer.setAndroidSDKVersion(DeviceQuirks.getSdkVersion());
			    WonderPlayer.setMachineModel(Build.MODEL.trim().toLowerCase());
			    WonderPlayer.setCPUType(WonderInit.getCPUTypeWrapper());
				Logger.log(TAG, "WDP: LoadLibs success:  wonderplayer_common");
			    if(WonderInit.getCPUTypeWrapper()==17){
					ok &= ZippedLibsLoader.loadLocalCachedLibsByFilename(KEY_BY_CPU + mPlayerType, "ffmpeg_neon");
					Logger.log(TAG, "WDP: LoadLibs success:  ffmpeg_neon");
			    }else if(WonderInit.getCPUTypeWrapper()==9){
					ok &= ZippedLibsLoader.loadLocalCachedLibsByFilename(KEY_BY_CPU + mPlayerType, "ffmpeg_v7vfp");
					Logger.log(TAG, "WDP: LoadLibs success:  ffmpeg_v7vfp");
			    }else if(WonderInit.getCPUTypeWrapper()==-2){
					ok &= ZippedLibsLoader.loadLocalCachedLibsByFilename(KEY_BY_CPU + mPlayerType, "ffmpeg_v6");
					Logger.log(TAG, "WDP: LoadLibs success:  ffmpeg_v6");
			    }
				commonLibLoaded = ok;
			}
		}else{
			// The other type sets the native cache path, loads qvodplayerutil, then an
			// ffmpeg/player pair; the single & attempts both even if the first fails.
			NativePlayerN.setCachePath(ZippedLibsLoader.getCachePath());
			ok &= ZippedLibsLoader.loadLocalCachedLibsByFilename(KEY_BY_CPU + mPlayerType, "qvodplayerutil");
			if(ok){				
				if(WonderInit.getCPUTypeWrapper()==17){
					ok &= ZippedLibsLoader.loadLocalCachedLibsByFilename(KEY_BY_CPU + mPlayerType, "ffmpeg-7neon")
							& ZippedLibsLoader.loadLocalCachedLibsByFilename(KEY_BY_CPU + mPlayerType, "player-7neon");
					Logger.log(TAG, "WDP: LoadLibs NEON success:  qvod:libffmpeg-7neon,libplayer-7neon");
				}else if(WonderInit.getCPUTypeWrapper()==9 ){
					ok &= ZippedLibsLoader.loadLocalCachedLibsByFilename(KEY_BY_CPU + mPlayerType, "ffmpeg-7")
							& ZippedLibsLoader.loadLocalCachedLibsByFilename(KEY_BY_CPU + mPlayerType, "player-7");
					Logger.log(TAG, "WDP: LoadLibs success: qvod:ffmpeg-7 player-7");
				}else if(WonderInit.getCPUTypeWrapper()==33){
					ok &= ZippedLibsLoader.loadLocalCachedLibsByFilename(KEY_BY_CPU + mPlayerType, "ffmpeg-6")
							& ZippedLibsLoader.loadLocalCachedLibsByFilename(KEY_BY_CPU + mPlayerType, "player-6");
					Logger.log(TAG, "WDP: LoadLibs success: qvod:ffmpeg-6 player-6");
				}
				commonQvodLibLoaded = ok;
			}
		}
		return ok;
	}
	@Override
	public int loadSwLibs(){
		boolean ok = true;
		Logger.log(TAG, "loadSwLibs");
		if( mPlayerType == 1){
			if(!commonLibLoaded)ok &= loadCommonLibs();
		}else if(mPlayerType == 2){
			if(!commonQvodLibLoaded)ok &= loadCommonLibs();
		}
		return ok ? 0 : -1;
	}
	@Override
	public int loadHwLibs(){
		boolean ok = true;
		Logger.log(TAG, "loadHwLibs");
		if( mPlayerType == 1){
			if(!commonLibLoaded)ok &= loadCommonLibs();
			if(!hwLibLoaded&&ok){
				ok &= ZippedLibsLoader.loadLocalCachedLibs(KEY_BY_OS + mPlayerType);
				hwLibLoaded = ok;
				}
		}else if(mPlayerType == 2){
			if(!commonQvodLibLoaded)ok &= loadCommonLibs();
		}
		return ok ? 0 : -1;
	}
	@Override
	public int needDownloadLibs(IMediaPlayer.DecodeType decodeType){
		downloadPrepare();
		return checkUpdate() ?  getDownloadSize() : 0;
	}
	@Override
	public void stopDownloadLibs(){
		mstopDownload = true;
		if(libsByOS_Downloader!=null){
			SmttDownloaderBase downloader = libsByOS_Downloader;
			libsByOS_Downloader = null;
			
			stopDownload((SmttStreamDownloader)downloader);
		}
		
		if(libsByCPU_Downloader!=null){
			SmttDownloaderBase downloader = libsByCPU_Downloader;
			libsByCPU_Downloader = null;
			
			stopDownload((SmttStreamDownloader)downloader);
		}
		
	}

	/* ************************************************************************
	 * 内部私有函数
	 * *************************************************************************/
	private boolean checkUpdateByCpu(){
		boolean updateByCpu = false;
		if (updateParams.getResultCode() == 0){
			if(!updateParams.getLinkByCpu().equals(localeParams.getLinkByCpu())||!ZippedLibsLoader.checkLocalCachedLibsExists(KEY_BY_CPU + mPlayerType)){
				updateByCpu = true;
			}
		}else if(updateParams.getResultCode() == 2){
			if(!ZippedLibsLoader.checkLocalCachedLibsExists(KEY_BY_CPU + mPlayerType))updateByCpu = true;
		}
		return updateByCpu;
	}
	private boolean checkUpdateByOS(){
		boolean updateByOS = false;
		if (updateParams.getResultCode() == 0){
			if(!updateParams.getLinkByOS().equals(localeParams.getLinkByOS())||!ZippedLibsLoader.checkLocalCachedLibsExists(KEY_BY_OS + mPlayerType)){
				updateByOS = true;
			}
		}else if(updateParams.getResultCode() == 2){
			if(!ZippedLibsLoader.checkLocalCachedLibsExists(KEY_BY_OS + mPlayerType))updateByOS = true;
		}
		return updateByOS;
	}
	protected boolean checkUpdate(){
		Logger.log(TAG, "checkUpdate remoteLinkByCpu="+updateParams.getLinkByCpu()+"localeLinkByCpu="+localeParams.getLinkByCpu());
		Logger.log(TAG, "checkUpdate remoteLinkByOS="+updateParams.getLinkByOS()+"localeLinkByOS="+localeParams.getLinkByOS());
		// Also true when either stored link is blank, even if both caches exist.
		return checkUpdateByOS() || checkUpdateByCpu() || !checkLocalSoExists();
	}
	private int getDownloadSize(){
		return totalSize; 
	}
	/**
	 * Resets the counters and queues the CPU package, then the OS package; e.g. sizes of 2,000,000
	 * and 500,000 give totalSize 2,500,000 and downloadItems 2.
	 */
	private void downloadPrepare(){	
		totalSize = 0;
		downloadItems = 0;
		synchronized(mLockList){
			downloadList.clear();
		}
		if(checkUpdateByCpu()){
			downloadItems++;
			totalSize+=getDownloadLinkSizeByCpu();
			synchronized(mLockList){
				downloadList.add(getDownloadLinkByCpu());
			}	
		}
		if(checkUpdateByOS()){
			downloadItems++;
			totalSize+=getDownloadLinkSizeByOS();
			synchronized(mLockList){
				downloadList.add(getDownloadLinkByOS());
			}
		}
	}
	/**
	 * The head is matched against the CPU link first, started, then removed; a head matching
	 * neither link is removed without a download.
	 */
	private void download(int connectNetworkType){
		if(!downloadList.isEmpty()){
			if(((String)downloadList.get(0)).equals(getDownloadLinkByCpu())){
				downloadByCpu(connectNetworkType);	
			}else if(((String)downloadList.get(0)).equals(getDownloadLinkByOS())){
				downloadByOS(connectNetworkType);	
			}
			
			synchronized(mLockList){
				if(!downloadList.isEmpty()){
					downloadList.remove(0);
				}
			}
		}
	}
	@Override
	public int realLoadLibs(){
		started = false;
		loadedSize = 0;
		Logger.log(TAG, "WDP: start download so");
		mstopDownload = false;
		download(1);
		return 0;
	}
	@Override
	public boolean canPlay(){
		return checkLocalSoExists();
	}
	
	/* ************************************************************************
	 * 静态接口函数
	 * *************************************************************************/
	public static SmttStreamDownloader asyncDownload(SmttDownloaderBase.SmttDownloaderBaseListener listener, String fullUrl, int connectNetworkType){
		SmttStreamDownloader downloader = new SmttStreamDownloader(fullUrl, null, 0, 0, -1);
		downloader.setListener(listener);
		downloader.setFilePath(WonderPlayerManager.getInstance().getCachePath() + "/");
		downloader.download(connectNetworkType);
		return downloader;
	}
	
	public static void stopDownload(SmttStreamDownloader downloader){
		if (downloader != null){
			downloader.setListener(null);
			downloader.stop();
			downloader.close();
		}
	}
	@Override
	public boolean forceUpdateLibs(){
		// True only when the stored update type is 2.
		return (localeParams.getUpdateType() == 2)? true:false;
	}
	@Override
	public IMediaPlayer.DecodeType getLastDecodeType(){
		IMediaPlayer.DecodeType decodeType = IMediaPlayer.DecodeType.SOFTWARE;
		// A stored decode type of 1 means hardware; any other value means software.
		if(localeParams.getDecodeType() == 1){
			decodeType = IMediaPlayer.DecodeType.HARDWARE;
		}else{
			decodeType = IMediaPlayer.DecodeType.SOFTWARE;
		}
		return decodeType;
	}

}
