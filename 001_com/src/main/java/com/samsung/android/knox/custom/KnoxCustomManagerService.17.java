package com.samsung.android.knox.custom;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.ConsumerIrManager;
import android.net.ConnectivityManager;
import android.net.EthernetDevInfo;
import android.net.EthernetManager;
import android.os.Binder;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.feature.SemCscFeature;
import java.util.HashMap;

/**
 * Binder service for Knox custom settings. Each setter enforces a permission for the caller and
 * persists values under "KNOX_CUSTOM" keyed by the calling uid, with the caller identity cleared.
 * It returns 0 on success or a negative code, and many failures keep the exception in
 * mPersistenceCause.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private final Context mContext;
    private EdmStorageProvider mEdmStorageProvider;
    private final KioskHandler mHandler;
    private LauncherConfigurationInternal mLauncherConfiguration;
    private Exception mPersistenceCause;
    private HashMap<Integer, IKnoxCustomManagerSystemUiCallback> mSystemUiCallbacks;

    @Override
    public int setEthernetConfiguration(int opMode, String ipAddr, String netmask, String dns, String route) {
        int callingUid = enforceSettingPermission();
        EthernetManager mgr = (EthernetManager) this.mContext.getSystemService("ethernet");
        if (mgr == null) {
            return -6;
        }
        if (!mgr.isAvailable()) {
            return -6;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            if (this.mContext.getSystemService("ethernet") == null) {
                return -6;
            }
            EthernetDevInfo ethInfo = new EthernetDevInfo();
            // The interface is always "eth0"; no other name is configured or stored.
            ethInfo.setIfName("eth0");
            // 0 is DHCP and clears all static fields. 1 is manual and needs every field non-null,
            // with ip and dns passing checkIpAddressString. Netmask and route are only
            // null-checked. Other modes return -43.
            if (opMode == 0) {
                ethInfo.setConnectMode("dhcp");
                ethInfo.setIpAddress(null);
                ethInfo.setRouteAddr(null);
                ethInfo.setDnsAddr(null);
                ethInfo.setNetMask(0);
            } else if (opMode != 1) {
                return -43;
            } else if (ipAddr == null || !checkIpAddressString(ipAddr) || netmask == null || dns == null || !checkIpAddressString(dns) || route == null) {
                return -50;
            } else {
                ethInfo.setConnectMode("manual");
                ethInfo.setIpAddress(ipAddr);
                ethInfo.setRouteAddr(route);
                ethInfo.setDnsAddr(dns);
                // The device receives the inverted form of netmask, but the string is stored
                // exactly as passed.
                ethInfo.setNetMask(invertNetMask(netmask));
            }
            // The device is reconfigured before persistence, so a storage failure returns -1 with
            // the new setting already applied.
            mgr.UpdateEthDevInfo(ethInfo);
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "ethernetConnectionType", opMode);
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "ethernetInterfaceName", "eth0");
            // In DHCP mode the static values are stored exactly as passed, including null.
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "ethernetStaticIpAddr", ipAddr);
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "ethernetStaticDfltRouter", route);
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "ethernetStaticDnsAddr", dns);
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "ethernetStaticNetMask", netmask);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    @Override
    public int setEthernetState(boolean enable) {
        int callingUid = enforceSettingPermission();
        EthernetManager mgr = (EthernetManager) this.mContext.getSystemService("ethernet");
        if (mgr == null) {
            return -6;
        }
        if (!mgr.isAvailable()) {
            return -6;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            // Stored before applying. Enabling maps to setUserDisabled(false).
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "ethernetState", enable);
            if (enable) {
                mgr.setUserDisabled(false);
                return 0;
            }
            mgr.setUserDisabled(true);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    @Override
    public int setExitUI(String packageName, String serviceName) {
        int callingUid = enforceProKioskPermission();
        // Both null clears the exit UI. If either is given, both must pass checkDotString.
        if ((packageName != null || serviceName != null) && (!checkDotString(packageName) || !checkDotString(serviceName))) {
            return -33;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "sealedExitUiPackage", packageName);
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "sealedExitUiClass", serviceName);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setExitUI() failed - persistence problem " + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    @Override
    public int setExtendedCallInfoState(boolean mode) {
        // Capability is checked before the permission, so a device without telephony or network
        // type 0 answers -6 to any caller. This check runs under the caller's identity.
        if (!this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony") && !((ConnectivityManager) this.mContext.getSystemService("connectivity")).isNetworkSupported(0)) {
            return -6;
        }
        int callingUid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "extendedCallInfoState", mode);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    @Override
    public int setFavoriteApp(String appID, int index) {
        enforceSystemPermission();
        // Identity is cleared before validation, so each early return restores it itself.
        long ident = Binder.clearCallingIdentity();
        if (!checkPackageName(appID)) {
            Binder.restoreCallingIdentity(ident);
            return -33;
        } else if (index >= getFavoriteAppsMaxCount() || index < 0) {
            Binder.restoreCallingIdentity(ident);
            return -50;
        } else {
            try {
                int result;
                String[] components = getPackageComponents(appID);
                // In home mode 0, every hotseat entry of the same package is removed first, so the
                // app appears only once. The first failed removal is returned immediately.
                if (getHomeScreenMode() == 0) {
                    result = -1;
                    for (int i = 0; i < getFavoriteAppsMaxCount(); i++) {
                        ComponentName hotSeatItem = this.mLauncherConfiguration.getHotseatItem(i);
                        if (hotSeatItem != null && appID.equals(hotSeatItem.getPackageName())) {
                            result = getLauncherConfigurationResult(this.mLauncherConfiguration.removeHotseatItem(i));
                            if (result != 0) {
                                return result;
                            }
                        }
                    }
                } else {
                    result = -1;
                }
                // With apps-button state 2, the occupancy probe uses slot max-2 instead of the
                // last slot.
                if (getAppsButtonState() == 2) {
                    String returnedPackage = getFavoriteApp(getFavoriteAppsMaxCount() - 2);
                    // A null probe places nothing and returns the earlier result, which is -1
                    // outside home mode 0. An empty probe means a free slot and places directly.
                    // Otherwise the item at index is removed before placing.
                    if (returnedPackage != null) {
                        if (returnedPackage.equals("")) {
                            result = getLauncherConfigurationResult(this.mLauncherConfiguration.setHotseatItem(index, new ComponentName(components[0], components[1])));
                        } else {
                            // The last slot is not cleared before placing in this mode.
                            if (index != getFavoriteAppsMaxCount() - 1) {
                                result = getLauncherConfigurationResult(this.mLauncherConfiguration.removeHotseatItem(index));
                            }
                            if (result == 0) {
                                result = getLauncherConfigurationResult(this.mLauncherConfiguration.setHotseatItem(index, new ComponentName(components[0], components[1])));
                            }
                        }
                    }
                } else {
                    String str = getFavoriteApp(getFavoriteAppsMaxCount() - 1);
                    if (str != null) {
                        if (str.equals("")) {
                            result = getLauncherConfigurationResult(this.mLauncherConfiguration.setHotseatItem(index, new ComponentName(components[0], components[1])));
                        } else {
                            result = getLauncherConfigurationResult(this.mLauncherConfiguration.removeHotseatItem(index));
                            if (result == 0) {
                                result = getLauncherConfigurationResult(this.mLauncherConfiguration.setHotseatItem(index, new ComponentName(components[0], components[1])));
                            }
                        }
                    }
                }
                return result;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                return -1;
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    @Override
    public int setFlightModeState(int state) {
        enforceSettingPermission();
        long idAfterClearingCallingId = Binder.clearCallingIdentity();
        // The restriction policy is read under the service identity. The caller identity is
        // restored before the argument check, and a fresh clear follows.
        boolean esdkFlightMode = getEDM().getRestrictionPolicy().isAirplaneModeAllowed();
        Binder.restoreCallingIdentity(idAfterClearingCallingId);
        if (!esdkFlightMode) {
            Log.w("KnoxCustomManagerService", "setFlightModeState() - eSDK flight mode disabled");
            return -7;
        } else if (state != 1 && state != 0) {
            return -43;
        } else {
            long ident = Binder.clearCallingIdentity();
            try {
                Settings.Global.putInt(this.mContext.getContentResolver(), "airplane_mode_on", state == 1 ? 1 : 0);
                // With VoLTE enabled, turning flight mode on sends the IMS broadcast and posts
                // message 2 to the handler after 1000 ms instead of the standard airplane-mode
                // broadcast. Turning it off always uses the standard broadcast.
                if (!SemCscFeature.getInstance().getBoolean("CscFeature_IMS_EnableVoLTE") || state != 1) {
                    Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
                    // 0x20000000 is Intent.FLAG_RECEIVER_REPLACE_PENDING, so a queued, undelivered
                    // airplane-mode broadcast is replaced by this one.
                    intent.addFlags(536870912);
                    int state2 = 0;
                    if (state == 1) {
                        state2 = 1;
                    }
                    intent.putExtra("state", state2);
                    // User -2 is UserHandle.USER_CURRENT, the foreground user.
                    this.mContext.sendBroadcastAsUser(intent, new UserHandle(-2));
                } else {
                    this.mContext.sendBroadcastAsUser(new Intent("com.sec.android.internal.ims.FLIGHT_MODE"), new UserHandle(-2));
                    Message msg = new Message();
                    msg.what = 2;
                    this.mHandler.sendMessageDelayed(msg, 1000);
                }
                return 0;
            } catch (Exception e) {
                Log.w("KnoxCustomManagerService", "setFlightModeState() failed" + e);
                return -1;
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    @Override
    public int setForceAutoShutDownState(int state) {
        int callingUid = enforceSystemPermission();
        if (state != 0 && state != 1 && state != 2) {
            return -43;
        }
        long ident = Binder.clearCallingIdentity();
        // The restriction is read under the service identity, so identity is restored by hand on
        // this early return.
        if (!getEDM().getRestrictionPolicy().isPowerOffAllowed()) {
            Log.w("KnoxCustomManagerService", "setForceAutoShutDownState() - eSDK isPowerOffAllowed() disabled");
            Binder.restoreCallingIdentity(ident);
            return -7;
        }
        try {
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "AutoShutDownState", state);
            if (state == 2) {
                // State 2 is persisted first, then the device is powered off at once, and the
                // result of powerOff is returned.
                return powerOff();
            }
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setForceAutoShutDownState() failed " + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    @Override
    public int setForceAutoStartUpState(int state) {
        int callingUid = enforceSystemPermission();
        if (state != 1 && state != 0) {
            return -43;
        }
        long ident = Binder.clearCallingIdentity();
        boolean desiredState = state == 1;
        try {
            PrivateKnoxCustom kcMgr = PrivateKnoxCustom.getInstance(this.mContext);
            // Persisted before PrivateKnoxCustom is updated. A failure there returns -1 with the
            // new value already stored.
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "AutoStartUpState", desiredState);
            kcMgr.setKnoxCustomAutoStartUp(desiredState);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setForceAutoStartUpState() failed " + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    @Override
    public int setGearNotificationState(boolean state) {
        int callingUid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "gearNotificationState", state);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    @Override
    public int setGpsState(boolean state) {
        enforceSettingPermission();
        long idAfterClearingCallingId = Binder.clearCallingIdentity();
        boolean esdkGps = getEDM().getLocationPolicy().isGPSStateChangeAllowed();
        Binder.restoreCallingIdentity(idAfterClearingCallingId);
        if (!esdkGps) {
            Log.w("KnoxCustomManagerService", "setGpsState() - eSDK GPS state change not allowed");
            return -7;
        }
        long idAfterClearingCallingId2 = Binder.clearCallingIdentity();
        try {
            // A failure here is only logged; the method still returns 0.
            Settings.Secure.setLocationProviderEnabled(this.mContext.getContentResolver(), "gps", state);
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setGpsState() failed " + e);
        }
        Binder.restoreCallingIdentity(idAfterClearingCallingId2);
        return 0;
    }

    @Override
    public int setHardKeyIntentMode(int state) {
        int callingUid = enforceProKioskPermission();
        if (state != 1 && state != 0) {
            return -43;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "hardKeyIntentMode", state);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    @Override
    public int setHardKeyIntentState(boolean state) {
        int mode = 0;
        int callingUid = enforceProKioskPermission();
        long ident = Binder.clearCallingIdentity();
        if (state) {
            // Shares the "hardKeyIntentMode" key with setHardKeyIntentMode. true stores 4, a value
            // that setHardKeyIntentMode itself never accepts (it only takes 0 or 1).
            mode = 4;
        }
        try {
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "hardKeyIntentMode", mode);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    @Override
    public int setHideNotificationMessages(int messages) {
        int callingUid = enforceProKioskPermission();
        // Only the five low bits (0..31) are accepted as notification types.
        if (messages > 31 || messages < 0) {
            Log.w("KnoxCustomManagerService", "setHideNotificationMessages() failed - Invalid Notifications type " + messages);
            return -50;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            int oldValue = getHideNotificationMessages();
            if (this.mSystemUiCallbacks == null) {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setHideNotificationMessages");
                return -1;
            }
            // An unchanged mask writes nothing and notifies no one. A missing callback map returns
            // -1 before anything is stored.
            if (messages != oldValue) {
                // Bit 4 is cleared before storing, so the stored mask can differ from what
                // callbacks receive: 31 is stored as 27 while every callback still gets 31.
                this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "notificationMessagesMask", messages & -5);
                for (Integer num : this.mSystemUiCallbacks.keySet()) {
                    IKnoxCustomManagerSystemUiCallback mCallback = this.mSystemUiCallbacks.get(num);
                    if (mCallback != null) {
                        mCallback.setHideNotificationMessages(messages);
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setHideNotificationMessages() failed - persistence problem " + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    @Override
    public int setHomeActivity(String activity) {
        int callingUid = enforceProKioskPermission();
        if (activity != null && !checkPackageName(activity)) {
            return -33;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            String oldHomeActivityName = getHomeActivity();
            if (!(oldHomeActivityName == null || oldHomeActivityName.isEmpty())) {
                // 47 is '/'. Stored values have the form "package/class", so "a.b/a.b.Home" stops
                // package "a.b". The old package is stopped even when the same activity is set
                // again.
                int idx = oldHomeActivityName.indexOf(47);
                if (idx != -1) {
                    oldHomeActivityName = oldHomeActivityName.substring(0, idx);
                    ActivityManager am = (ActivityManager) this.mContext.getSystemService("activity");
                    am.forceStopPackage(oldHomeActivityName);
                }
            }
            String str;
            EdmStorageProvider edmStorageProvider = this.mEdmStorageProvider;
            if (activity != null) {
                String[] components = getPackageComponents(activity);
                // Stored as "package/class", the form parsed above when the next home activity
                // replaces this one.
                str = components[0] + "/" + components[1];
            } else {
                str = null;
            }
            edmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "sealedHomeActivity", str);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setHomeActivity() failed - persistence problem " + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    @Override
    public int setHomeScreenMode(int mode) {
        int result;
        enforceSystemPermission();
        if (mode < 0 || mode > 1) {
            return -43;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            switch (mode) {
                case 0:
                    // Mode 0 maps to launcher home mode 2 and mode 1 to 3. The default branch
                    // cannot run after the range check.
                    result = getLauncherConfigurationResult(this.mLauncherConfiguration.switchHomeMode(2));
                    break;
                case 1:
                    result = getLauncherConfigurationResult(this.mLauncherConfiguration.switchHomeMode(3));
                    break;
                default:
                    result = 0;
                    break;
            }
            return result;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setHomeScreenMode() failed : " + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    @Override
    public int setInfraredState(boolean state) {
        int callingUid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            ConsumerIrManager manager = (ConsumerIrManager) this.mContext.getSystemService("consumer_ir");
            // A missing IR manager or emitter returns -6 without storing anything.
            if (manager == null || !manager.hasIrEmitter()) {
                return -6;
            }
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "infraredState", state);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }
}
