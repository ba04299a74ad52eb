/* Stand-in for the knox SDK's shared-device sign-in credentials, handed between the policy and the shared-device agent app. */
package com.samsung.android.knox.shareddevice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels the user name and then the password, and CREATOR reads them back in that same order.
 */
public class UserCredentials implements Parcelable {
    private final String mUserName;
    private final String mPassword;

    public UserCredentials(String userName, String password) {
        mUserName = userName;
        mPassword = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mUserName);
        out.writeString(mPassword);
    }

    public static final Creator<UserCredentials> CREATOR = new Creator<UserCredentials>() {
        @Override
        public UserCredentials createFromParcel(Parcel in) {
            return new UserCredentials(in.readString(), in.readString());
        }

        @Override
        public UserCredentials[] newArray(int size) {
            return new UserCredentials[size];
        }
    };
}
