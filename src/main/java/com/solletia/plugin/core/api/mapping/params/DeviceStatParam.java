/*
 * Statistics record that describes the device: OS version, screen size and density, CPU details,
 * brand and model, memory and storage sizes, network operator and a few flags. The constructor
 * stamps record type 29 into the inherited type field, so every instance carries that type. The
 * getters carry JsonKey names 62 to 76 in declaration order, next to the inherited keys 0, 9, 10,
 * 11, 40, 61 and 87.
 */
package com.solletia.plugin.core.api.mapping.params;

import com.solletia.player.utils.json.JsonKey;

public class DeviceStatParam extends CommonStatBaseParam {
  private static final long serialVersionUID = 23142015130911002L;
  
  /**
   * This is the record type that the inherited getType exposes under JSON key 0.
   */
  private static final int    TYPE        = 29;

  private String osVersion;
  private int   width;
  private int   height;
  private float  density;
  private String cpuType;
  private String cpuArch;
  private String brand;
  private String model;
  private long   ram;
  /**
   * isPad and hasGoogleMap are stored as int rather than boolean, so the JSON carries a number for
   * each of them.
   */
  private int  isPad;
  private int  operator;
  private int  cpuFrequency;
  private long    rom;
  private String  mac;
  private int  hasGoogleMap;

  /**
   * Callers fill the remaining fields through setters after construction. Any field left unset
   * stays 0 if numeric and null if a string.
   */
  public DeviceStatParam() {
    super();
    this.setType(TYPE);
  }

  /**
   * A new field needs a key that this class and its parents do not already use, so that each JSON
   * name stays distinct.
   */
  @JsonKey(name = "62")
  public String getOsVersion() {
    return osVersion;
  }

  public void setOsVersion(String osVersion) {
    this.osVersion = osVersion;
  }

  @JsonKey(name = "63")
  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  @JsonKey(name = "64")
  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  @JsonKey(name = "65")
  public float getDensity() {
    return density;
  }

  public void setDensity(float density) {
    this.density = density;
  }

  @JsonKey(name = "66")
  public String getCpuType() {
    return cpuType;
  }
  
  public void setCpuType(String cpuType) {
    this.cpuType = cpuType;
  }
  
  @JsonKey(name = "67")
  public String getCpuArch() {
    return cpuArch;
  }
  
  public void setCpuArch(String cpuArch) {
    this.cpuArch = cpuArch;
  }
  
  @JsonKey(name = "68")
  public String getBrand() {
    return brand;
  }

  public void setBrand(String brand) {
    this.brand = brand;
  }

  @JsonKey(name = "69")
  public String getModel() {
    return model;
  }

  public void setModel(String model) {
    this.model = model;
  }

  @JsonKey(name = "70")
  public long getRam() {
    return ram;
  }

  public void setRam(long ram) {
    this.ram = ram;
  }

  @JsonKey(name = "71")
  public int getIsPad() {
    return isPad;
  }

  public void setIsPad(int isPad) {
    this.isPad = isPad;
  }

  @JsonKey(name = "72")
  public int getOperator() {
    return operator;
  }

  public void setOperator(int operator) {
    this.operator = operator;
  }

  @JsonKey(name = "73")
  public int getCpuFrequency() {
    return cpuFrequency;
  }

  public void setCpuFrequency(int cpuFrequency) {
    this.cpuFrequency = cpuFrequency;
  }

  @JsonKey(name = "74")
  public long getRom() {
    return rom;
  }

  public void setRom(long rom) {
    this.rom = rom;
  }

  @JsonKey(name = "75")
  public String getMac() {
    return mac;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  @JsonKey(name = "76")
  public int getHasGoogleMap() {
    return hasGoogleMap;
  }

  public void setHasGoogleMap(int hasGoogleMap) {
    this.hasGoogleMap = hasGoogleMap;
  }

}
