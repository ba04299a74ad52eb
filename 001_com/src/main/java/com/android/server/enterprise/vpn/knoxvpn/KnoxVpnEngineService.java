package com.android.server.enterprise.vpn.knoxvpn;

import android.app.ActivityManager.ProcessErrorStateInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.VpnPolicy;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.IConnectivityManagerExt;
import android.net.IVpnManager;
import android.net.NetworkInfoExt;
import android.net.ProxyInfoExt;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.NetworkInfo;
import android.net.NetworkPolicyManager;
import android.net.ProxyInfo;
import android.net.UidRange;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.NetworkManagementServiceVpn;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.sec.enterprise.auditlog.AuditLog;
import android.security.KeyStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.android.internal.net.LegacyVpnInfo;
import com.android.internal.net.VpnProfile;
import com.android.internal.notification.SystemNotificationChannels;
import com.android.server.am.ActivityManagerService;
import com.android.server.am.ActivityManagerServiceExt;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.adapterlayer.PersonaManagerAdapter;
import com.android.server.enterprise.billing.EnterpriseBillingEngine;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnPackageInfo;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.android.server.enterprise.vpn.knoxvpn.storage.KnoxVpnStorageProvider;

import com.samsung.android.emergencymode.SemEmergencyManager;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.analytics.KnoxAnalytics;
import com.samsung.android.knox.analytics.KnoxAnalyticsData;
import com.samsung.android.knox.keystore.CertificateInfo;
import com.samsung.android.knox.net.vpn.EnterpriseResponseData;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
            String allPackagesActionBlock = KnoxVpnConstants.BLOCK_APP_TRAFFIC;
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
                        String vpnInterfaceName = vpnProfileInfo.getInterfaceName();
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
                        for (Integer exemptUid : vpnProfileInfo.getExemptPackageList()) {
                            // Each exempt package uid is exempted with fixed arguments and no
                            // interface or address.
                            this.updateRulesToExemptUid(1, 1, exemptUid, 0, null, null);
                        }
                        for (VpnPackageInfo vpnPackageInfo : vpnProfileInfo.getPackageList()) {
                            // An add-all-packages entry stands for a whole container. It is
                            // handled with range rules for the container id and is not collected
                            // by uid.
                            if (mKnoxVpnHelper.isPackageForAddAllPackages(vpnPackageInfo)) {
                                int packageUid = mKnoxVpnHelper.getContainerIdFromPackageName(vpnPackageInfo.getPackageName());
                                // Interface-bound misc rules go only to active profiles (state 1).
                                // Filtered-package rules are added in every state.
                                if (activateState == 1) {
                                    int interfaceType = this.getVirtualInterfaceType(profileName);
                                    mFirewallHelper.addMiscRulesRange(packageUid, vpnInterfaceName, interfaceType);
                                }
                                mFirewallHelper.addRangeRulesForFilteredPackages(vendorPkgName, ipChainsList, packageUid);
                                continue;
                            }
                            uidList.add(vpnPackageInfo.getUid());
                        }
                        // Uid rules are only issued for a non-empty list.
                        if (!uidList.isEmpty()) {
                            if (activateState == 1) {
                                int interfaceType = this.getVirtualInterfaceType(profileName);
                                mFirewallHelper.addMiscRules(uidList, vpnInterfaceName, interfaceType);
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


    /**
     * * This API internally takes care of filtering the list of packages
     * received from vpn client and removing packages which should not be
     * routed via vpn.
     */

    private EnterpriseResponseData<Integer> addPackages(KnoxVpnContext appContext,
        String[] packages, String profileName, boolean isContainer) {

        // The defaults are data 2 and status (1, -1). They are returned unchanged when appContext
        // is null.
        EnterpriseResponseData<Integer> response = new EnterpriseResponseData<Integer>();
        Integer returnValue = Integer.valueOf(2);
        response.setData(returnValue);
        response.setStatus(1, -1);
        if (appContext == null) {
            return response;
        }

        int knoxVpnErrCode;
        int adminId = appContext.adminId;
        int personaId = appContext.personaId;
        List < Integer > updatedUidList = new ArrayList < Integer > ();
        String ipChainName = mKnoxVpnHelper.getIpChainNameForProfile(profileName);
        Log.d("KnoxVpnEngineService", "addPackages : profileName value is " + profileName +
            "personaId value is" + personaId);
        try {
            // the validation returns 100 when the request is valid
            if ((knoxVpnErrCode = mKnoxVpnApiValidation.addPackagesToVpnValidation
                (appContext, packages, profileName)) != 100) {

            	response.setData(knoxVpnErrCode);

                Log.d("KnoxVpnEngineService", "Error occured while adding packages to vpn(addPackagesToVpnValidation): The error code is " + knoxVpnErrCode);
                return response;
            }

            IPackageManager packageManager = IPackageManager.Stub.asInterface(
                ServiceManager.getService("package"));
            StringBuilder strPackages = new StringBuilder();
            String imsi_PackgeId = this.mKnoxVpnHelper.getPersonifiedName(personaId, "ADD_ALL_PACKAGES");
            for (int i = 0; i < packages.length; i++) {
                String packageName = packages[i];
                int uid = this.mKnoxVpnHelper.getUIDForPackage(personaId, packageName);
                if(uid>0)
                {
					// A uid this profile already owns is skipped. It is not written to the DB
					// again, gets no firewall rule and is left out of the audit list.
					String targetProfile = this.mKnoxVpnHelper.getProfileOwningTheUid(uid);
					if (targetProfile != null && targetProfile.equalsIgnoreCase(profileName)) {
						Log.d("KnoxVpnEngineService", "addPackages:uid already added to the profile, skipping it " + uid + packageName);
						continue;
					}

                    // This also skips when the profile holds the persona-wide "ADD_ALL_PACKAGES"
                    // entry and the uid's user is this persona, since that entry already covers
                    // the app.
                    targetProfile = this.mKnoxVpnHelper.getProfileOwningThePackage(imsi_PackgeId);
                    if (targetProfile != null && targetProfile.equalsIgnoreCase(profileName) && personaId == UserHandle.getUserId(uid)) {
                        Log.d("KnoxVpnEngineService", "addPackages:userId for the appId already added to the profile, skipping it " + uid);
                        continue;
                    }

                    if (packageManager != null) {
                        // A uid without INTERNET is parked in the permission-check DB and skipped,
                        // so it is never written to the package DB here.
                        if (packageManager.checkUidPermission("android.permission.INTERNET", uid)!= PackageManager.PERMISSION_GRANTED) {
                            Log.d("KnoxVpnEngineService", "addPackages:uid is not granted internet permission " + uid + packageName);
                            writePackagestoPermissionCheckDb(profileName, packageName, personaId, uid);
                            continue;
                        } else {
                            Log.d("KnoxVpnEngineService", "addPackages:uid is granted internet permission " + uid + packageName);
                            updatedUidList.add(uid);
                            addUIDListToExceptionList(profileName, personaId, uid, packageName);
                        }
                    }
                }

                // Packages with uid <= 0, or with no package manager, bypass the checks above but
                // are still written here, with no firewall rule.
                int status = writePackageToDB(profileName, packageName, uid, personaId);

                // A write failure ends the loop. Packages already written stay written, and the
                // audit log first records those successes, then the failure. Status stays (1, -1).
                if (status == -1) {
                    Log.d("KnoxVpnEngineService", "Error occured while adding packages to vpn(writePackageToDB): The error code is " + status);
                    response.setData(
                        (status == -1) ? Integer.valueOf(1) : Integer.valueOf(status));

                    // This drops the trailing ", " separator. For example, "a, b, " becomes "a,
                    // b".
                    if (strPackages.length() > 0) {
                        AuditLog.logAsUser(5, 5, true,
                            android.os.Process.myPid(), "KnoxVpnEngineService", strPackages.subSequence(0,
                                strPackages.length() - 2)
                            .toString() + " added to vpn for profile " +profileName, appContext.personaId);
                    }
                    AuditLog.logAsUser(3,
                        5, false, android.os.Process.myPid(),
                        "KnoxVpnEngineService", "Error occurred while adding package " + packageName +
                        " to vpn for profile " + profileName , appContext.personaId);

                    return response;
                } else {
                    strPackages.append(packageName).append(", ");
                }

            }

            if (strPackages.length() > 0) {
                AuditLog.logAsUser(5, 5,
                    true, android.os.Process.myPid(), "KnoxVpnEngineService", strPackages.subSequence(0,
                        strPackages.length() - 2)
                    .toString() + " added to vpn for profile "+profileName, appContext.personaId);
            }

            // Firewall rules are applied only once every package is written, and only for uids
            // that passed the INTERNET check.
            mFirewallHelper.addRulesForFilteredPackages(appContext.getVendorName(), ipChainName, updatedUidList);
            refreshDomainInHashMap(profileName);
            updateNotification(profileName, personaId, true);
        } catch (Exception e) {
            // Any exception in validation, writes or firewall setup gives data -1 and status (1,
            // 2). Rows written before the exception are not rolled back.
            Log.d("KnoxVpnEngineService", "Error occured while adding packages to vpn: exception occured: The error code is -1" + Log.getStackTraceString(e));
            response.setData(Integer.valueOf(-1));
            response.setStatus(1, 2);
            return response;
        }

        Log.d("KnoxVpnEngineService", "Error occured while adding packages to vpn: The error code is 0");
        response.setData(Integer.valueOf(0));
        response.setStatus(0, 0);

        // Analytics has its own try, so a failure here never alters the success response already
        // set.
        try {
            if (response.getData().intValue() == 0) {
                mData = new KnoxAnalyticsData("KNOX_VPN",
                    1,
                    "API:" +(!isContainer ? "addPackagesToVpn" : "addContainerPackagesToVpn"));
                setCommonProperties(mData, appContext, profileName, -1);
                // This sorts the caller's array in place, so its order changes for the caller.
                Arrays.sort(packages);
                // An empty array throws here. The exception is caught below and only logged, so
                // the response stays 0.
                StringBuffer pkgLst = new StringBuffer(packages[0]);
                for (int z = 1; z < packages.length; z++) {
                    pkgLst.append("," + packages[z]);
                }
                mData.setProperty("pkgLst", pkgLst.toString());
                // "cid" is set only for a non-zero persona.
                if (appContext.personaId != 0) {
                    mData.setProperty("cid", appContext.personaId);
                }
                KnoxAnalytics.log(mData);
            }
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Exception = " + Log.getStackTraceString(e));
        }
        return response;
    }



    /**
     * Hands the uid to the billing engine's exception list; uid -2 stands for
     * the whole container.
     */
    private void addUIDListToExceptionList(String profileName, int personaId, int uid, String packageName) {
    	// The billing engine runs under this service's identity rather than the binder caller's.
    	// The identity is restored in finally, even after a swallowed exception.
    	long identity = Binder.clearCallingIdentity();
        try {
            // uid -2 means the whole container, not a single app.
            if (uid == -2) {
                addContainerToExceptionList(profileName,personaId);
            } else {
                EnterpriseBillingEngine billingEngine = EnterpriseBillingEngine.getInstance(mContext);
                if (billingEngine != null && packageName != null) {
                    Map<Integer, String> map = new HashMap<Integer, String>();
                    map.put(uid, packageName);
                    billingEngine.addUIDListToExceptionList(profileName, map);
                }
            }
        } catch (Exception e) {
            // Failures are swallowed, and are logged only on dev builds.
            if (DBG) {
                Log.d("KnoxVpnEngineService", "Exception at addUIDListToExceptionList API " + Log.getStackTraceString(e));
            }
        }finally {
            Binder.restoreCallingIdentity(identity);
        }
    }


    private void addUidToExemptList(String profileName, int uid, int lastUid) {
        Log.d("KnoxVpnEngineService", "The following app added to the interface " + profileName + "will not go through vpn since it was blacklisted " + uid);
        if (this.getNetworkManagementService() != null) {
        	long identity = Binder.clearCallingIdentity();
            try {
                // The text after the first three characters of profileName must be an integer. For
                // example, "abc2" gives 2, and 2 + 101 = 103 is the number passed below. A shorter
                // or non-numeric name throws and is only logged.
                Integer.parseInt(profileName.substring(3, profileName.length()));
                int interfaceNumber = Integer.parseInt(profileName.substring(3, profileName.length()));
                List<UidRange> uidRanges = new ArrayList<UidRange>();
                // The exempt entry is a single range from uid to lastUid.
                uidRanges.add(new UidRange(uid, lastUid));
                NetworkManagementServiceVpn.addUidToExemptList(getNetworkManagementService(), interfaceNumber + 101,
                    uidRanges.toArray(new UidRange[uidRanges.size()]));
            } catch (Exception e) {
                Log.e("KnoxVpnEngineService", "Exception occured while trying to add Uid From Vpn List ");
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
        }
    }


    private boolean bindKnoxVpnInterface(String profileName, int adminId) {
        boolean success = false;
        Log.d("KnoxVpnEngineService","Bind to Vpn Vendor Service : vendorName = " + profileName);
        String vendorPackage = mKnoxVpnHelper.getRegularPackageName(profileName);
        int user = mKnoxVpnHelper.getContainerIdFromPackageName(profileName);
        Log.d("KnoxVpnEngineService", "bindKnoxVpnInterface is being called by the admin " + adminId);
        // Binding is refused when the vendor package is not installed for the target user.
        if (this.mKnoxVpnHelper.getUIDForPackage(user, vendorPackage) < 0) {
            Log.d("KnoxVpnEngineService","Bind to VPN Vendor is fail ");
            AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Bind to vpn failed. Could not find package " + vendorPackage, user);
            return false;

        }
        if (DBG) {
            Log.d("KnoxVpnEngineService", "bindKnoxVpnInterface : user > " + user + ", package name > " +vendorPackage);
        }
        // When the interface is already there, no rebind happens and only the success intent is
        // sent.
        if (getVpnInterface(profileName) != null) {
            success = true;
            sendBindSuccessIntent(profileName,adminId);
        } else {
            // A stale connection is unbound and dropped first, so the list holds at most one
            // connection per profile. An unbind failure is ignored.
            if (mVpnConnectionList.containsKey(profileName)) {
                Log.d("KnoxVpnEngineService", "unbinding previous service before binding again for the vpn client " + profileName);
                try {
                    mContext.unbindService(mVpnConnectionList.get(profileName));
                } catch (Exception e) {
                    Log.e("KnoxVpnEngineService", "unbinding failed since the service is already unbinded or not existing");
				}
                mVpnConnectionList.remove(profileName); // remove the reference in the connection list.
            }
            Intent intent = null;
            String vendorAction = vendorPackage + ".BIND_SERVICE";
            Log.d("KnoxVpnEngineService", "Bind to Vpn Vendor Service : vendorAction = " + vendorAction
                + " container ID : " + user);
            VpnServiceConnection connection = new VpnServiceConnection(user, adminId);
            // Querying and binding run under this service's identity, so other users' services are
            // reachable.
            final long callingId = Binder.clearCallingIdentity();
            try {
                intent = new Intent(vendorAction);
                PackageManager pm = mContext.getPackageManager();
                List <ResolveInfo> services =
                    pm.queryIntentServicesAsUser(intent, 0, user);

                if (services.size() > 0) {
                    // The component is taken from the last resolved service whose package matches
                    // case-insensitively. With no match, only setPackage below narrows the intent.
                    for (ResolveInfo resolveInfo : services) {
                        if (resolveInfo.serviceInfo.packageName.equalsIgnoreCase(vendorPackage)) {
                            intent.setComponent(new ComponentName(resolveInfo.serviceInfo.packageName,
                                    resolveInfo.serviceInfo.name));
                        }
                    }
                }
                intent.setPackage(vendorPackage);
                // combined bind flags, including BIND_AUTO_CREATE
                success = mContext.bindServiceAsUser(intent,connection,83886081,new UserHandle(user));
                if (success) {
                    // The connection is stored only on success, so a failed bind leaves no entry
                    // to unbind later.
                    mVpnConnectionList.put(profileName, connection);
                }
            } finally {
                Binder.restoreCallingIdentity(callingId);
            }
            Log.d("KnoxVpnEngineService", "Bind to Vpn Vendor Service : bindSuccess = " + success);

            if (success) {
                AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", "Bind to vpn vendor service " + vendorPackage + " successfully", user);
            } else {
                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Bind to vpn vendor service " + vendorPackage + " failed", user);
            }
        }
        return success;
    }





    private void addRulesToAllowLocalSourcePackets(boolean add) {
        try {
            LinkProperties linkProperties = getKnoxVpnHelperInstance().getActiveLinkProperty();
            if (linkProperties != null) {
                String interfaceName = linkProperties.getInterfaceName();
                // Local-source rules are added or removed once for each address on the active
                // link. With no active link, nothing happens.
                for (InetAddress address : linkProperties.getAddresses()) {
                    mFirewallHelper.addRulesToAllowLocalSourcePackets(add,interfaceName, address);
                }
            }
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Exception occured while trying to apply special firewall rules for user 0 during adding of package" );
        }
    }


    private void blockIncomingICMPPackets(boolean block) {
        try {
            LinkProperties linkProperties = getKnoxVpnHelperInstance().getActiveLinkProperty();
            if (linkProperties != null) {
                String interfaceName = linkProperties.getInterfaceName();
                mFirewallHelper.blockIncomingICMPPackets(block,interfaceName);
            }
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Exception occured while trying to apply icmp firewall rules for user 0" );
        }
    }


    private ContextInfo checkCallingUidPermission(KnoxVpnContext appContext) {
        ArrayList < String > permissionList = new ArrayList < String > (Arrays.asList("com.samsung.android.knox.permission.KNOX_VPN_GENERIC", "com.sec.enterprise.knox.KNOX_GENERIC_VPN"));
        // The check is made against the admin and persona in appContext, not the binder caller's
        // uid. Either listed permission name is passed in.
        return getEnterpriseDeviceManager().enforceActiveAdminPermissionByContext(new ContextInfo(appContext.adminId, appContext.personaId), permissionList);
    }


    /**
     * Recomputes the email proxy flag for every container and user covered by a profile. Flags are
     * cleared first, then set to true for activated profiles that reach an email package. Only
     * even actions apply the packagePersonaMap overrides.
     */
    private void checkExistsEmailPackageInProfiles(int action, HashMap<Integer, Boolean> packagePersonaMap, HashSet<Integer> exemptUidSet) {
        ArrayList<Integer> containerIdList = new ArrayList<>();
        HashMap<Integer, String> uidPackageMap = new HashMap<>();
        // The parity of the action decides whether packagePersonaMap is applied. Odd actions skip
        // the override step entirely.
        boolean isOddAction = action % 2 != 0;
        for (VpnProfileInfo profileInfo : this.vpnConfig.getProfileEntries()) {
            if (profileInfo == null) {
                continue;
            }
            for (VpnPackageInfo packageInfo : profileInfo.getPackageList()) {
                // Entries with uid -2 are handled per container instead of per uid
                if (packageInfo.getUid() == -2) {
                    int containerId = getKnoxVpnHelperInstance().getContainerIdFromPackageName(packageInfo.getPackageName());
                    // Only activated profiles (state 1) add to the set that is turned on. Inactive
                    // ones are still reset to false below.
                    if (profileInfo.getActivateState() == 1) {
                        boolean emailExempted = false;
                        // This check does not look at packageInfo. If any uid in exemptUidSet owns
                        // a package from EMAIL_PACKAGE_LIST, this container-wide entry is left out
                        // of containerIdList.
                        for (Integer uid : exemptUidSet) {
                            String[] packagesForUid = this.mContext.getPackageManager().getPackagesForUid(uid);
                            for (String packageName : packagesForUid) {
                                if (Arrays.asList(KnoxVpnConstants.EMAIL_PACKAGE_LIST).contains(packageName)) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append("checkExistsEmailPackageInProfiles :: Email package is matched but exempted: ");
                                    stringBuilder.append(packageName);
                                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                                    emailExempted = true;
                                    break;
                                }
                            }
                            if (emailExempted) {
                                break;
                            }
                        }
                        if (emailExempted) {
                            continue;
                        }
                        containerIdList.add(Integer.valueOf(containerId));
                    }
                    // Every container this profile entry touches is reset to false here, and the
                    // true values are only applied after both loops. An inactive profile sharing a
                    // container therefore cannot undo an active one.
                    getKnoxVpnHelperInstance().setProxyFlagForEmail(containerId, false);
                    continue;
                }
                if (profileInfo.getActivateState() == 1) {
                    // Keyed by uid, so if two entries share a uid, the later package name wins.
                    uidPackageMap.put(packageInfo.getUid(), packageInfo.getPackageName());
                }
                // The flag is kept per user, not per uid. For example, uid 1010123 maps to user
                // 10, since each user owns a block of 100000 uids.
                getKnoxVpnHelperInstance().setProxyFlagForEmail(UserHandle.getUserId(packageInfo.getUid()), false);
            }
        }
        if (!isOddAction) {
            for (Integer persona : packagePersonaMap.keySet()) {
                int personaId = persona;
                uidPackageMap.remove(Integer.valueOf(personaId));
                // A true value keeps that container from getting the flag, even when an active
                // profile covers it.
                if (packagePersonaMap.get(personaId).booleanValue()) {
                    for (int j = 0; j < containerIdList.size(); j++) {
                        if (containerIdList.get(j).intValue() == personaId) {
                            containerIdList.remove(j);
                        }
                    }
                }
            }
        }
        // These sets run only after all resets above, so a true set here is never cleared by a
        // later entry.
        for (int j = 0; j < containerIdList.size(); j++) {
            getKnoxVpnHelperInstance().setProxyFlagForEmail(containerIdList.get(j), true);
        }
        for (Integer uid : uidPackageMap.keySet()) {
            int uidValue = uid;
            // Stored names may be personified, so they are turned back into regular names before
            // being matched against EMAIL_PACKAGE_LIST.
            if (Arrays.asList(KnoxVpnConstants.EMAIL_PACKAGE_LIST)
                    .contains(getKnoxVpnHelperInstance().getRegularPackageName(uidPackageMap.get(uidValue)))) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("checkExistsEmailPackageInProfiles :: Email package is matched : ");
                stringBuilder.append(uidPackageMap.get(Integer.valueOf(uidValue)));
                Log.d("KnoxVpnEngineService", stringBuilder.toString());
                getKnoxVpnHelperInstance().setProxyFlagForEmail(UserHandle.getUserId(uidValue), true);
            }
        }
    }


    /**
     * True only when the id is a valid Knox id and a legacy container. Any exception from the
     * adapter counts as false.
     */
    private boolean checkIfLegacyUser(int userId) {
        boolean isLegacyUser = false;
        try {
            if (PersonaManagerAdapter.isValidKnoxId(userId) && PersonaManagerAdapter.isLegacyContainer(userId)) {
                isLegacyUser = true;
            }
        } catch (Exception e) {
            isLegacyUser = false;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("check to see userId type ");
        stringBuilder.append(userId);
        stringBuilder.append(" ");
        stringBuilder.append(isLegacyUser);
        Log.d("KnoxVpnEngineService", stringBuilder.toString());
        return isLegacyUser;
    }


    /**
     * One-time numbering of stored profiles. This runs only while the stored counter is 0 and
     * profile rows already exist. Each row with a name gets the next id starting at 0, so three
     * named rows get 0, 1 and 2. Rows without a name keep their values and use up no id. Failures
     * are logged and never thrown.
     */
    private void checkToUpdateDb() {
        Log.d("KnoxVpnEngineService", "checkToUpdateDb");
        try {
            int profileId = this.mVpnStorageProvider.getProfileId();
            List<ContentValues> profileEntries = this.mVpnStorageProvider.getDataByFields("VpnProfileInfo", null, null, null);
            if (profileId == 0 && profileEntries != null && profileEntries.size() > 0) {
                for (ContentValues values : profileEntries) {
                    String profileName = values.getAsString("profileName");
                    if (profileName != null) {
                        values.put("profileId", Integer.valueOf(profileId));
                        this.mVpnStorageProvider.putDataByFields("VpnProfileInfo", new String[]{"profileName"},
                                new String[]{profileName}, values);
                        ContentValues countValues = new ContentValues();
                        // The analytics row whose profileCount equals the current id is advanced
                        // to id + 1 alongside the profile row.
                        countValues.put("profileCount", Integer.valueOf(profileId + 1));
                        this.mVpnStorageProvider.putDataByFields("VpnAnalyticsTable", new String[]{"profileCount"},
                                new String[]{String.valueOf(profileId)}, countValues);
                        profileId++;
                    }
                }
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("exception - ");
            stringBuilder.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", stringBuilder.toString());
        }
    }


    /**
     * Posts to the user that owns the profile's vendor uid. The id is vpnTag.hashCode(), so a
     * repeat for the same profile replaces the earlier notification. Any failure is swallowed, and
     * logged only on debug builds.
     */
    private void createProcessKillNotification(String vpnTag) {
        try {
            String title = this.mContext.getString(17040536);
            String text = this.mContext.getString(17040535);
            VpnProfileInfo p = this.vpnConfig.getProfileEntry(vpnTag);
            if (p != null) {
                int userId = UserHandle.getUserId(p.getVendorUid());
                Notification notification = new Notification.Builder(this.mContext, SystemNotificationChannels.VPN)
                        .setSmallIcon(17301543).setContentTitle(title).setContentText(text).setDefaults(0)
                        .setPriority(2).setAutoCancel(true).setStyle(new Notification.BigTextStyle().bigText(text))
                        .build();
                getNotificationManager().notifyAsUser(null, vpnTag.hashCode(), notification, new UserHandle(userId));
            }
        } catch (Exception e) {
            if (DBG) {
                Log.e("KnoxVpnEngineService",
                        "Exception occured while trying to create a notification to inform user about process restart ");
            }
        }
    }


    private boolean deleteUIDFromPackageData(String vpnTag) {
        Log.d("KnoxVpnEngineService", "Inside deleteUIDFromPackageData");
        return updatePackageData(vpnTag, -1);
    }


    /**
     * Returns -1 both for an unknown profile and for a lookup failure, so callers cannot tell
     * these apart.
     */
    private int getActivate(String vpnTag) {
        try {
            VpnProfileInfo p = this.vpnConfig.getProfileEntry(vpnTag);
            if (p != null) {
                return p.getActivateState();
            }
            return -1;
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "getActivate error");
            return -1;
        }
    }


    private ActivityManagerService getAMSInstance() {
        if (this.mAMS == null) {
            this.mAMS = (ActivityManagerService) ServiceManager.getService("activity");
        }
        return this.mAMS;
    }


    /**
     * The binder is looked up on every call, but the interface is cached only once. While the
     * service is absent and nothing is cached, this returns null.
     */
    private IConnectivityManager getConnectivityManagerService() {
        if (DBG) {
            Log.d("KnoxVpnEngineService", "getConnectionService is reached initially");
        }
        IBinder b = ServiceManager.getService("connectivity");
        if (b != null && this.mConnectivityManagerService == null) {
            this.mConnectivityManagerService = IConnectivityManager.Stub.asInterface(b);
            if (DBG) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("getConnectionService value is");
                stringBuilder.append(this.mConnectivityManagerService);
                Log.d("KnoxVpnEngineService", stringBuilder.toString());
            }
        }
        return this.mConnectivityManagerService;
    }


    /** Android 15's VPN manager ("vpn_management"), which took the legacy VPN members from the connectivity service. */
    private IVpnManager getVpnManagerService() {
        return IVpnManager.Stub.asInterface(ServiceManager.getService("vpn_management"));
    }


    /**
     * Fails with SecurityException instead of returning null when the policy service is not
     * available.
     */
    private EnterpriseDeviceManager getEnterpriseDeviceManager() {
        if (this.mEDM == null) {
            this.mEDM = (EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy");
        }
        if (this.mEDM != null) {
            return this.mEDM;
        }
        throw new SecurityException("Admin cannot be verified");
    }


    private KeyStore getKeyStore() {
        if (this.mKeyStore == null) {
            this.mKeyStore = KeyStore.getInstance();
        }
        return this.mKeyStore;
    }


    private KnoxVpnHelper getKnoxVpnHelperInstance() {
        if (this.mKnoxVpnHelper == null) {
            this.mKnoxVpnHelper = KnoxVpnHelper.getInstance(this.mContext);
        }
        return this.mKnoxVpnHelper;
    }


    private KnoxVpnPacProcessor getKnoxVpnPacProcessor() {
        if (this.mKnoxVpnPacProcessor == null) {
            this.mKnoxVpnPacProcessor = KnoxVpnPacProcessor.getInstance(this.mContext);
        }
        return this.mKnoxVpnPacProcessor;
    }


    private NetworkPolicyManager getNetworkPolicyManager() {
        if (this.mNetworkPolicyManager == null) {
            this.mNetworkPolicyManager = (NetworkPolicyManager) this.mContext.getSystemService("netpolicy");
        }
        return this.mNetworkPolicyManager;
    }


    private NotificationManager getNotificationManager() {
        if (this.mNotificationManager == null) {
            this.mNotificationManager = (NotificationManager) this.mContext.getSystemService("notification");
        }
        return this.mNotificationManager;
    }


    private SemPersonaManager getPersonaManager() {
        if (this.mPersonaManager == null) {
            this.mPersonaManager = (SemPersonaManager) this.mContext.getSystemService("persona");
        }
        return this.mPersonaManager;
    }


    private PowerManager getPowerManager() {
        if (this.mPowerManager == null) {
            this.mPowerManager = (PowerManager) this.mContext.getSystemService("power");
        }
        return this.mPowerManager;
    }


    /**
     * Returns the name of the first activated profile whose vendor uid matches. Returns null when
     * there is none or on error.
     */
    private String getProfileNameForUid(int uid) {
        try {
            for (VpnProfileInfo info : this.vpnConfig.getProfileEntries()) {
                if (info.getActivateState() == 1 && info.getVendorUid() == uid) {
                    return info.getProfileName();
                }
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Exception occured while trying to fetch profile name for the uid ");
            stringBuilder.append(uid);
            Log.e("KnoxVpnEngineService", stringBuilder.toString());
        }
        return null;
    }


    /**
     * Never returns null. Returns an empty list for a null vendor. A profile is included only if
     * it belongs to the vendor, is activated (state 1), and the vendor's profile table is not
     * empty. An exception partway through returns the profiles found so far.
     */
    private List<String> getActiveProfilesForVendor(String vendor) {
        List<String> profilesFound = new ArrayList();
        if (vendor == null) {
            return profilesFound;
        }
        try {
            for (VpnProfileInfo profileInfo : this.vpnConfig.getProfileEntries()) {
                String vendorNameOfProfile = profileInfo.getVendorPkgName();
                int activateState = profileInfo.getActivateState();
                profileInfo.getPersonaId();
                if (vendorNameOfProfile.equals(vendor) && activateState == 1 && !this.mKnoxVpnHelper.checkIfVpnProfileTableIsEmpty(vendorNameOfProfile)) {
                    String profile = profileInfo.getProfileName();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("profileName = ");
                    stringBuilder.append(profile);
                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                    profilesFound.add(profile);
                }
            }
            return profilesFound;
        } catch (Exception e) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Exception = ");
            stringBuilder2.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", stringBuilder2.toString());
            return profilesFound;
        }
    }


    /**
     * Returns -1 when the profile is unknown, when the vendor binder is missing, or when a call
     * fails before the vendor answers. Otherwise it returns the state the vendor reported.
     */
    private int getVPNState(String vpnTag) {
        int status = -1;
        try {
            if (this.vpnConfig.getProfileEntry(vpnTag) == null) {
                return -1;
            }
            IKnoxVpnService vpnService = getBinderInterfaceForProfile(vpnTag);
            if (vpnService == null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("getVPNState : Interface null for profile : ");
                stringBuilder.append(vpnTag);
                Log.e("KnoxVpnEngineService", stringBuilder.toString());
                return -1;
            }
            status = vpnService.getState(vpnTag);
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("State of vpn profile received from vpn vendor for profileName is = ");
            stringBuilder2.append(vpnTag);
            stringBuilder2.append(" state = ");
            stringBuilder2.append(status);
            Log.d("KnoxVpnEngineService", stringBuilder2.toString());
            return status;
        } catch (Exception e) {
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("getVPNState : Failure at ");
            stringBuilder3.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", stringBuilder3.toString());
            return status;
        }
    }


    /**
     * Starts from status (1, -1) with null data. That default is returned when the profile has no
     * package rows for the caller's container, or when anything throws. Runs under the service
     * lock.
     */
    private EnterpriseResponseData<String[]> getAllPackages(KnoxVpnContext vpnContext, String vpnTag) {
        EnterpriseResponseData<String[]> response;
        synchronized (this) {
            if (DBG) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("get all packages : Profile : ");
                stringBuilder.append(vpnTag);
                Log.d("KnoxVpnEngineService", stringBuilder.toString());
            }
            response = new EnterpriseResponseData();
            response.setStatus(1, -1);
            response.setData(null);
            try {
                int containerId = vpnContext.getPersonaId();
                List<ContentValues> packageEntries = this.mVpnStorageProvider.getDataByFields("VpnPackageInfo", new String[]{"profileName", "packageCid"}, new String[]{vpnTag, Integer.toString(containerId)}, new String[]{"packageName"});
                if (DBG) {
                    printProfileVpnMap();
                }
                if (packageEntries != null && packageEntries.size() > 0) {
                    String[] currentPackageList = new String[packageEntries.size()];
                    int count = 0;
                    for (ContentValues p : packageEntries) {
                        String personifiedPackageName = p.getAsString("packageName");
                        if (DBG) {
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append("get all packages : Personified Package Name found : ");
                            stringBuilder2.append(personifiedPackageName);
                            Log.d("KnoxVpnEngineService", stringBuilder2.toString());
                        }
                        // Rows whose name resolves to a container other than the caller's persona
                        // are left out, as is the ADD_ALL_PACKAGES placeholder below.
                        if (this.mKnoxVpnHelper.getContainerIdFromPackageName(personifiedPackageName) != vpnContext.personaId) {
                            if (DBG) {
                                StringBuilder stringBuilder3 = new StringBuilder();
                                stringBuilder3.append("get all packages : personifiedPackageName : ");
                                stringBuilder3.append(this.mKnoxVpnHelper.getContainerIdFromPackageName(personifiedPackageName));
                                Log.d("KnoxVpnEngineService", stringBuilder3.toString());
                            }
                            if (DBG) {
                                StringBuilder stringBuilder4 = new StringBuilder();
                                stringBuilder4.append("get all packages : vpnContext.personaId : ");
                                stringBuilder4.append(vpnContext.personaId);
                                Log.d("KnoxVpnEngineService", stringBuilder4.toString());
                            }
                        } else if (!personifiedPackageName.equalsIgnoreCase(this.mKnoxVpnHelper.getPersonifiedName(vpnContext.personaId, "ADD_ALL_PACKAGES"))) {
                            currentPackageList[count] = this.mKnoxVpnHelper.getRegularPackageName(personifiedPackageName);
                            if (DBG) {
                                StringBuilder stringBuilder5 = new StringBuilder();
                                stringBuilder5.append("get all packages : Regular Package Name found : ");
                                stringBuilder5.append(currentPackageList[count]);
                                Log.d("KnoxVpnEngineService", stringBuilder5.toString());
                            }
                            count++;
                        }
                    }
                    // The package queries below run under the system identity rather than the
                    // caller's, and the caller's identity is restored afterwards.
                    long token = Binder.clearCallingIdentity();
                    String[] sharedUidPkgs = getSharedUidPackges(currentPackageList, containerId);
                    // With no shared-uid result, only the first count slots are returned. For
                    // example, five rows with one placeholder give count 4, and the first four
                    // names are copied.
                    if (sharedUidPkgs == null) {
                        String[] arrDbListVal = new String[count];
                        System.arraycopy(currentPackageList, 0, arrDbListVal, 0, count);
                        response.setData(arrDbListVal);
                        response.setStatus(0, 0);
                    } else {
                        // The expanded shared-uid set replaces the stored list. It has no
                        // duplicates and no particular order.
                        response.setData(sharedUidPkgs);
                        response.setStatus(0, 0);
                    }
                    Binder.restoreCallingIdentity(token);
                }
            } catch (Exception e2) {
                StringBuilder stringBuilder6 = new StringBuilder();
                stringBuilder6.append("get all packages : Exceptionin notify: ");
                stringBuilder6.append(Log.getStackTraceString(e2));
                Log.d("KnoxVpnEngineService", stringBuilder6.toString());
            }
        }
        return response;
    }


    /**
     * Returns data only when the profile has an add-all-packages entry in the caller's container.
     * The first such entry wins. Otherwise it keeps the (1, -1) status with null data.
     */
    private EnterpriseResponseData<String[]> getAllRangedPackages(KnoxVpnContext vpnContext, String vpnTag) {
        if (DBG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("get all ranged packages : Profile : ");
            stringBuilder.append(vpnTag);
            Log.d("KnoxVpnEngineService", stringBuilder.toString());
        }
        EnterpriseResponseData<String[]> response = new EnterpriseResponseData();
        response.setStatus(1, -1);
        response.setData(null);
        try {
            VpnProfileInfo p = this.vpnConfig.getProfileEntry(vpnTag);
            if (p != null) {
                for (VpnPackageInfo packageInfo : p.getPackageList()) {
                    if (this.mKnoxVpnHelper.isPackageForAddAllPackages(packageInfo)) {
                        int containerId = this.mKnoxVpnHelper.getContainerIdFromPackageName(packageInfo.getPackageName());
                        if (DBG) {
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append("get all ranged packages : containerId ");
                            stringBuilder2.append(containerId);
                            Log.d("KnoxVpnEngineService", stringBuilder2.toString());
                        }
                        boolean isPackageInfoValid = true;
                        if (!true || containerId != vpnContext.personaId) {
                            isPackageInfoValid = false;
                        }
                        if (isPackageInfoValid) {
                            String[] userAddedPackageList = this.mKnoxVpnHelper.getUserPackageListForProfile(vpnTag, containerId);
                            response.setData(userAddedPackageList);
                            response.setStatus(0, 0);
                            return response;
                        }
                    }
                }
            }
        } catch (Exception e) {
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("Error occured while fetching all packages of a profile: exception occured: The error code is -1");
            stringBuilder3.append(Log.getStackTraceString(e));
            Log.d("KnoxVpnEngineService", stringBuilder3.toString());
        }
        return response;
    }


    /**
     * Same caching as the connectivity getter: null until the binder is first available, then the
     * cached interface is reused.
     */
    private INetworkManagementService getNetworkManagementService() {
        if (DBG) {
            Log.d("KnoxVpnEngineService", "getNetworkManagementService is reached initially");
        }
        IBinder b = ServiceManager.getService("network_management");
        if (DBG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("getNetworkManagementService binder value is");
            stringBuilder.append(b);
            Log.d("KnoxVpnEngineService", stringBuilder.toString());
        }
        if (b != null && this.mNetworkManagementService == null) {
            this.mNetworkManagementService = INetworkManagementService.Stub.asInterface(b);
            if (DBG) {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("getNetworkManagementService mNetworkManagementService value is");
                stringBuilder2.append(this.mNetworkManagementService);
                Log.d("KnoxVpnEngineService", stringBuilder2.toString());
            }
        }
        return this.mNetworkManagementService;
    }


    /**
     * Throws IllegalArgumentException when the profile has no proxy port (-1). Before returning a
     * port, it grants every uid of the profile access to the local host on that port.
     */
    private int getPortForProfileName(String vpnTag) throws IllegalArgumentException {
        int proxyPort = getKnoxVpnPacProcessor().getProxyPortForProfile(vpnTag);
        if (proxyPort != -1) {
            getKnoxVpnPacProcessor().updatePermissionForAppsToaccessLocalHost(vpnTag, 0, proxyPort,
                    getKnoxVpnHelperInstance().getListOfUid(vpnTag));
            return proxyPort;
        }
        throw new IllegalArgumentException();
    }


    /**
     * Returns null when the input is empty or the package service cannot be reached. Otherwise
     * returns the union of every package's shared-uid group, looked up among the packages
     * installed for containerId.
     */
    private String[] getSharedUidPackges(String[] pkgs, int containerId) {
        if (pkgs.length <= 0) {
            return null;
        }
        IPackageManager pm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
        if (pm == null) {
            return null;
        }
        List<PackageInfo> packageInfoList = this.mContext.getPackageManager().getInstalledPackagesAsUser(0, containerId);
        Set<String> result = new HashSet<>();
        for (String pkg : pkgs) {
            Set<String> subPackagesContainedInOnePackage = _getSharedUidPackges(pkg, containerId, pm, packageInfoList);
            if (subPackagesContainedInOnePackage != null) {
                result.addAll(subPackagesContainedInOnePackage);
            }
        }
        // Returns an empty array rather than null when nothing was found. The caller then reports
        // success with empty data instead of falling back to the stored list.
        return result.toArray(new String[0]);
    }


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
                Object vpnInterface = this.vpnInterfaceMap.get(profileName);
                // NULL_OBJECT stands in for a profile without a bound service
                if (vpnInterface != NULL_OBJECT) {
                    // A stored value of any other type throws ClassCastException. That is caught
                    // below and logged, and the method returns null.
                    iKnoxVpnService = (IKnoxVpnService) vpnInterface;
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


    private void handleActionPackageAdded(Bundle args) {
        synchronized (this) {
            Log.d("KnoxVpnEngineService", "vpn handle : Handle MSG package add");
            try {
                int uid = args.getInt("uid");
                String packageName = args.getString("package");
                int userId = UserHandle.getUserId(uid);
                boolean isUpdate = args.getBoolean("new_install_or_update");
                // The package name is mapped to its per-user form; a null result means there is
                // nothing to track for it.
                String transformedPackage = mKnoxVpnHelper.getPersonifiedName(userId,
                        packageName);

                if (DBG) {
                    Log.d("KnoxVpnEngineService",
                            "vpn handle : package added : package =  "
                                    + transformedPackage + " : uid = "
                                    + Integer.toString(uid));
                }
                if (transformedPackage == null) {
                    return;
                }
                // A package with a vpn interface is only bound to its admin; it is never treated
                // as a member of a profile.
                if (hasVpnInterface(transformedPackage)) {
                    if (DBG) {
                        Log.d("KnoxVpnEngineService",
                                "vpn handle : package added : calling bind package =  "
                                        + transformedPackage);
                    }
                    int adminId = mKnoxVpnHelper.getAdminIdFromPackageName(transformedPackage);
                    bindKnoxVpnInterface(transformedPackage, adminId);
                    return;
                }

                // On update of the Knox vpn proxy support package, bind the pac
                // service again for each profile that uses a proxy.
                if (isProxyServicePackage(userId, transformedPackage)) {
                    Log.d("KnoxVpnEngineService", "Knox vpn proxy support package has been added in user " + userId);
                    if (isUpdate) {
                        Log.d("KnoxVpnEngineService", "Knox vpn proxy support package has been updated in user " +
                                userId);
                        for (String profileName : vpnConfig.getProfileNames()) {
                            VpnProfileInfo vpn = vpnConfig.getProfileEntry(profileName);
                            if (vpn != null) {
                                Uri pacurl = vpn.getPacurl();
                                String proxyServer = vpn.getProxyServer();
                                String interfaceName = vpn.getInterfaceName();
                                // Profiles whose pac url and proxy server are both the unset
                                // defaults, or that have no interface name yet, are skipped; only
                                // the rest are bound to the pac service again.
                                if (((pacurl == Uri.EMPTY &&
                                        proxyServer == KnoxVpnConstants.DEFAULT_PROXY_SERVER)) ||
                                        interfaceName == null) {
                                    continue;
                                }
                                Log.d("KnoxVpnEngineService", "Binding again to pac service after package update");
                                getKnoxVpnPacProcessor().bindProxyService(profileName,
                                        interfaceName, pacurl);
                            }
                        }
                    }
                    return;
                } else if (packageName.equalsIgnoreCase(
                        "com.knox.vpn.proxyhandler")) {
                    Log.d("KnoxVpnEngineService",
                            "Knox vpn proxy support package has been added on profile users "
                                    + userId);
                    return;
                }

                // Updates always return from this block, so an updated package never reaches the
                // new-install logic below. A result of 0 is handled as a gained internet
                // permission and 1 as a lost one; any other value changes nothing.
                if (isUpdate) {
                    /*
                     * Package update: move the package into or out of its vpn profile
                     * depending on whether the internet permission was granted or removed
                     */
                    Log.d("KnoxVpnEngineService", "vpn handle : package added: package being updated");
                    int update = mKnoxVpnHelper.checkIfUidHasInternetPermission(uid);
                    if (update == 0){
                        String existingProfile = mKnoxVpnHelper.getProfileNameForPermissionUpdatedApp(uid);
                        if (existingProfile != null){
                            Log.d("KnoxVpnEngineService", "The app is being upgraded with internet permission, adding to vpn profile " +existingProfile);
                            // The package leaves the permission-check table before it is written
                            // to the profile, so a uid is never tracked in both places.
                            removePackagesFromPermissionCheckDb(uid);
                            writePackageToDB(existingProfile,packageName, uid, userId);
                        }
                    }
                    else if (update == 1){
                        String profileName = mKnoxVpnHelper.getProfileOwningTheUid(uid);
                        if (profileName != null){
                            Log.d("KnoxVpnEngineService", "The app is being downgraded without internet permission, removing from vpn profile "+profileName);
                            // This is the reverse of the upgrade case. The uid leaves the profile
                            // first, then is parked in the permission-check table so it can rejoin
                            // the same profile if the permission comes back.
                            removePackageListByUid (profileName, packageName,uid);
                            writePackagestoPermissionCheckDb( profileName, packageName, userId, uid);
                        }
                    }
                    return;
                }

                /*
                 * With a user-wide vpn configured, the new package only needs to be
                 * added to the exempted list and get its exemption rules.
                 */
                if (mKnoxVpnHelper.isWideVpnExists(userId)) {
                    Log.d("KnoxVpnEngineService", "" +
                            "No action needed for package added use-case, since user-wide vpn is " +
                            "configured ");
                    String sourcePackageForAllPackages = mKnoxVpnHelper
                            .getPersonifiedName(userId,
                                    "ADD_ALL_PACKAGES");
                    String profileName = mKnoxVpnHelper
                            .getProfileOwningThePackage(sourcePackageForAllPackages);
                    VpnProfileInfo profileInfo = vpnConfig.getProfileEntry(profileName);
                    if (profileInfo != null
                            && profileInfo.getActivateState() == 1) {
                        // If the exempt list cannot be stored, no firewall rule is added, so the
                        // stored list and the rules stay in step.
                        if(!mKnoxVpnHelper.updateExemptedListToDatabase(profileName,
                                transformedPackage, uid)) {
                            return;
                        }
                        // Download manager exemption rules are added only when the user is not yet
                        // in the set of users with exempted uids.
                        if (!mKnoxVpnHelper.getuserIdForExemptedUids().contains(userId)) {
                            int downloadManagerUid = mKnoxVpnHelper.getUIDForPackage(
                                    userId, "com.android.providers.downloads");
                            mFirewallHelper.addExemptRulesForDownloadManagerUid(
                                    downloadManagerUid,
                                    mKnoxVpnHelper.getActiveNetworkInterface());
                        }
                        List<Integer>exemptList = profileInfo.getExemptPackageList();
                        // The uid is appended to the profile's own exempt list, so memory matches
                        // the stored list.
                        exemptList.add(Integer.valueOf(uid));
                        updateRulesToExemptUid(1,
                                1, uid, 0,
                                null, null);
                        updateRulesToExemptUid(1,
                                2, uid, profileInfo.getInterfaceType(),
                                profileInfo.getInterfaceName(), profileInfo.getDefaultInterface());
                        updateRulesToExemptUid(1,
                                3, uid, profileInfo.getInterfaceType(),
                                profileInfo.getInterfaceName(), profileInfo.getDefaultInterface());
                    }
                    return;
                }

                String profileName = mKnoxVpnHelper
                        .getProfileOwningThePackage(transformedPackage);
                if (profileName == null) {
                    return;
                }

                VpnProfileInfo profileInfo = vpnConfig.getProfileEntry(profileName);
                VpnPackageInfo pkgInfo = null;

                if (profileInfo != null) {
                    pkgInfo = profileInfo
                            .getPackage(transformedPackage);
                }

                if (pkgInfo == null) {
                    Log.d("KnoxVpnEngineService",
                            "The application added might be an update to an existing one to the profile");
                } else {
                    // A uid of -1 marks a package the admin added before it was installed. Any
                    // other uid means the package is already bound to the profile, and adding it
                    // again is refused.
                    if (pkgInfo.getUid() != -1) {
                        Log.d("KnoxVpnEngineService",
                                "The application added is already added to a vpn profile, so cancelling further calls");
                        return;
                    } else {
                        Log.d("KnoxVpnEngineService",
                                "The application added by admin but not present in the device till now has been installed");
                    }
                }

                String profileNameForUid = mKnoxVpnHelper.getProfileOwningTheUid(uid);

                // A uid already owned by a different profile stops the add, so one uid never ends
                // up in two profiles, as it can when packages share a uid.
                if ((profileNameForUid != null && profileName != null)
                        && !profileNameForUid.equalsIgnoreCase(profileName)) {
                    Log.d("KnoxVpnEngineService",
                            "Multiple profile exists with same uid, so cancelling adding further attempts");
                    return;
                }

                if (DBG) {
                    Log.d("KnoxVpnEngineService",
                            "vpn handle : package added : checking update package =  "
                                    + transformedPackage);
                }
                if (!updatePackageData(transformedPackage, uid)) {
                    return;
                }
                Log.d("KnoxVpnEngineService",
                        "vpn handle : package add : Package found in DB with rule proceed with logic");
                int packageUid = -1;
                String profile = null;

                // Read the profile name and uid stored for the package; the last row wins
                ArrayList<ContentValues> cvList = mVpnStorageProvider.getDataByFields(
                        "VpnPackageInfo",
                        new String[] { "packageName" },
                        new String[] { transformedPackage },
                        new String[] { "profileName", "packageUid" });
                if (cvList != null) {
                    try {
                        Log.d("KnoxVpnEngineService",
                                "getting vpn object from database : Cursor not null");
                        for (ContentValues cv : cvList) {
                            profile = cv.getAsString("profileName");
                            packageUid = cv.getAsInteger("packageUid");
                        }
                    } catch (Exception e) {
                        Log.e("KnoxVpnEngineService",
                                "getting vpn object from database : Exception: "
                                        + Log.getStackTraceString(e));
                    }
                }
                VpnProfileInfo vpnProfileInfo = vpnConfig.getProfileEntry(profile);
                if (vpnProfileInfo != null) {
                    vpnProfileInfo.addPackageEntry(transformedPackage,
                            packageUid, userId);
                }
                // A single-entry list, because the firewall helper and the per-application start
                // both take a list of uids.
                List<Integer> uidList = new ArrayList<>();
                uidList.add(Integer.valueOf(packageUid));
                // The firewall rules for the uid are added before the per-application vpn is
                // started for it.
                mFirewallHelper.addRulesForFilteredPackages(
                        vpnProfileInfo.getVendorPkgName(),
                        vpnProfileInfo.getIpChainName(), uidList);
                startVpnForPerApplication(profile, uidList, true);

                if (DBG) {
                    printProfileVpnMap();
                }
            } catch (Exception e) {
                Log.e("KnoxVpnEngineService", "vpn handle : pakcage add : Exception:"
                        + Log.getStackTraceString(e));
            }
        }
    }


    /**
     * Handles the removal of a user: drops the vpn profiles of the user
     * and removes the user's packages from each vpn profile
     **/
    private void handleActionUserRemoved(Bundle args) {
        synchronized (this) {
            // With the extra missing, userId becomes -10000, and the lookups below then match
            // nothing stored for a real user.
            int userId = args.getInt("android.intent.extra.user_handle",
                    -10000);
            Log.d("KnoxVpnEngineService", "handleActionUserRemoved : Got USERREMOVED intent : "
                    + userId);
            // Applications of the user are stopped from sending fds before any rule or profile of
            // that user is removed.
            if (mKnoxVpnHelper != null) {
                mKnoxVpnHelper.stopApplicationFromSendingFd(userId);
            }

            // A failure to resolve or clear the download manager rules is ignored, so profile and
            // package cleanup still run.
            try {
                int downloadManagerUid = mKnoxVpnHelper.getUIDForPackage(
                        userId, "com.android.providers.downloads");
                mFirewallHelper.removeExemptRulesForDownloadManagerUid(downloadManagerUid);
            } catch (Exception e) {}

            /*
             * Remove an entry for the user id from mIgnoreConnectCheckForChaining
             */
            if (mIgnoreConnectCheckForChaining != null &&
                    mIgnoreConnectCheckForChaining.containsKey(userId)){
                mIgnoreConnectCheckForChaining.remove(userId);
            }
            /*
             * Remove the profiles present for the particular user id from keystore and internal
             * databases
             */
            try {
                ArrayList<ContentValues> cvList =
                        mVpnStorageProvider.getDataByFields("VpnProfileInfo",
                                new String[] { "personaId" }, new String[] {
                                        Integer.toString(userId) }, null);
                if (DBG) {
                    Log.d("KnoxVpnEngineService", "handleActionUserRemoved : #1 cvList.size() : " + cvList.size());
                }
                if (cvList != null) {
                    for (ContentValues cv : cvList) {
                        // The admin uid is read and discarded; a row without it throws and ends
                        // the whole profile loop.
                        cv.getAsInteger("adminUid").intValue();
                        String profileName = cv.getAsString(
                                "profileName");
                        if (DBG) {
                            Log.d("KnoxVpnEngineService",
                                    "handleActionUserRemoved : profileName = " + profileName);
                        }
                        VpnProfileInfo info = vpnConfig.getProfileEntry(profileName);
                        if (info == null) {
                            continue;
                        }
                        int vUid = info.getVendorUid();
                        int vendorUserId = UserHandle.getUserId(vUid);
                        if (vendorUserId == userId) {
                            /* Remove the profile from keystore, memory and storage */
                            removeProfileFromKeyStore(profileName, vUid, vendorUserId);
                            removeProfileFromHashMapAndDB(profileName);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("KnoxVpnEngineService", "handleActionUserRemoved : Exception : "
                        + Log.getStackTraceString(e));
            }

            /* Removing the packages of the removed user from each vpn profile */
            try {
                ArrayList<ContentValues> cvList =
                        mVpnStorageProvider.getDataByFields("VpnPackageInfo",
                                new String[] { "packageCid" },
                                new String[] { Integer.toString(userId) }, null);
                if (DBG) {
                    Log.d("KnoxVpnEngineService", "handleActionUserRemoved : #3 cvList.size() : " + cvList.size());
                }
                if (cvList != null) {
                    for (ContentValues cv : cvList) {
                        String profileName = cv.getAsString(
                                "profileName");
                        String transformedPackageName = cv.getAsString(
                                "packageName");
                        VpnProfileInfo info = vpnConfig.getProfileEntry(profileName);
                        if (info == null) {
                            continue;
                        }
                        int adminId = info.getAdminId();
                        if (DBG) {
                            Log.d("KnoxVpnEngineService", "handleActionUserRemoved : profileName = " + profileName
                                    + " adminId = " + adminId
                                    + " transformedPackageName = "
                                    + transformedPackageName);
                        }
                        if (DBG) {
                            Log.d("KnoxVpnEngineService",
                                    "handleActionUserRemoved : package = " + mKnoxVpnHelper
                                            .getRegularPackageName(info.getVendorPkgName()));
                        }
                        KnoxVpnContext vpnContext = new KnoxVpnContext(adminId, userId,
                                mKnoxVpnHelper.getRegularPackageName(info.getVendorPkgName()));
                        // An all-packages entry removes every package of the profile; any other
                        // entry removes only that one package, by its regular name.
                        if (getKnoxVpnHelperInstance().checkIfAddAllPackage(
                                transformedPackageName)){
                                removeAllPackagesFromVpn(vpnContext, profileName);
                        }else {
                           removePackagesFromVpn(
                                   vpnContext, new String[] {
                                       mKnoxVpnHelper.getRegularPackageName(transformedPackageName) },
                                   profileName);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("KnoxVpnEngineService", "handleActionUserRemoved : Exception : "
                        + Log.getStackTraceString(e));
            }
        }
    }


    /**
     * Re-apply iptable rules for active vpn profiles whenever default
     * network interface is switched to wifi
     **/
    private void handleActionWifiChanged(Bundle args) {
        synchronized (this) {
            try {
                Collection<VpnProfileInfo> profiles =
                        vpnConfig.getProfileEntries();
                if (profiles == null) {
                    return;
                }

                // With no profiles, not even the input source packets are flushed.
                if (profiles.size() > 0) {
                    mFirewallHelper.flushInputSourcePackets();

                    // In this first pass, the first active all-packages entry of the owner user
                    // found removes the exempt-AID rules once; both loops then stop so they are
                    // not removed twice.
                    boolean isAddAllPkg = false;
                    for (VpnProfileInfo vpn :
                            vpnConfig.getProfileEntries()) {
                        int activateState = vpn.getActivateState();
                        for (VpnPackageInfo pkg : vpn.getPackageList()) {
                            if (mKnoxVpnHelper.isPackageForAddAllPackages(pkg) &&
                                    (activateState == 1) &&
                                    (mKnoxVpnHelper.getContainerIdFromPackageName(
                                            pkg.getPackageName()) == UserHandle.USER_OWNER)){
                                isAddAllPkg = true;
                                for (int exemptUid : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                    mFirewallHelper.removeIpRulesForExemptedUid(exemptUid,
                                            3);
                                }
                                break;
                            }
                        }
                        if(isAddAllPkg) {
                            break;
                        }
                    }

                    // Every profile's drop, vendor and exempt-uid rules are removed whether the
                    // profile is active or not. They are added back below only for active profiles
                    // and only when wifi is connected.
                    for (VpnProfileInfo vpn :
                            profiles) {
                        mFirewallHelper.removeInputFilterDropRulesForInterface(
                                vpn.getIpChainName());
                        mFirewallHelper.removeIpRulesForExemptedUid(
                                vpn.getVendorUid(), 3);
                        for (int exemptUid : vpn.getExemptPackageList()) {
                            updateRulesToExemptUid(0,
                                    2, exemptUid, 3,
                                    null, null);
                        }
                    }

                    // This set is read once, before any rule is re-added, and the same set drives
                    // both the removal and the re-add of the download manager rules.
                    HashSet<Integer> userIdWithExemptedPkgs = mKnoxVpnHelper.getuserIdForExemptedUids();
                    for (int userId : userIdWithExemptedPkgs) {
                        int downloadManagerUid = mKnoxVpnHelper.getUIDForPackage(
                                userId, "com.android.providers.downloads");
                        mFirewallHelper.removeExemptRulesForDownloadManagerUid(downloadManagerUid);
                    }

                    // With no connectivity or a DISCONNECTED state, nothing is re-added, and the
                    // rules removed above stay removed.
                    if (args.getBoolean("noConnectivity")) {
                        Log.d("KnoxVpnEngineService", "Default Wifi Network lost connectivity");
                    } else {
                        String state = args.getString("state");
                        if (state.equalsIgnoreCase("DISCONNECTED")) {
                            Log.d("KnoxVpnEngineService", "Default Wifi Network is disconnected");
                        } else {
                            addRulesToAllowLocalSourcePackets(false);

                            String wifiInterface = getKnoxVpnHelperInstance()
                                    .getActiveNetworkInterface();
                            Log.d("KnoxVpnEngineService", "Default Wifi Network interface Name is "
                                    + wifiInterface);

                            int activateState = 0;
                            String interfaceId = null;
                            for (VpnProfileInfo vpn :
                                    profiles) {
                                activateState = vpn.getActivateState();
                                interfaceId = vpn.getIpChainName();
                                /**
                                 * Only all-packages entries of container id 0 get the
                                 * exempt list drop rules; all-packages entries added for
                                 * other containers are skipped
                                 */
                                for (VpnPackageInfo pkg : vpn.getPackageList()) {
                                    // This check matches the first pass, so the exempt-AID rules
                                    // are re-added under exactly the condition that removed them.
                                    if (mKnoxVpnHelper.isPackageForAddAllPackages(pkg) &&
                                            (activateState == 1) &&
                                            (mKnoxVpnHelper.getContainerIdFromPackageName(
                                                    pkg.getPackageName()) == UserHandle.USER_OWNER)){
                                        /*
                                         * Block the incoming packets of ICMP(ping) type
                                         */
                                        blockIncomingICMPPackets(true);
                                        for (int exemptUid : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                            mFirewallHelper.addIpRulesForExemptedUid(exemptUid,
                                                    wifiInterface, 3);
                                        }
                                        break;
                                   }
                                }

                                if (activateState == 1) {
                                    mFirewallHelper.addInputFilterDropRulesForInterface(
                                            interfaceId, wifiInterface);
                                    /*
                                     * Add the rules for the vendor uid unless chaining is
                                     * enabled or the client is a native vpn client
                                     */
                                    if (getChainingEnabledForProfile(vpn.getVendorUid())
                                            != 1 &&
                                            !mKnoxVpnHelper.isNativeVpnClient(vpn.getProfileName())){
                                        mFirewallHelper.addIpRulesForExemptedUid(
                                                vpn.getVendorUid(),
                                                wifiInterface, 3);
                                    }

                                    for (int exemptUid : vpn.getExemptPackageList()) {
                                        updateRulesToExemptUid(1,
                                                2, exemptUid,
                                                3, null, wifiInterface);
                                    }
                                }
                            }

                            for (int userId : userIdWithExemptedPkgs) {
                                int downloadManagerUid = mKnoxVpnHelper.getUIDForPackage(
                                        userId, "com.android.providers.downloads");
                                mFirewallHelper.addExemptRulesForDownloadManagerUid(
                                        downloadManagerUid, wifiInterface);
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                Log.e("KnoxVpnEngineService",
                        "Exception occured while trying to apply iptable rule for user 0 "
                                + "during connectivity change of wifi network");
            }
        }
    }


    /**
     * Runs under the service lock and returns without change when there are no profiles. It only
     * acts when "com.android.captiveportallogin" resolves to a uid for the owner user and that uid
     * is exempted. Bundle.getInt returns 0 for a missing "captive" key, so that case is handled
     * like 0. Values other than 0 and 1 change nothing.
     */
    private void handleCaptivePortal(Bundle msg) {
        synchronized (this) {
            int uid = -1;
            Collection<VpnProfileInfo> vpnConfigEntries;
            try {
                vpnConfigEntries = vpnConfig.getProfileEntries();
                if (vpnConfigEntries == null) {
                    return;
                }
                if (vpnConfigEntries.size() > 0) {
                    boolean result = false;
                    uid = mKnoxVpnHelper.getUIDForPackage(UserHandle.USER_OWNER,
                            "com.android.captiveportallogin");
                    // -1 means the package was not found, so result stays false and no firewall
                    // rule is touched.
                    if (uid != -1) {
                        result = mKnoxVpnHelper.checKIfUidIsExempted(uid);
                    }
                    if (result) {
                        if (msg.getInt("captive") == 0) {
                            // Cleanup is skipped while sign-in is still in progress, so the login
                            // app keeps its exemption until the portal is passed.
                            if (!isCaptivePortalSignInState()) {
                                mFirewallHelper.removeRulesToDropIpv6SystemQueries(uid);
                                mFirewallHelper.removeRulesToDropIpv6SystemQueries(Process.SYSTEM_UID);
                                mFirewallHelper.removeRulesToExemptCaptivePortalQueries(Process.SYSTEM_UID);
                                mFirewallHelper.removeRulesToExemptCaptivePortalQueries(uid);
                                // After the portal, the exempted ids are pointed at whatever
                                // interface is active now rather than at "wlan0".
                                String interfacename = mKnoxVpnHelper.getActiveNetworkInterface();
                                for (Integer aid_exempt : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                    mFirewallHelper
                                            .addIpRulesForExemptedUid(aid_exempt, interfacename, 3);
                                }
                            }
                        } else if (msg.getInt("captive") == 1) {
                            // While behind the portal, every rule is tied to the literal "wlan0"
                            // interface, both for the exempted ids and for the portal queries of
                            // the system and login uids.
                            mFirewallHelper.insertRulesToDropIpv6SystemQueries(uid);
                            mFirewallHelper.insertRulesToDropIpv6SystemQueries(Process.SYSTEM_UID);

                            for (Integer aid_exempt : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                mFirewallHelper.addIpRulesForExemptedUid(aid_exempt,
                                        "wlan0", 3);
                            }
                            mFirewallHelper.addRulesToExemptCaptivePortalQueries(
                                    "wlan0", Process.SYSTEM_UID);
                            mFirewallHelper.addRulesToExemptCaptivePortalQueries(
                                    "wlan0", uid);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged, so rules added before the exception stay in place.
                Log.e("KnoxVpnEngineService", "Exception occured while handling captive portal firewall rules");
            }
        }
    }



    /**
     * Starts every profile with chaining flag 1 of the same persona, but only when the helper
     * reports 0 for the given profile. An unknown profile returns early. An exception is logged
     * and stops the loop, so later chained profiles are not started.
     */
    private void handleChainingScenarioForStartConnection(String profileName) {

        try {
            int chaining_enabled = mKnoxVpnHelper.checkIfProfileHasChainingFeature(profileName);

            Log.d("KnoxVpnEngineService", "handleChainingScenarioForStartConnection: chaining_enabled value is "
                    + chaining_enabled);

            VpnProfileInfo outerProfile = vpnConfig.getProfileEntry(profileName);
            if (outerProfile == null) {
                Log.d("KnoxVpnEngineService", "handleChainingScenarioForStartConnection: profile in outerProfile is "
                        + outerProfile);
                return;
            }
            int userIdOfOuterProfile = outerProfile.getPersonaId();

            Log.d("KnoxVpnEngineService", "handleChainingScenarioForStartConnection: userIdOfOuterProfile value is "
                    + userIdOfOuterProfile);

            if (chaining_enabled == 0) {
                Collection<VpnProfileInfo> vpnConfigEntries = vpnConfig.getProfileEntries();
                for (VpnProfileInfo profile : vpnConfigEntries) {
                    if ((profile.getChainingEnabled() == 1)
                            && (profile.getPersonaId() == userIdOfOuterProfile)) {
                        Log.d("KnoxVpnEngineService",
                              "handleChainingScenarioForStartConnection: chained profile is going to be started");
                        startChainedProfile(profile.getProfileName());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Exception at handleChainingScenarioForStartConnection API "
                    + Log.getStackTraceString(e));
        }
    }


    /**
     * Mirrors the start case for stopping chained profiles. Each outcome is audited under the
     * outer profile's user id, and the message names the outer profile.
     */
    private void handleChainingScenarioForStopConnection(String profileName) {

        try {
            int chaining_enabled = mKnoxVpnHelper.checkIfProfileHasChainingFeature(profileName);

            Log.d("KnoxVpnEngineService", "handleChainingScenarioForStopConnection: chaining_enabled value is "
                    + chaining_enabled);

            VpnProfileInfo outerProfile = vpnConfig.getProfileEntry(profileName);
            if (outerProfile == null) {
                Log.d("KnoxVpnEngineService", "handleChainingScenarioForStopConnection: profile in outerProfile is "
                        + outerProfile);
                return;
            }
            int userIdOfOuterProfile = outerProfile.getPersonaId();

            Log.d("KnoxVpnEngineService", "handleChainingScenarioForStopConnection: userIdOfOuterProfile value is "
                    + userIdOfOuterProfile);

            if (chaining_enabled == 0) {
                Collection<VpnProfileInfo> vpnConfigEntries = vpnConfig.getProfileEntries();
                for (VpnProfileInfo profile : vpnConfigEntries) {
                    if ((profile.getChainingEnabled() == 1)
                            && (profile.getPersonaId() == userIdOfOuterProfile)) {
                        // check if the vpn service has been unregistered then we need
                        // to move on and not update the audit
                        IKnoxVpnService service =
                                getBinderInterfaceForProfile(profile.getProfileName());
                        Log.d("KnoxVpnEngineService",
                              "handleChainingScenarioForStopConnection: stop connection is called for profile "
                                      + profile.getProfileName());
                        // Each stop has its own try, so one failing service does not keep the
                        // remaining chained profiles from being stopped.
                        if (service != null) {
                            try {
                                int result = service.stopConnection(profile.getProfileName());
                                // Any non-zero result from stopConnection is audited as a failure.
                                if (result != 0) {
                                    int pid = Process.myPid();
                                    AuditLog.logAsUser(3, 5, false, pid, "KnoxVpnEngineService",
                                            "Error occurred trying to stop vpn connection from profile "
                                                    + profileName, userIdOfOuterProfile);
                                } else {
                                    // This time log event as a success
                                    int pid = Process.myPid();
                                    AuditLog.logAsUser(5, 5, true, pid, "KnoxVpnEngineService",
                                            "Connection with vpn vendor service stopped for profile "
                                                    + profileName, userIdOfOuterProfile);
                                }
                            } catch (Exception ex) {
                                int pid = Process.myPid();
                                AuditLog.logAsUser(3, 5, false, pid, "KnoxVpnEngineService",
                                        "Exception stopping connection for profile "
                                                + profileName, userIdOfOuterProfile);
                                Log.e("KnoxVpnEngineService", "handleChainingScenarioForStopConnection : Exception : "
                                        + Log.getStackTraceString(ex));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Exception at handleChainingScenario API " + Log.getStackTraceString(e));
        }
    }


    /**
     * Only a network-up event restarts the VPN services; network-down does nothing here.
     * Bundle.getBoolean returns false for a missing key, so a message without "noConnectivity"
     * also triggers runAllVpnService.
     */
    private void handleConnectivityAction(Bundle msg) {
        synchronized (this) {
            boolean isNetworkDown = msg.getBoolean("noConnectivity");
            Log.d("KnoxVpnEngineService",
                  "vpn handle : connectivity action : Handle MSG CONNECTIVITY_ACTION. networkDown = "
                          + isNetworkDown);
            if (!isNetworkDown) {
                runAllVpnService();
            }
        }
    }


    /**
     * Runs checkToUpdateDb once per build by comparing the build date with the persisted copy. If
     * both properties are missing, they compare equal as "NONE" and nothing runs.
     */
    private void handleKnoxVpnBuildUpdate() {
        try {
            String current_build = SystemProperties.get("ro.build.date", "NONE");
            String previous_build = SystemProperties.get("persist.sys.knoxvpn.date", "NONE");

            if (!current_build.equals(previous_build)) {
                if (DBG)
                    Log.d("KnoxVpnEngineService", "handleKnoxVpnBuildUpdate - updated");
                // The new date is saved before checkToUpdateDb, so if the update throws it is not
                // retried until the build date changes again.
                SystemProperties.set("persist.sys.knoxvpn.date", current_build);
                checkToUpdateDb();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleUserScreenUnlock() {
        KnoxVpnPacProcessor pacProcessor = getKnoxVpnPacProcessor();
        pacProcessor.handleScreenunlock();
    }


    // Updates the proxy rules of a profile on pac state changes, or removes
    // the profiles of the VpnUtils client.
    private void handleVpnInterfaceState(Bundle msg) {
        // Holds the service lock for the whole update. Unknown actions, unknown profiles and an
        // exception all leave proxy rules as they were.
        synchronized (this) {
            String vpn_intent = null;
            VpnProfileInfo config = null;
            try {
                vpn_intent = msg.getString("com.samsung.android.knox.intent.extra.ACTION_INTERNAL");
                if ((vpn_intent != null) && vpn_intent.equals("pac_info")) {
                    String PACProfileName =
                            msg.getString("com.samsung.android.knox.intent.extra.PROFILE_NAME_INTERNAL");
                    config = vpnConfig.getProfileEntry(PACProfileName);
                    if (config == null) {
                        return;
                    }

                    int routeType = config.getRouteType();

                    // Route type 0 leaves the proxy rules untouched. PAC states other than 0, 1
                    // and 3 are ignored.
                    if (routeType != 0) {
                        int pac_connectivity =
                                msg.getInt("com.samsung.android.knox.intent.extra.STATE_INTERNAL");
                        switch (pac_connectivity) {
                            case 1:
                                Log.e("KnoxVpnEngineService",
                                      "The PAC Service has been connected successfully,adding rules");
                                updateProxyRules(1, PACProfileName,
                                        getKnoxVpnHelperInstance()
                                                .getListOfUid(PACProfileName));
                                break;
                            case 0:
                                Log.e("KnoxVpnEngineService",
                                      "The PAC Service has been disconnected for unknown reason,removing rules");
                                updateProxyRules(0, PACProfileName,
                                        getKnoxVpnHelperInstance()
                                                .getListOfUid(PACProfileName));
                                break;
                            case 3:
                                Log.d("KnoxVpnEngineService", "The proxy server port has been killed, removing the rules");
                                // When the proxy port is killed, the rules are removed first and
                                // then re-added only if the profile is still activated (state 1).
                                // An inactive profile ends up with no rules.
                                updateProxyRules(0, PACProfileName,
                                        getKnoxVpnHelperInstance()
                                                .getListOfUid(PACProfileName));

                                if (config.getActivateState() == 1) {
                                    Log.e("KnoxVpnEngineService",
                                            "The proxy server port has been killed, adding the rules again");
                                    updateProxyRules(1, PACProfileName,
                                            getKnoxVpnHelperInstance()
                                                    .getListOfUid(PACProfileName));
                                }
                                break;
                        }
                    }
                } else if ((vpn_intent != null) && vpn_intent.equals("VpnUtils_info")) {
                    // Every profile of the "com.samsung.sVpn" client is dropped from the map and
                    // DB and its connection removed. An exception stops the loop, leaving later
                    // profiles in place.
                    for (String profileName : mKnoxVpnHelper.profileListForClient("com.samsung.sVpn")) {
                        removeProfileFromHashMapAndDB(profileName);
                        IKnoxVpnService vpnService = getBinderInterfaceForProfile(profileName);
                        if (vpnService != null) {
                            vpnService.removeConnection(profileName);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.d("KnoxVpnEngineService", "handleVpnInterfaceState : Exception : " + Log.getStackTraceString(ex));
            }
        }
    }


    /**
     * Checks if the VPN vendor is a valid vendor.
     *
     * @param profileName The name of the VPN vendor profile.
     * @return true if the VPN vendor profile name is known, false otherwise.
     */
    private boolean hasVpnInterface(final String profileName) {
        // Only key presence counts. A null profileName throws NullPointerException, because
        // ConcurrentHashMap rejects null keys.
        if (this.vpnInterfaceMap.containsKey(profileName)) {
            return true;
        }
        return false;
    }


    /**
     * Checks if the package has a service for the action "&lt;package&gt;.BIND_SERVICE".
     *
     * @param packageName The package name of VPN vendor application.
     * @param userId The id of the user.
     * @return true if the package has such a service, false otherwise.
     */
    private boolean implementsVpnService(final String packageName, final int userId) {
        // Any exception, such as a failed package query, yields false.
        boolean supportsKnox = false;
        try {
            // The action is derived from the package name. For "com.example.vpn" the query is
            // "com.example.vpn.BIND_SERVICE".
            final Intent serviceQueryIntent = new Intent(packageName + ".BIND_SERVICE");
            final List<ResolveInfo> resolveInfos = mContext.getPackageManager()
                    .queryIntentServicesAsUser(serviceQueryIntent, 0, userId);
            if (resolveInfos.size() > 0) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    // Only a service from the same package counts (case-insensitive), so another
                    // app declaring that action does not qualify.
                    if (resolveInfo.serviceInfo.packageName.equalsIgnoreCase(packageName)) {
                        supportsKnox = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Exception at implementsVpnService " + Log.getStackTraceString(e));
        }
        Log.d("KnoxVpnEngineService", "implementsVpnService : supportsKnox value is " + supportsKnox);
        return supportsKnox;
    }


    /**
     * Starts the handler thread and creates the handler on its looper.
     */
    private void initializeHandlerThread() {
        // The thread runs at background priority. It must be started before getLooper, and
        // mHandler is only set after this method, so nothing may post to it earlier.
        mHandlerThread = new HandlerThread("KnoxVpnHandler", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mHandler = new KnoxVpnHandler(mHandlerThread.getLooper());
    }


    /**
     * Rebuilds vpnConfig from the VpnProfileInfo table, then attaches package rows from
     * VpnPackageInfo. Profiles must load first, because a package row is dropped when its profile
     * has no entry in vpnConfig. Each table has its own try block, so a failure in the profile
     * table still lets packages load against whatever profiles were added.
     */
    private void initializeHashtable() {
        synchronized (this) {
            Log.d("KnoxVpnEngineService", "initializeHashtable ");
            try {
                ArrayList profileRows = this.mVpnStorageProvider.getDataByFields("VpnProfileInfo", null, null, null);
                String defaultProxyServer = KnoxVpnConstants.DEFAULT_PROXY_SERVER;
                String defaultPacUrl = KnoxVpnConstants.DEFAULT_PAC_URL;
                if (profileRows != null && profileRows.size() > 0) {
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "initializeHashtable : VPN INFO: New Framework is enabled. Set the system property");
                    }
                    // Set only when at least one profile row exists. With an empty or missing
                    // table the property is left untouched.
                    SystemProperties.set("net.vpn.framework", "2.0");
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "initializeHashtable : Cursor not null");
                    }
                    // Every getAsInteger(...).intValue() throws if its column is null. The catch
                    // below then abandons all remaining profile rows, not just the bad one.
                    for (ContentValues contentValues : (ArrayList<ContentValues>) profileRows) {
                        String profileName = contentValues.getAsString("profileName");
                        int routeType = contentValues.getAsInteger("defaultRoute").intValue();
                        int adminId = contentValues.getAsInteger("adminUid").intValue();
                        int personaId = contentValues.getAsInteger("personaId").intValue();
                        String vendorName = contentValues.getAsString("vendorName");
                        int profileId = contentValues.getAsInteger("profileId").intValue();
                        String protocolType = contentValues.getAsString("protocolType");
                        int activateState = contentValues.getAsInteger("activateState").intValue();
                        int vpnConnectionType = contentValues.getAsInteger("vpnConnectionType").intValue();
                        int chainingEnabled = contentValues.getAsInteger("chainingEnabled").intValue();
                        int uidPidSearch = contentValues.getAsInteger("uidPidSearch").intValue();
                        String proxyServer = contentValues.getAsString("proxyServer");
                        int proxyPort = contentValues.getAsInteger("proxyPort").intValue();
                        String pacUrl = contentValues.getAsString("pacurl");
                        int proxyAuth = contentValues.getAsInteger("proxyAuth").intValue();
                        String ipChainName = contentValues.getAsString("vpnIpChainName");
                        if (DBG) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("initializeHashtable : adminId :");
                            sb.append(adminId);
                            sb.append(" Profile :");
                            sb.append(profileName);
                            sb.append(" vendorName :");
                            sb.append(vendorName);
                            sb.append(", vpnConnectionType: ");
                            sb.append(vpnConnectionType);
                            sb.append(", chainingEnabled: ");
                            sb.append(chainingEnabled);
                            Log.d("KnoxVpnEngineService", sb.toString());
                        }
                        // Rows without a profile name are skipped silently.
                        if (profileName != null) {
                            // An existing entry is reused and its fields are overwritten below.
                            // Only a new entry starts with a null interface name.
                            if (!this.vpnConfig.containsProfileEntry(profileName)) {
                                VpnProfileInfo vpnProfileInfo = new VpnProfileInfo();
                                vpnProfileInfo.setInterfaceName(null);
                                this.vpnConfig.addProfileEntry(profileName, vpnProfileInfo);
                            }
                            VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(profileName);
                            if (profileEntry == null) {
                                if (DBG) {
                                    Log.d("KnoxVpnEngineService", "initializeHashtable :  profileName is not exist in vpnConfig");
                                }
                                continue;
                            }
                            if (DBG) {
                                Log.d("KnoxVpnEngineService", "initializeHashtable :  ProfileName found in map. Add to the list.");
                            }
                            profileEntry.setProfileName(profileName);
                            profileEntry.setRouteType(routeType);
                            profileEntry.setAdminId(adminId);
                            profileEntry.setPersonaId(personaId);
                            profileEntry.setVendorPkgName(vendorName);
                            profileEntry.setVendorUid(this.mKnoxVpnHelper.getUidForPackageName(vendorName));
                            profileEntry.setProfileId(profileId);
                            profileEntry.setProtocolType(protocolType);
                            profileEntry.setActivateState(activateState);
                            profileEntry.setUidPidSearchEnabled(uidPidSearch);
                            profileEntry.setVpnConnectionType(vpnConnectionType);
                            profileEntry.setChainingEnabled(chainingEnabled);
                            profileEntry.setProxyServer(proxyServer);
                            profileEntry.setProxyPort(proxyPort);
                            profileEntry.setProxyUsername(this.mKnoxVpnHelper.retrieveProfileCredentials(profileName, "proxy-username"));
                            profileEntry.setProxyPassword(this.mKnoxVpnHelper.retrieveProfileCredentials(profileName, "proxy-password"));
                            profileEntry.setPacurl(pacUrl);
                            profileEntry.setPacAuthRequired(proxyAuth);
                            // Credentials count as predefined only when both username and password
                            // were found. Either one missing leaves the flag unset.
                            if (profileEntry.getProxyUsername() != null && profileEntry.getProxyPassword() != null) {
                                profileEntry.proxyCredentialsPreDefined(true);
                            }
                            this.mKnoxVpnHelper.getExemptedListFromDatabase(profileName);
                            // A null or empty chain name takes the branch below. The derived name
                            // is written to storage before the in-memory entry, so the next init
                            // reads it back as a stored value.
                            if (ipChainName == null || ipChainName.isEmpty() || ipChainName.length() <= 0) {
                                // Profiles stored before the upgrade have no ip chain name yet
                                String ipChainNameAfterUpgrade = this.mKnoxVpnHelper.getIpChainNameAfterUpgrade(profileName);
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append("IPChain name is being set as ");
                                sb2.append(ipChainNameAfterUpgrade);
                                sb2.append(" for profile ");
                                sb2.append(profileName);
                                sb2.append(" after device upgrade from O to P");
                                Log.d("KnoxVpnEngineService", sb2.toString());
                                this.mKnoxVpnHelper.updateIpChainNameForProfile(profileName, ipChainNameAfterUpgrade);
                                profileEntry.setIpChainName(ipChainNameAfterUpgrade);
                            } else {
                                profileEntry.setIpChainName(ipChainName);
                            }
                            // Runs after the ip chain name is set, once per loaded profile.
                            refreshDomainInHashMap(profileName);
                        }
                    }
                }
            } catch (Exception e) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("init :  Exception when reading Profile DB:");
                sb3.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sb3.toString());
            }
            try {
                ArrayList packageRows = this.mVpnStorageProvider.getDataByFields("VpnPackageInfo", null, null, null);
                if (packageRows != null) {
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "initializeHashtable : step#2 : Cursor not null");
                    }
                    for (ContentValues contentValues : (ArrayList<ContentValues>) packageRows) {
                        String profileName = contentValues.getAsString("profileName");
                        String packageName = contentValues.getAsString("packageName");
                        int packageUid = contentValues.getAsInteger("packageUid").intValue();
                        int packageCid = contentValues.getAsInteger("packageCid").intValue();
                        if (DBG) {
                            StringBuilder sb4 = new StringBuilder();
                            sb4.append("initializeHashtable :  Cid : ");
                            sb4.append(packageCid);
                            sb4.append("Uid:");
                            sb4.append(packageUid);
                            sb4.append(" Profile:");
                            sb4.append(profileName);
                            sb4.append(" packageName:");
                            sb4.append(packageName);
                            Log.d("KnoxVpnEngineService", sb4.toString());
                        }
                        // A -2 row is kept only when its name matches, case-insensitively, the
                        // ADD_ALL_PACKAGES name personified for that row's cid. Any other -2 row
                        // is dropped without touching storage.
                        if (packageUid == -2) {
                            // Uid -2 marks the "all packages" entry of a user
                            if (packageName.equalsIgnoreCase(this.mKnoxVpnHelper.getPersonifiedName(packageCid, "ADD_ALL_PACKAGES"))) {
                                VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(profileName);
                                if (profileEntry != null) {
                                    profileEntry.addPackageEntry(packageName, packageUid, packageCid);
                                }
                            }
                        } else if (packageUid > -1) {
                            VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(profileName);
                            if (profileEntry != null) {
                                int personaId = profileEntry.getPersonaId();
                                String regularPackageName = this.mKnoxVpnHelper.getRegularPackageName(packageName);
                                if (this.mKnoxVpnHelper.isPackageInstalled(regularPackageName, personaId)) {
                                    profileEntry.addPackageEntry(packageName, packageUid, packageCid);
                                } else {
                                    deleteUIDFromPackageData(packageName);
                                }
                            }
                        } else {
                            // No stored uid: resolve it from the installed package
                            String regularPackageName = this.mKnoxVpnHelper.getRegularPackageName(packageName);
                            // The uid is resolved with the row's cid, but the install check below
                            // uses the profile's persona. The resolved uid is kept only in memory;
                            // the stored row is not updated.
                            int uid = this.mKnoxVpnHelper.getUIDForPackage(packageCid, regularPackageName);
                            if (DBG) {
                                StringBuilder sb5 = new StringBuilder();
                                sb5.append("initializeHashtable : originalPackageName : ");
                                sb5.append(regularPackageName);
                                Log.d("KnoxVpnEngineService", sb5.toString());
                            }
                            if (DBG) {
                                StringBuilder sb6 = new StringBuilder();
                                sb6.append("initializeHashtable : uid : ");
                                sb6.append(uid);
                                Log.d("KnoxVpnEngineService", sb6.toString());
                            }
                            // A negative uid here, and any uid below -2 or equal to -1 that fails
                            // to resolve, skips the row without deleting it.
                            if (uid > -1) {
                                VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(profileName);
                                if (profileEntry != null) {
                                    int personaId = profileEntry.getPersonaId();
                                    if (this.mKnoxVpnHelper.isPackageInstalled(regularPackageName, personaId)) {
                                        profileEntry.addPackageEntry(packageName, uid, packageCid);
                                    } else {
                                        deleteUIDFromPackageData(packageName);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e2) {
                StringBuilder sb7 = new StringBuilder();
                sb7.append("init2 :  Exception when reading package DB:");
                sb7.append(Log.getStackTraceString(e2));
                Log.e("KnoxVpnEngineService", sb7.toString());
            }
            if (DBG) {
                printProfileVpnMap();
            }
        }
    }


    /**
     * Binds each distinct vendor that owns at least one profile for user cid. Several profiles
     * from one vendor give one bind. Unlike the lock-boot variant, a vendor already in
     * mVpnConnectionList is bound again.
     */
    private void initializeVpnVendorForUserAfterBootComplete(int cid) {
        synchronized (this) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("initializeVpnVendorForUserAfterBootComplete ");
                sb.append(cid);
                Log.d("KnoxVpnEngineService", sb.toString());
                ArrayList<String> vendorList = new ArrayList<>();
                for (VpnProfileInfo vpnProfileInfo : this.vpnConfig.getProfileEntries()) {
                    String profileName = vpnProfileInfo.getProfileName();
                    int personaId = vpnProfileInfo.getPersonaId();
                    if (DBG) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("initializeVpnVendorForUserAfterBootComplete : ProfileName: ");
                        sb2.append(profileName);
                        sb2.append(" , cid = ");
                        sb2.append(personaId);
                        Log.d("KnoxVpnEngineService", sb2.toString());
                    }
                    String vendorPkgName = vpnProfileInfo.getVendorPkgName();
                    if (DBG) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("initializeVpnVendorForUserAfterBootComplete : Checking vendor : ");
                        sb3.append(vendorPkgName);
                        Log.d("KnoxVpnEngineService", sb3.toString());
                    }
                    // Profiles without a vendor package name are never bound. The contains check
                    // keeps the list free of duplicates.
                    if (personaId == cid && vendorPkgName != null && !vendorList.contains(vendorPkgName)) {
                        if (DBG) {
                            StringBuilder sb4 = new StringBuilder();
                            sb4.append("initializeVpnVendorForUserAfterBootComplete : Adding vendor : ");
                            sb4.append(vendorPkgName);
                            Log.d("KnoxVpnEngineService", sb4.toString());
                        }
                        vendorList.add(vendorPkgName);
                    }
                }
                for (String vendor : vendorList) {
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append("initializeVpnVendorForUserAfterBootComplete : Binding to vendor : ");
                    sb5.append(vendor);
                    Log.d("KnoxVpnEngineService", sb5.toString());
                    // An exception from one bind ends the loop, so later vendors in the list are
                    // not bound.
                    bindKnoxVpnInterface(vendor, this.mKnoxVpnHelper.getAdminIdFromPackageName(vendor));
                }
            } catch (Exception e) {
                StringBuilder sb6 = new StringBuilder();
                sb6.append("initializeVpnVendorForUserAfterBootComplete : Exception: ");
                sb6.append(Log.getStackTraceString(e));
                Log.d("KnoxVpnEngineService", sb6.toString());
            }
        }
    }


    /**
     * Same vendor collection as the boot-complete path, but a vendor whose connection is already
     * recorded is skipped. Calling this after the boot-complete path therefore does not rebind.
     */
    private void initializeVpnVendorForUserAfterLockBootComplete(int cid) {
        synchronized (this) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("initializeVpnVendorForUserAfterLockBootComplete ");
                sb.append(cid);
                Log.d("KnoxVpnEngineService", sb.toString());
                ArrayList<String> vendorList = new ArrayList<>();
                for (VpnProfileInfo vpnProfileInfo : this.vpnConfig.getProfileEntries()) {
                    String profileName = vpnProfileInfo.getProfileName();
                    int personaId = vpnProfileInfo.getPersonaId();
                    if (DBG) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("initializeVpnVendorForUserAfterLockBootComplete : ProfileName: ");
                        sb2.append(profileName);
                        sb2.append(" , cid = ");
                        sb2.append(personaId);
                        Log.d("KnoxVpnEngineService", sb2.toString());
                    }
                    String vendorPkgName = vpnProfileInfo.getVendorPkgName();
                    if (DBG) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("initializeVpnVendorForUserAfterLockBootComplete : Checking vendor : ");
                        sb3.append(vendorPkgName);
                        Log.d("KnoxVpnEngineService", sb3.toString());
                    }
                    if (personaId == cid && vendorPkgName != null && !vendorList.contains(vendorPkgName)) {
                        if (DBG) {
                            StringBuilder sb4 = new StringBuilder();
                            sb4.append("initializeVpnVendorForUserAfterLockBootComplete : Adding vendor : ");
                            sb4.append(vendorPkgName);
                            Log.d("KnoxVpnEngineService", sb4.toString());
                        }
                        vendorList.add(vendorPkgName);
                    }
                }
                for (String vendor : vendorList) {
                    // The key is the vendor package name only, so an existing connection blocks
                    // binding for every user of that vendor.
                    if (this.mVpnConnectionList.containsKey(vendor)) {
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append("initializeVpnVendorForUserAfterLockBootComplete: skip binding for ");
                        sb5.append(vendor);
                        Log.d("KnoxVpnEngineService", sb5.toString());
                    } else {
                        StringBuilder sb6 = new StringBuilder();
                        sb6.append("initializeVpnVendorForUserAfterLockBootComplete : Binding to vendor : ");
                        sb6.append(vendor);
                        Log.d("KnoxVpnEngineService", sb6.toString());
                        bindKnoxVpnInterface(vendor, this.mKnoxVpnHelper.getAdminIdFromPackageName(vendor));
                    }
                }
            } catch (Exception e) {
                StringBuilder sb7 = new StringBuilder();
                sb7.append("initializeVpnVendorForUserAfterLockBootComplete : Exception: ");
                sb7.append(Log.getStackTraceString(e));
                Log.d("KnoxVpnEngineService", sb7.toString());
            }
        }
    }


    /**
     * Runs with this service's identity, not the binder caller's, so the connectivity query is not
     * limited by the caller's permissions. The identity is restored in finally on every return
     * path.
     */
    private boolean isNetworkConnected() {
        boolean connected;
        long clearCallingIdentity = Binder.clearCallingIdentity();
        try {
            NetworkInfo activeNetworkInfo = getConnectivityManagerService().getActiveNetworkInfo();
            // No active network counts as disconnected.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                Log.d("KnoxVpnEngineService", "check network connection : returns false");
                connected = false;
            } else {
                Log.d("KnoxVpnEngineService", "check network connection : returns true");
                connected = true;
            }
            return connected;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Exception: ");
            sb.append(Log.getStackTraceString(e));
            Log.v("KnoxVpnEngineService", sb.toString());
            return false;
        } finally {
            Binder.restoreCallingIdentity(clearCallingIdentity);
        }
    }


    /**
     * Returns whether the active network's capabilities include capability 17. No active network,
     * or a RemoteException, gives false.
     */
    private boolean isCaptivePortalSignInState() {
        try {
            Network activeNetwork = getConnectivityManagerService().getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            return getConnectivityManagerService().getNetworkCapabilities(activeNetwork, mContext.getOpPackageName(), null).hasCapability(17);
        } catch (RemoteException e) {
            Log.e("KnoxVpnEngineService", "Exception occured while checking captive portal state");
            return false;
        }
    }


    /**
     * The match is case-insensitive and always against the name personified for user 0. callerCid
     * does not affect the result.
     */
    private boolean isProxyServicePackage(int callerCid, String packageName) {
        if (packageName.equalsIgnoreCase(this.mKnoxVpnHelper.getPersonifiedName(0, "com.knox.vpn.proxyhandler"))) {
            return true;
        }
        return false;
    }


    /**
     * Any keystore state other than UNLOCKED counts as locked, including a keystore that was never
     * initialised.
     */
    private boolean isCredentialsLocked() {
        boolean locked = false;
        if (getKeyStore().state() != KeyStore.State.UNLOCKED) {
            locked = true;
        }
        return locked;
    }


    /**
     * Writes the add-all entry for container cid as a package row whose uid column holds -2 rather
     * than a real app uid. The package name is the container-specific name from
     * getPersonifiedName, which removeAddAllPackageInfofromDatabase later matches on. Returns the
     * storage result unchanged.
     */
    private boolean migrateForAddall(String profileName, int cid) {
        String personaName = this.mKnoxVpnHelper.getPersonifiedName(cid, "ADD_ALL_PACKAGES");
        ContentValues addAllPackageInfo = new ContentValues();
        addAllPackageInfo.put("packageName", personaName);
        addAllPackageInfo.put("profileName", profileName);
        addAllPackageInfo.put("packageUid", Integer.valueOf(-2));
        addAllPackageInfo.put("packageCid", Integer.valueOf(cid));
        boolean migrateStatus = this.mVpnStorageProvider.putDataByFields("VpnPackageInfo", null, null, addAllPackageInfo);
        StringBuilder sb = new StringBuilder();
        sb.append("migration forAddall status : ");
        sb.append(migrateStatus);
        Log.d("KnoxVpnEngineService", sb.toString());
        return migrateStatus;
    }


    /**
     * Debug-only dump of every profile and its packages. Any exception is caught and logged so
     * that dumping never breaks the caller. A null entry in the profile list is logged rather than
     * skipped.
     */
    private void printProfileVpnMap() {
        if (DBG) {
            Log.v("KnoxVpnEngineService", "********************Printing profile map ********************");
            try {
                int pSize = this.vpnConfig.getProfileCount();
                StringBuilder sb = new StringBuilder();
                sb.append("No of profiles: ");
                sb.append(pSize);
                Log.v("KnoxVpnEngineService", sb.toString());
                for (VpnProfileInfo info : this.vpnConfig.getProfileEntries()) {
                    if (info != null) {
                        String profName = info.getProfileName();
                        String interfaceName = info.getInterfaceName();
                        int vpnTransitionState = getVPNTransitionState(profName);
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("{ProfileName = ");
                        sb2.append(profName);
                        sb2.append(": [");
                        Log.v("KnoxVpnEngineService", sb2.toString());
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("iface:");
                        sb3.append(interfaceName);
                        sb3.append(" ; personaId: ");
                        sb3.append(info.getPersonaId());
                        sb3.append(" ; adminId: ");
                        sb3.append(info.getAdminId());
                        Log.v("KnoxVpnEngineService", sb3.toString());
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("state: ");
                        sb4.append(vpnTransitionState);
                        Log.v("KnoxVpnEngineService", sb4.toString());
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append("activated:");
                        sb5.append(info.getActivateState() == 0 ? "false " : "true ");
                        Log.v("KnoxVpnEngineService", sb5.toString());
                        for (VpnPackageInfo info2 : info.getPackageList()) {
                            StringBuilder sb6 = new StringBuilder();
                            sb6.append("{ uid:");
                            sb6.append(info2.getUid());
                            sb6.append(", packageName:");
                            sb6.append(info2.getPackageName());
                            sb6.append(", profileName:");
                            sb6.append(profName);
                            sb6.append("}},");
                            Log.v("KnoxVpnEngineService", sb6.toString());
                        }
                    } else {
                        Log.v("KnoxVpnEngineService", "VpnProfileInfo contains NULL object.");
                    }
                    Log.v("KnoxVpnEngineService", "]},");
                }
                Log.v("KnoxVpnEngineService", "] ");
            } catch (Exception e) {
                StringBuilder sb7 = new StringBuilder();
                sb7.append("Exception: ");
                sb7.append(Log.getStackTraceString(e));
                Log.v("KnoxVpnEngineService", sb7.toString());
            }
            Log.v("KnoxVpnEngineService", "-----------------Printing profile map --------------------------");
        }
    }


    /**
     * Replaces the cached domain list for the profile only when storage returns a non-null list. A
     * null result leaves any earlier entry in mNotificationMap as it was. The update runs whether
     * or not DBG is set; only the dump below is debug-only.
     */
    private void refreshDomainInHashMap(String profileName) {
        String sb;
        ArrayList<String> temp_domain_list = this.mVpnStorageProvider.getDomainsByProfileName(profileName);
        if (temp_domain_list != null) {
            this.mNotificationMap.put(profileName, temp_domain_list);
        }
        if (DBG) {
            Log.v("KnoxVpnEngineService", "#################### Printing domain map ####################");
            try {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Domain Count : ");
                sb2.append(this.mNotificationMap.size());
                sb2.append(" [ ");
                Log.v("KnoxVpnEngineService", sb2.toString());
                for (String key : this.mNotificationMap.keySet()) {
                    ArrayList<String> domains = this.mNotificationMap.get(key);
                    String dom = "";
                    // Each domain is prefixed with a comma, so ["a.com", "b.com"] gives
                    // ",a.com,b.com", and the substring below drops the leading comma to give
                    // "a.com,b.com".
                    for (int i = 0; i < domains.size(); i++) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(dom);
                        sb3.append(",");
                        sb3.append(domains.get(i));
                        dom = sb3.toString();
                    }
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append("{ProfileName = ");
                    sb4.append(key);
                    sb4.append(": [");
                    Log.v("KnoxVpnEngineService", sb4.toString());
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append("    domains : ");
                    if (dom.equals("")) {
                        sb = "";
                    } else {
                        sb = dom.substring(1);
                    }
                    sb5.append(sb);
                    Log.v("KnoxVpnEngineService", sb5.toString());
                    Log.v("KnoxVpnEngineService", "]},");
                }
                Log.v("KnoxVpnEngineService", "] ");
            } catch (Exception e) {
                StringBuilder sb6 = new StringBuilder();
                sb6.append("Exception: ");
                sb6.append(Log.getStackTraceString(e));
                Log.v("KnoxVpnEngineService", sb6.toString());
            }
            Log.v("KnoxVpnEngineService", "#################### Printing domain map ####################");
        }
    }


    /**
     * Restarts running apps from APPS_TO_RESTART_PROXY so they pick up a newly applied proxy. A
     * null userIdList means there is nothing to restart, and the method returns before touching
     * the calling identity. exemptedUidList is read only for whole-user entries.
     */
    private void killRunningProcessToApplyProxy(String profileName, HashMap<Integer, Boolean> userIdList, HashSet<Integer> exemptedUidList) {
        boolean isProxyKillReq = false;
        if (userIdList == null) {
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("Proxy config has been applied : ");
                sb.append(userIdList);
                Log.d("KnoxVpnEngineService", sb.toString());
            }
            return;
        }
        // Package manager and activity manager calls below run under this service's identity, not
        // the binder caller's. Every exit path restores the identity.
        long ident = Binder.clearCallingIdentity();
        try {
            Iterator it = userIdList.keySet().iterator();
            while (it.hasNext()) {
                int user = ((Integer) it.next()).intValue();
                // A true value means the key is a user id and the proxy applies to the entire user;
                // otherwise the key is the uid of a single app.
                if (userIdList.get(Integer.valueOf(user)).booleanValue()) {
                    for (String pkg : KnoxVpnConstants.APPS_TO_RESTART_PROXY) {
                        int uid = getKnoxVpnHelperInstance().getUIDForPackage(user, pkg);
                        // Exempted apps keep their processes, because the proxy is not meant to
                        // reach them.
                        if (exemptedUidList.contains(Integer.valueOf(uid))) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("The following app uid ");
                            sb2.append(uid);
                            sb2.append("is not going to be restarted since it is added to exempt list");
                            Log.d("KnoxVpnEngineService", sb2.toString());
                        } else {
                            ApplicationInfo applicationInfo = this.mContext.getPackageManager().getApplicationInfo(pkg, 0);
                            if (ActivityManagerServiceExt.checkIfProcessIsRunning(getAMSInstance(), applicationInfo.processName, uid)) {
                                StringBuilder sb4 = new StringBuilder();
                                sb4.append("Proxy config has been applied for the entire user, going to restart the app ");
                                sb4.append(pkg);
                                sb4.append("whose uid is ");
                                sb4.append(uid);
                                Log.d("KnoxVpnEngineService", sb4.toString());
                                getAMSInstance().killApplicationProcess(applicationInfo.processName, uid);
                                isProxyKillReq = true;
                            }
                            // Runs even when no foreground process was found, so cached background
                            // processes of the package are cleared too.
                            getAMSInstance().killBackgroundProcesses(pkg, user);
                        }
                    }
                } else {
                    String pkg2 = getKnoxVpnHelperInstance().getPackageNameForUid(user);
                    if (Arrays.asList(KnoxVpnConstants.APPS_TO_RESTART_PROXY).contains(pkg2)) {
                        ApplicationInfo applicationInfo2 = this.mContext.getPackageManager().getApplicationInfo(pkg2, 0);
                        if (ActivityManagerServiceExt.checkIfProcessIsRunning(getAMSInstance(), applicationInfo2.processName, user)) {
                            StringBuilder sb5 = new StringBuilder();
                            sb5.append("Proxy config has been applied, going to restart the app ");
                            sb5.append(pkg2);
                            sb5.append("whose uid is ");
                            sb5.append(user);
                            Log.d("KnoxVpnEngineService", sb5.toString());
                            getAMSInstance().killApplicationProcess(applicationInfo2.processName, user);
                            isProxyKillReq = true;
                        }
                        // Here the key is an app uid, so it is turned into its user id. For
                        // example, uid 1010123 belongs to user 10.
                        getAMSInstance().killBackgroundProcesses(pkg2, UserHandle.getUserId(user));
                    }
                }
            }
            // The notification is posted only if at least one running process was actually killed.
            if (isProxyKillReq) {
                createProcessKillNotification(profileName);
            }
            Binder.restoreCallingIdentity(ident);
        } catch (Exception e2) {
            Log.e("KnoxVpnEngineService", "Exception occured while trying to kill application process to enable proxy");
            Binder.restoreCallingIdentity(ident);
        } catch (Throwable th) {
            Binder.restoreCallingIdentity(ident);
            throw th;
        }
    }


    /**
     * Undoes migrateForAddall by deleting the row that matches both the container-specific add-all
     * name and the profile. Returns 0 on success, and -1 when nothing was deleted or an exception
     * was thrown.
     */
    private int removeAddAllPackageInfofromDatabase(String profileName, int cid) {
        boolean removeStatus = false;
        int status = -1;
        try {
            String removePackage = this.mKnoxVpnHelper.getPersonifiedName(cid, "ADD_ALL_PACKAGES");
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("removeAddAllPackageInfofromDatabase: removePackage value is ");
                sb.append(removePackage);
                Log.d("KnoxVpnEngineService", sb.toString());
            }
            removeStatus = this.mVpnStorageProvider.deleteDataByFields("VpnPackageInfo", new String[]{"packageName", "profileName"}, new String[]{removePackage, profileName});
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Exception at removeAddAllPackageInfofromDatabase API ");
            sb2.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sb2.toString());
        }
        if (removeStatus) {
            status = 0;
        }
        if (DBG) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("removeAddAllPackageInfofromDatabase: status value is ");
            sb3.append(status);
            Log.d("KnoxVpnEngineService", sb3.toString());
        }
        return status;
    }


    /**
     * Calls the billing engine under this service's identity. Exceptions are swallowed and logged
     * only in debug builds, so a billing failure never reaches the caller.
     */
    private void removeAllUidByTAG(String tag) {
        long ident = Binder.clearCallingIdentity();
        try {
            EnterpriseBillingEngine billingService = EnterpriseBillingEngine.getInstance(this.mContext);
            if (billingService != null) {
                billingService.removeAllUidByTAG(tag);
            }
        } catch (Exception e) {
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception at removeAllUidByTAG API ");
                sb.append(Log.getStackTraceString(e));
                Log.d("KnoxVpnEngineService", sb.toString());
            }
        } catch (Throwable th) {
            Binder.restoreCallingIdentity(ident);
            throw th;
        }
        Binder.restoreCallingIdentity(ident);
    }


    /**
     * Same identity handling and exception handling as removeAllUidByTAG.
     */
    private void removeContainerFromExceptionList(String containerId, int allowedVPN) {
        long ident = Binder.clearCallingIdentity();
        try {
            EnterpriseBillingEngine billingService = EnterpriseBillingEngine.getInstance(this.mContext);
            if (billingService != null) {
                billingService.removeContainerFromExceptionList(containerId, allowedVPN);
            }
        } catch (Exception e) {
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception at removeContainerFromExceptionList API ");
                sb.append(Log.getStackTraceString(e));
                Log.d("KnoxVpnEngineService", sb.toString());
            }
        } catch (Throwable th) {
            Binder.restoreCallingIdentity(ident);
            throw th;
        }
        Binder.restoreCallingIdentity(ident);
    }


    private void removeExemptRulesForUid(int vendorUid, String profileName) {
        StringBuilder sb = new StringBuilder();
        sb.append("removeExemptRulesForUid : vendor = ");
        sb.append(vendorUid);
        sb.append(" for profile ");
        sb.append(profileName);
        Log.d("KnoxVpnEngineService", sb.toString());
        // When chaining is enabled for this vendor, the exempt rules are left in place.
        if (1 != getChainingEnabledForProfile(vendorUid)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("removeExemptRulesForUid : vendorUid = ");
            sb2.append(vendorUid);
            Log.d("KnoxVpnEngineService", sb2.toString());
            // Uid 1000 is the Android system uid, and its exempt rules are removed through a
            // separate strongswan-specific path.
            if (vendorUid == 1000) {
                this.mFirewallHelper.removeExemptRulesForStrongswan(vendorUid);
            } else {
                this.mFirewallHelper.removeExemptRulesForUid(vendorUid);
            }
        }
    }


    /**
     * Drops an uninstalled uid from the profile's exempt list in storage, in the firewall rules
     * and in memory. Nothing happens if the profile is unknown.
     */
    private void removeExemptedUidDetailsAfterUninstall(String profileName, String exemptPackageList, int uid) {
        boolean status;
        VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
        if (profileInfo != null) {
            int userId = UserHandle.getUserId(uid);
            try {
                // No package left for the uid means it is fully gone, so the stored exempt list is
                // rewritten. Otherwise other packages still share the uid, and only this uid's
                // record is removed.
                if (this.mContext.getPackageManager().getPackagesForUid(uid) == null) {
                    Iterator it = profileInfo.getExemptPackageList().iterator();
                    while (it.hasNext()) {
                        int vpnUidNumber = ((Integer) it.next()).intValue();
                        if (vpnUidNumber == uid) {
                            status = this.mKnoxVpnHelper.updateExemptedListToDatabase(profileName, exemptPackageList, -1);
                            StringBuilder sb = new StringBuilder();
                            sb.append("removeExemptedUidDetailsAfterUninstall: removing from exempeted list ");
                            sb.append(status);
                            Log.d("KnoxVpnEngineService", sb.toString());
                            // Rules and the in-memory list change only after the database update
                            // succeeds. If it fails, the uid stays exempted everywhere.
                            if (status) {
                                updateRulesToExemptUid(0, 1, vpnUidNumber, 0, null, null);
                                updateRulesToExemptUid(0, 2, vpnUidNumber, profileInfo.getInterfaceType(), profileInfo.getInterfaceName(), profileInfo.getDefaultInterface());
                                updateRulesToExemptUid(0, 3, vpnUidNumber, profileInfo.getInterfaceType(), profileInfo.getInterfaceName(), profileInfo.getDefaultInterface());
                                // Removing through the iterator avoids a
                                // ConcurrentModificationException while walking the profile's own
                                // list. Every matching entry is handled, including duplicates.
                                it.remove();
                                AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", "Success removing uid = " + vpnUidNumber + " from exempted list after uninstallation for profile " + profileName, userId);
                            }
                        }
                    }
                } else {
                    Iterator it2 = profileInfo.getExemptPackageList().iterator();
                    while (it2.hasNext()) {
                        int vpnUidNumber2 = ((Integer) it2.next()).intValue();
                        if (vpnUidNumber2 == uid) {
                            status = this.mKnoxVpnHelper.removeExemptedListToDatabase(profileName, uid);
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("removeExemptedUidDetailsAfterUninstall: removing from exempeted list ");
                            sb2.append(status);
                            Log.d("KnoxVpnEngineService", sb2.toString());
                            if (status) {
                                updateRulesToExemptUid(0, 1, vpnUidNumber2, 0, null, null);
                                updateRulesToExemptUid(0, 2, vpnUidNumber2, profileInfo.getInterfaceType(), profileInfo.getInterfaceName(), profileInfo.getDefaultInterface());
                                updateRulesToExemptUid(0, 3, vpnUidNumber2, profileInfo.getInterfaceType(), profileInfo.getInterfaceName(), profileInfo.getDefaultInterface());
                                it2.remove();
                                AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", "Success removing uid = " + vpnUidNumber2 + " from exempted list after uninstallation for profile " + profileName, userId);
                            }
                        }
                    }
                }
                // Once no exempted uid is left for this user, the download manager exemption for
                // that user is removed as well.
                if (!this.mKnoxVpnHelper.getuserIdForExemptedUids().contains(Integer.valueOf(userId))) {
                    int uid2 = this.mKnoxVpnHelper.getUIDForPackage(userId, "com.android.providers.downloads");
                    this.mFirewallHelper.removeExemptRulesForDownloadManagerUid(uid2);
                }
            } catch (Exception e) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("removePackagesAfterUninstall exception ");
                sb3.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sb3.toString());
                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception while removing packages exempted from vpn after uninstallation for profile " + profileName, userId);
            }
        }
    }


    /**
     * Undoes a profile's firewall, proxy, NAT and routing state, then drops its in-memory entry.
     * An unknown profile is logged and nothing changes. Any exception skips the remaining steps
     * and is logged only when DBG is set.
     */
    private void removeFromHashMapByProfileName(String profileName) {
        Log.d("KnoxVpnEngineService", "profile info is going to be removed from the device");
        VpnProfileInfo info = this.vpnConfig.getProfileEntry(profileName);
        if (info == null) {
            Log.d("KnoxVpnEngineService", "Error occured while removing hashmap by profile: The error code is 108");
            return;
        }
        try {
            if (this.vpnConfig.containsProfileEntry(profileName)) {
                String tag = info.getVendorPkgName();
                if (info.getProxyServer() != KnoxVpnConstants.DEFAULT_PROXY_SERVER || info.getPacurl() != Uri.EMPTY) {
                    getKnoxVpnPacProcessor().stopPacSupport(profileName);
                    updateProxyRules(0, profileName, getKnoxVpnHelperInstance().getListOfUid(profileName));
                    // UserHandle.getUid combines user and app id. For example, persona 10 gives 10
                    // * 100000 + 1002 = 1001002.
                    int proxyUid = UserHandle.getUid(info.getPersonaId(), 1002);
                    this.mFirewallHelper.removeRulesToAcceptProxyPackets(info.getInterfaceType(), info.getInterfaceName(), proxyUid);
                }
                // Must run before removeProfileEntry below, because it looks the profile up in
                // vpnConfig and does nothing once the entry is gone.
                removeMiscRulesForProfile(profileName);
                this.mFirewallHelper.removeRulesForNoUidPackets(info.getInterfaceName(), info.getInterfaceType(), info.getIpChainName());
                // Vendor-wide rules go only once the vendor has no profile left
                if (getKnoxVpnHelperInstance().checkIfVpnProfileTableIsEmpty(tag)) {
                    removeExemptRulesForUid(info.getVendorUid(), profileName);
                    this.mFirewallHelper.removeIpRulesForExemptedUid(info.getVendorUid(), 3);
                    this.mKnoxVpnHelper.addOrRemoveAppsFromBatteryOptimization(profileName, this.mKnoxVpnHelper.getRegularPackageName(tag), false);
                }
                // Each exempt uid is released through three updateRulesToExemptUid calls. Only the
                // first is made without interface details.
                for (Integer now : info.getExemptPackageList()) {
                    int exemptUid = now;
                    updateRulesToExemptUid(0, 1, exemptUid, 0, null, null);
                    updateRulesToExemptUid(0, 2, exemptUid, info.getInterfaceType(), info.getInterfaceName(), info.getDefaultInterface());
                    updateRulesToExemptUid(0, 3, exemptUid, info.getInterfaceType(), info.getInterfaceName(), info.getDefaultInterface());
                }
                String ipChain = info.getIpChainName();
                this.mFirewallHelper.removeIpChainForProfile(ipChain);
                this.mFirewallHelper.removeNatRules(info.getInterfaceName(), getVirtualInterfaceType(profileName));
                this.mFirewallHelper.updateDropRulesForNoUidPackets(1, info.getInterfaceName(), info.getInterfaceAddress(), info.getDefaultInterface(), info.getV6InterfaceAddress());
                this.mFirewallHelper.removeIpRouteAndPolicyRules(info.getInterfaceName(), getVirtualInterfaceType(profileName));
                this.mFirewallHelper.removeRulesToAcceptIncomingPackets(info.getInterfaceType(), info.getInterfaceName());
                Bundle bundle = new Bundle();
                bundle.putString("profileName", profileName);
                sendMessageToHandler(16, bundle);
                // Like removeMiscRulesForProfile, this reads the entry from vpnConfig, so it has
                // to precede removeProfileEntry.
                removeProcessKillNotification(profileName);
                this.mNotificationMap.remove(profileName);
                this.vpnConfig.removeProfileEntry(profileName);
                // Last profile gone: remove the global rules as well
                if (this.vpnConfig.getProfileEntries().isEmpty()) {
                    this.mFirewallHelper.applyBlockingRulesForDns(0, 0, 5);
                    this.mFirewallHelper.removeIpBlockingRule();
                    this.mFirewallHelper.removeRulesForNoUidPackets(KnoxVpnConstants.BLOCK_APP_TRAFFIC, 3, KnoxVpnConstants.BLOCK_APP_TRAFFIC);
                    this.mFirewallHelper.flushInputSourcePackets();
                    SystemProperties.set("net.vpn.framework", "0.0");
                    // The PAC service is unbound for every active user, not only the profile's own
                    // user.
                    Iterator it = this.mKnoxVpnHelper.getListOfActiveUsers().iterator();
                    while (it.hasNext()) {
                        getKnoxVpnPacProcessor().unBindPacService(((Integer) it.next()).intValue());
                    }
                    denyAppsToMakeDnsQueryForNetId();
                    this.mKnoxVpnHelper.addOrRemoveSystemAppFromBatteryOptimization(profileName, "com.knox.vpn.proxyhandler", false);
                    this.mKnoxVpnHelper.addOrRemoveAppsFromBatteryOptimization(profileName, "com.android.vpndialogs", false);
                    unregisterFilterList();
                    int downloadManagerUid = this.mKnoxVpnHelper.getUIDForPackage(0, "com.android.providers.downloads");
                    this.mFirewallHelper.removeExemptRulesForDownloadManagerUid(downloadManagerUid);
                    this.mProcessManager.unregisterProcessObserver();
                    // Each uid in AID_EXEMPT_LIST loses both its IP rule and its exempt rule.
                    Integer[] numArr = KnoxVpnConstants.AID_EXEMPT_LIST;
                    int length = numArr.length;
                    int i2 = 0;
                    while (i2 < length) {
                        Integer aid = numArr[i2];
                        this.mFirewallHelper.removeIpRulesForExemptedUid(aid.intValue(), 3);
                        this.mFirewallHelper.removeExemptRulesForUid(aid.intValue());
                        i2++;
                    }
                }
            }
        } catch (Exception e) {
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception occured while removing the profile info from the device");
                sb.append(Log.getStackTraceString(e));
                Log.d("KnoxVpnEngineService", sb.toString());
            }
        }
        // Printed even when the teardown above failed part way.
        if (DBG) {
            printProfileVpnMap();
        }
    }


    /**
     * Container-wide packages are removed as a range per container. Single packages are gathered
     * into one removeMiscRules call. For a uid entry, containerId stays -1 until a container entry
     * has been seen; after that it holds that container's id. A missing profile does nothing.
     */
    private void removeMiscRulesForProfile(String profileName) {
        StringBuilder sb = new StringBuilder();
        sb.append("removeMiscRulesForProfile : profileName =  ");
        sb.append(profileName);
        Log.d("KnoxVpnEngineService", sb.toString());
        VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
        int containerId = -1;
        List<Integer> uidList = new ArrayList<>();
        if (profileInfo != null) {
            String interfaceName = profileInfo.getInterfaceName();
            for (VpnPackageInfo info : profileInfo.getPackageList()) {
                if (this.mKnoxVpnHelper.isPackageForAddAllPackages(info)) {
                    containerId = this.mKnoxVpnHelper.getContainerIdFromPackageName(info.getPackageName());
                    removeContainerFromExceptionList(profileName, containerId);
                    this.mFirewallHelper.removeMiscRulesRange(containerId, interfaceName, getVirtualInterfaceType(profileName));
                } else {
                    int uid = info.getUid();
                    uidList.add(Integer.valueOf(uid));
                    removeUIDListFromExceptionList(profileName, containerId, uid, info.getPackageName());
                }
            }
            // Skips the firewall call when every package was container-wide.
            if (!uidList.isEmpty()) {
                this.mFirewallHelper.removeMiscRules(uidList, profileInfo.getInterfaceName(), getVirtualInterfaceType(profileName));
            }
        }
    }


    /**
     * Removes the packages owned by uid from a profile. With activate state 0, only the entry is
     * dropped and the removal is audited. Otherwise the per-uid firewall, DNS and proxy rules go
     * too. If no packages are left afterwards, or a type 1 connection's process is not running, an
     * active profile's connection is stopped.
     */
    private void removePackageListByUid(String profileName, String packageName, int uid) {
        VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
        if (profileInfo != null) {
            int userId = UserHandle.getUserId(uid);
            List<Integer> uidList = new ArrayList<>();
            String ipChain = profileInfo.getIpChainName();
            try {
                String[] packageNames = this.mContext.getPackageManager().getPackagesForUid(uid);
                if (packageNames == null) {
                    // The uid no longer resolves, so fall back to the given package name
                    String name = this.mKnoxVpnHelper.getPersonifiedName(userId, packageName);
                    // Returns early when the package is not in the profile or the delete fails, so
                    // none of the shared cleanup below runs.
                    if (profileInfo.getPackage(name) == null || !deleteUIDFromPackageData(name)) {
                        return;
                    }
                    uidList.add(Integer.valueOf(uid));
                    // This early return also skips the filtered-package, domain and notification
                    // updates below. The resolved-uid branch does not skip them.
                    if (profileInfo.getActivateState() == 0) {
                        profileInfo.removePackageEntry(name);
                        AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", name + " removed from vpn for profile " + profileName, userId);
                        return;
                    }
                    List<Integer> uidList2 = new ArrayList<>();
                    uidList2.add(Integer.valueOf(uid));
                    this.mFirewallHelper.removeMiscRules(uidList2, profileInfo.getInterfaceName(), getVirtualInterfaceType(profileName));
                    unsetDnsSystemProperty(profileName, uid, uid);
                    updateProxyRules(2, profileName, getKnoxVpnHelperInstance().updateProxyList(uid, false));
                    profileInfo.removePackageEntry(name);
                    AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", name + " removed from vpn for profile " + profileName, userId);
                    removeUIDListFromExceptionList(profileName, userId, uid, name);
                } else {
                    int length = packageNames.length;
                    int i = 0;
                    while (i < length) {
                        String packagePersonifiedName = packageNames[i];
                        String pName = this.mKnoxVpnHelper.getPersonifiedName(userId, packagePersonifiedName);
                        // The in-memory entry is dropped only after the database delete succeeds,
                        // which keeps the two in step.
                        if (profileInfo.getPackage(pName) != null && removePackagesFromDatabase(profileName, pName)) {
                            uidList.add(Integer.valueOf(uid));
                            if (profileInfo.getActivateState() == 0) {
                                profileInfo.removePackageEntry(pName);
                                AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", pName + " removed from vpn for profile " + profileName, userId);
                            } else {
                                List<Integer> uidList3 = new ArrayList<>();
                                uidList3.add(Integer.valueOf(uid));
                                this.mFirewallHelper.removeMiscRules(uidList3, profileInfo.getInterfaceName(), getVirtualInterfaceType(profileName));
                                unsetDnsSystemProperty(profileName, uid, uid);
                                updateProxyRules(2, profileName, getKnoxVpnHelperInstance().updateProxyList(uid, false));
                                profileInfo.removePackageEntry(pName);
                                AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", pName + " removed from vpn for profile " + profileName, userId);
                                removeUIDListFromExceptionList(profileName, userId, uid, pName);
                            }
                        }
                        i++;
                    }
                }
                // Runs even when no package matched; uidList is then empty.
                this.mFirewallHelper.removeRulesForFilteredPackages(profileInfo.getVendorPkgName(), ipChain, uidList);
                refreshDomainInHashMap(profileName);
                updateNotification(profileName, userId, false);
                int packageCount = profileInfo.getPackageCount();
                boolean serviceKilled = false;
                // A type 1 connection whose process is gone counts as killed. The connection is
                // then stopped even if packages remain.
                if (profileInfo.getVpnConnectionType() == 1 && !this.mProcessManager.processRunCheck(profileInfo)) {
                    serviceKilled = true;
                }
                // Packages remain and the service is alive, so the connection is kept.
                if (packageCount > 0 && !serviceKilled) {
                    return;
                }
                if (profileInfo.getActivateState() == 1) {
                    try {
                        IKnoxVpnService mService = getBinderInterfaceForProfile(profileName);
                        if (mService != null) {
                            int result = mService.stopConnection(profileName);
                            // A nonzero result is only audited as a failure; there is no retry.
                            if (result != 0) {
                                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error occurred trying to stop vpn connection from profile " + profileName, userId);
                            } else {
                                AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", "Connection with vpn vendor service stopped for profile " + profileName, userId);
                            }
                            Log.d("KnoxVpnEngineService", "removePackagesAfterUninstall: stopping the vpn connection status for on-demand configuration after removing all the packages " + result);
                        }
                    } catch (Exception e) {
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception stopping connection for profile " + profileName + " after removing package list by uid", userId);
                        Log.d("KnoxVpnEngineService", "removePackagesAfterUninstall: stopping the vpn connection failed for on-demand configuration after removing all the packages " + Log.getStackTraceString(e));
                    }
                }
            } catch (Exception e2) {
                Log.e("KnoxVpnEngineService", "removePackagesAfterUninstall exception " + Log.getStackTraceString(e2));
                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception while removing packages from vpn after uninstallation for profile " + profileName, userId);
            }
        }
    }


    /**
     * Returns false when the delete throws. Callers then keep the in-memory package entry.
     */
    private boolean removePackagesFromDatabase(String profileName, String packageName) {
        boolean retval = false;
        try {
            retval = this.mVpnStorageProvider.deleteDataByFields("VpnPackageInfo", new String[]{"packageName", "profileName"}, new String[]{packageName, profileName});
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Exception at removePackagesFromDatabase API ");
            sb2.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sb2.toString());
        }
        return retval;
    }


    /**
     * Rows are keyed by the decimal uid string; uid 1010123 matches "1010123". Errors are only
     * logged.
     */
    private void removePackagesFromPermissionCheckDb(int uid) {
        try {
            String packageUid = Integer.toString(uid);
            this.mVpnStorageProvider.deleteDataByFields("vpnNoInternetPermission", new String[]{"packageUid"}, new String[]{packageUid});
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Exception at removePackagestoPermissionCheckDb API ");
            sb.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sb.toString());
        }
    }


    /**
     * Runs with the service's own identity. The finally block restores the caller's identity even
     * after an exception.
     */
    private void removeProcessKillNotification(String tag) {
        long origId = Binder.clearCallingIdentity();
        try {
            VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(tag);
            if (profileInfo != null) {
                // The notification id is the profile name's hashCode, and the user comes from the
                // vendor uid. For example, vendor uid 1010123 gives user 10.
                getNotificationManager().cancelAsUser(null, tag.hashCode(), new UserHandle(UserHandle.getUserId(profileInfo.getVendorUid())));
            }
        } catch (Exception e) {
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception occured while trying to remove a notification which informed user about process restart ");
                sb.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sb.toString());
            }
        } finally {
            Binder.restoreCallingIdentity(origId);
        }
    }


    /**
     * UIDs are removed before the profile row. The in-memory teardown runs only if the row delete
     * returned true, so a failed delete leaves the profile in vpnConfig.
     */
    private void removeProfileFromHashMapAndDB(String tag) {
        Log.d("KnoxVpnEngineService", "removeProfileFromHashMapAndDB : removeProfileFromHashMapAndDB beginning");
        try {
            removeAllUidByTAG(tag);
            boolean retval = this.mVpnStorageProvider.deleteDataByFields("VpnProfileInfo", new String[]{"profileName"}, new String[]{tag});
            if (retval) {
                removeFromHashMapByProfileName(tag);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("remove vpn connection for per app : success : ");
            sb.append(retval);
            Log.d("KnoxVpnEngineService", sb.toString());
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("remove vpn connection for perapp : Error in handling remove connection for per app vpn Feature");
            sb2.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sb2.toString());
        }
    }


    /**
     * Deletes the keystore entry of a stored profile whose name matches. The connection check uses
     * the calling process's user, not containerId.
     */
    private void removeProfileFromKeyStore(String profileName, int uid, int containerId) {
        if (DBG) {
            StringBuilder sb = new StringBuilder();
            sb.append("knox vpn application is uninstalled and checking if it has created profile in keystore ");
            sb.append(profileName);
            Log.d("KnoxVpnEngineService", sb.toString());
        }
        try {
            // Only the first stored profile with this name is handled
            for (VpnProfile profile : retrieveVpnListFromStorage()) {
                if (!profile.name.equals(profileName)) {
                    continue;
                }
                LegacyVpnInfo vpnInfo = getVpnManagerService().getLegacyVpnInfo(UserHandle.myUserId());
                // State 3 means the legacy VPN is connected
                if (vpnInfo != null && vpnInfo.state == 3) {
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "The profileInfo present in the keystore is in connected state, going to stop it");
                    }
                    // A connected legacy VPN goes through prepareVpn before its key is deleted.
                    getVpnManagerService().prepareVpn("[Legacy VPN]", "[Legacy VPN]", containerId);
                }
                if (DBG) {
                    Log.d("KnoxVpnEngineService", "The profileInfo present in the keystore belongs to knox, so going to delete it");
                }
                KeyStore keyStore = getKeyStore();
                StringBuilder sb2 = new StringBuilder();
                sb2.append("VPN_");
                sb2.append(profile.key);
                // The alias is "VPN_" plus the profile key; key "abc" becomes "VPN_abc", deleted
                // under uid.
                keyStore.delete(sb2.toString(), uid);
                break;
            }
        } catch (Exception e) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("Exception occured at removeProfileFromKeyStore API ");
            sb3.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sb3.toString());
        }
    }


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
                NetworkManagementServiceVpn.removeUidFromExemptList(getNetworkManagementService(), interfaceNumber + 101, exemptUids.toArray(new UidRange[exemptUids.size()]));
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
                                        } else if (it.next().intValue() == appUid) {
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
                    NetworkManagementServiceVpn.addVpnUidRanges(getNetworkManagementService(), interfaceNumber, ranges.toArray(new UidRange[ranges.size()]));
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


    private void setupIntentFilter() {
        Log.d("KnoxVpnEngineService", "setup intent filter is called");
        // Registration happens at most once per receiver; a repeated call does nothing.
        if (this.receiver != null) {
            Log.d("KnoxVpnEngineService", "VpnReceiver already registered");
            return;
        }
        Log.d("KnoxVpnEngineService", "Registering VpnReceiver is successful");
        this.receiver = new VpnReceiver();
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction("android.intent.action.PACKAGE_ADDED");
        pkgFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        pkgFilter.addCategory("android.intent.category.DEFAULT");
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        pkgFilter.addDataScheme("package");
        // All filters share one receiver, registered for every user. The package filter is kept
        // apart so its data scheme does not block the dataless connection actions.
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, pkgFilter, null, null);
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("android.intent.action.BOOT_COMPLETED");
        connectionFilter.addAction("android.intent.action.LOCKED_BOOT_COMPLETED");
        connectionFilter.addAction("android.intent.action.USER_STARTED");
        connectionFilter.addAction("android.intent.action.USER_SWITCHED");
        connectionFilter.addAction("android.intent.action.USER_REMOVED");
        connectionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectionFilter.addAction("android.intent.action.AIRPLANE_MODE");
        connectionFilter.addAction("android.intent.action.USER_PRESENT");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, connectionFilter, null, null);
        IntentFilter containerFilter = new IntentFilter();
        containerFilter.addAction("enterprise.container.uninstalled");
        // A permission on a registration applies to every action in its filter, so each protected
        // action gets its own filter and only senders holding that permission reach the receiver.
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, containerFilter, "android.permission.sec.MDM_ENTERPRISE_CONTAINER", null);
        IntentFilter internalFilter = new IntentFilter();
        internalFilter.addAction("com.samsung.android.knox.intent.action.INTERFACE_STATUS_INTERNAL");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, internalFilter, "com.samsung.android.knox.permission.KNOX_VPN_INTERNAL", null);
        IntentFilter BCMFilter = new IntentFilter();
        BCMFilter.addAction("enterprise.container.admin.changed");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, BCMFilter, "android.permission.sec.MDM_ENTERPRISE_CONTAINER", null);
        IntentFilter keepOnFilter = new IntentFilter();
        keepOnFilter.addAction("com.samsung.android.knox.intent.action.VPN_PROXY_BROADCAST_INTERNAL");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, keepOnFilter, "com.samsung.android.knox.permission.KNOX_VPN_INTERNAL", null);
        IntentFilter emergencyFilter = new IntentFilter();
        emergencyFilter.addAction("com.samsung.intent.action.EMERGENCY_STATE_CHANGED");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, emergencyFilter, null, null);
        IntentFilter triggerFilter = new IntentFilter();
        triggerFilter.addAction("com.samsung.android.knox.intent.action.UCM_REFRESH_DONE");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, triggerFilter, null, null);
        IntentFilter championFilter = new IntentFilter();
        championFilter.addAction("android.net.wifi.STATE_CHANGE");
        championFilter.addAction("com.samsung.android.knox.intent.action.NETWORK_VALIDATED_INTERNAL");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, championFilter, null, null);
    }


    /**
     * Only one chaining state machine is kept: any previous one is exited before the new one
     * replaces it.
     */
    private void startChainedProfile(String pkgName) {
        try {
            if (this.mChainingStateMachine != null) {
                this.mChainingStateMachine.exit();
                this.mChainingStateMachine = null;
            }
            ChainingStateMachine chainingStateMachine = new ChainingStateMachine(pkgName, 4);
            this.mChainingStateMachine = chainingStateMachine;
            this.mChainingStateMachine.start();
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Exception at startChainedProfile API ");
            sb.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sb.toString());
        }
    }


    /**
     * Called once the power saving mode ends: profiles whose client binder is gone are rebound,
     * and the rest are restarted if they sit in state 1, 5 or -1.
     */
    private void startVpnConnectionForAllClients() {
        synchronized (this) {
            Set<String> pkgList = new HashSet<>();
            try {
                for (VpnProfileInfo loopItem : this.vpnConfig.getProfileEntries()) {
                    String pkgName = loopItem.getProfileName();
                    if (getBinderInterfaceForProfile(pkgName) == null) {
                        // A vendor already in mVpnConnectionList is not bound again.
                        if (this.mVpnConnectionList.containsKey(loopItem.getVendorPkgName())) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("startVpnConnectionForAllClients: skip binding for ");
                            sb.append(loopItem.getVendorPkgName());
                            Log.d("KnoxVpnEngineService", sb.toString());
                        } else {
                            // Collected in a set so a vendor that owns several profiles is bound
                            // only once.
                            pkgList.add(loopItem.getVendorPkgName());
                        }
                    } else {
                        int state = getVPNTransitionState(pkgName);
                        // Profiles with route type 0 are never restarted here.
                        if (loopItem.getRouteType() != 0 && (state == 1 || state == 5 || state == -1)) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("starting the vpn connection for the profile after UPSM is switched off ");
                            sb2.append(pkgName);
                            sb2.append("state:");
                            sb2.append(state);
                            Log.d("KnoxVpnEngineService", sb2.toString());
                            startVpnProfile(pkgName);
                        }
                    }
                }
                // Binding runs after the scan, so an exception during the scan means no vendor is
                // rebound.
                for (String pkgName2 : pkgList) {
                    Log.d("KnoxVpnEngineService", "The client binder object was set to null due to app getting killed when UPSM was switched on and trying to bind again");
                    bindKnoxVpnInterface(pkgName2, this.mKnoxVpnHelper.getAdminIdFromPackageName(pkgName2));
                }
            } catch (Exception e) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("Exception occured while trying to start the vpn connection after UPSM is switched off");
                sb3.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sb3.toString());
            }
        }
    }


    /**
     * Runs right after a bind, so it uses the new client directly instead of looking up a binder
     * per profile. The vendor match ignores case, and only activated profiles with a non-zero
     * route type are considered.
     */
    private void startVpnConnectionForBindedClient(String pkgName, IKnoxVpnService client) {
        try {
            for (VpnProfileInfo loopItem : this.vpnConfig.getProfileEntries()) {
                if (loopItem.getVendorPkgName().equalsIgnoreCase(pkgName)) {
                    if (loopItem.getRouteType() != 0) {
                        if (loopItem.getActivateState() != 0) {
                            String pkgString = loopItem.getProfileName();
                            int state = client.getState(pkgString);
                            StringBuilder sb = new StringBuilder();
                            sb.append("Start the vpn connection after binding successfully for the profile ");
                            sb.append(pkgString);
                            sb.append(" with the vpn client ");
                            sb.append(loopItem.getVendorPkgName());
                            sb.append(" whose current state is ");
                            sb.append(state);
                            Log.d("KnoxVpnEngineService", sb.toString());
                            // Same start states as in startVpnProfile; other states are left
                            // alone.
                            if (state == 1 || state == 5 || state == -1) {
                                startVpnProfile(pkgString);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Exception occured while doing runAllVpnService ");
            sb2.append(Log.getStackTraceString(e));
            Log.d("KnoxVpnEngineService", sb2.toString());
        }
    }


    /**
     * Same as startVpnConnectionForAllClients but limited to profiles whose vendor has this uid;
     * with no match it does nothing.
     */
    private void startVpnConnectionForClient(int uid) {
        synchronized (this) {
            Set<String> pkgList = new HashSet<>();
            try {
                for (VpnProfileInfo loopItem : this.vpnConfig.getProfileEntries()) {
                    if (loopItem.getVendorUid() == uid) {
                        String pkgName = loopItem.getProfileName();
                        if (getBinderInterfaceForProfile(pkgName) == null) {
                            if (this.mVpnConnectionList.containsKey(loopItem.getVendorPkgName())) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("startVpnConnectionForClient: skip binding for ");
                                sb.append(loopItem.getVendorPkgName());
                                Log.d("KnoxVpnEngineService", sb.toString());
                            } else {
                                pkgList.add(loopItem.getVendorPkgName());
                            }
                        } else {
                            int state = getVPNTransitionState(pkgName);
                            if (loopItem.getRouteType() != 0 && (state == 1 || state == 5 || state == -1)) {
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append("starting the vpn connection for the profile after system restriction is removed ");
                                sb2.append(pkgName);
                                sb2.append("state:");
                                sb2.append(state);
                                sb2.append("vpnClient:");
                                sb2.append(uid);
                                Log.d("KnoxVpnEngineService", sb2.toString());
                                startVpnProfile(pkgName);
                            }
                        }
                    }
                }
                for (String pkgName3 : pkgList) {
                    Log.d("KnoxVpnEngineService", "The client binder object was set to null due to app getting killed during idle or power mode and trying to bind again");
                    bindKnoxVpnInterface(pkgName3, this.mKnoxVpnHelper.getAdminIdFromPackageName(pkgName3));
                }
            } catch (Exception e) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("Exception occured while trying to start the vpn connection after the system restriction is removed");
                sb3.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sb3.toString());
            }
        }
    }


    /**
     * Returns 0 on success or a status code. Callers restart profiles through this under the same
     * lock, which Java allows because the monitor is re-entrant.
     */
    private int startVpnProfile(String profileName) {
        synchronized (this) {
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("startVpnProfile : profileName value is ");
                sb.append(profileName);
                Log.d("KnoxVpnEngineService", sb.toString());
            }
            int result = -1;
            // The checks below run in a fixed order and the first failure decides the code:
            // missing profile 108, not activated 301, no network 304, chaining not ready 502, no
            // packages 302, no binder -1.
            VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
            if (profileInfo != null) {
                try {
                    if (profileInfo.getActivateState() == 0) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("Error trying to start vpn profile ");
                        sb2.append(profileName);
                        sb2.append(". Profile is not activated");
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", sb2.toString(), profileInfo.getPersonaId());
                        return 301;
                    } else if (!isNetworkConnected()) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("Error trying to start vpn profile ");
                        sb3.append(profileName);
                        sb3.append(". Network is not available");
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", sb3.toString(), profileInfo.getPersonaId());
                        return 304;
                    } else if (mKnoxVpnHelper.checkIfProfileHasChainingFeature(profileName) == 1 && checkChainingStatus(profileName) == 0) {
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error trying to start vpn profile. Chaining is not ready", profileInfo.getPersonaId());
                        return 502;
                    } else if (profileInfo.getPackageCount() <= 0) {
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("Vpn connection not established. No package added to profile ");
                        sb4.append(profileName);
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", sb4.toString(), profileInfo.getPersonaId());
                        return 302;
                    } else if (getVPNTransitionState(profileName) == 4) {
                        return 0;
                    } else {
                        IKnoxVpnService service = getBinderInterfaceForProfile(profileName);
                        if (service == null) {
                            return -1;
                        }
                        boolean isNotAllowedVpnState = false;
                        int connectionType = getVPNTransitionState(profileName);
                        int activateState = profileInfo.getActivateState();
                        int vpnConnectionType = profileInfo.getVpnConnectionType();
                        // activateState 0 has already returned 301 above, so in practice only the
                        // transition state decides this; 1, 5 and -1 are the only states a start
                        // is attempted from.
                        if (!(connectionType == 1 || connectionType == 5 || connectionType == -1) || activateState == 0) {
                            isNotAllowedVpnState = true;
                        }
                        boolean isAlwaysOnProfile = false;
                        boolean isOnDemandProfileConfigured = vpnConnectionType == 0;
                        boolean isOnDemandProfileWithProcess = false;
                        if (vpnConnectionType == 1) {
                            isOnDemandProfileWithProcess = mProcessManager.processRunCheck(profileInfo);
                        }
                        // Despite its name, this is true only for connection type 1 when
                        // processRunCheck reports true, and it is what lets a type 1 profile
                        // start.
                        boolean isOnDemandProfileWithNoProcess = vpnConnectionType == 1 && isOnDemandProfileWithProcess;
                        // A type 1 profile whose process check fails is not started and ends with
                        // 303.
                        if (vpnConnectionType == 1 && !isOnDemandProfileWithProcess) {
                            isAlwaysOnProfile = true;
                        }
                        if (!isNotAllowedVpnState) {
                            if (DBG) {
                                StringBuilder sb5 = new StringBuilder();
                                sb5.append("startVpnProfile : keepOn =  ");
                                sb5.append(isOnDemandProfileConfigured);
                                sb5.append(" / startOnDemand = ");
                                sb5.append(isOnDemandProfileWithNoProcess);
                                Log.d("KnoxVpnEngineService", sb5.toString());
                            }
                            // Type 0 profiles always start here. Type 1 starts only with its
                            // process check passing, and any other type falls through to -1.
                            if (isOnDemandProfileConfigured || isOnDemandProfileWithNoProcess) {
                                result = service.startConnection(profileName);
                                StringBuilder sb6 = new StringBuilder();
                                sb6.append("startVpnProfile: start result : ");
                                sb6.append(result);
                                Log.d("KnoxVpnEngineService", sb6.toString());
                                if (result == 0) {
                                    StringBuilder sb7 = new StringBuilder();
                                    sb7.append("Connection established for vpn profile ");
                                    sb7.append(profileName);
                                    AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", sb7.toString(), profileInfo.getPersonaId());
                                    return result;
                                } else {
                                    StringBuilder sb8 = new StringBuilder();
                                    sb8.append("Error trying to start vpn connection for profile ");
                                    sb8.append(profileName);
                                    AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", sb8.toString(), profileInfo.getPersonaId());
                                    // Every non-zero code from the client becomes 102, so the
                                    // client's own code reaches only the debug log.
                                    return 102;
                                }
                            } else if (isAlwaysOnProfile) {
                                return 303;
                            }
                            return -1;
                        } else {
                            StringBuilder sb10 = new StringBuilder();
                            sb10.append("not allowd state for starting a vpn : profileName = ");
                            sb10.append(profileName);
                            sb10.append(": state = ");
                            sb10.append(connectionType);
                            Log.d("KnoxVpnEngineService", sb10.toString());
                            return 305;
                        }
                    }
                } catch (Exception e2) {
                    StringBuilder sb11 = new StringBuilder();
                    sb11.append("Exception trying to start vpn profile ");
                    sb11.append(profileName);
                    AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", sb11.toString(), profileInfo.getPersonaId());
                    StringBuilder sb12 = new StringBuilder();
                    sb12.append("startVpnProfile : Exception : ");
                    sb12.append(Log.getStackTraceString(e2));
                    Log.e("KnoxVpnEngineService", sb12.toString());
                    // result is still -1 unless startConnection had already returned before the
                    // exception, e.g. an audit log failing after a result of 0 gives 0.
                    return result;
                }
            } else {
                return 108;
            }
        }
    }


    /**
     * Acts only when pkgName equals this vendor package ignoring case. The active profiles are
     * looked up by profileName, not pkgName.
     */
    private void stopStrongwanProxyConnection(String pkgName, String profileName, int uid) {
        try {
            if (pkgName.equalsIgnoreCase("com.samsung.sVpn")) {
                // A null or empty active profile list skips the call; only a vendor with at least
                // one active profile gets prepareVpn.
                if (!(getActiveProfilesForVendor(profileName) == null || getActiveProfilesForVendor(profileName).size() == 0)) {
                    getVpnManagerService().prepareVpn("[Legacy VPN]", "[Legacy VPN]", uid);
                }
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Exception occured at stopStrongwanProxyConnection API ");
            sb.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sb.toString());
        }
    }


    /**
     * Stops and removes every profile owned by the given admin uid. It holds the monitor on this,
     * as stopVpnConnectionForClient does.
     */
    private void stopVpnConnectionAfterAdminRemoval(int adminUid) {
        synchronized (this) {
            Log.d("KnoxVpnEngineService", "stopVpnConnectionAfterAdminRemoval :  beginning");
            try {
                // All profiles are read and then filtered by adminUid in memory. A null or empty
                // result does nothing.
                List<ContentValues> cvList = this.mVpnStorageProvider.getDataByFields("VpnProfileInfo", null, null, new String[]{"profileName", "adminUid"});
                Log.d("KnoxVpnEngineService", "stopVpnConnectionAfterAdminRemoval :  got cvList from DB : " + cvList);
                if (cvList != null && cvList.size() > 0) {
                    for (ContentValues profile : cvList) {
                        String profileName = profile.getAsString("profileName");
                        // A row with no adminUid unboxes null and throws. The outer catch then
                        // ends the loop, so later profiles of this admin are left untouched.
                        int adminUID = profile.getAsInteger("adminUid").intValue();
                        Log.d("KnoxVpnEngineService", "stopVpnConnectionAfterAdminRemoval :  checking profile : " + profileName + " admin: " + adminUID);
                        if (adminUID == adminUid) {
                            Log.d("KnoxVpnEngineService", "stopVpnConnectionAfterAdminRemoval :   admin matched: " + adminUid);
                            Log.d("KnoxVpnEngineService", "stopVpnConnectionAfterAdminRemoval :  removing hashmap and db: " + profileName);
                            // The audit user is taken from the admin uid. For example, uid 1010123
                            // gives user 10.
                            int userId = UserHandle.getUserId(adminUid);
                            int stopConnectionStatus = -1;
                            IKnoxVpnService vpnInterface = getBinderInterfaceForProfile(profileName);
                            Log.d("KnoxVpnEngineService", "stopVpnConnectionAfterAdminRemoval :  vpnInterface: " + vpnInterface);
                            if (vpnInterface != null) {
                                // Only an activated profile has its connection stopped first.
                                if (getActivate(profileName) == 1) {
                                    int currentStateOfProfile = vpnInterface.getState(profileName);
                                    Log.d("KnoxVpnEngineService", "stopVpnConnectionAfterAdminRemoval: currentStateOfProfile value is " + currentStateOfProfile);
                                    if (!(currentStateOfProfile == 1 && currentStateOfProfile == 5)) {
                                        // A failure to stop is audited here and does not block the
                                        // removeConnection and local cleanup below.
                                        try {
                                            stopConnectionStatus = vpnInterface.stopConnection(profileName);
                                            if (stopConnectionStatus != 0) {
                                                AuditLog.logAsUser(3, 5, false, Process.myPid(), "KnoxVpnEngineService", "Error occurred trying to stop vpn connection from profile " + profileName, userId);
                                            } else {
                                                AuditLog.logAsUser(5, 5, true, Process.myPid(), "KnoxVpnEngineService", "Connection with vpn vendor service stopped for profile " + profileName, userId);
                                            }
                                            Log.d("KnoxVpnEngineService", "stopVpnConnectionAfterAdminRemoval: stopConnectionStatus value is " + stopConnectionStatus);
                                        } catch (Exception e) {
                                            AuditLog.logAsUser(3, 5, false, Process.myPid(), "KnoxVpnEngineService", "Exception stopping vpn connection after admin removal", userId);
                                        }
                                    }
                                }
                                // removeConnection runs whenever the vendor binder is reachable,
                                // whether or not the profile was active.
                                Log.d("KnoxVpnEngineService", "stopVpnConnectionAfterAdminRemoval :  Calling remove Connection: ");
                                stopConnectionStatus = vpnInterface.removeConnection(profileName);
                                Log.d("KnoxVpnEngineService", "stopVpnConnectionAfterAdminRemoval : remove Connection. Status = " + stopConnectionStatus);
                            }
                            // The vendor uid comes from the profile entry. Keep this ahead of the
                            // removal calls below it.
                            VpnProfileInfo vpnProfileInfo = this.vpnConfig.getProfileEntry(profileName);
                            if (vpnProfileInfo != null) {
                                removeExemptRulesForUid(vpnProfileInfo.getVendorUid(), profileName);
                            }
                            removeAllUidByTAG(profileName);
                            removeFromHashMapByProfileName(profileName);
                        }
                    }
                }
            } catch (Exception e3) {
                Log.e("KnoxVpnEngineService", "stop vpn connection after admin remove : Failed " + Log.getStackTraceString(e3));
            }
        }
    }


    /**
     * Stops every activated profile. The first exception ends the loop, so later profiles stay
     * connected.
     */
    private void stopVpnConnectionForAirplaneMode() {
        // Starts at 0 so the catch can still audit if the first profile throws. After that it
        // holds the last profile's persona id.
        int userId = 0;
        try {
            Iterator i$ = this.vpnConfig.getProfileEntries().iterator();
            while (i$.hasNext()) {
                VpnProfileInfo vpnProfile = (VpnProfileInfo) i$.next();
                userId = vpnProfile.getPersonaId();
                if (vpnProfile.getActivateState() == 1) {
                    String profileName = vpnProfile.getProfileName();
                    Log.i("KnoxVpnEngineService", "Airplane Mode: Stopping connection for " + profileName);
                    AuditLog.logAsUser(5, 5, false, Process.myPid(), "KnoxVpnEngineService", "Airplane Mode: Stopping connection for profile " + profileName, userId);
                    IKnoxVpnService vpnInterface = getBinderInterfaceForProfile(profileName);
                    // This stays -1 when no binder is found, so a missing vendor service is logged
                    // as a failed stop.
                    int stopStatus = -1;
                    if (vpnInterface != null) {
                        stopStatus = vpnInterface.stopConnection(profileName);
                    }
                    if (stopStatus != 0) {
                        Log.i("KnoxVpnEngineService", "Airplane Mode: Stopping connection for " + profileName + " failed!!");
                    }
                }
            }
        } catch (Exception e) {
            AuditLog.logAsUser(3, 5, false, Process.myPid(), "KnoxVpnEngineService", "Exception stopping vpn connection for airplane mode", userId);
            Log.i("KnoxVpnEngineService", "Airplane Mode: ACTION_AIRPLANE_MODE_CHANGED Exception", e);
        }
    }


    /**
     * Stops every profile whose vendor uid matches the given client uid.
     */
    private void stopVpnConnectionForClient(int vpnClientUid) {
        synchronized (this) {
            try {
                Iterator i$ = this.vpnConfig.getProfileEntries().iterator();
                while (i$.hasNext()) {
                    VpnProfileInfo vpnProfile = (VpnProfileInfo) i$.next();
                    if (vpnProfile.getVendorUid() == vpnClientUid) {
                        String profileName = vpnProfile.getProfileName();
                        Log.d("KnoxVpnEngineService", "stopping the vpn connection for the profile due to system restriction" + profileName + "vpnClient: " + vpnClientUid);
                        // Profiles with route type 0 are skipped.
                        if (vpnProfile.getRouteType() != 0) {
                            IKnoxVpnService vpnInterface = getBinderInterfaceForProfile(profileName);
                            if (vpnInterface != null) {
                                int status = vpnInterface.stopConnection(profileName);
                                if (status != 0) {
                                    AuditLog.logAsUser(3, 5, false, Process.myPid(), "KnoxVpnEngineService", "Error occurred trying to stop vpn connection from profile " + profileName, UserHandle.getUserId(vpnClientUid));
                                } else {
                                    AuditLog.logAsUser(5, 5, true, Process.myPid(), "KnoxVpnEngineService", "Connection with vpn vendor service stopped for profile " + profileName, UserHandle.getUserId(vpnClientUid));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AuditLog.logAsUser(3, 5, false, Process.myPid(), "KnoxVpnEngineService", "Exception stopping vpn connection for client with uid " + vpnClientUid, UserHandle.getUserId(vpnClientUid));
                Log.e("KnoxVpnEngineService", "Exception occured while trying to stopping the vpn connection due to system restriction" + Log.getStackTraceString(e));
            }
        }
    }


    /**
     * Removes the vendor's copy of the connection. When the vendor has no connection for
     * profileName, nothing is removed.
     */
    private void syncVpnProfile(IKnoxVpnService vpnService, String profileName) {
        String profileNameToBePassed;
        Log.d("KnoxVpnEngineService", "Start syncProfile between VPNDB and Vendor's");
        int removeStatus;
        try {
            String vpnConnection = vpnService.getConnection(profileName);
            if (vpnConnection != null) {
                // The name passed to removeConnection is parsed from the vendor's JSON, not taken
                // from profileName.
                profileNameToBePassed = this.mKnoxVpnHelper.getProfileNameFromJsonString(vpnConnection);
                removeStatus = vpnService.removeConnection(profileNameToBePassed);
                Log.d("KnoxVpnEngineService", "Profile in VendorDB is removed successfullyStatus of remove: " + removeStatus);
            }
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Sync the profile : Failure at " + Log.getStackTraceString(e));
        }
    }


    /**
     * If unregisterReceiver throws, the catch skips the reset, so receiver keeps its reference.
     */
    private void unregisterFilterList() {
        try {
            if (this.receiver != null) {
                Log.d("KnoxVpnEngineService", "unregistering VpnReceiver is successful");
                this.mContext.unregisterReceiver(this.receiver);
            }
            this.receiver = null;
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Error occured while trying to unregister the reciever");
        }
    }


    /**
     * Removes the uid range fromUid..toUid from the VPN network of this profile. It does nothing
     * when profileName is null, no network management service is available, or the profile has no
     * interface name.
     */
    private void unsetDnsSystemProperty(String profileName, int fromUid, int toUid) {
        if (profileName != null && getNetworkManagementService() != null) {
            // The network call runs under this process's identity, not the binder caller's. The
            // finally restores the caller even on failure.
            long id = Binder.clearCallingIdentity();
            try {
                VpnProfileInfo vpnProfileInfo = this.vpnConfig.getProfileEntry(profileName);
                if (!(vpnProfileInfo == null || vpnProfileInfo.getInterfaceName() == null)) {
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "unsetDnsSystemProperty: interface name is not null");
                    }
                    int netId;
                    String interfaceName = vpnProfileInfo.getInterfaceName();
                    if (interfaceName.contains("tun")) {
                        Integer.parseInt(interfaceName.substring(3));
                        // The netId comes from the digits after "tun": "tun3" gives 3 + 101 = 104.
                        // Any other interface uses 100. A non-numeric suffix throws
                        // NumberFormatException, which the catch below logs.
                        netId = Integer.parseInt(interfaceName.substring(3)) + 101;
                    } else {
                        netId = 100;
                    }
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "unsetDnsSystemProperty is reached : whose profileName is " + profileName + "whose start uid is " + fromUid + " whose stop uid is " + toUid + " whose interface " + interfaceName + " whose netId is " + netId);
                    }
                    List<UidRange> uidRanges = new ArrayList<>();
                    uidRanges.add(new UidRange(fromUid, toUid));
                    NetworkManagementServiceVpn.removeVpnUidRanges(getNetworkManagementService(), netId, uidRanges.toArray(new UidRange[uidRanges.size()]));
                }
            } catch (Exception ex) {
                Log.e("KnoxVpnEngineService", "Exception occured while trying to unset the dns entry for the profile " + profileName);
            } finally {
                Binder.restoreCallingIdentity(id);
            }
        }
    }


    /**
     * Forwards the connected flag to connectivity, under this process's identity.
     */
    private void updateNotification(String profileName, int profileUid, boolean connected) {
        if (DBG) {
            Log.d("KnoxVpnEngineService", "updateNotification profileName : " + profileName + " , flag : " + connected);
        }
        long token = Binder.clearCallingIdentity();
        try {
            VpnProfileInfo vpnProfileInfo = this.vpnConfig.getProfileEntry(profileName);
            // Nothing is sent unless the profile exists, is activated (state 1) and its transition
            // state is 4.
            if (vpnProfileInfo != null && vpnProfileInfo.getActivateState() == 1) {
                if (getVPNTransitionState(profileName) == 4) {
                    IConnectivityManagerExt.updateEnterpriseVpn(getConnectivityManagerService(), profileName, profileUid, connected);
                }
            }
        } catch (Exception ex) {
            Log.e("KnoxVpnEngineService", "updateNotification : Exception : " + Log.getStackTraceString(ex));
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }


    /**
     * Rewrites packageUid on every VpnPackageInfo row with this package name. It returns false on
     * a null name, when no row exists, or on an exception. Otherwise it returns the storage
     * result.
     */
    private boolean updatePackageData(String packageName, int packageUid) {
        Exception ex;
        if (packageName == null) {
            return false;
        }
        try {
            Log.d("KnoxVpnEngineService", "Inside updatePackageData : packageName = " + packageName);
            // This query only checks that rows exist. The selected columns are not used.
            List<ContentValues> cvList = this.mVpnStorageProvider.getDataByFields("VpnPackageInfo", new String[]{"packageName"}, new String[]{packageName}, new String[]{"profileName", "packageUid"});
            if (cvList == null || cvList.size() <= 0) {
                return false;
            }
            Log.d("KnoxVpnEngineService", "update to package : Cursor not null and data present, so update packageData UID in DB");
            ContentValues pData = new ContentValues();
            pData.put("packageUid", new Integer(packageUid));
            String[] eventWhereStatement = new String[1];
            eventWhereStatement[0] = "packageName";
            String[] eventArguments = new String[1];
            eventArguments[0] = packageName;
            Log.d("KnoxVpnEngineService", "update to package : update to package before DB insert:" + eventArguments[0] + eventWhereStatement[0]);
            return this.mVpnStorageProvider.putDataByFields("VpnPackageInfo", eventWhereStatement, eventArguments, pData);
        } catch (Exception e) {
            ex = e;
            Log.d("KnoxVpnEngineService", "update to package : Exception:" + Log.getStackTraceString(ex));
            return false;
        }
    }


    /**
     * The operation selects the work: 0 removes the PAC proxy for the whole profile, 1 applies it
     * for the whole profile, 2 removes it for the listed UIDs, and 3 applies it for the listed
     * UIDs. The in-memory ProxyInfo changes at once on the calling thread, while the AMS update,
     * broadcast and process kill run later on mHandler. An unknown profile or operation does
     * nothing. Every exception is swallowed and is logged only when DBG is set.
     */
    private void updateProxyRules(final int operation, final String profileName,
            final HashMap<Integer, Boolean> uidList) {
        try {
            VpnProfileInfo vpnProfileInfo = vpnConfig.getProfileEntry(profileName);
            if (vpnProfileInfo != null ) {
                final String proxyServer = vpnProfileInfo.getProxyServer();
                vpnProfileInfo.getProxyUsername();
                vpnProfileInfo.getProxyPassword();
                final Uri pacUrl = vpnProfileInfo.getPacurl() ;
                final int vendorUid = vpnProfileInfo.getVendorUid();
                final int proxyPort = vpnProfileInfo.getProxyPort();
                final HashSet<Integer> emailAccounts = new HashSet<>(vpnProfileInfo.getExemptPackageList());
                if (pacUrl != Uri.EMPTY ||
                        proxyServer != KnoxVpnConstants.DEFAULT_PROXY_SERVER){
                    switch (operation) {
                        case 0: {
                            // Remove the pac proxy configuration for the whole profile
                            int port = vpnProfileInfo.getProxyInfo().getPort();
                            getKnoxVpnPacProcessor().updatePermissionForAppsToaccessLocalHost(profileName,
                                    1, port, getKnoxVpnHelperInstance().getListOfUid(profileName));
                            vpnProfileInfo.setProxyInfo(null);

                            // With a null or empty uidList the profile's proxy info is still
                            // cleared, but nothing is posted.
                            if (uidList != null && uidList.size() > 0) {
                                // An empty ProxyInfo with port -1 is what AMS receives as the
                                // cleared configuration, while the broadcast is sent a null
                                // ProxyInfo.
                                final ProxyInfo xyInfo = new ProxyInfo(null, -1, null);
                                // In the remove operations the email package check runs on the
                                // calling thread before posting. In the apply operations it runs
                                // inside the task, after the broadcast.
                                checkExistsEmailPackageInProfiles(operation, uidList, emailAccounts);

                                Runnable removeProxyPacRules = new Runnable() {

                                    @Override
                                    public void run() {
                                        if (DBG) {
                                            Log.d("KnoxVpnEngineService", "The pac configuration is being removed for the profile, update AMS"
                                                    + profileName);
                                        }
                                        // Inside each posted task the order is AMS update, then
                                        // broadcast, then process kill, so a restarted process
                                        // starts after AMS already holds the new configuration.
                                        ActivityManagerServiceExt
                                                .updateProxyPacConfigurationForKnoxVpn(getAMSInstance(), uidList, vendorUid, xyInfo, emailAccounts);
                                        if (DBG) {
                                            Log.d("KnoxVpnEngineService", "The pac configuration is being removed for the profile, send default broadcast "
                                                    + profileName);
                                        }
                                        getKnoxVpnHelperInstance().sendProxyConfigBroadcast(uidList,
                                                vendorUid, null, proxyPort, proxyServer, emailAccounts);
                                        killRunningProcessToApplyProxy(profileName, uidList, emailAccounts);
                                    }

                                };
                                // If there is no handler, the task is dropped silently, yet the
                                // in-memory proxy info has already been changed.
                                if (mHandler != null) {
                                    mHandler.post(removeProxyPacRules);
                                }
                            }
                            break;
                        }

                        case 1:
                            // Apply the pac proxy configuration for the whole profile
                            if (vpnProfileInfo.getProxyInfo() == null) {
                                // getPortForProfileName may throw IllegalArgumentException. The
                                // outer catch then swallows it, so no ProxyInfo is stored and no
                                // task is posted.
                                ProxyInfo pacuriInfo = new ProxyInfo(pacUrl, getPortForProfileName(profileName));
                                // This marks the ProxyInfo as belonging to a Knox VPN profile.
                                ProxyInfoExt.setKnoxVpnProfile(pacuriInfo, 1);
                                vpnProfileInfo.setProxyInfo(pacuriInfo);
                            }

                            if (uidList != null && uidList.size() > 0) {
                                // This captures the ProxyInfo when the task is posted, so a later
                                // change to the profile's proxy info does not alter what this task
                                // sends to AMS and the broadcast.
                                final ProxyInfo pinfo = vpnProfileInfo.getProxyInfo();
                                Runnable applyProxyPacRules = new Runnable() {

                                    @Override
                                    public void run() {
                                        if (DBG) {
                                            Log.d("KnoxVpnEngineService", "The pac configuration is being added for the profile, update AMS"
                                                    + profileName);
                                        }
                                        ActivityManagerServiceExt
                                                .updateProxyPacConfigurationForKnoxVpn(getAMSInstance(), uidList, vendorUid, pinfo, emailAccounts);
                                        if (DBG) {
                                            Log.d("KnoxVpnEngineService", "The pac configuration is being added for the profile, send pac broadcast "
                                                    + profileName);
                                        }
                                        KnoxVpnHelper knoxVpnHelper = getKnoxVpnHelperInstance();
                                        knoxVpnHelper.sendProxyConfigBroadcast(uidList, vendorUid, pinfo, proxyPort, proxyServer, emailAccounts);
                                        checkExistsEmailPackageInProfiles(operation, uidList, emailAccounts);
                                        killRunningProcessToApplyProxy(profileName, uidList, emailAccounts);
                                    }

                                };
                                if (mHandler != null) {
                                    mHandler.post(applyProxyPacRules);
                                }
                            }
                            break;

                        case 2:
                            // Remove the pac proxy configuration for the given applications
                            if (uidList != null && uidList.size() > 0) {
                                // Only the sizes are compared, not the UIDs themselves. When every
                                // package of the profile is in the list, the profile-wide PAC
                                // proxy is cleared as in operation 0.
                                if (vpnProfileInfo.getPackageCount() == uidList.size()) {
                                    if (DBG) {
                                        Log.d("KnoxVpnEngineService",
                                                "The admin has removed all the apps from the profile, setting the default PAC proxy configuration");
                                    }
                                    int port = vpnProfileInfo.getProxyInfo().getPort();
                                    getKnoxVpnPacProcessor().updatePermissionForAppsToaccessLocalHost(profileName,
                                            1, port, getKnoxVpnHelperInstance().getListOfUid(profileName));
                                    vpnProfileInfo.setProxyInfo(null);
                                }

                                final ProxyInfo zinfo = new ProxyInfo(null, -1, null);
                                checkExistsEmailPackageInProfiles(operation, uidList, emailAccounts);

                                Runnable removeProxyApplications = new Runnable() {

                                    @Override
                                    public void run() {
                                        Log.d("KnoxVpnEngineService", "The pac configuration is being removed for the application added to vpn, update AMS "
                                                + profileName);
                                        ActivityManagerServiceExt
                                                .updateProxyPacConfigurationForKnoxVpn(getAMSInstance(), uidList, vendorUid, zinfo, emailAccounts);
                                        Log.d("KnoxVpnEngineService", "The pac configuration is being removed for the application added to vpn, send default broadcast "
                                                + profileName);
                                        getKnoxVpnHelperInstance().sendProxyConfigBroadcast(uidList,
                                                vendorUid, null, proxyPort, proxyServer, emailAccounts);
                                        killRunningProcessToApplyProxy(profileName, uidList, emailAccounts);
                                    }

                                };
                                if (mHandler != null) {
                                    mHandler.post(removeProxyApplications);
                                }
                            }
                            break;

                        case 3:
                            // Apply the pac proxy configuration for the given applications
                            if (vpnProfileInfo.getProxyInfo() == null) {
                                ProxyInfo pacuriInfo = new ProxyInfo(pacUrl, getPortForProfileName(profileName));
                                ProxyInfoExt.setKnoxVpnProfile(pacuriInfo, 1);
                                vpnProfileInfo.setProxyInfo(pacuriInfo);
                            }

                            if (uidList != null && uidList.size() > 0) {
                                final ProxyInfo addXInfo = vpnProfileInfo.getProxyInfo();

                                Runnable applyPacProxyForApplication = new Runnable() {

                                    @Override
                                    public void run() {
                                        Log.d("KnoxVpnEngineService", "The pac configuration is being added for the application added to vpn, update AMS "
                                                + profileName);
                                        ActivityManagerServiceExt
                                                .updateProxyPacConfigurationForKnoxVpn(getAMSInstance(), uidList, vendorUid, addXInfo, emailAccounts);
                                        Log.d("KnoxVpnEngineService", "The pac configuration is being added for the application added to vpn, send pac broadcast "
                                                + profileName);
                                        KnoxVpnHelper knoxVpnHelper = getKnoxVpnHelperInstance();
                                        knoxVpnHelper.sendProxyConfigBroadcast(uidList, vendorUid, addXInfo,
                                                proxyPort, proxyServer, emailAccounts);
                                        checkExistsEmailPackageInProfiles(operation, uidList, emailAccounts);
                                        killRunningProcessToApplyProxy(profileName, uidList, emailAccounts);
                                    }

                                };
                                if (mHandler != null) {
                                    mHandler.post(applyPacProxyForApplication);
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            if (DBG) {
                Log.e("KnoxVpnEngineService", "Exception occured while applying the proxy rules at KnoxVpnEngineService "
                        + Log.getStackTraceString(ex));
            }
        }
    }


    /**
     * type 0 removes a rule and type 1 adds one. uidType 1 covers the whole UID in the firewall,
     * uidType 2 covers IP rules for the UID on the given port, and uidType 3 covers the profile's
     * exempt list. destination is used only when adding IP rules. Unknown values do nothing, and
     * each failure is logged and never thrown to the caller.
     */
    private void updateRulesToExemptUid(int type, int uidType, int uid, int port,
            String profileName, String destination) {
        switch (type) {
            case 0:
                if (uidType == 1) {
                    try {
                        mFirewallHelper.removeExemptRulesForUid(uid);
                    } catch (Exception ex) {
                        Log.e("KnoxVpnEngineService", "Error at updateRulesToExemtUid " + ex);
                    }
                } else if (uidType == 2) {
                    try {
                        mFirewallHelper.removeIpRulesForExemptedUid(uid, port);
                    } catch (Exception ex) {
                        Log.e("KnoxVpnEngineService", "Error at updateRulesToExemtUid " + ex);
                    }
                } else if (uidType == 3) {
                    try {
                        // The same uid is passed as both integer arguments.
                        removeUidFromExemptList(profileName, uid, uid);
                    } catch (Exception ex) {
                        Log.e("KnoxVpnEngineService", "Error at updateRulesToExemtUid " + ex);
                    }
                }
                break;

            case 1:
                if (uidType == 1) {
                    try {
                        mFirewallHelper.addExemptRulesForUid(uid);
                    } catch (Exception ex) {
                        Log.e("KnoxVpnEngineService", "Error at updateRulesToExemtUid " + ex);
                    }
                } else if (uidType == 2) {
                    try {
                        mFirewallHelper.addIpRulesForExemptedUid(uid, destination, port);
                    } catch (Exception ex) {
                        Log.e("KnoxVpnEngineService", "Error at updateRulesToExemtUid " + ex);
                    }
                } else if (uidType == 3) {
                    try {
                        addUidToExemptList(profileName, uid, uid);
                    } catch (Exception ex) {
                        Log.e("KnoxVpnEngineService", "Error at updateRulesToExemtUid " + ex);
                    }
                }
                break;

            default:
                break;
        }

    }


    /**
     * Returns 0 when the admin owns the profile, and 1 with status (1, 8) when it does not. It
     * returns -1 with status (1, 7) when profileName, the vendor name or responseData is null, and
     * in that case the status is set only when responseData exists. kContext must not be null.
     */
    private int validateAdminAndVendorForProfile(KnoxVpnContext kContext,
            String profileName, EnterpriseResponseData responseData) {
        int adminId = kContext.adminId;
        String vendorName = kContext.vendorName;
        int personaId = kContext.personaId;
        mKnoxVpnHelper.getPersonifiedName(personaId, vendorName);

        if (profileName != null && vendorName != null && responseData != null) {
            int status = vpnConfig.checkAdminForProfile(adminId, profileName);
            if (status != 0) {
                Log.d("KnoxVpnEngineService", "Admin check failed for profile : " + profileName + " :admin = " + adminId);
                responseData.setStatus(1, 8);
                return 1;
            }
        } else {
            Log.d("KnoxVpnEngineService", "Admin check null for profile : " + profileName + " :admin = " + adminId);
            if (responseData != null) {
                responseData.setStatus(1, 7);
            }
            return -1;
        }
        return 0;
    }


    /**
     * Drops every stored profile of this vendor for which the vendor service reports no
     * connection. A failure part way through is logged, and the profiles removed before it stay
     * removed.
     */
    private void validateProfilesForVendor(String vendorNameWithCid, IKnoxVpnService vpnInterface) {
        if (DBG) {
            Log.d("KnoxVpnEngineService", "validateProfilesForVendor - vendorNameWithCid = " + vendorNameWithCid
                    + " vpnInterface = " + vpnInterface);
        }
        try {
            // Profiles are matched on the vendorName column against the vendor name that includes
            // the container id.
            ArrayList<ContentValues> profileList = mVpnStorageProvider
                    .getDataByFields("VpnProfileInfo", new String[] {
                        "vendorName"
                    }, new String[] {
                            vendorNameWithCid
                    }, null);
            if (profileList != null && vpnInterface != null) {
                for (ContentValues entry : profileList) {
                    String profileName = entry.getAsString("profileName");
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "validateProfilesForVendor : profileName = " + profileName);
                    }
                    if (vpnInterface.getConnection(profileName) == null) {
                        removeProfileFromHashMapAndDB(profileName);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("KnoxVpnEngineService", "validateProfilesForVendor : Failure at " + Log.getStackTraceString(ex));
        }
    }


    /**
     * Returns 0 on success and -1 on a failed write or any exception.
     */
    private int writeAddAllPackageToDB(KnoxVpnContext kContext, String packageName, String profileName) {
        if (DBG) {
            Log.d("KnoxVpnEngineService", "writeAddAllPackageToDB:profileName = " + profileName + " :packageName = " + packageName);
        }
        int adminId = kContext.adminId;
        int personaId = kContext.personaId;
        try {
            VpnProfileInfo profileInfo = vpnConfig.getProfileEntry(profileName);
            ContentValues entry = new ContentValues();
            entry.put("packageName", packageName);
            entry.put("profileName", profileName);
            // -2 marks an entry that covers all packages
            entry.put("packageUid", new Integer(-2));
            entry.put("packageCid", new Integer(personaId));
            boolean status = mVpnStorageProvider.putDataByFields(
                    "VpnPackageInfo",
                    null, null, entry);
            Log.d("KnoxVpnEngineService", "writeAddAllPackageToDB: status value is" + status);
            if (status == false) {
                return -1;
            }
            // The in-memory profile is updated only after the database write succeeds. If the
            // profile is not loaded, only the database row is written.
            if (profileInfo != null) {
                profileInfo.addPackageEntry(packageName, -2, personaId);
            }
            return 0;
        } catch (Exception ex) {
            if (DBG) {
                Log.e("KnoxVpnEngineService",
                        "Exception at writeAddAllPackageToDB API" + Log.getStackTraceString(ex));
            }
            return -1;
        }
    }


    /**
     * Returns 126 when the database write fails and -1 on an exception. Otherwise it returns the
     * result of starting the per-application VPN, or 0 when no VPN is started.
     */
    private int writePackageToDB(String profileName, String pkgName, int uid, int cid) {
        if (DBG) {
            Log.d("KnoxVpnEngineService", "write package DB : profileName = " + profileName + " :packageName = " + pkgName + " :cid = " + cid);
        }
        try {
            // The package name is stored in its per-container form for cid.
            String transPkgName = mKnoxVpnHelper.getPersonifiedName(cid,
                    pkgName);
            int transUid = uid;
            if (DBG) {
                Log.d("KnoxVpnEngineService", "write package DB : Transformed UID: " + transUid);
                Log.d("KnoxVpnEngineService", "write package DB : Transformed packagename before adding to db : " + transPkgName);
            }
            ContentValues entry = new ContentValues();
            entry.put("packageName", transPkgName);
            entry.put("profileName", profileName);
            entry.put("packageUid", new Integer(transUid));
            entry.put("packageCid", new Integer(cid));
            boolean status = mVpnStorageProvider.putDataByFields(
                    "VpnPackageInfo",
                    null, null, entry);
            if (status == false) {
                return 126;
            }
            VpnProfileInfo profileInfo = vpnConfig.getProfileEntry(profileName);
            if (profileInfo != null) {
                profileInfo.addPackageEntry(transPkgName, transUid, cid);
            }
            int result = 0;
            // A uid of -1 is recorded in the database and the profile but starts no VPN.
            if (transUid != -1) {
                List<Integer> uidList = new ArrayList<Integer>();
                uidList.add(transUid);
                result = this.startVpnForPerApplication(profileName, uidList, true);
            }
            if (DBG) {
                printProfileVpnMap();
            }
            return result;
        } catch (Exception ex) {
            Log.e("KnoxVpnEngineService", "write package DB : Exception occured for adding vpn, package map."
                    + Log.getStackTraceString(ex));
            return -1;
        }
    }


    /**
     * This keeps at most one row per UID. The lookup uses the UID alone, so a UID already recorded
     * under any profile is skipped. Failures are only logged and are not reported to the caller.
     */
    private void writePackagestoPermissionCheckDb(String profileName, String packageName, int containerId, int uid) {
        try {
            String tranPkgName = mKnoxVpnHelper.getPersonifiedName(containerId,
                    packageName);
            ArrayList<ContentValues> data = mVpnStorageProvider.getDataByFields(
                    "vpnNoInternetPermission",
                    new String[] {
                        "packageUid"
                    }, new String[] {
                            Integer.toString(uid)
                    }, new String[] {
                            "packageUid"
                    });
            if (data != null && data.size() > 0) {
                Log.e("KnoxVpnEngineService",
                        "Error adding the package to permission check db since it is already added");
                return;
            }

            ContentValues addData = new ContentValues();
            addData.put("profileName", profileName);
            addData.put("packageName", tranPkgName);
            addData.put("packageUid", new Integer(uid));
            boolean result = mVpnStorageProvider
                    .putDataByFields("vpnNoInternetPermission",
                            null, null, addData);
            if (!result) {
                Log.e("KnoxVpnEngineService",
                        "Error adding the package info to permission exempt list in db");
            }
        } catch (Exception ex) {
            Log.e("KnoxVpnEngineService",
                    "Exception at writePackagestoPermissionCheckDb API " + Log.getStackTraceString(ex));
        }
    }


    @Override
    public EnterpriseResponseData<Integer> activateVpnProfile(KnoxVpnContext knoxVpnContext, String profileName, boolean isActivate) {
        EnterpriseResponseData<Integer> response;
        ContextInfo callerIdentity;

        // The whole activate or deactivate sequence runs under the service lock, so firewall rules
        // and the stored activation flag for a profile are never changed by two calls at once.
        synchronized (this) {
            callerIdentity = checkCallingUidPermission(knoxVpnContext);

            // For non-legacy users the admin id is replaced with the caller's uid, so validation
            // and the later steps act for the caller rather than for whatever the context carried.
            if (!checkIfLegacyUser(knoxVpnContext.personaId)) {
                knoxVpnContext.adminId = callerIdentity.mCallerUid;
            }
            Log.d("KnoxVpnEngineService", "knox vpn profile activation is going to take place: profileName value is "
                    + profileName);
            // The response starts as a failure (data -1, status 1/-1). Every early return keeps
            // that status, and only the two success paths set status 0/0.
            response = (new EnterpriseResponseData<>());
            response.setData(-1);
            response.setStatus(1, -1);

            IKnoxVpnService vpnservice;
            final boolean activate_bool;
            try {
                final int vpnStatus = mKnoxVpnApiValidation.activateVpnProfileValidation(knoxVpnContext, profileName, isActivate);
                // Only 100 counts as passing validation. Any other code is handed back unchanged
                // as the response data.
                if (vpnStatus != 100) {
                    response.setData(vpnStatus);
                    Log.d("KnoxVpnEngineService", "Error occured while activating the vpn profile: The error code is "
                            + vpnStatus);
                    AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService",
                            "Error validating information from profile " + profileName + " before activation",
                            knoxVpnContext.personaId);
                    return response;
                }

                vpnservice = getBinderInterfaceForProfile(profileName);
                if (vpnservice == null) {
                    response.setData(110);
                    Log.d("KnoxVpnEngineService", "Error occured while activating the vpn profile: The error code is 110");
                    return response;
                }
                activate_bool = isActivate;
                final int vpnState = activate_bool ? 1 : 0;

                Log.d("KnoxVpnEngineService", "current profile activation state is " + vpnState);
                final VpnProfileInfo profileEntry = vpnConfig.getProfileEntry(profileName);

                if (profileEntry == null) {
                    response.setData(108);
                    AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService",
                            "Error occurred while activating vpn profile " + profileName + ". Profile does not exist in device.",
                            knoxVpnContext.personaId);

                    return response;
                }

                if (vpnState == 1) {
                    // The activation flag is written before any firewall rule is added. Returns
                    // after this point leave the flag already stored.
                    final boolean insertActivateInfoInDb = setActivate(profileName, vpnState);
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "activateVpnProfile: insertActivateInfoInDb value is " + insertActivateInfoInDb);
                    }

                    if (!insertActivateInfoInDb) {
                        response.setData(126);
                        Log.d("KnoxVpnEngineService", "Error occured while activating the vpn profile: The error code is 126");
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService",
                                "Error adding vpn profile info in database while activating profile " + profileName,
                                knoxVpnContext.personaId);
                        return response;
                    }

                    final String netInterface = mKnoxVpnHelper.getActiveNetworkInterface();

                    // Every rule below is tied to the active interface. With no active network the
                    // method returns 304 and adds no rules.
                    if (netInterface != null) {
                        for (final int uid : profileEntry.getExemptPackageList()) {
                            // Each exempt uid gets two rules; only the second one is bound to the
                            // current interface.
                            updateRulesToExemptUid(1, 1, uid, 0, null, null);
                            updateRulesToExemptUid(1, 2, uid, 3, null, netInterface);
                        }
                        HashSet<Integer> exemptedUids;
                        boolean advancedConfig = false;
                        // Chaining counts as enabled only when the vendor's value is exactly 1.
                        advancedConfig = (getChainingEnabledForProfile(profileEntry.getVendorUid()) == 1);

                      // Exempt the vendor's own traffic unless chaining is enabled or the client is native
                      if (! advancedConfig && ! mKnoxVpnHelper.isNativeVpnClient(profileName)) {
                        mFirewallHelper.addIpRulesForExemptedUid(profileEntry.getVendorUid(),
                                netInterface, 3);
                      }

                        exemptedUids = mKnoxVpnHelper.getuserIdForExemptedUidByProfile(profileName);
                        for (final int uidExempt : exemptedUids) {
                          // One download-manager uid is looked up for each user id in the exempted
                          // set.
                          int downloadManagerUid = mKnoxVpnHelper.getUIDForPackage(uidExempt, "com.android.providers.downloads");
                          mFirewallHelper.addExemptRulesForDownloadManagerUid(downloadManagerUid, netInterface);
                        }

                        mFirewallHelper.addMarkingRulesForFilteredPackages(KnoxVpnConstants.BLOCK_APP_TRAFFIC,
                                profileEntry.getIpChainName(), 3);
                        mFirewallHelper.addInputFilterDropRulesForInterface(profileEntry.getIpChainName(), netInterface);
                        final List<Integer> chainUserIdList = new ArrayList<Integer>();
                        for (final VpnPackageInfo packageInfo : profileEntry.getPackageList()) {
                            // An entry whose uid is not -2 is per-application. A uid of -1 is
                            // skipped, and the other uids are gathered for a single per-app start
                            // after the loop.
                            if (packageInfo.getUid() != -2) {
                                if (packageInfo.getUid() != -1) {
                                    chainUserIdList.add(packageInfo.getUid());
                                }
                                continue;
                            }

                            // A user-wide entry for container 0 also blocks incoming ICMP and
                            // exempts every uid in AID_EXEMPT_LIST on this interface.
                            if (packageInfo.getCid() == 0) {
                                blockIncomingICMPPackets(true);
                                for (final int exemptUid : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                    mFirewallHelper.addIpRulesForExemptedUid(exemptUid,
                                            netInterface, 3);
                                    mFirewallHelper.addExemptRulesForUid(exemptUid);
                                }
                            }

                            // User-wide VPN for the package's container
                            final int chainingStatus = startVpnForUserwideVpn(profileName, packageInfo.getCid(), false);
                            // The first non-zero user-wide status is returned at once. Later
                            // entries and the per-app start are then not processed.
                            if (chainingStatus == 0) {
                                continue;
                            }
                            response.setData(chainingStatus);
                            return response;
                        }
                        // The per-app start runs only when at least one uid was gathered, and it
                        // gets all of them in one call.
                        if (! chainUserIdList.isEmpty()) {
                            final int chainingPackageStatus = startVpnForPerApplication(profileName,
                                    chainUserIdList, false);
                            if (chainingPackageStatus != 0) {
                                response.setData(chainingPackageStatus);
                                return response;
                            }
                        }

                        final int status = startVpnProfile(profileName);
                        // 303 and 302 only delay the connection, so they still count as a
                        // successful activation. Any other non-zero status is returned as the
                        // error.
                        if (status == 303) {
                            Log.d("KnoxVpnEngineService", "starting the vpn connection delayed due to app not started on on-demand config " + status);
                        } else if (status == 302) {
                            Log.d("KnoxVpnEngineService", "starting the vpn connection delayed since no packages were added to vpn profile" + status);
                        } else if (status != 0) {
                            Log.e("KnoxVpnEngineService", "Error occured while starting the vpn profile: The error code is " + status);
                            response.setData(status);
                            return response;
                        }
                        response.setData(0);
                        response.setStatus(0, 0);
                        AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService",
                                "Vpn profile " + profileName + " successfully activated",
                                knoxVpnContext.personaId);
                    } else {
                        response.setData(304);
                        return response;
                    }
                }
        
                else if (vpnState == 0) {
                  final boolean insertActivateInfoInDb = setActivate(profileName, vpnState);
                  if (DBG) {
                      Log.d("KnoxVpnEngineService", "deactivateVpnProfile: insertActivateInfoInDb value is " + insertActivateInfoInDb);
                  }

        			// Tagged uids are removed before the stored flag is checked, so they are gone
        			// even when the result is 126.
        			removeAllUidByTAG(profileName);
        				if (!insertActivateInfoInDb) {
        						response.setData(126);
        						Log.d("KnoxVpnEngineService", "Error occured while deactivating the vpn profile: The error code is 126");
        						AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService",
        								"Error adding vpn profile info in database while deactivating profile "
        										+ profileName, knoxVpnContext.personaId);
        						return response;
        				}

        				int downloadManagerUid;
        				HashSet<Integer> exemptedUids;
        				exemptedUids = mKnoxVpnHelper.getuserIdForExemptedUidByProfile(profileName);
        				for (final int uid : exemptedUids) {
        				    downloadManagerUid = mKnoxVpnHelper.getUIDForPackage(uid, "com.android.providers.downloads");
        				    mFirewallHelper.removeExemptRulesForDownloadManagerUid(downloadManagerUid);
        				}

        				for (final int uid : profileEntry.getExemptPackageList()) {
        					// Remove the rules that exempted this uid's traffic
        					updateRulesToExemptUid(0, 1, uid, 0, null, null);
        				}

        				for (final VpnPackageInfo packageInfo : profileEntry.getPackageList()) {
        					// ICMP unblocking and removal of the AID exemptions happen at most
        					// once, for the first user-wide entry in container 0.
        					if (packageInfo.getUid() == -2 && packageInfo.getCid() == 0) {
        						blockIncomingICMPPackets(false);
        						for (final int exemptUid : KnoxVpnConstants.AID_EXEMPT_LIST) {
        							mFirewallHelper.removeIpRulesForExemptedUid(exemptUid, 3);
        							mFirewallHelper.removeExemptRulesForUid(exemptUid);
        						}
        						break;
        					}
        				}

        				mFirewallHelper.flushMarkingRulesForFilteredPackages(profileEntry.getIpChainName());
        				mFirewallHelper.removeInputFilterDropRulesForInterface(profileEntry.getIpChainName());

        				if (profileEntry.getProxyServer() != KnoxVpnConstants.DEFAULT_PROXY_SERVER
        						|| profileEntry.getPacurl() != Uri.EMPTY) {
        					// Stop pac file support.
        					getKnoxVpnPacProcessor().stopPacSupport(profileName);

        					// Remove proxy firewall rules.
        					updateProxyRules(0, profileName, getKnoxVpnHelperInstance().getListOfUid(profileName));
        				}

        				// Profile rules are removed before the vendor connection is stopped.
        				removeMiscRulesForProfile(profileName);

        				final int vpnCurrentState = vpnservice.getState(profileName);
        				if (vpnCurrentState != 1 || vpnCurrentState != 5) {
        					int stopStatus = vpnservice.stopConnection(profileName);
        					if (DBG) {
        						Log.d("KnoxVpnEngineService", "deactivateVpnProfile: stopStatus value is " + stopStatus);
        					}
        					// A failed stop is tried once more. The audit entry records only the
        					// result of that second attempt.
        					if (stopStatus != 0) {
        						/* lock up case */
        						stopStatus = vpnservice.stopConnection(profileName);
        						if (stopStatus != 0)
        							AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService",
        									"Error occurred trying to stop vpn connection from profile "
        									+ profileName, knoxVpnContext.personaId);
        						else
        							AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService",
        									"Connection with vpn vendor service stopped for profile " + profileName,
        									knoxVpnContext.personaId);
        						if (DBG) {
        							Log.d("KnoxVpnEngineService", "deactivateVpnProfile: stopStatus for lockup case value is "
        									+ stopStatus);
        						}
        					} else {
        						AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService",
        								"Connection with vpn vendor service stopped for profile " + profileName,
        								knoxVpnContext.personaId);
        					}
        				}

        				Log.d("KnoxVpnEngineService", "De-Activating the vpn profile is a success: The error code is 0");
        				AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService",
        						"Vpn profile " + profileName + " successfully deactivated",
        						knoxVpnContext.personaId);
        				response.setData(0);
        				response.setStatus(0, 0);
        			}
            }
        	catch (final Exception exception) {
            // Any exception from validation, the helpers or the vendor service ends up here. The
            // response keeps the data it last held (-1 if nothing was set yet).
            Log.d("KnoxVpnEngineService", "Error occured while activating the vpn profile: exception occured: The error code is -1"
            + Log.getStackTraceString(exception));
            AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService",
            "Exception occurred while activating vpn profile " + profileName, knoxVpnContext.personaId);
        }
        // Analytics are sent only when the data is 0. This sits in its own try block so a logging
        // failure cannot change the response that was already built.
        try {
          if (response.getData().intValue() == 0) {
            mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:activateVpnProfile");
            setCommonProperties(mData, knoxVpnContext, profileName, -1);
            mData.setProperty("enb", isActivate);
            KnoxAnalytics.log(mData);
          }
        }
        catch (Exception exception2) {
          Log.e("KnoxVpnEngineService", "Exception = " + Log.getStackTraceString(exception2));
        }
       
            return response;
        }
    }


    /**
     * Adds all the packages of the specified knox container to the vpn profile
     * 
     * @param vpnContext vpn context
     * @param containerId container whose packages are added
     * @param profileName vpn profile name
     * 
     */
    @Override
    public EnterpriseResponseData<Integer> addAllContainerPackagesToVpn(KnoxVpnContext vpnContext,
            int containerId, String profileName) {
        ContextInfo cinfo = checkCallingUidPermission(vpnContext);
        // Unless the persona is a legacy user, adminId is replaced with the verified caller uid,
        // so validation and storage never use an adminId supplied by the caller.
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            vpnContext.adminId = cinfo.mCallerUid;
        }
        StringBuilder stringBuilder1 = new StringBuilder();
        stringBuilder1.append("addAllContainerPackagesToVpn : containerId value is ");
        stringBuilder1.append(containerId);
        stringBuilder1.append(" profileName value is ");
        stringBuilder1.append(profileName);
        Log.d("KnoxVpnEngineService", stringBuilder1.toString());
        EnterpriseResponseData<Integer> data = new EnterpriseResponseData();
        // The response starts as a failure (-1, status 1/-1), so every path that does not
        // overwrite it reports failure.
        data.setData(Integer.valueOf(-1));
        data.setStatus(1, -1);
        int result = this.mKnoxVpnApiValidation.addAllContainerPackagesToVpnValidation(
                vpnContext, containerId, profileName);
        if (result == 100) {
            // personaId is switched to the target container only after validation passes.
            // Validation therefore ran against the caller's own persona, while the packages are
            // added for the container.
            vpnContext.personaId = containerId;
            return addAllPackages(vpnContext, profileName);
        }
        data.setData(Integer.valueOf(result));
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("addAllContainerPackagesToVpn failed: The error code is ");
        stringBuilder2.append(result);
        Log.d("KnoxVpnEngineService", stringBuilder2.toString());
        // Only result 113 changes the status, to 1/11. Every other failure keeps status 1/-1 and
        // carries its code in the data.
        if (result == 113) {
            data.setStatus(1, 11);
        }
        return data;
    }


    /**
     * Adds all the packages to the vpn profile
     * 
     * @param vpnContext vpn context
     * @param profileName vpn profile name
     * 
     */
    @Override
    public EnterpriseResponseData<Integer> addAllPackagesToVpn(KnoxVpnContext vpnContext,
            String profileName) {
        ContextInfo cinfo = checkCallingUidPermission(vpnContext);
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            vpnContext.adminId = cinfo.mCallerUid;
        }
        EnterpriseResponseData<Integer> data = new EnterpriseResponseData();
        data.setData(Integer.valueOf(-1));
        data.setStatus(1, -1);
        if (vpnContext == null) {
            return data;
        }
        StringBuilder stringBuilder1 = new StringBuilder();
        stringBuilder1.append("addAllPackagesToVpn : vpnContext.personaId value is ");
        stringBuilder1.append(vpnContext.personaId);
        stringBuilder1.append(" profileName value is ");
        stringBuilder1.append(profileName);
        Log.d("KnoxVpnEngineService", stringBuilder1.toString());
        int result = this.mKnoxVpnApiValidation.addAllPackagesToVpnValidation(
                vpnContext, profileName);
        if (result != 100) {
            data.setData(Integer.valueOf(result));
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Adding all the packages to vpn failed: The error code is ");
            stringBuilder2.append(result);
            Log.d("KnoxVpnEngineService", stringBuilder2.toString());
            return data;
        }
        return addAllPackages(vpnContext, profileName);
    }


    /**
     * Adds the given packages of the specified knox container to the vpn profile
     * 
     * @param vpnContext vpn context
     * @param containerId container whose packages are added
     * @param packageName packages to be added
     * @param profileName vpn profile name
     * 
     */
    @Override
    public EnterpriseResponseData<Integer> addContainerPackagesToVpn(KnoxVpnContext vpnContext,
            int containerId, String[] packageName, String profileName) {

        // This holds the same lock as the other package-add and rule-setup methods, so package
        // lists do not change while rules for a profile are being installed.
        synchronized(this) {
        
        ContextInfo cinfo = checkCallingUidPermission(vpnContext);
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            vpnContext.adminId = cinfo.mCallerUid;
        }
        StringBuilder stringBuilder1 = new StringBuilder();
        stringBuilder1.append("addContainerPackagesToVpn : containerId value is ");
        stringBuilder1.append(containerId);
        stringBuilder1.append(" profileName value is ");
        stringBuilder1.append(profileName);
        Log.d("KnoxVpnEngineService", stringBuilder1.toString());
        EnterpriseResponseData<Integer> data = new EnterpriseResponseData();
        data.setData(Integer.valueOf(-1));
        data.setStatus(1, -1);
        int result = this.mKnoxVpnApiValidation.addContainerPackagesToVpnValidation(
                vpnContext, containerId, packageName, profileName);
        if (result == 100) {
            vpnContext.personaId = containerId;
            return addPackages(vpnContext, packageName, profileName, true);
        }
        data.setData(Integer.valueOf(result));
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("Error occured while adding container packages to vpn: The error code is ");
        stringBuilder2.append(result);
        Log.d("KnoxVpnEngineService", stringBuilder2.toString());
        if (result == 113) {
            data.setStatus(1, 11);
        }
        return data;

        }
    }


    /**
     * Adds the given packages to the vpn profile
     * 
     * @param vpnContext vpn context
     * @param packageName packages to be added
     * @param profileName vpn profile name
     * 
     */
    @Override
    public EnterpriseResponseData<Integer> addPackagesToVpn(KnoxVpnContext vpnContext,
            String[] packageName, String profileName) {

        synchronized(this) {

        ContextInfo cinfo = checkCallingUidPermission(vpnContext);
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            vpnContext.adminId = cinfo.mCallerUid;
        }
        boolean pass = false;
        int personaId = vpnContext.personaId;
        // The package add is flagged as passing only when the persona manager is available and the
        // persona exists. The container variant always passes true, because it has already been
        // validated.
        if (getPersonaManager() != null && this.mPersonaManager.exists(personaId)) {
            pass = true;
        }
        return addPackages(vpnContext, packageName, profileName, pass);

        }
    }


    /**
     * callback once vpn connection is established
     * It adds the proxy rules for an active profile,
     * or stops the connection of a de-activated one
     * 
     * @param bundle holds the profile name
     * 
     */
    protected void addRulesAfterVpnEstablished(Bundle bundle) {

        synchronized(this) {

        // Every failure in this block, including a null bundle, is only logged. No rules are
        // rolled back.
        try {
            String str_profileName = bundle.getString("bundle_profile_name");
            VpnProfileInfo vpnEntry = this.vpnConfig.getProfileEntry(str_profileName);
            if (vpnEntry == null) {
                return;
            }
            int routeType = vpnEntry.getRouteType();
            // Profiles with route type 0 get no rules here or in addVpnUidRanges.
            if (routeType == 0) {
                return;
            }
            String interfaceName = vpnEntry.getInterfaceName();
            int interfaceType = vpnEntry.getInterfaceType();
            // If the connection comes up for a profile that was deactivated meanwhile, it is
            // stopped instead of receiving rules.
            boolean isVpnDeactivated = vpnEntry.getActivateState() == 0;
            if (!isVpnDeactivated) {
                StringBuilder stringBuilder1 = new StringBuilder();
                stringBuilder1.append("vpn connection is up, going to add the rules for the profile ");
                stringBuilder1.append(str_profileName);
                Log.d("KnoxVpnEngineService", stringBuilder1.toString());
                // Proxy rules are added when the proxy server is not the DEFAULT_PROXY_SERVER
                // object or the PAC URL is not Uri.EMPTY. Both checks compare references, not
                // values.
                if (vpnEntry.getProxyServer() != KnoxVpnConstants.DEFAULT_PROXY_SERVER || vpnEntry.getPacurl() != Uri.EMPTY) {
                    // This is the uid of app id 1002 inside the profile's persona user. For
                    // example, persona 10 gives 10 * 100000 + 1002 = 1001002.
                    int uid = UserHandle.getUid(vpnEntry.getPersonaId(), 1002);
                    // proxy is configured, so proxy connections need to be allowed
                    this.mFirewallHelper.addRulesToAcceptProxyPackets(interfaceType, interfaceName, uid);
                    // Without ProxyInfo, the PAC service is bound. With it, the script and
                    // localhost rules are refreshed for the new interface.
                    if (vpnEntry.getProxyInfo() == null) {
                        getKnoxVpnPacProcessor().bindProxyService(str_profileName, interfaceName, vpnEntry.getPacurl());
                    } else {
                        getKnoxVpnPacProcessor().setCurrentProxyScript(str_profileName, interfaceName, vpnEntry.getPacurl());
                        getKnoxVpnPacProcessor().setMiscValueForPacProfile(str_profileName, interfaceName);
                        // The localhost rules for this port are removed and then added again, so
                        // each establishment leaves a single set bound to the current interface.
                        this.mFirewallHelper.removeRulesToAllowAccessToLocalHostWithValidMark(null, vpnEntry.getProxyInfo().getPort(), interfaceType);
                        this.mFirewallHelper.addRulesToAllowAccessToLocalHostWithValidMark(interfaceName, vpnEntry.getProxyInfo().getPort(), interfaceType);
                    }
                }
                // Chaining is handled only for active profiles, and only after the proxy rules are
                // in place.
                handleChainingScenarioForStartConnection(str_profileName);
            } else {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("vpn connection is up, going to stop vpn connection for the de-activated profile ");
                stringBuilder2.append(str_profileName);
                Log.d("KnoxVpnEngineService", stringBuilder2.toString());
                IKnoxVpnService service = getBinderInterfaceForProfile(str_profileName);
                if (service != null) {
                    service.stopConnection(str_profileName);
                } else if (DBG) {
                    Log.d("KnoxVpnEngineService", "onApplicationStop : stopping vpn connection : Service is not started");
                }
            }
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Error occured while trying to add rules after vpn is established");
        }

        }
    }


     /**
     * Called by the system once the virtual tunnel interface is up.
     * Stores the interface data in the profile and adds the
     * firewall rules for it.
     */ 
    @Override
    public void addVpnUidRanges(NetworkInfo intent) {

        synchronized(this) {

        // Only a caller with uid 1000 may report a tunnel. Anything else, or a null NetworkInfo,
        // is ignored without a log or an error.
        if (intent == null || Binder.getCallingUid() != 1000) {
            return;
        }

        String profileName = NetworkInfoExt.getprofileName(intent);
        VpnProfileInfo vpnEntry = this.vpnConfig.getProfileEntry(profileName);
        if (vpnEntry == null) {
            return;
        }

        int routeType = vpnEntry.getRouteType();
        if (routeType == 0) {
            return;
        }

        //setting virtual interface name to which the packet has to be routed
        String interfaceName = NetworkInfoExt.getKnoxInterfaceName(intent);
        // The interface data is stored in the profile before any rules are added, because the rule
        // calls below read it back from the entry (for example getInterfaceName() on the NAT
        // rules).
        vpnEntry.setInterfaceName(interfaceName);

        //setting virtual interface ip address
        String v4InterfaceAddr = NetworkInfoExt.getV4Address(intent);
        vpnEntry.setInterfaceAddress(v4InterfaceAddr);

        //setting virtual interface v6 ip address
        String v6InterfaceAddr = NetworkInfoExt.getV6Address(intent);
        vpnEntry.setV6InterfaceAddress(v6InterfaceAddr);

        //setting physical interface name from which the tunnelled packets are forwarded
        String defaultInterfaceName = this.mKnoxVpnHelper.getActiveNetworkInterface();
        vpnEntry.setDefaultInterface(defaultInterfaceName);

        //setting interface type reported for the tunnel
        int interfaceType = NetworkInfoExt.getInterfaceType(intent);
        vpnEntry.setInterfaceType(interfaceType);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("addVpnUidRanges:defaultInterface value to which the virual tunnel is added is ");
        stringBuilder.append(defaultInterfaceName);
        stringBuilder.append(" for the profile ");
        stringBuilder.append(profileName);
        stringBuilder.append(" with interface type ");
        stringBuilder.append(interfaceType);
        Log.d("KnoxVpnEngineService", stringBuilder.toString());

        //checking vendor UID context whether the VPN application is a system one
        int vpnVendorUID = vpnEntry.getVendorUid();
        String pkgName = vpnEntry.getVendorPkgName();
        // Type 1 requires both the system app id and a package name containing that string. The
        // match is a substring match, not equality.
        if (UserHandle.getAppId(vpnVendorUID) == 1000 && pkgName.contains("com.samsung.sVpn")) {
            vpnEntry.setVpnType(1);
        } else {
            vpnEntry.setVpnType(0);
        }

        String ipChainName = vpnEntry.getIpChainName();
        this.mFirewallHelper.addNatRules(vpnEntry.getInterfaceName(), getVirtualInterfaceType(profileName));
        this.mFirewallHelper.addIpRouteAndPolicyRules(interfaceName, getVirtualInterfaceType(profileName));
        this.mFirewallHelper.addRulesForNoUidPackets(ipChainName, interfaceName, interfaceType);
        this.mFirewallHelper.addMarkingRulesForFilteredPackages(interfaceName, vpnEntry.getIpChainName(), interfaceType);
        addMiscRulesForProfile(profileName);
        this.mFirewallHelper.addRulesToAcceptIncomingPackets(interfaceType, interfaceName);
        // Each exempt uid gets its exemption against both the tunnel and the physical default
        // interface.
        Iterator it = vpnEntry.getExemptPackageList().iterator();
        while (it.hasNext()) {
            Integer uid = (Integer) it.next();
            updateRulesToExemptUid(1, 3, uid.intValue(), interfaceType, interfaceName, defaultInterfaceName);
        }
        // The no-uid drop rules are updated last, after the marking, incoming and per-uid
        // exemption rules for this interface are in place.
        this.mFirewallHelper.updateDropRulesForNoUidPackets(0, interfaceName, v4InterfaceAddr, defaultInterfaceName, v6InterfaceAddr);
        vpnEntry.setVpnStartTime(System.currentTimeMillis());

        // The connect time is measured from the stored connect-request time. For example, a
        // request at 1000 ms and this point at 4500 ms logs vpnEt as 3500 ms. The start time above
        // is taken by a separate clock read, so the two can differ by a few milliseconds.
        long diff = System.currentTimeMillis() - vpnEntry.getVpnStartTimeToConnect();
        // mData is replaced on every call and is only written while the lock is held.
        mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:addVpnUidRanges");
        mData.setProperty("vpnEt", diff);
        mData.setProperty("vndrPkgN", vpnEntry.getVendorPkgName());
        KnoxAnalytics.log(mData);

        }
    }



    /**
     * allowAppsToMakeDnsQueryForNetId method allows the DownloadProvider,
     * uid 1002 and uid 1000 to make dns queries.
     */
    protected void allowAppsToMakeDnsQueryForNetId() {
        // The calling identity is cleared so the network management calls run as this service. It
        // is restored in finally even when a call throws.
        long startTime = Binder.clearCallingIdentity();
        try {
            //Get UID of Downloads Provider in the owner user
            int uidDownload = this.mKnoxVpnHelper.getUIDForPackage(0, "com.android.providers.downloads");
            List<UidRange> rangeList = new ArrayList();
            rangeList.add(new UidRange(uidDownload, uidDownload));
            // All three grants share one try block, so a failure here skips the 1002 and 1000
            // grants.
            NetworkManagementServiceVpn.allowAppIdToMakeDnsQueryForNetid(getNetworkManagementService(), uidDownload, rangeList.toArray(new UidRange[rangeList.size()]));

            //To allow 1002 to make DNS query
            rangeList = new ArrayList();
            rangeList.add(new UidRange(1002, 1002));
            NetworkManagementServiceVpn.allowAppIdToMakeDnsQueryForNetid(getNetworkManagementService(), 1002, rangeList.toArray(new UidRange[rangeList.size()]));

            //To allow 1000 to make DNS query
            rangeList = new ArrayList();
            rangeList.add(new UidRange(1000, 1000));
            NetworkManagementServiceVpn.allowAppIdToMakeDnsQueryForNetid(getNetworkManagementService(), 1000, rangeList.toArray(new UidRange[rangeList.size()]));
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Error at allowAppsToMakeDnsQueryForNetId");
        } finally {
            Binder.restoreCallingIdentity(startTime);
        }
    }


    /**
     * Binds the knox vpn interface for the vendor of the given vpn context.
     */
    @Override
    public boolean bindKnoxVpnInterface(KnoxVpnContext vpnContext) {
        ContextInfo cinfo = checkCallingUidPermission(vpnContext);
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            vpnContext.adminId = cinfo.mCallerUid;
        }
        // The vendor name is personified with the persona id, and it uses adminId after the
        // caller-uid overwrite above.
        return bindKnoxVpnInterface(this.mKnoxVpnHelper.getPersonifiedName(vpnContext.getPersonaId(),
                vpnContext.getVendorName()), vpnContext.adminId);
    }


    /**
     * Returns 1 if the profile owning the vendor package of this profile
     * is chaining, otherwise 0
     * 
     * @param profileName vpn profileName
     * 
     */
    public int checkChainingStatus(String profileName) {
        // The result stays 0 for a missing profile, a vendor package owned by no profile, an
        // unbound service, or any exception.
        int chaining_status = 0;
        try {
            VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
            if (profileInfo != null) {
                String vendor_vpn_name = profileInfo.getVendorPkgName();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("checkChainingStatus: vendorName value is ");
                stringBuilder.append(vendor_vpn_name);
                Log.d("KnoxVpnEngineService", stringBuilder.toString());

                // Chaining means this profile's vendor package is itself a member of another
                // profile. That other profile's state decides the result.
                String profile_added_vendor_name = this.mKnoxVpnHelper.getProfileOwningThePackage(vendor_vpn_name);
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("checkChainingStatus: profile_added_vendor_name value is ");
                stringBuilder2.append(profile_added_vendor_name);
                Log.d("KnoxVpnEngineService", stringBuilder2.toString());

                if (profile_added_vendor_name != null) {
                    IKnoxVpnService service = getBinderInterfaceForProfile(profile_added_vendor_name);
                    if (service != null) {
                        int state = service.getState(profile_added_vendor_name);
                        StringBuilder stringBuilder3 = new StringBuilder();
                        stringBuilder3.append("checkChainingStatus: state value is ");
                        stringBuilder3.append(state);
                        Log.d("KnoxVpnEngineService", stringBuilder3.toString());

                        // State 4 of the owning profile means chaining. Otherwise a true flag for
                        // this persona counts as chaining once and is then cleared, so that
                        // override applies to one check only.
                        if (state == 4) {
                            chaining_status = 1;
                            this.mIgnoreConnectCheckForChaining.put(Integer.valueOf(profileInfo.getPersonaId()), Boolean.valueOf(false));
                        } else if (this.mIgnoreConnectCheckForChaining.get(Integer.valueOf(profileInfo.getPersonaId())).booleanValue()) {
                            chaining_status = 1;
                            this.mIgnoreConnectCheckForChaining.put(Integer.valueOf(profileInfo.getPersonaId()), Boolean.valueOf(false));
                        }
                    }
                }
            }
        } catch (Exception e) {
            StringBuilder stringBuilder4 = new StringBuilder();
            stringBuilder4.append("Exception at checkChainingStatus API ");
            stringBuilder4.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", stringBuilder4.toString());
        }
        StringBuilder stringBuilder5 = new StringBuilder();
        stringBuilder5.append("checkChainingStatus: chaining_status value is ");
        stringBuilder5.append(chaining_status);
        Log.d("KnoxVpnEngineService", stringBuilder5.toString());
        return chaining_status;
    }


    /**
     * to check if the package implements vpnservice
     * 
     * @param callerUid caller uid
     * 
     */
    public boolean checkIfCallerIsVpnVendor(int callerUid) {
        try {
            String packageName = null;
            String[] packages = this.mContext.getPackageManager().getPackagesForUid(callerUid);
            if (packages != null) {
                // For a shared uid, only the first package is checked. With no packages, null is
                // passed on as the package name.
                packageName = packages[0];
                if (DBG) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Packagename of uid ");
                    stringBuilder.append(callerUid);
                    stringBuilder.append(" is ");
                    stringBuilder.append(packageName);
                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                }
            }
            // The user is derived from the caller uid. For example, uid 1010123 gives user 10.
            return implementsVpnService(packageName, UserHandle.getUserId(callerUid));
        } catch (Exception e) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Exception at checkIfCallerIsVpnVendor ");
            stringBuilder2.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", stringBuilder2.toString());
        }
        return false;
    }

    

    /**
     * API to check if any profile is using this local port
     * 
     * @param port local proxy port number
     * 
     */
    public boolean checkIfLocalProxyPortExists(int port) {
        boolean exists = false;
        try {
            Iterator it = this.vpnConfig.getProfileEntries().iterator();
            while (it.hasNext()) {
                VpnProfileInfo info = (VpnProfileInfo) it.next();
                // The first profile holding the port ends the search. Any exception during the
                // scan reports the port as free.
                if (info.getProxyInfo() != null && info.getProxyInfo().getPort() == port) {
                    exists = true;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("The local proxy port is currently owned by the vpn profile ");
                    stringBuilder.append(info.getProfileName());
                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Exception occured while trying to check if local proxy port exists for vpn profile");
        }
        return exists;
    }


    /**
     * check if context of profile also has this vendor uid
     * 
     * @param profileName vpn profileName
     * @param uid vendor uid to be checked
     * @param containerId user in which the vendor package uid is looked up
     * 
     */
    @Override
    public boolean checkIfVendorCreatedKnoxProfile(String profileName, int uid, int containerId) {
        boolean profilecreatedByKnoxVendor = false;
        try {
            if (DBG) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("checkIfVendorCreatedKnoxProfile: profile name and the vendor uid is ");
                stringBuilder.append(profileName);
                stringBuilder.append(uid);
                Log.d("KnoxVpnEngineService", stringBuilder.toString());
            }
            VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
            if (profileInfo != null) {
                // The stored vendor name is normalised before the lookup. The uid is resolved in
                // containerId, so the caller's uid must come from that same user to match.
                String vendorName = this.mKnoxVpnHelper.getRegularPackageName(profileInfo.getVendorPkgName());
                if (DBG) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("The vendor name who created the profile is ");
                    stringBuilder2.append(vendorName);
                    Log.d("KnoxVpnEngineService", stringBuilder2.toString());
                }
                int callerVendorUid = this.mKnoxVpnHelper.getUIDForPackage(
                        containerId, vendorName);
                // The comparison is exact, including the user part of the uid. A missing profile
                // or an exception gives false.
                if (callerVendorUid == uid) {
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "The vendor name who created the profile and the caller has the same uid");
                    }
                    profilecreatedByKnoxVendor = true;
                }
            }
        } catch (Exception e) {
            if (DBG) {
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append("checkIfVendorCreatedKnoxProfile Exception :");
                stringBuilder3.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", stringBuilder3.toString());
            }
        }
        if (DBG) {
            StringBuilder stringBuilder4 = new StringBuilder();
            stringBuilder4.append("checkIfVendorCreatedKnoxProfile: profilecreatedByKnoxVendor ");
            stringBuilder4.append(profilecreatedByKnoxVendor);
            Log.d("KnoxVpnEngineService", stringBuilder4.toString());
        }
        return profilecreatedByKnoxVendor;
    }


    /**
     * Runs the network-management call under this service's own identity rather than the binder
     * caller's. The finally block restores the caller identity even when the call throws.
     * Exceptions are only logged.
     */
    protected void denyAppsToMakeDnsQueryForNetId() {
        long token = Binder.clearCallingIdentity();
        try {
            List<UidRange> uidRanges = new ArrayList<>();
            // A single UidRange(0, 0) is passed, together with net id 0.
            uidRanges.add(new UidRange(0, 0));
            NetworkManagementServiceVpn.removeAppIdFromMakingDnsQueryForNetid(getNetworkManagementService(), 0, uidRanges.toArray(new UidRange[uidRanges.size()]));
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Error at denyAppsToMakeDnsQueryForNetId");
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }


    @Override
    public EnterpriseResponseData<Integer> createVpnProfile(KnoxVpnContext knoxVpnContext, String vpnValue) {
        // Serializes profile creation. This keeps the profile id read from storage and the
        // first-profile check below consistent across concurrent binder calls.
        synchronized (this) {
            ContextInfo ctxInfo = checkCallingUidPermission(knoxVpnContext);
            // For non-legacy users, the admin id is replaced by the calling uid, whatever the
            // caller supplied.
            if (!checkIfLegacyUser(knoxVpnContext.personaId)) {
                knoxVpnContext.adminId = ctxInfo.mCallerUid;
            }
            EnterpriseResponseData<Integer> responseData = new EnterpriseResponseData<>();
            // Defaults to data -1 and a failure status. Every early return below keeps the failure
            // status and only changes the data code.
            responseData.setData(Integer.valueOf(-1));
            responseData.setStatus(1, -1);
            if (knoxVpnContext != null) {
                String vendor = knoxVpnContext.vendorName;
                Log.d("KnoxVpnEngineService", "createVpnProfile: vendorName = " + vendor + " : personaId = " + knoxVpnContext.personaId);
                int validateResult = this.mKnoxVpnApiValidation.createVpnProfileValidation(knoxVpnContext, vpnValue);
                // 100 means validation passed. Any other value is returned to the caller as the
                // error code.
                if (validateResult != 100) {
                    responseData.setData(Integer.valueOf(validateResult));
                    Log.d("KnoxVpnEngineService", "knox vpn profile creation failed: The error code is " + validateResult);
                    AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error occurred while validating profile information for vendor " + vendor, knoxVpnContext.personaId);
                    return responseData;
                }
                try {
                    String personifiedName = this.mKnoxVpnHelper.getPersonifiedName(knoxVpnContext.personaId, vendor);
                    // The vendor service is looked up by the per-persona name, so the same vendor
                    // in different personas resolves separately.
                    IKnoxVpnService vpnInterface = getVpnInterface(personifiedName);
                    if (vpnInterface == null) {
                        responseData.setData(Integer.valueOf(110));
                        Log.d("KnoxVpnEngineService", "knox vpn profile creation failed: The error code is 110");
                        return responseData;
                    }
                    String profileName = this.mKnoxVpnHelper.getProfileNameFromJsonString(vpnValue);
                    syncVpnProfile(vpnInterface, profileName);
                    int createConnectionStatus = vpnInterface.createConnection(vpnValue);
                    // The vendor reports success as 0. On failure nothing has been stored locally
                    // yet, so there is nothing to undo.
                    if (createConnectionStatus != 0) {
                        responseData.setData(Integer.valueOf(102));
                        Log.d("KnoxVpnEngineService", "knox vpn profile creation failed: The error code is 102");
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error received from vendor while creating vpn connection for profile " + profileName, knoxVpnContext.personaId);
                        return responseData;
                    }
                    // The id is read before the database insert. It serves as the new profile's id
                    // and as the key for the analytics count update below.
                    int profileId = this.mVpnStorageProvider.getProfileId();
                    // The vendor connection already exists here, so a failed insert must remove it
                    // again. The remove status is only logged, and error 126 is returned either
                    // way.
                    if (!this.mKnoxVpnHelper.addVpnProfileToDatabase(knoxVpnContext, vpnValue, profileId)) {
                        if (DBG) {
                            Log.d("KnoxVpnEngineService", "knox vpn profile creation failed : failure to add the entry to db");
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("profileName", profileName);
                        sendMessageToHandler(16, bundle);
                        int removeStatus = vpnInterface.removeConnection(profileName);
                        if (DBG) {
                            Log.d("KnoxVpnEngineService", "knox vpn profile creation failed : removeStatus value is " + removeStatus);
                        }
                        responseData.setData(Integer.valueOf(126));
                        Log.d("KnoxVpnEngineService", "knox vpn profile creation failed: The error code is 126");
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error occurred while adding profile " + profileName + " into database", knoxVpnContext.personaId);
                        return responseData;
                    }
                    // By this point the database row exists. A failed map insert therefore also
                    // removes the profile's uids and its database row before returning 127.
                    if (!this.mKnoxVpnHelper.addVpnProfileToMap(knoxVpnContext, vpnValue, profileId)) {
                        if (DBG) {
                            Log.d("KnoxVpnEngineService", "knox vpn profile creation failed : failure to add the entry to local entry");
                        }
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("profileName", profileName);
                        sendMessageToHandler(16, bundle2);
                        int removeStatus = vpnInterface.removeConnection(profileName);
                        if (DBG) {
                            Log.d("KnoxVpnEngineService", "knox vpn profile creation failed : removeStatus value is " + removeStatus);
                        }
                        removeAllUidByTAG(profileName);
                        this.mVpnStorageProvider.deleteDataByFields("VpnProfileInfo", new String[]{"profileName"}, new String[]{profileName});
                        responseData.setData(Integer.valueOf(127));
                        Log.d("KnoxVpnEngineService", "knox vpn profile creation failed: The error code is 127");
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error occurred while adding vpn profile " + profileName + " in vpn map", knoxVpnContext.personaId);
                        return responseData;
                    }
                    // The first profile sets up the shared firewall and framework state
                    if (this.vpnConfig.getProfileEntries().size() == 1) {
                        // The map now holds the new profile, so a size of 1 means this is the only
                        // profile. The shared setup runs once, when the first profile is added.
                        setupIntentFilter();
                        this.mFirewallHelper = KnoxVpnFirewallHelper.getInstance();
                        addRulesToAllowLocalSourcePackets(false);
                        this.mFirewallHelper.updateIpBlockingRule();
                        this.mFirewallHelper.addRulesForNoUidPackets(KnoxVpnConstants.BLOCK_APP_TRAFFIC, KnoxVpnConstants.BLOCK_APP_TRAFFIC, 3);
                        Log.d("KnoxVpnEngineService", "Setting the system property to confirm Generic vpn policy has been configured");
                        // Marks that the generic VPN framework has been configured.
                        SystemProperties.set("net.vpn.framework", "2.0");
                        allowAppsToMakeDnsQueryForNetId();
                        this.mKnoxVpnHelper.addOrRemoveAppsFromBatteryOptimization(profileName, "com.android.vpndialogs", true);
                    }
                    // Connection type 1 needs the process observer. It is registered only if it is
                    // not already registered, so creating later profiles does not register it
                    // twice.
                    if (this.mKnoxVpnHelper.getConnectionType(profileName) == 1 && !this.mProcessManager.isProcessObserverRegistered()) {
                        this.mProcessManager.registerProcessObserver();
                    }
                    this.mKnoxVpnHelper.allowApplicationToSendFd(knoxVpnContext.personaId);
                    // Exempts the vendor package's own uid from this profile's rules.
                    addExemptRulesForUid(this.mKnoxVpnHelper.getUidForPackageName(personifiedName), profileName);
                    this.mKnoxVpnHelper.addOrRemoveSystemAppFromBatteryOptimization(profileName, "com.knox.vpn.proxyhandler", true);
                    this.mKnoxVpnHelper.addOrRemoveAppsFromBatteryOptimization(profileName, vendor, true);
                    // Each profile gets its own chain name. The chain must be created before the
                    // output-chain rules that refer to it are added.
                    String setRandomIpChainName = this.mKnoxVpnHelper.setRandomIpChainName(profileName);
                    Log.d("KnoxVpnEngineService", "The IP Chain Name obtained for the profile " + profileName + " is " + setRandomIpChainName);
                    this.mFirewallHelper.createIpChainForProfile(setRandomIpChainName);
                    this.mFirewallHelper.addRulesInOutputChain(setRandomIpChainName);
                    Log.d("KnoxVpnEngineService", "profileid : " + profileId);
                    ContentValues values = new ContentValues();
                    // Updates the analytics row whose count equals the id just used. For example,
                    // profileId 3 turns the row with profileCount "3" into 4.
                    values.put("profileCount", new Integer(profileId + 1));
                    this.mVpnStorageProvider.putDataByFields("VpnAnalyticsTable", new String[]{"profileCount"}, new String[]{String.valueOf(profileId)}, values);
                    Log.d("KnoxVpnEngineService", "knox vpn profile creation success: The error code is " + createConnectionStatus);
                    AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", "Vpn profile " + profileName + " successfully created", knoxVpnContext.personaId);
                    responseData.setData(Integer.valueOf(createConnectionStatus));
                    // This is the only place the status becomes success. The data is always 0
                    // here, because a non-zero status returned earlier.
                    responseData.setStatus(0, 0);
                    // An analytics failure is caught and logged, so it cannot change a successful
                    // result.
                    try {
                        if (responseData.getData().intValue() == 0) {
                            this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:createVpnProfile");
                            setCommonProperties(this.mData, knoxVpnContext, profileName, -1);
                            setPropertiesWithLocalEntry(this.mData, profileName);
                            KnoxAnalytics.log(this.mData);
                        }
                    } catch (Exception e) {
                        Log.e("KnoxVpnEngineService", "Exception = " + Log.getStackTraceString(e));
                    }
                    return responseData;
                } catch (Exception e) {
                    responseData.setData(Integer.valueOf(-1));
                    Log.d("KnoxVpnEngineService", "knox vpn profile creation failed: exception occured: The error code is -1" + Log.getStackTraceString(e));
                    AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception occurred while creating vpn profile for vendor " + vendor, knoxVpnContext.personaId);
                    return responseData;
                }
            }
            // Reached only when the context is null.
            return responseData;
        }
    }




    protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        // Holds the service monitor while printing. getAllVpnProfiles waits on the same lock while
        // a dump runs.
        synchronized (this) {
            try {
                // A result of 0 means the permission is granted. Callers without DUMP only get the
                // denial line.
                if (this.mContext.checkCallingOrSelfPermission("android.permission.DUMP") == 0) {
                    // This is wall-clock milliseconds since the epoch, not time since boot.
                    long uptime = System.currentTimeMillis();
                    StringBuilder append = new StringBuilder().append("knoxvpnprofileinfo: The profile info being printed at time ").append(uptime).append("\n");
                    pw.print(append.toString());
                    for (String result : this.mVpnClientStatus) {
                        append = new StringBuilder().append("knoxvpnprofileinfo:").append(result).append("\n");
                        pw.print(append.toString());
                    }
                    for (String result2 : this.mKnoxVpnPacProcessor.getKnoxVpnProxyClientStatus()) {
                        append = new StringBuilder().append("knoxvpnprofileinfo:").append(result2).append("\n");
                        pw.print(append.toString());
                    }
                    // The list may be null or empty. Only entries for the proxy handler process
                    // are printed, with the name matched case-insensitively.
                    List<ProcessErrorStateInfo> errList = getAMSInstance().getProcessesInErrorState();
                    if (!(errList == null || errList.isEmpty())) {
                        for (ProcessErrorStateInfo errorInfo : errList) {
                            if (errorInfo.processName != null && errorInfo.processName.equalsIgnoreCase("com.knox.vpn.proxyhandler")) {
                                StringBuilder append2 = new StringBuilder().append("knoxvpnprofileinfo: knox vpn proxy apk error condition is ").append(errorInfo.condition).append("\n");
                                pw.print(append2.toString());
                                append2 = new StringBuilder().append("knoxvpnprofileinfo: knox vpn proxy apk error longMsg is ").append(errorInfo.longMsg).append("\n");
                                pw.print(append2.toString());
                                append2 = new StringBuilder().append("knoxvpnprofileinfo: knox vpn proxy apk error shortMsg is ").append(errorInfo.shortMsg).append("\n");
                                pw.print(append2.toString());
                                append2 = new StringBuilder().append("knoxvpnprofileinfo: knox vpn proxy apk error stackTrace is ").append(errorInfo.stackTrace).append("\n");
                                pw.print(append2.toString());
                                append2 = new StringBuilder().append("knoxvpnprofileinfo: knox vpn proxy apk error pid is ").append(errorInfo.pid).append("\n");
                                pw.print(append2.toString());
                                append2 = new StringBuilder().append("knoxvpnprofileinfo: knox vpn proxy apk error uid is ").append(errorInfo.uid).append("\n");
                                pw.print(append2.toString());
                            }
                        }
                    }
                    // Any exception in here, including a failing remote call further down, ends
                    // the whole dump. Output already printed stays, and only one log line records
                    // the failure.
                    for (VpnProfileInfo profile : this.vpnConfig.getProfileEntries()) {
                        append = new StringBuilder().append("knoxvpnprofileinfo: profile name is ").append(profile.getProfileName()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The default interface to which the profile is connected to is ").append(profile.getDefaultInterface()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The vitual interface to which the profile is connected to is ").append(profile.getInterfaceName()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The vitual interface v4 address to which the profile is connected to is ").append(profile.getInterfaceAddress()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The vitual interface v6 address to which the profile is connected to is ").append(profile.getV6InterfaceAddress()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The profile is triggered by the vpn client ").append(profile.getVendorPkgName()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The admin id of the profile is ").append(profile.getAdminId()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The profile has been created under the user ").append(profile.getPersonaId()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The activation state of the vpn profile ").append(profile.getActivateState()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: is chaining enabled for the profile ? ").append(profile.getChainingEnabled()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: is uid tracking enabled for the profile ? ").append(profile.getUidPidSearchEnabled()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The profile is triggered by the vpn client whose uid is ").append(profile.getVendorUid()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The ipChainValue for the profile configured is ").append(profile.getIpChainName()).append("\n");
                        pw.print(append.toString());
                        for (VpnPackageInfo info : profile.getPackageList()) {
                            // uid -2 entries stand for a whole user added to the profile
                            if (info.getUid() == -2) {
                                append = new StringBuilder().append("knoxvpnprofileinfo: The following user has been added to the profile ").append(getKnoxVpnHelperInstance().getContainerIdFromPackageName(info.getPackageName())).append("\n");
                                pw.print(append.toString());
                            } else {
                                append = new StringBuilder().append("knoxvpnprofileinfo: The following application with uid has been added to the profile ").append(info.getUid()).append(" whose package name is ").append(info.getPackageName()).append("\n");
                                pw.print(append.toString());
                            }
                        }
                        for (Integer uid : profile.getExemptPackageList()) {
                            append = new StringBuilder().append("knoxvpnprofileinfo: The following application with uid has been exempted from vpn connection ").append((int) uid).append("\n");
                            pw.print(append.toString());
                        }
                        // Both checks compare by reference against the default constants. The
                        // proxy block is printed when either value is not that exact default
                        // object.
                        if (profile.getProxyServer() != KnoxVpnConstants.DEFAULT_PROXY_SERVER || profile.getPacurl() != Uri.EMPTY) {
                            String profileName = profile.getProfileName();
                            // Proxy info may be absent even when a proxy or PAC url is set. The
                            // framework host and port are then skipped, but the remaining proxy
                            // lines still print.
                            if (profile.getProxyInfo() != null) {
                                int proxy_port = profile.getProxyInfo().getPort();
                                String proxy_host = profile.getProxyInfo().getHost();
                                append = new StringBuilder().append("knoxvpnprofileinfo: The profile has been configured with proxy configuration whose local port as set in f/w is ").append(proxy_port).append("\n");
                                pw.print(append.toString());
                                append = new StringBuilder().append("knoxvpnprofileinfo: The profile has been configured with proxy configuration whose local host as set in f/w is ").append(proxy_host).append("\n");
                                pw.print(append.toString());
                            }
                            append = new StringBuilder().append("knoxvpnprofileinfo: is the proxy credentials predefined for the profile? ").append(profile.isproxyCredentialsPreDefined()).append("\n");
                            pw.print(append.toString());
                            append = new StringBuilder().append("knoxvpnprofileinfo: is proxy auth required for the profile ").append(profile.isProxyAuthRequired()).append("\n");
                            pw.print(append.toString());
                            append = new StringBuilder().append("knoxvpnprofileinfo: The profile has been configured with the pac url ").append(profile.getPacurl()).append("\n");
                            pw.print(append.toString());
                            append = new StringBuilder().append("knoxvpnprofileinfo: The profile has been configured with the Static Proxy Server ").append(profile.getProxyServer()).append("\n");
                            pw.print(append.toString());
                            append = new StringBuilder().append("knoxvpnprofileinfo: The profile has been configured with the Static Proxy port ").append(profile.getProxyPort()).append("\n");
                            pw.print(append.toString());
                            // These four values come from the PAC processor, keyed by profile
                            // name, not from the stored profile.
                            append = new StringBuilder().append("knoxvpnprofileinfo: The proxy port retrieved from the apk is ").append(this.mKnoxVpnPacProcessor.getProxyPortForProfile(profileName)).append("\n");
                            pw.print(append.toString());
                            append = new StringBuilder().append("knoxvpnprofileinfo: check to see if proxy thread is running or not in the apk is ").append(this.mKnoxVpnPacProcessor.isProxyThreadRunning(profileName)).append("\n");
                            pw.print(append.toString());
                            append = new StringBuilder().append("knoxvpnprofileinfo: current state of the proxy thread in the apk is ").append(this.mKnoxVpnPacProcessor.getProxythreadStatus(profileName)).append("\n");
                            pw.print(append.toString());
                            append = new StringBuilder().append("knoxvpnprofileinfo: check to see if proxy thread is alive or not in the apk is ").append(this.mKnoxVpnPacProcessor.isProxyThreadAlive(profileName)).append("\n");
                            pw.print(append.toString());
                        }
                        // This is null when the vendor service is not bound. The state line is
                        // then left out for this profile.
                        IKnoxVpnService vpnExternal = getBinderInterfaceForProfile(profile.getProfileName());
                        if (vpnExternal != null) {
                            // This is a remote call into the vendor client, so a failure here ends
                            // the dump through the outer catch.
                            int state = vpnExternal.getState(profile.getProfileName());
                            append = new StringBuilder().append("knoxvpnprofileinfo: The state of the profile in client is ").append(state).append("\n");
                            pw.print(append.toString());
                        }
                    }
                } else {
                    StringBuilder append3 = new StringBuilder().append("knoxvpnprofileinfo: Permission Denial: can't dump PersonaManager from from pid=");
                    append3 = append3.append(Binder.getCallingPid()).append(", uid=").append(Binder.getCallingUid()).append(" without permission ");
                    append3 = append3.append("android.permission.DUMP");
                    pw.println(append3.toString());
                }
            } catch (Exception e) {
                Log.e("KnoxVpnEngineService", "knoxvpnprofileinfo: error occured while trying to print the profile state");
            }
        }
    }


    @Override
    public EnterpriseResponseData<String[]> getAllContainerPackagesInVpnProfile(KnoxVpnContext vpnContext, int containerId, String profileName) {
        // The caller is checked before anything else. vpnContext is used right after this, so it
        // must not be null.
        ContextInfo ctxInfo = checkCallingUidPermission(vpnContext);
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            // For non-legacy users the admin id from the caller is replaced by the caller's own
            // uid. An admin can then only act as itself.
            vpnContext.adminId = ctxInfo.mCallerUid;
        }
        Log.d("KnoxVpnEngineService", "getAllContainerPackagesInVpnProfile : containerId value is " + containerId + " profileName value is " + profileName);
        EnterpriseResponseData<String[]> responseData = new EnterpriseResponseData<>();
        boolean addAll = false;
        responseData.setData(null);
        // This is the default failure response, returned unchanged whenever validation fails.
        responseData.setStatus(1, -1);
        if (this.mKnoxVpnApiValidation.getAllContainerPackagesInVpnProfileValidation(vpnContext, containerId, profileName) == null) {
            return responseData;
        }
        VpnProfileInfo vpnEntry = this.vpnConfig.getProfileEntry(profileName);
        if (vpnEntry != null) {
            for (VpnPackageInfo info : vpnEntry.getPackageList()) {
                int cid = info.getCid();
                // This looks for an add-all entry for the requested container. If one exists, the
                // ranged listing is used instead of the per-package one.
                if (this.mKnoxVpnHelper.isPackageForAddAllPackages(info)) {
                    if (containerId == cid) {
                        addAll = true;
                        break;
                    }
                }
            }
        } else {
            Log.d("KnoxVpnEngineService", "getAllContainerPackagesInVpnProfile: profile hashmap is  " + vpnEntry);
        }
        if (addAll) {
            // This writes into the caller's context object so the helpers below work on the
            // requested container, not the caller's persona.
            vpnContext.personaId = containerId;
            return getAllRangedPackages(vpnContext, profileName);
        }
        vpnContext.personaId = containerId;
        return getAllPackages(vpnContext, profileName);
    }


    @Override
    public EnterpriseResponseData<String[]> getAllPackagesInVpnProfile(KnoxVpnContext vpnContext, String profileName) {
        boolean addAll = false;
        ContextInfo ctxInfo = checkCallingUidPermission(vpnContext);
        // As above, the admin id is forced to the caller uid unless the persona is a legacy user.
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            vpnContext.adminId = ctxInfo.mCallerUid;
        }
        EnterpriseResponseData<String[]> responseData = new EnterpriseResponseData<>();
        responseData.setData(null);
        responseData.setStatus(1, -1);
        if (vpnContext == null) {
            return responseData;
        }
        Log.d("KnoxVpnEngineService", "getAllPackagesInVpnProfile: profileName value is " + profileName + "vpnContext.personaId value is " + vpnContext.personaId);
        if (this.mKnoxVpnApiValidation.getAllPackagesInVpnProfileValidation(vpnContext, profileName) == null) {
            return responseData;
        }
        VpnProfileInfo vpnEntry = this.vpnConfig.getProfileEntry(profileName);
        if (vpnEntry == null) {
            // Only the code is logged. The returned status stays (1, -1).
            Log.d("KnoxVpnEngineService", "Error occured while getting all packages in vpn profile: The error code is " + 108);
            return responseData;
        }
        for (VpnPackageInfo info : vpnEntry.getPackageList()) {
            int cid = info.getCid();
            // This is matched against the caller's own persona, not a given container.
            if (this.mKnoxVpnHelper.isPackageForAddAllPackages(info)) {
                if (vpnContext.personaId == cid) {
                    addAll = true;
                    break;
                }
            }
        }
        if (addAll) {
            return getAllRangedPackages(vpnContext, profileName);
        }
        return getAllPackages(vpnContext, profileName);
    }


    @Override
    public EnterpriseResponseData<List<String>> getAllVpnProfiles(KnoxVpnContext vpnContext) {
        // Serialised with dump and other synchronized calls on this service.
        synchronized (this) {
            ContextInfo ctxInfo = checkCallingUidPermission(vpnContext);
            if (!checkIfLegacyUser(vpnContext.personaId)) {
                vpnContext.adminId = ctxInfo.mCallerUid;
            }
            EnterpriseResponseData<List<String>> responseData = new EnterpriseResponseData<>();
            responseData.setData(null);
            responseData.setStatus(1, -1);
            if (vpnContext != null) {
                List<String> result = null;
                int adminId = vpnContext.adminId;
                int callerUid = ctxInfo.mCallerUid;
                String vendorName = vpnContext.vendorName;
                int personaId = vpnContext.personaId;
                // The vendor binder is looked up by the vendor name tied to the persona. The same
                // vendor under another persona resolves to a different service.
                String vendorNameWithCid = this.mKnoxVpnHelper.getPersonifiedName(personaId, vendorName);
                Log.d("KnoxVpnEngineService", "getAllVpnProfiles: vendorNameWithCid value is " + vendorNameWithCid);
                try {
                    IKnoxVpnService vpnExternal = getVpnInterface(vendorNameWithCid);
                    if (vpnExternal != null) {
                        // Each entry is a JSON string. The profile name is parsed out of it and
                        // looked up in the local config.
                        List<String> vpnProfileList = vpnExternal.getAllConnections();
                        if (vpnProfileList != null) {
                            // The list is only created when the vendor returned at least one
                            // connection. An empty vendor list gives null data with a success
                            // status. A non-empty list with no matches gives an empty list.
                            if (result == null && vpnProfileList.size() > 0) {
                                result = new ArrayList<>();
                            }
                            for (String profile : vpnProfileList) {
                                String profileName = this.mKnoxVpnHelper.getProfileNameFromJsonString(profile);
                                if (DBG) {
                                    Log.d("KnoxVpnEngineService", "getAllVpnProfiles: profileName > " + profileName);
                                }
                                if (DBG) {
                                    Log.d("KnoxVpnEngineService", "getAllVpnProfiles: profile > " + profile);
                                }
                                VpnProfileInfo vpnEntry = this.vpnConfig.getProfileEntry(profileName);
                                // Connections with no local profile entry are dropped.
                                if (vpnEntry != null) {
                                    // A profile is returned when the caller's admin id owns it, or
                                    // when the caller's app id is 1000 (the system uid). In both
                                    // cases the persona must match.
                                    if ((adminId == vpnEntry.getAdminId() || UserHandle.getAppId(callerUid) == 1000) && personaId == vpnEntry.getPersonaId()) {
                                        result.add(profile);
                                    }
                                }
                            }
                        }
                        responseData.setData(result);
                        // Success is reported whenever the vendor binder answered, even when
                        // nothing matched.
                        responseData.setStatus(0, 0);
                        return responseData;
                    } else {
                        Log.d("KnoxVpnEngineService", "getAllVpnProfiles: interface returned null");
                        // With no vendor binder, the failure status set above is kept.
                        responseData.setData(null);
                        return responseData;
                    }
                } catch (Exception e) {
                    Log.e("KnoxVpnEngineService", "getAllVpnProfiles exception result is " + Log.getStackTraceString(e));
                    // Any remote or parsing error leaves the failure status and null data.
                    return responseData;
                }
            }
            return responseData;
        }
    }


    /**
     * Resolves the vendor service through the profile's vendor package. This returns null when the
     * profile is unknown or the service is not available.
     */
    protected IKnoxVpnService getBinderInterfaceForProfile(String profileName) {
        VpnProfileInfo profile = this.vpnConfig.getProfileEntry(profileName);
        if (profile == null) {
            int pid = android.os.Process.myPid();
            StringBuilder append = new StringBuilder().append("Error getting binder for profile ").append(profileName).append(". Vendor service might not be running");
            // An unknown profile is also recorded in the audit log, with this process's pid and
            // the calling user.
            AuditLog.logAsUser(3, 5, false, pid, "KnoxVpnEngineService", append.toString(), UserHandle.getCallingUserId());
            Log.e("KnoxVpnEngineService", "get binder for profile : Profile does not exist : " + profileName);
            return null;
        } else {
            return getVpnInterface(profile.getVendorPkgName());
        }
    }


    @Override
    public EnterpriseResponseData<CertificateInfo> getCACertificate(KnoxVpnContext vpnContext, String profileName) {
        ContextInfo ctxInfo = checkCallingUidPermission(vpnContext);
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            vpnContext.adminId = ctxInfo.mCallerUid;
        }
        EnterpriseResponseData<CertificateInfo> responseData = new EnterpriseResponseData<>();
        responseData.setData(null);
        responseData.setStatus(1, -1);
        try {
            // A nonzero result means validation already filled responseData with the error, so it
            // is returned as is.
            if (validateAdminAndVendorForProfile(vpnContext, profileName, responseData) != 0) {
                return responseData;
            }
            IKnoxVpnService vpnExternal = getBinderInterfaceForProfile(profileName);
            if (vpnExternal != null) {
                // The vendor's certificate is converted before it is returned. If the vendor
                // returns null, the exception path below is taken.
                responseData.setData(vpnExternal.getCACertificate(profileName).convertToNew());
                responseData.setStatus(0, 0);
                return responseData;
            }
            Log.e("KnoxVpnEngineService", "getting CACertificate : Service is not started");
            // With no vendor binder, the caller gets null instead of a response object.
            return null;
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "getting CACertificate : Failure at " + Log.getStackTraceString(e));
            // Any failure, including a remote error, also returns null, not the failure response.
            return null;
        }
    }


    @Override
    public int getChainingEnabledForProfile(int callerUid) {
        if (DBG) {
            Log.d("KnoxVpnEngineService", "getChainingEnabledForProfile: uid value is " + callerUid);
        }
        // Stays -1 unless a profile owned by callerUid has chaining set to 1. A matching profile
        // with chaining off does not produce 0; the search just continues.
        int chainingEnabled = -1;
        try {
            for (VpnProfileInfo profileInfo : this.vpnConfig.getProfileEntries()) {
                if (DBG) {
                    Log.d("KnoxVpnEngineService", "getChainingEnabledForProfile: uidOfVendor value is " + profileInfo.getVendorUid());
                }
                if (profileInfo.getVendorUid() == callerUid) {
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "getChainingEnabledForProfile: vendorName is same");
                    }
                    if (profileInfo.getChainingEnabled() == 1) {
                        if (DBG) {
                            Log.d("KnoxVpnEngineService", "getChainingEnabledForProfile:chaining enabled for profile");
                        }
                        chainingEnabled = profileInfo.getChainingEnabled();
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            StringBuilder append = new StringBuilder().append("Exception = ");
            String stackTraceString = Log.getStackTraceString(ex);
            Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
        }
        if (DBG) {
            Log.d("KnoxVpnEngineService", "getChainingEnabledForProfile: chainingEnabled value is " + chainingEnabled);
        }
        return chainingEnabled;
    }


    protected Context getContext() {
        return this.mContext;
    }


    @Override
    public List<String> getDomainsByProfileName(String profileName) {
        // Returns the list object stored in the map, or null for an unknown profile. A null
        // profileName throws, because ConcurrentHashMap rejects null keys.
        return (List) this.mNotificationMap.get(profileName);
    }


    @Override
    public EnterpriseResponseData<String> getErrorString(KnoxVpnContext vpnContext, String profileName) {
        ContextInfo callerInfo = checkCallingUidPermission(vpnContext);
        // For non-legacy users adminId is replaced with the verified caller uid, so validation
        // below checks the real caller and not the value supplied in vpnContext.
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            vpnContext.adminId = callerInfo.mCallerUid;
        }
        Log.d("KnoxVpnEngineService", "getErrorString API called for profileName = " + profileName);
        EnterpriseResponseData<String> result = new EnterpriseResponseData();
        result.setData(null);
        // The result starts as a failure with null data, so every early return and the exception
        // path report failure. Only the full success path sets status 0.
        result.setStatus(1, -1);
        try {
            // A null from validation means the profile or caller was rejected.
            if (this.mKnoxVpnApiValidation.getErrorStringValidation(vpnContext, profileName) == null) {
                Log.d("KnoxVpnEngineService", "getting error string for the profile failed: Error occured while validating the profile");
                return result;
            }
            IKnoxVpnService vpnService = getBinderInterfaceForProfile(profileName);
            if (vpnService == null) {
                Log.d("KnoxVpnEngineService", "getting error string for the profile failed: Error occured since the service is not started");
                return result;
            }
            result.setData(vpnService.getErrorString(profileName));
            result.setStatus(0, 0);
            return result;
        } catch (Exception e) {
            if (DBG) {
                StringBuilder append = new StringBuilder().append("getting vpn error string : Failure at ");
                String stackTraceString = Log.getStackTraceString(e);
                Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
            }
            return result;
        }
    }


    @Override
    public String getInterfaceNameForUid(int uid) {
        try {
            // Only the system uid (1000) may query routing. Any other caller gets null, which is
            // the same answer as "not routed".
            if (Binder.getCallingUid() != 1000) {
                return null;
            }
            for (VpnProfileInfo profileInfo : this.vpnConfig.getProfileEntries()) {
                // Only activated profiles (state 1) can route a uid. State 0 and unknown states
                // fall through to the next profile.
                switch (profileInfo.getActivateState()) {
                    case 0:
                        break;
                    case 1:
                        // the vendor's own uid is not routed unless chaining is enabled
                        if (profileInfo.getVendorUid() == uid && profileInfo.getChainingEnabled() != 1) {
                            return null;
                        }
                        for (VpnPackageInfo packageInfo : profileInfo.getPackageList()) {
                            // An exact uid entry is checked before the -2 entry of the same
                            // package list, so an explicitly listed uid never reaches the
                            // exempt-list check.
                            if (packageInfo.getUid() == uid) {
                                return profileInfo.getInterfaceName();
                            }
                            // A -2 entry matches any uid whose user id equals the container id
                            // derived from that entry's package name. Example: for container 10,
                            // uid 1010123 is user 10 and matches. The match is skipped when
                            // getProfileNameForUid(uid) already names a profile for this uid.
                            if (packageInfo.getUid() == -2 && UserHandle.getUserId(uid) == getKnoxVpnHelperInstance().getContainerIdFromPackageName(packageInfo.getPackageName()) && getProfileNameForUid(uid) == null) {
                                boolean checkDisallowedPackageByFirewall = false;
                                // The loop keeps scanning after a hit. Only whether the uid
                                // appears at all matters, so duplicates in the exempt list are
                                // harmless.
                                for (Integer value : profileInfo.getExemptPackageList()) {
                                    if (uid == value.intValue()) {
                                        checkDisallowedPackageByFirewall = true;
                                    }
                                }
                                if (checkDisallowedPackageByFirewall) {
                                    return null;
                                }
                                return profileInfo.getInterfaceName();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return null;
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Exception occured while trying to fetch interfacename for the uid " + uid);
            return null;
        }
    }


    @Override
    public int getKnoxVpnProfileType(String profileName) {
        // Returns -1 for a null name, an unknown profile or an exception. Otherwise it returns the
        // stored route type.
        int result = -1;
        if (profileName != null) {
            try {
                VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
                if (profileInfo != null) {
                    result = profileInfo.getRouteType();
                }
            } catch (Exception ex) {
                StringBuilder append = new StringBuilder().append("Exception = ");
                String stackTraceString = Log.getStackTraceString(ex);
                Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
            }
        }
        return result;
    }


    @Override
    public List<String> getProfilesByDomain(String domainName) {
        List<String> profileNames = new ArrayList();
        // Non-system callers get an empty list rather than null.
        if (Binder.getCallingUid() != 1000) {
            return profileNames;
        }
        // Iteration over the concurrent map's key set is weakly consistent, so profiles added or
        // removed during the loop may or may not appear.
        for (String profileName : this.mNotificationMap.keySet()) {
            ArrayList<String> domainsFromMap = (ArrayList) this.mNotificationMap.get(profileName);
            for (int i = 0; i < domainsFromMap.size(); i++) {
                if (domainsFromMap.get(i).equals(domainName)) {
                    profileNames.add(profileName);
                    // The break adds each profile at most once, even if its domain list repeats
                    // domainName.
                    break;
                }
            }
        }
        return profileNames;
    }


    public ProxyInfo getProxyInfoConfig(int uid) {
        try {
            for (VpnProfileInfo profileInfo : this.vpnConfig.getProfileEntries()) {
                // Profiles are skipped only when the proxy server is the DEFAULT_PROXY_SERVER
                // instance and the PAC URL is the Uri.EMPTY instance. Both are compared by
                // reference, not with equals().
                if (!(profileInfo.getProxyServer() == KnoxVpnConstants.DEFAULT_PROXY_SERVER && profileInfo.getPacurl() == Uri.EMPTY)) {
                    switch (profileInfo.getActivateState()) {
                        case 0:
                            if (DBG) {
                                Log.d("KnoxVpnEngineService", "knox vpn proxy settings is being queried by CS for the de-activated vpn profile " + profileInfo.getProfileName());
                                break;
                            }
                            break;
                        case 1:
                            for (VpnPackageInfo packageInfo : profileInfo.getPackageList()) {
                                if (packageInfo.getUid() == uid) {
                                    return profileInfo.getProxyInfo();
                                } else if (packageInfo.getUid() == -2) {
                                    if (uid == profileInfo.getVendorUid()) {
                                        Log.d("KnoxVpnEngineService", "knox vpn proxy setting skipping for vendor entry " + uid);
                                        return null;
                                    } else if (UserHandle.getUserId(uid) == getKnoxVpnHelperInstance().getContainerIdFromPackageName(packageInfo.getPackageName())) {
                                        boolean checkDisallowedPackageByFirewall = false;
                                        for (Integer value : profileInfo.getExemptPackageList()) {
                                            if (uid == value.intValue()) {
                                                checkDisallowedPackageByFirewall = true;
                                            }
                                        }
                                        if (checkDisallowedPackageByFirewall) {
                                            Log.d("KnoxVpnEngineService", "knox vpn proxy setting skipping for exempted entry " + uid);
                                            return null;
                                        }
                                        return profileInfo.getProxyInfo();
                                    }
                                }
                            }
                            break;
                        default:
                            if (DBG) {
                                Log.d("KnoxVpnEngineService", "knox vpn proxy settings is being queried by CS for unknown state vpn profile " + profileInfo.getProfileName());
                                break;
                            }
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            if (DBG) {
                Log.e("KnoxVpnEngineService", "Exception occured while retrieving the profile info object, might be that the proxy info has not been configured yet ");
            }
        }
        return null;
    }


    public String[] getProxyInfoForUid(int uid) {
        // The result is always a 2-element array and never null. Both slots stay null when no
        // proxy applies, on exception, or for exempt and vendor uids.
        String[] arrayProxyInfo = new String[2];
        try {
            for (VpnProfileInfo profileInfo : this.vpnConfig.getProfileEntries()) {
                switch (profileInfo.getActivateState()) {
                    case 0:
                        break;
                    case 1:
                        // The first activated profile without proxy info ends the whole search, so
                        // activated profiles after it are never examined for this uid.
                        if (profileInfo.getProxyInfo() == null) {
                            return arrayProxyInfo;
                        }
                        for (VpnPackageInfo packageInfo : profileInfo.getPackageList()) {
                            if (packageInfo.getUid() == uid) {
                                arrayProxyInfo[0] = profileInfo.getProxyInfo().getHost();
                                // The port is returned as a decimal string, for example port 8080
                                // gives "8080".
                                arrayProxyInfo[1] = Integer.toString(profileInfo.getProxyInfo().getPort());
                                Log.d("KnoxVpnEngineService", "proxy information is requested by the uid belonging to per-app domain " + uid);
                                return arrayProxyInfo;
                            } else if (packageInfo.getUid() == -2 && UserHandle.getUserId(uid) == getKnoxVpnHelperInstance().getContainerIdFromPackageName(packageInfo.getPackageName())) {
                                Iterator it = profileInfo.getExemptPackageList().iterator();
                                while (it.hasNext()) {
                                    if (uid == ((Integer) it.next()).intValue()) {
                                        Log.d("KnoxVpnEngineService", "proxy information is requested by the uid belonging to exempt list in user domain " + uid);
                                        return arrayProxyInfo;
                                    }
                                }
                                if (uid == profileInfo.getVendorUid()) {
                                    Log.d("KnoxVpnEngineService", "proxy information is requested by the uid belonging to vpn client " + uid);
                                    return arrayProxyInfo;
                                }
                                arrayProxyInfo[0] = profileInfo.getProxyInfo().getHost();
                                arrayProxyInfo[1] = Integer.toString(profileInfo.getProxyInfo().getPort());
                                Log.d("KnoxVpnEngineService", "proxy information is requested by the uid belonging to user domain " + uid);
                                return arrayProxyInfo;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Exception occured while trying to fetch the proxy information for the uid " + uid);
        }
        return arrayProxyInfo;
    }


    @Override
    public EnterpriseResponseData<Integer> getState(KnoxVpnContext vpnContext, String profileName) {
        ContextInfo callerInfo = checkCallingUidPermission(vpnContext);
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            vpnContext.adminId = callerInfo.mCallerUid;
        }
        Log.d("KnoxVpnEngineService", "getState API called for profileName = " + profileName);
        EnterpriseResponseData<Integer> result = new EnterpriseResponseData();
        // Data defaults to -1 with failure status. It is only overwritten by a validation code,
        // the service-missing code 110, or the state reported by the service.
        result.setData(Integer.valueOf(-1));
        result.setStatus(1, -1);
        try {
            int apiValidationStatus = this.mKnoxVpnApiValidation.getStateValidation(vpnContext, profileName);
            // Any validation code other than 100 is passed back to the caller as data, with
            // failure status.
            if (apiValidationStatus != 100) {
                result.setData(Integer.valueOf(apiValidationStatus));
                Log.d("KnoxVpnEngineService", "knox vpn profile current state request failed: The error code is " + apiValidationStatus);
                return result;
            }
            VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
            if (profileInfo == null) {
                return result;
            }
            // A deactivated profile reports state 0 as a success without contacting its VPN
            // service. The service may not be bound in that case.
            if (profileInfo.getActivateState() == 0) {
                result.setData(Integer.valueOf(0));
                result.setStatus(0, 0);
                return result;
            }
            IKnoxVpnService vpnService = getBinderInterfaceForProfile(profileName);
            if (vpnService == null) {
                result.setData(Integer.valueOf(110));
                Log.d("KnoxVpnEngineService", "knox vpn profile current state request failed: The error code is 110");
                return result;
            }
            int vpnState = vpnService.getState(profileName);
            result.setData(Integer.valueOf(vpnState));
            result.setStatus(0, 0);
            return result;
        } catch (Exception e) {
            if (DBG) {
                StringBuilder append = new StringBuilder().append("getting vpn state : Failure at ");
                String stackTraceString = Log.getStackTraceString(e);
                Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
            }
            return result;
        }
    }


    @Override
    public int getUidPidEnabled(int callerUid, String profileName) {
        // Returns 0 unless callerUid is the profile's vendor and the route type is 0 or 1. An
        // unknown profile or an exception also gives 0.
        int uidPidSearchEnabled = 0;
        try {
            VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
            if (profileInfo != null) {
                if (DBG) {
                    Log.d("KnoxVpnEngineService", "The packageName stored in database is " + profileInfo.getVendorPkgName() + "callerUid is " + callerUid);
                }
                if (profileInfo.getVendorUid() == callerUid) {
                    if (profileInfo.getRouteType() == 0) {
                        uidPidSearchEnabled = profileInfo.getUidPidSearchEnabled();
                    } else if (profileInfo.getRouteType() == 1) {
                        // The activation state is only logged. It does not affect the returned
                        // value.
                        int activateState = profileInfo.getActivateState();
                        Log.d("KnoxVpnEngineService", "activated state of the profile " + activateState);
                        uidPidSearchEnabled = profileInfo.getUidPidSearchEnabled();
                    }
                }
            }
        } catch (Exception ex) {
            StringBuilder append = new StringBuilder().append("Exception = ");
            String stackTraceString = Log.getStackTraceString(ex);
            Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
        }
        if (DBG) {
            Log.d("KnoxVpnEngineService", "getUidPidSearchEnabledForProfile: uidPidSearchEnabled value is " + uidPidSearchEnabled);
        }
        return uidPidSearchEnabled;
    }


    @Override
    public EnterpriseResponseData<CertificateInfo> getUserCertificate(KnoxVpnContext vpnContext, String profileName) {
        // Synchronized on the service instance, like getVpnModeOfOperation and getVpnProfile, so
        // these calls are serialized against each other.
        synchronized (this) {
            ContextInfo callerInfo = checkCallingUidPermission(vpnContext);
            if (!checkIfLegacyUser(vpnContext.personaId)) {
                vpnContext.adminId = callerInfo.mCallerUid;
            }
            EnterpriseResponseData<CertificateInfo> result = new EnterpriseResponseData();
            result.setData(null);
            result.setStatus(1, -1);
            try {
                // result is passed in and returned unchanged apart from whatever the validator
                // sets on it. Any nonzero code stops here.
                int validationResult = validateAdminAndVendorForProfile(vpnContext, profileName, result);
                if (validationResult != 0) {
                    return result;
                }
                IKnoxVpnService vpnService = getBinderInterfaceForProfile(profileName);
                if (vpnService != null) {
                    // The certificate from the VPN service is converted with convertToNew before
                    // it is returned.
                    result.setData(vpnService.getUserCertificate(profileName).convertToNew());
                    result.setStatus(0, 0);
                } else {
                    Log.e("KnoxVpnEngineService", "getting user certificate : VPN Service not started");
                }
                return result;
            } catch (Exception e) {
                StringBuilder append = new StringBuilder().append("getting user certificate : Failure at ");
                String stackTraceString = Log.getStackTraceString(e);
                Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
                // This path returns null rather than the failure result, so callers must handle a
                // null response as well as failure status.
                return null;
            }
        }
    }


    @Override
    public String getVendorNameForProfile(String profileName) {
        String vendorName = null;
        try {
            if (DBG) {
                Log.d("KnoxVpnEngineService", "getVendorNameForProfile: profile name  " + profileName);
            }
            VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
            if (profileInfo != null) {
                // Returns null for an unknown profile or on exception. Otherwise the stored vendor
                // package name is passed through getRegularPackageName.
                vendorName = this.mKnoxVpnHelper.getRegularPackageName(profileInfo.getVendorPkgName());
                if (DBG) {
                    Log.d("KnoxVpnEngineService", "getVendorNameForProfile: vendorName  " + vendorName);
                }
            }
        } catch (Exception ex) {
            StringBuilder append = new StringBuilder().append("Exception at getVendorNameForProfile API ");
            String stackTraceString = Log.getStackTraceString(ex);
            Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
        }
        return vendorName;
    }


    @Override
    public EnterpriseResponseData<Integer> getVpnModeOfOperation(KnoxVpnContext vpnContext, String profileName) {
        synchronized (this) {
            ContextInfo callerInfo = checkCallingUidPermission(vpnContext);
            if (!checkIfLegacyUser(vpnContext.personaId)) {
                vpnContext.adminId = callerInfo.mCallerUid;
            }
            EnterpriseResponseData<Integer> result = new EnterpriseResponseData();
            result.setData(Integer.valueOf(-1));
            result.setStatus(1, -1);
            try {
                int apiValidationStatus = this.mKnoxVpnApiValidation.getVpnModeOfOperationValidation(vpnContext, profileName);
                // Follows the same contract as getState: a validation code other than 100 becomes
                // the data, and 110 means no bound service.
                if (apiValidationStatus != 100) {
                    result.setData(Integer.valueOf(apiValidationStatus));
                    Log.d("KnoxVpnEngineService", "getting the mode of operation for the profile has failed:The error code is " + apiValidationStatus);
                    return result;
                }
                IKnoxVpnService vpnService = getBinderInterfaceForProfile(profileName);
                if (vpnService == null) {
                    result.setData(Integer.valueOf(110));
                    Log.d("KnoxVpnEngineService", "getting the mode of operation for the profile has failed: The error code is 110");
                    return result;
                }
                int currentMode = vpnService.getVpnModeOfOperation(profileName);
                Log.d("KnoxVpnEngineService", "getVpnModeOfOperation : profileName = " + profileName + " :currentMode = " + currentMode);
                result.setData(Integer.valueOf(currentMode));
                result.setStatus(0, 0);
                return result;
            } catch (Exception e) {
                if (DBG) {
                    StringBuilder append = new StringBuilder().append("getting vpn mode : Failure at ");
                    String stackTraceString = Log.getStackTraceString(e);
                    Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
                }
                return result;
            }
        }
    }


    @Override
    public EnterpriseResponseData<String> getVpnProfile(KnoxVpnContext vpnContext, String profileName) {
        synchronized (this) {
            ContextInfo callerInfo = checkCallingUidPermission(vpnContext);
            if (!checkIfLegacyUser(vpnContext.personaId)) {
                vpnContext.adminId = callerInfo.mCallerUid;
            }
            Log.d("KnoxVpnEngineService", "profile info is going to be fetched for the proifle " + profileName);
            EnterpriseResponseData<String> result = new EnterpriseResponseData();
            result.setData(null);
            result.setStatus(1, -1);
            try {
                // A null from validation means the request was rejected. Data stays null with
                // failure status.
                if (this.mKnoxVpnApiValidation.getVpnProfileValidation(vpnContext, profileName) == null) {
                    Log.d("KnoxVpnEngineService", "getting vpn profile Info failed: Error occured while validating the profile");
                    return result;
                }
                IKnoxVpnService vpnService = getBinderInterfaceForProfile(profileName);
                if (vpnService == null) {
                    Log.d("KnoxVpnEngineService", "getting vpn profile Info failed: Error occured due to invalid interface");
                    return result;
                }
                // The connection is returned as the JSON string from the VPN service. It is logged
                // only when DBG is set.
                String jsonProfile = vpnService.getConnection(profileName);
                if (DBG) {
                    Log.d("KnoxVpnEngineService", "getVpnProfile: jsonProfile value is " + jsonProfile);
                }
                result.setData(jsonProfile);
                result.setStatus(0, 0);
                return result;
            } catch (Exception e) {
                StringBuilder append = new StringBuilder().append("getVpnProfile exception result is ");
                String stackTraceString = Log.getStackTraceString(e);
                Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
                return result;
            }
        }
    }


    /**
     * Cleans up after a package uninstall. Profiles are removed only when the package is a VPN
     * vendor, while uid-based package, exemption and permission entries are removed for any
     * package. The whole method holds the instance lock.
     */
    public void handleActionPackageRemoved(Bundle bundle) {
        synchronized (this) {
            Log.d("KnoxVpnEngineService", "handleActionPackageRemoved");
            int uid = bundle.getInt("uid");
            String packageName = bundle.getString("package");
            int userId = UserHandle.getUserId(uid);
            String personifiedName = this.mKnoxVpnHelper.getPersonifiedName(userId, packageName);
            boolean replacing = bundle.getBoolean("new_install_or_update");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("handleActionPackageRemoved : packageName = ");
            stringBuilder.append(personifiedName);
            stringBuilder.append(" : replacing = ");
            stringBuilder.append(replacing);
            Log.d("KnoxVpnEngineService", stringBuilder.toString());
            if (hasVpnInterface(personifiedName)) {
                // A reinstall or update of the vendor returns before any cleanup, so its profiles,
                // uid rules and exemptions all survive the update.
                if (replacing) {
                    Log.d("KnoxVpnEngineService", "Package is being reinstalled. Skip remove profile");
                    return;
                }
                Log.d("KnoxVpnEngineService", "handleActionPackageRemoved : packageName is Vpn Vendor");
                // An exception from any profile stops the remaining profiles in the list, but the
                // policy reset and uid cleanup below still run.
                try {
                    Log.d("KnoxVpnEngineService", "handleActionPackageRemoved : Getting profile list for vendor from DB");
                    // Profiles are found by the vendor's personified name, so only this user's
                    // profiles for that vendor are removed. A null result removes nothing.
                    ArrayList dataByFields = this.mVpnStorageProvider.getDataByFields("VpnProfileInfo", new String[]{"vendorName"}, new String[]{personifiedName}, null);
                    if (dataByFields != null) {
                        Iterator it = dataByFields.iterator();
                        while (it.hasNext()) {
                            String asString = ((ContentValues) it.next()).getAsString("profileName");
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append("handleActionPackageRemoved : Remvoing profile = ");
                            stringBuilder2.append(asString);
                            Log.d("KnoxVpnEngineService", stringBuilder2.toString());
                            removeProfileFromHashMapAndDB(asString);
                            // Keystore entries are removed with the uninstalled package's uid and
                            // user id.
                            removeProfileFromKeyStore(asString, uid, userId);
                        }
                    }
                } catch (Exception e) {
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("handleActionPackageRemoved : Failure at ");
                    stringBuilder3.append(Log.getStackTraceString(e));
                    Log.e("KnoxVpnEngineService", stringBuilder3.toString());
                }
                VpnPolicy vpnPolicy = ((EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy")).getVpnPolicy();
                StringBuilder stringBuilder4 = new StringBuilder();
                stringBuilder4.append(userId);
                stringBuilder4.append("_");
                stringBuilder4.append("com.samsung.sVpn");
                // The match expects the "<userId>_<package>" form, so the policy rights are
                // restored only when this user's copy of the vendor is removed.
                if (personifiedName.equalsIgnoreCase(stringBuilder4.toString()) && vpnPolicy != null) {
                    try {
                        vpnPolicy.allowUserChangeProfiles(true);
                        vpnPolicy.allowUserAddProfiles(true);
                        vpnPolicy.allowUserSetAlwaysOn(true);
                    } catch (SecurityException e2) {
                        StringBuilder stringBuilder5 = new StringBuilder();
                        stringBuilder5.append("handleActionPackageRemoved : Exception while preventing profile edit/delete: ");
                        stringBuilder5.append(e2);
                        Log.e("KnoxVpnEngineService", stringBuilder5.toString());
                    }
                }
            }
            // A vendor package that is really being removed, not replaced, also falls through to
            // here, so its uid-based cleanup runs after its profiles are deleted.
            if (replacing) {
                Log.d("KnoxVpnEngineService", "vpn handle : package removed: package being updated");
                return;
            }
            String profileOwningTheUid = this.mKnoxVpnHelper.getProfileOwningTheUid(uid);
            if (profileOwningTheUid != null) {
                removePackageListByUid(profileOwningTheUid, packageName, uid);
            }
            String profileNameForExemptedUid = this.mKnoxVpnHelper.getProfileNameForExemptedUid(uid);
            if (profileNameForExemptedUid != null) {
                removeExemptedUidDetailsAfterUninstall(profileNameForExemptedUid, personifiedName, uid);
            }
            removePackagesFromPermissionCheckDb(uid);
        }
    }


    /**
     * The hashtable is always loaded. The intent filter, the firewall helper and the blocking
     * rules are set up only when at least one profile exists. Any failure is logged and swallowed
     * so service start continues.
     */
    protected void initializeVpnDataAndVendors() {
        synchronized (this) {
            if (DBG) {
                Log.d("KnoxVpnEngineService", "initializeVpnDataAndVendors");
            }
            try {
                initializeHashtable();
                if (!this.mKnoxVpnHelper.checkIfProfileListEmpty()) {
                    setupIntentFilter();
                    // In this class mFirewallHelper is assigned only here.
                    this.mFirewallHelper = KnoxVpnFirewallHelper.getInstance();
                    addBlockingRulesForPackages();
                }
            } catch (Exception e) {
                Log.e("KnoxVpnEngineService", "Error occured while trying to ini the BroadcastReceiver");
            }
        }
    }


    @Override
    public boolean isNetworkBlockedForUid(int uid) {
        StringBuilder stringBuilder;
        try {
            // Only profiles with activate state 1 can block a uid; other profiles never affect the
            // result.
            for (VpnProfileInfo vpnProfileInfo : this.vpnConfig.getProfileEntries()) {
                if (vpnProfileInfo.getActivateState() == 1) {
                    for (VpnPackageInfo vpnPackageInfo : vpnProfileInfo.getPackageList()) {
                        if (vpnPackageInfo.getUid() == uid) {
                            if (vpnProfileInfo.getInterfaceName() == null || vpnProfileInfo.getInterfaceName().isEmpty()) {
                                if (DBG) {
                                    StringBuilder stringBuilder2 = new StringBuilder();
                                    stringBuilder2.append("Network blocked returned true for uid when per-app vpn is configured");
                                    stringBuilder2.append(uid);
                                    Log.d("KnoxVpnEngineService", stringBuilder2.toString());
                                }
                                return true;
                            }
                            // The first package entry matching the uid decides the answer and ends
                            // the search, so later entries and profiles are never checked for that
                            // uid. While the interface name is null or empty the uid counts as
                            // blocked; once it is set the uid is not blocked.
                            return false;
                        } else if (!(vpnPackageInfo.getUid() != -2 || UserHandle.getUserId(uid) != getKnoxVpnHelperInstance().getContainerIdFromPackageName(vpnPackageInfo.getPackageName()))) {
                            // User-wide vpn for the uid's container
                            List<Integer> exemptPackageList = vpnProfileInfo.getExemptPackageList();
                            for (Integer intValue : exemptPackageList) {
                                if (uid == intValue) {
                                    return false;
                                }
                            }
                            if (uid == vpnProfileInfo.getVendorUid()) {
                                return false;
                            }
                            if (vpnProfileInfo.getInterfaceName() == null || vpnProfileInfo.getInterfaceName().isEmpty()) {
                                if (DBG) {
                                    stringBuilder = new StringBuilder();
                                    stringBuilder.append("Network blocked returned true for uid when user-wide vpn is configured ");
                                    stringBuilder.append(uid);
                                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                                }
                                return true;
                            }
                            return false;
                        }
                    }
                }
            }
            return false;
        } catch (Exception unused) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("Exception occured while trying to find if network is blocked for the uid ");
            stringBuilder.append(uid);
            Log.e("KnoxVpnEngineService", stringBuilder.toString());
            // Any failure while scanning reports "not blocked" rather than throwing to the binder
            // caller.
            return false;
        }
    }


    @Override
    public void notifyToAddSystemService(String name, IBinder iBinder) {
    }


    public void notifyUserKeystoreUnlocked(int containerId) {
    }


    @Override
    public void onAdminAdded(int uid) {
        Log.d("KnoxVpnEngineService", "[onAdminAdded]");
    }


    @Override
    public void onAdminRemoved(int uid) {
        Log.d("KnoxVpnEngineService", "[onAdminRemoved]");
    }


    /**
     * The admin's uid is passed to handler message 19, so the cleanup runs asynchronously. A
     * failure to post it is ignored so admin removal is not held up.
     */
    @Override
    public void onPreAdminRemoval(int uid) {
        StringBuilder stringBuilder;
        Log.d("KnoxVpnEngineService", "[onPreAdminRemoval]");
        if (DBG) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("Admin has VPN Permission : Pre admin remove ");
            stringBuilder.append(uid);
            Log.d("KnoxVpnEngineService", stringBuilder.toString());
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", uid);
            sendMessageToHandler(19, bundle);
        } catch (Exception unused) {
            // ignored
        }
    }


    /**
     * Unlike removeAllPackagesFromVpn this entry point does not hold the instance lock.
     */
    @Override
    public EnterpriseResponseData<Integer> removeAllContainerPackagesFromVpn(KnoxVpnContext knoxVpnContext, int containerId, String profileName) {
        ContextInfo checkCallingUidPermission = checkCallingUidPermission(knoxVpnContext);
        // For non-legacy users adminId is overwritten with the verified caller uid, so a value
        // sent by the client is not used.
        if (!checkIfLegacyUser(knoxVpnContext.personaId)) {
            knoxVpnContext.adminId = checkCallingUidPermission.mCallerUid;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("removeAllContainerPackagesFromVpn : containerId value is ");
        stringBuilder.append(containerId);
        stringBuilder.append(" profileName value is ");
        stringBuilder.append(profileName);
        Log.d("KnoxVpnEngineService", stringBuilder.toString());
        EnterpriseResponseData enterpriseResponseData = new EnterpriseResponseData();
        enterpriseResponseData.setData(Integer.valueOf(-1));
        enterpriseResponseData.setStatus(1, -1);
        int removeAllContainerPackagesFromVpnValidation = this.mKnoxVpnApiValidation.removeAllContainerPackagesFromVpnValidation(knoxVpnContext, containerId, profileName);
        if (removeAllContainerPackagesFromVpnValidation == 100) {
            // knoxVpnContext is the caller's own object, so from here on the caller's
            // context carries the container id as personaId. removeAllPackages relies on this to
            // pick which package entries to remove.
            knoxVpnContext.personaId = containerId;
            return removeAllPackages(knoxVpnContext, profileName);
        }
        enterpriseResponseData.setData(Integer.valueOf(removeAllContainerPackagesFromVpnValidation));
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("removing all the container packages from vpn failed: The error code is ");
        stringBuilder2.append(removeAllContainerPackagesFromVpnValidation);
        Log.d("KnoxVpnEngineService", stringBuilder2.toString());
        // Only validation code 113 gets its own status code; any other failure keeps status (1,
        // -1) and returns the validation code as data.
        if (removeAllContainerPackagesFromVpnValidation == 113) {
            enterpriseResponseData.setStatus(1, 11);
        }
        return enterpriseResponseData;
    }


    /**
     * Removes every package of the container given by knoxVpnContext.personaId from the named
     * profile and from the database. It returns data 0 on success, 108 for an unknown profile, 110
     * when the vendor binder is missing and -1 on an exception. Callers hold the profile change
     * behind validation.
     */
    public EnterpriseResponseData<Integer> removeAllPackages(KnoxVpnContext knoxVpnContext, String profileName) {
        StringBuilder stringBuilder;
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("removeAllPackages : vpnContext.personaId value is ");
        stringBuilder2.append(knoxVpnContext.personaId);
        stringBuilder2.append(" profileName value is ");
        stringBuilder2.append(profileName);
        Log.d("KnoxVpnEngineService", stringBuilder2.toString());
        int containerId = knoxVpnContext.personaId;
        EnterpriseResponseData enterpriseResponseData = new EnterpriseResponseData();
        enterpriseResponseData.setData(Integer.valueOf(-1));
        enterpriseResponseData.setStatus(1, -1);
        try {
            Iterator iterator;
            VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(profileName);
            if (profileEntry == null) {
                enterpriseResponseData.setData(Integer.valueOf(108));
                Log.d("KnoxVpnEngineService", "Error while removing all the packages from vpn: The error code is 108");
                return enterpriseResponseData;
            }
            String personifiedName = this.mKnoxVpnHelper.getPersonifiedName(containerId, "ADD_ALL_PACKAGES");
            Iterator iterator2 = profileEntry.getPackageList().iterator();
            List miscRuleUids = new ArrayList();
            List removedUids = new ArrayList();
            while (iterator2.hasNext()) {
                VpnPackageInfo vpnPackageInfo = (VpnPackageInfo) iterator2.next();
                if (vpnPackageInfo.getCid() == containerId) {
                    String packageName = vpnPackageInfo.getPackageName();
                    String regularPackageName = this.mKnoxVpnHelper.getRegularPackageName(packageName);
                    int uid = vpnPackageInfo.getUid();
                    // The ADD_ALL_PACKAGES entry stands for the whole container, so its rules are
                    // removed over the container's uid range rather than for one uid.
                    if (packageName.equalsIgnoreCase(personifiedName)) {
                        removeAddAllPackageInfofromDatabase(profileName, containerId);
                        if (profileEntry.getActivateState() != 0) {
                            // ICMP unblocking and the AID_EXEMPT_LIST rules are undone only for
                            // container 0.
                            if (containerId == 0) {
                                blockIncomingICMPPackets(false);
                                for (int removeIpRulesForExemptedUid : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                    this.mFirewallHelper.removeIpRulesForExemptedUid(removeIpRulesForExemptedUid, 3);
                                    this.mFirewallHelper.removeExemptRulesForUid(removeIpRulesForExemptedUid);
                                }
                            }
                            this.mFirewallHelper.removeMiscRulesRange(containerId, profileEntry.getInterfaceName(), getVirtualInterfaceType(profileName));
                            this.mFirewallHelper.removeRangeRulesForFilteredPackages(profileEntry.getVendorPkgName(), profileEntry.getIpChainName(), containerId);
                            unsetDnsSystemProperty(profileName, this.mKnoxVpnHelper.startUid(containerId), this.mKnoxVpnHelper.stopUid(containerId));
                            updateProxyRules(2, profileName, getKnoxVpnHelperInstance().updateProxyList(containerId, true));
                            // The entry is removed through the iterator because removing from the
                            // list itself while iterating would throw
                            // ConcurrentModificationException.
                            iterator2.remove();
                            removeContainerFromExceptionList(profileName, containerId);
                        } else {
                            iterator2.remove();
                        }
                    } else {
                        boolean removePackagesFromDatabase = removePackagesFromDatabase(profileName, packageName);
                        stringBuilder = new StringBuilder();
                        stringBuilder.append("removeAllPackage is called, removing per-app packets from db ");
                        stringBuilder.append(removePackagesFromDatabase);
                        Log.d("KnoxVpnEngineService", stringBuilder.toString());
                        // A per-app package whose database removal fails stays in the list and
                        // keeps its firewall rules.
                        if (removePackagesFromDatabase) {
                            // removedUids collects every removed uid, but miscRuleUids only those of
                            // an active profile, because misc rules exist only while the profile
                            // is active.
                            removedUids.add(Integer.valueOf(uid));
                            if (profileEntry.getActivateState() != 0) {
                                miscRuleUids.add(Integer.valueOf(uid));
                                unsetDnsSystemProperty(profileName, uid, uid);
                                updateProxyRules(2, profileName, getKnoxVpnHelperInstance().updateProxyList(uid, false));
                                iterator2.remove();
                                removeUIDListFromExceptionList(profileName, containerId, uid, packageName);
                            } else {
                                iterator2.remove();
                            }
                        } else {
                            continue;
                        }
                    }
                }
            }
            // Misc rules and filter rules are removed in one batch per list after the loop, not
            // once per package.
            if (!miscRuleUids.isEmpty()) {
                this.mFirewallHelper.removeMiscRules(miscRuleUids, profileEntry.getInterfaceName(), getVirtualInterfaceType(profileName));
            }
            if (!removedUids.isEmpty()) {
                this.mFirewallHelper.removeRulesForFilteredPackages(profileEntry.getVendorPkgName(), profileEntry.getIpChainName(), removedUids);
            }
            for (Integer intValue : this.mKnoxVpnHelper.getuserIdForExemptedUids()) {
                if (intValue == containerId) {
                    this.mFirewallHelper.removeExemptRulesForDownloadManagerUid(this.mKnoxVpnHelper.getUIDForPackage(intValue, "com.android.providers.downloads"));
                }
            }
            iterator = profileEntry.getExemptPackageList().iterator();
            while (iterator.hasNext()) {
                Integer intValue2 = (Integer) iterator.next();
                // Only exempted uids that belong to this container are removed. Their rules are
                // cleared for modes 1, 2 and 3, and mode 1 is called without interface details.
                if (UserHandle.getUserId(intValue2.intValue()) == containerId) {
                    boolean removeExemptedListToDatabase = this.mKnoxVpnHelper.removeExemptedListToDatabase(profileName, intValue2.intValue());
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("removeAllPackages: removing from exempeted list ");
                    stringBuilder.append(removeExemptedListToDatabase);
                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                    if (removeExemptedListToDatabase) {
                        iterator.remove();
                        updateRulesToExemptUid(0, 1, intValue2.intValue(), 0, null, null);
                        updateRulesToExemptUid(0, 2, intValue2.intValue(), profileEntry.getInterfaceType(), profileEntry.getInterfaceName(), profileEntry.getDefaultInterface());
                        updateRulesToExemptUid(0, 3, intValue2.intValue(), profileEntry.getInterfaceType(), profileEntry.getInterfaceName(), profileEntry.getDefaultInterface());
                    }
                }
            }
            // A missing vendor binder returns 110 only after the database, firewall and list
            // changes above are already applied; none of them are rolled back.
            IKnoxVpnService binderInterfaceForProfile = getBinderInterfaceForProfile(profileName);
            if (binderInterfaceForProfile == null) {
                enterpriseResponseData.setData(Integer.valueOf(110));
                Log.d("KnoxVpnEngineService", "Error while removing all the packages from vpn: The error code is110");
                return enterpriseResponseData;
            }
            int packageCount = profileEntry.getPackageCount();
            profileEntry.getVpnConnectionType();
            // With no packages left on an active profile the vendor connection is stopped. A
            // failed or throwing stop is only audited and the call still reports success.
            if (packageCount <= 0 && profileEntry.getActivateState() == 1) {
                if (DBG) {
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("removeAllPackages: The profile is going to be stopped since no packages are present ");
                    stringBuilder3.append(profileName);
                    Log.d("KnoxVpnEngineService", stringBuilder3.toString());
                }
                try {
                    if (binderInterfaceForProfile.stopConnection(profileName) != 0) {
                        AuditLog.logAsUser(3, 5, false, Process.myPid(), "KnoxVpnEngineService", "Error occurred trying to stop vpn connection from profile " + profileName, knoxVpnContext.personaId);
                    } else {
                        AuditLog.logAsUser(5, 5, true, Process.myPid(), "KnoxVpnEngineService", "Connection with vpn vendor service stopped for profile " + profileName, knoxVpnContext.personaId);
                    }
                } catch (Exception unused) {
                    AuditLog.logAsUser(3, 5, false, Process.myPid(), "KnoxVpnEngineService", "Exception stopping connection for profile " + profileName + " after removing all packages", knoxVpnContext.personaId);
                }
            }
            refreshDomainInHashMap(profileName);
            updateNotification(profileName, containerId, false);
            Log.d("KnoxVpnEngineService", "removeAllPackages success: The error code is 0");
            enterpriseResponseData.setData(Integer.valueOf(0));
            enterpriseResponseData.setStatus(0, 0);
            AuditLog.logAsUser(5, 5, true, Process.myPid(), "KnoxVpnEngineService", "success while removing all packages from vpn for profile " + profileName, knoxVpnContext.personaId);
        } catch (Exception e) {
            StringBuilder stringBuilder4 = new StringBuilder();
            stringBuilder4.append("removeAllPackages failed: exception occured: The error code is -1");
            stringBuilder4.append(Log.getStackTraceString(e));
            Log.d("KnoxVpnEngineService", stringBuilder4.toString());
            AuditLog.logAsUser(3, 5, false, Process.myPid(), "KnoxVpnEngineService", "Exception while removing all packages from vpn for profile " + profileName, knoxVpnContext.personaId);
        }
        try {
            // Analytics is logged only on success. Its own failures are logged and never change
            // the returned result.
            if (((Integer) enterpriseResponseData.getData()).intValue() == 0) {
                stringBuilder2 = new StringBuilder();
                stringBuilder2.append("API:");
                // The API name comes from personaId, so a call through
                // removeAllContainerPackagesFromVpn, which set personaId to the container id, is
                // reported under that name. A call through removeAllPackagesFromVpn with a nonzero
                // personaId is reported the same way.
                if (knoxVpnContext.personaId == 0) {
                    stringBuilder2.append("removeAllPackagesFromVpn");
                } else {
                    stringBuilder2.append("removeAllContainerPackagesFromVpn");
                }
                this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, stringBuilder2.toString());
                setCommonProperties(this.mData, knoxVpnContext, profileName, -1);
                if (knoxVpnContext.personaId != 0) {
                    this.mData.setProperty("cid", knoxVpnContext.personaId);
                }
                KnoxAnalytics.log(this.mData);
            }
        } catch (Exception e2) {
            StringBuilder stringBuilder5 = new StringBuilder();
            stringBuilder5.append("Exception = ");
            stringBuilder5.append(Log.getStackTraceString(e2));
            Log.e("KnoxVpnEngineService", stringBuilder5.toString());
        }
        return enterpriseResponseData;
    }


    /**
     * Runs under the instance lock and passes personaId through unchanged; validation code 100
     * means the request passed.
     */
    @Override
    public EnterpriseResponseData<Integer> removeAllPackagesFromVpn(KnoxVpnContext knoxVpnContext, String profileName) {
        synchronized (this) {
            ContextInfo checkCallingUidPermission = checkCallingUidPermission(knoxVpnContext);
            if (!checkIfLegacyUser(knoxVpnContext.personaId)) {
                knoxVpnContext.adminId = checkCallingUidPermission.mCallerUid;
            }
            StringBuilder stringBuilder;
            if (DBG) {
                stringBuilder = new StringBuilder();
                stringBuilder.append("removeAllPackagesFromVpn: vpnContext.personaId value is ");
                stringBuilder.append(knoxVpnContext.personaId);
                stringBuilder.append("profileName value is ");
                stringBuilder.append(profileName);
                Log.d("KnoxVpnEngineService", stringBuilder.toString());
            }
            EnterpriseResponseData enterpriseResponseData = new EnterpriseResponseData();
            enterpriseResponseData.setData(Integer.valueOf(-1));
            enterpriseResponseData.setStatus(1, -1);
            int removeAllPackagesFromVpnValidation = this.mKnoxVpnApiValidation.removeAllPackagesFromVpnValidation(knoxVpnContext, profileName);
            if (removeAllPackagesFromVpnValidation == 100) {
                return removeAllPackages(knoxVpnContext, profileName);
            }
            enterpriseResponseData.setData(Integer.valueOf(removeAllPackagesFromVpnValidation));
            stringBuilder = new StringBuilder();
            stringBuilder.append("removing all the packages from vpn failed: The error code is ");
            stringBuilder.append(removeAllPackagesFromVpnValidation);
            Log.d("KnoxVpnEngineService", stringBuilder.toString());
            return enterpriseResponseData;
        }
    }


    @Override
    public EnterpriseResponseData<Integer> removeContainerPackagesFromVpn(KnoxVpnContext vpnContext, int containerId, String[] packageList, String profileName)
    {
        // Holds the service lock for the whole call, so profile entries, firewall rules and the
        // connection state are changed by one caller at a time.
        synchronized (this)
        {
            ContextInfo callerInfo = checkCallingUidPermission(vpnContext);
            // Unless the persona is a legacy user, the admin recorded in the context is replaced
            // with the verified caller uid.
            if (!checkIfLegacyUser(vpnContext.personaId)) {
                vpnContext.adminId = callerInfo.mCallerUid;
            }
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append("removeContainerPackagesFromVpn : containerId value is ");
            localStringBuilder.append(containerId);
            localStringBuilder.append(" profileName value is ");
            localStringBuilder.append(profileName);
            Log.d("KnoxVpnEngineService", localStringBuilder.toString());
            // Personified name of the all-packages marker; a list entry matching it
            // (case-insensitive) is skipped, not removed.
            String containerPkgName = this.mKnoxVpnHelper.getPersonifiedName(containerId, "ADD_ALL_PACKAGES");
            EnterpriseResponseData<Integer> response = new EnterpriseResponseData<Integer>();
            // Every early return keeps this failure data (-1) and failure status unless a later
            // step overwrites the data.
            response.setData(Integer.valueOf(-1));
            response.setStatus(1, -1);
            try
            {
                int retval = this.mKnoxVpnApiValidation.removeContainerPackagesFromVpnValidation(vpnContext, containerId, packageList, profileName);
                // Only 100 lets the removal go on; any other code is returned as the data.
                if (retval != 100)
                {
                    response.setData(Integer.valueOf(retval));
                    localStringBuilder = new StringBuilder();
                    localStringBuilder.append("Error occured while removing the container packages from vpn: The error code is ");
                    localStringBuilder.append(retval);
                    Log.d("KnoxVpnEngineService", localStringBuilder.toString());
                    // 113 is the only validation code that also changes the status reason, to 11.
                    if (retval == 113) {
                        response.setStatus(1, 11);
                    }
                    return response;
                }
                VpnProfileInfo vpnProfileInfo = this.vpnConfig.getProfileEntry(profileName);
                if (vpnProfileInfo == null)
                {
                    // The status stays at failure; only the data changes to 108.
                    response.setData(Integer.valueOf(108));
                    Log.d("KnoxVpnEngineService", "Error while removing the container packages from vpn: The error code is 108");
                    return response;
                }

                List<Integer> uidsToBeRemoved = new ArrayList<Integer>();
                List<Integer> filteredUids = new ArrayList<Integer>();
                for (String packageName : packageList)
                {
                    if (packageName.equalsIgnoreCase(containerPkgName)) {
                        continue;
                    }
                    String personifiedName = this.mKnoxVpnHelper.getPersonifiedName(containerId, packageName);
                    List<String> sharedUidsToBeRemoved = null;
                    // A false result means the package had no entry of its own, so removal falls
                    // back to the packages sharing its uid.
                    if (!removePackagesFromDatabase(profileName, personifiedName))
                    {
                        // Package has no own entry: look for the packages sharing its uid
                        String[] sharedUidPackages = null;
                        // The shared-uid lookup runs under the service's own identity; the finally
                        // block restores the caller's identity even if the lookup throws.
                        long token = Binder.clearCallingIdentity();
                        try
                        {
                            sharedUidPackages = getSharedUidPackges(new String[] { packageName }, containerId);
                        }
                        catch (Exception e)
                        {
                            // treated as having no shared uid packages
                        }
                        finally
                        {
                            Binder.restoreCallingIdentity(token);
                        }
                        // A package with neither its own entry nor shared-uid packages is skipped
                        // without any error.
                        if ((sharedUidPackages == null) || (sharedUidPackages.length <= 0)) {
                            continue;
                        }
                        sharedUidsToBeRemoved = new ArrayList<String>();
                        for (String sharedPackage : sharedUidPackages)
                        {
                            String sharedPersonifiedName = this.mKnoxVpnHelper.getPersonifiedName(containerId, sharedPackage);
                            // Only shared packages whose database entry was actually removed are
                            // torn down below.
                            if (removePackagesFromDatabase(profileName, sharedPersonifiedName)) {
                                sharedUidsToBeRemoved.add(sharedPersonifiedName);
                            }
                        }
                    }

                    if ((sharedUidsToBeRemoved != null) && (sharedUidsToBeRemoved.size() > 0))
                    {
                        for (String sharedName : sharedUidsToBeRemoved)
                        {
                            VpnPackageInfo vpnPackageInfo = vpnProfileInfo.getPackage(sharedName);
                            if (vpnPackageInfo == null) {
                                continue;
                            }
                            // Entries belonging to another container are left untouched.
                            if (vpnPackageInfo.getCid() != containerId) {
                                continue;
                            }
                            // filteredUids takes every matching uid, whatever the activation
                            // state; uidsToBeRemoved takes only uids of an activated profile.
                            filteredUids.add(Integer.valueOf(vpnPackageInfo.getUid()));
                            // For a profile that is not activated, only the entry is dropped;
                            // permission, DNS, proxy and exception-list cleanup runs only when it
                            // is activated.
                            if (vpnProfileInfo.getActivateState() == 0)
                            {
                                vpnProfileInfo.removePackageEntry(sharedName);
                                continue;
                            }
                            // The uid is read before removePackageEntry drops the entry it comes
                            // from.
                            int uid = vpnPackageInfo.getUid();
                            uidsToBeRemoved.add(Integer.valueOf(uid));
                            removePackagesFromPermissionCheckDb(uid);
                            unsetDnsSystemProperty(profileName, uid, uid);
                            updateProxyRules(2, profileName, getKnoxVpnHelperInstance().updateProxyList(uid, false));
                            vpnProfileInfo.removePackageEntry(sharedName);
                            removeUIDListFromExceptionList(profileName, containerId, uid, sharedName);
                        }
                    }
                    else
                    {
                        VpnPackageInfo vpnPackageInfo = vpnProfileInfo.getPackage(personifiedName);
                        if ((vpnPackageInfo != null) && (vpnPackageInfo.getCid() == containerId))
                        {
                            filteredUids.add(Integer.valueOf(vpnPackageInfo.getUid()));
                            if (vpnProfileInfo.getActivateState() == 0)
                            {
                                vpnProfileInfo.removePackageEntry(personifiedName);
                            }
                            else
                            {
                                int uid = vpnPackageInfo.getUid();
                                uidsToBeRemoved.add(Integer.valueOf(uid));
                                removePackagesFromPermissionCheckDb(uid);
                                unsetDnsSystemProperty(profileName, uid, uid);
                                updateProxyRules(2, profileName, getKnoxVpnHelperInstance().updateProxyList(uid, false));
                                vpnProfileInfo.removePackageEntry(personifiedName);
                                removeUIDListFromExceptionList(profileName, containerId, uid, personifiedName);
                            }
                        }
                    }
                }

                // Firewall rules are removed in one batch after the loop and run even when both
                // uid lists are empty.
                this.mFirewallHelper.removeMiscRules(uidsToBeRemoved, vpnProfileInfo.getInterfaceName(), getVirtualInterfaceType(profileName));
                this.mFirewallHelper.removeRulesForFilteredPackages(vpnProfileInfo.getVendorPkgName(), vpnProfileInfo.getIpChainName(), filteredUids);
                refreshDomainInHashMap(profileName);
                updateNotification(profileName, containerId, false);
                // Read after the loop, so this count reflects the removals just made.
                int pkgNum = vpnProfileInfo.getPackageCount();
                int connectionType = vpnProfileInfo.getVpnConnectionType();
                boolean processStopped = false;
                // The process check applies only to connection type 1; for other types only the
                // package count can stop the connection.
                if ((connectionType == 1) && (!this.mProcessManager.processRunCheck(vpnProfileInfo))) {
                    processStopped = true;
                }
                // Stop the connection once no package is left or the on-demand process is gone
                if (((pkgNum <= 0) || processStopped) && (vpnProfileInfo.getActivateState() == 1))
                {
                    try
                    {
                        IKnoxVpnService vpnService = getBinderInterfaceForProfile(profileName);
                        if (vpnService != null)
                        {
                            // A failed or throwing stop is only logged; the response is still
                            // reported as success.
                            int status = vpnService.stopConnection(profileName);
                            if (status != 0) {
                                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error occurred trying to stop vpn connection from profile " + profileName, vpnContext.personaId);
                            } else {
                                AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", "Connection with vpn vendor service stopped for profile " + profileName, vpnContext.personaId);
                            }
                            localStringBuilder = new StringBuilder();
                            localStringBuilder.append("stopping the vpn connection status for on-demand configuration after removing all the container packages ");
                            localStringBuilder.append(status);
                            Log.d("KnoxVpnEngineService", localStringBuilder.toString());
                        }
                    }
                    catch (Exception e)
                    {
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception stopping connection for profile " + profileName + " after removing all container packages", vpnContext.personaId);
                        localStringBuilder = new StringBuilder();
                        localStringBuilder.append("stopping the vpn connection failed for on-demand configuration after removing all the container packages ");
                        localStringBuilder.append(Log.getStackTraceString(e));
                        Log.d("KnoxVpnEngineService", localStringBuilder.toString());
                    }
                }
            }
            catch (Exception e)
            {
                localStringBuilder = new StringBuilder();
                localStringBuilder.append("Error occured while removing all container packages from vpn: exception occured: The error code is -1");
                localStringBuilder.append(Log.getStackTraceString(e));
                Log.d("KnoxVpnEngineService", localStringBuilder.toString());
                response.setData(Integer.valueOf(-1));
                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception while removing all container packages from vpn for profile " + profileName, vpnContext.personaId);
                return response;
            }

            Log.d("KnoxVpnEngineService", "removing all container packages from vpn is a success: The error code is 0");
            response.setData(Integer.valueOf(0));
            response.setStatus(0, 0);
            AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", "success while removing all the packages from vpn for profile " + profileName, vpnContext.personaId);
            try
            {
                // Always true at this point, since the data was just set to 0.
                if (response.getData().intValue() == 0)
                {
                    this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:removeContainerPackagesFromVpn");
                    setCommonProperties(this.mData, vpnContext, profileName, -1);
                    // Sorted, comma separated package list for analytics
                    Arrays.sort(packageList);
                    StringBuffer pkgBuffer = new StringBuffer(packageList[0]);
                    for (int i = 1; i < packageList.length; i++) {
                        // For example, {"b", "a"} is logged as "a,b".
                        pkgBuffer.append("," + packageList[i]);
                    }
                    this.mData.setProperty("pkgLst", pkgBuffer.toString());
                    this.mData.setProperty("cid", containerId);
                    KnoxAnalytics.log(this.mData);
                }
            }
            catch (Exception e)
            {
                Log.e("KnoxVpnEngineService", "Exception = " + Log.getStackTraceString(e));
            }
            return response;
        }
    }


    @Override
    public EnterpriseResponseData<Integer> removePackagesFromVpn(KnoxVpnContext knoxVpnContext, String[] packageList, String profileName) {
        EnterpriseResponseData<Integer> enterpriseResponseData;
        synchronized (this) {
            ContextInfo callerInfo = checkCallingUidPermission(knoxVpnContext);
            // For non-legacy personas the admin id supplied by the caller is replaced by the
            // verified calling uid.
            if (!checkIfLegacyUser(knoxVpnContext.personaId)) {
                knoxVpnContext.adminId = callerInfo.mCallerUid;
            }
            Log.d("KnoxVpnEngineService", "package is going to be removed from vpn for the profile " + profileName);
            StringBuilder removedPackages = new StringBuilder();
            int personaId = knoxVpnContext.getPersonaId();
            // This personified name is skipped in the loop below, so it is never removed by this
            // method.
            String personifiedName = this.mKnoxVpnHelper.getPersonifiedName(personaId, "ADD_ALL_PACKAGES");
            enterpriseResponseData = new EnterpriseResponseData<>();
            enterpriseResponseData.setData(2);
            enterpriseResponseData.setStatus(1, -1);
            try {
                int removePackagesFromVpnValidation = this.mKnoxVpnApiValidation.removePackagesFromVpnValidation(knoxVpnContext, packageList, profileName);
                // Any validation result other than 100 is returned to the caller unchanged as the
                // data.
                if (removePackagesFromVpnValidation != 100) {
                    enterpriseResponseData.setData(removePackagesFromVpnValidation);
                    Log.d("KnoxVpnEngineService", "Error occured while removing packages from vpn: The error code is " + removePackagesFromVpnValidation);
                } else {
                    VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(profileName);
                    if (profileEntry == null) {
                        enterpriseResponseData.setData(108);
                        Log.d("KnoxVpnEngineService", "Error while removing the packages from vpn: The error code is 108");
                    } else {
                        List<Integer> activeUids = new ArrayList<>();
                        List<Integer> filteredUids = new ArrayList<>();
                        int length = packageList.length;
                        for (int i = 0; i < length; i++) {
                            String packageName = packageList[i];
                            if (packageName.equalsIgnoreCase(personifiedName)) {
                                continue;
                            }
                            String personifiedName2 = this.mKnoxVpnHelper.getPersonifiedName(personaId, packageName);
                            ArrayList<String> sharedPackages = null;
                            // Only when the package itself is not removed from the database are
                            // its shared-uid packages tried; otherwise the else branch below
                            // handles the package alone.
                            if (!removePackagesFromDatabase(profileName, personifiedName2)) {
                                String[] sharedUidPackages = null;
                                // The lookup runs under this service's identity; the finally block
                                // restores the caller's identity even when the lookup throws.
                                long clearCallingIdentity = Binder.clearCallingIdentity();
                                try {
                                    sharedUidPackages = getSharedUidPackges(new String[]{packageName}, personaId);
                                } catch (Exception e) {
                                    // a failed shared uid lookup leaves this package untouched
                                } finally {
                                    Binder.restoreCallingIdentity(clearCallingIdentity);
                                }
                                // With no shared-uid packages there is nothing more to remove for
                                // this name, so it is skipped.
                                if (sharedUidPackages == null || sharedUidPackages.length <= 0) {
                                    continue;
                                }
                                sharedPackages = new ArrayList<>();
                                for (String sharedPackage : sharedUidPackages) {
                                    String personifiedName3 = this.mKnoxVpnHelper.getPersonifiedName(personaId, sharedPackage);
                                    // Only shared packages actually removed from the database go
                                    // on to rule cleanup.
                                    if (removePackagesFromDatabase(profileName, personifiedName3)) {
                                        sharedPackages.add(personifiedName3);
                                    }
                                }
                            }
                            if (sharedPackages != null && sharedPackages.size() > 0) {
                                Iterator<String> it = sharedPackages.iterator();
                                while (it.hasNext()) {
                                    String sharedPackageName = it.next();
                                    VpnPackageInfo packageInfo = profileEntry.getPackage(sharedPackageName);
                                    // Entries belonging to another persona id are left in the
                                    // profile.
                                    if (packageInfo != null && packageInfo.getCid() == personaId) {
                                        filteredUids.add(Integer.valueOf(packageInfo.getUid()));
                                        // For an inactive profile only the entry is dropped; DNS,
                                        // proxy, permission and exception-list cleanup happen only
                                        // while the profile is active.
                                        if (profileEntry.getActivateState() == 0) {
                                            profileEntry.removePackageEntry(sharedPackageName);
                                            removedPackages.append(sharedPackageName).append(", ");
                                        } else {
                                            // The uid is read from the package info before the
                                            // entry is removed from the profile.
                                            int uid = packageInfo.getUid();
                                            activeUids.add(Integer.valueOf(uid));
                                            removePackagesFromPermissionCheckDb(uid);
                                            unsetDnsSystemProperty(profileName, uid, uid);
                                            updateProxyRules(2, profileName, getKnoxVpnHelperInstance().updateProxyList(uid, false));
                                            profileEntry.removePackageEntry(sharedPackageName);
                                            removedPackages.append(sharedPackageName).append(", ");
                                            removeUIDListFromExceptionList(profileName, personaId, uid, sharedPackageName);
                                        }
                                    }
                                }
                            } else {
                                VpnPackageInfo packageInfo2 = profileEntry.getPackage(personifiedName2);
                                if (packageInfo2 != null && packageInfo2.getCid() == personaId) {
                                    filteredUids.add(Integer.valueOf(packageInfo2.getUid()));
                                    if (profileEntry.getActivateState() == 0) {
                                        profileEntry.removePackageEntry(personifiedName2);
                                        removedPackages.append(personifiedName2).append(", ");
                                    } else {
                                        int uid2 = packageInfo2.getUid();
                                        activeUids.add(Integer.valueOf(uid2));
                                        removePackagesFromPermissionCheckDb(uid2);
                                        unsetDnsSystemProperty(profileName, uid2, uid2);
                                        updateProxyRules(2, profileName, getKnoxVpnHelperInstance().updateProxyList(uid2, false));
                                        profileEntry.removePackageEntry(personifiedName2);
                                        removedPackages.append(personifiedName2).append(", ");
                                        removeUIDListFromExceptionList(profileName, personaId, uid2, personifiedName2);
                                    }
                                }
                            }
                        }
                        // Firewall rules are removed once for all uids collected in the loop,
                        // including when no package matched.
                        this.mFirewallHelper.removeMiscRules(activeUids, profileEntry.getInterfaceName(), getVirtualInterfaceType(profileName));
                        this.mFirewallHelper.removeRulesForFilteredPackages(profileEntry.getVendorPkgName(), profileEntry.getIpChainName(), filteredUids);
                        refreshDomainInHashMap(profileName);
                        updateNotification(profileName, personaId, false);
                        int packageCount = profileEntry.getPackageCount();
                        // The connection is stopped when no packages remain, or when the
                        // connection type is 1 and the process check fails, but only while the
                        // profile is active.
                        boolean stopNeeded = profileEntry.getVpnConnectionType() == 1 && !this.mProcessManager.processRunCheck(profileEntry);
                        if ((packageCount <= 0 || stopNeeded) && profileEntry.getActivateState() == 1) {
                            try {
                                IKnoxVpnService binderInterfaceForProfile = getBinderInterfaceForProfile(profileName);
                                if (binderInterfaceForProfile != null) {
                                    int stopConnection = binderInterfaceForProfile.stopConnection(profileName);
                                    // A nonzero stop result is only audited; the removal is still
                                    // reported as a success.
                                    if (stopConnection != 0) {
                                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error stopping connection for vpn profile " + profileName + ". Vendor service might not be running", knoxVpnContext.personaId);
                                    } else {
                                        AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", "Connection with vpn vendor service stopped for profile " + profileName + " after removing all the packages", knoxVpnContext.personaId);
                                    }
                                    Log.d("KnoxVpnEngineService", "stopping the vpn connection status for on-demand configuration after removing all the packages " + stopConnection);
                                }
                            } catch (Exception e) {
                                // A failure to stop the connection is only logged and audited; it
                                // does not change the result.
                                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception stopping connection for profile " + profileName + " after removing packages from vpn", knoxVpnContext.personaId);
                                Log.d("KnoxVpnEngineService", "stopping the vpn connection failed for on-demand configuration after removing all the packages " + Log.getStackTraceString(e));
                            }
                        }
                        Log.d("KnoxVpnEngineService", "removing packages from vpn is a success: The error code is 0");
                        // Success is reported once the loop finishes, even if none of the names
                        // matched an entry.
                        enterpriseResponseData.setData(0);
                        enterpriseResponseData.setStatus(0, 0);
                        try {
                            if (enterpriseResponseData.getData().intValue() == 0) {
                                this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:removePackagesFromVpn");
                                setCommonProperties(this.mData, knoxVpnContext, profileName, -1);
                                // This sorts the caller's array in place, e.g. {"b", "a"} becomes
                                // {"a", "b"} and is logged as "a,b". An empty array throws here;
                                // the catch below only logs it, so the success result stands.
                                Arrays.sort(packageList);
                                StringBuffer stringBuffer = new StringBuffer(packageList[0]);
                                for (int i2 = 1; i2 < packageList.length; i2++) {
                                    stringBuffer.append("," + packageList[i2]);
                                }
                                this.mData.setProperty("pkgLst", stringBuffer.toString());
                                KnoxAnalytics.log(this.mData);
                            }
                        } catch (Exception e2) {
                            Log.e("KnoxVpnEngineService", "Exception = " + Log.getStackTraceString(e2));
                        }
                        if (removedPackages.length() > 0) {
                            // Drops the trailing ", " separator, e.g. "p1, p2, " is logged as "p1,
                            // p2".
                            AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", removedPackages.subSequence(0, removedPackages.length() - 2).toString() + " removed from vpn for profile " + profileName, knoxVpnContext.personaId);
                        }
                    }
                }
            } catch (Exception e3) {
                // Any exception sets the data to -1; the status keeps whatever was last set.
                Log.d("KnoxVpnEngineService", "Error occured while removing packages from vpn: exception occured: The error code is -1" + Log.getStackTraceString(e3));
                enterpriseResponseData.setData(-1);
                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception while removing packages from vpn for profile " + profileName, knoxVpnContext.personaId);
            }
        }
        return enterpriseResponseData;
    }


    /**
     * Runs when the connection goes down. Nothing is done for an unknown profile or one with route
     * type 0.
     */
    protected void removeRulesAfterVpnDisconnected(Bundle bundle) {
        synchronized (this) {
            String string = bundle.getString("bundle_profile_name");
            Log.d("KnoxVpnEngineService", "vpn connection is down, going to remove the rules for the profile " + string);
            VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(string);
            if (profileEntry == null || profileEntry.getRouteType() == 0) {
                return;
            }
            handleChainingScenarioForStopConnection(string);
        }
    }


    @Override
    public EnterpriseResponseData<Integer> removeVpnProfile(KnoxVpnContext context, String profileName) {
        synchronized (this) {
            // Unless the persona is a legacy user, the adminId sent in the context is replaced by
            // the caller's uid. Validation then runs against the real caller.
            ContextInfo cInfo = checkCallingUidPermission(context);
            if (!checkIfLegacyUser(context.personaId)) {
                context.adminId = cInfo.mCallerUid;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("knox vpn profile is going to be removed : profileName value is ");
            stringBuilder.append(profileName);
            Log.d("KnoxVpnEngineService", stringBuilder.toString());
            // This is the failure default. Every early return keeps status (1, -1), with data set
            // to -1 or to the specific error code. Only the success path sets status (0, 0) and
            // data 0.
            EnterpriseResponseData<Integer> result = new EnterpriseResponseData();
            result.setData(Integer.valueOf(-1));
            result.setStatus(1, -1);
            int profileId;
            try {
                int apiValidationError = this.mKnoxVpnApiValidation.removeVpnProfileValidation(context, profileName);
                // 100 is the pass value of the validation. Any other value is handed back to the
                // caller as the data.
                if (apiValidationError != 100) {
                    result.setData(Integer.valueOf(apiValidationError));
                    StringBuilder stringBuilder5 = new StringBuilder();
                    stringBuilder5.append("Error occured while removing the vpn profile: The error code is ");
                    stringBuilder5.append(apiValidationError);
                    Log.d("KnoxVpnEngineService", stringBuilder5.toString());
                    int myPid = android.os.Process.myPid();
                    StringBuilder stringBuilder6 = new StringBuilder();
                    stringBuilder6.append("Error validating information from profile ");
                    stringBuilder6.append(profileName);
                    stringBuilder6.append(" before removing");
                    AuditLog.logAsUser(3, 5, false, myPid, "KnoxVpnEngineService", stringBuilder6.toString(), context.personaId);
                    return result;
                }
                // 110 is returned when no vendor binder is bound for the profile.
                IKnoxVpnService mService = getBinderInterfaceForProfile(profileName);
                if (mService == null) {
                    result.setData(Integer.valueOf(110));
                    Log.d("KnoxVpnEngineService", "Error occured while removing the vpn profile: The error code is 110");
                    return result;
                }
                VpnProfileInfo profileObject = this.vpnConfig.getProfileEntry(profileName);
                // Only a profile with activate state 1 needs its connection stopped first. The
                // code treats states 1 and 5 as states in which removal may go ahead.
                if (profileObject.getActivateState() == 1) {
                    int currentStateOfProfile = mService.getState(profileName);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("knox vpn profile is going to be removed: currentStateOfProfile value is ");
                    stringBuilder.append(currentStateOfProfile);
                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                    if (currentStateOfProfile != 1 && currentStateOfProfile != 5) {
                        int stopConnectionStatus = mService.stopConnection(profileName);
                        if (stopConnectionStatus != 0) {
                            int myPid = android.os.Process.myPid();
                            stringBuilder = new StringBuilder();
                            stringBuilder.append("Error occurred trying to stop vpn connection from profile ");
                            stringBuilder.append(profileName);
                            AuditLog.logAsUser(3, 5, false, myPid, "KnoxVpnEngineService", stringBuilder.toString(), context.personaId);
                        } else {
                            int myPid = android.os.Process.myPid();
                            stringBuilder = new StringBuilder();
                            stringBuilder.append("Connection with vpn vendor service stopped for profile ");
                            stringBuilder.append(profileName);
                            AuditLog.logAsUser(5, 5, true, myPid, "KnoxVpnEngineService", stringBuilder.toString(), context.personaId);
                        }
                        stringBuilder = new StringBuilder();
                        stringBuilder.append("knox vpn profile is going to be removed: stopConnectionStatus value is ");
                        stringBuilder.append(currentStateOfProfile);
                        Log.d("KnoxVpnEngineService", stringBuilder.toString());
                    }
                    // The state is read again because the stop result only goes to the audit log.
                    // Removal goes on only if the vendor now reports state 1 or 5; otherwise it
                    // returns 306.
                    int currentStateOfProfile2 = mService.getState(profileName);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("knox vpn profile is going to be removed: currentStateOfProfile after stopping the connection is ");
                    stringBuilder.append(currentStateOfProfile2);
                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                    if (currentStateOfProfile2 != 1 && currentStateOfProfile2 != 5) {
                        result.setData(Integer.valueOf(306));
                        Log.d("KnoxVpnEngineService", "Error occured while removing the vpn profile: The error code is 306");
                        int myPid = android.os.Process.myPid();
                        StringBuilder stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("Error occurred while removing vpn profile ");
                        stringBuilder2.append(profileName);
                        stringBuilder2.append(". Stop vpn connection before removing profile");
                        AuditLog.logAsUser(3, 5, false, myPid, "KnoxVpnEngineService", stringBuilder2.toString(), context.personaId);
                        return result;
                    }
                }
                // The profile id is captured before the entry is dropped, so the analytics record
                // below can still report it.
                profileId = profileObject.getProfileId();
                int removeConnectionStatus = mService.removeConnection(profileName);
                if (removeConnectionStatus != 0) {
                    result.setData(Integer.valueOf(102));
                    Log.d("KnoxVpnEngineService", "Error occured while removing the vpn profile: The error code is 102");
                    int myPid = android.os.Process.myPid();
                    StringBuilder stringBuilder4 = new StringBuilder();
                    stringBuilder4.append("Error received from vendor while removing vpn connection for profile ");
                    stringBuilder4.append(profileName);
                    AuditLog.logAsUser(3, 5, false, myPid, "KnoxVpnEngineService", stringBuilder4.toString(), context.personaId);
                    return result;
                }
                // The local map and DB entry are dropped only after the vendor reports 0 from
                // removeConnection. A vendor failure returns 102 and leaves the local entry in
                // place.
                removeProfileFromHashMapAndDB(profileName);
                stringBuilder = new StringBuilder();
                stringBuilder.append("knox vpn profile removal is a success: The error code is ");
                stringBuilder.append(removeConnectionStatus);
                Log.d("KnoxVpnEngineService", stringBuilder.toString());
                int myPid = android.os.Process.myPid();
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append("Vpn profile ");
                stringBuilder3.append(profileName);
                stringBuilder3.append(" successfully removed");
                AuditLog.logAsUser(5, 5, true, myPid, "KnoxVpnEngineService", stringBuilder3.toString(), context.personaId);
                result.setData(Integer.valueOf(removeConnectionStatus));
                result.setStatus(0, 0);
            } catch (Exception e) {
                StringBuilder stringBuilder7 = new StringBuilder();
                stringBuilder7.append("Error occured while removing the vpn profile: exception occured: The error code is -1");
                stringBuilder7.append(Log.getStackTraceString(e));
                Log.d("KnoxVpnEngineService", stringBuilder7.toString());
                int myPid = android.os.Process.myPid();
                StringBuilder stringBuilder8 = new StringBuilder();
                stringBuilder8.append("Exception occurred while removing vpn profile ");
                stringBuilder8.append(profileName);
                AuditLog.logAsUser(3, 5, false, myPid, "KnoxVpnEngineService", stringBuilder8.toString(), context.personaId);
                return result;
            }
            // Analytics runs in its own try, so a logging failure never changes the returned
            // result. Data is always 0 on reaching here, because every other outcome has already
            // returned.
            try {
                if (result.getData().intValue() == 0) {
                    this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:removeVpnProfile");
                    setCommonProperties(this.mData, context, profileName, profileId);
                    KnoxAnalytics.log(this.mData);
                }
            } catch (Exception e2) {
                StringBuilder stringBuilder9 = new StringBuilder();
                stringBuilder9.append("Exception = ");
                stringBuilder9.append(Log.getStackTraceString(e2));
                Log.e("KnoxVpnEngineService", stringBuilder9.toString());
            }
            return result;
        }
    }


    @Override
    public void removeVpnUidRanges(NetworkInfo vpnInfo) {
        synchronized (this) {
            if (vpnInfo != null) {
                // Only the system uid may tear down the rules.
                if (Binder.getCallingUid() == 1000) {
                    String mProfileName = NetworkInfoExt.getprofileName(vpnInfo);
                    VpnProfileInfo profileObject = this.vpnConfig.getProfileEntry(mProfileName);
                    if (profileObject == null) {
                        return;
                    }
                    // Route type 0 profiles have no uid range rules to tear down. Returning here
                    // also skips the analytics record.
                    if (profileObject.getRouteType() == 0) {
                        return;
                    }
                    // The connected time is in milliseconds. For example, a start of 1000 and a
                    // current time of 61000 logs vpnCt = 60000.
                    long mVpn = System.currentTimeMillis();
                    long mStartTime = profileObject.getVpnStartTime();
                    this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:removeVpnUidRanges");
                    this.mData.setProperty("vpnCt", mVpn - mStartTime);
                    this.mData.setProperty("vndrPkgN", profileObject.getVendorPkgName());
                    KnoxAnalytics.log(this.mData);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("removeVpnUidRanges:defaultInterface value to which the virual tunnel was added is ");
                    stringBuilder.append(profileObject.getDefaultInterface());
                    stringBuilder.append(" for the profile ");
                    stringBuilder.append(mProfileName);
                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                    this.mFirewallHelper.removeNatRules(profileObject.getInterfaceName(), getVirtualInterfaceType(mProfileName));
                    this.mFirewallHelper.removeIpRouteAndPolicyRules(profileObject.getInterfaceName(), getVirtualInterfaceType(mProfileName));
                    this.mFirewallHelper.removeRulesForNoUidPackets(profileObject.getInterfaceName(), profileObject.getInterfaceType(), profileObject.getIpChainName());
                    this.mFirewallHelper.removeRulesToAcceptIncomingPackets(profileObject.getInterfaceType(), profileObject.getInterfaceName());
                    this.mFirewallHelper.updateDropRulesForNoUidPackets(1, profileObject.getInterfaceName(), profileObject.getInterfaceAddress(), profileObject.getDefaultInterface(), profileObject.getV6InterfaceAddress());
                    // The checks are reference comparisons, not equals(). Proxy rules are removed
                    // unless the proxy server is the DEFAULT_PROXY_SERVER object itself and the
                    // PAC URL is the Uri.EMPTY instance itself.
                    if (!(profileObject.getProxyServer() == KnoxVpnConstants.DEFAULT_PROXY_SERVER && profileObject.getPacurl() == Uri.EMPTY)) {
                        // Builds the uid for app id 1002 inside the profile's user. For example,
                        // persona 10 gives 10 * 100000 + 1002 = 1001002. It must be the same uid
                        // the accept rules were added for, or the removal matches nothing.
                        int mVpnServiceUid = UserHandle.getUid(profileObject.getPersonaId(), 1002);
                        this.mFirewallHelper.removeRulesToAcceptProxyPackets(profileObject.getInterfaceType(), profileObject.getInterfaceName(), mVpnServiceUid);
                        if (profileObject.getProxyInfo() != null) {
                            this.mFirewallHelper.removeRulesToAllowAccessToLocalHostWithValidMark(profileObject.getInterfaceName(), profileObject.getProxyInfo().getPort(), profileObject.getInterfaceType());
                        }
                        // The PAC processor's interface is reset only for profiles still in
                        // activate state 1.
                        if (profileObject.getActivateState() == 1) {
                            getKnoxVpnPacProcessor().resetInterfaceName(mProfileName);
                        }
                    }
                    // The rules left behind depend on the activate state. State 0 flushes the
                    // profile's marking chain and misc rules. State 1 keeps the packages marked
                    // with BLOCK_APP_TRAFFIC after the tunnel rules are gone. Any other state adds
                    // or flushes nothing here.
                    switch (profileObject.getActivateState()) {
                        case 0:
                            this.mFirewallHelper.flushMarkingRulesForFilteredPackages(profileObject.getIpChainName());
                            removeMiscRulesForProfile(mProfileName);
                            break;
                        case 1:
                            this.mFirewallHelper.addMarkingRulesForFilteredPackages(KnoxVpnConstants.BLOCK_APP_TRAFFIC, profileObject.getIpChainName(), 3);
                            updateBlockingRules(mProfileName);
                            break;
                        default:
                            break;
                    }
                    // Keep this after the rule removals above. They all read the interface name,
                    // type and addresses from this same profile entry.
                    resetInterfaceParameter(mProfileName);
                    return;
                }
            }
        }
    }


    @Override
    public EnterpriseResponseData setAutoRetryOnConnectionError(KnoxVpnContext context, String profileName, boolean enable) {
        int adminUid;
        ContextInfo cInfo = checkCallingUidPermission(context);
        if (!checkIfLegacyUser(context.personaId)) {
            context.adminId = cInfo.mCallerUid;
        }
        EnterpriseResponseData result = new EnterpriseResponseData();
        result.setData(Boolean.valueOf(false));
        result.setStatus(1, -1);
        if (context == null) {
            if (DBG) {
                Log.e("KnoxVpnEngineService", "setAutoRetryOnConnectionError : vpnContext is null");
            }
            return result;
        }
        adminUid = context.adminId;
        try {
            // A null profile name falls through with the failure default, data false and status
            // (1, -1), and logs no analytics.
            if (profileName != null) {
                // Zero means admin and vendor checks passed. Any other value returns the result as
                // that check left it.
                adminUid = validateAdminAndVendorForProfile(context, profileName, result);
                if (adminUid != 0) {
                    return result;
                }
                IKnoxVpnService mService = getBinderInterfaceForProfile(profileName);
                if (mService == null) {
                    Log.e("KnoxVpnEngineService", "setAutoRetryOnConnectionError : VPN Service not started");
                    return result;
                }
                boolean success = mService.setAutoRetryOnConnectionError(profileName, enable);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("setAutoRetryOnConnectionError : success = ");
                stringBuilder.append(success);
                Log.d("KnoxVpnEngineService", stringBuilder.toString());
                result.setData(Boolean.valueOf(success));
                // Status (0, 0) means the vendor call was made. The data carries the vendor's own
                // true or false, and analytics is logged only when it is true.
                result.setStatus(0, 0);
            }
        } catch (Exception e) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("setAutoRetryOnConnectionError : Failure at ");
            stringBuilder2.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", stringBuilder2.toString());
            // An exception yields null rather than the failure result, so Binder callers must
            // handle a null response. The setters below follow the same rule.
            return null;
        }
        try {
            if (((Boolean) result.getData()).booleanValue()) {
                this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:setAutoRetryOnConnectionError");
                setCommonProperties(this.mData, context, profileName, -1);
                this.mData.setProperty("enb", enable);
                KnoxAnalytics.log(this.mData);
            }
        } catch (Exception e2) {
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("Exception = ");
            stringBuilder3.append(Log.getStackTraceString(e2));
            Log.e("KnoxVpnEngineService", stringBuilder3.toString());
        }
        return result;
    }


    @Override
    public EnterpriseResponseData<Boolean> setCACertificate(KnoxVpnContext context, String profileName, byte[] caCertificate) {
        int adminUid;
        ContextInfo cInfo = checkCallingUidPermission(context);
        if (!checkIfLegacyUser(context.personaId)) {
            context.adminId = cInfo.mCallerUid;
        }
        EnterpriseResponseData<Boolean> result = new EnterpriseResponseData();
        result.setData(Boolean.valueOf(false));
        result.setStatus(1, -1);
        try {
            // Unlike the other setters, a null profile name is not screened here. It goes straight
            // to validation.
            adminUid = validateAdminAndVendorForProfile(context, profileName, result);
            if (adminUid != 0) {
                return result;
            }
            IKnoxVpnService mService = getBinderInterfaceForProfile(profileName);
            if (mService == null) {
                Log.e("KnoxVpnEngineService", "setting CACertificate : Service is not started");
                return result;
            }
            boolean success = mService.setCACertificate(profileName, caCertificate);
            result.setData(Boolean.valueOf(success));
            result.setStatus(0, 0);
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("setting CACertificate : Failure at ");
            stringBuilder.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", stringBuilder.toString());
            return null;
        }
        try {
            if (result.getData().booleanValue()) {
                this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:setCACertificate");
                setCommonProperties(this.mData, context, profileName, -1);
                KnoxAnalytics.log(this.mData);
            }
        } catch (Exception e2) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Exception = ");
            stringBuilder2.append(Log.getStackTraceString(e2));
            Log.e("KnoxVpnEngineService", stringBuilder2.toString());
        }
        return result;
    }


    @Override
    public void setDnsPropertyForNetwork(NetworkInfo vpnInfo) {
        if (vpnInfo == null) {
            return;
        }
        if (Binder.getCallingUid() != 1000) {
            return;
        }
        String profileName = NetworkInfoExt.getprofileName(vpnInfo);
        VpnProfileInfo profileObject = this.vpnConfig.getProfileEntry(profileName);
        if (profileObject == null) {
            return;
        }
        if (profileObject.getRouteType() == 0) {
            return;
        }
        if (profileObject.getActivateState() == 0) {
            return;
        }
        String tunnelIface = NetworkInfoExt.getKnoxInterfaceName(vpnInfo);
        if (tunnelIface == null) {
            return;
        }
        for (VpnPackageInfo vpnPackageInfo : profileObject.getPackageList()) {
            if (this.mKnoxVpnHelper.isPackageForAddAllPackages(vpnPackageInfo)) {
                // Covers the whole uid range of the container.
                int containerId = this.mKnoxVpnHelper.getContainerIdFromPackageName(vpnPackageInfo.getPackageName());
                int startUid = this.mKnoxVpnHelper.startUid(containerId);
                setDnsSystemProperty(profileName, startUid, this.mKnoxVpnHelper.stopUid(containerId), tunnelIface);
            } else {
                // A single package maps to the one-uid range [uid, uid].
                int uid = vpnPackageInfo.getUid();
                setDnsSystemProperty(profileName, uid, uid, tunnelIface);
            }
        }
    }


    /**
     * An unknown profile name is ignored. There is no caller uid check in this method.
     */
    public void setInitialTimeToTunnelEstablishment(String profileName, long vpnStartTime) {
        VpnProfileInfo profileObject = this.vpnConfig.getProfileEntry(profileName);
        if (profileObject == null) {
            return;
        }
        profileObject.setVpnStartTimeToConnect(vpnStartTime);
    }


    @Override
    public EnterpriseResponseData setServerCertValidationUserAcceptanceCriteria(KnoxVpnContext context, String profileName, boolean enable, List issuerList, int timePeriodInMinutes) {
        int adminUid;
        ContextInfo cInfo = checkCallingUidPermission(context);
        if (!checkIfLegacyUser(context.personaId)) {
            context.adminId = cInfo.mCallerUid;
        }
        EnterpriseResponseData result = new EnterpriseResponseData();
        result.setData(Boolean.valueOf(false));
        result.setStatus(1, -1);
        try {
            if (profileName != null) {
                adminUid = validateAdminAndVendorForProfile(context, profileName, result);
                if (adminUid != 0) {
                    return result;
                }
                IKnoxVpnService mService = getBinderInterfaceForProfile(profileName);
                if (mService == null) {
                    Log.e("KnoxVpnEngineService", "setting server cert validation : VPN Service not started");
                    return result;
                }
                boolean success = mService.setServerCertValidationUserAcceptanceCriteria(profileName, enable, issuerList, timePeriodInMinutes);
                result.setData(Boolean.valueOf(success));
                result.setStatus(0, 0);
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("setting server cert validation : Failure at ");
            stringBuilder.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", stringBuilder.toString());
            return null;
        }
        try {
            if (((Boolean) result.getData()).booleanValue()) {
                this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:setServerCertValidationUserAcceptanceCriteria");
                setCommonProperties(this.mData, context, profileName, -1);
                this.mData.setProperty("enb", enable);
                // Comma separated list of the acceptance conditions.
                StringBuffer certCndt = new StringBuffer(String.valueOf(issuerList.get(0)));
                for (int i3 = 1; i3 < issuerList.size(); i3++) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(",");
                    stringBuilder2.append(String.valueOf(issuerList.get(i3)));
                    certCndt.append(stringBuilder2.toString());
                }
                this.mData.setProperty("cndt", certCndt.toString());
                this.mData.setProperty("fq", timePeriodInMinutes);
                KnoxAnalytics.log(this.mData);
            }
        } catch (Exception e2) {
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("Exception = ");
            stringBuilder3.append(Log.getStackTraceString(e2));
            Log.e("KnoxVpnEngineService", stringBuilder3.toString());
        }
        return result;
    }


    @Override
    public EnterpriseResponseData<Boolean> setUserCertificate(KnoxVpnContext context, String profileName, byte[] pcks12KeyStore, String pkcs12Password) {
        synchronized (this) {
            int adminUid;
            ContextInfo cInfo = checkCallingUidPermission(context);
            if (!checkIfLegacyUser(context.personaId)) {
                context.adminId = cInfo.mCallerUid;
            }
            EnterpriseResponseData<Boolean> result = new EnterpriseResponseData();
            result.setData(Boolean.valueOf(false));
            result.setStatus(1, -1);
            try {
                if (profileName != null) {
                    adminUid = validateAdminAndVendorForProfile(context, profileName, result);
                    if (adminUid != 0) {
                        return result;
                    }
                    IKnoxVpnService mService = getBinderInterfaceForProfile(profileName);
                    if (mService == null) {
                        Log.e("KnoxVpnEngineService", "setting user certificate : VPN Service not started");
                        return result;
                    }
                    boolean success = mService.setUserCertificate(profileName, pcks12KeyStore, pkcs12Password);
                    result.setData(Boolean.valueOf(success));
                    result.setStatus(0, 0);
                }
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("setting user certificate : Failure at ");
                stringBuilder.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", stringBuilder.toString());
                return null;
            }
            try {
                if (result.getData().booleanValue()) {
                    this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:setUserCertificate");
                    setCommonProperties(this.mData, context, profileName, -1);
                    KnoxAnalytics.log(this.mData);
                }
            } catch (Exception e2) {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("Exception = ");
                stringBuilder2.append(Log.getStackTraceString(e2));
                Log.e("KnoxVpnEngineService", stringBuilder2.toString());
            }
            return result;
        }
    }


    /**
     * Sets the mode of operation for the profile
     *
     * @param mode - mode of operation
     */
    @Override
    public EnterpriseResponseData<Integer> setVpnModeOfOperation(KnoxVpnContext kvcontext, String profileName, int mode) {
        synchronized (this) {
            ContextInfo mContextInfo = checkCallingUidPermission(kvcontext);
            // For non-legacy personas, the caller-supplied adminId is replaced by the calling uid
            // before validation uses it.
            if (!checkIfLegacyUser(kvcontext.personaId)) {
                kvcontext.adminId = mContextInfo.mCallerUid;
            }

            EnterpriseResponseData<Integer> response = new EnterpriseResponseData<Integer>();
            // These defaults mean any early return or caught exception reports failure. Only a
            // completed vendor call replaces them.
            response.setData(-1);
            response.setStatus(1, -1);

            try {
                int errorCode = mKnoxVpnApiValidation.setVpnModeOfOperationValidation(kvcontext, profileName, mode);

                // 100 means the validation passed
                if (errorCode != 100) {
                    response.setData(errorCode);
                    StringBuilder sb = new StringBuilder();
                    sb.append("setting the mode of operation for the profile has failed:");
                    sb.append("The error code is ");
                    sb.append(errorCode);
                    Log.d("KnoxVpnEngineService", sb.toString());
                    return response;
                }
                IKnoxVpnService service = getBinderInterfaceForProfile(profileName);
                if (service == null) {
                    // 110 is placed in the data when no vendor binder exists for the profile. The
                    // status stays at the failure default.
                    response.setData(110);
                    Log.d("KnoxVpnEngineService", "setting the mode of operation for the profile has failed: The error code is 110");
                    return response;
                }
                int setMode = service.setVpnModeOfOperation(profileName, mode);
                StringBuilder sb = new StringBuilder();
                sb.append("setVpnModeOfOperation : profileName = ");
                sb.append(profileName);
                sb.append(" :setMode = ");
                sb.append(setMode);
                Log.d("KnoxVpnEngineService", sb.toString());

                response.setData(setMode);
                response.setStatus(0, 0);
            } catch (Exception e) {
                // The stack trace is logged only on dev builds. The response keeps its failure
                // defaults either way.
                if (DBG) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("setting vpn mode : Failure at ");
                    sb.append(Log.getStackTraceString(e));
                    Log.e("KnoxVpnEngineService", sb.toString());
                }
            }
            // A separate try block, so an analytics failure can't change the response already
            // built.
            try {
                // Analytics are sent only when the vendor returned 0. The defaults (-1) and the
                // validation or 110 codes never reach this.
                if (response.getData() == 0) {
                    mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:" + "setVpnModeOfOperation");
                    setCommonProperties(mData, kvcontext, profileName, -1);
                    mData.setProperty("vpnMd", mode);
                    KnoxAnalytics.log(mData);
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception = ");
                sb.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sb.toString());
            }
            return response;
        }
    }


    /**
     * Shows the EULA toast for ONS VPN
     */

    @Override
    public void showToastVpnEULA() {
        Log.d("KnoxVpnEngineService", "Show EULA Toast for ONS- START");
        // The text is taken from a framework resource id and sent to mHandler.
        String toastToShowForEULA = mContext.getString(17040534);
        Message msg = new Message();
        Bundle msgBundle = new Bundle();
        // The handler for what 32 reads the toast text from the "message" key.
        msgBundle.putString("message", toastToShowForEULA);
        msg.setData(msgBundle);
        msg.what = 32;
        mHandler.sendMessage(msg);
        Log.d("KnoxVpnEngineService", "Show EULA Toast for ONS - END");
    }


    @Override
    public EnterpriseResponseData<Integer> startConnection(KnoxVpnContext kvcontext, String profileName) {
        // Start, stop and mode changes all lock this instance, so they never interleave for any
        // profile.
        synchronized (this) {
            ContextInfo mContextInfo = checkCallingUidPermission(kvcontext);
            if (!checkIfLegacyUser(kvcontext.personaId)) {
                kvcontext.adminId = mContextInfo.mCallerUid;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("knox vpn profile is going to be started for the profile ");
            sb.append(profileName);
            Log.d("KnoxVpnEngineService", sb.toString());

            EnterpriseResponseData<Integer> response = new EnterpriseResponseData<Integer>();

            response.setData(-1);
            response.setStatus(1, -1);

            // The profile is looked up before admin and vendor validation. An unknown profile
            // returns the default failure response with no audit log.
            VpnProfileInfo mProfileInfo = vpnConfig.getProfileEntry(profileName);

            if (mProfileInfo == null) {
                return response;
            }
            try {
                // The response is passed in and may be filled by the check. Any non-zero result is
                // then reported as status reason 8.
                int errorCode = validateAdminAndVendorForProfile(kvcontext, profileName, response);
                if (errorCode != 0) {
                    response.setStatus(1, 8);
                    int currentPIDKVM = android.os.Process.myPid();
                    StringBuilder kvmSB = new StringBuilder();
                    kvmSB.append("Error while validating admin and vendor for profile ");
                    kvmSB.append(profileName);
                    AuditLog.logAsUser(3, 5,
                            false, currentPIDKVM, "KnoxVpnEngineService", kvmSB.toString(), kvcontext.personaId);
                    return response;
                }
                IKnoxVpnService service = getBinderInterfaceForProfile(profileName);
                if (service == null) {
                    Log.e("KnoxVpnEngineService", "starting vpn connection : Melletra Service is not started");
                    return null;
                }

                // The profile's activate state and connection type are read from the stored entry,
                // not from the vendor service.
                int loadState = getVPNTransitionState(profileName);
                int initiateEnable = mProfileInfo.getActivateState();
                int connectionType = mProfileInfo.getVpnConnectionType();

                boolean mIsNotAllowed = false;
                boolean mIsAlwaysOnEnabled = (connectionType == 0) ? true : false;
                // On-demand only counts for connection type 1, and only when processRunCheck
                // accepts the profile. Other types leave it false.
                boolean mIsOndemandEnabled = (connectionType == 1)
                        ? mProcessManager.processRunCheck(mProfileInfo)
                        : false;
                // A connection may only be started from states 1, 5 and -1 of an activated profile
                if (!((loadState == 1) || (loadState == 5)
                        || (loadState == -1)) || (initiateEnable == 0)) {
                    mIsNotAllowed = true;
                }
                if (mIsNotAllowed) {
                    StringBuilder sbx = new StringBuilder();
                    sbx.append("not allowd state for starting a vpn : profileName = ");
                    sbx.append(profileName);
                    sbx.append(": state = ");
                    sbx.append(loadState);
                    Log.d("KnoxVpnEngineService", sbx.toString());
                    int currentPIDKVM = android.os.Process.myPid();
                    StringBuilder kvmSB = new StringBuilder();
                    kvmSB.append("Not allowed to start connection for profile ");
                    kvmSB.append(profileName);
                    kvmSB.append(". Check vpn and profile status");
                    AuditLog.logAsUser(3, 5,
                            false, currentPIDKVM, "KnoxVpnEngineService", kvmSB.toString(), kvcontext.personaId);
                    response.setStatus(1, 12);
                    return response;
                }
                if (DBG) {
                    StringBuilder sbx = new StringBuilder();
                    sbx.append("keepOn =  ");
                    sbx.append(mIsAlwaysOnEnabled);
                    sbx.append(" / onDemand = ");
                    sbx.append(mIsOndemandEnabled);
                    Log.d("KnoxVpnEngineService", sbx.toString());
                }
                // If neither always-on nor on-demand applies, no start is attempted. The response
                // keeps its -1 defaults, but execution still reaches the success audit entry
                // below.
                if ((mIsAlwaysOnEnabled) || (mIsOndemandEnabled)) {
                    int status = service.startConnection(profileName);
                    response.setData(status);
                    // The overall status is success whenever the vendor call returns. The vendor's
                    // own result, zero or not, is passed back in the data.
                    response.setStatus(0, 0);
                    if (status != 0) {
                        // Add Audit Log on error trying to start vpn connection
                        int currentPID = android.os.Process.myPid();
                        StringBuilder sbAuditLog = new StringBuilder();
                        sbAuditLog.append("Error trying to start vpn connection for profile ");
                        sbAuditLog.append(profileName);
                        AuditLog.logAsUser(3, 5,
                                false, currentPID, "KnoxVpnEngineService", sbAuditLog.toString(), kvcontext.personaId);
                    } else {
                        // Add Audit Log on success start vpn connection
                        int currentPID = android.os.Process.myPid();
                        StringBuilder sbAuditLog = new StringBuilder();
                        sbAuditLog.append("Connection established for vpn profile ");
                        sbAuditLog.append(profileName);
                        AuditLog.logAsUser(5, 5,
                                true, currentPID, "KnoxVpnEngineService", sbAuditLog.toString(), kvcontext.personaId);
                    }
                }
            } catch (Exception e) {
                StringBuilder sbx = new StringBuilder();
                sbx.append("starting vpn connection : Failure at ");
                sbx.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sbx.toString());
                // Add Audit Log on error starting connection for profile
                int currentPIDKVM = android.os.Process.myPid();
                StringBuilder kvmSB = new StringBuilder();
                kvmSB.append("Exception starting connection for profile ");
                kvmSB.append(profileName);
                AuditLog.logAsUser(3, 5,
                        false, currentPIDKVM, "KnoxVpnEngineService", kvmSB.toString(), kvcontext.personaId);
                return null;
            }
            // Add Audit Log on vpn connection established for profile

            int currentPIDKVM = android.os.Process.myPid();
            StringBuilder kvmSB = new StringBuilder();
            kvmSB.append("Vpn connection established for profile ");
            kvmSB.append(profileName);
            AuditLog.logAsUser(5, 5,
                    true, currentPIDKVM, "KnoxVpnEngineService", kvmSB.toString(), kvcontext.personaId);
            return response;

        }
    }


    /**
     * Applies firewall, DNS and proxy handling for a list of uids, according to the profile's
     * transition state. It returns 0 on success, 108 for an unknown profile, 502 when chaining is
     * set but checkChainingStatus is 0, 301 when the profile isn't activated, and -1 for a bad
     * state, a missing interface or an exception.
     */
    protected int startVpnForPerApplication(String profileName, List<Integer> uidList, boolean fireCallBack) {
        int mReturn = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("startVpnForPerApplication: profileName value is ");
        sb.append(profileName);

        Log.d("KnoxVpnEngineService", sb.toString());
        try {
            VpnProfileInfo mProfileInfo = vpnConfig.getProfileEntry(profileName);
            if (mProfileInfo == null) {
                return 108;
            }

            // Chaining is checked before the activate state. A profile that fails both returns
            // 502, not 301.
            int chainingFeature = mKnoxVpnHelper.checkIfProfileHasChainingFeature(profileName);
            if (chainingFeature == 1 && checkChainingStatus(profileName) == 0) {
                return 502;
            }

            int initiateEnable = mProfileInfo.getActivateState();
            if (initiateEnable == 0) {
                return 301;
            }
            int loadState = getVPNTransitionState(profileName);
            switch (loadState) {
                // State 4 is the only branch that has an interface name. Here rules are bound to
                // it, and DNS and proxy are set per uid.
                case 4:
                    String mInterfaceValue = mProfileInfo.getInterfaceName();
                    if (DBG) {
                        StringBuilder sbx = new StringBuilder();
                        sbx.append("startVpnForPackage: for connected state profileName value is ");
                        sbx.append(profileName);
                        sbx.append("interfaceValue value is ");
                        sbx.append(mInterfaceValue);
                        Log.d("KnoxVpnEngineService", sbx.toString());
                    }
                    if (mInterfaceValue != null) {
                        mFirewallHelper.addMiscRules(uidList, mProfileInfo.getInterfaceName(),
                                getVirtualInterfaceType(profileName));
                        // An empty uid list adds no DNS or proxy entries here.
                        for (int mUid : uidList) {
                            // The same uid is passed as both range ends, giving a one-uid range.
                            setDnsSystemProperty(profileName, mUid, mUid, mInterfaceValue);
                            updateProxyRules(3, profileName,
                                    getKnoxVpnHelperInstance().updateProxyList(mUid, false));
                        }
                    } else {
                        // With no interface in state 4, nothing is applied and -1 is returned.
                        return -1;
                    }
                    break;
                case 2:
                    mFirewallHelper.addMiscRules(uidList, null, getVirtualInterfaceType(profileName));
                    break;
                case 3:
                    mFirewallHelper.addMiscRules(uidList, null, getVirtualInterfaceType(profileName));
                    break;
                // These are the same states from which startConnection may start a profile. Rules
                // are added without an interface, and the profile is started only when
                // fireCallBack is true.
                case -1:
                case 1:
                case 5:
                    if (DBG) {
                        StringBuilder sbx = new StringBuilder();
                        sbx.append("startVpnForPackage: ");
                        sbx.append("profileName : ");
                        sbx.append(profileName);
                        Log.d("KnoxVpnEngineService", sbx.toString());
                    }
                    mFirewallHelper.addMiscRules(uidList, null, getVirtualInterfaceType(profileName));
                    if (fireCallBack) {
                        startVpnProfile(profileName);
                    }
                    break;
                default:
                    Log.e("KnoxVpnEngineService", "startVpnForPackage : VPN State not valid");
                    return -1;
            }
            return mReturn;
        } catch (Exception e) {
            StringBuilder sbx = new StringBuilder();
            sbx.append("startVpnForPackage: ");
            sbx.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sbx.toString());
        }
        return -1;
    }


    /**
     * The container counterpart of startVpnForPerApplication. It uses the same return codes and
     * state handling, but works on the container's uid range instead of a uid list.
     */
    protected int startVpnForUserwideVpn(String profileName, int containerId, boolean fireCallBack) {
        int mReturn = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("startVpnForPackage: profileName value is ");
        sb.append(profileName);
        sb.append(" container id value is ");
        sb.append(containerId);
        Log.d("KnoxVpnEngineService", sb.toString());

        try {
            VpnProfileInfo mProfileInfo = vpnConfig.getProfileEntry(profileName);
            if (mProfileInfo == null) {
                return 108;
            }

            int chainingFeature = mKnoxVpnHelper.checkIfProfileHasChainingFeature(profileName);
            if (chainingFeature == 1 && checkChainingStatus(profileName) == 0) {
                return 502;
            }

            int initiateEnable = mProfileInfo.getActivateState();
            if (initiateEnable == 0) {
                return 301;
            }
            // Runs before the state switch, so the exception-list entry is added for every state,
            // including the default branch that returns -1 without adding firewall rules.
            addUIDListToExceptionList(profileName, containerId, -2,
                    profileName);
            int loadState = getVPNTransitionState(profileName);
            switch (loadState) {
                case 4:
                    String mInterfaceValue = mProfileInfo.getInterfaceName();
                    if (DBG) {
                        StringBuilder sbx = new StringBuilder();
                        sbx.append("startVpnForPackage: for connected state profileName value is ");
                        sbx.append(profileName);
                        sbx.append("interfaceValue value is ");
                        sbx.append(mInterfaceValue);
                        Log.d("KnoxVpnEngineService", sbx.toString());
                    }
                    if (mInterfaceValue != null) {
                        mFirewallHelper.addMiscRulesRange(containerId, mInterfaceValue,
                                getVirtualInterfaceType(profileName));
                        // DNS covers the whole container, from its start uid to its stop uid.
                        setDnsSystemProperty(profileName, mKnoxVpnHelper.startUid(containerId),
                                mKnoxVpnHelper.stopUid(containerId), mInterfaceValue);
                        // Proxy rules are passed the container id with true, where the per-app
                        // path passes a single uid with false.
                        updateProxyRules(3, profileName,
                                getKnoxVpnHelperInstance().updateProxyList(containerId, true));
                    } else {
                        return -1;
                    }
                    break;
                case 2:
                    mFirewallHelper.addMiscRulesRange(containerId, null, getVirtualInterfaceType(profileName));
                    break;
                case 3:
                    mFirewallHelper.addMiscRulesRange(containerId, null, getVirtualInterfaceType(profileName));
                    break;
                case -1:
                case 1:
                case 5:
                    if (DBG) {
                        StringBuilder sbx = new StringBuilder();
                        sbx.append("startVpnForPackage: ");
                        sbx.append("profileName : ");
                        sbx.append(profileName);
                        Log.d("KnoxVpnEngineService", sbx.toString());
                    }
                    mFirewallHelper.addMiscRulesRange(containerId, null, getVirtualInterfaceType(profileName));
                    // When fireCallBack is false, only firewall rules are set and the profile is
                    // not started.
                    if (fireCallBack) {
                        startVpnProfile(profileName);
                    }
                    break;
                default:
                    Log.e("KnoxVpnEngineService", "startVpnForPackage : VPN State not valid");
                    return -1;
            }
            return mReturn;
        } catch (Exception e) {
            StringBuilder sbx = new StringBuilder();
            sbx.append("startVpnForPackage: ");
            sbx.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sbx.toString());
        }
        return -1;
    }


    @Override
    public EnterpriseResponseData<Integer> stopConnection(KnoxVpnContext kvContext, String profileName) {
        synchronized (this) {
            ContextInfo mContextInfo = checkCallingUidPermission(kvContext);
            if (!checkIfLegacyUser(kvContext.personaId)) {
                kvContext.adminId = mContextInfo.mCallerUid;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("knox vpn profile is going to be stopped for the profile ");
            sb.append(profileName);
            Log.d("KnoxVpnEngineService", sb.toString());

            EnterpriseResponseData<Integer> response = new EnterpriseResponseData<Integer>();
            response.setData(-1);
            response.setStatus(1, -1);

            try {
                // The response is passed in, so on a validation failure it goes back with whatever
                // that check set. Unlike startConnection, no audit entry is written here.
                int errorCode = validateAdminAndVendorForProfile(kvContext, profileName, response);
                if (errorCode != 0) {
                    return response;
                }
                IKnoxVpnService service = getBinderInterfaceForProfile(profileName);
                if (service == null) {
                    Log.e("KnoxVpnEngineService", "stopping vpn connection : Service is not started");
                    return response;
                }
                int status = service.stopConnection(profileName);
                response.setData(status);
                // As in startConnection, the status is success whenever the vendor call returns. A
                // non-zero vendor result is only visible in the data and the audit entry.
                response.setStatus(0, 0);
                if (status != 0) {
                    // Add Audit Log on error occurred trying to stop vpn connection from profile
                    int currentPID = android.os.Process.myPid();
                    StringBuilder sbAuditLog = new StringBuilder();
                    sbAuditLog.append("Error occurred trying to stop vpn connection from profile ");
                    sbAuditLog.append(profileName);
                    AuditLog.logAsUser(3, 5,
                            false, currentPID, "KnoxVpnEngineService", sbAuditLog.toString(), kvContext.personaId);
                } else {
                    // Add Audit Log on stop connection with vpn vendor service from profile
                    int currentPID = android.os.Process.myPid();
                    StringBuilder sbAuditLog = new StringBuilder();
                    sbAuditLog.append("Connection with vpn vendor service stopped for profile ");
                    sbAuditLog.append(profileName);
                    AuditLog.logAsUser(5, 5,
                            true, currentPID, "KnoxVpnEngineService", sbAuditLog.toString(), kvContext.personaId);
                }
            } catch (Exception e) {
                StringBuilder sbx = new StringBuilder();
                sbx.append("stopping vpn connection : Failure at ");
                sbx.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sbx.toString());
                // Add Audit Log on exception stopping connection for profile
                int currentPID = android.os.Process.myPid();
                StringBuilder sbAuditLog = new StringBuilder();
                sbAuditLog.append("Exception stopping connection for profile ");
                sbAuditLog.append(profileName);
                AuditLog.logAsUser(3, 5,
                        false, currentPID, "KnoxVpnEngineService", sbAuditLog.toString(), kvContext.personaId);
            }
            return response;
        }
    }


    @Override
    public void systemReady() {
        // Only logs. No setup is done on system ready.
        Log.d("KnoxVpnEngineService", "system ready is being called");
    }


    /**
     * Removes the profile's firewall rules using its current interface name, clears that name, and
     * then calls addMiscRulesForProfile.
     */
    protected void updateBlockingRules(String profileName) {
        List<Integer> mUserList = new ArrayList<Integer>();
        VpnProfileInfo mParam = vpnConfig.getProfileEntry(profileName);
        if (mParam == null) {
            return;
        }
        // Read before it is cleared below, because both removal paths need the old interface name.
        String mKnoxInterface = mParam.getInterfaceName();
        for (VpnPackageInfo mPkg : mParam.getPackageList()) {
            // Add-all packages are removed by their container's uid range. All other packages are
            // collected by uid and removed in one call.
            if (mKnoxVpnHelper.isPackageForAddAllPackages(mPkg)) {
                int mPackageContainerId = mKnoxVpnHelper.getContainerIdFromPackageName(mPkg
                        .getPackageName());
                mFirewallHelper.removeMiscRulesRange(mPackageContainerId, mKnoxInterface,
                        getVirtualInterfaceType(profileName));
            } else {
                mUserList.add(mPkg.getUid());
            }
        }
        // The list removal is skipped when there are no per-uid packages.
        if (mUserList.isEmpty() == false) {
            mFirewallHelper.removeMiscRules(mUserList, mKnoxInterface, getVirtualInterfaceType(profileName));
        }
        // This must come after the removals, which use the old value. Then addMiscRulesForProfile
        // runs with the name cleared.
        mParam.setInterfaceName(null);
        addMiscRulesForProfile(profileName);
    }


    /**
     * Worker thread that waits for a chained profile to leave states 2 and 3 and then starts it.
     * One instance handles one profile. Its own interrupt is the only way to cancel it early.
     */
    private class ChainingStateMachine extends Thread {
        private long connectingStateSleepTime = 5000L;
        private long idleStateSleepTime = 5000L;
        private long threadStartTime = -1;
        private String profileName = null;
        private int requiredState = -1;

        public ChainingStateMachine(String profileName, int requiredState) {
            this.profileName = profileName;
            this.requiredState = requiredState;
        }

        /**
         * Cancels a pending or sleeping attempt. It has no effect once startVpnProfile has been
         * called.
         */
        public void exit() {
            interrupt();
        }

        private void startChainedConnection(String profileName, long delayTime) {
            if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: startChainedConnection is being called for profile " + profileName);
            try {
                // Interrupting the thread through exit() makes this sleep throw. The catch below
                // ends the attempt without starting the profile.
                sleep(delayTime);
                if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: The thread running time after delay is  " + SystemClock.elapsedRealtime());

                // The binder is fetched again after the delay because the service bound to the
                // profile may have changed while sleeping. If none is bound, nothing happens.
                IKnoxVpnService vendorInSlot = getBinderInterfaceForProfile(profileName);
                if (vendorInSlot != null) {
                    if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: state of the profile after delay is " + vendorInSlot.getState(profileName));
                    switch (vendorInSlot.getState(profileName)) {
                        // State -1 falls through into the start branch on purpose, so a profile
                        // with no active session is started like an idle one.
                        case -1:
                            /**
                             * Other vpn clients may be installed and they might
                             * not be having an active vpn session
                             **/
                        case 1:
                        case 5: {
                            VpnProfileInfo profileInfo = vpnConfig.getProfileEntry(profileName);
                            if (profileInfo != null) {
                                // The flag is keyed by the profile's persona id and must be set
                                // before startVpnProfile, so that the start path skips its connect
                                // check for this chained request.
                                mIgnoreConnectCheckForChaining.put(profileInfo.getPersonaId(), true);
                                int result = startVpnProfile(profileName);
                                if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: the profile is going to be started after the delay and the result is " + result);
                            }
                            break;
                        }
                        case 2:
                        case 3: {
                            long currentTimeStamp = SystemClock.elapsedRealtime();
                            if (DBG) Log.d("KnoxVpnEngineService",
                                    "ChainingStateMachine: currentTime after the thread has started is  " + currentTimeStamp);
                            // Retries continue only while no more than 90000 ms have passed since
                            // run() began. With 5000 ms waits that allows about 18 re-checks
                            // before the thread gives up without starting the profile.
                            if ((currentTimeStamp - threadStartTime) <= 90000L) {
                                if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: the profile is going to be delayed again " + profileName);
                                // Each retry recurses, so stack depth grows by one per 5000 ms
                                // wait. The 90000 ms limit keeps it small.
                                startChainedConnection(profileName, connectingStateSleepTime);
                            } else {
                                if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: time out has happened and going to exit " + profileName);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                if (DBG) Log.e("KnoxVpnEngineService", "Exception at startChainedConnection API " + Log.getStackTraceString(e));
            }
        }

        @Override
        public void run() {
            try {
                // startChainedConnection measures its 90000 ms timeout from this value, so it must
                // be set before any retry runs.
                threadStartTime = SystemClock.elapsedRealtime();
                if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: thread start time is " + threadStartTime);
                IKnoxVpnService vendorInSlot = getBinderInterfaceForProfile(profileName);
                if (vendorInSlot == null) {
                    // No vpn service is bound for the profile
                    if (DBG) Log.d("KnoxVpnEngineService", "Error occured while ChainingStateMachine: The error code is 110");
                    // A profile with no bound service is never retried.
                    return;
                }

                int currentState = vendorInSlot.getState(profileName);
                if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: currentState of the profile is " + currentState);
                // Every handled state waits at least one delay before the first start attempt.
                // States not listed here end the thread at once.
                switch (currentState) {
                    case -1: {
                        startChainedConnection(profileName, idleStateSleepTime);
                        break;
                    }
                    case 1:
                    case 5: {
                        /**
                         * We are delaying the request to connect VPN before
                         * the chained profile is started.
                         **/
                        startChainedConnection(profileName, idleStateSleepTime);
                        break;
                    }
                    case 2:
                    case 3: {
                        startChainedConnection(profileName, connectingStateSleepTime);
                        break;
                    }
                    default:
                        break;
                }
                if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: thread stop time is " +  SystemClock.elapsedRealtime());
            } catch (Exception e) {
                if (DBG) Log.e("KnoxVpnEngineService", "Exception at ChainingStateMachine API " + Log.getStackTraceString(e));
            }
        }
    }


    /**
     * Runs every event on the given looper's thread, so handlers here never run concurrently with
     * each other. Most cases expect message.obj to be a Bundle and read it without a null check.
     */
    class KnoxVpnHandler extends Handler {

        private static final int ACTION_VPN_INTERFACE_STATUS = 1;
        private static final int ACTION_PACKAGE_ADDED = 2;
        private static final int ACTION_PACKAGE_REMOVED = 3;
        private static final int CONNECTIVITY_ACTION = 4;
        private static final int ACTION_USER_REMOVED = 6;
        private static final int ACTION_USER_STARTED = 9;
        private static final int ACTION_MIGRATE_KNOX10_KNOX20 = 10;
        private static final int ACTION_CONTAINER_ADMIN_CHANGED = 12;
        private static final int ACTION_USER_SWITCHED = 13;
        private static final int ACTION_LOCKED_BOOT_COMPLETED = 14;
        private static final int ACTION_BOOT_COMPLETED = 15;
        private static final int ACTION_REMOVE_CREDENTIALS_KEYSTORE = 16;
        private static final int ACTION_SEND_PROXY_BROADCAST = 18;
        private static final int ADMIN_REMOVAL_ACTION = 19;
        private static final int ACTION_AIRPLANE_MODE_TURNED_ON = 20;
        private static final int ACTION_USER_PRESENT = 21;
        private static final int ACTION_ULTRA_POWER_SAVING_MODE = 22;

        private static final int ACTION_START_VPN_CONNECTION_CLIENT = 23;
        private static final int ACTION_STOP_VPN_CONNECTION_CLIENT = 24;
        private static final int ACTION_UPDATE_IPTABLE_RULES_WIFI = 25;
        private static final int ACTION_UPDATE_IPTABLE_RULES_MOBILE = 26;
        private static final int ACTION_UPDATE_IPTABLE_RULES_ETHERNET = 27;
        private static final int ACTION_UCM_REFRESH_DONE = 28;
        private static final int ACTION_HANDLE_CAPTIVE_PORTAL = 29;
        private static final int ACTION_HANDLE_KNOX_VPN_CONNECTED = 30;
        private static final int ACTION_HANDLE_KNOX_VPN_DISCONNECTED = 31;
        private static final int MSG_SHOW_TOAST = 32;

        public KnoxVpnHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            Log.i("KnoxVpnEngineService", "vpn handle : Message received");
            // The cast accepts a null obj. Cases that read args then fail, while the airplane,
            // unlock and UCM cases never touch it.
            Bundle args = (Bundle) message.obj;
            switch (message.what) {
                case ACTION_VPN_INTERFACE_STATUS:
                    handleVpnInterfaceState(args);
                    break;
                case ACTION_PACKAGE_ADDED:
                    handleActionPackageAdded(args);
                    break;
                case ACTION_PACKAGE_REMOVED:
                    handleActionPackageRemoved(args);
                    break;
                case CONNECTIVITY_ACTION:
                    handleConnectivityAction(args);
                    break;
                case ACTION_USER_REMOVED:
                    handleActionUserRemoved(args);
                    break;
                case ACTION_CONTAINER_ADMIN_CHANGED:
                    handleActionAdminChanged(args);
                    break;
                case ACTION_LOCKED_BOOT_COMPLETED: {
                    // A missing extra gives UserHandle.USER_NULL, which is passed on unchanged.
                    int userId = args.getInt(Intent.EXTRA_USER_HANDLE, UserHandle.USER_NULL);
                    // The returned instance is discarded; only the call itself matters before the
                    // static check.
                    SemEmergencyManager.getInstance(mContext);
                    if (!SemEmergencyManager.isEmergencyMode(mContext)) {
                        // Lock-boot handling runs before vendor initialization for the same user.
                        // Both are skipped entirely in emergency mode.
                        handleActionLockBootCompleted(userId);
                        initializeVpnVendorForUserAfterLockBootComplete(userId);
                    }
                    break;
                }
                case ACTION_BOOT_COMPLETED: {
                    int userId = args.getInt(Intent.EXTRA_USER_HANDLE, UserHandle.USER_NULL);
                    SemEmergencyManager.getInstance(mContext);
                    if (!SemEmergencyManager.isEmergencyMode(mContext)) {
                        initializeVpnVendorForUserAfterBootComplete(userId);
                    }
                    break;
                }
                case ACTION_REMOVE_CREDENTIALS_KEYSTORE: {
                    String profileName = args.getString("profileName");
                    mKnoxVpnHelper.removeProfileCredentials(profileName);
                    break;
                }
                case ACTION_SEND_PROXY_BROADCAST: {
                    // A missing "uid" key yields 0 because Bundle.getInt defaults to 0.
                    int userId = args.getInt("uid");
                    sendProxyBroadcast(userId);
                    break;
                }
                case ADMIN_REMOVAL_ACTION: {
                    int userId = args.getInt("uid");
                    stopVpnConnectionAfterAdminRemoval(userId);
                    break;
                }
                case ACTION_AIRPLANE_MODE_TURNED_ON:
                    stopVpnConnectionForAirplaneMode();
                    break;
                case ACTION_USER_PRESENT:
                    handleUserScreenUnlock();
                    break;
                case ACTION_ULTRA_POWER_SAVING_MODE:
                    /**
                     * ULTRA POWER SAVING
                     * A reason of 5 means the ultra power saving mode
                     * has been disabled.
                     **/
                    int reason = args.getInt("reason", 0);

                    /**
                     * Re-establish the VPN connections to all KNOX Vpn clients.
                     */
                    if (reason == 5) {
                        Log.d("KnoxVpnEngineService", "ultra power saving mode has been disabled");
                        startVpnConnectionForAllClients();
                    }
                    break;
                case ACTION_START_VPN_CONNECTION_CLIENT: {
                    int userId = args.getInt("uid");
                    startVpnConnectionForClient(userId);
                    break;
                }
                case ACTION_STOP_VPN_CONNECTION_CLIENT: {
                    int userId = args.getInt("uid");
                    stopVpnConnectionForClient(userId);
                    break;
                }
                case ACTION_UPDATE_IPTABLE_RULES_WIFI:
                    handleActionWifiChanged(args);
                    break;
                case ACTION_UPDATE_IPTABLE_RULES_MOBILE:
                    handleActionMobileChanged(args);
                    break;
                case ACTION_UPDATE_IPTABLE_RULES_ETHERNET:
                    handleActionEthernetChanged(args);
                    break;
                case ACTION_UCM_REFRESH_DONE:
                     /**
                      * Re-establish the VPN connections to all KNOX Vpn clients.
                      */
                    startVpnConnectionForAllClients();
                    break;
                case ACTION_HANDLE_CAPTIVE_PORTAL:
                    handleCaptivePortal(args);
                    break;
                case ACTION_HANDLE_KNOX_VPN_CONNECTED:
                    addRulesAfterVpnEstablished(args);
                    break;
                case ACTION_HANDLE_KNOX_VPN_DISCONNECTED:
                    removeRulesAfterVpnDisconnected(args);
                    break;
                case MSG_SHOW_TOAST:
                    // This case reads the message's data Bundle, not obj, so senders must use
                    // setData.
                    Bundle b = message.getData();
                    String toastMessage = b.getString("message");
                    Log.d("KnoxVpnEngineService", "case MSG_SHOW_TOAST: - START");
                    // A null message or context shows nothing, and the case still logs its END
                    // line.
                    if (toastMessage != null && mContext != null) {
                        // The toast is built on a themed wrapper of the service context rather
                        // than on mContext directly.
                        Context context = new ContextThemeWrapper(mContext, 16974123);
                        Toast toast = Toast.makeText(context, toastMessage, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    Log.d("KnoxVpnEngineService", "case MSG_SHOW_TOAST: - END");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Turns system broadcasts into messages for the handler.
     */
    class VpnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("KnoxVpnEngineService", "Vpn Receiver : " + action);
            // Sticky broadcasts replayed at registration are dropped, so only events sent after
            // registration become messages.
            if (isInitialStickyBroadcast())
                return;
            Bundle args = new Bundle();
            if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
                Uri data = intent.getData();
                String packageName = null;
                if (data != null) {
                    packageName = data.getSchemeSpecificPart();
                }
                boolean replacingExtra = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (DBG) Log.d("KnoxVpnEngineService", "Vpn Receiver : The extra value is " + replacingExtra);
                int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
                // A uid of -1 means the extra was absent. Additions without a uid are dropped,
                // while removals below are forwarded even with -1.
                if (uid > -1) {
                    if (DBG) Log.i("KnoxVpnEngineService", "Vpn Receiver : Package Added = " + packageName);
                    args.putInt("uid", uid);
                    args.putString("package", packageName);
                    // This key holds EXTRA_REPLACING, which is true when an existing package is
                    // being replaced.
                    args.putBoolean("new_install_or_update", replacingExtra);
                    sendMessageToHandler(2, args);
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
                Uri data = intent.getData();
                String packageName = null;
                if (data != null) {
                    packageName = data.getSchemeSpecificPart();
                }
                int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
                boolean replacingExtra = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (DBG) Log.i("KnoxVpnEngineService", "Vpn Receiver : Package Removed = " + packageName);
                args.putInt("uid", uid);
                args.putString("package", packageName);
                args.putBoolean("new_install_or_update", replacingExtra);
                sendMessageToHandler(3, args);
            } else if (action.equalsIgnoreCase(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                Log.i("KnoxVpnEngineService", "Airplane Event received.");
                boolean airPlaneModeEnabled = intent.getBooleanExtra("state", false);
                if (airPlaneModeEnabled) {
                    sendMessageToHandler(20, null);
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
                sendMessageToHandler(21, null);
            } else if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                // Boot and user lifecycle broadcasts pass their extras on unchanged.
                args = intent.getExtras();
                sendMessageToHandler(15, args);
            } else if (action.equalsIgnoreCase(Intent.ACTION_LOCKED_BOOT_COMPLETED)) {
                args = intent.getExtras();
                sendMessageToHandler(14, args);
            } else if (action.equalsIgnoreCase(Intent.ACTION_USER_STARTED)) {
                args = intent.getExtras();
                sendMessageToHandler(9, args);
            } else if (action.equalsIgnoreCase(Intent.ACTION_USER_SWITCHED)) {
                args = intent.getExtras();
                sendMessageToHandler(13, args);
            } else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                Log.d("KnoxVpnEngineService", "change in connectivity has occured  for the network type " + networkInfo.getType()
                        + networkInfo.getDetailedState() + networkInfo.getState());
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    args = intent.getExtras();
                    // A match on either the coarse state or the detailed state counts. CONNECTED
                    // is tested first, so it wins if both could apply.
                    if (networkInfo.getState() == State.CONNECTED || networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        args.putString("state", "CONNECTED");
                        sendMessageToHandler(25, args);
                    } else if (networkInfo.getState() == State.DISCONNECTED || networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                        args.putString("state", "DISCONNECTED");
                        sendMessageToHandler(25, args);
                    } else {
                        // Returning here also skips the generic message 4 below, so intermediate
                        // states of Wi-Fi, mobile and Ethernet produce no message at all.
                        return;
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    args = intent.getExtras();
                    if (networkInfo.getState() == State.CONNECTED || networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        args.putString("state", "CONNECTED");
                        sendMessageToHandler(26, args);
                    } else if (networkInfo.getState() == State.DISCONNECTED || networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                        args.putString("state", "DISCONNECTED");
                        sendMessageToHandler(26, args);
                    } else {
                        return;
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    args = intent.getExtras();
                    if (networkInfo.getState() == State.CONNECTED || networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        args.putString("state", "CONNECTED");
                        sendMessageToHandler(27, args);
                    } else if (networkInfo.getState() == State.DISCONNECTED || networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                        args.putString("state", "DISCONNECTED");
                        sendMessageToHandler(27, args);
                    } else {
                        return;
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                    args = intent.getExtras();
                    // Only Knox-profile VPN networks are forwarded. Any other VPN change sends
                    // nothing, because VPN is also excluded from message 4.
                    if (NetworkInfoExt.isKnoxProfile(networkInfo)) {
                        args.putInt("bundle_interface_type", NetworkInfoExt.getInterfaceType(networkInfo));
                        args.putString("bundle_profile_name", NetworkInfoExt.getprofileName(networkInfo));
                        args.putString("bundle_v4_address", NetworkInfoExt.getV4Address(networkInfo));
                        args.putString("bundle_v6_address", NetworkInfoExt.getV6Address(networkInfo));
                        args.putString("bundle_interface_name", NetworkInfoExt.getKnoxInterfaceName(networkInfo));
                        if (NetworkInfoExt.isKnoxNetworkConnected(networkInfo)) {
                            sendMessageToHandler(30, args);
                        } else {
                            sendMessageToHandler(31, args);
                        }
                    }
                }
                // The generic connectivity message goes out after any type-specific one, for every
                // network type except VPN and Bluetooth.
                if (networkInfo.getType() != ConnectivityManager.TYPE_VPN && networkInfo.getType() != ConnectivityManager.TYPE_BLUETOOTH) {
                    args = intent.getExtras();
                    sendMessageToHandler(4, args);
                }
            } else if (action.equals(Intent.ACTION_USER_REMOVED)) {
                args = intent.getExtras();
                sendMessageToHandler(6, args);
            } else if (action.equals("com.samsung.android.knox.intent.action.INTERFACE_STATUS_INTERNAL")) {
                args = intent.getExtras();
                sendMessageToHandler(1, args);
            } else if (action.equals("enterprise.container.admin.changed")) {
                // Both values default to -1 when the extra is missing.
                int creatorId = intent.getIntExtra("containerid", -1);
                int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
                args.putInt(Intent.EXTRA_USER_HANDLE, creatorId);
                args.putInt(Intent.EXTRA_UID, uid);
                sendMessageToHandler(12, args);
            } else if (action.equals("com.samsung.android.knox.intent.action.VPN_PROXY_BROADCAST_INTERNAL")) {
                // The caller extra is stored under "uid" and is -1 when absent.
                int currentUser = intent.getIntExtra("com.samsung.android.knox.intent.extra.caller", -1);
                args.putInt("uid", currentUser);
                sendMessageToHandler(18, args);
            } else if (action.equals("com.samsung.intent.action.EMERGENCY_STATE_CHANGED")) {
                args = intent.getExtras();
                sendMessageToHandler(22, args);
            } else if (action.equals("com.samsung.android.knox.intent.action.UCM_REFRESH_DONE")) {
                args = intent.getExtras();
                sendMessageToHandler(28, args);
            } else if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                args = intent.getExtras();
                // Here args is the intent's own extras bundle, so "captive" is added alongside the
                // original extras.
                NetworkInfo networkInfo = (NetworkInfo) args.getParcelable(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.getDetailedState() == DetailedState.CONNECTING) {
                    // The flag is shared by CONNECTING and DISCONNECTED and flips on each such
                    // event, so only every other one is forwarded. For example, with the flag
                    // false, a CONNECTING only sets it true, and the next CONNECTING or
                    // DISCONNECTED sends message 29.
                    if (isFirstNetworkStateChangedAction) {
                        isFirstNetworkStateChangedAction = false;
                        args.putInt("captive", 1);
                        sendMessageToHandler(29, args);
                    } else {
                        isFirstNetworkStateChangedAction = true;
                    }
                } else if (networkInfo.getDetailedState() == DetailedState.DISCONNECTED) {
                    if (isFirstNetworkStateChangedAction) {
                        isFirstNetworkStateChangedAction = false;
                        args.putInt("captive", 0);
                        sendMessageToHandler(29, args);
                    } else {
                        isFirstNetworkStateChangedAction = true;
                    }
                }
            } else if (action.equals("com.samsung.android.knox.intent.action.NETWORK_VALIDATED_INTERNAL")) {
                // A validated network always reports captive 0 and leaves the alternation flag
                // untouched.
                args.putInt("captive", 0);
                sendMessageToHandler(29, args);
            }
        }
    }


    /**
     * Reacts to connect, disconnect and binding-died events of a vendor VPN client.
     */
    class VpnServiceConnection implements ServiceConnection {
        private int containerId;
        private int adminUid;

        public VpnServiceConnection(int containerId, int adminUid) {
            this.containerId = containerId;
            this.adminUid = adminUid;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This locks the connection object, so callbacks are serialized per connection only,
            // not across vendors.
            synchronized (this) {
                IKnoxVpnService vpnService = IKnoxVpnService.Stub.asInterface(service);
                String vendorPkgName = className.getPackageName();
                // The vendor name is resolved per container and used as the key for the stored
                // interface.
                String vendorName = mKnoxVpnHelper.getPersonifiedName(containerId, vendorPkgName);
                Log.d("KnoxVpnEngineService", "Vendor VPN service connected: pkgName = " + vendorName);
                // The interface is stored before profiles are validated. A connection is started
                // only if a network is up, but the bind-success broadcast is sent either way.
                setVpnInterface(vendorName, vpnService);
                mVpnClientStatus.add("onServiceConnected callback has been recieved" + " for the vpn client " + vendorName + " at " + System.currentTimeMillis());
                validateProfilesForVendor(vendorName, vpnService);
                if (isNetworkConnected()) {
                    startVpnConnectionForBindedClient(vendorName, vpnService);
                }
                sendBindSuccessIntent(vendorName, adminUid);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            synchronized (this) {
                String vendorPkgName = className.getPackageName();
                String vendorName = mKnoxVpnHelper.getPersonifiedName(containerId, vendorPkgName);
                Log.d("KnoxVpnEngineService", "Vendor VPN service disconnected : vendorName = " + vendorName);
                // The proxy connection is stopped before the stored interface is cleared. The
                // client is then rebound with the same admin uid.
                stopStrongwanProxyConnection(vendorPkgName, vendorName, containerId);
                setVpnInterface(vendorName, null);
                mVpnClientStatus.add("onServiceDisconnected callback has been recieved" + " for the vpn client " + vendorName + " at " + System.currentTimeMillis());
                Log.d("KnoxVpnEngineService", "Trying to bind again.. Vendor: " + vendorName);
                bindKnoxVpnInterface(vendorName, adminUid);
            }
        }

        /**
         * Unlike a disconnect, a dead binding is only logged and recorded here, and no rebind is
         * attempted.
         */
        public void onBindingDied(ComponentName name) {
            synchronized (this) {
                String vendorPkgName = name.getPackageName();
                String vendorName = mKnoxVpnHelper.getPersonifiedName(containerId, vendorPkgName);
                Log.d("KnoxVpnEngineService", "onBindingDied has been called for the vpn client " + vendorName);
                mVpnClientStatus.add("onBindingDied callback has been recieved" + " for the vpn client " + vendorName + " at " + System.currentTimeMillis());
            }
        }
    }
}
