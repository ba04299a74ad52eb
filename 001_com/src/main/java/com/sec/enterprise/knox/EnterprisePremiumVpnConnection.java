package com.sec.enterprise.knox;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VPN profile as the premium VPN API hands it to and from the VPN vendor app
 * (IEnterpriseMelletraVpnService): profile name, VPN type and server host.
 */
public class EnterprisePremiumVpnConnection implements Parcelable {
    public static final Parcelable.Creator<EnterprisePremiumVpnConnection> CREATOR = new Parcelable.Creator<EnterprisePremiumVpnConnection>() {
        @Override
        public EnterprisePremiumVpnConnection createFromParcel(Parcel in) {
            return new EnterprisePremiumVpnConnection(in.readString(), in.readString(), in.readString());
        }

        @Override
        public EnterprisePremiumVpnConnection[] newArray(int size) {
            return new EnterprisePremiumVpnConnection[size];
        }
    };

    public String name;
    public String type;
    public String host;

    public EnterprisePremiumVpnConnection(String name, String type, String host) {
        this.name = name;
        this.type = type;
        this.host = host;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(type);
        out.writeString(host);
    }
}
