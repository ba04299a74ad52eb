package com.android.server.enterprise.license;

import android.content.Context;
import android.util.Log;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.license.IEnterpriseLicense;
import com.samsung.android.knox.license.LicenseInfo;

/**
 * Stand-in for the licence service ("enterprise_license_policy"), whose answers come from the
 * maker's licence server. That server cannot be reached here: every licence key is refused, so no
 * package ever holds a licence and every check behind one stays closed.
 */
public class EnterpriseLicenseService extends IEnterpriseLicense.Stub {
    private static final String TAG = "EnterpriseLicenseService";

    public EnterpriseLicenseService(Context context) {
    }

    @Override
    public LicenseInfo[] getAllLicenseInfo() {
        return new LicenseInfo[0];
    }

    @Override
    public LicenseInfo getLicenseInfo(String packageName) {
        return null;
    }

    @Override
    public boolean activateLicense(ContextInfo cxtInfo, String licenseKey, String packageName) {
        Log.w(TAG, "licence server unreachable: key for " + packageName + " refused");
        return false;
    }

    @Override
    public void log(ContextInfo cxtInfo, String apiName) {
        Log.d(TAG, apiName + " called by " + (cxtInfo == null ? "?" : cxtInfo.mCallerUid));
    }
}
