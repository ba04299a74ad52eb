package com.android.server.enterprise.vpn.knoxvpn;
import android.os.Build;
import android.app.NotificationManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.net.IConnectivityManager;
import android.net.NetworkPolicyManager;
import android.os.Binder;
import android.os.Debug;
import android.os.HandlerThread;
import android.os.INetworkManagementService;
import android.os.PowerManager;
import android.sec.enterprise.auditlog.AuditLog;
import android.security.KeyStore;
import android.util.Log;
import com.android.server.am.ActivityManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.billing.EnterpriseBillingEngine;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnPackageInfo;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.android.server.enterprise.vpn.knoxvpn.storage.KnoxVpnStorageProvider;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.analytics.KnoxAnalytics;
import com.samsung.android.knox.analytics.KnoxAnalyticsData;
import com.samsung.android.knox.net.vpn.EnterpriseResponseData;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binder service behind IKnoxVpnPolicy. It keeps per-profile firewall, proxy and notification
 * state for Knox VPN profiles, and it is also registered as an enterprise service callback.
 */
public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {

    private static final int ADD_CAPTIVE_EXEMPTS_RULES = 1;
    private static final String BUILD_FINGERPRINT = "ro.build.date";
    private static final String CONTAINER_ID = "containerid";
    private static final boolean DBG = Build.IS_DEBUGGABLE;
    private static final int INVALID_CONTAINER_ID = 0;
    private static final int INVALID_UID = -1;
    private static final String KNOXVPN_SAVED_BUILD_FINGERPRINT = "persist.sys.knoxvpn.date";
    private static final String MAP_BUNDLE_INTERFACE_NAME = "bundle_interface_name";
    private static final String MAP_BUNDLE_INTERFACE_TYPE = "bundle_interface_type";
    private static final String MAP_BUNDLE_PROFILE_NAME = "bundle_profile_name";
    private static final String MAP_BUNDLE_V4_ADDRESS = "bundle_v4_address";
    private static final String MAP_BUNDLE_V6_ADDRESS = "bundle_v6_address";
    private static final String MAP_KEY_CAPTIVE = "captive";
    private static final String MAP_KEY_EXTRA_REPLACING = "new_install_or_update";
    private static final String MAP_KEY_PACKAGENAME = "package";
    private static final String MAP_KEY_PAC_OPERATION = "pac_operation";
    private static final String MAP_KEY_PROFILENAME = "profileName";
    private static final String MAP_KEY_STATE = "state";
    private static final String MAP_KEY_STATUS = "status";
    private static final String MAP_KEY_UID = "uid";
    private static final String MAP_KEY_VALUESTRING = "value_string";
    private static final Object NULL_OBJECT = new Object();
    private static final int REMOVE_CAPTIVE_EXEMPTS_RULES = 0;
    private static final String TAG = "KnoxVpnEngineService";
    protected static final int VPN_RETURN_INT_ERROR = -1;
    protected static final int VPN_RETURN_INT_SUCCESS = 0;
    private boolean isFirstNetworkStateChangedAction = true;
    private ActivityManagerService mAMS;
    private ChainingStateMachine mChainingStateMachine;
    private IConnectivityManager mConnectivityManagerService;
    private Context mContext;
    private KnoxAnalyticsData mData = null;
    private EnterpriseDeviceManager mEDM;
    private KnoxVpnFirewallHelper mFirewallHelper;
    private KnoxVpnHandler mHandler;
    private HandlerThread mHandlerThread = null;
    private ConcurrentHashMap<Integer, Boolean> mIgnoreConnectCheckForChaining;
    private KeyStore mKeyStore;
    private KnoxVpnApiValidation mKnoxVpnApiValidation;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnPacProcessor mKnoxVpnPacProcessor;
    private INetworkManagementService mNetworkManagementService;
    private NetworkPolicyManager mNetworkPolicyManager;
    private NotificationManager mNotificationManager;
    private ConcurrentHashMap<String, ArrayList<String>> mNotificationMap;
    private SemPersonaManager mPersonaManager;
    private PowerManager mPowerManager;
    private KnoxVpnProcessManager mProcessManager;
    private List<String> mVpnClientStatus = new ArrayList<>();
    private HashMap<String, VpnServiceConnection> mVpnConnectionList = new HashMap<>();
    private KnoxVpnStorageProvider mVpnStorageProvider;
    private VpnReceiver receiver;
    private VpnProfileConfig vpnConfig;
    private ConcurrentHashMap<String, Object> vpnInterfaceMap;

    // constructors
    public KnoxVpnEngineService() {
    }

    /**
     * Order matters here. The maps are created before any init call below, so those calls never
     * see them null. The handler thread is started before the build-update check and the
     * data/vendor initialization that follow.
     */
    public KnoxVpnEngineService(Context context) {
        VpnProfileConfig vpnProfileConfig;
        Log.d(TAG, "Initializing in constructor");
        mContext = context;
        vpnInterfaceMap = new ConcurrentHashMap<String, Object>();
        mNotificationMap = new ConcurrentHashMap<String, ArrayList<String>>();
        mIgnoreConnectCheckForChaining = new ConcurrentHashMap<Integer, Boolean>();
        mKnoxVpnHelper = KnoxVpnHelper.getInstance(mContext);
        vpnProfileConfig = VpnProfileConfig.getInstance();
        vpnConfig = vpnProfileConfig;
        mVpnStorageProvider = KnoxVpnStorageProvider.getInstance(mContext);
        mKnoxVpnApiValidation = KnoxVpnApiValidation.getInstance(mContext);
        mKnoxVpnPacProcessor = KnoxVpnPacProcessor.getInstance(mContext);
        mProcessManager = KnoxVpnProcessManager.getInstance(this);
        initializeHandlerThread();
        handleKnoxVpnBuildUpdate();
        initializeVpnDataAndVendors();
        KnoxVpnVersion.writeVersionInProperties();
    }

    /**
     * Returns packageName plus every other package in allPackages that has the same uid. For
     * example, if a and b both run as uid 10123, the result is {a, b}. Returns null for a null
     * name or on any exception, including a null applicationInfo in the list. Returns just
     * {packageName} when the package is not found for userId.
     */
    private Set<String> _getSharedUidPackges(String packageName, int userId, IPackageManager pm, List<PackageInfo> allPackages) {
        if (packageName == null) {
            return null;
        }
        HashSet<String> ret = new HashSet<String>();
        ret.add(packageName);
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0, userId);
            if (appInfo == null) {
                return ret;
            }
            for (PackageInfo info : allPackages) {
                ApplicationInfo applicationInfo = info.applicationInfo;
                // The queried package is skipped because it was already added above.
                if (applicationInfo.uid != appInfo.uid || info.packageName.equals(packageName)) continue;
                ret.add(info.packageName);
            }
            return ret;
        }
        catch (Exception ex) {
            Log.e(TAG, "_getSharedUidPackges: Exception", ex);
            return null;
        }
    }

    /**
     * Serialized on this service. Data is -1 with status (1, -1) when the profile is missing or an
     * exception occurs. Data is 126 when the DB write fails, and 0 on success. Only the success
     * result is sent to analytics.
     */
    private EnterpriseResponseData<Integer> addAllPackages(KnoxVpnContext vpnContext, String profileName) {
        synchronized (this) {
            Log.d(TAG, "addAllPackages : vpnContext.personaId value is " + vpnContext.personaId + " profileName value is " + profileName);
            EnterpriseResponseData<Integer> erData = new EnterpriseResponseData<Integer>();
            // Failure is preset so that any early return or caught exception reports an error
            // without further setup.
            erData.setData(-1);
            erData.setStatus(1, -1);
            try {
                VpnProfileInfo vpnProfileInfo = vpnConfig.getProfileEntry(profileName);
                if (vpnProfileInfo == null) {
                    Log.d(TAG, "Error while adding all the packages to vpn: The error code is -1");
                    return erData;
                }
                String vpnDisplayName = mKnoxVpnHelper.getPersonifiedName(vpnContext.personaId, "ADD_ALL_PACKAGES");
                int result = this.writeAddAllPackageToDB(vpnContext, vpnDisplayName, profileName);
                if (result == -1) {
                    erData.setData(126);
                    Log.d(TAG, "Error while adding all the packages to vpn: The error code is 126");
                    int pid = android.os.Process.myPid();
                    AuditLog.logAsUser(3, 5, false, pid, TAG, "Error while adding all packages to vpn for profile " + profileName, vpnContext.personaId);
                    return erData;
                }
                // Only for the owner user (persona 0) and an active profile. Incoming ICMP is
                // blocked, and every uid in AID_EXEMPT_LIST gets IP and exempt rules on the
                // current active interface.
                if (vpnContext.personaId == 0 && vpnProfileInfo.getActivateState() == 1) {
                    this.blockIncomingICMPPackets(true);
                    String interfaceName = mKnoxVpnHelper.getActiveNetworkInterface();
                    for (Integer uid : KnoxVpnConstants.AID_EXEMPT_LIST) {
                        mFirewallHelper.addIpRulesForExemptedUid(uid, interfaceName, 3);
                        mFirewallHelper.addExemptRulesForUid(uid);
                    }
                }
                // The container is put on the billing exception list before any firewall rules are
                // added.
                this.addContainerToExceptionList(profileName, vpnContext.personaId);
                this.refreshDomainInHashMap(profileName);
                int state = this.getVPNTransitionState(profileName);
                // states 1 and 5 start the connection the same way as an unknown state
                if (state != -1 && state != 1 && state != 5) {
                    // Default sits before case 3 but ends in break, so it never falls into case 3.
                    // Case 3 gets misc and range rules but no proxy update. Cases 2 and 4 also
                    // refresh proxy rules.
                    switch (state) {
                        case 2: {
                            int interfaceType = this.getVirtualInterfaceType(profileName);
                            mFirewallHelper.addMiscRulesRange(vpnContext.personaId, null, interfaceType);
                            mFirewallHelper.addRangeRulesForFilteredPackages(vpnProfileInfo.getVendorPkgName(), vpnProfileInfo.getIpChainName(), vpnContext.personaId);
                            // result is reused here as the proxy operation code 3. Its earlier
                            // DB-write meaning is no longer needed.
                            result = 3;
                            HashMap<Integer, Boolean> perContainerUidList = this.getKnoxVpnHelperInstance().updateProxyList(vpnContext.personaId, true);
                            this.updateProxyRules(result, profileName, perContainerUidList);
                            break;
                        }
                        case 4: {
                            String value = vpnProfileInfo.getInterfaceName();
                            Log.d(TAG, "addAllPackages : profileName = " + profileName + "interfaceValue = " + value);
                            // With no interface name, case 4 adds no rules at all. The call still
                            // goes on to report success.
                            if (value != null) {
                                vpnProfileInfo.setInterfaceName(value);
                                int interfaceType = this.getVirtualInterfaceType(profileName);
                                mFirewallHelper.addMiscRulesRange(vpnContext.personaId, value, interfaceType);
                                mFirewallHelper.addRangeRulesForFilteredPackages(vpnProfileInfo.getVendorPkgName(), vpnProfileInfo.getIpChainName(), vpnContext.personaId);
                                int startUid = mKnoxVpnHelper.startUid(vpnContext.personaId);
                                int stopUid = mKnoxVpnHelper.stopUid(vpnContext.personaId);
                                // DNS is set for the whole persona's uid range, startUid to
                                // stopUid, on the VPN interface.
                                this.setDnsSystemProperty(profileName, startUid, stopUid, value);
                                result = 3;
                                HashMap<Integer, Boolean> perContainerUidList2 = this.getKnoxVpnHelperInstance().updateProxyList(vpnContext.personaId, true);
                                this.updateProxyRules(result, profileName, perContainerUidList2);
                            }
                            break;
                        }
                        default: {
                            mFirewallHelper.addRangeRulesForFilteredPackages(vpnProfileInfo.getVendorPkgName(), vpnProfileInfo.getIpChainName(), vpnContext.personaId);
                            Log.e(TAG, "addAllPackages : VPN State not valid");
                            break;
                        }
                        case 3: {
                            int interfaceType = this.getVirtualInterfaceType(profileName);
                            mFirewallHelper.addMiscRulesRange(vpnContext.personaId, null, interfaceType);
                            mFirewallHelper.addRangeRulesForFilteredPackages(vpnProfileInfo.getVendorPkgName(), vpnProfileInfo.getIpChainName(), vpnContext.personaId);
                        }
                    }
                } else {
                    // Covers states -1, 1 and 5. Rules and proxy are set up first, and then the
                    // profile is started.
                    int interfaceType = this.getVirtualInterfaceType(profileName);
                    mFirewallHelper.addMiscRulesRange(vpnContext.personaId, null, interfaceType);
                    mFirewallHelper.addRangeRulesForFilteredPackages(vpnProfileInfo.getVendorPkgName(), vpnProfileInfo.getIpChainName(), vpnContext.personaId);
                    int result2 = 3;
                    HashMap<Integer, Boolean> perContainerUidList3 = this.getKnoxVpnHelperInstance().updateProxyList(vpnContext.personaId, true);
                    this.updateProxyRules(result2, profileName, perContainerUidList3);
                    this.startVpnProfile(profileName);
                    Log.d(TAG, "addAllPackages : start connection called. profileName = " + profileName);
                }
                // Reached on every non-exception path, including case 4 with a null interface.
                this.updateNotification(profileName, vpnContext.personaId, true);
                Log.d(TAG, "success while adding all the packages to vpn: The error code is 0");
                erData.setData(0);
                erData.setStatus(0, 0);
                int pid = android.os.Process.myPid();
                AuditLog.logAsUser(5, 5, true, pid, TAG, "success while adding all the packages to vpn for profile " + profileName, vpnContext.personaId);
            }
            catch (Exception e) {
                StringBuilder builder = new StringBuilder();
                builder.append("Error while adding all the packages to vpn: exception occured: The error code is -1").append(Log.getStackTraceString(e));
                Log.d(TAG, builder.toString());
                int pid = android.os.Process.myPid();
                AuditLog.logAsUser(3, 5, false, pid, TAG, "Exception while adding all the packages to vpn for profile " + profileName, vpnContext.personaId);
            }
            // Analytics runs in its own try block so its failure cannot change the returned
            // result.
            try {
                if (erData.getData() == 0) {
                    String apiName;
                    if (vpnContext.personaId == 0) {
                        apiName = "addAllPackagesToVpn";
                    } else {
                        apiName = "addAllContainerPackagesToVpn";
                    }
                    mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:" + apiName);
                    this.setCommonProperties(mData, vpnContext, profileName, -1);
                    // The container id is recorded only for container requests. The owner user
                    // reports no cid.
                    if (vpnContext.personaId != 0) {
                        mData.setProperty("cid", vpnContext.personaId);
                    }
                    KnoxAnalytics.log(mData);
                }
            }
            catch (Exception e) {
                StringBuilder builder = new StringBuilder();
                builder.append("Exception = ").append(Log.getStackTraceString(e));
                Log.e(TAG, builder.toString());
            }
            return erData;
        }
    }

    /**
     * Rebuilds firewall rules for every stored profile. Does nothing when there are no profiles.
     */
    private void addBlockingRulesForPackages() {
        synchronized (this) {
            Log.d(TAG, "addBlockingRulesForPackages");
            int allPackagesActionBlock = KnoxVpnConstants.BLOCK_APP_TRAFFIC;
            try {
                Collection<VpnProfileInfo> vpnProfileInfoList = vpnConfig.getProfileEntries();
                if (vpnProfileInfoList != null) {
                    if (vpnProfileInfoList.size() <= 0) return;
                    if (vpnProfileInfoList.size() > 0) {
                        // The global IP blocking, no-uid packet and DNS query rules are added
                        // once, before any per-profile chain.
                        mFirewallHelper.updateIpBlockingRule();
                        mFirewallHelper.addRulesForNoUidPackets(allPackagesActionBlock, allPackagesActionBlock, 3);
                        this.allowAppsToMakeDnsQueryForNetId();
                    }
                    for (VpnProfileInfo vpnProfileInfo : vpnProfileInfoList) {
                        String profileName = vpnProfileInfo.getProfileName();
                        String vpnInterfaceName2 = vpnProfileInfo.getInterfaceName();
                        int vendorUid = vpnProfileInfo.getVendorUid();
                        int activateState = vpnProfileInfo.getActivateState();
                        String ipChainsList = vpnProfileInfo.getIpChainName();
                        String vendorPkgName = vpnProfileInfo.getVendorPkgName();
                        List<Integer> uidList = new ArrayList<>();
                        // The profile's chain must exist before the output-chain rules and per-uid
                        // rules refer to it.
                        mFirewallHelper.createIpChainForProfile(ipChainsList);
                        mFirewallHelper.addRulesInOutputChain(ipChainsList);
                        // The vendor uid is exempted unless chaining is enabled for it. See
                        // addExemptRulesForUid.
                        this.addExemptRulesForUid(vendorUid, profileName);
                        for (Integer num2 : vpnProfileInfo.getExemptPackageList()) {
                            // Each exempt package uid is exempted with fixed arguments and no
                            // interface or address.
                            this.updateRulesToExemptUid(1, 1, num2, 0, null, null);
                        }
                        for (VpnPackageInfo vpnPackageInfo2 : vpnProfileInfo.getPackageList()) {
                            // An add-all-packages entry stands for a whole container. It is
                            // handled with range rules for the container id and is not collected
                            // by uid.
                            if (mKnoxVpnHelper.isPackageForAddAllPackages(vpnPackageInfo2)) {
                                int packageUid = mKnoxVpnHelper.getContainerIdFromPackageName(vpnPackageInfo2.getPackageName());
                                // Interface-bound misc rules go only to active profiles (state 1).
                                // Filtered-package rules are added in every state.
                                if (activateState == 1) {
                                    int interfaceType = this.getVirtualInterfaceType(profileName);
                                    mFirewallHelper.addMiscRulesRange(packageUid, vpnInterfaceName2, interfaceType);
                                }
                                mFirewallHelper.addRangeRulesForFilteredPackages(vendorPkgName, ipChainsList, packageUid);
                                continue;
                            }
                            uidList.add(vpnPackageInfo2.getUid());
                        }
                        // Uid rules are only issued for a non-empty list.
                        if (!uidList.isEmpty()) {
                            if (activateState == 1) {
                                int interfaceType = this.getVirtualInterfaceType(profileName);
                                mFirewallHelper.addMiscRules(uidList, vpnInterfaceName2, interfaceType);
                            }
                            mFirewallHelper.addRulesForFilteredPackages(vendorPkgName, ipChainsList, uidList);
                        }
                        // Marking rules are added only for active profiles.
                        if (activateState != 1) continue;
                        mFirewallHelper.addMarkingRulesForFilteredPackages(allPackagesActionBlock, ipChainsList, 3);
                    }
                    return;
                }
            }
            catch (Exception ex) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("addBlockingRulesForPackages : Exception when reading package DB:").append(Log.getStackTraceString(ex));
                Log.e(TAG, stringBuilder.toString());
            }
            return;
        }
    }

    /**
     * The calling identity is cleared so the billing engine runs with this service's identity. It
     * is restored in finally even if the call throws. Errors are logged only on DBG builds.
     */
    private void addContainerToExceptionList(String profileName, int personaId) {
        long token = Binder.clearCallingIdentity();
        try {
            EnterpriseBillingEngine eb = EnterpriseBillingEngine.getInstance(mContext);
            if (eb != null) {
                eb.addContainerToExceptionList(profileName, personaId);
            }
        }
        catch (Exception ex) {
            if (DBG) {
                StringBuilder builder = new StringBuilder();
                builder.append("Exception at addContainerToExceptionList API ").append(Log.getStackTraceString(ex));
                Log.d(TAG, builder.toString());
            }
        }
        finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Does nothing when chaining is enabled for the vendor uid (value 1). Otherwise the vendor's
     * traffic gets exempt rules.
     */
    private void addExemptRulesForUid(int vendor, String profileName) {
        StringBuilder builder = new StringBuilder();
        builder.append("addExemptRulesForUid : vendor = ").append(vendor).append(" for profile ").append(profileName);
        Log.d(TAG, builder.toString());
        if (this.getChainingEnabledForProfile(vendor) != 1) {
            builder = new StringBuilder();
            builder.append("addExemptRulesForUid : uid = ").append(vendor);
            Log.d(TAG, builder.toString());
            // Uid 1000 is Android's system uid. It gets the strongswan-specific exemption instead
            // of the generic per-uid one.
            if (vendor == 1000) {
                mFirewallHelper.addExemptRulesForStrongswan(vendor);
            } else {
                mFirewallHelper.addExemptRulesForUid(vendor);
            }
        }
    }

    /**
     * Adds interface-bound misc rules for one profile's packages. It stops only for a missing
     * profile or state 0, so states other than 0 and 1 still get rules here.
     */
    private void addMiscRulesForProfile(String profileName) {
        StringBuilder builder = new StringBuilder();
        builder.append("addMiscRulesForProfile : profileName =  ").append(profileName);
        Log.d(TAG, builder.toString());
        VpnProfileInfo profileEntry = vpnConfig.getProfileEntry(profileName);
        List<Integer> uidList = new ArrayList<Integer>();
        if (profileEntry == null) return;
        if (profileEntry.getActivateState() == 0) return;
        String vpnInterfaceName = profileEntry.getInterfaceName();
        for (VpnPackageInfo vpnPackageInfo : profileEntry.getPackageList()) {
            // A container entry gets range rules for its container id. Other entries are batched
            // by uid below.
            if (mKnoxVpnHelper.isPackageForAddAllPackages(vpnPackageInfo)) {
                int personaId = mKnoxVpnHelper.getContainerIdFromPackageName(vpnPackageInfo.getPackageName());
                int virtualInterfaceType = this.getVirtualInterfaceType(profileName);
                mFirewallHelper.addMiscRulesRange(personaId, vpnInterfaceName, virtualInterfaceType);
                continue;
            }
            uidList.add(vpnPackageInfo.getUid());
        }
        // addMiscRules is only called with at least one uid.
        if (uidList.isEmpty()) return;
        int virtualInterfaceType = this.getVirtualInterfaceType(profileName);
        mFirewallHelper.addMiscRules(uidList, vpnInterfaceName, virtualInterfaceType);
    }
}
