/*
 * A parcelable pair of package name and permissions, written to and read back from the parcel as
 * two strings in that order.
 */
package com.samsung.android.knox.license;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the knox SDK's LicenseInfo: a package and the licence it was granted. */
public class LicenseInfo implements Parcelable {
    private final String mPackageName;
    private final String mPermissions;

    public LicenseInfo(String packageName, String permissions) {
        mPackageName = packageName;
        mPermissions = permissions;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPermissions() {
        return mPermissions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mPackageName);
        out.writeString(mPermissions);
    }

    public static final Parcelable.Creator<LicenseInfo> CREATOR = new Parcelable.Creator<LicenseInfo>() {
        @Override
        public LicenseInfo createFromParcel(Parcel in) {
            return new LicenseInfo(in.readString(), in.readString());
        }

        @Override
        public LicenseInfo[] newArray(int size) {
            return new LicenseInfo[size];
        }
    };
}
