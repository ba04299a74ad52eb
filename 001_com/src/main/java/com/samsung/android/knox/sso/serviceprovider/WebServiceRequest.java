/*
 * Carries an app's web service call as four final fields and moves it across Binder. writeToParcel
 * writes method, URL, headers and body, and CREATOR reads them back in that same order to rebuild
 * the request.
 */
package com.samsung.android.knox.sso.serviceprovider;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A web service call that an app asks the SSO service provider to make for it
 * (IGenericSSO.processWebServiceRequest): method, URL, headers and body.
 */
public class WebServiceRequest implements Parcelable {
    public static final Parcelable.Creator<WebServiceRequest> CREATOR = new Parcelable.Creator<WebServiceRequest>() {
        @Override
        public WebServiceRequest createFromParcel(Parcel in) {
            // The arguments are evaluated left to right, so the reads follow writeToParcel's
            // order; swapping two readString calls would silently exchange the method and the URL.
            return new WebServiceRequest(in.readString(), in.readString(), in.readBundle(), in.readString());
        }

        @Override
        public WebServiceRequest[] newArray(int size) {
            return new WebServiceRequest[size];
        }
    };

    private final String mMethod;
    private final String mUrl;
    /**
     * Stored as given, so getHeaders returns the caller's own Bundle, and later changes to it show
     * in the request.
     */
    private final Bundle mHeaders;
    private final String mBody;

    public WebServiceRequest(String method, String url, Bundle headers, String body) {
        this.mMethod = method;
        this.mUrl = url;
        this.mHeaders = headers;
        this.mBody = body;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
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
        dest.writeString(mMethod);
        dest.writeString(mUrl);
        // A null Bundle is written as null and comes back as null from readBundle.
        dest.writeBundle(mHeaders);
        dest.writeString(mBody);
    }
}
