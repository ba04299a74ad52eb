/*
 * Carries one SSO setup across process boundaries as a Parcelable: authenticator package name and
 * signature, a Bundle of authenticator settings, a list of whitelisted packages, and a raw
 * configuration file. Each constructor fills a different subset of these and leaves the rest null.
 * writeToParcel and readFromParcel must process the fields in the same order: name, signature,
 * bundle, list, then a length int followed by the file bytes. GenericSSO.setGenericSSOConfig hands
 * instances of this class to the service.
 */
package com.samsung.android.knox.sso.config;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GenericSSOConfig implements Parcelable {
  private Bundle authenticatorConfig;
  
  private String authenticatorPkgName;
  
  private String authenticatorPkgSignature;
  
  /**
   * Unparcels through the Parcel constructor, so reading follows readFromParcel's field order.
   */
  public static final Parcelable.Creator<GenericSSOConfig> CREATOR = new Parcelable.Creator<GenericSSOConfig>() {
      public GenericSSOConfig createFromParcel(Parcel parcel) {
        return new GenericSSOConfig(parcel);
      }
      
      public GenericSSOConfig[] newArray(int size) {
        return new GenericSSOConfig[size];
      }
    };
  
  private byte[] ssoConfigFile;
  
  private List<WhiteListPackage> whiteListPackages;
  
  public GenericSSOConfig() {}
  
  public GenericSSOConfig(Parcel parcel) {
    readFromParcel(parcel);
  }
  
  public GenericSSOConfig(String pkgName, String pkgSignature) {
    this.authenticatorPkgName = pkgName;
    this.authenticatorPkgSignature = pkgSignature;
    this.authenticatorConfig = null;
  }
  
  public GenericSSOConfig(String pkgName, String pkgSignature, Bundle config) {
    this.authenticatorPkgName = pkgName;
    this.authenticatorPkgSignature = pkgSignature;
    this.authenticatorConfig = config;
  }
  
  /**
   * Of all the constructors, only this one sets the whitelist. None of the package-based
   * constructors sets ssoConfigFile.
   */
  public GenericSSOConfig(String pkgName, String pkgSignature, Bundle config, List<WhiteListPackage> packages) {
    this.authenticatorPkgName = pkgName;
    this.authenticatorPkgSignature = pkgSignature;
    this.authenticatorConfig = config;
    this.whiteListPackages = packages;
  }
  
  public GenericSSOConfig(byte[] configFile) {
    this.ssoConfigFile = configFile;
  }
  
  /**
   * Any exception is printed and swallowed, leaving the remaining fields at whatever they held
   * when it was thrown.
   */
  private void readFromParcel(Parcel parcel) {
    try {
      this.authenticatorPkgName = parcel.readString();
      this.authenticatorPkgSignature = parcel.readString();
      this.authenticatorConfig = parcel.readBundle();
      // A fresh list is created as the target for readTypedList. Once reading gets this far, the
      // field is non-null even if the sender's list was null.
      this.whiteListPackages = new ArrayList<WhiteListPackage>();
      parcel.readTypedList(this.whiteListPackages, WhiteListPackage.CREATOR);
      // Zero means the writer had either no file or an empty one, so ssoConfigFile stays null. An
      // empty array therefore round-trips as null. For a 3-byte file, 3 is read here and a 3-byte
      // array is allocated and filled.
      int length = parcel.readInt();
      if (length != 0) {
        this.ssoConfigFile = new byte[length];
        parcel.readByteArray(this.ssoConfigFile);
      } 
      return;
    } catch (Exception exception) {
      exception.printStackTrace();
      return;
    } 
  }
  
  /**
   * 0 declares that the parcel carries no file descriptors.
   */
  public int describeContents() {
    return 0;
  }
  
  public Bundle getAuthenticatorConfig() {
    return this.authenticatorConfig;
  }
  
  public String getAuthenticatorPkgName() {
    return this.authenticatorPkgName;
  }
  
  public String getAuthenticatorPkgSignature() {
    return this.authenticatorPkgSignature;
  }
  
  public byte[] getSSOConfigFile() {
    return this.ssoConfigFile;
  }
  
  public List<WhiteListPackage> getWhiteListPackages() {
    return this.whiteListPackages;
  }
  
  public void setAuthenticatorConfig(Bundle config) {
    this.authenticatorConfig = config;
  }
  
  public void setAuthenticatorPkgName(String pkgName) {
    this.authenticatorPkgName = pkgName;
  }
  
  public void setAuthenticatorPkgSignature(String pkgSignature) {
    this.authenticatorPkgSignature = pkgSignature;
  }
  
  public void setSSOConfigFile(byte[] configFile) {
    this.ssoConfigFile = configFile;
  }
  
  public void setWhiteListPackages(List<WhiteListPackage> packages) {
    this.whiteListPackages = packages;
  }
  
  public void writeToParcel(Parcel parcel, int flags) {
    try {
      parcel.writeString(this.authenticatorPkgName);
      parcel.writeString(this.authenticatorPkgSignature);
      parcel.writeBundle(this.authenticatorConfig);
      parcel.writeTypedList(this.whiteListPackages);
      // Null and empty files are both written as a single 0, which the reader treats as "no file
      // follows".
      if (this.ssoConfigFile == null || this.ssoConfigFile.length == 0) {
        parcel.writeInt(0);
        return;
      } 
      parcel.writeInt(this.ssoConfigFile.length);
      parcel.writeByteArray(this.ssoConfigFile);
      return;
    } catch (Exception exception) {
      exception.printStackTrace();
      return;
    } 
  }
}
