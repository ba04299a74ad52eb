/*
 * Carries a protocol number and a Bundle of response values, and passes both across processes as a
 * Parcelable. writeToParcel writes the int and then the Bundle, and the private Parcel constructor
 * reads them back in that order through readFromParcel. The key/value setters create the Bundle on
 * first use.
 */
package com.samsung.android.knox.sso.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class TokenInfo implements Parcelable {
    private int protocolType;

    private Bundle responseBundle;

    public TokenInfo() {

    }

    public TokenInfo(int protocolType, Bundle responseBundle) {
        this.protocolType = protocolType;
        this.responseBundle = responseBundle;
    }

    private TokenInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<TokenInfo> CREATOR
            = new Parcelable.Creator<TokenInfo>() {
        @Override
        public TokenInfo createFromParcel(Parcel in) {
            return new TokenInfo(in);
        }

        @Override
        public TokenInfo[] newArray(int size) {
            return new TokenInfo[size];
        }
    };

    /**
     * The read order must match writeToParcel exactly, so change both methods together.
     */
    private void readFromParcel(Parcel in) {
        protocolType = in.readInt();
        responseBundle = in.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public Bundle getResponseBundle() {
        return responseBundle;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public void setResponseBundle(Bundle responseBundle) {
        this.responseBundle = responseBundle;
    }

    /**
     * Creates the Bundle if it is null. Putting an existing key replaces its earlier value.
     */
    public void setResponseBundle(String key, int intvalue) {
        if (responseBundle == null) {
            responseBundle = new Bundle();
        }
        responseBundle.putInt(key, intvalue);
    }

    public void setResponseBundle(String key, String strvalue) {
        if (responseBundle == null) {
            responseBundle = new Bundle();
        }
        responseBundle.putString(key, strvalue);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(protocolType);
        dest.writeBundle(responseBundle);
    }
}
