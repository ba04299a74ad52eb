/*
 * Holds the status code, headers and body answered for a WebServiceRequest and parcels them as an
 * int, a Bundle and a String. CREATOR reads them back in exactly that order.
 */
package com.samsung.android.knox.sso.serviceprovider;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to a WebServiceRequest as the SSO service provider returns it: status code, headers
 * and body.
 */
public class WebServiceResponse implements Parcelable {
    public static final Parcelable.Creator<WebServiceResponse> CREATOR = new Parcelable.Creator<WebServiceResponse>() {
        @Override
        public WebServiceResponse createFromParcel(Parcel in) {
            // The arguments are evaluated left to right, so the reads match writeToParcel;
            // changing only one side breaks decoding.
            return new WebServiceResponse(in.readInt(), in.readBundle(), in.readString());
        }

        @Override
        public WebServiceResponse[] newArray(int size) {
            return new WebServiceResponse[size];
        }
    };

    /**
     * No range check is made, so any int the provider sends arrives unchanged.
     */
    private final int mStatusCode;
    private final Bundle mHeaders;
    private final String mBody;

    public WebServiceResponse(int statusCode, Bundle headers, String body) {
        this.mStatusCode = statusCode;
        this.mHeaders = headers;
        this.mBody = body;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public Bundle getHeaders() {
        return mHeaders;
    }

    public String getBody() {
        return mBody;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStatusCode);
        dest.writeBundle(mHeaders);
        dest.writeString(mBody);
    }
}
