package com.android.server.enterprise.vpn.knoxvpn.profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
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

    public synchronized void addProfileEntry(String profileName, VpnProfileInfo profile) {
        mProfiles.put(profileName, profile);
    }

    public synchronized void removeProfileEntry(String profileName) {
        mProfiles.remove(profileName);
    }

    public synchronized boolean containsProfileEntry(String profileName) {
        return profileName != null && mProfiles.containsKey(profileName);
    }

    /** The profiles, a copy that callers may walk while profiles come and go. */
    public synchronized Collection<VpnProfileInfo> getProfileEntries() {
        return new ArrayList<>(mProfiles.values());
    }

    public synchronized List<String> getProfileNames() {
        return new ArrayList<>(mProfiles.keySet());
    }

    public synchronized int getProfileCount() {
        return mProfiles.size();
    }

    /** 0 when the admin uid created the profile, 1 when it did not (or there is no such profile). */
    public synchronized int checkAdminForProfile(int adminId, String profileName) {
        VpnProfileInfo profile = mProfiles.get(profileName);
        return profile != null && profile.getAdminId() == adminId ? 0 : 1;
    }
}
