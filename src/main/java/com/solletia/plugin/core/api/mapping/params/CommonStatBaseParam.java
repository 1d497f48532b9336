/*
 * Adds product type, channel type and package type to the base statistics fields, and subclasses
 * inherit them. The JsonKey annotation on each getter gives the name the field takes when
 * ObjectSerializer writes the object, here 40, 61 and 87.
 */
package com.solletia.plugin.core.api.mapping.params;

import com.solletia.player.utils.json.JsonKey;

/**
 * 统计实体参数
 */
public class CommonStatBaseParam extends StatBaseParam {
  private static final long serialVersionUID = -4988560430545139064L;
  
  private int   prodType;
  private String channelType;
  private int packType;
  
  @JsonKey(name = "40")
  public int getProdType() {
    return prodType;
  }
  
  public void setProdType(int prodType) {
    this.prodType = prodType;
  }
  
  @JsonKey(name = "61")
  public String getChannelType() {
    return channelType;
  }
  
  public void setChannelType(String channelType) {
    this.channelType = channelType;
  }

  @JsonKey(name = "87")
  public int getPackType() {
    return packType;
  }

  public void setPackType(int packType) {
    this.packType = packType;
  }
  
}
