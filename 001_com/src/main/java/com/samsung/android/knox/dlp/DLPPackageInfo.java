/*
 * Carries one white-list entry across Binder, so writeToParcel and CREATOR must agree on its
 * layout: a presence flag, then the package name and signature when the flag is 1, then the extras
 * Bundle.
 */
package com.samsung.android.knox.dlp;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.knox.AppIdentity;

/**
 * One package of the DLP allow white list: its identity (package and signature) and its
 * attributes (e.g. "Type": 0 consumer, 1 producer).
 */
public class DLPPackageInfo implements Parcelable {
    public static final Parcelable.Creator<DLPPackageInfo> CREATOR = new Parcelable.Creator<DLPPackageInfo>() {
        @Override
        public DLPPackageInfo createFromParcel(Parcel in) {
            // Reads the two strings in the order writeToParcel writes them, package name first; a
            // 0 flag skips both and leaves appIdentity null.
            AppIdentity identity = in.readInt() != 0 ? new AppIdentity(in.readString(), in.readString()) : null;
            return new DLPPackageInfo(identity, in.readBundle(DLPPackageInfo.class.getClassLoader()));
        }

        @Override
        public DLPPackageInfo[] newArray(int size) {
            return new DLPPackageInfo[size];
        }
    };

    public AppIdentity appIdentity;
    public Bundle extras;

    public DLPPackageInfo(AppIdentity appIdentity, Bundle extras) {
        this.appIdentity = appIdentity;
        this.extras = extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (appIdentity != null) {
            out.writeInt(1);
            out.writeString(appIdentity.getPackageName());
            out.writeString(appIdentity.getSignature());
        } else {
            out.writeInt(0);
        }
        // extras may be null; writeBundle marks that case and readBundle gives null on the
        // receiving side.
        out.writeBundle(extras);
    }
}
