package com.android.server.enterprise.vpn.knoxvpn.profile;

/** One knox VPN profile as the VPN engine keeps it (VpnProfileInfo table). */
public class VpnProfileInfo {
    private int mProfileId;

    public int getProfileId() {
        return mProfileId;
    }

    public void setProfileId(int profileId) {
        mProfileId = profileId;
    }
}
