/*
 * Holds one user's identity details and carries them across process boundaries as a Parcelable: a
 * raw JSON string next to separate fields such as user ID, names, identity provider, tenant,
 * contact data, authentication type and last authentication time. Values go in through the
 * constructors or setters and come out through the getters. writeToParcel and the private Parcel
 * constructor move all eleven strings in one fixed order. The JSON string is never parsed here, so
 * nothing keeps it in step with the separate fields.
 */
package com.samsung.android.knox.sso.common;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
  private String userInfoJsonString;
  
  private String mAddress;
  
  private String mAuthenticationType;
  
  private String mEmailAddress;
  
  private String mFirstName;
  
  private String mIdentityProvider;
  
  /**
   * Kept as a string, not a number, both in memory and in the parcel, and nothing here checks that
   * it holds digits.
   */
  private String mLastAuthenMillis;
  
  private String mLastName;
  
  private String mPhoneNumber;
  
  private String mTenantId;
  
  private String mUserId;
  
  /**
   * The receiving side uses this to rebuild instances, and createFromParcel depends on
   * readFromParcel matching the write order exactly.
   */
  public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
      public UserInfo createFromParcel(Parcel parcel) {
        return new UserInfo(parcel);
      }
      
      public UserInfo[] newArray(int size) {
        return new UserInfo[size];
      }
    };
  
  /**
   * Leaves every field null until setters fill them.
   */
  public UserInfo() {}
  
  private UserInfo(Parcel parcel) {
    readFromParcel(parcel);
  }
  
  /**
   * Sets only the JSON string; every other field stays null because the string is not parsed.
   */
  public UserInfo(String jsonString) {
    this.userInfoJsonString = jsonString;
  }
  
  /**
   * Authentication type, last authentication time and the JSON string are not parameters here and
   * stay null. The arguments put email before phone, but the parcel order puts phone before email.
   */
  public UserInfo(String userId, String firstName, String lastName, String identityProvider, String tenantId, String address, String emailAddress, String phoneNumber) {
    this.mUserId = userId;
    this.mFirstName = firstName;
    this.mLastName = lastName;
    this.mIdentityProvider = identityProvider;
    this.mTenantId = tenantId;
    this.mAddress = address;
    this.mEmailAddress = emailAddress;
    this.mPhoneNumber = phoneNumber;
  }
  
  public UserInfo(String jsonString, String userId, String firstName, String lastName, String identityProvider, String tenantId, String address, String emailAddress, String phoneNumber) {
    this.userInfoJsonString = jsonString;
    this.mUserId = userId;
    this.mFirstName = firstName;
    this.mLastName = lastName;
    this.mIdentityProvider = identityProvider;
    this.mTenantId = tenantId;
    this.mAddress = address;
    this.mEmailAddress = emailAddress;
    this.mPhoneNumber = phoneNumber;
  }
  
  /**
   * Reads in the exact order writeToParcel writes: JSON, user ID, first name, last name, provider,
   * authentication type, tenant, address, phone, email, last authentication time. Every entry is a
   * plain string, so swapping two reads would not fail; it would silently move one field's value
   * into another, for example phone into email.
   */
  private void readFromParcel(Parcel parcel) {
    this.userInfoJsonString = parcel.readString();
    this.mUserId = parcel.readString();
    this.mFirstName = parcel.readString();
    this.mLastName = parcel.readString();
    this.mIdentityProvider = parcel.readString();
    this.mAuthenticationType = parcel.readString();
    this.mTenantId = parcel.readString();
    this.mAddress = parcel.readString();
    this.mPhoneNumber = parcel.readString();
    this.mEmailAddress = parcel.readString();
    this.mLastAuthenMillis = parcel.readString();
  }
  
  public int describeContents() {
    return 0;
  }
  
  public String getAddress() {
    return this.mAddress;
  }
  
  public String getAuthenticationType() {
    return this.mAuthenticationType;
  }
  
  public String getEmailAddress() {
    return this.mEmailAddress;
  }
  
  public String getFirstName() {
    return this.mFirstName;
  }
  
  public String getIdentityProvider() {
    return this.mIdentityProvider;
  }
  
  public String getJsonString() {
    return this.userInfoJsonString;
  }
  
  public String getLastAuthenMillis() {
    return this.mLastAuthenMillis;
  }
  
  public String getLastName() {
    return this.mLastName;
  }
  
  public String getPhoneNumber() {
    return this.mPhoneNumber;
  }
  
  public String getTenantId() {
    return this.mTenantId;
  }
  
  public String getUserId() {
    return this.mUserId;
  }
  
  public void setAddress(String address) {
    this.mAddress = address;
  }
  
  public void setAuthenticationType(String authenticationType) {
    this.mAuthenticationType = authenticationType;
  }
  
  public void setEmailAddress(String emailAddress) {
    this.mEmailAddress = emailAddress;
  }
  
  public void setFirstName(String firstName) {
    this.mFirstName = firstName;
  }
  
  public void setIdentityProvider(String identityProvider) {
    this.mIdentityProvider = identityProvider;
  }
  
  public void setJsonString(String jsonString) {
    this.userInfoJsonString = jsonString;
  }
  
  public void setLastAuthenMillis(String lastAuthenMillis) {
    this.mLastAuthenMillis = lastAuthenMillis;
  }
  
  public void setLastName(String lastName) {
    this.mLastName = lastName;
  }
  
  public void setPhoneNumber(String phoneNumber) {
    this.mPhoneNumber = phoneNumber;
  }
  
  public void setTenantId(String tenantId) {
    this.mTenantId = tenantId;
  }
  
  public void setUserId(String userId) {
    this.mUserId = userId;
  }
  
  /**
   * A null field is written as a null string and read back as null, so nulls survive the round
   * trip. Any new field must be added at the same position here and in readFromParcel.
   */
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.userInfoJsonString);
    parcel.writeString(this.mUserId);
    parcel.writeString(this.mFirstName);
    parcel.writeString(this.mLastName);
    parcel.writeString(this.mIdentityProvider);
    parcel.writeString(this.mAuthenticationType);
    parcel.writeString(this.mTenantId);
    parcel.writeString(this.mAddress);
    parcel.writeString(this.mPhoneNumber);
    parcel.writeString(this.mEmailAddress);
    parcel.writeString(this.mLastAuthenMillis);
  }
}
