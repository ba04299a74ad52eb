package com.android.server.enterprise.vpn.knoxvpn.profile;

import java.util.LinkedHashMap;
import java.util.Map;

/** The knox VPN profiles in memory, by profile name. */
public class VpnProfileConfig {
    private static final VpnProfileConfig sInstance = new VpnProfileConfig();
    private final Map<String, VpnProfileInfo> mProfiles = new LinkedHashMap<>();

    public static VpnProfileConfig getInstance() {
        return sInstance;
    }

    /** The profile of that name, or null. */
    public synchronized VpnProfileInfo getProfileEntry(String profileName) {
        return mProfiles.get(profileName);
    }
}
