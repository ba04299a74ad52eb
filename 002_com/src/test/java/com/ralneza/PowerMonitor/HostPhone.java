package com.ralneza.PowerMonitor;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The host's phone for the app's tests, where Robolectric's lacks it: a subscription's subscriber id
 * is that of its own manager (createForSubscriptionId), and connectivity supports each network type
 * that it knows a network of.
 */
public class HostPhone {
    @Implements(TelephonyManager.class)
    public static class Telephony extends ShadowTelephonyManager {
        @Implementation
        protected String getSubscriberId(int subId) {
            TelephonyManager subscription = createForSubscriptionId(subId);
            return subscription == null ? null : subscription.getSubscriberId();
        }
    }

    @Implements(ConnectivityManager.class)
    public static class Connectivity extends ShadowConnectivityManager {
        @Implementation
        protected boolean isNetworkSupported(int networkType) {
            return getNetworkInfo(networkType) != null;
        }
    }
}
