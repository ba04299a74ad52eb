package com.android.server.enterprise.billing;

import android.app.ActivityThread;
import android.content.pm.PackageManager;

/** Whether this device can do enterprise (split) billing: it needs a cellular data connection, i.e. telephony. */
public class EnterpriseBillingPolicyFeatureMonitor {
    public static boolean isEnterpriseBillingFeatureSupported() {
        return ActivityThread.currentApplication() != null
                && ActivityThread.currentApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
