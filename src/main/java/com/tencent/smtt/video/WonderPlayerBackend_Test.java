/*
 * Implements the player backend for testing: it skips any library download and loads the bundled
 * native libraries directly, choosing variants by the CPU type from WonderInit and by Android SDK
 * level. The decode type comes from a white list whose URL can be overridden through the system
 * property player.whitelist.url, and it is computed once per instance. loadSwLibs and loadHwLibs
 * share loadCommonLibs, which succeeds at most once in loading the common and ffmpeg libraries and
 * passes the SDK level, model and CPU type to WonderPlayer. The download-related methods return
 * fixed values.
 */
package com.tencent.smtt.video;

import android.os.Build;

import com.tencent.smtt.util.Logger;
import com.tencent.smtt.util.DeviceQuirks;
import com.tencent.smtt.video.IMediaPlayer.DecodeType;

public class WonderPlayerBackend_Test implements IWonderPlayerBackend {

    private static final String TAG = "WonderPlayerBackend_Test";

    boolean hasGotRemoteDecodeType = false;
    DecodeType decodeType = DecodeType.UNKNOW;
    
    private boolean loadedCommon = false;

    @Override
    public int init(int playerType) {
        return 0;
    }

    @Override
    public DecodeType getDecodeType() {
        
        // The first result is cached, including UNKNOW after a failed download, so later calls
        // never go back to the network.
        if (hasGotRemoteDecodeType) {
            return decodeType;
        }
        
        String remoteWhiteListUrl=System.getProperty("player.whitelist.url", "http://test.example:8090/unlimit/000so/whitelist_test.txt");
        WonderPlayerHWList whitelistObject =  new WonderPlayerHWList();
        whitelistObject.setRemoteWhiteListUrl(remoteWhiteListUrl);
        if (whitelistObject.downloadWhiteBlackList() == 0) {
            Logger.log(TAG, "download white black list success, url=" + remoteWhiteListUrl);
            // The white list wins over the black list when the device is on both.
            if (whitelistObject.isInWhiteList()) {
                decodeType = DecodeType.HARDWARE;
            } else if(whitelistObject.isInBlackList()){
                decodeType = DecodeType.SOFTWARE;
            } else  {
                decodeType = DecodeType.UNKNOW;
            }
        } else {
            Logger.log(TAG, "download white list failed url=" + remoteWhiteListUrl);
            decodeType = DecodeType.UNKNOW;
        }
        
        hasGotRemoteDecodeType = true;

        return decodeType;
    }

    @Override
    public int loadSwLibs() {
        loadCommonLibs();
        
        return 0;
    }
    
    @Override
    public int loadQVODLibs() {
        // Loads qvodplayerutil on every CPU, and the ffmpeg and player pair only for NEON or
        // VFPv3. Any Error, such as UnsatisfiedLinkError, is caught and yields 1, while libraries
        // loaded before the failure stay loaded.
        try {
            System.loadLibrary("qvodplayerutil");
        
            if (WonderInit.getCPUTypeWrapper() == WonderInit.ANDROID_CPU_ARM_FEATURE_NEON) {
                System.loadLibrary("ffmpeg-7neon");
                System.loadLibrary("player-7neon");
                
            } else if (WonderInit.getCPUTypeWrapper() == WonderInit.ANDROID_CPU_ARM_FEATURE_VFPv3) {
                System.loadLibrary("ffmpeg-7");
                System.loadLibrary("player-7");
            }
            
        } catch(Error error) {
            Logger.logException(TAG, error);
            return 1;
        }
        
        return 0;
    }

    /**
     * loadedCommon is set only after every load succeeds; a failed load throws out of this method
     * and leaves the flag false, so the next call starts again from the beginning. The
     * WonderPlayer setters run after wonderplayer_common is loaded, and CPU types other than NEON,
     * VFPv3 and SSE3 load no ffmpeg library.
     */
    private void loadCommonLibs() {
        if(!loadedCommon)
        {
            System.loadLibrary("wonderplayer_common");
            Logger.log(TAG, "WDP: LoadLibs success: " + " wonderplayer_common");
            WonderPlayer.setAndroidSDKVersion(DeviceQuirks.getSdkVersion());
            WonderPlayer.setMachineModel(Build.MODEL.trim().toLowerCase());
            WonderPlayer.setCPUType(WonderInit.getCPUTypeWrapper());
            
            if (WonderInit.getCPUTypeWrapper() == WonderInit.ANDROID_CPU_ARM_FEATURE_NEON) {
                Logger.log(TAG, "WDP: staticLoadHwLibs load ffmpeg_neon");
                System.loadLibrary("ffmpeg_neon");
            } else if (WonderInit.getCPUTypeWrapper() == WonderInit.ANDROID_CPU_ARM_FEATURE_VFPv3) {
                Logger.log(TAG, "WDP: staticLoadHwLibs load ffmpeg_v7vfp");
                System.loadLibrary("ffmpeg_v7vfp");
            } else if (WonderInit.getCPUTypeWrapper() == WonderInit.ANDROID_CPU_X86_FEATURE_SSSE3 ) {
                Logger.log(TAG, "WDP: staticLoadHwLibs load ffmpeg_x86sse3");
                System.loadLibrary("ffmpeg_x86sse3");
            }
            loadedCommon = true;
            
        }
	
    }
    
    @Override
    public int loadHwLibs() {
        // Returns 0 whether or not an SDK-specific library was loaded. Froyo, both Gingerbread
        // levels and levels 14 to 17 each map to one or two wonderplayer_hw libraries, and other
        // levels get only the common libraries. Load errors propagate to the caller.
        loadCommonLibs();
        int os = DeviceQuirks.getSdkVersion();
        if(os ==android.os.Build.VERSION_CODES.FROYO) {
           Logger.log(TAG, "WDP: staticLoadHwLibs load henoplayer-22");
           System.loadLibrary("wonderplayer_hw2.2"); 
        } else if(os ==android.os.Build.VERSION_CODES.GINGERBREAD) {
           Logger.log(TAG, "WDP: staticLoadHwLibs load henoplayer-23");
           System.loadLibrary("wonderplayer_hw2.3"); 
           System.loadLibrary("wonderplayer_hw2.3_ti");
        } else if(os ==android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
           Logger.log(TAG, "WDP: staticLoadHwLibs load henoplayer-23");
           System.loadLibrary("wonderplayer_hw2.3");
           System.loadLibrary("wonderplayer_hw2.3_ti");
        }  else if(os ==14/*SDK_VERSION_ICE_CREAM_SANDWICH*/) {
           Logger.log(TAG, "WDP: staticLoadHwLibs load henoplayer-40");
           System.loadLibrary("wonderplayer_hw4.0");
        }  else if(os ==15/*SDK_VERSION_ICE_CREAM_SANDWICH_MR1*/) {
           Logger.log(TAG, "WDP: staticLoadHwLibs load henoplayer-40");
           System.loadLibrary("wonderplayer_hw4.0");
        } else if(os ==16/*SDK_VERSION_JELLY_BEAN*/) {
           Logger.log(TAG, "WDP: staticLoadHwLibs load henoplayer-41");
           System.loadLibrary("wonderplayer_hw4.1");
        } else if(os ==17/*SDK_VERSION_JELLY_BEAN_MR1*/) {
            Logger.log(TAG, "WDP: staticLoadHwLibs load henoplayer-42");
            System.loadLibrary("wonderplayer_hw4.2"); 
        } else {
           Logger.log(TAG, "WDP: Does not suppport the OS " + os);
        }  
        return 0;
    }

    @Override
    public int realLoadLibs() {
        return 0;
    }

    @Override
    public int needDownloadLibs(DecodeType type) {
        return 0;
    }

    @Override
    public void stopDownloadLibs() {
    }

    @Override
    public boolean canPlay() {
        // Always reports that playback is possible, since this backend downloads nothing.
        return true;
    }

    @Override
    public boolean forceUpdateLibs() {
        return false;
    }

    @Override
    public DecodeType getLastDecodeType() {
        return null;
    }

    @Override
    public void setDownloadLibslistener(IDownloadLibsListener downloadLibsListener) {
    }
}
