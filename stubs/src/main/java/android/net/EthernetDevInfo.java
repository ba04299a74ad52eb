/*
 * Holds one Ethernet interface's settings (name, address, prefix length, gateway, DNS server, and
 * mode, which is DHCP by default). update builds an IpConfiguration from them and passes it to
 * EthernetManager.updateConfiguration. The configuration is static with the parsed addresses when
 * the mode is manual, and DHCP otherwise.
 */
package android.net;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OEM framework's EthernetDevInfo (not in Android 15): an Ethernet interface's
 * configuration as handed to the Ethernet service.
 */
public class EthernetDevInfo {
    public static final String ETHERNET_CONN_MODE_DHCP = "dhcp";
    public static final String ETHERNET_CONN_MODE_MANUAL = "manual";

    private String mIfName;
    private String mIpAddress;
    private int mNetMask;
    private String mRouteAddr;
    private String mDnsAddr;
    private String mConnectMode = ETHERNET_CONN_MODE_DHCP;

    /**
     * Applies the configuration through Android 15's EthernetManager (the OEM member
     * EthernetManager.UpdateEthDevInfo): DHCP, or a static address, gateway and DNS server.
     */
    public static void update(EthernetManager manager, EthernetDevInfo info) {
        IpConfiguration ip = new IpConfiguration();
        if (ETHERNET_CONN_MODE_MANUAL.equals(info.mConnectMode)) {
            StaticIpConfiguration.Builder builder = new StaticIpConfiguration.Builder()
                    .setIpAddress(new LinkAddress(InetAddresses.parseNumericAddress(info.mIpAddress), info.mNetMask));
            if (info.mRouteAddr != null) {
                builder.setGateway(InetAddresses.parseNumericAddress(info.mRouteAddr));
            }
            List<InetAddress> dns = new ArrayList<>();
            if (info.mDnsAddr != null) {
                dns.add(InetAddresses.parseNumericAddress(info.mDnsAddr));
            }
            ip.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
            ip.setStaticIpConfiguration(builder.setDnsServers(dns).build());
        } else {
            ip.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
        }
        manager.updateConfiguration(info.mIfName, new EthernetNetworkUpdateRequest.Builder().setIpConfiguration(ip).build(),
                Runnable::run, null);
    }

    public String getIfName() {
        return mIfName;
    }

    public void setIfName(String ifName) {
        mIfName = ifName;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    /** The network prefix length (24 for 255.255.255.0). */
    public int getNetMask() {
        return mNetMask;
    }

    public void setNetMask(int netMask) {
        mNetMask = netMask;
    }

    public String getRouteAddr() {
        return mRouteAddr;
    }

    public void setRouteAddr(String routeAddr) {
        mRouteAddr = routeAddr;
    }

    public String getDnsAddr() {
        return mDnsAddr;
    }

    public void setDnsAddr(String dnsAddr) {
        mDnsAddr = dnsAddr;
    }

    public String getConnectMode() {
        return mConnectMode;
    }

    public void setConnectMode(String connectMode) {
        mConnectMode = connectMode;
    }
}
