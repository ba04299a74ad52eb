/*
 * Stub has no onTransact, unlike an AIDL-generated stub, so transactions from another process
 * never reach these methods, and asInterface gives null for such a binder instead of a proxy.
 */
package com.samsung.android.knox.shareddevice;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox framework's binder contract of the shared-device policy
 * ("enterprise_shared_device_policy"). In-process only: asInterface hands back the local service object.
 */
public interface IEnterpriseSharedDevicePolicy extends IInterface {
    int setSharedDeviceState(ContextInfo contextInfo, int uid, boolean enable) throws RemoteException;

    boolean isSharedDeviceEnabled() throws RemoteException;

    boolean signOutUser(boolean userSwitch) throws RemoteException;

    int performUserAuthentication(UserCredentials userCredentials) throws RemoteException;

    void notifyUserSignedIn(UserCredentials userCredentials) throws RemoteException;

    int clearData(int option) throws RemoteException;

    int clearDataWithUserID(int option, int userId) throws RemoteException;

    boolean applyPasswordPolicy(int maxAttempts) throws RemoteException;

    Bundle getSharedDevicePolicies() throws RemoteException;

    void showScrim() throws RemoteException;

    void hideScrim() throws RemoteException;

    void sendIntentforBroadcast(Intent intent, String permission) throws RemoteException;

    int clearSDTIMA(String sdTima) throws RemoteException;

    boolean checkTIMAStatusSD(int uid) throws RemoteException;

    void cancelProgressDialog() throws RemoteException;

    abstract class Stub extends Binder implements IEnterpriseSharedDevicePolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.shareddevice.IEnterpriseSharedDevicePolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEnterpriseSharedDevicePolicy asInterface(IBinder binder) {
            return binder == null ? null : (IEnterpriseSharedDevicePolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
