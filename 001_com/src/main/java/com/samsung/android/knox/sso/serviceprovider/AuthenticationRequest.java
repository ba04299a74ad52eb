/*
 * Carries an SSO authentication request across processes as a Parcelable: the authenticator
 * package name, a white-listed package name, a config Bundle, a TokenInfo and a WebServiceRequest.
 * Objects are built with the full constructor, or with the empty one plus setters. writeToParcel
 * flattens them, and CREATOR rebuilds them through readFromParcel.
 */
package com.samsung.android.knox.sso.serviceprovider;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.knox.sso.common.TokenInfo;

public class AuthenticationRequest implements Parcelable {

  /**
   * Used by the Parcel framework to rebuild requests; createFromParcel goes through the private
   * constructor, so the read order is kept in readFromParcel alone.
   */
  public static final Parcelable.Creator<AuthenticationRequest> CREATOR =
      new Parcelable.Creator<AuthenticationRequest>() {

    @Override
    public AuthenticationRequest createFromParcel(Parcel source) {
      return new AuthenticationRequest(source);
    }

    @Override
    public AuthenticationRequest[] newArray(int size) {
      return new AuthenticationRequest[size];
    }
  };

  private String mAuthenticatorPkgName;

  private Bundle mRequestConfig;

  private TokenInfo mToken;

  private WebServiceRequest mHttpRequest;

  private String mWhiteListPkgName;

  public AuthenticationRequest() {
  }

  private AuthenticationRequest(Parcel source) {
    readFromParcel(source);
  }

  /**
   * The token argument comes before the config Bundle here, while the parcel stores the Bundle
   * first; the argument order has no effect on the parcel layout.
   */
  public AuthenticationRequest(String authenticatorPkgName, String whiteListPkgName,
      TokenInfo token,
      Bundle requestConfig, WebServiceRequest httpRequest) {
    this.mAuthenticatorPkgName = authenticatorPkgName;
    this.mWhiteListPkgName = whiteListPkgName;
    this.mToken = token;
    this.mRequestConfig = requestConfig;
    this.mHttpRequest = httpRequest;
  }

  /**
   * Must read fields in exactly the order writeToParcel writes them: two strings, the Bundle, then
   * the two parcelables. Swapping any pair would hand one field's data to another.
   */
  private void readFromParcel(Parcel source) {
    mAuthenticatorPkgName = source.readString();
    mWhiteListPkgName = source.readString();
    mRequestConfig = source.readBundle();
    mToken = source.readParcelable(null);
    mHttpRequest = source.readParcelable(null);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getAuthenticatorPkgName() {
    return mAuthenticatorPkgName;
  }

  public Bundle getRequestConfig() {
    return mRequestConfig;
  }

  public TokenInfo getTokenInfo() {
    return mToken;
  }

  public WebServiceRequest getWebServiceRequest() {
    return mHttpRequest;
  }

  public String getWhiteListPkgName() {
    return mWhiteListPkgName;
  }

  public void setAuthenticatorPkgName(String authenticatorPackageName) {
    this.mAuthenticatorPkgName = authenticatorPackageName;
  }

  public void setRequestConfig(Bundle requestConfig) {
    this.mRequestConfig = requestConfig;
  }

  public void setTokenInfo(TokenInfo token) {
    this.mToken = token;
  }

  public void setWebServiceRequest(WebServiceRequest httpRequest) {
    this.mHttpRequest = httpRequest;
  }

  public void setWhiteListPkgName(String whiteListPackageName) {
    this.mWhiteListPkgName = whiteListPackageName;
  }

  /**
   * Writes in the order readFromParcel reads, so any change here needs the same change there. Null
   * strings, bundles and parcelables are written as null and read back as null.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mAuthenticatorPkgName);
    dest.writeString(mWhiteListPkgName);
    dest.writeBundle(mRequestConfig);
    dest.writeParcelable(mToken, flags);
    dest.writeParcelable(mHttpRequest, flags);
  }
}
