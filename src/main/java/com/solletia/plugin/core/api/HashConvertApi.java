/*
 * Sends a hash to a remote conversion service and returns the raw response text. It returns null
 * when the request throws an IOException, whose stack trace is printed.
 */
package com.solletia.plugin.core.api;

import com.solletia.player.utils.http.HttpConnectionUtil;

import java.io.IOException;
import java.util.HashMap;

public final class HashConvertApi {
  private static final String API_URL = "http://fbd.videoapp.example/bqhashconvert_get.ashx";

  /**
   * 请求服务端转换hash
   * 
   * @param hash 待转换的hash
   * @return 服务端返回结果，请求失败返回null
   */
  public static String convertHash(String hash) {
    HashMap<String, String> params = new HashMap<String, String>();
    // The service reads the hash from the query parameter named bdplay.
    params.put("bdplay", hash);

    String str = null;
    try {
      str = HttpConnectionUtil.get(API_URL, params);
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (str == null)
      return null;

    return str;
  }

}
