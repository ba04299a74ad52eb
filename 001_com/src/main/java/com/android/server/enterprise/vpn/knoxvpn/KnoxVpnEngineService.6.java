package com.android.server.enterprise.vpn.knoxvpn;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Debug;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.sec.enterprise.auditlog.AuditLog;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * KnoxVpnEngineService implements IKnoxVpnPolicy in order to process and
 * configure vpn.
 */
public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements
        EnterpriseServiceCallback {

    private static final boolean DBG = Debug.semIsProductDev();

    private HandlerThread mHandlerThread = null;
    private Context mContext;

    private KnoxVpnHandler mHandler;

    private VpnProfileConfig vpnConfig;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnFirewallHelper mFirewallHelper;
    private ConcurrentHashMap<String, Object> vpnInterfaceMap;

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
}
