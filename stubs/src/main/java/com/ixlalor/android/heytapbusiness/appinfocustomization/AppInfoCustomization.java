/*
 * Stand-in for the OEM framework's AppInfoCustomization: a package's label, icon and launcher entry
 * as the OEM system configuration customises them.
 */
package com.ixlalor.android.heytapbusiness.appinfocustomization;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlalor.android.heytapbusiness.HeytapConfiguration;

public class AppInfoCustomization extends HeytapConfiguration {
    public String packageName;
    public String labelResName;
    public String iconResName;
    public String activityName;
    public boolean removeFromActivity;

    public static final Parcelable.Creator<AppInfoCustomization> CREATOR =
            new Parcelable.Creator<AppInfoCustomization>() {
                @Override
                public AppInfoCustomization createFromParcel(Parcel in) {
                    AppInfoCustomization c = new AppInfoCustomization();
                    c.locale = in.readString();
                    c.packageName = in.readString();
                    c.labelResName = in.readString();
                    c.iconResName = in.readString();
                    c.activityName = in.readString();
                    c.removeFromActivity = in.readInt() != 0;
                    return c;
                }

                @Override
                public AppInfoCustomization[] newArray(int size) {
                    return new AppInfoCustomization[size];
                }
            };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locale);
        dest.writeString(packageName);
        dest.writeString(labelResName);
        dest.writeString(iconResName);
        dest.writeString(activityName);
        dest.writeInt(removeFromActivity ? 1 : 0);
    }

    @Override
    public String toString() {
        return "AppInfoCustomization{" + locale + " " + packageName + " label=" + labelResName
                + " icon=" + iconResName + " activity=" + activityName
                + " removeFromActivity=" + removeFromActivity + "}";
    }
}
