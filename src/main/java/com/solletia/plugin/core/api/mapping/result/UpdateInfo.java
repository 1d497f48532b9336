/*
 * Plain holder for one channel's upgrade data: download url, channel ID and md5. FullVerParser or
 * FullVerDefParser fills it.
 */
package com.solletia.plugin.core.api.mapping.result;

import java.io.Serializable;

/**
 * 所有渠道升级模型
 */
public class UpdateInfo implements Serializable
{
  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = -8156749674049486318L;

  /** url地址 */
  public String url;
  
  /** channelID */
  public String channelID;
  
  public String md5;
}
