package com.samsung.android.knox.license;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox SDK's EnterpriseLicenseManager: the client of the licence service
 * ("enterprise_license_policy"). With no service there is no licence.
 */
public class EnterpriseLicenseManager {
    private static final String TAG = "EnterpriseLicenseManager";

    private EnterpriseLicenseManager() {
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager();
    }

    private static IEnterpriseLicense getService() {
        return IEnterpriseLicense.Stub.asInterface(ServiceManager.getService("enterprise_license_policy"));
    }

    /** Every licence granted on this device; null when none can be read. */
    public LicenseInfo[] getAllLicenseInfo() {
        IEnterpriseLicense service = getService();
        try {
            return service == null ? null : service.getAllLicenseInfo();
        } catch (RemoteException e) {
            Log.w(TAG, "getAllLicenseInfo", e);
            return null;
        }
    }

    /** Sends a licence key for the package to the licence server; false when it is refused. */
    public boolean activateLicense(ContextInfo cxtInfo, String licenseKey, String packageName) {
        IEnterpriseLicense service = getService();
        try {
            return service != null && service.activateLicense(cxtInfo, licenseKey, packageName);
        } catch (RemoteException e) {
            Log.w(TAG, "activateLicense", e);
            return false;
        }
    }

    /** Records that the admin called the given API; the flag is kept for callers that pass one. */
    public static void log(ContextInfo cxtInfo, String apiName, boolean logOnlyOnce) {
        log(cxtInfo, apiName);
    }

    /** Records that the admin called the given API. */
    public static void log(ContextInfo cxtInfo, String apiName) {
        IEnterpriseLicense service = getService();
        if (service != null) {
            try {
                service.log(cxtInfo, apiName);
            } catch (RemoteException e) {
                Log.w(TAG, "log", e);
            }
        }
    }
}
