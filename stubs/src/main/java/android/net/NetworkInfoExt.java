/*
 * Stand-in for the OEM members of NetworkInfo that describe a knox VPN network: the knox profile it
 * serves, its tunnel interface and addresses, the interface type (1 IPv4, 2 IPv6, 3 both) and
 * whether the tunnel is up. The connectivity stack that fills them on a device is not rebuilt: its
 * caller sets them here for the NetworkInfo it hands on.
 */
package android.net;

import java.util.Map;
import java.util.WeakHashMap;

public final class NetworkInfoExt {
    private static final Map<NetworkInfo, NetworkInfoExt> sKnox = new WeakHashMap<>();

    private final String mProfileName;
    private final String mInterfaceName;
    private final String mV4Address;
    private final String mV6Address;
    private final int mInterfaceType;
    private final boolean mConnected;

    private NetworkInfoExt(String profileName, String interfaceName, String v4Address, String v6Address, int interfaceType,
            boolean connected) {
        mProfileName = profileName;
        mInterfaceName = interfaceName;
        mV4Address = v4Address;
        mV6Address = v6Address;
        mInterfaceType = interfaceType;
        mConnected = connected;
    }

    /** Makes the network the tunnel of the knox VPN profile. */
    public static void setKnoxNetwork(NetworkInfo info, String profileName, String interfaceName, String v4Address, String v6Address,
            int interfaceType, boolean connected) {
        synchronized (sKnox) {
            sKnox.put(info, new NetworkInfoExt(profileName, interfaceName, v4Address, v6Address, interfaceType, connected));
        }
    }

    private static NetworkInfoExt of(NetworkInfo info) {
        synchronized (sKnox) {
            NetworkInfoExt knox = sKnox.get(info);
            return knox != null ? knox : new NetworkInfoExt(null, null, null, null, 0, false);
        }
    }

    public static boolean isKnoxProfile(NetworkInfo info) {
        return of(info).mProfileName != null;
    }

    public static String getprofileName(NetworkInfo info) {
        return of(info).mProfileName;
    }

    public static String getKnoxInterfaceName(NetworkInfo info) {
        return of(info).mInterfaceName;
    }

    public static String getV4Address(NetworkInfo info) {
        return of(info).mV4Address;
    }

    public static String getV6Address(NetworkInfo info) {
        return of(info).mV6Address;
    }

    public static int getInterfaceType(NetworkInfo info) {
        return of(info).mInterfaceType;
    }

    public static boolean isKnoxNetworkConnected(NetworkInfo info) {
        return of(info).mConnected;
    }
}
