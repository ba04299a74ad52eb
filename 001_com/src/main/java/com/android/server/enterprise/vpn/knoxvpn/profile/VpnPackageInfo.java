package com.android.server.enterprise.vpn.knoxvpn.profile;

/**
 * One package routed through a knox VPN profile (VpnPackageInfo table): its personified name
 * ("<user>_<package>", or "<user>_ADD_ALL_PACKAGES" for a whole user), uid and user (container).
 */
public class VpnPackageInfo {
    private final String mPackageName;
    private final int mUid;
    private final int mCid;

    public VpnPackageInfo(String packageName, int uid, int cid) {
        mPackageName = packageName;
        mUid = uid;
        mCid = cid;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getUid() {
        return mUid;
    }

    public int getCid() {
        return mCid;
    }
}
