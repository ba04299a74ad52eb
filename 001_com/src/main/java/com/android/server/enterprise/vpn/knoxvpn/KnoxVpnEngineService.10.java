package com.android.server.enterprise.vpn.knoxvpn;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.UidRange;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Debug;
import android.os.Message;
import android.os.UserHandle;
import android.security.KeyStore;
import android.text.TextUtils;
import android.util.Log;
import com.android.internal.net.VpnProfile;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.billing.EnterpriseBillingEngine;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnPackageInfo;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.android.server.enterprise.vpn.knoxvpn.storage.KnoxVpnStorageProvider;
import com.samsung.android.knox.analytics.KnoxAnalyticsData;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    private static final boolean DBG = Debug.semIsProductDev();
    /**
     * ConcurrentHashMap rejects null values, so setVpnInterface stores this sentinel in place of a
     * null binder. Readers of vpnInterfaceMap must treat this object as "no binder", not as a live
     * interface.
     */
    private static final Object NULL_OBJECT = new Object();
    private Context mContext;
    private KnoxVpnHandler mHandler;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnStorageProvider mVpnStorageProvider;
    private VpnProfileConfig vpnConfig;
    private ConcurrentHashMap<String, Object> vpnInterfaceMap;

    private void removeUIDListFromExceptionList(String profileName, int containerId, int exemptUid, String vendorPackageName) {
        // Calls below run under this service's identity instead of the binder caller's. The
        // finally block restores the caller's identity on every path.
        long token = Binder.clearCallingIdentity();
        try {
            // -2 means the whole container was exempted, so the container entry is removed rather
            // than a single uid.
            if (exemptUid == -2) {
                removeContainerFromExceptionList(profileName, containerId);
            } else {
                EnterpriseBillingEngine billingEngineService = EnterpriseBillingEngine.getInstance(this.mContext);
                // If the billing engine is unavailable or no vendor package is given, nothing is
                // removed and no error is reported.
                if (billingEngineService != null && vendorPackageName != null) {
                    Map<Integer, String> containerPackageUidMap = new HashMap<>();
                    containerPackageUidMap.put(Integer.valueOf(exemptUid), vendorPackageName);
                    billingEngineService.removeUIDListFromExceptionList(profileName, containerPackageUidMap);
                }
            }
        } catch (Exception e) {
            if (DBG) {
                Log.d("KnoxVpnEngineService", "Exception at removeUIDListFromExceptionList API " + Log.getStackTraceString(e));
            }
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    private void removeUidFromExemptList(String interfaceName, int exemptUid, int endUid) {
        Log.d("KnoxVpnEngineService", "The following app removed from the interface " + interfaceName + "will not go through vpn since it was blacklisted " + exemptUid);
        // This does nothing when the network management service is unavailable.
        if (getNetworkManagementService() != null) {
            long token = Binder.clearCallingIdentity();
            try {
                // The netId is the number after the "tun" prefix plus 101, matching
                // setDnsSystemProperty: "tun0" gives 101 and "tun3" gives 104. A suffix that is
                // not a number throws NumberFormatException, which is caught and logged below, so
                // nothing is removed.
                int interfaceNumber = Integer.parseInt(interfaceName.substring("tun".length()));
                List<UidRange> exemptUids = new ArrayList<>();
                exemptUids.add(new UidRange(exemptUid, endUid));
                getNetworkManagementService().removeUidFromExemptList(interfaceNumber + 101, (UidRange[]) exemptUids.toArray(new UidRange[exemptUids.size()]));
            } catch (Exception ex) {
                Log.e("KnoxVpnEngineService", "Exception occured while trying to remove Uid From Vpn List ");
            } finally {
                Binder.restoreCallingIdentity(token);
            }
        }
    }

    private void removeVpnInterface(String vendorName) {
        // The null check comes first because ConcurrentHashMap throws on a null key.
        if (vendorName != null && this.vpnInterfaceMap.containsKey(vendorName)) {
            this.vpnInterfaceMap.remove(vendorName);
        }
    }

    /**
     * Clearing these fields sets the interface type to 0. An unknown vendorName is a no-op.
     */
    private void resetInterfaceParameter(String vendorName) {
        VpnProfileInfo profile = this.vpnConfig.getProfileEntry(vendorName);
        // The profile is reset in memory only. Nothing is written to storage here.
        if (profile != null) {
            profile.setInterfaceName(null);
            profile.setInterfaceAddress(null);
            profile.setV6InterfaceAddress(null);
            profile.setDefaultInterface(null);
            profile.setInterfaceType(0);
        }
    }

    /**
     * This returns an empty list when credentials are locked or no entries exist. Empty aliases,
     * missing values and entries that fail to decode are skipped.
     */
    private ArrayList<VpnProfile> retrieveVpnListFromStorage() {
        ArrayList<VpnProfile> vpnArrayList = new ArrayList<>();
        if (!isCredentialsLocked()) {
            // Aliases come back without the "VPN_" prefix, so it is added again below to read each
            // entry.
            String[] vpnList = getKeyStore().list("VPN_");
            if (vpnList != null && vpnList.length > 0) {
                for (String aliass : vpnList) {
                    if (!TextUtils.isEmpty(aliass)) {
                        KeyStore keyStore = getKeyStore();
                        StringBuilder sb = new StringBuilder();
                        sb.append("VPN_");
                        sb.append(aliass);
                        byte[] value = keyStore.get(sb.toString());
                        if (value != null) {
                            VpnProfile profile = VpnProfile.decode(aliass, value);
                            if (profile != null) {
                                vpnArrayList.add(profile);
                            }
                        }
                    }
                }
                return vpnArrayList;
            }
        }
        return vpnArrayList;
    }

    /**
     * This starts only profiles that have a bound binder, a non-zero route type and a transition
     * state of 1, 5 or -1. An exception stops the loop, so later profiles are not started.
     */
    private void runAllVpnService() {
        Log.d("KnoxVpnEngineService", "run all vpn : runAllVpnService beginning");
        try {
            for (VpnProfileInfo profileInfo : this.vpnConfig.getProfileEntries()) {
                String profileName = profileInfo.getProfileName();
                if (getBinderInterfaceForProfile(profileName) == null) {
                    Log.d("KnoxVpnEngineService", "runAllVpnService:binder value is null for the profile " + profileName);
                } else {
                    int state = getVPNTransitionState(profileName);
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "run all vpn : profileName " + profileName + " state : " + state);
                    }
                    if (profileInfo.getRouteType() != 0) {
                        if (state == 1 || state == 5 || state == -1) {
                            if (DBG) {
                                Log.d("KnoxVpnEngineService", "run all vpn : startVpnProfile : profileName " + profileName + " state : " + state);
                            }
                            startVpnProfile(profileName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("KnoxVpnEngineService", "Exception occured while doing runAllVpnService " + Log.getStackTraceString(e));
        }
    }

    private void sendBindDisconnectedIntent(String vpnClientName, int callingPackageUid) {
        // The package lookup happens before the identity is cleared, so it runs as the binder
        // caller.
        String[] packageName = this.mContext.getPackageManager().getPackagesForUid(callingPackageUid);
        long token = Binder.clearCallingIdentity();
        try {
            String vendorName = this.mKnoxVpnHelper.getRegularPackageName(vpnClientName);
            int containerId = this.mKnoxVpnHelper.getContainerIdFromPackageName(vpnClientName);
            // Nothing is sent when the uid has no packages or is -1.
            if (!(packageName == null || callingPackageUid == -1)) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.samsung.android.knox.intent.action.VPN_BIND_RESULT");
                broadcastIntent.putExtra("com.samsung.android.knox.intent.extra.VPN_BIND_VENDOR", vendorName);
                broadcastIntent.putExtra("com.samsung.android.knox.intent.extra.VPN_BIND_CID", containerId);
                broadcastIntent.putExtra("com.samsung.android.knox.intent.extra.VPN_BIND_STATUS", false);
                // Each package of the admin uid gets its own targeted broadcast within that uid's
                // user. The legacy action follows under a different permission.
                for (String packageEntry : packageName) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Sending bind disconnect intent to admin uid  ");
                    sb.append(callingPackageUid);
                    sb.append(" whose package name is ");
                    sb.append(packageEntry);
                    sb.append(" for the vpn client in user ");
                    sb.append(containerId);
                    sb.append(" whose package name is ");
                    sb.append(vendorName);
                    Log.d("KnoxVpnEngineService", sb.toString());
                    broadcastIntent.setPackage(packageEntry);
                    this.mContext.sendBroadcastAsUser(broadcastIntent, new UserHandle(UserHandle.getUserId(callingPackageUid)), "com.samsung.android.knox.permission.KNOX_VPN_GENERIC");
                }
                Intent legacyIntent = new Intent();
                legacyIntent.setAction("com.samsung.android.mdm.VPN_BIND_RESULT");
                legacyIntent.putExtra("vpn_bind_vendor", vendorName);
                legacyIntent.putExtra("vpn_bind_cid", containerId);
                legacyIntent.putExtra("vpn_bind_status", false);
                for (String packageEntry2 : packageName) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Sending bind disconnect intent to admin uid  ");
                    sb2.append(callingPackageUid);
                    sb2.append(" whose package name is ");
                    sb2.append(packageEntry2);
                    sb2.append(" for the vpn client in user ");
                    sb2.append(containerId);
                    sb2.append(" whose package name is ");
                    sb2.append(vendorName);
                    Log.d("KnoxVpnEngineService", sb2.toString());
                    legacyIntent.setPackage(packageEntry2);
                    this.mContext.sendBroadcastAsUser(legacyIntent, new UserHandle(UserHandle.getUserId(callingPackageUid)), "com.sec.enterprise.knox.KNOX_GENERIC_VPN");
                }
            }
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    private void sendBindSuccessIntent(String vpnClientName, int callingPackageUid) {
        String[] packageName = this.mContext.getPackageManager().getPackagesForUid(callingPackageUid);
        long token = Binder.clearCallingIdentity();
        try {
            String vendorName = this.mKnoxVpnHelper.getRegularPackageName(vpnClientName);
            int containerId = this.mKnoxVpnHelper.getContainerIdFromPackageName(vpnClientName);
            // Unlike the disconnect case, these broadcasts name no package and go to all users.
            // Only the permission limits who receives them.
            if (packageName != null) {
                if (callingPackageUid != -1) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.samsung.android.knox.intent.action.VPN_BIND_RESULT");
                    broadcastIntent.putExtra("com.samsung.android.knox.intent.extra.VPN_BIND_VENDOR", vendorName);
                    broadcastIntent.putExtra("com.samsung.android.knox.intent.extra.VPN_BIND_CID", containerId);
                    broadcastIntent.putExtra("com.samsung.android.knox.intent.extra.VPN_BIND_STATUS", true);
                    StringBuilder sb = new StringBuilder();
                    sb.append("Sending bind success intent to User ");
                    sb.append(containerId);
                    Log.d("KnoxVpnEngineService", sb.toString());
                    this.mContext.sendBroadcastAsUser(broadcastIntent, UserHandle.ALL, "com.samsung.android.knox.permission.KNOX_VPN_GENERIC");
                    Intent legacyBroadcastIntent = new Intent();
                    legacyBroadcastIntent.setAction("com.samsung.android.mdm.VPN_BIND_RESULT");
                    legacyBroadcastIntent.putExtra("vpn_bind_vendor", vendorName);
                    legacyBroadcastIntent.putExtra("vpn_bind_cid", containerId);
                    legacyBroadcastIntent.putExtra("vpn_bind_status", true);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Sending bind success intent to User ");
                    sb2.append(containerId);
                    Log.d("KnoxVpnEngineService", sb2.toString());
                    this.mContext.sendBroadcastAsUser(legacyBroadcastIntent, UserHandle.ALL, "com.sec.enterprise.knox.KNOX_GENERIC_VPN");
                }
            }
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Before the handler exists the message is dropped. arg1 and arg2 are always 0, and the bundle
     * travels as obj.
     */
    private void sendMessageToHandler(int msg, Bundle data) {
        if (this.mHandler != null) {
            this.mHandler.sendMessage(Message.obtain(this.mHandler, msg, 0, 0, data));
        }
    }

    private void sendProxyBroadcast(int appUid) {
        boolean isUidDynamicallyRegistered;
        try {
            for (VpnProfileInfo vpnProfileInfo : this.vpnConfig.getProfileEntries()) {
                // These are reference comparisons. A profile is skipped only when its PAC URL is
                // the Uri.EMPTY instance and its proxy server is the DEFAULT_PROXY_SERVER
                // instance.
                if (vpnProfileInfo.getPacurl() != Uri.EMPTY || vpnProfileInfo.getProxyServer() != KnoxVpnConstants.DEFAULT_PROXY_SERVER) {
                    // Only activate state 1 produces a broadcast. Every other state is ignored.
                    switch (vpnProfileInfo.getActivateState()) {
                        case 1:
                            HashMap<Integer, Boolean> uidList = new HashMap<>();
                            for (VpnPackageInfo packageInfo : vpnProfileInfo.getPackageList()) {
                                // A direct uid match always qualifies. Each qualifying app is put
                                // in the map with the value false.
                                if (packageInfo.getUid() == appUid) {
                                    uidList.put(Integer.valueOf(appUid), false);
                                } else if (packageInfo.getUid() == -2 && UserHandle.getUserId(appUid) == getKnoxVpnHelperInstance().getContainerIdFromPackageName(packageInfo.getPackageName()) && vpnProfileInfo.getVendorUid() != appUid) {
                                    Iterator<Integer> it = vpnProfileInfo.getExemptPackageList().iterator();
                                    while (true) {
                                        if (!it.hasNext()) {
                                            isUidDynamicallyRegistered = false;
                                            break;
                                        } else if (((Integer) it.next()).intValue() == appUid) {
                                            isUidDynamicallyRegistered = true;
                                            break;
                                        }
                                    }
                                    if (!isUidDynamicallyRegistered) {
                                        uidList.put(Integer.valueOf(appUid), false);
                                    }
                                }
                            }
                            // This is sent for every active profile with proxy settings, even when
                            // uidList is still empty.
                            getKnoxVpnHelperInstance().sendProxyConfigBroadcast(uidList, vpnProfileInfo.getVendorUid(), vpnProfileInfo.getProxyInfo(), vpnProfileInfo.getProxyPort(), vpnProfileInfo.getProxyServer(), new HashSet<>());
                            break;
                    }
                }
            }
        } catch (Exception e) {
            if (DBG) {
                Log.e("KnoxVpnEngineService", "Exception occured while trying to send proxy broadcast for apps which are registered dynamically");
            }
        }
    }

    private boolean setActivate(String profileName, int activateState) {
        Log.d("KnoxVpnEngineService", "setActivate: profileName value is " + profileName + "activateState value is " + activateState);
        boolean isActivateInfoSaved = false;
        try {
            VpnProfileInfo vpnProfileInfo = this.vpnConfig.getProfileEntry(profileName);
            // An unknown profile returns false without touching storage.
            if (vpnProfileInfo == null) {
                return false;
            }
            int oldActivateState = vpnProfileInfo.getActivateState();
            ContentValues fieldvalues = new ContentValues();
            fieldvalues.put("activateState", Integer.valueOf(activateState));
            // The database is written first. The in-memory state changes only if that write
            // reports success, so memory never runs ahead of storage.
            isActivateInfoSaved = this.mVpnStorageProvider.putDataByFields("VpnProfileInfo", new String[]{"profileName"}, new String[]{profileName}, fieldvalues);
            if (isActivateInfoSaved) {
                vpnProfileInfo.setActivateState(activateState);
            } else {
                // On a failed write this puts back the value read above, leaving the profile
                // unchanged.
                vpnProfileInfo.setActivateState(oldActivateState);
            }
        } catch (Exception ex) {
            isActivateInfoSaved = false;
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception occured while storing activateState info in db ");
                sb.append(Log.getStackTraceString(ex));
                Log.e("KnoxVpnEngineService", sb.toString());
            }
        }
        Log.d("KnoxVpnEngineService", "setActivate: isActivateInfoSaved value is " + isActivateInfoSaved);
        return isActivateInfoSaved;
    }

    private void setCommonProperties(KnoxAnalyticsData data, KnoxVpnContext vpnInfo, String profileName, int profileId) {
        VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
        if (vpnInfo != null) {
            data.setProperty("admUid", vpnInfo.adminId);
            data.setProperty("vndrCid", vpnInfo.personaId);
            data.setProperty("vndrPkgN", vpnInfo.vendorName);
        }
        // The stored profile id wins over the profileId argument, which is used only when the
        // profile is not found.
        if (profileInfo != null) {
            profileId = profileInfo.getProfileId();
        }
        data.setProperty("prfid", profileId);
    }

    private void setDnsSystemProperty(String vpnClientName, int startUid, int endUid, String vpnInterfaceName) {
        if (vpnClientName != null && getNetworkManagementService() != null) {
            long token = Binder.clearCallingIdentity();
            // Only known profiles are handled. The uid range is routed to the netId derived below,
            // and any failure is logged without being rethrown.
            try {
                if (this.vpnConfig.getProfileEntry(vpnClientName) != null) {
                    // A "tunN" interface maps to netId N + 101, any other interface to 100
                    int interfaceNumber = vpnInterfaceName.contains("tun") ? Integer.parseInt(vpnInterfaceName.substring("tun".length())) + 101 : 100;
                    if (DBG) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("setDnsSystemProperty is reached : whose profileName is ");
                        sb.append(vpnClientName);
                        sb.append("whose start uid is ");
                        sb.append(startUid);
                        sb.append(" whose stop uid is ");
                        sb.append(endUid);
                        sb.append(" whose interface ");
                        sb.append(vpnInterfaceName);
                        sb.append(" whose netId is ");
                        sb.append(interfaceNumber);
                        Log.d("KnoxVpnEngineService", sb.toString());
                    }
                    List<UidRange> ranges = new ArrayList<>();
                    // Both ends of the range go to UidRange as given: a start of 10000 and an end
                    // of 10999 cover 1000 uids.
                    ranges.add(new UidRange(startUid, endUid));
                    getNetworkManagementService().addVpnUidRanges(interfaceNumber, (UidRange[]) ranges.toArray(new UidRange[ranges.size()]));
                }
            } catch (Exception ex) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Exception occured while trying to set the dns entry for the profile ");
                sb2.append(vpnClientName);
                Log.e("KnoxVpnEngineService", sb2.toString());
            } finally {
                Binder.restoreCallingIdentity(token);
            }
        }
    }

    private void setPropertiesWithLocalEntry(KnoxAnalyticsData data, String profileName) {
        VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
        if (profileInfo != null) {
            String protocolType = profileInfo.getProtocolType();
            if (protocolType != null) {
                data.setProperty("prtTp", protocolType);
            }
            int routingType = profileInfo.getRouteType();
            // A route type of -1 is left out of the analytics data, while every other value is
            // recorded.
            if (routingType != -1) {
                data.setProperty("rtTp", routingType);
            }
            data.setProperty("connTp", profileInfo.getVpnConnectionType());
            data.setProperty("prxAuth", profileInfo.isProxyAuthRequired());
            data.setProperty("chn", profileInfo.getChainingEnabled());
        }
    }

    private void setVpnInterface(String vendorName, Object extendedBinderService) {
        if (DBG) {
            StringBuilder sb = new StringBuilder();
            sb.append("setVpnInterface: vendorName value is ");
            sb.append(vendorName);
            sb.append("vpnInterface value is ");
            sb.append(extendedBinderService);
            Log.d("KnoxVpnEngineService", sb.toString());
        }
        ConcurrentHashMap<String, Object> concurrentHashMap = this.vpnInterfaceMap;
        // Null is swapped for NULL_OBJECT because put() on a ConcurrentHashMap throws on a null
        // value. A null vendorName would still throw, since keys cannot be null either.
        if (extendedBinderService == null) {
            extendedBinderService = NULL_OBJECT;
        }
        concurrentHashMap.put(vendorName, extendedBinderService);
    }
}
