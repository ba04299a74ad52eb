package com.samsung.android.knox.dlp;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The DLP settings that the DLP framework app holds for a package (IFrameworkConnector.getDLPConfig),
 * kept as a Bundle of the same keys as the admin's DLP config ("Activate", "ExpiryAfter" ...).
 */
public class DLPConfig implements Parcelable {
    public static final Parcelable.Creator<DLPConfig> CREATOR = new Parcelable.Creator<DLPConfig>() {
        @Override
        public DLPConfig createFromParcel(Parcel in) {
            return new DLPConfig(in.readBundle(DLPConfig.class.getClassLoader()));
        }

        @Override
        public DLPConfig[] newArray(int size) {
            return new DLPConfig[size];
        }
    };

    private final Bundle mConfig;

    public DLPConfig(Bundle config) {
        this.mConfig = config == null ? new Bundle() : config;
    }

    public Bundle getConfig() {
        return mConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(mConfig);
    }
}
