/*
 * Describes one allowed package by name and signature, plus an optional map of string settings,
 * and sends it as a Parcelable, including as an element of GenericSSOConfig's list. The map is
 * written as a count followed by key and value pairs and is rebuilt into a HashMap on read.
 */
package com.samsung.android.knox.sso.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class WhiteListPackage implements Parcelable {
  private String packageName;
  
  private String signature;
  
  /**
   * May be null until a setter or addConfigEntry creates it. getConfigMap and setConfigMap(Map)
   * share the same map object with the caller, so changes made outside show up here.
   */
  private Map<String, String> ssoConfig;
  
  public static final Parcelable.Creator<WhiteListPackage> CREATOR = new Parcelable.Creator<WhiteListPackage>() {
      public WhiteListPackage createFromParcel(Parcel parcel) {
        return new WhiteListPackage(parcel);
      }
      
      public WhiteListPackage[] newArray(int size) {
        return new WhiteListPackage[size];
      }
    };
  
  public WhiteListPackage() {}
  
  private WhiteListPackage(Parcel parcel) {
    readFromParcel(parcel);
  }
  
  public WhiteListPackage(String packageName, String signature) {
    this.packageName = packageName;
    this.signature = signature;
  }
  
  public WhiteListPackage(String packageName, String signature, Map<String, String> ssoConfig) {
    this.packageName = packageName;
    this.signature = signature;
    this.ssoConfig = ssoConfig;
  }
  
  /**
   * A freshly built object has no map, so reading always creates a new HashMap, and a map written
   * as null comes back empty. Pairs are put in order, so a repeated key keeps its last value.
   */
  private void readFromParcel(Parcel parcel) {
    if (this.ssoConfig == null)
      this.ssoConfig = new HashMap<String, String>(); 
    this.packageName = parcel.readString();
    this.signature = parcel.readString();
    int count = parcel.readInt();
    for (int i = 0; i < count; i++) {
      String key = parcel.readString();
      String value = parcel.readString();
      this.ssoConfig.put(key, value);
    } 
  }
  
  public void addConfigEntry(String key, String value) {
    if (this.ssoConfig == null)
      this.ssoConfig = new HashMap<String, String>(); 
    this.ssoConfig.put(key, value);
  }
  
  public int describeContents() {
    return 0;
  }
  
  public Map<String, String> getConfigMap() {
    return this.ssoConfig;
  }
  
  public String getPackageName() {
    return this.packageName;
  }
  
  public String getSignature() {
    return this.signature;
  }
  
  public void removeConfigEntry(String key) {
    if (this.ssoConfig == null)
      return; 
    this.ssoConfig.remove(key);
  }
  
  /**
   * Has the same effect as addConfigEntry.
   */
  public void setConfigMap(String key, String value) {
    if (this.ssoConfig == null)
      this.ssoConfig = new HashMap<String, String>(); 
    this.ssoConfig.put(key, value);
  }
  
  public void setConfigMap(Map<String, String> ssoConfig) {
    this.ssoConfig = ssoConfig;
  }
  
  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }
  
  public void setSignature(String signature) {
    this.signature = signature;
  }
  
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.packageName);
    parcel.writeString(this.signature);
    // For example {a=1, b=2} writes 2 followed by a, 1, b, 2 in the map's iteration order. A null
    // map writes only 0, which the reader treats the same as an empty map.
    if (this.ssoConfig != null) {
      parcel.writeInt(this.ssoConfig.size());
      for (String key : this.ssoConfig.keySet()) {
        parcel.writeString(key);
        parcel.writeString(this.ssoConfig.get(key));
      } 
    } else {
      parcel.writeInt(0);
    } 
  }
}
