package com.android.server.enterprise.vpn.knoxvpn;

import android.os.SystemProperties;

/** The knox VPN framework's version, published to the VPN vendors as a system property. */
public class KnoxVpnVersion {
    private static final String PROP_KNOX_VPN_VERSION = "net.knoxvpn.version";
    /** The framework's version, as "net.vpn.framework" names the engine's ("2.0"). */
    private static final String VERSION = "2.0";

    public static void writeVersionInProperties() {
        SystemProperties.set(PROP_KNOX_VPN_VERSION, VERSION);
    }
}
