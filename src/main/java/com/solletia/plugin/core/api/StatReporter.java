/*
 * Turns a statistics object into JSON with ObjectSerializer, logs both the object and the JSON
 * under the StatApi tag, and posts the JSON to the statistics endpoint. The boolean result tells
 * whether the upload counts as delivered.
 */
package com.solletia.plugin.core.api;

import com.solletia.player.utils.AppLog;
import com.solletia.player.utils.http.HttpConnectionResultException;
import com.solletia.player.utils.http.HttpConnectionUtil;
import com.solletia.player.utils.json.ObjectSerializer;

import java.io.IOException;
import java.util.HashMap;

/**
 * 负责发送统计数据
 */
public final class StatReporter {
  
  /**
   * post统计数据
   * @param data 统计数据
   * @return 上传是否成功
   */
  public static boolean report(Object data) {
    String value = ObjectSerializer.toJson(data);
    AppLog.log("StatApi", "sendParam [ " + data + " ] " + " postValue : " + value);
    //post提交统计数据
    return postJson(value);
  }


  private static boolean postJson(String value) {
    String surl = "http://statis.videoapp.example/report/";
    HashMap<String, String> headers = new HashMap<String, String>();
    // The body is the JSON text, so the header declares it as JSON.
    headers.put("Content-Type", "application/json");

    // 返回结果
    try {
      HttpConnectionUtil.post(surl, value, headers);
      return true;
    } catch (HttpConnectionResultException e) {
      // 4xx错误视为已发送
      int errorCode = e.getErrorCode();
      // A client error counts as delivered: a 404 returns true, while a 500 falls through to
      // false, as does an IOException.
      if (errorCode >= 400 && errorCode < 500)
        return true;

    } catch (IOException e) {
      e.printStackTrace();
    }

    return false;

  }

}
