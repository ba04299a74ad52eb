/*
 * Carries a package name and a signature, either of which may be null, through a Parcel as two
 * strings in that order.
 */
package com.samsung.android.knox;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the knox SDK's AppIdentity: a package name and, optionally, its signature. */
public class AppIdentity implements Parcelable {
    private String mPackageName;
    private String mSignature;

    public AppIdentity() {
    }

    public AppIdentity(String packageName, String signature) {
        mPackageName = packageName;
        mSignature = signature;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mPackageName);
        out.writeString(mSignature);
    }

    public static final Parcelable.Creator<AppIdentity> CREATOR = new Parcelable.Creator<AppIdentity>() {
        @Override
        public AppIdentity createFromParcel(Parcel in) {
            return new AppIdentity(in.readString(), in.readString());
        }

        @Override
        public AppIdentity[] newArray(int size) {
            return new AppIdentity[size];
        }
    };
}
