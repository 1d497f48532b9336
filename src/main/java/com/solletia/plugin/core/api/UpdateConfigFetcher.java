/*
 * Downloads upgrade configuration text and hands it to a parser. The markets file goes through
 * FullVerParser into a map keyed by channel ID. The version file goes through FullVerDefParser
 * into one UpdateInfo for the default channel. Each method returns null when the download throws
 * an IOException or the parser returns null.
 */
package com.solletia.plugin.core.api;

import com.solletia.player.utils.http.HttpConnectionUtil;
import com.solletia.plugin.core.api.mapping.result.FullVerDefParser;
import com.solletia.plugin.core.api.mapping.result.FullVerParser;
import com.solletia.plugin.core.api.mapping.result.UpdateInfo;

import java.io.IOException;
import java.util.HashMap;

/**
 * 版本升级配置业务
 */
public final class UpdateConfigFetcher {

  public static HashMap<String, UpdateInfo> fetchMarketsConfig() {
    String str = null;
    try {
      str = HttpConnectionUtil.get("https://android.dl.videoapp.example/android/markets_sdk.cfg");
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (str == null)
      return null;

    // 所有渠道升级
    FullVerParser parser = new FullVerParser();
    HashMap<String, UpdateInfo> result = parser.parseData(str);
    if (result == null)
      return null;

    return result;

  }
  
  public static UpdateInfo fetchVersionConfig() {
    String str = null;
    try {
      str = HttpConnectionUtil.get("https://android.dl.videoapp.example/android/version.cfg");
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    if (str == null)
      return null;
    
    // 默认渠道升级
    FullVerDefParser parser = new FullVerDefParser();
    // url and md5 come from the upgradeURL and md5 keys of the version file.
    UpdateInfo result = parser.parseData(str);
    if (result == null)
      return null;

    return result;
    
  }
}
