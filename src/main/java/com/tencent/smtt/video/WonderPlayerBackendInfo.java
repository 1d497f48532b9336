/*
 * Fetches a space-separated backend list file at most once per 24 hours and extracts from it the
 * download link and size of the native library package that fits this CPU and Android version,
 * plus the black list, white list and update type. downloadBackendInfo decides whether to download
 * or reuse the local copy, then hands the local path to OnCompletion, which fills the fields that
 * the getters return. The time of the last successful download is kept in WonderPlayerManager's
 * shared preferences, so the 24-hour window holds across new instances. The getters return their
 * defaults until downloadBackendInfo has run.
 */
package com.tencent.smtt.video;

import android.content.SharedPreferences;

import com.tencent.smtt.util.Logger;
import com.tencent.smtt.util.DeviceQuirks;
import com.tencent.smtt.downloader.SmttSyncDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

public class WonderPlayerBackendInfo {
    private static final String TAG = "WonderPlayerBackendInfo";
    
    /**
     * The four *_SO_ZIP values are the line keys OnCompletion looks for to pick the CPU-specific
     * entry.
     */
    private static final String NENO_SO_ZIP = "neno_so_zip";

    private static final String V7_SO_ZIP = "v7_so_zip";

    private static final String V6_SO_ZIP = "v6_so_zip";
    
    private static final String X86SSE3_SO_ZIP  = "x86sse3_so_zip";
    
    private SmttSyncDownloader ssd;
    
    private String so_type = null;
    private String os_type = null;
    
    /**
     * Filled by OnCompletion; these stay empty strings or 0 when no matching line is found.
     */
    private String mRemoteUrlByCpu = "";
    private int mTotalSizeByCpu = 0;
    private String mRemoteUrlByOS = "";
    private int mTotalSizeByOS = 0;

    private String mRemoteWhiteListUrl = "";
    private String mRemoteBlackListUrl = ""; 

    private long lastUpdateTime = 0;
    private int mUpdateType = 0;
    

    /**
     * Reads the persisted last download time, or 0 if none is stored, so the first call to
     * downloadBackendInfo on a fresh install always downloads.
     */
    public WonderPlayerBackendInfo() {
        super();
        SharedPreferences sharedPreferences = WonderPlayerManager.getInstance().getSharedPreferences();
        lastUpdateTime = sharedPreferences.getLong("last_update_time", 0);
    }

    public String getBackendSavedPath(){
        return WonderPlayerManager.getInstance().getCachePath()+"/backend_version_2.4.1.txt";
    }

    public String getRemoteLinkByCpu(){
        return mRemoteUrlByCpu;
    }
    
    public String getRemoteLinkByOS(){
        return mRemoteUrlByOS;
    }

    public String getRemoteWhiteListUrl() {
        return mRemoteWhiteListUrl;
    }

    public String getRemoteBlackListUrl() {
        return mRemoteBlackListUrl;
    }
    
    public int getLinkSizeByCpu(){
        return mTotalSizeByCpu;
    }

    public int getLinkSizeByOS(){
        return mTotalSizeByOS;
    }
    
    public int getUpdateType(){
        return mUpdateType;
    }

    /**
     * Returns 0 when a local copy was parsed and 1 otherwise. The file is downloaded again when
     * more than 86,400,000 ms (24 hours) have passed since the last success or when no local copy
     * exists. A failed download still falls back to a copy already on disk, and the timestamp only
     * moves forward on success, so the next call tries again.
     */
    public int downloadBackendInfo() {
        ssd = new SmttSyncDownloader(System.getProperty("player.backend.list.url",
                "https://files.example/upfile/backend_version_2.4.1.txt"));
        ssd.setFilePath(WonderPlayerManager.getInstance().getCachePath()+"/");
        ssd.setFileName("backend_version_2.4.1.txt");
        
        long curtime = (new Date()).getTime();
        File file = new File(ssd.getFullFilePath());
        if ((curtime > (lastUpdateTime + 60*60*1000*24)) || !file.exists()) {
            if (ssd.download() == 0) {
                Logger.log(TAG, "WDP: download backend info success ["+ssd.getURL()+"]");
                setLastUpdateTime(new Date().getTime());
                return OnCompletion(ssd.getFullFilePath());
            } else {
                Logger.log(TAG, "WDP: download backend info fail ssd.getURL:"+ssd.getURL());
                File savedFile = new File(getBackendSavedPath());
                boolean isfileexist = false;
                if(savedFile.exists()) {
                    isfileexist = true;
                }
                if (isfileexist) {
                    return OnCompletion(ssd.getFullFilePath());
                } else {
                    return 1;
                }
            }
        } else {
            Logger.log(TAG, "last backend_version.txt is whin 24 hours!");
            return OnCompletion(ssd.getFullFilePath());
        }
    }

    /**
     * Returns 1 for an unrecognised CPU type and for a missing or unopenable file; otherwise it
     * returns 0, even if no line matched. Each line is split on runs of spaces: a CPU or OS entry
     * needs three tokens, and black_list, white_list and update_type need two. For example, on an
     * ARM v7 CPU a line holding the key v7_so_zip, a link and 123456 sets mRemoteUrlByCpu to the
     * link and mTotalSizeByCpu to 123456.
     */
    int OnCompletion(String localPath) {
        try{
            // getCPUTypeWrapper runs the native query again for each comparison; VFPv3 devices
            // share the v7 package with plain v7 devices.
            if (WonderInit.getCPUTypeWrapper() == WonderInit.ANDROID_CPU_ARM_FEATURELDREX_STREX) {
                Logger.log(TAG, "WDP: onCompletion CPU_ARM_V6");
                so_type = V6_SO_ZIP;
            } else if (WonderInit.getCPUTypeWrapper() == WonderInit.ANDROID_CPU_ARM_FEATURE_ARMv7) {
                Logger.log(TAG, "WDP: onCompletion CPU_ARM_V7");
                so_type = V7_SO_ZIP;
            } else if (WonderInit.getCPUTypeWrapper() == WonderInit.ANDROID_CPU_ARM_FEATURE_NEON) {
                Logger.log(TAG, "WDP: onCompletion CPU_ARM_NENO");
                so_type = NENO_SO_ZIP;
            } else if (WonderInit.getCPUTypeWrapper() == WonderInit.ANDROID_CPU_ARM_FEATURE_VFPv3) {
                Logger.log(TAG, "WDP: onCompletion CPU_ARM_VFP_V3");
                so_type = V7_SO_ZIP;
            } else if (WonderInit.getCPUTypeWrapper() == WonderInit.ANDROID_CPU_X86_FEATURE_SSSE3 ) {
                Logger.log(TAG, "WDP: onCompletion CPU_X86_SSE3");
                so_type = X86SSE3_SO_ZIP;
            } else {
                Logger.log(TAG, "WDP: onCompletion other cpu!!!");
                return 1; 
            }
        } catch(Exception e) {
            Logger.logException(TAG,e);
            return 1;
        }
        
        // For SDK levels outside the listed ones, os_type stays null and equalsIgnoreCase(null) is
        // false, so no OS line can match and the OS link stays empty.
        int os = DeviceQuirks.getSdkVersion();
        if(os ==android.os.Build.VERSION_CODES.FROYO) {                    
            Logger.log(TAG, "WDP: staticLoadHwLibs load henoplayer-22");
            os_type = "os_2_2";
        } else if(os ==android.os.Build.VERSION_CODES.GINGERBREAD) {
            Logger.log(TAG, "WDP: staticLoadHwLibs load henoplayer-23");
            os_type = "os_2_3";                    
         } else if(os ==android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            Logger.log(TAG, "WDP: staticLoadHwLibs load henoplayer-23");
            os_type = "os_2_3";
         }  else if(os ==14/*SDK_VERSION_ICE_CREAM_SANDWICH*/) {
            Logger.log(TAG, "WDP: staticLoadHwLibs load henoplayer-40");
            os_type = "os_4_0";
         }  else if(os ==15/*SDK_VERSION_ICE_CREAM_SANDWICH_MR1*/) {
            Logger.log(TAG, "WDP: staticLoadHwLibs load henoplayer-40");
            os_type = "os_4_0";
         } else if(os ==16/*SDK_VERSION_JELLY_BEAN*/) {
            Logger.log(TAG, "WDP: staticLoadHwLibs load henoplayer-41");
            os_type = "os_4_1";
         } else {
            Logger.log(TAG, "WDP: Does not suppport the OS " + os);
        }

        File file = new File(localPath);
        boolean isfileexist = false;
        if(file.exists()) {
            isfileexist = true;
        } else {
            Logger.log(TAG, "localPath: " + localPath+"is not exist~~");
        }
        
        if (isfileexist) {
            BufferedReader read;
            try {
                read = new BufferedReader(new FileReader(file));
            } catch (Exception e) {
                Logger.logException(TAG,e);
                return 1;
            }
            String str;
            try {
                str = read.readLine();
                while (str != null) {
                    String[] soInfo = str.split(" +");

                    if (soInfo.length >= 2) {
                        Logger.log(TAG, "soInfo=" + soInfo[0] + ",soInfo[1]="
                                + soInfo[1]);

                        // The CPU key is tested before the OS key, and a later matching line
                        // overwrites an earlier one.
                        if (soInfo.length >= 3 && soInfo[0].equalsIgnoreCase(so_type)) {
                            mRemoteUrlByCpu = soInfo[1];
                            // A non-numeric size throws NumberFormatException, which is not an
                            // IOException, so it leaves this method after finally has closed the
                            // reader.
                            mTotalSizeByCpu = Integer.valueOf(soInfo[2]);
                        } else if (soInfo.length >= 3 && soInfo[0].equalsIgnoreCase(os_type)) {
                            mRemoteUrlByOS = soInfo[1];
                            mTotalSizeByOS = Integer.valueOf(soInfo[2]);
                        } else if (soInfo[0]
                                .equalsIgnoreCase("black_list")) {
                            mRemoteBlackListUrl = soInfo[1];
                        } else if (soInfo[0]
                                .equalsIgnoreCase("white_list")) {
                            mRemoteWhiteListUrl = soInfo[1];
                        } else if (soInfo[0]
                                .equalsIgnoreCase("update_type")) {
                            mUpdateType = Integer.valueOf(soInfo[1]);
                        } else {
                            Logger.log(TAG,
                                    "WDP: additional information in backend_version.txt");
                        }
                    }
                    str = read.readLine();
                }
            } catch (IOException e) {
                Logger.logException(TAG,e);
            } finally {
                try {
                    read.close();
                } catch (Exception ex) {
                }
            }
            return 0;
        }
        return 1;
    }

    /**
     * commit writes the preference synchronously, so the 24-hour check in a later instance sees
     * the new time.
     */
    private void setLastUpdateTime(long nowTime) {
        lastUpdateTime = nowTime;
        SharedPreferences sharedPreferences = WonderPlayerManager.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("last_update_time", nowTime);
        editor.commit();
    }

}
