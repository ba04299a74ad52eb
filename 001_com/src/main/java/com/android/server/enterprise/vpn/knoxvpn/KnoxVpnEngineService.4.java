package com.android.server.enterprise.vpn.knoxvpn;

import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnPackageInfo;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binder stub for IKnoxVpnPolicy that also receives enterprise service callbacks. The handlers
 * below take the lock on this object, so they run one at a time against each other.
 */
public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    private static final boolean DBG = Debug.semIsProductDev();
    /**
     * ConcurrentHashMap rejects null values, so this sentinel is stored where a profile has no
     * interface. Lookups must compare against it by identity.
     */
    private static final Object NULL_OBJECT = new Object();
    private KnoxVpnFirewallHelper mFirewallHelper;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnProcessManager mProcessManager;
    private VpnProfileConfig vpnConfig;
    private ConcurrentHashMap<String, Object> vpnInterfaceMap;

    /**
     * Returns -1 if the stored state is outside 0..5 or the activate flag is negative. An inactive
     * profile (activate == 0) gets 100 added, so state 3 becomes 103. An active one keeps its raw
     * state.
     */
    private int getVPNTransitionState(String profileName) {
        synchronized (this) {
            int vPNState = getVPNState(profileName);
            if (vPNState >= 0) {
                if (5 >= vPNState) {
                    int activate = getActivate(profileName);
                    if (activate < 0) {
                        return -1;
                    }
                    if (activate == 0) {
                        // Offsetting by 100 keeps inactive codes (100..105) apart from active
                        // codes (0..5).
                        vPNState += 100;
                    }
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "getVPNTransitionState : VpnState : " + vPNState);
                    }
                    return vPNState;
                }
            }
            return -1;
        }
    }

    private int getVirtualInterfaceType(String profileName) {
        VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(profileName);
        // An unknown profile name yields 0, not an error.
        return profileEntry != null ? profileEntry.getInterfaceType() : 0;
    }

    private IKnoxVpnService getVpnInterface(String profileName) {
        IKnoxVpnService iKnoxVpnService = null;
        // ConcurrentHashMap.get throws on a null key, so a null name returns null here without a
        // lookup. An unknown name also yields null.
        if (profileName != null) {
            try {
                Object obj = this.vpnInterfaceMap.get(profileName);
                // NULL_OBJECT stands in for a profile without a bound service
                if (obj != NULL_OBJECT) {
                    // A stored value of any other type throws ClassCastException. That is caught
                    // below and logged, and the method returns null.
                    iKnoxVpnService = (IKnoxVpnService) obj;
                }
            } catch (Exception e) {
                Log.d("KnoxVpnEngineService", "Exception when retrieving Binder interface : " + Log.getStackTraceString(e));
            }
        }
        return iKnoxVpnService;
    }

    private void handleActionAdminChanged(Bundle bundle) {
        int userId = bundle.getInt("android.intent.extra.user_handle", -1);
        int adminUid = bundle.getInt("android.intent.extra.UID", -1);
        // Both extras default to -1 when absent. Nothing is stopped unless the user handle and the
        // UID are both present.
        if (userId != -1) {
            if (adminUid != -1) {
                stopVpnConnectionAfterAdminRemoval(adminUid);
            }
        }
    }

    /**
     * Rebuilds the firewall rules after an Ethernet connectivity change. Every rule tied to the
     * old interface is removed first. Rules are then re-added for the new active interface, but
     * only when the network is up.
     */
    private void handleActionEthernetChanged(Bundle bundle) {
        synchronized (this) {
            try {
                Collection profileEntries = this.vpnConfig.getProfileEntries();
                if (profileEntries != null) {
                    // With no profiles configured, nothing is flushed and no rules are touched.
                    if (this.vpnConfig.getProfileEntries().size() > 0) {
                        this.mFirewallHelper.flushInputSourcePackets();
                        Iterator profileIterator = this.vpnConfig.getProfileEntries().iterator();
                        // Stops at the first active profile that has an add-all package in
                        // container 0. The shared exempt-list rules are therefore removed at most
                        // once, however many profiles match.
                        boolean handled = false;
                        while (true) {
                            if (!profileIterator.hasNext()) {
                                break;
                            }
                            VpnProfileInfo vpnProfileInfo = (VpnProfileInfo) profileIterator.next();
                            boolean isActive = vpnProfileInfo.getActivateState() == 1;
                            Iterator packageIterator = vpnProfileInfo.getPackageList().iterator();
                            boolean found = handled;
                            while (packageIterator.hasNext()) {
                                VpnPackageInfo vpnPackageInfo = (VpnPackageInfo) packageIterator.next();
                                if (this.mKnoxVpnHelper.isPackageForAddAllPackages(vpnPackageInfo) && isActive && this.mKnoxVpnHelper.getContainerIdFromPackageName(vpnPackageInfo.getPackageName()) == 0) {
                                    for (Integer uid : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                        this.mFirewallHelper.removeIpRulesForExemptedUid(uid.intValue(), 3);
                                    }
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                            handled = found;
                        }
                        // This removal pass covers every profile, active or not, so no rule from a
                        // profile deactivated since the last change is left behind.
                        for (VpnProfileInfo vpnProfileInfo2 : (Collection<VpnProfileInfo>) profileEntries) {
                            this.mFirewallHelper.removeInputFilterDropRulesForInterface(vpnProfileInfo2.getIpChainName());
                            this.mFirewallHelper.removeIpRulesForExemptedUid(vpnProfileInfo2.getVendorUid(), 3);
                            for (Integer exemptUid : vpnProfileInfo2.getExemptPackageList()) {
                                // This call passes 0 as the first argument and the re-add pass
                                // below passes 1. The other arguments match, except that the
                                // interface is null here.
                                updateRulesToExemptUid(0, 2, exemptUid.intValue(), 3, null, null);
                            }
                        }
                        HashSet userIdForExemptedUids = this.mKnoxVpnHelper.getuserIdForExemptedUids();
                        Iterator userIterator = userIdForExemptedUids.iterator();
                        while (userIterator.hasNext()) {
                            this.mFirewallHelper.removeExemptRulesForDownloadManagerUid(this.mKnoxVpnHelper.getUIDForPackage(((Integer) userIterator.next()).intValue(), "com.android.providers.downloads"));
                        }
                        // noConnectivity is checked first, so the state string is only read when
                        // connectivity has not been reported lost. In both down cases the rules
                        // stay removed.
                        if (bundle.getBoolean("noConnectivity")) {
                            Log.d("KnoxVpnEngineService", "Default Ethernet Network lost connectivity");
                        } else if (bundle.getString("state").equalsIgnoreCase("DISCONNECTED")) {
                            Log.d("KnoxVpnEngineService", "Default Ethernet Network is disconnected");
                        } else {
                            addRulesToAllowLocalSourcePackets(false);
                            String activeNetworkInterface = getKnoxVpnHelperInstance().getActiveNetworkInterface();
                            Log.d("KnoxVpnEngineService", "Default Ethernet Network interface Name is " + activeNetworkInterface);
                            // Only active profiles get rules again, and each is bound to the
                            // interface just read. The add-all check breaks per profile, not
                            // across profiles.
                            for (VpnProfileInfo vpnProfileInfo3 : (Collection<VpnProfileInfo>) profileEntries) {
                                boolean profileActive = vpnProfileInfo3.getActivateState() == 1;
                                String ipChainName = vpnProfileInfo3.getIpChainName();
                                for (VpnPackageInfo vpnPackageInfo2 : vpnProfileInfo3.getPackageList()) {
                                    if (this.mKnoxVpnHelper.isPackageForAddAllPackages(vpnPackageInfo2) && profileActive && this.mKnoxVpnHelper.getContainerIdFromPackageName(vpnPackageInfo2.getPackageName()) == 0) {
                                        blockIncomingICMPPackets(true);
                                        for (Integer uid : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                            this.mFirewallHelper.addIpRulesForExemptedUid(uid.intValue(), activeNetworkInterface, 3);
                                        }
                                        break;
                                    }
                                }
                                if (profileActive) {
                                    this.mFirewallHelper.addInputFilterDropRulesForInterface(ipChainName, activeNetworkInterface);
                                    // The vendor UID is exempted only when chaining is not enabled
                                    // for it (value 1 means enabled) and the profile is not a
                                    // native VPN client.
                                    if (getChainingEnabledForProfile(vpnProfileInfo3.getVendorUid()) != 1 && !this.mKnoxVpnHelper.isNativeVpnClient(vpnProfileInfo3.getProfileName())) {
                                        this.mFirewallHelper.addIpRulesForExemptedUid(vpnProfileInfo3.getVendorUid(), activeNetworkInterface, 3);
                                    }
                                    for (Integer exemptUid : vpnProfileInfo3.getExemptPackageList()) {
                                        updateRulesToExemptUid(1, 2, exemptUid.intValue(), 3, null, activeNetworkInterface);
                                    }
                                }
                            }
                            Iterator userIterator2 = userIdForExemptedUids.iterator();
                            while (userIterator2.hasNext()) {
                                // The download manager UID is looked up again for each user id in
                                // the same set used for removal, so removal and re-add cover the
                                // same users.
                                this.mFirewallHelper.addExemptRulesForDownloadManagerUid(this.mKnoxVpnHelper.getUIDForPackage(((Integer) userIterator2.next()).intValue(), "com.android.providers.downloads"), activeNetworkInterface);
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                // Any Throwable is logged and not rethrown. The rules can be left partly removed
                // or partly re-added.
                Log.e("KnoxVpnEngineService", "Exception occured while trying to apply iptable rule for user 0 during connectivity change of ethernet network");
            }
        }
    }

    /**
     * Fd sending is allowed for every user. Battery and firewall setup for profiles runs only for
     * user 0, and only when profiles exist.
     */
    private void handleActionLockBootCompleted(int userId) {
        synchronized (this) {
            Log.d("KnoxVpnEngineService", "handleActionLockBootCompleted: user id is " + userId);
            if (this.mKnoxVpnHelper != null) {
                this.mKnoxVpnHelper.allowApplicationToSendFd(userId);
            }
            if (userId == 0 && this.vpnConfig != null && this.vpnConfig.getProfileEntries().size() > 0) {
                for (VpnProfileInfo vpnProfileInfo : this.vpnConfig.getProfileEntries()) {
                    // Both values are compared by reference. The proxy handler stays subject to
                    // battery optimization only when both fields hold exactly the default objects.
                    if (!(vpnProfileInfo.getProxyServer() == KnoxVpnConstants.DEFAULT_PROXY_SERVER && vpnProfileInfo.getPacurl() == Uri.EMPTY)) {
                        this.mKnoxVpnHelper.addOrRemoveSystemAppFromBatteryOptimization(vpnProfileInfo.getProfileName(), "com.knox.vpn.proxyhandler", true);
                    }
                    // The vendor package name is mapped to its regular name before the battery
                    // optimization call. The VPN dialogs package is handled the same way for each
                    // profile.
                    String regularPackageName = this.mKnoxVpnHelper.getRegularPackageName(vpnProfileInfo.getVendorPkgName());
                    this.mKnoxVpnHelper.addOrRemoveAppsFromBatteryOptimization(vpnProfileInfo.getProfileName(), regularPackageName, true);
                    this.mKnoxVpnHelper.addOrRemoveAppsFromBatteryOptimization(vpnProfileInfo.getProfileName(), "com.android.vpndialogs", true);
                }
                for (VpnProfileInfo vpnProfileInfo2 : this.vpnConfig.getProfileEntries()) {
                    // The process observer is registered once, no matter how many profiles have
                    // connection type 1.
                    if (vpnProfileInfo2.getVpnConnectionType() == 1) {
                        this.mProcessManager.registerProcessObserver();
                        break;
                    }
                }
                boolean handled = false;
                // This uses the same first-match search as the connectivity handlers. The exempt
                // list is processed at most once, and here its rules are added without an
                // interface name.
                for (VpnProfileInfo vpnProfileInfo3 : this.vpnConfig.getProfileEntries()) {
                    boolean isActive = vpnProfileInfo3.getActivateState() == 1;
                    Iterator packageIterator = vpnProfileInfo3.getPackageList().iterator();
                    boolean found = handled;
                    while (packageIterator.hasNext()) {
                        VpnPackageInfo vpnPackageInfo = (VpnPackageInfo) packageIterator.next();
                        if (this.mKnoxVpnHelper.isPackageForAddAllPackages(vpnPackageInfo) && isActive && this.mKnoxVpnHelper.getContainerIdFromPackageName(vpnPackageInfo.getPackageName()) == 0) {
                            for (Integer uid : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                this.mFirewallHelper.addExemptRulesForUid(uid.intValue());
                            }
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                    handled = found;
                }
            }
        }
    }

    /**
     * Same steps as the Ethernet handler, applied to a change of the default mobile network. Only
     * the log text differs, so changes to one handler usually need to be made in the other too.
     */
    private void handleActionMobileChanged(Bundle bundle) {
        synchronized (this) {
            try {
                Collection profileEntries = this.vpnConfig.getProfileEntries();
                if (profileEntries != null) {
                    if (this.vpnConfig.getProfileEntries().size() > 0) {
                        // Flushing before the removal and re-add passes means no source-packet
                        // rule from the previous network survives the change.
                        this.mFirewallHelper.flushInputSourcePackets();
                        Iterator profileIterator = this.vpnConfig.getProfileEntries().iterator();
                        boolean handled = false;
                        while (true) {
                            if (!profileIterator.hasNext()) {
                                break;
                            }
                            VpnProfileInfo vpnProfileInfo = (VpnProfileInfo) profileIterator.next();
                            boolean isActive = vpnProfileInfo.getActivateState() == 1;
                            Iterator packageIterator = vpnProfileInfo.getPackageList().iterator();
                            boolean found = handled;
                            while (packageIterator.hasNext()) {
                                VpnPackageInfo vpnPackageInfo = (VpnPackageInfo) packageIterator.next();
                                if (this.mKnoxVpnHelper.isPackageForAddAllPackages(vpnPackageInfo) && isActive && this.mKnoxVpnHelper.getContainerIdFromPackageName(vpnPackageInfo.getPackageName()) == 0) {
                                    for (Integer uid : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                        this.mFirewallHelper.removeIpRulesForExemptedUid(uid.intValue(), 3);
                                    }
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                            handled = found;
                        }
                        for (VpnProfileInfo vpnProfileInfo2 : (Collection<VpnProfileInfo>) profileEntries) {
                            this.mFirewallHelper.removeInputFilterDropRulesForInterface(vpnProfileInfo2.getIpChainName());
                            this.mFirewallHelper.removeIpRulesForExemptedUid(vpnProfileInfo2.getVendorUid(), 3);
                            for (Integer exemptUid : vpnProfileInfo2.getExemptPackageList()) {
                                updateRulesToExemptUid(0, 2, exemptUid.intValue(), 3, null, null);
                            }
                        }
                        HashSet userIdForExemptedUids = this.mKnoxVpnHelper.getuserIdForExemptedUids();
                        Iterator userIterator = userIdForExemptedUids.iterator();
                        while (userIterator.hasNext()) {
                            this.mFirewallHelper.removeExemptRulesForDownloadManagerUid(this.mKnoxVpnHelper.getUIDForPackage(((Integer) userIterator.next()).intValue(), "com.android.providers.downloads"));
                        }
                        // When the mobile network is lost or disconnected, the per-profile and
                        // exempt rules removed above are not restored until a later connected
                        // broadcast.
                        if (bundle.getBoolean("noConnectivity")) {
                            Log.d("KnoxVpnEngineService", "Default Mobile Network lost connectivity");
                        } else if (bundle.getString("state").equalsIgnoreCase("DISCONNECTED")) {
                            Log.d("KnoxVpnEngineService", "Default Mobile Network is disconnected");
                        } else {
                            addRulesToAllowLocalSourcePackets(false);
                            String activeNetworkInterface = getKnoxVpnHelperInstance().getActiveNetworkInterface();
                            Log.d("KnoxVpnEngineService", "Default Mobile Network interface Name is " + activeNetworkInterface);
                            for (VpnProfileInfo vpnProfileInfo3 : (Collection<VpnProfileInfo>) profileEntries) {
                                boolean profileActive = vpnProfileInfo3.getActivateState() == 1;
                                String ipChainName = vpnProfileInfo3.getIpChainName();
                                for (VpnPackageInfo vpnPackageInfo2 : vpnProfileInfo3.getPackageList()) {
                                    if (this.mKnoxVpnHelper.isPackageForAddAllPackages(vpnPackageInfo2) && profileActive && this.mKnoxVpnHelper.getContainerIdFromPackageName(vpnPackageInfo2.getPackageName()) == 0) {
                                        blockIncomingICMPPackets(true);
                                        for (Integer uid : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                            this.mFirewallHelper.addIpRulesForExemptedUid(uid.intValue(), activeNetworkInterface, 3);
                                        }
                                        break;
                                    }
                                }
                                if (profileActive) {
                                    this.mFirewallHelper.addInputFilterDropRulesForInterface(ipChainName, activeNetworkInterface);
                                    if (getChainingEnabledForProfile(vpnProfileInfo3.getVendorUid()) != 1 && !this.mKnoxVpnHelper.isNativeVpnClient(vpnProfileInfo3.getProfileName())) {
                                        this.mFirewallHelper.addIpRulesForExemptedUid(vpnProfileInfo3.getVendorUid(), activeNetworkInterface, 3);
                                    }
                                    for (Integer exemptUid : vpnProfileInfo3.getExemptPackageList()) {
                                        updateRulesToExemptUid(1, 2, exemptUid.intValue(), 3, null, activeNetworkInterface);
                                    }
                                }
                            }
                            Iterator userIterator2 = userIdForExemptedUids.iterator();
                            while (userIterator2.hasNext()) {
                                this.mFirewallHelper.addExemptRulesForDownloadManagerUid(this.mKnoxVpnHelper.getUIDForPackage(((Integer) userIterator2.next()).intValue(), "com.android.providers.downloads"), activeNetworkInterface);
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                // Swallowed like the Ethernet case. A partial failure leaves the rules in whatever
                // state they reached.
                Log.e("KnoxVpnEngineService", "Exception occured while trying to apply iptable rule for user 0 during connectivity change of mobile network");
            }
        }
    }
}
