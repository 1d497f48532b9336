/*
 * Prepares the update parameters for the player libraries from the backend list and from the
 * hardware white and black lists. init first asks WonderPlayerBackendInfo for the CPU and OS
 * package links and sizes, then passes the list URLs to WonderPlayerHWList and turns its verdict
 * into a decode type. When checkUpdate reports no update, the current values are stored as the
 * local state. Both helpers are created lazily and reused by the same instance.
 */
package com.tencent.smtt.video;

import android.content.SharedPreferences;

import com.tencent.smtt.util.Logger;

import java.io.File;

public class WonderPlayerBackend_StaticFile extends WonderPlayerBackend {
    private static final String TAG = "WonderPlayerBackend_StaticFile";
    
    private static final String KEY_WHITE_LIST = "white_list";
    private static final String KEY_BLACK_LIST = "black_list";

    private WonderPlayerHWList wonderPlayerHWList;
    private String localeWhiteListUrl = "";
    private String localeBlackListUrl = "";
    private String remoteWhiteListUrl = "";
    private String remoteBlackListUrl = "";
    private WonderPlayerBackendInfo wonderPlayerBackendInfo = null;

    /**
     * Restores the list URLs and package sizes saved by earlier runs into the local state.
     */
    public WonderPlayerBackend_StaticFile() {
        super();
        SharedPreferences sharedPreferences = getSharedPreferences();
        localeWhiteListUrl = sharedPreferences.getString(KEY_WHITE_LIST, "");
        localeBlackListUrl = sharedPreferences.getString(KEY_BLACK_LIST, "");
        localeParams.setLinkSizeByCpu(sharedPreferences.getInt("link_size_by_cpu", 0));
        localeParams.setLinkSizeByOS(sharedPreferences.getInt("link_size_by_os", 0));
    }

    /**
     * Returns 0 only when the white/black list download succeeds. A backend result of 0 also
     * covers parsing a cached copy; when the result is not 0 but the saved file exists, init
     * carries on with the list URLs from any earlier call, or with empty strings.
     */
    public int init() {
       updateParams = new WonderPlayerUpdateParams();
       WonderPlayerBackendInfo unblock = getWonderPlayerBackendInfo();
       if (unblock.downloadBackendInfo() == 0) {
         Logger.log(TAG, "download backend_version.txt success");
         updateParams.setLinkByCpu(unblock.getRemoteLinkByCpu());
         Logger.log(TAG, "testest remoteLinkByCpu="+unblock.getRemoteLinkByCpu());

         updateParams.setLinkByOS(unblock.getRemoteLinkByOS());
         Logger.log(TAG, "testest remoteLinkByOS="+unblock.getRemoteLinkByOS());
         remoteBlackListUrl = unblock.getRemoteBlackListUrl();
         Logger.log(TAG, "testest remoteBlackListUrl="+remoteBlackListUrl);
         remoteWhiteListUrl = unblock.getRemoteWhiteListUrl();
         Logger.log(TAG, "testest remoteWhiteListUrl="+remoteWhiteListUrl);

         updateParams.setLinkSizeByCpu(unblock.getLinkSizeByCpu());
         Logger.log(TAG, "testest totalSizeByCpu="+unblock.getLinkSizeByCpu());
         updateParams.setLinkSizeByOS(unblock.getLinkSizeByOS());
         Logger.log(TAG, "testest totalSizeByOS="+unblock.getLinkSizeByOS());
       }
       else {
           String savedPath = unblock.getBackendSavedPath();
           File savedFile = new File (savedPath);
           if (savedFile.exists() == false)
           {
             Logger.log(TAG, "download failed backend_version.txt failed");
             return 1;
           }
       }
	   
       WonderPlayerHWList whitelistObject =  getWonderPlayerHWList();
       whitelistObject.setRemoteBlackListUrl(remoteBlackListUrl);
       whitelistObject.setRemoteWhiteListUrl(remoteWhiteListUrl);
       // The decode type becomes 1 for a white-listed device, 0 for a black-listed one and 99
       // otherwise; the white list is checked first, so a device on both lists gets 1.
       if (whitelistObject.downloadWhiteBlackList() == 0) {
           Logger.log(TAG, "download white black list success, url=" + remoteBlackListUrl + "\n" + remoteWhiteListUrl);
           if (whitelistObject.isInWhiteList()) {
               updateParams.setDecodeType(1);
           }
           else if (whitelistObject.isInBlackList()) {
               updateParams.setDecodeType(0);
           }
           else {
               updateParams.setDecodeType(99);
           }
           // The local time, decode type, version and an update type of 0 are persisted only when
           // checkUpdate returns false.
           if (!checkUpdate())
            {                          
               setLocaleUpdateTime();    
               setLocaleDecodeType(updateParams.getDecodeType());    
               setLocaleVersion(updateParams.getSoVersionCode());
               setLocaleUpdateType(0);
            }
           return 0;
       }
       else {
           Logger.log(TAG, "download white black list failed url=" + remoteBlackListUrl + "\n" + remoteWhiteListUrl);
           return 1;
       }
    }

    /**
     * Created on first use and then reused, so its loaded last update time and parsed fields carry
     * over across init calls.
     */
    public WonderPlayerBackendInfo getWonderPlayerBackendInfo(){
        if(wonderPlayerBackendInfo == null)
        {
            wonderPlayerBackendInfo = new WonderPlayerBackendInfo();
        }
        return wonderPlayerBackendInfo;
    }

    public WonderPlayerHWList getWonderPlayerHWList() {
        if (wonderPlayerHWList == null)
        {
            wonderPlayerHWList = new WonderPlayerHWList();
        }
        return wonderPlayerHWList;
    }
}
