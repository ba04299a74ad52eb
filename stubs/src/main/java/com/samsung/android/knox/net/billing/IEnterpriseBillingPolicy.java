/*
 * Binder contract of the enterprise billing policy service. asInterface gives null for a binder
 * from another process, where generated AIDL code would return a proxy. Stub overrides no
 * onTransact, so none of these methods can be reached from another process.
 */
package com.samsung.android.knox.net.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;
import java.util.List;

/**
 * Stand-in for the knox framework's binder contract of the enterprise billing policy
 * ("enterprise_billing_policy"). In-process only: asInterface hands back the local service object.
 */
public interface IEnterpriseBillingPolicy extends IInterface {
    boolean activateProfile(ContextInfo adminContextInfo, String profileName, boolean isWifiActivation) throws RemoteException;

    boolean addVpnToBillingProfile(ContextInfo adminInfo, String billingProfile, String vpn, String vpnProfile) throws RemoteException;

    boolean removeVpnFromBillingProfile(ContextInfo adminInfo, String billingProfile, String vpn) throws RemoteException;

    List<String> getVpnsBoundToProfile(ContextInfo adminInfo, String profileId) throws RemoteException;

    boolean addProfile(ContextInfo adminContextInfo, EnterpriseBillingProfile profile) throws RemoteException;

    boolean removeProfile(ContextInfo adminContextInfo, String profileName) throws RemoteException;

    List<String> getAvailableProfiles(ContextInfo adminContextInfo) throws RemoteException;

    boolean disableProfileForApps(ContextInfo adminContextInfo, List<String> apps) throws RemoteException;

    List<String> getApplicationsUsingProfile(ContextInfo adminContextInfo, String profileName) throws RemoteException;

    boolean enableProfileForApps(ContextInfo adminContextInfo, String profileName, List<String> apps) throws RemoteException;

    EnterpriseBillingProfile getProfileDetails(ContextInfo adminContextInfo, String profileName) throws RemoteException;

    EnterpriseBillingProfile getProfileForApplication(ContextInfo adminContextInfo, String app) throws RemoteException;

    List<String> getAvailableProfilesForCaller() throws RemoteException;

    boolean isProfileActiveByCaller(String profileName) throws RemoteException;

    boolean addVpnToBillingProfileForCurrentContainer(String billingProfileName, String vpnName, String vpnProfileName) throws RemoteException;

    boolean removeVpnFromBillingProfileForCurrentContainer(String vpnProfileName) throws RemoteException;

    boolean disableProfileForCurrentContainer() throws RemoteException;

    boolean enableProfileForCurrentContainer(String profileName) throws RemoteException;

    boolean addProfileForCurrentContainer(EnterpriseBillingProfile profile) throws RemoteException;

    boolean removeProfileForCurrentContainer(String profileName) throws RemoteException;

    boolean isProfileEnabled(ContextInfo adminContextInfo, String profileName) throws RemoteException;

    boolean enableProfileForContainer(ContextInfo adminInfo, String profileName) throws RemoteException;

    boolean disableProfileForContainer(ContextInfo adminInfo) throws RemoteException;

    EnterpriseBillingProfile getProfileForContainer(ContextInfo adminInfo) throws RemoteException;

    List<Integer> getContainersUsingProfile(ContextInfo adminContextInfo, String profileName) throws RemoteException;

    boolean isProfileTurnedOn(ContextInfo adminInfo, String profileName) throws RemoteException;

    boolean updateProfile(ContextInfo adminContextInfo, EnterpriseBillingProfile profile) throws RemoteException;

    boolean turnOffProfile(ContextInfo adminInfo, String profileName) throws RemoteException;

    boolean turnOnProfile(ContextInfo adminInfo, String profileName) throws RemoteException;

    boolean allowRoaming(ContextInfo adminInfo, String profileName, boolean allowRoaming) throws RemoteException;

    boolean isRoamingAllowed(ContextInfo adminInfo, String profileName) throws RemoteException;

    void allowWifiFallback(ContextInfo adminInfo, String profileName, boolean allowFallback) throws RemoteException;

    boolean isWifiFallbackAllowed(ContextInfo adminInfo, String profileName) throws RemoteException;

    abstract class Stub extends Binder implements IEnterpriseBillingPolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.net.billing.IEnterpriseBillingPolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEnterpriseBillingPolicy asInterface(IBinder binder) {
            return binder == null ? null : (IEnterpriseBillingPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
