package com.android.server.enterprise.vpn.knoxvpn;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.UidRange;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Debug;
import android.os.UserHandle;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.analytics.KnoxAnalytics;
import com.samsung.android.knox.analytics.KnoxAnalyticsData;
import com.samsung.android.knox.net.vpn.EnterpriseResponseData;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

//KnoxVPN Core engine
public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    private Context mContext;
    private ConcurrentHashMap<Integer, Boolean> mIgnoreConnectCheckForChaining;
    private KnoxAnalyticsData mData;
    private KnoxVpnApiValidation mKnoxVpnApiValidation;
    private KnoxVpnFirewallHelper mFirewallHelper;
    private KnoxVpnHelper mKnoxVpnHelper;
    private VpnProfileConfig vpnConfig;

    private SemPersonaManager mPersonaManager;

    private static final boolean DBG = Debug.semIsProductDev();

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

        String profileName = intent.getprofileName();
        VpnProfileInfo vpnEntry = this.vpnConfig.getProfileEntry(profileName);
        if (vpnEntry == null) {
            return;
        }

        int routeType = vpnEntry.getRouteType();
        if (routeType == 0) {
            return;
        }

        //setting virtual interface name to which the packet has to be routed
        String interfaceName = intent.getKnoxInterfaceName();
        // The interface data is stored in the profile before any rules are added, because the rule
        // calls below read it back from the entry (for example getInterfaceName() on the NAT
        // rules).
        vpnEntry.setInterfaceName(interfaceName);

        //setting virtual interface ip address
        String v4InterfaceAddr = intent.getV4Address();
        vpnEntry.setInterfaceAddress(v4InterfaceAddr);

        //setting virtual interface v6 ip address
        String v6InterfaceAddr = intent.getV6Address();
        vpnEntry.setV6InterfaceAddress(v6InterfaceAddr);

        //setting physical interface name from which the tunnelled packets are forwarded
        String defaultInterfaceName = this.mKnoxVpnHelper.getActiveNetworkInterface();
        vpnEntry.setDefaultInterface(defaultInterfaceName);

        //setting interface type reported for the tunnel
        int interfaceType = intent.getInterfaceType();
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
            getNetworkManagementService().allowAppIdToMakeDnsQueryForNetid(uidDownload, (UidRange[]) rangeList.toArray(new UidRange[rangeList.size()]));

            //To allow 1002 to make DNS query
            rangeList = new ArrayList();
            rangeList.add(new UidRange(1002, 1002));
            getNetworkManagementService().allowAppIdToMakeDnsQueryForNetid(1002, (UidRange[]) rangeList.toArray(new UidRange[rangeList.size()]));

            //To allow 1000 to make DNS query
            rangeList = new ArrayList();
            rangeList.add(new UidRange(1000, 1000));
            getNetworkManagementService().allowAppIdToMakeDnsQueryForNetid(1000, (UidRange[]) rangeList.toArray(new UidRange[rangeList.size()]));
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
}
