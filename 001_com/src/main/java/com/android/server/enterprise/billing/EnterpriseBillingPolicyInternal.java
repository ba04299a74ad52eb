/*
 * Enforces enterprise split-billing policy. Caller requests are checked, and profile-to-app,
 * profile-to-container and VPN bindings are recorded through EnterpriseBillingPolicyStorageHelper;
 * EnterpriseBillingEngine is then told to apply or withdraw each change. Public entry points take
 * the object lock and check the Binder calling uid against the profile's creator. They change
 * storage first and call the engine second, and they log a KnoxAnalyticsData event only after a
 * successful change. The ForCurrentContainer variants take the container from the calling uid and
 * run their storage work with the Binder identity cleared. The Internal lookups and the on
 * handlers serve system events, mostly by asking the engine to re-evaluate every profile; the
 * single instance comes from getInstance, whose constructor publishes the billing version and
 * dual-SIM flag as system properties.
 */
package com.android.server.enterprise.billing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.telephony.ServiceState;
import android.text.TextUtils;
import android.util.Log;

import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.analytics.KnoxAnalytics;
import com.samsung.android.knox.analytics.KnoxAnalyticsData;
import com.samsung.android.knox.net.billing.EnterpriseApn;
import com.samsung.android.knox.net.billing.EnterpriseBillingProfile;
import com.sec.enterprise.knox.EnterpriseContainerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton. Every public method synchronizes on the instance, so one request's
 * storage change, engine call and use of the shared mData record never interleave with another
 * request's.
 */
public class EnterpriseBillingPolicyInternal {
    /**
     * Short keys. CID, EBILLING_PROFILE_ID, APP_PKG_LIST, VPN_PROFILE_ID and VPN_PKG_NAME are the
     * analytics property names set in this class. Several methods write the literal strings "enb"
     * and "admUid", which equal ENABLE and ADMIN_UID, so renaming a constant does not change those
     * call sites.
     */
    public static final String ADMIN_PKG_NAME = "admPkgName ";
    public static final String ADMIN_UID = "admUid";
    public static final String APP_PKG_LIST = "pkgLst";
    public static final String CID = "cId";
    public static final String EBILLING_PROFILE = "prf";
    public static final String EBILLING_PROFILE_ID = "prfId";
    public static final String ENABLE = "enb";
    public static final String ENTIRE_CONTAINER = "Entire_Container";
    public static final String EVENT = "API:";
    /**
     * Feature name given to every KnoxAnalyticsData record built here, together with schema
     * version 1 and an event string formed as "API:" plus the operation name.
     */
    public static final String FEATURE = "KNOX_ENTERPRISE_BILLING";
    /**
     * Matched case-insensitively in onContainerAdminChanged; intents with any other action leave
     * that handler without doing anything.
     */
    private static final String INTENT_CONTAINER_ADMIN_CHANGED_ACTION = "enterprise.container.admin.changed";
    private static final int INVALID_ADMIN_UID = 0;
    private static final int NOTIFICATION_ID = 100001;
    public static final int SCHEMA_VERSION = 1;
    /**
     * Written once by the constructor, and only when the billing feature is supported, so the
     * version and dual-SIM flag can be read as system properties outside this object.
     */
    private static final String SYSTEM_PROP_BILLING = "sys.enterprise.billing.version";
    private static final String SYSTEM_PROP_BILLING_SUPPORT_DUALSIM = "sys.enterprise.billing.dualsim";
    private static final String TAG = "EnterpriseBillingPolicyInternal";
    public static final String VPN_PKG_NAME = "vpnPkgN";
    public static final String VPN_PROFILE_ID = "vpnPrfId";
    /**
     * Static and only ever set to true, in the constructor's default version branch;
     * isSplitBillingEnabledInternal reads it through isDualSimSupported.
     */
    private static boolean dualSimSupport = false;
    /**
     * Lazily created singleton, guarded by the class lock in getInstance.
     */
    private static EnterpriseBillingPolicyInternal ebpInternal = null;
    private EnterpriseBillingEngine ebEngine = null;
    private EnterpriseBillingPolicyStorageHelper ebpHelper = null;
    /**
     * Scratch analytics record, replaced by each logging call. It is only touched inside
     * synchronized blocks, so two concurrent calls cannot mix their properties.
     */
    private KnoxAnalyticsData mData = null;
    private Context mContext = null;

    /**
     * Builds the storage helper and obtains the engine instance. Then, only when the billing
     * feature is supported, it maps the SDK version to a billing version string and publishes that
     * string and the dual-SIM flag as system properties.
     */
    private EnterpriseBillingPolicyInternal(Context context) {
        this.ebpHelper = null;
        this.ebEngine = null;
        this.mData = null;
        this.mContext = context;
        this.ebpHelper = new EnterpriseBillingPolicyStorageHelper(this.mContext);
        this.ebEngine = EnterpriseBillingEngine.getInstance(this.mContext);
        StringBuilder append = new StringBuilder().append("EBPInternal Constructor called: ");
        boolean featureSupported = EnterpriseBillingPolicyFeatureMonitor.isEnterpriseBillingFeatureSupported();
        Log.v(TAG, append.append(featureSupported).toString());
        if (EnterpriseBillingPolicyFeatureMonitor.isEnterpriseBillingFeatureSupported()) {
            StringBuilder stringBuilder;
            String billingVersion = "";
            // For example, SDK 2.4.1 gives "1.1.0" and SDK 2.7 gives "1.2.0". Versions NONE
            // through 2.1 leave billingVersion at its initial value. Any constant not listed, such
            // as a newer SDK, takes the default branch, which gives "1.3.0" and turns dual-SIM
            // support on.
            switch (EnterpriseKnoxManager.getInstance().getVersion()) {
                case KNOX_ENTERPRISE_SDK_VERSION_2_2:
                case KNOX_ENTERPRISE_SDK_VERSION_2_3:
                    billingVersion = "1.0.0";
                    break;
                case KNOX_ENTERPRISE_SDK_VERSION_2_4:
                case KNOX_ENTERPRISE_SDK_VERSION_2_4_1:
                    billingVersion = "1.1.0";
                    break;
                case KNOX_ENTERPRISE_SDK_VERSION_2_5:
                case KNOX_ENTERPRISE_SDK_VERSION_2_5_1:
                case KNOX_ENTERPRISE_SDK_VERSION_2_6:
                case KNOX_ENTERPRISE_SDK_VERSION_2_7:
                case KNOX_ENTERPRISE_SDK_VERSION_2_7_1:
                    billingVersion = "1.2.0";
                    break;
                case KNOX_ENTERPRISE_SDK_VERSION_NONE:
                case KNOX_ENTERPRISE_SDK_VERSION_1_0:
                case KNOX_ENTERPRISE_SDK_VERSION_1_0_1:
                case KNOX_ENTERPRISE_SDK_VERSION_1_0_2:
                case KNOX_ENTERPRISE_SDK_VERSION_1_1_0:
                case KNOX_ENTERPRISE_SDK_VERSION_1_2_0:
                case KNOX_ENTERPRISE_SDK_VERSION_2_0:
                case KNOX_ENTERPRISE_SDK_VERSION_2_1:
                    break;
                default:
                    billingVersion = "1.3.0";
                    dualSimSupport = true;
                    break;
            }
            // Written in every supported case, including the early versions that keep
            // billingVersion unchanged, so the property matches this boot's mapping.
            SystemProperties.set(SYSTEM_PROP_BILLING, billingVersion);
            stringBuilder = new StringBuilder();
            Log.v(TAG, stringBuilder.append("SYSTEM_PROP_BILLING : ").append(SystemProperties.get(SYSTEM_PROP_BILLING, null)).toString());
            // Stored as the text "true" or "false", because system properties hold strings.
            SystemProperties.set(SYSTEM_PROP_BILLING_SUPPORT_DUALSIM, dualSimSupport ? "true" : "false");
            stringBuilder = new StringBuilder();
            Log.v(TAG, stringBuilder.append("SYSTEM_PROP_BILLING_SUPPORT_DUALSIM : ").append(SystemProperties.get(SYSTEM_PROP_BILLING_SUPPORT_DUALSIM, null)).toString());
        }
    }

    /**
     * Sets the profile's active flag in storage. Callers decide that this is the first mapping by
     * sampling isProfileAlreadyMapped before they add their own mapping.
     */
    private void activateSplitBillingIfFirstTime(String profileName) {
        this.ebpHelper.activateProfile(profileName, true);
    }

    /**
     * Clears the profile's active flag. Callers invoke it only after the engine disabled the
     * profile and isProfileAlreadyMapped reports that no mapping is left anywhere.
     */
    private void deactivateSplitBillingIfLastTime(String profileName) {
        this.ebpHelper.activateProfile(profileName, false);
    }

    /**
     * Unbinds each listed package in one container from its current profile, but only where the
     * given uid passes the helper's creator check for that profile. The result is the engine
     * outcome for the last package actually unbound, so false can follow an earlier success. Null,
     * unmapped or foreign-owned packages are skipped without failing the call.
     */
    private boolean disableProfileForAppsInternal(List<String> packageNames, int adminUid, int containerId) throws RemoteException {
        Log.v(TAG, "disableProfileForAppsInternal - start -  " + packageNames);
        boolean isDone = false;
        if (packageNames == null || packageNames.isEmpty()) {
            Log.v(TAG, "disableProfileForAppsInternal -error Invalid parameter- " + packageNames);
        } else {
            for (String packageName : packageNames) {
                if (packageName != null) {
                    // The profile is looked up per package, so a single call can unbind packages
                    // from several different profiles.
                    EnterpriseBillingProfile eProfile = this.ebpHelper.getProfileForApplication(packageName, containerId);
                    if (eProfile == null || !this.ebpHelper.isProfileValidForACreator(eProfile.getProfileName(), adminUid)) {
                        continue;
                    } else if (this.ebpHelper.removeApplicationFromProfile(packageName, containerId) > 0) {
                        isDone = this.ebEngine.disableApplicationOrContainer(eProfile.getProfileName());
                        // isProfileAlreadyMapped is asked after the removal, so split billing is
                        // deactivated only when this unbinding left nothing mapped on the device.
                        if (isDone && !this.ebpHelper.isProfileAlreadyMapped()) {
                            deactivateSplitBillingIfLastTime(eProfile.getProfileName());
                        }
                    }
                }
            }
        }
        Log.v(TAG, "disableProfileForAppsInternal - end - " + isDone);
        return isDone;
    }

    /**
     * Unbinds a whole container from its profile when the uid passes the creator check, then
     * disables the profile in the engine. The result is false if the container had no profile, the
     * check failed, no row was removed or the engine refused.
     */
    private boolean disableProfileForContainerInternal(int containerId, int adminUid) throws RemoteException {
        Log.v(TAG, "disableProfileForContainerInternal - start - " + containerId);
        boolean isDone = false;
        EnterpriseBillingProfile eProfile = this.ebpHelper.getProfileForContainer(containerId);
        if (eProfile != null && this.ebpHelper.isProfileValidForACreator(eProfile.getProfileName(), adminUid)) {
            Log.v(TAG, "disableProfileForContainerInternal - eprofile - " + eProfile);
            int rowsUpdated = this.ebpHelper.removeContainerFromProfile(containerId);
            Log.v(TAG, "disableProfileForContainerInternal - rowsupdated - " + rowsUpdated);
            if (rowsUpdated > 0) {
                if (eProfile != null) {
                    isDone = this.ebEngine.disableApplicationOrContainer(eProfile.getProfileName());
                    if (isDone && !this.ebpHelper.isProfileAlreadyMapped()) {
                        deactivateSplitBillingIfLastTime(eProfile.getProfileName());
                    }
                }
            }
        }
        Log.v(TAG, "disableProfileForContainerInternal - end - " + isDone);
        return isDone;
    }

    /**
     * Binds packages in one container to a profile after the creator check. A package already
     * bound to any profile in that container is skipped rather than moved, and each successful add
     * is followed by an engine enable.
     */
    private boolean enableProfileForAppsInternal(String profileName, List<String> packageNames, int adminUid, int containerId) throws RemoteException {
        Log.v(TAG, "enableProfileForAppsInternal - start -  " + profileName + ", " + packageNames);
        boolean isDone = false;
        // Sampled once before any add, so every package in this call sees the state from before
        // the call. With no prior mapping, the first successful enable activates split billing,
        // and each later success in the same call activates the same profile again.
        boolean isProfileAlreadyMapped = this.ebpHelper.isProfileAlreadyMapped();
        Log.v(TAG, "enableProfileForAppsInternal - isProfileAlreadyMapped -  " + isProfileAlreadyMapped);
        // A null or empty name, a null or empty list, or a failed creator check ends the call with
        // false before anything is stored.
        if (profileName == null || profileName.length() <= 0 || packageNames == null || packageNames.size() <= 0 || !this.ebpHelper.isProfileValidForACreator(profileName, adminUid)) {
            Log.v(TAG, "enableProfileForAppsInternal - Error Invalid parameter- " + profileName + ", " + packageNames);
        } else {
            for (String packageName : packageNames) {
                if (packageName != null && this.ebpHelper.getProfileForApplication(packageName, containerId) == null) {
                    // isProfileAvailable is checked again for every package, and the engine is
                    // told after each row added. The returned flag reflects the last package that
                    // reached the engine.
                    if (this.ebpHelper.isProfileAvailable(profileName) && this.ebpHelper.addApplicationToProfile(packageName, profileName, adminUid, containerId) > 0) {
                        isDone = this.ebEngine.enableApplicationOrContainer(profileName);
                        if (isDone && !isProfileAlreadyMapped) {
                            activateSplitBillingIfFirstTime(profileName);
                        }
                    }
                }
            }
        }
        Log.v(TAG, "enableProfileForAppsInternal - end - " + isDone);
        return isDone;
    }

    /**
     * Binds an entire container to a profile after the creator check. A container that already has
     * a profile is left untouched, and false is returned.
     */
    private boolean enableProfileForContainerInternal(String profileName, int containerId, int adminUid) throws RemoteException {
        Log.v(TAG, "enableProfileForContainerInternal - start - " + profileName + " , " + containerId);
        boolean isDone = false;
        if (profileName == null || this.ebpHelper.isProfileValidForACreator(profileName, adminUid)) {
            boolean isProfileAlreadyMapped = this.ebpHelper.isProfileAlreadyMapped();
            Log.v(TAG, "enableProfileForContainerInternal - isProfileAlreadyMapped -  " + isProfileAlreadyMapped);
            if (this.ebpHelper.getProfileForContainer(containerId) == null) {
                if (this.ebpHelper.isProfileAvailable(profileName)) {
                    int rowsUpdated = this.ebpHelper.addContainerToProfile(containerId, profileName, adminUid);
                    Log.v(TAG, "enableProfileForContainerInternal - ebpHelper updated - " + rowsUpdated);
                    // Any row count of zero or more is accepted here, and the engine is then asked
                    // to enable the profile.
                    if (rowsUpdated > -1) {
                        isDone = this.ebEngine.enableApplicationOrContainer(profileName);
                        // If the engine refuses, the container row is removed again, so storage
                        // does not record a binding that the engine is not applying.
                        if (!isDone) {
                            Log.v(TAG, "enableProfileForContainerInternal - reverted the entry - " + this.ebpHelper.removeContainerFromProfile(containerId));
                        }
                        Log.v(TAG, "enableProfileForContainerInternal - ebEngine updated - " + isDone);
                        // Activation uses the mapping state sampled before the add, so it happens
                        // only when this container is the first mapping on the device.
                        if (isDone && !isProfileAlreadyMapped) {
                            activateSplitBillingIfFirstTime(profileName);
                        }
                    }
                }
            }
            Log.v(TAG, "enableProfileForContainerInternal - end - " + isDone);
            return isDone;
        }
        return false;
    }

    /**
     * Looks up an owner uid through EdmStorageProvider, using the Binder calling uid as given;
     * callerInfo is only logged.
     */
    private int getAdminUid(ContextInfo callerInfo) {
        Log.v(TAG, "getAdminuid start : " + callerInfo);
        int uid = Binder.getCallingUid();
        Log.v(TAG, "getAdminuid start, user ID : " + uid);
        int adminUid = new EdmStorageProvider(this.mContext).getMUMContainerOwnerUid(uid);
        Log.v(TAG, "getAdminUid: " + adminUid);
        return adminUid;
    }

    /**
     * Converts the calling uid to its user id, for example uid 1010123 gives user 10. It then
     * returns the owner uid that EdmStorageProvider records for that user.
     */
    private int getAdminUidForContainer(int callingUid) {
        Log.v(TAG, "getAdminUidForContainer start : " + callingUid);
        int userId = UserHandle.getUserId(callingUid);
        Log.v(TAG, "getAdminUidForContainer start, user ID : " + userId);
        int adminUid = new EdmStorageProvider(this.mContext).getMUMContainerOwnerUid(userId);
        Log.v(TAG, "getAdminUidForContainer: " + adminUid);
        return adminUid;
    }

    /**
     * Returns the shared instance, creating it on the first call under the class lock. A null
     * context returns null even when the instance already exists, and the first non-null context
     * is kept for the life of the process.
     */
    public static EnterpriseBillingPolicyInternal getInstance(Context context) {
        synchronized (EnterpriseBillingPolicyInternal.class) {
            if (context != null) {
                if (ebpInternal == null) {
                    ebpInternal = new EnterpriseBillingPolicyInternal(context);
                }
                Log.v(TAG, " ebpInternal - " + ebpInternal);
                return ebpInternal;
            }
            return null;
        }
    }

    /**
     * Package broadcasts carry a package URI whose scheme-specific part is the package name; for
     * example, package:com.example.app gives com.example.app. Null data gives null.
     */
    private String getPackageName(Uri uri) {
        String packageName = null;
        if (uri != null) {
            return uri.getSchemeSpecificPart();
        }
        return packageName;
    }

    /**
     * Looks the VPN profile up in VpnProfileConfig by name and returns its id for analytics, or -1
     * when there is no such entry.
     */
    private int getVpnProfileId(String vpnProfileName) {
        int vpnProfileId = -1;
        VpnProfileInfo profile = VpnProfileConfig.getInstance().getProfileEntry(vpnProfileName);
        if (profile != null) {
            vpnProfileId = profile.getProfileId();
            Log.d(TAG, "getVpnProfileId : vpnProfileId = " + vpnProfileId);
        }
        return vpnProfileId;
    }

    /**
     * Container id 0 counts as available without any lookup; every other id is checked with
     * EnterpriseContainerManager.doesContainerExists.
     */
    private boolean isContainerAvailable(int containerID) {
        if (containerID != 0) {
            return EnterpriseContainerManager.doesContainerExists(containerID);
        }
        return true;
    }

    /**
     * Adds the caller uid and, when a profile name is given, the profile's stored id to an
     * analytics record. The per-app and container calls pass null for the name, so they omit the
     * id.
     */
    private void setProfileProperties(KnoxAnalyticsData data, ContextInfo info, String profileName) {
        if (info != null) {
            data.setProperty("admUid", info.mCallerUid);
        }
        if (profileName != null && profileName.length() > 0) {
            data.setProperty(EBILLING_PROFILE_ID, this.ebpHelper.getProfileID(profileName));
        }
    }

    /**
     * Writes the on/off flag and returns whether any row changed. When a row changed, the engine
     * is told through turnOn with the name alone, in both directions, so the call carries no
     * on/off value.
     */
    private boolean turn(String profileName, boolean turnOn) {
        int rowsUpdated = this.ebpHelper.turnOnProfile(profileName, turnOn);
        if (profileName != null && rowsUpdated > 0) {
            this.ebEngine.turnOn(profileName);
        }
        if (rowsUpdated > 0) {
            return true;
        }
        return false;
    }

    /**
     * Activates or deactivates a profile that the caller created and has a mapping for. The engine
     * hears about the status change, and the analytics event with enb 1 or 0 is logged, only when
     * storage reports success.
     */
    public boolean activateProfile(ContextInfo callerInfo, String profileName, boolean activate) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "activateProfile - start - " + profileName + " : " + activate);
            isDone = false;
            // A null callerInfo or an empty name is rejected; callerInfo itself is used only for
            // this check and for analytics.
            if (callerInfo != null && profileName != null && profileName.length() > 0) {
                int callingUid = Binder.getCallingUid();
                // Both checks use the Binder calling uid rather than anything in callerInfo, so
                // the identity comes from the IPC layer.
                if (this.ebpHelper.isProfileValidForACreator(profileName, callingUid) && this.ebpHelper.isMappingExists(profileName, callingUid)) {
                    isDone = this.ebpHelper.activateProfile(profileName, activate);
                    Log.v(TAG, "activateProfile - policy set");
                    if (isDone) {
                        this.ebEngine.profileActivationStatusChanged(profileName);
                    }
                }
            } else {
                Log.v(TAG, "activateProfile - Error invalid parameter- " + callerInfo + ", " + profileName);
            }
            Log.v(TAG, "activateProfile - end - " + isDone);
            if (isDone) {
                int enabled;
                try {
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:activateProfile");
                    setProfileProperties(this.mData, callerInfo, profileName);
                    KnoxAnalyticsData knoxAnalyticsData = this.mData;
                    String property = "enb";
                    if (activate) {
                        enabled = 1;
                    } else {
                        enabled = 0;
                    }
                    knoxAnalyticsData.setProperty(property, enabled);
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return isDone;
    }

    /**
     * Stores a new profile owned by the calling uid after its name and contents pass validation.
     * The result is true exactly when the helper reports at least one row added.
     */
    public boolean addProfile(ContextInfo callerInfo, EnterpriseBillingProfile eProfile) {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "addProfile -start " + eProfile);
            int rowsUpdated = 0;
            if (callerInfo != null) {
                int uid = Binder.getCallingUid();
                if (eProfile == null || !eProfile.isProfileNameValid() || !eProfile.isProfileValid()) {
                    Log.v(TAG, "addProfile - failed for " + eProfile);
                } else {
                    Log.v(TAG, "addProfile - " + eProfile.getProfileName() + ", " + eProfile.getApnsFromProfile() + ", " + uid);
                    // The calling uid fills both uid arguments of the helper.
                    rowsUpdated = this.ebpHelper.addProfile(eProfile, uid, uid);
                }
            } else {
                Log.v(TAG, "addProfile - Error, invalid input parameter- " + callerInfo + ", " + eProfile);
            }
            Log.v(TAG, "addProfile number of rows updated- " + rowsUpdated);
            // isDone starts true and is cleared below when no row was added, so the analytics
            // event only follows a real insert. eProfile is non-null at that point, because rows
            // are counted only after the null check.
            isDone = true;
            if (rowsUpdated > 0) {
                try {
                    String profileName = eProfile.getProfileName();
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:createProfile");
                    setProfileProperties(this.mData, callerInfo, profileName);
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
            if (rowsUpdated <= 0) {
                isDone = false;
            }
        }
        return isDone;
    }

    /**
     * Creates a profile on behalf of the calling app's container, passing the container owner uid
     * and the calling uid to the helper. The calling uid is captured before clearCallingIdentity,
     * because after clearing, Binder reports this process's own identity.
     */
    public boolean addProfileForCurrentContainer(EnterpriseBillingProfile eProfile) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            if (eProfile != null) {
                Log.v(TAG, "addProfileForCurrentContainer : start : " + eProfile.getProfileName() + ", " + eProfile.getApnsFromProfile());
            }
            int rowsUpdated = 0;
            Log.v(TAG, "addProfileForCurrentContainer -uid before : " + Binder.getCallingUid() + ", pid before" + Binder.getCallingPid());
            int uid = Binder.getCallingUid();
            Log.v(TAG, "uid is: " + uid);
            long token = Binder.clearCallingIdentity();
            Log.v(TAG, "addProfileForCurrentContainer -Binder.clearCallingIdentity(): " + token);
            Log.v(TAG, "addProfileForCurrentContainer -uid after : " + Binder.getCallingUid() + ", pid after" + Binder.getCallingPid());
            try {
                int adminUid = getAdminUidForContainer(uid);
                if (!(eProfile == null || !eProfile.isProfileValid())) {
                    Log.v(TAG, "admin uid is " + adminUid);
                    rowsUpdated = this.ebpHelper.addProfileforCurrentcontainer(eProfile, adminUid, uid);
                }
            } finally {
                // Restored in finally, so an exception from the owner lookup or from storage still
                // puts the thread back on the caller's identity.
                Binder.restoreCallingIdentity(token);
            }
            Log.v(TAG, "addProfileForCurrentContainer end : " + rowsUpdated);
            if (rowsUpdated > 0) {
                isDone = true;
            } else {
                isDone = false;
            }
        }
        return isDone;
    }

    /**
     * Binds a named VPN profile and its package to a billing profile in callerInfo's container. An
     * empty VPN package returns false at once, without analytics; on success the engine is told
     * that the profile's mappings changed.
     */
    public boolean addVpnToBillingProfile(ContextInfo callerInfo, String profileName, String vpnProfileName, String vpnPackageName) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            int containerID;
            Log.v(TAG, "addVpnToBillingProfile - start " + profileName + " " + vpnProfileName + " " + vpnPackageName);
            isDone = false;
            boolean isContainerHeld = false;
            if (callerInfo != null) {
                containerID = callerInfo.mContainerId;
                int callerUid = Binder.getCallingUid();
                Log.v(TAG, "addVpnToBillingProfile -callerUid- " + callerUid + ", containerId- " + containerID);
                if (vpnPackageName == null || vpnPackageName.length() == 0) {
                    Log.v(TAG, "addVpnToBillingProfile - Invalid Vpn package");
                    return false;
                } else if (!(TextUtils.isEmpty(profileName) || TextUtils.isEmpty(vpnProfileName) || !isContainerAvailable(containerID) || !this.ebpHelper.isProfileValidForACreator(profileName, callerUid))) {
                    isDone = this.ebpHelper.addVpnProfile(profileName, vpnProfileName, vpnPackageName, containerID, callerUid);
                    Log.v(TAG, "addVpnToBillingProfile -return value- " + isDone);
                    if (isDone) {
                        this.ebEngine.informMappingChanged(profileName);
                    }
                    // Set whenever this branch runs. isDone can only become true here, so every
                    // logged event reports callerInfo's container id rather than 0.
                    isContainerHeld = true;
                }
            } else {
                Log.v(TAG, "addVpnToBillingProfile - Error invcalid parameter- " + callerInfo);
            }
            Log.v(TAG, "addVpnToBillingProfile - end");
            if (isDone) {
                try {
                    containerID = 0;
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:bindVpnToProfile");
                    setProfileProperties(this.mData, callerInfo, profileName);
                    KnoxAnalyticsData knoxAnalyticsData = this.mData;
                    if (isContainerHeld) {
                        containerID = callerInfo.mContainerId;
                    }
                    knoxAnalyticsData.setProperty(CID, containerID);
                    this.mData.setProperty(VPN_PROFILE_ID, getVpnProfileId(vpnProfileName));
                    this.mData.setProperty(VPN_PKG_NAME, vpnPackageName);
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return isDone;
    }

    /**
     * The container is the user id of the calling uid. The creator check uses the calling uid,
     * while storage records the container owner uid.
     */
    public boolean addVpnToBillingProfileForCurrentContainer(String profileName, String vpnProfileName, String vpnPackageName) throws RemoteException {
        synchronized (this) {
            int callerUid = Binder.getCallingUid();
            int containerID = UserHandle.getUserId(callerUid);
            Log.v(TAG, "addVpnToBillingProfileForCurrentContainer - start " + profileName + " " + vpnProfileName + " " + vpnPackageName + " " + containerID);
            boolean isDone = false;
            long token = Binder.clearCallingIdentity();
            // This early return comes after clearCallingIdentity but outside the try block, so the
            // identity is restored by hand before returning.
            if (vpnPackageName == null) {
                Binder.restoreCallingIdentity(token);
                Log.v(TAG, "addVpnToBillingProfileForCurrentContainer - Invalid Vpn package");
                return false;
            }
            int adminUid = getAdminUidForContainer(callerUid);
            try {
                if (!(TextUtils.isEmpty(profileName) || TextUtils.isEmpty(vpnProfileName) || vpnPackageName == null || !isContainerAvailable(containerID) || !this.ebpHelper.isProfileValidForACreator(profileName, callerUid))) {
                    isDone = this.ebpHelper.addVpnProfile(profileName, vpnProfileName, vpnPackageName, containerID, adminUid);
                    Log.v(TAG, "addVpnToBillingProfileForCurrentContainer -return value- " + isDone);
                    if (isDone) {
                        this.ebEngine.informMappingChanged(profileName);
                    }
                }
            } finally {
                Binder.restoreCallingIdentity(token);
            }
            Log.v(TAG, "addVpnToBillingProfileForCurrentContainer - end,returnValue" + isDone);
            return isDone;
        }
    }

    /**
     * Stores the roaming permission for a profile the caller created. In that branch the engine is
     * then asked to re-apply the profile's roaming setting, even when no row changed. Only a real
     * change returns true and logs analytics.
     */
    public boolean allowRoaming(ContextInfo callerInfo, String profileName, boolean enable) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "allowRoaming");
            isDone = false;
            if (callerInfo != null) {
                if (!(profileName == null || profileName.length() <= 0 || !this.ebpHelper.isProfileValidForACreator(profileName, Binder.getCallingUid()))) {
                    if (this.ebpHelper.allowRoaming(profileName, enable) > 0) {
                        isDone = true;
                    } else {
                        isDone = false;
                    }
                    this.ebEngine.allowRoaming(profileName);
                }
            } else {
                Log.v(TAG, "allowRoaming- Error invalid parameter- " + callerInfo + ", " + profileName);
            }
            if (isDone) {
                int enabled;
                try {
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:allowRoaming");
                    setProfileProperties(this.mData, callerInfo, profileName);
                    KnoxAnalyticsData knoxAnalyticsData = this.mData;
                    String property = "enb";
                    if (enable) {
                        enabled = 1;
                    } else {
                        enabled = 0;
                    }
                    knoxAnalyticsData.setProperty(property, enabled);
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return isDone;
    }

    /**
     * Applies only to profiles that currently have at least one app or container mapping. The
     * engine is asked to re-apply Wi-Fi handling right after the store, and nothing is returned to
     * the caller.
     */
    public void allowWifiFallback(ContextInfo callerInfo, String profileName, boolean allow) throws RemoteException {
        synchronized (this) {
            Log.v(TAG, "allowWifiFallback- start -");
            if (callerInfo != null) {
                int callerUid = Binder.getCallingUid();
                if (!(profileName == null || profileName.length() <= 0 || !this.ebpHelper.isProfileValidForACreator(profileName, callerUid) || !this.ebpHelper.hasMappings(profileName))) {
                    this.ebpHelper.allowWifiFallback(profileName, allow);
                    this.ebEngine.allowOnWifi(profileName);
                }
            } else {
                Log.v(TAG, "allowWifiFallback- Error invalid parameter-" + callerInfo + ", " + profileName);
            }
            Log.v(TAG, "allowWifiFallback- end -");
        }
    }

    /**
     * Tears a profile down without a caller check. It resets the active enterprise APN to the
     * profile's default APN type when both are known, removes every mapping, disables the profile
     * in the engine, and clears its active flag if no mapping remains on the device.
     * onContainerAdminChanged calls it before deleting the profile record.
     */
    public void deactivateEnterpriseBillingInternal(String profileName) {
        synchronized (this) {
            Log.v(TAG, "- deactivateEnterpriseBilling - profile  " + profileName);
            EnterpriseApn eapn = this.ebpHelper.getActiveApnForProfile(profileName);
            String defaultApnType = this.ebpHelper.getDefaultApnType(profileName);
            Log.v(TAG, "- deactivateeEnterpriseBilling - defaultApnType -  " + defaultApnType + ", eapn = " + eapn);
            // The APN is reset first, using values read before the mappings are removed.
            if (!(defaultApnType == null || eapn == null)) {
                EnterpriseBillingTelephonyInterface.updateApnType(this.mContext, eapn, defaultApnType);
            }
            int rowsUpdated = this.ebpHelper.removeProfileMapping(profileName);
            boolean isDone = this.ebEngine.disableApplicationOrContainer(profileName);
            Log.v(TAG, "- deactivateEnterpriseBilling - removed profile mapping  " + rowsUpdated);
            Log.v(TAG, "- deactivateEnterpriseBilling - isDone  " + isDone);
            if (isDone && !this.ebpHelper.isProfileAlreadyMapped()) {
                deactivateSplitBillingIfLastTime(profileName);
            }
        }
    }

    /**
     * Removes all mappings of a profile the caller created. The engine is called only when at
     * least one row went, and split billing is deactivated once nothing is mapped anywhere; no
     * analytics event is logged.
     */
    public boolean disableProfile(ContextInfo callerInfo, String profileName) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "disableProfile - start - " + profileName);
            isDone = false;
            if (callerInfo != null) {
                int uid = Binder.getCallingUid();
                if (!(profileName == null || profileName.length() <= 0 || !this.ebpHelper.isProfileValidForACreator(profileName, uid))) {
                    int rowsUpdated = this.ebpHelper.removeProfileMapping(profileName);
                    if (rowsUpdated > 0) {
                        isDone = this.ebEngine.disableApplicationOrContainer(profileName);
                        if (isDone && !this.ebpHelper.isProfileAlreadyMapped()) {
                            deactivateSplitBillingIfLastTime(profileName);
                        }
                    }
                }
            } else {
                Log.v(TAG, "disableProfile - Error Invalid parameter - " + callerInfo + ", " + profileName);
            }
            Log.v(TAG, "disableProfile - end - " + isDone);
        }
        return isDone;
    }

    /**
     * Unbinds packages in callerInfo's container. For ids that SemPersonaManager.isKnoxId accepts,
     * the container must exist and the helper must allow the operation; other ids go straight to
     * disableProfileForAppsInternal.
     */
    public boolean disableProfileForApps(ContextInfo callerInfo, List<String> packageNames) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "disableProfileForApps - start -  " + packageNames);
            isDone = false;
            boolean isContainerHeld = false;
            if (callerInfo == null || packageNames == null || packageNames.isEmpty()) {
                Log.v(TAG, "disableProfileForApps - Error invalid parameter - " + callerInfo + ", " + packageNames);
            } else {
                int uid = Binder.getCallingUid();
                int containerID = callerInfo.mContainerId;
                if (SemPersonaManager.isKnoxId(containerID)) {
                    isContainerHeld = true;
                    if (isContainerAvailable(containerID) && this.ebpHelper.isContainerOperationAllowed(callerInfo, containerID)) {
                        isDone = disableProfileForAppsInternal(packageNames, uid, containerID);
                    }
                } else {
                    isDone = disableProfileForAppsInternal(packageNames, uid, containerID);
                }
            }
            Log.v(TAG, "disableProfileForApps - end - " + isDone);
            if (isDone) {
                try {
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:unbindAppsFromProfile");
                    setProfileProperties(this.mData, callerInfo, null);
                    KnoxAnalyticsData knoxAnalyticsData = this.mData;
                    // Only the isKnoxId path sets isContainerHeld, so the other path logs
                    // container 0 even when callerInfo carries a different id.
                    int containerID = isContainerHeld ? callerInfo.mContainerId : 0;
                    knoxAnalyticsData.setProperty(CID, containerID);
                    // Sorts the caller's list in place and joins it with commas; for example, [b,
                    // a, c] is logged as "a,b,c". The list is non-empty here, because empty input
                    // never sets isDone.
                    Collections.sort(packageNames);
                    StringBuffer sb = new StringBuffer(packageNames.get(0));
                    for (int i = 1; i < packageNames.size(); i++) {
                        sb.append("," + packageNames.get(i));
                    }
                    this.mData.setProperty(APP_PKG_LIST, sb.toString());
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return isDone;
    }

    /**
     * Unbinds callerInfo's container from whatever profile it uses, provided the container exists
     * and the helper allows the operation. The analytics event reuses the unbind-apps event name
     * and adds the container id.
     */
    public boolean disableProfileForContainer(ContextInfo callerInfo) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "disableProfileForContainer - start - ");
            isDone = false;
            boolean isContainerHeld = false;
            if (callerInfo != null) {
                int containerID = callerInfo.mContainerId;
                int callerUid = Binder.getCallingUid();
                Log.v(TAG, "disableProfileForContainer -" + containerID + " - " + callerUid);
                if (isContainerAvailable(containerID) && this.ebpHelper.isContainerOperationAllowed(callerInfo, containerID)) {
                    isContainerHeld = true;
                    isDone = disableProfileForContainerInternal(containerID, callerUid);
                }
            } else {
                Log.v(TAG, "disableProfileForContainer - Error Invalid parameter - " + callerInfo);
            }
            Log.v(TAG, "disableProfileForContainer - end - " + isDone);
            if (isDone) {
                int containerId;
                try {
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:unbindAppsFromProfile");
                    setProfileProperties(this.mData, callerInfo, null);
                    KnoxAnalyticsData knoxAnalyticsData = this.mData;
                    if (isContainerHeld) {
                        containerId = callerInfo.mContainerId;
                    } else {
                        containerId = 0;
                    }
                    knoxAnalyticsData.setProperty(CID, containerId);
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return isDone;
    }

    /**
     * Does the same unbinding as disableProfileForContainerInternal, but the container is the
     * calling uid's user id, the creator check uses the calling uid, and the storage work runs
     * with the Binder identity cleared.
     */
    public boolean disableProfileForCurrentContainer() throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "disableProfileForCurrentContainer - start - ");
            isDone = false;
            int callingUid = Binder.getCallingUid();
            int containerID = UserHandle.getUserId(callingUid);
            Log.v(TAG, "disableProfileForCurrentContainer - containerID " + containerID);
            Log.v(TAG, "uid is: " + callingUid);
            long token = Binder.clearCallingIdentity();
            Log.v(TAG, "disableProfileForCurrentContainer - Binder.clearCallingIdentity(): " + token);
            Log.v(TAG, "disableProfileForCurrentContainer - uid after : " + Binder.getCallingUid() + ", pid after" + Binder.getCallingPid());
            try {
                if (isContainerAvailable(containerID)) {
                    EnterpriseBillingProfile eProfile = this.ebpHelper.getProfileForContainer(containerID);
                    StringBuilder sb;
                    if (eProfile != null && this.ebpHelper.isProfileValidForACreator(eProfile.getProfileName(), callingUid)) {
                        sb = new StringBuilder();
                        Log.v(TAG, sb.append("disableProfileForCurrentContainer - eprofile - ").append(eProfile).toString());
                        int rowsUpdated = this.ebpHelper.removeContainerFromProfile(containerID);
                        sb = new StringBuilder();
                        Log.v(TAG, sb.append("disableProfileForCurrentContainer - rowsupdated - ").append(rowsUpdated).toString());
                        if (rowsUpdated > 0 && eProfile != null) {
                            isDone = this.ebEngine.disableApplicationOrContainer(eProfile.getProfileName());
                            if (isDone && !this.ebpHelper.isProfileAlreadyMapped()) {
                                deactivateSplitBillingIfLastTime(eProfile.getProfileName());
                            }
                        }
                    }
                }
            } finally {
                Binder.restoreCallingIdentity(token);
            }
            Log.v(TAG, "disableProfileForCurrentContainer - end - " + isDone);
        }
        return isDone;
    }

    /**
     * Binds packages to a profile in callerInfo's container, and refuses outright while some other
     * profile is active. In an isKnoxId container already bound as a whole to this profile, the
     * call returns true without adding per-app rows.
     */
    public boolean enableProfileForApps(ContextInfo callerInfo, String profileName, List<String> packageNames) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "enableProfileForApps - start -  " + profileName + ", " + packageNames);
            isDone = false;
            int containerID = 0;
            boolean isContainerHeld = false;
            if (callerInfo == null || profileName == null || profileName.length() <= 0 || packageNames == null || packageNames.isEmpty()) {
                Log.v(TAG, "enableProfileForApps - Invalid parameter - " + callerInfo + ", " + profileName + ", " + packageNames);
            } else {
                int uid = Binder.getCallingUid();
                containerID = callerInfo.mContainerId;
                if (!this.ebpHelper.isSomeOtherProfileActive(profileName)) {
                    if (SemPersonaManager.isKnoxId(containerID)) {
                        if (isContainerAvailable(containerID) && this.ebpHelper.isContainerOperationAllowed(callerInfo, containerID)) {
                            List<Integer> containersForProfile = this.ebpHelper.getContainersUsingProfile(profileName);
                            // A null list from the helper is treated like an empty one; for
                            // example, a profile with no container bindings goes on to the per-app
                            // path.
                            if (containersForProfile == null || !containersForProfile.contains(Integer.valueOf(containerID))) {
                                isDone = enableProfileForAppsInternal(profileName, packageNames, uid, containerID);
                            } else {
                                isDone = true;
                                isContainerHeld = true;
                            }
                        }
                    } else {
                        isDone = enableProfileForAppsInternal(profileName, packageNames, uid, containerID);
                    }
                }
            }
            Log.v(TAG, "enableProfileForApps - end - " + isDone);
            if (isDone) {
                try {
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:bindAppsToProfile");
                    setProfileProperties(this.mData, callerInfo, profileName);
                    KnoxAnalyticsData knoxAnalyticsData = this.mData;
                    // CID holds the container id only in the already-bound case; per-app bindings
                    // log 0.
                    containerID = isContainerHeld ? callerInfo.mContainerId : 0;
                    knoxAnalyticsData.setProperty(CID, containerID);
                    Collections.sort(packageNames);
                    StringBuffer sb = new StringBuffer(packageNames.get(0));
                    for (int i = 1; i < packageNames.size(); i++) {
                        sb.append("," + packageNames.get(i));
                    }
                    this.mData.setProperty(APP_PKG_LIST, sb.toString());
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return isDone;
    }

    /**
     * Binds callerInfo's whole container to a profile. Per-app bindings of that profile in the
     * container are removed first, so the container-wide row replaces them. The removal happens
     * even when the isSomeOtherProfileActive check that follows then blocks the enable.
     */
    public boolean enableProfileForContainer(ContextInfo callerInfo, String profileName) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "enableProfileForContainer - start - " + profileName);
            isDone = false;
            boolean isContainerHeld = false;
            if (callerInfo != null && profileName != null && profileName.length() > 0) {
                int callerUid = Binder.getCallingUid();
                int containerId = callerInfo.mContainerId;
                Log.v(TAG, "enableProfileForContainer - containerId -  " + containerId);
                Log.v(TAG, "enableProfileForContainer - callerUid -  " + callerUid);
                if (isContainerAvailable(containerId) && this.ebpHelper.isContainerOperationAllowed(callerInfo, containerId)) {
                    isContainerHeld = true;
                    Map<Integer, List<String>> appMap = this.ebpHelper.getApplicationsUsingProfile(profileName);
                    Log.v(TAG, " - enableProfileForContainer - appMap - " + appMap);
                    if (!(appMap == null || appMap.isEmpty())) {
                        // The map is keyed by container id. A container with no per-app rows gives
                        // null, which disableProfileForAppsInternal rejects as invalid without
                        // changing anything.
                        List<String> perAppsForContainer = (List) appMap.get(Integer.valueOf(containerId));
                        Log.v(TAG, "enableProfileForContainer - disable perApp for Container -  " + containerId + " : " + perAppsForContainer);
                        disableProfileForAppsInternal(perAppsForContainer, callerUid, containerId);
                    }
                    if (!this.ebpHelper.isSomeOtherProfileActive(profileName)) {
                        isDone = enableProfileForContainerInternal(profileName, containerId, callerUid);
                    }
                }
            } else {
                Log.v(TAG, "enableProfileForContainer - Invalid parameter - " + callerInfo + ", " + profileName);
            }
            Log.v(TAG, "enableProfileForContainer - end - " + isDone);
            if (isDone) {
                int containerId = 0;
                try {
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:bindAppsToProfile");
                    setProfileProperties(this.mData, callerInfo, profileName);
                    KnoxAnalyticsData knoxAnalyticsData = this.mData;
                    if (isContainerHeld) {
                        containerId = callerInfo.mContainerId;
                    }
                    knoxAnalyticsData.setProperty(CID, containerId);
                    // APP_PKG_LIST carries the ENTIRE_CONTAINER marker in place of package names.
                    this.mData.setProperty(APP_PKG_LIST, "Entire_Container");
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return isDone;
    }

    /**
     * Binds the calling uid's user, as a container, to a profile the calling uid created, and
     * records the owner uid from getAdminUidForContainer. Unlike
     * enableProfileForContainerInternal, it activates the profile before asking the engine. On
     * engine failure it removes the container row and deactivates the profile again.
     */
    public boolean enableProfileForCurrentContainer(String profileName) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            isDone = false;
            Log.v(TAG, "enableProfileForCurrentContainer - " + profileName);
            int uid = Binder.getCallingUid();
            Log.v(TAG, "uid is: " + uid);
            long token = Binder.clearCallingIdentity();
            Log.v(TAG, "enableProfileForCurrentContainer - Binder.clearCallingIdentity(): " + token);
            Log.v(TAG, "enableProfileForCurrentContainer - uid after : " + Binder.getCallingUid() + ", pid after" + Binder.getCallingPid());
            try {
                int uuid = getAdminUidForContainer(uid);
                int containerId = UserHandle.getUserId(uid);
                // All conditions must hold: a non-empty name, an existing container, a creator
                // match, a container not yet bound, and an available profile.
                if (!(TextUtils.isEmpty(profileName) || !isContainerAvailable(containerId) || !this.ebpHelper.isProfileValidForACreator(profileName, uid) || this.ebpHelper.getProfileForContainer(containerId) != null || !this.ebpHelper.isProfileAvailable(profileName))) {
                    int rowsUpdated = this.ebpHelper.addContainerToProfile(containerId, profileName, uuid);
                    Log.v(TAG, "enableProfileForCurrentContainer - ebpHelper updated - " + rowsUpdated);
                    if (rowsUpdated > -1) {
                        boolean activate = this.ebpHelper.activateProfile(profileName, true);
                        isDone = this.ebEngine.enableApplicationOrContainer(profileName);
                        Log.v(TAG, "enableProfileForCurrentContainer - some ERROR occurred - " + isDone + activate);
                        if (!isDone) {
                            rowsUpdated = this.ebpHelper.removeContainerFromProfile(containerId);
                            activate = this.ebpHelper.activateProfile(profileName, false);
                            Log.v(TAG, "enableProfileForCurrentContainer - reverted the entry - " + rowsUpdated + activate);
                        }
                        Log.v(TAG, "enableProfileForCurrentContainer - ebEngine updated - " + isDone);
                    }
                }
            } finally {
                Binder.restoreCallingIdentity(token);
            }
            Log.v(TAG, "enableProfileForCurrentContainer - end - " + isDone);
        }
        return isDone;
    }

    /**
     * Returns the engine's list for an enterprise APN type, or a new empty list for a null or
     * empty type; no caller check is made.
     */
    public List<Integer> getApplicationsForConnectionInternal(String eapnType) {
        List packageList;
        synchronized (this) {
            Log.v(TAG, "getApplicationsForConnectionInternal - start : " + eapnType);
            packageList = new ArrayList();
            if (eapnType == null || eapnType.length() <= 0) {
                Log.v(TAG, "getApplicationsForConnectionInternal Invalid parameter- " + eapnType);
            } else {
                packageList = this.ebEngine.getApplicationsForConnection(eapnType);
            }
            Log.v(TAG, "getApplicationsForConnectionInternal - end : " + packageList);
        }
        return packageList;
    }

    /**
     * Lists the packages bound to a profile in callerInfo's container. An isKnoxId container bound
     * as a whole yields the single entry "*". Otherwise the per-app list for that container is
     * returned, which is null when nothing is bound, and analytics are logged only for a non-empty
     * result.
     */
    public List<String> getApplicationsUsingProfile(ContextInfo callerInfo, String profileName) throws RemoteException {
        List<String> packageList;
        synchronized (this) {
            int containerId;
            Log.v(TAG, "getApplicationsUsingProfile - start -" + profileName);
            packageList = null;
            if (callerInfo != null && profileName != null && profileName.length() > 0) {
                int callingUid = Binder.getCallingUid();
                if (this.ebpHelper.isProfileValidForACreator(profileName, callingUid)) {
                    containerId = callerInfo.mContainerId;
                    if (SemPersonaManager.isKnoxId(containerId)) {
                        List<Integer> containerList = this.ebpHelper.getContainersUsingProfile(profileName);
                        if (containerList != null && containerList.contains(Integer.valueOf(containerId))) {
                            packageList = new ArrayList(1);
                            packageList.add("*");
                        }
                    }
                    if (packageList == null) {
                        Map<Integer, List<String>> packageMap = this.ebpHelper.getApplicationsUsingProfile(profileName);
                        if (!(packageMap == null || packageMap.isEmpty())) {
                            packageList = (List) packageMap.get(Integer.valueOf(containerId));
                        }
                    }
                }
            }
            Log.v(TAG, "getApplicationsUsingProfile - " + packageList);
            if (packageList != null && packageList.size() > 0) {
                try {
                    containerId = callerInfo.mContainerId;
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:getAppsBoundToProfile");
                    setProfileProperties(this.mData, callerInfo, profileName);
                    this.mData.setProperty(CID, containerId);
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return packageList;
    }

    /**
     * Returns the helper's profiles for the Binder calling uid; callerInfo only has to be
     * non-null.
     */
    public List<String> getAvailableProfiles(ContextInfo callerInfo) throws RemoteException {
        List<String> profiles;
        synchronized (this) {
            Log.v(TAG, "getAvailableProfiles - start ");
            profiles = null;
            if (callerInfo != null) {
                int uid = Binder.getCallingUid();
                Log.v(TAG, "getAvailableProfiles - start");
                profiles = this.ebpHelper.getAvailableProfiles(uid);
            } else {
                Log.v(TAG, "getAvailableProfiles - Error invalid parameter- " + callerInfo);
            }
            Log.v(TAG, "getAvailableProfiles - end " + profiles);
            if (profiles != null && profiles.size() > 0) {
                try {
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:getAvailableProfiles");
                    setProfileProperties(this.mData, callerInfo, null);
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return profiles;
    }

    /**
     * Same lookup as getAvailableProfiles, keyed by the calling uid, but run with the identity
     * cleared and without analytics.
     */
    public List<String> getAvailableProfilesForCaller() throws RemoteException {
        List<String> availableProfiles;
        synchronized (this) {
            Log.v(TAG, "getAvailableProfilesForCaller - start");
            int uid = Binder.getCallingUid();
            Log.v(TAG, "uid is: " + uid);
            long token = Binder.clearCallingIdentity();
            Log.v(TAG, "getAvailableProfilesForCaller - Binder.clearCallingIdentity(): " + token);
            Log.v(TAG, "getAvailableProfilesForCaller - uid after : " + Binder.getCallingUid() + ", pid after" + Binder.getCallingPid());
            try {
                availableProfiles = this.ebpHelper.getAvailableProfiles(uid);
            } finally {
                Binder.restoreCallingIdentity(token);
            }
            Log.v(TAG, "getAvailableProfilesForCaller - end " + availableProfiles);
        }
        return availableProfiles;
    }

    /**
     * Engine lookup of container ids for an enterprise APN type; returns an empty list for null or
     * empty input.
     */
    public List<Integer> getContainersForConnectionInternal(String eapnType) {
        List<Integer> list;
        synchronized (this) {
            Log.v(TAG, "getContainersUsingProfileInternal - start : " + eapnType);
            list = new ArrayList();
            if (eapnType == null || eapnType.length() <= 0) {
                Log.v(TAG, "getContainersUsingProfileInternal Invalid parameter- " + eapnType);
            } else {
                list = this.ebEngine.getContainersForConnection(eapnType);
            }
            Log.v(TAG, "getContainersUsingProfileInternal - end : " + list);
        }
        return list;
    }

    /**
     * Returns the container ids bound to a profile, only when the calling uid passes the creator
     * check; otherwise returns null.
     */
    public List<Integer> getContainersUsingProfile(ContextInfo callerInfo, String profileName) throws RemoteException {
        List<Integer> containerList;
        synchronized (this) {
            Log.v(TAG, "getContainersUsingProfile - start");
            containerList = null;
            if (callerInfo != null) {
                int callingUid = Binder.getCallingUid();
                if (!(profileName == null || profileName.length() <= 0 || !this.ebpHelper.isProfileValidForACreator(profileName, callingUid))) {
                    containerList = this.ebpHelper.getContainersUsingProfile(profileName);
                }
            } else {
                Log.v(TAG, "getContainersUsingProfile - Error invalid parameter -" + callerInfo + ", " + profileName);
            }
            Log.v(TAG, "getContainersUsingProfile - end - " + containerList);
        }
        return containerList;
    }

    /**
     * Returns the stored profile only when the calling uid passes the creator check; returns null
     * for bad input or a failed check.
     */
    public EnterpriseBillingProfile getProfileDetails(ContextInfo callerInfo, String profileName) throws RemoteException {
        EnterpriseBillingProfile eProfile;
        synchronized (this) {
            Log.v(TAG, "getProfileDetails - start - " + profileName);
            eProfile = null;
            if (callerInfo != null) {
                int callingUid = Binder.getCallingUid();
                if (profileName != null && profileName.length() > 0 && this.ebpHelper.isProfileValidForACreator(profileName, callingUid)) {
                    eProfile = this.ebpHelper.getProfile(profileName);
                }
            } else {
                Log.v(TAG, "getProfileDetails - Error invalid parameter - " + callerInfo + ", " + profileName);
            }
            Log.v(TAG, "getProfileDetails - end - " + eProfile);
            if (eProfile != null) {
                try {
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:getProfileDetails");
                    setProfileProperties(this.mData, callerInfo, profileName);
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return eProfile;
    }

    /**
     * Looks up the profile bound to a package in callerInfo's container. The analytics record logs
     * the package name under APP_PKG_LIST.
     */
    public EnterpriseBillingProfile getProfileForApplication(ContextInfo callerInfo, String packageName) throws RemoteException {
        EnterpriseBillingProfile eProfile;
        synchronized (this) {
            Log.v(TAG, "getProfileForApplication - start " + packageName);
            eProfile = null;
            if (callerInfo != null) {
                int containerId = callerInfo.mContainerId;
                if (packageName != null && packageName.length() > 0) {
                    eProfile = this.ebpHelper.getProfileForApplication(packageName, containerId);
                }
            } else {
                Log.v(TAG, "getProfileForApplication - Error invalid parameter" + callerInfo + ", " + packageName);
            }
            Log.v(TAG, "getProfileForApplication - " + eProfile);
            if (eProfile != null) {
                try {
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:getBoundedProfile");
                    setProfileProperties(this.mData, callerInfo, null);
                    this.mData.setProperty(APP_PKG_LIST, packageName);
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return eProfile;
    }

    /**
     * Returns the whole-container profile for callerInfo's container, once the container exists
     * and the helper allows the operation.
     */
    public EnterpriseBillingProfile getProfileForContainer(ContextInfo callerInfo) throws RemoteException {
        EnterpriseBillingProfile eProfile;
        synchronized (this) {
            Log.v(TAG, "getProfileForContainer - start ");
            eProfile = null;
            if (callerInfo != null) {
                int containerId = callerInfo.mContainerId;
                if (isContainerAvailable(containerId) && this.ebpHelper.isContainerOperationAllowed(callerInfo, containerId)) {
                    eProfile = this.ebpHelper.getProfileForContainer(containerId);
                }
            } else {
                Log.v(TAG, "getProfileForContainer - Error invalid parameter" + callerInfo);
            }
            Log.v(TAG, "getProfileForContainer - " + eProfile);
            if (eProfile != null) {
                try {
                    int containerId = callerInfo.mContainerId;
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:getBoundedProfile");
                    setProfileProperties(this.mData, callerInfo, null);
                    this.mData.setProperty(CID, containerId);
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return eProfile;
    }

    /**
     * Returns the helper's VPN profile names for the billing profile, or null when callerInfo or
     * the name is missing.
     */
    public List<String> getVpnsBoundToProfile(ContextInfo callerInfo, String profileName) throws RemoteException {
        List<String> vpnprofiles;
        synchronized (this) {
            Log.v(TAG, "getVpnProfilesforBillingProfile - start - " + profileName);
            vpnprofiles = null;
            if (callerInfo == null || profileName == null || profileName.length() <= 0) {
                Log.v(TAG, "getVpnProfilesforBillingProfile - invalid input parameter - " + callerInfo + ", " + profileName);
            } else {
                vpnprofiles = this.ebpHelper.getVpnProfilesforBillingProfile(profileName);
            }
            Log.v(TAG, "getVpnProfilesforBillingProfile - end - " + vpnprofiles);
        }
        return vpnprofiles;
    }

    public boolean isDualSimSupported() {
        return dualSimSupport;
    }

    /**
     * Asks the engine, with the Binder identity cleared, whether the APN name and credentials
     * match an enterprise APN. Any empty argument or any exception gives false.
     */
    public boolean isEnterpriseAPNInternal(String name, String userName, String password) {
        boolean result;
        synchronized (this) {
            Log.v(TAG, "isEnterpriseAPNInternal - Start: " + name + " " + userName + " " + password);
            result = false;
            long callingIdentity = Binder.clearCallingIdentity();
            try {
                if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(password))) {
                    if (this.ebpHelper != null) {
                        result = this.ebEngine.isEnterpriseAPN(name, userName, password);
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "isEnterpriseAPN - failed -" + e);
            } finally {
                Binder.restoreCallingIdentity(callingIdentity);
            }
            Log.v(TAG, "isEnterpriseAPN - End: " + result);
        }
        return result;
    }

    /**
     * Reports the stored active flag for a profile the caller created; analytics are logged only
     * when the answer is true.
     */
    public boolean isProfileActive(ContextInfo callerInfo, String profileName) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            isDone = false;
            Log.v(TAG, "isProfileActive - start - " + profileName);
            if (callerInfo != null && profileName != null && profileName.length() > 0) {
                int callingUid = Binder.getCallingUid();
                if (this.ebpHelper.isProfileValidForACreator(profileName, callingUid)) {
                    isDone = this.ebpHelper.isProfileActive(profileName);
                }
            } else {
                Log.v(TAG, "isProfileActive - Error invalid parameter- " + callerInfo + ", " + profileName);
            }
            Log.v(TAG, "isProfileActive - end - " + isDone);
            if (isDone) {
                try {
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:isProfileActive");
                    setProfileProperties(this.mData, callerInfo, profileName);
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return isDone;
    }

    /**
     * True only when the calling uid created the profile, the profile has a mapping, and it is
     * active; the checks run with the identity cleared.
     */
    public boolean isProfileActiveByCaller(String profileName) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            isDone = false;
            Log.v(TAG, "isProfileActiveByCaller - start - " + profileName);
            int uid = Binder.getCallingUid();
            Log.v(TAG, "uid is: " + uid);
            long token = Binder.clearCallingIdentity();
            Log.v(TAG, "isProfileActiveByCaller - Binder.clearCallingIdentity(): " + token);
            Log.v(TAG, "isProfileActiveByCaller - uid after : " + Binder.getCallingUid() + ", pid after" + Binder.getCallingPid());
            try {
                if (profileName != null && this.ebpHelper.isProfileValidForACreator(profileName, uid) && this.ebpHelper.isProfileMapped(profileName)) {
                    isDone = this.ebpHelper.isProfileActive(profileName);
                }
            } finally {
                Binder.restoreCallingIdentity(token);
            }
            Log.v(TAG, "isProfileActiveByCaller - end - " + isDone);
        }
        return isDone;
    }

    /**
     * Reports a profile as enabled when it has any mapping; its active flag plays no part.
     */
    public boolean isProfileEnabled(ContextInfo callerInfo, String profileName) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "isProfileEnabled - start " + profileName);
            isDone = false;
            if (callerInfo != null) {
                int callingUid = Binder.getCallingUid();
                if (!(profileName == null || profileName.length() <= 0 || !this.ebpHelper.isProfileValidForACreator(profileName, callingUid))) {
                    isDone = this.ebpHelper.hasMappings(profileName);
                }
            } else {
                Log.v(TAG, "isProfileEnabled - Error Invalid parameter - " + callerInfo + ", " + profileName);
            }
            Log.v(TAG, "isProfileEnabled - end  - " + isDone);
        }
        return isDone;
    }

    /**
     * Returns the stored on/off flag for a profile the caller created, or false for bad input or a
     * failed check.
     */
    public boolean isProfileTurnedOn(ContextInfo callerInfo, String profileName) throws RemoteException {
        boolean isProfileTurnedOn;
        synchronized (this) {
            StringBuilder sb = new StringBuilder();
            Log.v(TAG, sb.append("isProfileTurnedOn - ").append(profileName).toString());
            isProfileTurnedOn = false;
            if (callerInfo != null) {
                int callingUid = Binder.getCallingUid();
                if (!(profileName == null || profileName.length() <= 0 || !this.ebpHelper.isProfileValidForACreator(profileName, callingUid))) {
                    isProfileTurnedOn = this.ebpHelper.isProfileTurnedOn(profileName);
                }
            } else {
                sb = new StringBuilder();
                Log.v(TAG, sb.append("isProfileTurnedOn - Error invalid parameter - ").append(callerInfo).append(", ").append(profileName).toString());
            }
            sb = new StringBuilder();
            Log.v(TAG, sb.append("isProfileTurnedOn - end  - ").append(isProfileTurnedOn).toString());
        }
        return isProfileTurnedOn;
    }

    /**
     * Returns the stored roaming permission for a profile the caller created; analytics are logged
     * only when roaming is allowed.
     */
    public boolean isRoamingAllowed(ContextInfo callerInfo, String profileName) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "isWifiRoamingAllowed - start -  " + profileName);
            isDone = false;
            if (callerInfo != null) {
                int callingUid = Binder.getCallingUid();
                if (!(profileName == null || profileName.length() <= 0 || !this.ebpHelper.isProfileValidForACreator(profileName, callingUid))) {
                    isDone = this.ebpHelper.isRoamingAllowed(profileName);
                }
            } else {
                Log.v(TAG, "isWifiRoamingAllowed- Error invalid parameter- " + callerInfo + ", " + profileName);
            }
            Log.v(TAG, "isWifiRoamingAllowed - end -  " + isDone);
            if (isDone) {
                try {
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:isRoamingAllowed");
                    setProfileProperties(this.mData, callerInfo, profileName);
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return isDone;
    }

    /**
     * Engine lookup by enterprise APN type; false for a null or empty type.
     */
    public boolean isRoamingAllowedInternal(String eapnType) {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "isRoamingAllowedInternal - start - eapn - " + eapnType);
            isDone = false;
            if (eapnType == null || eapnType.length() <= 0) {
                Log.v(TAG, " - isRoamingAllowedInternal - Invalid eapnType " + eapnType);
            } else {
                isDone = this.ebEngine.isRoamingAllowed(eapnType);
            }
            Log.v(TAG, " - isRoamingAllowed - end - " + isDone);
        }
        return isDone;
    }

    /**
     * With primary SIM data active, the engine decides. Otherwise the engine is asked only when
     * dual SIM is supported; for example, data on the second SIM with dualSimSupport false gives
     * false.
     */
    public boolean isSplitBillingEnabledInternal(String eapnType) {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, " - isSplitBillingEnabledInternal - start - " + eapnType);
            isDone = false;
            if (eapnType == null || eapnType.length() <= 0) {
                Log.v(TAG, " - isSplitBillingEnabledInternal - Invalid eapnType - " + eapnType);
            } else if (!this.ebEngine.isPrimarySimDataActive()) {
                if (isDualSimSupported()) {
                    isDone = this.ebEngine.isSplitBillingEnabled(eapnType);
                }
            } else {
                isDone = this.ebEngine.isSplitBillingEnabled(eapnType);
            }
            Log.v(TAG, " - isSplitBillingEnabledInternal - end - " + isDone);
        }
        return isDone;
    }

    /**
     * Engine on/off state for an enterprise APN type; false for a null or empty type.
     */
    public boolean isTurnedOnInternal(String eapnType) {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, " - isTurnedOnInternal - start - " + eapnType);
            isDone = false;
            if (eapnType == null || eapnType.length() <= 0) {
                Log.v(TAG, " - isTurnedOnInternal - Error Invalid eapnType " + eapnType);
            } else {
                isDone = this.ebEngine.isTurnedOn(eapnType);
            }
            Log.v(TAG, " - isTurnedOnInternal - end - " + isDone);
        }
        return isDone;
    }

    /**
     * Returns the stored Wi-Fi fallback permission for a profile the caller created, with no
     * analytics.
     */
    public boolean isWifiFallbackAllowed(ContextInfo callerInfo, String profileName) throws RemoteException {
        boolean isAllowed;
        synchronized (this) {
            Log.v(TAG, "isWifiFallbackAllowed - start -  " + profileName);
            isAllowed = false;
            if (callerInfo != null) {
                int callingUid = Binder.getCallingUid();
                if (!(profileName == null || profileName.length() <= 0 || !this.ebpHelper.isProfileValidForACreator(profileName, callingUid))) {
                    isAllowed = this.ebpHelper.isWifiFallbackAllowed(profileName);
                }
            } else {
                Log.v(TAG, "isWifiFallbackAllowed - Error invalid parameter - " + callerInfo + ", " + profileName);
            }
            Log.v(TAG, "isWifiFallbackAllowed - end - " + isAllowed);
        }
        return isAllowed;
    }

    /**
     * Engine Wi-Fi fallback state for an enterprise APN type; false for a null or empty type.
     */
    public boolean isWifiFallbackAllowedInternal(String eapnType) {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "isWifiFallbackAllowedInternal - start - eapn - " + eapnType);
            isDone = false;
            if (eapnType == null || eapnType.length() <= 0) {
                Log.v(TAG, "isWifiFallbackAllowedInternal - Error Invalid eapnType " + eapnType);
            } else {
                isDone = this.ebEngine.isWifiFallbackAllowed(eapnType);
            }
            Log.v(TAG, " - isWifiFallbackAllowedInternal - end - " + isDone);
        }
        return isDone;
    }

    /**
     * Re-evaluates every profile in the engine after an APN change. onDataSimChange does the same,
     * and so does onServiceStateChanged for roaming states.
     */
    public void onAPNChanged() {
        synchronized (this) {
            this.ebEngine.handleAllprofiles();
        }
    }

    /**
     * Only LOCKED_BOOT_COMPLETED triggers re-evaluation; other actions are logged and otherwise
     * ignored.
     */
    public void onBootCompleted(Intent intent) {
        synchronized (this) {
            Log.v(TAG, "onBootCompleted" + intent.getAction());
            if (intent.getAction().equals("android.intent.action.LOCKED_BOOT_COMPLETED")) {
                Log.v(TAG, "ACTION_LOCKED_BOOT_COMPLETED");
                this.ebEngine.handleAllprofiles();
            }
        }
    }

    public void onContainerAdminChanged(Intent intent) {
        synchronized (this) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(INTENT_CONTAINER_ADMIN_CHANGED_ACTION)) {
                Log.v(TAG, "changeContainerAdmin " + intent.getAction());
                // The UID extra defaults to -1 when missing; the helper's admin check then decides
                // which profiles match.
                int uid = intent.getIntExtra("android.intent.extra.UID", -1);
                Log.v(TAG, "changeContainerOwnerReceiver - uid value " + uid);
                String[] profiles = this.ebpHelper.getCurrentActiveProfiles();
                if (profiles != null) {
                    Log.v(TAG, "- changeContainerOwnerReceiver - profiles not null  " + profiles.length);
                    // Each matching profile is deactivated before its record is removed, so its
                    // APN and mappings are undone while the record still exists.
                    for (String profileName : profiles) {
                        Log.v(TAG, "- changeContainerOwnerReceiver - profileName  " + profileName);
                        if (this.ebpHelper.isProfileValidForAnAdmin(profileName, uid)) {
                            deactivateEnterpriseBillingInternal(profileName);
                            this.ebpHelper.removeProfile(profileName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cleans up after a container change. It first drops a whole-container binding, then every
     * per-app binding in the container, disabling each affected profile in the engine and
     * deactivating split billing once nothing is mapped. No creator checks are made.
     */
    public void onContainerModification(Intent intent) {
        synchronized (this) {
            Log.v(TAG, "containerModification - " + intent.getAction());
            int containerId = intent.getIntExtra("android.intent.extra.user_handle", -10000);
            // Ids below 100 are ignored, including the -10000 default used when the user-handle
            // extra is missing.
            if (containerId >= 100) {
                int rowsUpdated;
                Log.v(TAG, "containerModificationReceiver - onreceive - containerId - " + containerId);
                EnterpriseBillingProfile eProfile = this.ebpHelper.getProfileForContainer(containerId);
                if (eProfile != null && this.ebpHelper.hasMappings(eProfile.getProfileName())) {
                    Log.v(TAG, "containerModificationReceiver - onreceive - removing - " + containerId);
                    rowsUpdated = this.ebpHelper.removeContainerFromProfile(containerId);
                    Log.v(TAG, "containerModificationReceiver - onreceive - removed - ebphelper - " + rowsUpdated);
                    if (rowsUpdated > 0) {
                        boolean isDone = this.ebEngine.disableApplicationOrContainer(eProfile.getProfileName());
                        Log.v(TAG, "containerModificationReceiver - onreceive - removed - ebpengine- " + isDone);
                        if (isDone && !this.ebpHelper.isProfileAlreadyMapped()) {
                            deactivateSplitBillingIfLastTime(eProfile.getProfileName());
                        }
                    }
                    Log.v(TAG, "containerModificationReceiver - onreceive - removed - ");
                }
                Log.v(TAG, "containerModificationReceiver - onreceive - perApp container check start - ");
                List<String> perAppsForContainer = this.ebpHelper.getPerAppsForContainer(containerId);
                if (perAppsForContainer != null && !perAppsForContainer.isEmpty()) {
                    Log.v(TAG, "containerModificationReceiver - onreceive - perApp - removing container  - " + containerId);
                    for (String packageName : perAppsForContainer) {
                        // The profile is read before the row is removed, so its name is still
                        // known for the engine call that follows.
                        EnterpriseBillingProfile ePerAppProfile = this.ebpHelper.getProfileForApplication(packageName, containerId);
                        rowsUpdated = this.ebpHelper.removeApplicationFromProfile(packageName, containerId);
                        if (rowsUpdated > 0 && ePerAppProfile != null) {
                            boolean isDonePerApp = this.ebEngine.disableApplicationOrContainer(ePerAppProfile.getProfileName());
                            Log.v(TAG, "containerModificationReceiver - onreceive -perApp - removed - ebengine- " + isDonePerApp);
                            if (isDonePerApp && !this.ebpHelper.isProfileAlreadyMapped()) {
                                deactivateSplitBillingIfLastTime(ePerAppProfile.getProfileName());
                            }
                        }
                    }
                }
            }
        }
    }

    public void onDataSimChange() {
        synchronized (this) {
            this.ebEngine.handleAllprofiles();
        }
    }

    /**
     * For a package bound to a profile in the uid's user, an add, change, removal or full removal
     * makes the engine re-read that profile's mappings. The binding itself stays in storage.
     */
    public void onPackageModified(Intent intent) {
        synchronized (this) {
            Log.v(TAG, "packageModification -  start - " + intent.getAction());
            String packgaeName = getPackageName(intent.getData());
            if (packgaeName != null) {
                packgaeName = packgaeName.trim();
                int uid = intent.getIntExtra("android.intent.extra.UID", -1);
                Log.v(TAG, "uID is " + uid);
                int userId = -1;
                // A uid of 0, or the -1 default, leaves userId at -1; for example, uid 1010123
                // gives user 10.
                if (uid > 0) {
                    userId = UserHandle.getUserId(uid);
                }
                Log.v(TAG, "Removed Packageuid is" + userId);
                EnterpriseBillingProfile eProfile = this.ebpHelper.getProfileForApplication(packgaeName, userId);
                Log.v(TAG, "packageModificationReceiver - onreceive - personal application - profile " + eProfile);
                if (eProfile != null) {
                    if (intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED") || intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_FULLY_REMOVED") || intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_ADDED") || intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_CHANGED")) {
                        Log.v(TAG, "packageModificationReceiver - onreceive - pacakage modified" + eProfile);
                        this.ebEngine.informMappingChanged(eProfile.getProfileName());
                    }
                }
            }
        }
    }

    /**
     * Only a roaming service state triggers re-evaluation; a non-roaming state does nothing here.
     */
    public void onServiceStateChanged(ServiceState serviceState) {
        synchronized (this) {
            if (serviceState.getRoaming()) {
                this.ebEngine.handleAllprofiles();
            }
        }
    }

    /**
     * Deletes a profile the caller created and informs the engine in that branch, even when
     * nothing was deleted. It returns true, and logs analytics, only when rows were removed.
     */
    public boolean removeProfile(ContextInfo callerInfo, String profileName) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            int rowsUpdated = 0;
            Log.v(TAG, "removeProfile-start" + profileName);
            if (callerInfo != null) {
                int uid = Binder.getCallingUid();
                if (!(profileName == null || profileName.length() <= 0 || !this.ebpHelper.isProfileValidForACreator(profileName, uid))) {
                    rowsUpdated = this.ebpHelper.removeProfile(profileName);
                    this.ebEngine.informMappingChanged(profileName);
                }
            } else {
                Log.v(TAG, "removeProfile - Error, invalid input parameter- " + callerInfo + ", " + profileName);
            }
            Log.v(TAG, "removeProfile number of rows updated- " + rowsUpdated);
            isDone = true;
            if (rowsUpdated > 0) {
                try {
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:removeProfile");
                    setProfileProperties(this.mData, callerInfo, profileName);
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
            if (rowsUpdated <= 0) {
                isDone = false;
            }
        }
        return isDone;
    }

    /**
     * Same deletion as removeProfile, keyed by the calling uid and run with the identity cleared,
     * without analytics.
     */
    public boolean removeProfileForCurrentContainer(String profileName) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "removeProfileForCurrentContainer - start - " + profileName);
            int uid = Binder.getCallingUid();
            Log.v(TAG, "uid is: " + uid);
            long token = Binder.clearCallingIdentity();
            Log.v(TAG, "removeProfileForCurrentContainer - Binder.clearCallingIdentity(): " + token);
            Log.v(TAG, "removeProfileForCurrentContainer - uid after : " + Binder.getCallingUid() + ", pid after" + Binder.getCallingPid());
            int rowsUpdated = 0;
            try {
                if (!(profileName == null || profileName.length() <= 0 || !this.ebpHelper.isProfileValidForACreator(profileName, uid))) {
                    rowsUpdated = this.ebpHelper.removeProfile(profileName);
                    this.ebEngine.informMappingChanged(profileName);
                }
            } finally {
                Binder.restoreCallingIdentity(token);
            }
            Log.v(TAG, "removeProfileForCurrentContainer - end - " + rowsUpdated);
            isDone = rowsUpdated > 0;
        }
        return isDone;
    }

    /**
     * Removes a VPN binding when the caller created profileName. The billing profile told to the
     * engine is read from the VPN binding before removal, so it can differ from the profileName
     * used for the creator check and for analytics.
     */
    public boolean removeVpnFromBillingProfile(ContextInfo callerInfo, String profileName, String vpnprofileName) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "removeVpnFromBillingProfile - start, profile names- " + profileName + " " + vpnprofileName);
            isDone = false;
            StringBuilder sb;
            if (callerInfo != null) {
                int callerUid = Binder.getCallingUid();
                if (!(TextUtils.isEmpty(profileName) || TextUtils.isEmpty(vpnprofileName) || !this.ebpHelper.isProfileValidForACreator(profileName, callerUid))) {
                    String billingProfileName = this.ebpHelper.getBillingProfileName(vpnprofileName);
                    isDone = this.ebpHelper.removeVpnProfile(vpnprofileName);
                    sb = new StringBuilder();
                    Log.v(TAG, sb.append("removeVpnFromBillingProfile return value= ").append(isDone).append("billingprofilename").append(billingProfileName).toString());
                    if (billingProfileName != null) {
                        this.ebEngine.informMappingChanged(billingProfileName);
                    }
                }
            } else {
                sb = new StringBuilder();
                Log.v(TAG, sb.append("removeVpnFromBillingProfile - Error invalid parameter").append(callerInfo).toString());
            }
            Log.v(TAG, "removeVpnFromBillingProfile - end");
            if (isDone) {
                try {
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:unbindVpnFromProfile");
                    setProfileProperties(this.mData, callerInfo, profileName);
                    this.mData.setProperty(VPN_PROFILE_ID, getVpnProfileId(vpnprofileName));
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
        }
        return isDone;
    }

    /**
     * Finds the billing profile from the VPN name and requires the calling uid to have created it.
     * The early return inside try still restores the identity through finally.
     */
    public boolean removeVpnFromBillingProfileForCurrentContainer(String vpnprofileName) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "removeVpnFromBillingProfile - start, vpn profile name- " + vpnprofileName);
            isDone = false;
            int callerUid = Binder.getCallingUid();
            long token = Binder.clearCallingIdentity();
            try {
                if (!TextUtils.isEmpty(vpnprofileName)) {
                    String billingProfileName = this.ebpHelper.getBillingProfileName(vpnprofileName);
                    if (TextUtils.isEmpty(billingProfileName) || !this.ebpHelper.isProfileValidForACreator(billingProfileName, callerUid)) {
                        Log.v(TAG, "removeVpnFromBillingProfile - profile not valid for caller " + callerUid);
                        return false;
                    }
                    isDone = this.ebpHelper.removeVpnProfile(vpnprofileName);
                    Log.v(TAG, "removeVpnFromBillingProfile return value= " + isDone + "billingprofilename" + billingProfileName);
                    if (billingProfileName != null) {
                        this.ebEngine.informMappingChanged(billingProfileName);
                    }
                }
            } finally {
                Binder.restoreCallingIdentity(token);
            }
            Log.v(TAG, "removeVpnFromBillingProfile - end,returnValue " + isDone);
        }
        return isDone;
    }

    /**
     * Turns the profile off through turn, only for its creator.
     */
    public boolean turnOffProfile(ContextInfo callerInfo, String profileName) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "turnOffProfile - start  - ");
            isDone = false;
            if (callerInfo != null) {
                int callingUid = Binder.getCallingUid();
                Log.v(TAG, "turnOffProfile - start-  " + profileName);
                if (!(profileName == null || profileName.length() <= 0 || !this.ebpHelper.isProfileValidForACreator(profileName, callingUid))) {
                    isDone = turn(profileName, false);
                }
            } else {
                Log.v(TAG, "turnOffProfile - Error invalid parameter - " + callerInfo + ", " + profileName);
            }
            Log.v(TAG, "turnOffProfile - end  - " + isDone);
        }
        return isDone;
    }

    /**
     * Turns the profile on through turn, only for its creator.
     */
    public boolean turnOnProfile(ContextInfo callerInfo, String profileName) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            Log.v(TAG, "turnOnProfile - " + profileName);
            isDone = false;
            if (callerInfo != null) {
                int callingUid = Binder.getCallingUid();
                if (!(profileName == null || profileName.length() <= 0 || !this.ebpHelper.isProfileValidForACreator(profileName, callingUid))) {
                    isDone = turn(profileName, true);
                }
            } else {
                Log.v(TAG, "turnOnProfile - Error invalid parameter  - " + callerInfo + ", " + profileName);
            }
            Log.v(TAG, "turnOnProfile - end  - " + isDone);
        }
        return isDone;
    }

    /**
     * Updates a profile the caller created in three steps: unbind it everywhere, write the new
     * definition, then bind it again. The engine therefore re-applies the new settings to the same
     * containers and apps. The container list and the per-app map are read before unbinding, so
     * the rebind uses the original targets.
     */
    public boolean updateProfile(ContextInfo callerInfo, EnterpriseBillingProfile eProfile) throws RemoteException {
        boolean isDone;
        synchronized (this) {
            int rowsUpdated = 0;
            Log.v(TAG, "updateProfile-start" + eProfile);
            // set to 1 once a bound container has been unbound for the update
            int containerHeld = 0;
            int containerId = 0;
            if (callerInfo != null) {
                int uid = Binder.getCallingUid();
                if (!(eProfile == null || !eProfile.isProfileValid() || !this.ebpHelper.isProfileValidForACreator(eProfile.getProfileName(), uid))) {
                    String profileName = eProfile.getProfileName();
                    Iterator iterator;
                    Integer containerID;
                    List<Integer> containers = this.ebpHelper.getContainersUsingProfile(profileName);
                    if (containers != null && !containers.isEmpty()) {
                        iterator = containers.iterator();
                        while (iterator.hasNext()) {
                            containerID = (Integer) iterator.next();
                            // Containers that no longer exist are skipped here and again in the
                            // rebind pass, so their bindings stay as stored.
                            if (isContainerAvailable(containerID.intValue())) {
                                // The result of each unbind is ignored, so the update goes ahead
                                // even when the engine refused.
                                disableProfileForContainerInternal(containerID.intValue(), uid);
                                containerHeld = 1;
                            }
                        }
                    }
                    Map<Integer, List<String>> appMap = this.ebpHelper.getApplicationsUsingProfile(profileName);
                    if (appMap != null && !appMap.isEmpty()) {
                        for (Map.Entry<Integer, List<String>> pair : appMap.entrySet()) {
                            disableProfileForAppsInternal((List) pair.getValue(), uid, pair.getKey().intValue());
                        }
                    }
                    Log.v(TAG, "updateProfile - " + eProfile.getProfileName());
                    // Written between the two passes, while none of the available targets is
                    // bound.
                    rowsUpdated = this.ebpHelper.updateProfile(eProfile, uid);
                    if (!(containers == null || containers.isEmpty())) {
                        iterator = containers.iterator();
                        while (iterator.hasNext()) {
                            containerID = (Integer) iterator.next();
                            if (isContainerAvailable(containerID.intValue())) {
                                // Rebinding uses the same internal methods, so split billing is
                                // activated again when the unbinding left nothing mapped on the
                                // device.
                                enableProfileForContainerInternal(profileName, containerID.intValue(), uid);
                            }
                        }
                    }
                    if (appMap != null && !appMap.isEmpty()) {
                        for (Map.Entry<Integer, List<String>> pair2 : appMap.entrySet()) {
                            enableProfileForAppsInternal(profileName, (List) pair2.getValue(), uid, pair2.getKey().intValue());
                        }
                    }
                }
            } else {
                Log.v(TAG, "updateProfile - Error, invalid input parameter- " + callerInfo + ", " + eProfile);
            }
            Log.v(TAG, "updateProfile number of rows updated- " + rowsUpdated);
            isDone = true;
            if (rowsUpdated > 0) {
                try {
                    String profileName2 = eProfile.getProfileName();
                    this.mData = new KnoxAnalyticsData(FEATURE, 1, "API:updateProfile");
                    setProfileProperties(this.mData, callerInfo, profileName2);
                    KnoxAnalyticsData knoxAnalyticsData = this.mData;
                    // When a container was unbound, CID logs callerInfo's container id rather than
                    // the ids of the rebound containers.
                    if (containerHeld == 1) {
                        containerId = callerInfo.mContainerId;
                    }
                    knoxAnalyticsData.setProperty(CID, containerId);
                    KnoxAnalytics.log(this.mData);
                } catch (Exception e) {
                    Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
                }
            }
            if (rowsUpdated <= 0) {
                isDone = false;
            }
        }
        return isDone;
    }
}
