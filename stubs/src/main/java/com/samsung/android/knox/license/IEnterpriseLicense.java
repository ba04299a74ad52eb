/*
 * Licence service binder contract. asInterface gives null for a binder from another process, where
 * generated AIDL code returns a proxy.
 */
package com.samsung.android.knox.license;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox framework's binder contract of the licence service ("enterprise_license_policy"). In-process only: asInterface hands back the local service object.
 */
public interface IEnterpriseLicense extends IInterface {
    LicenseInfo[] getAllLicenseInfo() throws RemoteException;

    LicenseInfo getLicenseInfo(String packageName) throws RemoteException;

    boolean activateLicense(ContextInfo cxtInfo, String licenseKey, String packageName) throws RemoteException;

    void log(ContextInfo cxtInfo, String apiName) throws RemoteException;

    abstract class Stub extends Binder implements IEnterpriseLicense {
        public static final String DESCRIPTOR = "com.samsung.android.knox.license.IEnterpriseLicense";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEnterpriseLicense asInterface(IBinder binder) {
            return binder == null ? null : (IEnterpriseLicense) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
