/*
 * Keeps the enterprise billing state for telephony in step with stored policy. It maps each
 * billing profile to an enterprise APN type and picks which telephony APN carries that type. It
 * answers per-type questions such as roaming, Wi-Fi fallback, turned-on state, split billing, and
 * which uids or containers use a type. A single instance, built through getInstance, reads and
 * writes everything through EnterpriseBillingPolicyStorageHelper and
 * EnterpriseBillingTelephonyInterface. Changes are announced by broadcasts whose extra "ent_type"
 * holds the profile's assigned type.
 */
package com.android.server.enterprise.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Binder;
import android.os.UserHandle;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.knox.net.billing.EnterpriseApn;
import com.samsung.android.knox.net.billing.EnterpriseBillingProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Process-wide singleton; the storage helper created in the constructor is the only place profile,
 * mapping and APN state is read or written.
 */
public class EnterpriseBillingEngine {
    private static final String TAG = "EnterpriseBillingEngine";
    /**
     * Shared across callers and guarded by the class lock in getInstance; it is reset to null
     * whenever the feature reports unsupported.
     */
    private static EnterpriseBillingEngine engine = null;
    private EnterpriseBillingPolicyStorageHelper ebPolicyStorageHelper;
    private Context mContext = null;

    /**
     * Broadcast actions listened for outside this class; the methods below pass the same strings
     * as literals, so a change here must be mirrored there.
     */
    public interface EnterpriseBillingEngineConstants {
        public static final String ACTION_ENABLE_STATUS_MODIFIED = "com.samsung.server.enterprise.billing.action_enable_status_modified";
        public static final String ACTION_MAPPING_MODIFIED = "com.samsung.server.enterprise.billing.mapping_modified";
        public static final String ACTION_PROFILE_TURN_ON_STATUS_MODIFIED = "com.samsung.server.enterprise.billing.profile_turn_on_status_modified";
        public static final String ACTION_ROAMING_MODIFIED = "com.samsung.server.enterprise.billing.roaming_modified";
        public static final String ACTION_WIFI_FALLBACK_MODIFIED = "com.samsung.server.enterprise.billing.wifi_fallback_modified";
    }

    /**
     * Private so instances come only from getInstance; the storage helper is bound to the context
     * given on first creation.
     */
    private EnterpriseBillingEngine(Context context) {
        this.ebPolicyStorageHelper = null;
        Log.v(TAG, " EnterpriseBillingEngine() - " + engine);
        this.mContext = context;
        this.ebPolicyStorageHelper = new EnterpriseBillingPolicyStorageHelper(context);
        Log.v(TAG, "EnterpriseBillingEngine() - created");
    }

    /**
     * Lazily creates the engine under the class lock. A null context returns null even if an
     * engine already exists, and it leaves that engine in place. When the feature check fails, the
     * cached engine is dropped, so a later supported call builds a new one.
     */
    public static EnterpriseBillingEngine getInstance(Context context) {
        synchronized (EnterpriseBillingEngine.class) {
            if (EnterpriseBillingPolicyFeatureMonitor.isEnterpriseBillingFeatureSupported()) {
                if (context == null) {
                    Log.v(TAG, "Feature enabled, but context passed is null");
                    return null;
                } else if (engine == null) {
                    engine = new EnterpriseBillingEngine(context);
                }
            } else {
                Log.v(TAG, "Feature not enabled");
                engine = null;
            }
            Log.v(TAG, " engine - " + engine);
            return engine;
        }
    }

    /**
     * Broadcasts a change for one profile, with its assigned enterprise APN type as "ent_type".
     * That value is null if the profile has no mapping.
     */
    private void sendEventToRIL(String action, String profileName) {
        Log.v(TAG, "sendEventToRIL - start - " + action);
        // Clears the binder identity so the lookup and broadcasts run as this process rather than
        // the caller; the finally block restores it even when an exception is swallowed.
        long ident = Binder.clearCallingIdentity();
        try {
            String eapnType = this.ebPolicyStorageHelper.getAssignedEapn(profileName);
            // A mapping change also implies the enable state may have changed, so the
            // enable-status broadcast is sent first, then the requested action.
            if (action.equalsIgnoreCase(EnterpriseBillingEngineConstants.ACTION_MAPPING_MODIFIED)) {
                Intent broadcastIntent2 = new Intent(EnterpriseBillingEngineConstants.ACTION_ENABLE_STATUS_MODIFIED);
                broadcastIntent2.putExtra("ent_type", eapnType);
                this.mContext.sendBroadcast(broadcastIntent2);
            }
            Intent broadcastIntent = new Intent(action);
            broadcastIntent.putExtra("ent_type", eapnType);
            this.mContext.sendBroadcast(broadcastIntent);
            Log.v(TAG, "sendEventToRIL - end - " + action);
        } catch (Exception e) {
            Log.i(TAG, "sendEventToRIL - failed -" + e);
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    /**
     * Assigns the profile an enterprise APN type if it has none yet, then runs handleProfile to
     * bind a telephony APN to that type. The result is true when a mapping already existed or a
     * new mapping insert reported a positive count. It is false for an empty name, an unknown
     * profile, or when no free type remains.
     */
    protected boolean enableApplicationOrContainer(String profileName) {
        Log.v(TAG, "enableForContainer() - start");
        if (profileName == null || profileName.length() <= 0) {
            Log.v(TAG, "enableForContainer() - ERROR - Invalid profileName - " + profileName);
            return false;
        }
        EnterpriseBillingProfile ebProfile = this.ebPolicyStorageHelper.getProfile(profileName);
        boolean result = false;
        if (ebProfile != null) {
            // Lookup is by the stored profile's own name, not the argument, though both normally
            // match.
            String eapnType = this.ebPolicyStorageHelper.getAssignedEapn(ebProfile.getProfileName());
            if (eapnType != null) {
                handleProfile(profileName);
                result = true;
            } else {
                String eapntype = this.ebPolicyStorageHelper.getAvailableEapn();
                if (eapntype != null) {
                    // handleProfile runs after this even when the insert returns 0 or less, so the
                    // returned false does not mean nothing changed.
                    int res = this.ebPolicyStorageHelper.addEapnProfileMapping(ebProfile.getProfileName(), eapntype);
                    result = res > 0;
                    handleProfile(profileName);
                } else {
                    Log.v(TAG, "enableForContainer() - ERROR - no eapn type available - ");
                }
            }
        } else {
            Log.v(TAG, "enableForContainer() - ERROR - No such profile - " + profileName);
        }
        Log.v(TAG, "enableForContainer() - end - ");
        return result;
    }

    /**
     * Releases the profile's enterprise APN type only once nothing uses it. If any application or
     * container still references the profile, nothing is cleared and the method returns true. In
     * both cases a mapping-modified broadcast follows.
     */
    protected boolean disableApplicationOrContainer(String profileName) {
        int result = 0;
        Log.v(TAG, "disableForContainerOrApplication() - start - " + profileName);
        if (profileName == null || profileName.length() <= 0) {
            Log.v(TAG, "disableApplicationOrContainer() - ERROR - Invalid profileName - " + profileName);
        } else {
            Map<Integer, List<String>> userPackageList = this.ebPolicyStorageHelper.getApplicationsUsingProfile(profileName);
            List<Integer> containerList = this.ebPolicyStorageHelper.getContainersUsingProfile(profileName);
            // Teardown requires both the per-user application map and the container list to be
            // null or empty; one remaining user of either kind keeps the mapping.
            if ((userPackageList == null || userPackageList.size() == 0) && (containerList == null || containerList.size() == 0)) {
                // The active APN and its saved default type are read before the clears below,
                // because those clears remove the records needed to restore the telephony APN type
                // afterwards.
                EnterpriseApn activeApn = this.ebPolicyStorageHelper.getActiveApnForProfile(profileName);
                Log.v(TAG, "disableForContainerOrApplication() - active apn - " + activeApn);
                String defaultType = this.ebPolicyStorageHelper.getDefaultApnType(profileName);
                Log.v(TAG, "disableForContainerOrApplication() - active apn defaultType - " + defaultType);
                int delResult = this.ebPolicyStorageHelper.clearActiveApnProfile(profileName);
                Log.v(TAG, "disableForContainerOrApplication() - clearActiveApnProfile- " + delResult);
                result = this.ebPolicyStorageHelper.clearEapnProfile(profileName);
                Log.v(TAG, "disableForContainerOrApplication() - clear eapn profile - " + result);
                // Restores the telephony APN to the type it had before the profile took it over;
                // skipped if either saved value is missing.
                if (!(defaultType == null || activeApn == null)) {
                    int updateResult = EnterpriseBillingTelephonyInterface.updateApnType(this.mContext, activeApn, defaultType);
                    Log.v(TAG, "disableForContainerOrApplication() - update active apn defualtType - " + updateResult);
                }
            } else {
                result = 1;
            }
            sendEventToRIL("com.samsung.server.enterprise.billing.mapping_modified", profileName);
        }
        Log.v(TAG, "disableForContainerOrApplication() - end - " + result);
        // Positive only if clearEapnProfile reported removing rows, or the profile was still in
        // use.
        return result > 0;
    }

    /**
     * True only when the default data subscription resolves to phone index 0. Any other index,
     * including an invalid one, gives false.
     */
    protected boolean isPrimarySimDataActive() {
        Log.v(TAG, "isPrimarySimDataActive - start - ");
        int dataSubId = SubscriptionManager.getPhoneId(SubscriptionManager.getDefaultDataSubscriptionId());
        Log.v(TAG, "isPrimarySimDataActive - slotId - " + dataSubId);
        return dataSubId == 0;
    }

    /**
     * Re-applies handleProfile to each currently active profile, for example after the telephony
     * APN set may have changed; does nothing if the helper returns null.
     */
    protected void handleAllprofiles() {
        Log.v(TAG, "handleAllprofiles - start");
        String[] profiles = this.ebPolicyStorageHelper.getCurrentActiveProfiles();
        if (profiles != null) {
            Log.v(TAG, "handle - profile not null - " + profiles.length);
            for (String handleProfile : profiles) {
                handleProfile(handleProfile);
            }
        }
        Log.v(TAG, "handleAllprofiles - end");
    }

    /**
     * Makes sure one telephony APN carries the profile's assigned enterprise type. If the
     * profile's recorded APN is still among telephony's active APNs, its type is corrected when
     * needed. Otherwise a matching active APN is chosen and the old one is given back its default
     * type. Nothing at all happens, not even a broadcast, when telephony returns a null APN list.
     */
    protected void handleProfile(String profileName) {
        Log.v(TAG, "handle - start - individual profile - " + profileName);
        if (profileName == null || profileName.length() <= 0 || !this.ebPolicyStorageHelper.isProfileAvailable(profileName)) {
            Log.v(TAG, "Either profile name is invalid or This profile no longer exists in the entries, but still mapping is kept - error" + profileName);
        } else {
            Log.v(TAG, "handle - start - for profile - " + profileName);
            EnterpriseApn currentActiveApn = this.ebPolicyStorageHelper.getActiveApnForProfile(profileName);
            String defaultType = this.ebPolicyStorageHelper.getDefaultApnType(profileName);
            // When an active APN is recorded but its original type is not, the type telephony now
            // reports is saved once as the default, so it can be restored on switch or disable.
            if (!(currentActiveApn == null || defaultType != null)) {
                defaultType = EnterpriseBillingTelephonyInterface.getDefaultType(this.mContext, currentActiveApn);
                boolean saveDefaultType = this.ebPolicyStorageHelper.setDefaultApnType(profileName, defaultType);
                Log.v(TAG, "handle - default apn type set for profile - " + saveDefaultType);
            }
            Log.v(TAG, "handle - current active apn for profile - " + currentActiveApn + ", and current default type - " + defaultType);
            List<EnterpriseApn> activeApns = EnterpriseBillingTelephonyInterface.getCurrentActiveApns(this.mContext);
            Log.v(TAG, "handle - current telephony active apns - " + activeApns);
            String typeFromStorage = this.ebPolicyStorageHelper.getAssignedEapn(profileName);
            Log.v(TAG, "handle - Eapntype of current profile from service storage - " + typeFromStorage);
            if (activeApns != null) {
                // A missing record, or a recorded APN that telephony no longer lists, triggers
                // selection of a new APN.
                if (currentActiveApn == null || !activeApns.contains(currentActiveApn)) {
                    Log.v(TAG, "handle - apn should be changed");
                    EnterpriseApn selectedApn = this.ebPolicyStorageHelper.getMatchingApn(profileName, activeApns);
                    Log.v(TAG, "handle - matching apn from policy storage for active telephony apns - " + selectedApn);
                    if (selectedApn != null) {
                        // Return the previous APN to its default type and forget it before
                        // recording the replacement, so only one APN carries the enterprise type
                        // for this profile.
                        if (!(defaultType == null || currentActiveApn == null)) {
                            Log.v(TAG, "handle - changed current apn to its defaulttype in telephony db");
                            EnterpriseBillingTelephonyInterface.updateApnType(this.mContext, currentActiveApn, defaultType);
                            this.ebPolicyStorageHelper.deleteActiveProfileApn(profileName);
                        }
                        // The new APN's current type is captured before it is overwritten with the
                        // enterprise type, so it can be restored later.
                        defaultType = EnterpriseBillingTelephonyInterface.getDefaultType(this.mContext, selectedApn);
                        Log.v(TAG, "handle - default apn type of new eapn - " + defaultType);
                        boolean addResult = this.ebPolicyStorageHelper.addActiveApnToProfile(profileName, selectedApn);
                        Log.v(TAG, "handle - added active apn for profile - " + addResult);
                        boolean saveResult = this.ebPolicyStorageHelper.setDefaultApnType(profileName, defaultType);
                        Log.v(TAG, "handle - default apn type set for profile - " + saveResult);
                        int updateResult = EnterpriseBillingTelephonyInterface.updateApnType(this.mContext, selectedApn, typeFromStorage);
                        Log.v(TAG, "handle - update eapn type of new eapn in telephony db - " + updateResult);
                        sendEventToRIL("com.samsung.server.enterprise.billing.mapping_modified", profileName);
                    } else {
                        // Listeners are told of the mapping even when no policy APN matches the
                        // active ones.
                        sendEventToRIL("com.samsung.server.enterprise.billing.mapping_modified", profileName);
                    }
                } else {
                    // In this branch defaultType is reused only for the comparison; the stored
                    // default type is not changed.
                    defaultType = EnterpriseBillingTelephonyInterface.getDefaultType(this.mContext, currentActiveApn);
                    Log.v(TAG, "handle - for active apn, " + currentActiveApn + ", the apntype is " + defaultType);
                    // The comparison ignores case; a null type from telephony also forces the
                    // rewrite to the stored enterprise type.
                    if (defaultType == null || !defaultType.equalsIgnoreCase(typeFromStorage)) {
                        int updateResult = EnterpriseBillingTelephonyInterface.updateApnType(this.mContext, currentActiveApn, typeFromStorage);
                        Log.v(TAG, "handle - update apntype of active apn in telephony db - " + updateResult);
                    } else {
                        Log.v(TAG, "handle - current apn is sufficient");
                    }
                    sendEventToRIL("com.samsung.server.enterprise.billing.mapping_modified", profileName);
                }
            }
            Log.v(TAG, "handle - end - for profile - " + profileName);
        }
        Log.v(TAG, "handle - end - ");
    }

    /**
     * Maps the enterprise type back to its profile and returns that profile's roaming setting;
     * false for an empty type or an unassigned one.
     */
    public boolean isRoamingAllowed(String eapnType) {
        boolean result;
        Log.v(TAG, "isRoamingAllowed - start - eapn - " + eapnType);
        if (eapnType == null || eapnType.length() <= 0) {
            result = false;
            Log.v(TAG, " - isRoamingAllowed - Invalid eapnType " + eapnType);
        } else {
            String profile = this.ebPolicyStorageHelper.getAssignedProfile(eapnType);
            if (profile != null) {
                Log.v(TAG, "isRoamingAllowed - profile - " + profile);
                result = this.ebPolicyStorageHelper.isRoamingAllowed(profile);
            } else {
                Log.v(TAG, "isRoamingAllowed - Error no profile matching eapnType");
                result = false;
            }
        }
        Log.v(TAG, " - isRoamingAllowed - end - " + result);
        return result;
    }

    /**
     * Same reverse lookup as isRoamingAllowed, reading the Wi-Fi fallback setting instead.
     */
    public boolean isWifiFallbackAllowed(String eapnType) {
        boolean result;
        Log.v(TAG, "isWifiFallbackAllowed - start - eapn - " + eapnType);
        if (eapnType == null || eapnType.length() <= 0) {
            result = false;
            Log.v(TAG, "isWifiFallbackAllowed - Error Invalid eapnType " + eapnType);
        } else {
            String profile = this.ebPolicyStorageHelper.getAssignedProfile(eapnType);
            if (profile != null) {
                Log.v(TAG, "isWifiFallbackAllowed - profile - " + profile);
                result = this.ebPolicyStorageHelper.isWifiFallbackAllowed(profile);
            } else {
                Log.v(TAG, "isWifiFallbackAllowed - Error no profile matching eapnType");
                result = false;
            }
        }
        Log.v(TAG, " - isWifiFallbackAllowed - end - " + result);
        return result;
    }

    /**
     * Only announces a Wi-Fi fallback change; the setting itself is expected to be stored before
     * this is called.
     */
    protected void allowOnWifi(String profileName) {
        Log.v(TAG, "allowOnWifi - start - ");
        if (profileName == null || profileName.length() <= 0) {
            Log.v(TAG, "allowOnWifi - Invalid Profile Name" + profileName);
        } else {
            sendEventToRIL("com.samsung.server.enterprise.billing.wifi_fallback_modified", profileName);
        }
        Log.v(TAG, "allowOnWifi - end - ");
    }

    /**
     * Only announces a roaming change; the stored roaming flag is read later through
     * isRoamingAllowed.
     */
    protected void allowRoaming(String profileName) {
        Log.v(TAG, "allowOnRoaming - start - ");
        if (profileName == null || profileName.length() <= 0) {
            Log.v(TAG, "allowRoaming - Invalid Profile Name" + profileName);
        } else {
            sendEventToRIL("com.samsung.server.enterprise.billing.roaming_modified", profileName);
        }
        Log.v(TAG, "allowOnRoaming - end - ");
    }

    /**
     * Only announces a turned-on change for the profile; nothing is stored here.
     */
    protected void turnOn(String profileName) {
        Log.v(TAG, "turnOn - start - " + profileName);
        if (profileName == null || profileName.length() <= 0) {
            Log.v(TAG, "turnOn - Invalid Profile Name" + profileName);
        } else {
            sendEventToRIL("com.samsung.server.enterprise.billing.profile_turn_on_status_modified", profileName);
        }
        Log.v(TAG, "turnOn - end - ");
    }

    /**
     * Unlike informMappingChanged, the name is not checked before the broadcast is sent.
     */
    protected void profileActivationStatusChanged(String profileName) {
        sendEventToRIL("com.samsung.server.enterprise.billing.mapping_modified", profileName);
    }

    protected void informMappingChanged(String profileName) {
        Log.v(TAG, "informMappingChanged - start - ");
        if (profileName == null || profileName.length() <= 0) {
            Log.v(TAG, "informMappingChanged - Invalid parameter - " + profileName);
        } else {
            sendEventToRIL("com.samsung.server.enterprise.billing.mapping_modified", profileName);
        }
        Log.v(TAG, "informMappingChanged - end - ");
    }

    /**
     * False for an empty type, an unassigned type, or an empty profile name; otherwise the
     * profile's stored turned-on flag.
     */
    public boolean isTurnedOn(String eapnType) {
        boolean result = false;
        Log.v(TAG, " - isTurnedOn - start - " + eapnType);
        if (eapnType == null || eapnType.length() <= 0) {
            Log.v(TAG, " - isTurnedOn - Error Invalid eapnType " + eapnType);
        } else {
            String profile = this.ebPolicyStorageHelper.getAssignedProfile(eapnType);
            if (!(profile == null || profile.length() <= 0)) {
                Log.v(TAG, " - isTurnedOn - profile - " + profile);
                result = this.ebPolicyStorageHelper.isProfileTurnedOn(profile);
            }
        }
        Log.v(TAG, " - isTurnedOn - end - " + result);
        return result;
    }

    /**
     * Split billing counts as enabled only if the device supports dual SIM or data runs on phone
     * index 0, and the profile assigned to the type is active. For example, with no dual SIM
     * support and data on index 1, the result is false whatever the profile state.
     */
    public boolean isSplitBillingEnabled(String eapnType) {
        boolean result = false;
        EnterpriseBillingPolicyInternal emmPolicy;
        Log.v(TAG, " - isSplitBillingEnabled - start - " + eapnType);
        if (eapnType == null || eapnType.length() <= 0) {
            Log.v(TAG, " - isSplitBillingEnabled - Invalid eapnType - " + eapnType);
        } else {
            boolean isDualSimSupported = false;
            emmPolicy = EnterpriseBillingPolicyInternal.getInstance(this.mContext);
            if (!(emmPolicy == null || !emmPolicy.isDualSimSupported())) {
                isDualSimSupported = true;
            }
            if (isDualSimSupported || isPrimarySimDataActive()) {
                String profileName = this.ebPolicyStorageHelper.getAssignedProfile(eapnType);
                Log.v(TAG, " - profileName - " + profileName);
                if (profileName != null) {
                    result = this.ebPolicyStorageHelper.isProfileActive(profileName);
                }
            } else {
                result = false;
            }
        }
        Log.v(TAG, " - isSplitBillingEnabled - end - " + result);
        return result;
    }

    /**
     * Builds the uids routed over an enterprise type, and returns an empty list unless the type
     * maps to an active profile. Application uids come from each user's package list. Uids of the
     * VPN engine packages tied to the profile are then added.
     */
    public List<Integer> getApplicationsForConnection(String eapnType) {
        Log.v(TAG, "getApplicationsForConnection - start : " + eapnType);
        List<Integer> uidList = new ArrayList();
        PackageManager pm = this.mContext.getPackageManager();
        if (eapnType == null || eapnType.length() <= 0) {
            Log.v(TAG, "getApplicationsForConnection Invalid parameter- " + eapnType);
        } else {
            String profile = this.ebPolicyStorageHelper.getAssignedProfile(eapnType);
            if (!(profile == null || !this.ebPolicyStorageHelper.isProfileActive(profile))) {
                Map<Integer, List<String>> applicationsForUserIds = this.ebPolicyStorageHelper.getApplicationsUsingProfile(profile);
                int uid;
                if (!(applicationsForUserIds == null || applicationsForUserIds.isEmpty())) {
                    for (Entry<Integer, List<String>> data : applicationsForUserIds.entrySet()) {
                        Integer userId = data.getKey();
                        List<String> packageList = (List) data.getValue();
                        if (packageList != null) {
                            for (String pkgName : packageList) {
                                uid = -1;
                                try {
                                    // A package not installed for that user throws
                                    // NameNotFoundException, leaving uid at -1 so it is skipped;
                                    // application uids are not checked for duplicates.
                                    uid = pm.getPackageUidAsUser(pkgName, userId.intValue());
                                } catch (NameNotFoundException e) {
                                }
                                if (uid != -1) {
                                    uidList.add(Integer.valueOf(uid));
                                }
                            }
                        }
                    }
                }
                List<EnterpriseBillingPolicyStorageHelper.EnterpriseBillingVpnEngineDetail> list = this.ebPolicyStorageHelper.getVpnEngineDetailsForBillingProfile(profile);
                if (list != null) {
                    for (EnterpriseBillingPolicyStorageHelper.EnterpriseBillingVpnEngineDetail detail : list) {
                        try {
                            // VPN engine uids are resolved in their container's user and added
                            // only if not already present.
                            int conUid = pm.getPackageUidAsUser(detail.enginePackageName, detail.containerId);
                            if (!uidList.contains(Integer.valueOf(conUid))) {
                                uidList.add(Integer.valueOf(conUid));
                            }
                        } catch (NameNotFoundException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }
        Log.v(TAG, "getApplicationsForConnection - end : " + uidList);
        return uidList;
    }

    /**
     * Returns an empty list for an empty, unassigned or inactive type; otherwise returns the
     * helper's container list as it comes.
     */
    public List<Integer> getContainersForConnection(String eapnType) {
        Log.v(TAG, "getContainersUsingProfile - start : " + eapnType);
        List<Integer> list = new ArrayList();
        if (eapnType == null || eapnType.length() <= 0) {
            Log.v(TAG, "getContainersUsingProfile Invalid parameter- " + eapnType);
        } else {
            String profile = this.ebPolicyStorageHelper.getAssignedProfile(eapnType);
            if (!(profile == null || !this.ebPolicyStorageHelper.isProfileActive(profile))) {
                list = this.ebPolicyStorageHelper.getContainersUsingProfile(profile);
            }
        }
        Log.v(TAG, "getContainersUsingProfile - end : " + list);
        return list;
    }

    private Map<Integer, String> getApplicationsInfoOfContainer(int containerId) {
        if (false) {
            throw new NullPointerException();
        }
        return null;
    }

    public int addContainerToExceptionList(String profileName, int conatinerId) {
        Log.v(TAG, "addContainerToExceptionList called by VPN inside EnterpriseBillingEngine for container- " + conatinerId);
        return 0;
    }

    public int removeContainerFromExceptionList(String profileName, int containerId) {
        Log.v(TAG, "removeContainerFromExceptionList called by VPN inside enterpriseBillingService for container- " + containerId);
        return 0;
    }

    public int addUIDListToExceptionList(String profileName, Map<Integer, String> packages) {
        Log.v(TAG, "addUIDListToExceptionList called by VPN inside EnterpriseBillingEngine for packages");
        return 0;
    }

    public int removeUIDListFromExceptionList(String profileName, Map<Integer, String> packges) {
        Log.v(TAG, "removeUIDListFromExceptionList called by VPN inside enterpriseBillingService for packages");
        return 0;
    }

    /**
     * True when the apn, mcc and mnc all equal, case-sensitively, those of an APN in any active
     * profile. The loops stop at the first match. Empty arguments or any exception yield false,
     * and the caller identity is restored in the finally block.
     */
    public boolean isEnterpriseAPN(String apn, String mcc, String mnc) {
        Log.v(TAG, "isEnterpriseAPN - Start: " + apn + " " + mcc + " " + mnc);
        boolean result = false;
        long token = Binder.clearCallingIdentity();
        try {
            if (this.ebPolicyStorageHelper != null && !TextUtils.isEmpty(apn) && !TextUtils.isEmpty(mcc) && !TextUtils.isEmpty(mnc)) {
                String[] profiles = this.ebPolicyStorageHelper.getCurrentActiveProfiles();
                if (profiles != null && profiles.length > 0) {
                    for (String activeProfile : profiles) {
                        Log.v(TAG, "isEnterpriseAPN - checking active profile - " + activeProfile);
                        EnterpriseBillingProfile profile = this.ebPolicyStorageHelper.getProfile(activeProfile);
                        // The profile name comes from the active list but is checked again with
                        // isProfileActive before its APNs are compared.
                        if (profile != null && this.ebPolicyStorageHelper.isProfileActive(activeProfile)) {
                            List<EnterpriseApn> apnsFromProfile = profile.getApnsFromProfile();
                            if (apnsFromProfile != null && apnsFromProfile.size() > 0) {
                                for (EnterpriseApn ea : apnsFromProfile) {
                                    Log.v(TAG, "isEnterpriseAPN - found enterprise apn - " + ea.toString());
                                    if (apn.equals(ea.apn) && mcc.equals(ea.mcc) && mnc.equals(ea.mnc)) {
                                        result = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (result) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "isEnterpriseAPN - failed -" + e);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        Log.v(TAG, "isEnterpriseAPN - End: " + result);
        return result;
    }

    public Map<String, List<Integer>> getUidApnTypeMapping() {
        synchronized (this) {
            Log.v(TAG, " - getUidApnTypeMapping - ");
        }
        return null;
    }

    /**
     * The profileName argument may carry an enterprise type instead of a profile name; that case
     * is resolved below to the assigned profile. Null intent or a blank name returns without
     * sending anything.
     */
    @SuppressLint("NewApi")
    public void sendNotification(Intent intent, String profileName) {
        Log.v(TAG, "sendNotification - start - " + profileName);
        if (intent == null || profileName == null || profileName.trim().length() == 0) {
            return;
        }
        // Enterprise types go to the containers using the assigned profile, everything else to the owner user
        if ("ent1".equalsIgnoreCase(profileName) || "ent2".equalsIgnoreCase(profileName)) {
            profileName = this.ebPolicyStorageHelper.getAssignedProfile(profileName);
            Log.v(TAG, "sendNotification - profileName - " + profileName);
            if (profileName != null) {
                List<Integer> containers = this.ebPolicyStorageHelper.getContainersUsingProfile(profileName);
                Log.v(TAG, "sendNotification - containers - " + containers);
                if (containers != null) {
                    for (Integer container : containers) {
                        int containerId = container.intValue();
                        // Sticky, so a receiver registered later in that container still gets the
                        // last notification; each container id is used directly as the user id.
                        this.mContext.sendStickyBroadcastAsUser(intent, new UserHandle(containerId));
                        Log.v(TAG, "sendNotification - Broadcast sent to " + containerId);
                    }
                }
            }
        } else {
            Log.v(TAG, "sendNotification - personal user");
            // Any name other than the two enterprise types is delivered only to user 0.
            this.mContext.sendStickyBroadcastAsUser(intent, new UserHandle(0));
        }
        Log.v(TAG, "sendNotification - end");
    }

    public boolean removeAllUidByTAG(String tag) {
        Log.v(TAG, "removeAllUidByTAG - ");
        return false;
    }
}
