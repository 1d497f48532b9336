/*
 * Plain holder for one plugin upgrade entry, filled by PluginMarketParser. versionCode stays 0
 * when its section has no versionCode line.
 */
package com.solletia.plugin.core.api.mapping.result;

import java.io.Serializable;

public class UpdatePluginInfo implements Serializable {
  
  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = -4900836920974945813L;
  
  /** url地址 */
  public String url;
  
  /** channelID-cpuabi */
  public String channelAndArch;
  
  public String md5;
  
  public int versionCode;

}
