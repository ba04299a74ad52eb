package com.android.server.enterprise.vpn.knoxvpn;
import android.content.ContentValues;
import android.content.Context;
import android.net.UidRange;
import android.os.Binder;
import android.os.Debug;
import android.os.Process;
import android.os.UserHandle;
import android.sec.enterprise.auditlog.AuditLog;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.android.server.enterprise.vpn.knoxvpn.storage.KnoxVpnStorageProvider;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binder service for the enterprise VPN policy. It also takes enterprise service callbacks, and
 * the helpers here stop, remove or resync the vendor VPN connections tied to profiles.
 */
public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    private static final boolean DBG = Debug.semIsProductDev();
    private Context mContext;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnStorageProvider mVpnStorageProvider;
    private VpnProfileConfig vpnConfig;
    private VpnReceiver receiver;

    /**
     * Stops and removes every profile owned by the given admin uid. It holds the monitor on this,
     * as stopVpnConnectionForClient does.
     */
    private void stopVpnConnectionAfterAdminRemoval(int mAdminUid) {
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
                        if (adminUID == mAdminUid) {
                            Log.d("KnoxVpnEngineService", "stopVpnConnectionAfterAdminRemoval :   admin matched: " + mAdminUid);
                            Log.d("KnoxVpnEngineService", "stopVpnConnectionAfterAdminRemoval :  removing hashmap and db: " + profileName);
                            // The audit user is taken from the admin uid. For example, uid 1010123
                            // gives user 10.
                            int userId = UserHandle.getUserId(mAdminUid);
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
                    getNetworkManagementService().removeVpnUidRanges(netId, (UidRange[]) uidRanges.toArray(new UidRange[uidRanges.size()]));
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
                    getConnectivityManagerService().updateEnterpriseVpn(profileName, profileUid, connected);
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
}
