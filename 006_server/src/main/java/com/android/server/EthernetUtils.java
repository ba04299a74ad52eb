package com.android.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.IpConfiguration;
import android.net.IpConfiguration.IpAssignment;
import android.net.LinkAddress;
import android.net.NetworkUtils;
import android.net.OemEthernetManager;
import android.net.RouteInfo;
import android.net.StaticIpConfiguration;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides a variety of routines to work with the ethernet interfaces.
 */
public class EthernetUtils {
    /**
     * Tag for the warnings logged when link properties cannot be read.
     */
    private static final String TAG = "EthernetUtils";

    // Error message(s)
    private static final String ERROR_CONTEXT_NULL = "Context cannot be null";
    private static final String ERROR_INFO_NULL = "Ethernet information cannot be null";
    private static final String ERROR_IFACE_NULL = "Interface name cannot be null";
    private static final String ERROR_INVALID_IFACE_NAME = "Invalid interface name '%s'";

    // Regular expressions
    private static final String PATTERN_IPV4 = "\\/(([0-9]{1,3}\\.){3}[0-9]{1,3})";
    private static final String PATTERN_ROUTE = "(0\\.){3}0\\/0 -> (([0-9]{1,3}\\.){3}[0-9]{1,3}) .*";

    // List of managers
    private static HashMap<Context, EthernetManager> ethManagerList = new HashMap<Context, EthernetManager>();
    /**
     * Managers are cached per Context, in this map and the one above, so each system service is
     * looked up once per context and reused by later calls.
     */
    private static HashMap<Context, ConnectivityManager> connManagerList = new HashMap<Context, ConnectivityManager>();

    /**
     * Gets the name of an available interface. If two interfaces are available, it
     * returns the first one.
     * @param context The context of the current running application
     * @return The name of an available interface
     */
    public static String getInterfaceName(Context context)
    {
        if(context == null)
            throw new NullPointerException(ERROR_CONTEXT_NULL);

        // Only the first reported interface is used. An empty string, never null, means no
        // interface is available.
        if(getEthManager(context).getAvailableInterfaces().length > 0)
            return getEthManager(context).getAvailableInterfaces()[0];

        // No interface found
        return "";
    }

    /**
     * Verifies if an interface an be used or not.
     * @param iName The name of the interface
     * @param context the context of the current running application
     * @return True if the interface can be used, False otherwise.
     */
    public static boolean isEnabled(String iName, Context context)
    {
        if(iName == null)
            throw new NullPointerException(ERROR_IFACE_NULL);
        if(iName.isEmpty())
            throw new IllegalArgumentException(String.format(ERROR_INVALID_IFACE_NAME, iName));
        if(context == null)
            throw new NullPointerException(ERROR_CONTEXT_NULL);

        return OemEthernetManager.isEnabled(iName);
    }

    /**
     *  Activates/deactivates an interface.
     *  @param iName The name of the interface
     *  @param enable if true, it enables the interface. Otherwise, it disables it.
     *  @param context The context of the current running application
     */
    public static void setEnabled(String iName, boolean enable, Context context)
    {
        if(iName == null)
            throw new NullPointerException(ERROR_IFACE_NULL);
        if(iName.isEmpty())
            throw new IllegalArgumentException(String.format(ERROR_INVALID_IFACE_NAME, iName));
        if(context == null)
            throw new NullPointerException(ERROR_CONTEXT_NULL);

        if (enable)
            getEthManager(context).enableInterface(iName, null, null);
        else
            getEthManager(context).disableInterface(iName, null, null);
    }

    /**
     * Verifies if an interface is connected or not.
     * @param iName The name of the interface
     * @param context The context of the current running application
     * @return True if the interface is connected, False otherwise.
     */
    public static boolean isConnected(String iName, Context context)
    {
        if(iName == null)
            throw new NullPointerException(ERROR_IFACE_NULL);
        if(iName.isEmpty())
            throw new IllegalArgumentException(String.format(ERROR_INVALID_IFACE_NAME, iName));
        if(context == null)
            throw new NullPointerException(ERROR_CONTEXT_NULL);

        return OemEthernetManager.isConnected(iName);
    }

    /**
     * Resets an interface
     * @param iName The name of the ethernet interface
     * @param context The context of the current running application
     */
    public static void resetInterface(String iName, Context context)
    {
        if(iName == null)
            throw new NullPointerException(ERROR_IFACE_NULL);
        if(iName.isEmpty())
            throw new IllegalArgumentException(String.format(ERROR_INVALID_IFACE_NAME, iName));
        if(context == null)
            throw new NullPointerException(ERROR_CONTEXT_NULL);

        getEthManager(context).disableInterface(iName, null, null);
        getEthManager(context).enableInterface(iName, null, null);
    }

    /**
     * Gets the mode (DHCP or Static) used to assign an address
     * to the ethernet controller.
     * @param iName The name of the interface
     * @param context The context of the current running application
     * @return the IpAssignment mode used.
     */
    public static IpAssignment getConnectionMode(String iName, Context context)
    {
        if(iName == null)
            throw new NullPointerException(ERROR_IFACE_NULL);
        if(iName.isEmpty())
            throw new IllegalArgumentException(String.format(ERROR_INVALID_IFACE_NAME, iName));
        if(context == null)
            throw new NullPointerException(ERROR_CONTEXT_NULL);

        // The assignment comes from the stored configuration, not from the live link state.
        return getEthManager(context).getConfiguration(iName).ipAssignment;
    }

    /**
     * Gets the InetAddress object with the current IP address of a given
     * network interface.
     * @param iName The name of the interface
     * @param context the context of the current running application
     * @return a InetAddress object with the IP address of the given interface if it is available.
     */
    public static InetAddress getIp(String iName, Context context)
    {
        if(iName == null)
            throw new NullPointerException(ERROR_IFACE_NULL);
        if(iName.isEmpty())
            throw new IllegalArgumentException(String.format(ERROR_INVALID_IFACE_NAME, iName));
        if(context == null)
            throw new NullPointerException(ERROR_CONTEXT_NULL);

        // A null configuration makes every getter below return null instead of throwing.
        IpConfiguration config = getEthManager(context).getConfiguration(iName);
        if (config == null) {
            return null;
        }

        LinkAddress ip;

        // Check IP in case of DHCP
        if(config.ipAssignment == IpAssignment.DHCP)
        {
            try {
                // In DHCP mode the address is read from the live ethernet link properties. Any
                // failure while reading them is logged and reported as null.
                List<InetAddress> ipList = getConnManager(context).getLinkProperties(ConnectivityManager.TYPE_ETHERNET).getAddresses();
                Matcher matcher;
                Pattern ipPattern = Pattern.compile(PATTERN_IPV4);
                for(InetAddress address : ipList)
                {
                    matcher = ipPattern.matcher(address.toString());
                    if(matcher.matches())
                        return  address;
                }
            } catch (Exception e) {
                Log.w(TAG, "(DHCP) Error reading IP address: " + e.toString());
            }

            // Not found
            return null;
        }
        // Get ip in case of static
        else {
            // In static mode the stored address is returned even if the link is down.
            ip = config.staticIpConfiguration.ipAddress;
            if (ip != null)
                return ip.getAddress();
        }

        return null;
    }

    /**
     * Gets the InetAddress object with the current netmask of a given
     * network interface.
     * @param iName The name of the interface
     * @param context the context of the current running application
     * @return a InetAddress object with the netmask of the given interface if it is available.
     */
    public static InetAddress getNetmask(String iName, Context context)
    {
        if(iName == null)
            throw new NullPointerException(ERROR_IFACE_NULL);
        if(iName.isEmpty())
            throw new IllegalArgumentException(String.format(ERROR_INVALID_IFACE_NAME, iName));
        if(context == null)
            throw new NullPointerException(ERROR_CONTEXT_NULL);

        IpConfiguration config = getEthManager(context).getConfiguration(iName);
        if (config == null) {
            return null;
        }

        LinkAddress linkAddress;

        // Check IP in case of DHCP
        if(config.ipAssignment == IpAssignment.DHCP)
        {
            try {
                // The netmask is found through the address chosen by getIp, so it follows the same
                // IPv4-only selection.
                InetAddress ipAddress = getIp(iName, context);
                if(ipAddress == null)
                    return null;

                List<LinkAddress> linkAddressList = getConnManager(context).getLinkProperties(ConnectivityManager.TYPE_ETHERNET).getLinkAddresses();

                for(Iterator<LinkAddress> iterator = linkAddressList.iterator() ; iterator.hasNext();)
                {
                    linkAddress = iterator.next();
                    // The link address equal to that IP gives the prefix length. A prefix of 24
                    // becomes 255.255.255.0.
                    if(linkAddress.getAddress().equals(ipAddress))
                        return NetworkUtils.intToInetAddress(NetworkUtils.prefixLengthToNetmaskInt(linkAddress.getPrefixLength()));
                }
            } catch (Exception e) {
                Log.w(TAG, "(DHCP) Error reading Netmask address: " + e.toString());
            }

            // Netmask was not found
            return null;
        }
        // Get ip in case of static
        else
        {
            // The static netmask is rebuilt from the stored prefix length. A prefix of 16 gives
            // 255.255.0.0.
            linkAddress = config.staticIpConfiguration.ipAddress;
            if (linkAddress != null)
                return NetworkUtils.intToInetAddress(NetworkUtils.prefixLengthToNetmaskInt(linkAddress.getPrefixLength()));
        }

        return null;
    }

    /**
     * Gets the InetAddress object with the primary DNS server.
     * @param iName The name of the interface
     * @param context The context of the current running application.
     * @return an InetAddress with the primary DNS server.
     */
    public static InetAddress getDns1(String iName, Context context)
    {
        return getDnsByIndex(1, iName, context);
    }

    /**
     * Gets the InetAddress object with the secondary DNS server.
     * @param iName The name of the interface
     * @param context The context of the current running application.
     * @return an InetAddress with the secondary DNS server.
     */
    public static InetAddress getDns2(String iName, Context context)
    {
        return getDnsByIndex(2, iName, context);
    }

    /**
     * Returns the DNS server at a 1-based position. Index 1 reads list element 0 and index 2 reads
     * element 1. Null means no server at that position.
     */
    private static InetAddress getDnsByIndex(int index, String iName, Context context)
    {
        // The index is checked before the other arguments, so a bad index is reported first.
        if(index <= 0)
            throw new IllegalArgumentException("Invalid DNS index ("+index+"). It must be greater than 0");
        if(iName == null)
            throw new NullPointerException(ERROR_IFACE_NULL);
        if(iName.isEmpty())
            throw new IllegalArgumentException(String.format(ERROR_INVALID_IFACE_NAME, iName));
        if(context == null)
            throw new NullPointerException(ERROR_CONTEXT_NULL);


        IpConfiguration config = getEthManager(context).getConfiguration(iName);
        if (config == null) {
            return null;
        }

        List<InetAddress> dnsList = null;

        // Check IP in case of DHCP
        if(config.ipAssignment == IpAssignment.DHCP)
        {
            try {
                // A failed read leaves dnsList null, which falls through to the null result below.
                dnsList = getConnManager(context).getLinkProperties(ConnectivityManager.TYPE_ETHERNET).getDnsServers();
            }catch (Exception e) {
                Log.w(TAG, "(DHCP) Error reading DNS"+index+" address: " + e.toString());
            }
        }
        // Get ip in case of static
        else
            dnsList = config.staticIpConfiguration.dnsServers;

        // With one configured server, index 2 fails this size check and gives null.
        if((dnsList != null) && (dnsList.size() >= index))
            return dnsList.get(index-1);

        return null;
    }

    /**
     * Gets the InetAddress object with the gateway address.
     * @param iName The name of the interface
     * @param context The context of the current running application
     * @return an InetAddress with the gateway address.
     */
    public static InetAddress getGateway(String iName, Context context)
    {
        if(iName == null)
            throw new NullPointerException(ERROR_IFACE_NULL);
        if(iName.isEmpty())
            throw new IllegalArgumentException(String.format(ERROR_INVALID_IFACE_NAME, iName));
        if(context == null)
            throw new NullPointerException(ERROR_CONTEXT_NULL);

        IpConfiguration config = getEthManager(context).getConfiguration(iName);
        if (config == null) {
            return null;
        }

        // Check Gateway in case of DHCP
        if(config.ipAssignment == IpAssignment.DHCP)
        {
            try {
                // Only the IPv4 default route's gateway is reported. Host and subnet routes are
                // ignored.
                List<RouteInfo> routeList = getConnManager(context).getLinkProperties(ConnectivityManager.TYPE_ETHERNET).getRoutes();
                Matcher matcher;
                Pattern routePattern = Pattern.compile(PATTERN_ROUTE);

                for (RouteInfo route : routeList)
                {
                    matcher = routePattern.matcher(route.toString());
                    if(matcher.matches())
                        return route.getGateway();
                }
            } catch (Exception e) {
                Log.w(TAG, "(DHCP) Error reading Gateway address: " + e.toString());
            }

        }
        // Get gateway in case of static
        else
            return config.staticIpConfiguration.gateway;

        // Reached in DHCP mode when no default route matched or reading failed. The static branch
        // returns its stored gateway directly, even when that is null.
        return null;
    }

    /**
     * Gets the MAC address of a given interface.
     * @param iName The name of the interface
     * @param context The context of the current running application
     * @return a String with the Mac address
     */
    public static String getMacAddress(String iName, Context context)
    {
        if(iName == null)
            throw new NullPointerException(ERROR_IFACE_NULL);
        if(iName.isEmpty())
            throw new IllegalArgumentException(String.format(ERROR_INVALID_IFACE_NAME, iName));
        if(context == null)
            throw new NullPointerException(ERROR_CONTEXT_NULL);

        return OemEthernetManager.getMacAddress(iName);
    }

    /**
     * Sets the configuration of the interface
     * @param iName The name of the interface
     * @param ethCfg the configuration to set
     * @param context The context of the current running application
     * @throws UnknownHostException
     */
    public static void configureInterface(String iName, EthernetCfg ethCfg, Context context) throws UnknownHostException
    {
        if(iName == null)
            throw new NullPointerException(ERROR_IFACE_NULL);
        if(iName.isEmpty())
            throw new IllegalArgumentException(String.format(ERROR_INVALID_IFACE_NAME, iName));
        if(ethCfg == null)
            throw new NullPointerException(ERROR_INFO_NULL);
        if(context == null)
            throw new NullPointerException(ERROR_CONTEXT_NULL);

        // DHCP mode starts from a fresh IpConfiguration, so any static settings stored earlier are
        // replaced.
        if(ethCfg.getConnectionMode() == IpAssignment.DHCP) {
            IpConfiguration ipcfg = new IpConfiguration();
            ipcfg.ipAssignment = IpAssignment.DHCP;
            getEthManager(context).setConfiguration(iName, ipcfg);
        }
        else {
            // Static mode edits the stored configuration, so its other fields are kept and only
            // the assignment and static part change.
            IpConfiguration ipcfg = getEthManager(context).getConfiguration(iName);
            ipcfg.ipAssignment = IpAssignment.STATIC;

            // The netmask must be an IPv4 address. Any other type fails this cast with
            // ClassCastException.
            Inet4Address iNetmask = (Inet4Address)ethCfg.getNetMask();
            int netmask = NetworkUtils.inetAddressToInt(iNetmask);
            int prefixLength = NetworkUtils.netmaskIntToPrefixLength(netmask);
            LinkAddress ipAddr = new LinkAddress(ethCfg.getIpAddress().getHostAddress() + "/" + Integer.toString(prefixLength));
            InetAddress gwAddr = ethCfg.getGateway();

            StaticIpConfiguration config = new StaticIpConfiguration();
            config.ipAddress = ipAddr;
            config.gateway = gwAddr;
            // The setters reject null, so a null DNS here means it was never set. Order is kept:
            // dns1, if present, is always first in the list.
            if(ethCfg.getDns1Addr() != null)
                config.dnsServers.add(ethCfg.getDns1Addr());

            if(ethCfg.getDns2Addr() != null)
                config.dnsServers.add(ethCfg.getDns2Addr());

            ipcfg.staticIpConfiguration = config;

            getEthManager(context).setConfiguration(iName, ipcfg);
        }
    }

    /**
     * Gets the ethernet manager
     * @param context The context of the current running application
     * @return the ethernet manager
     */
    private static EthernetManager getEthManager(Context context)
    {
        // A context that has no ethernet service stores a null entry, so the lookup is repeated on
        // every call.
        EthernetManager ethManager = ethManagerList.get(context);
        if(ethManager == null)
        {
            ethManager = (EthernetManager)context.getSystemService(Context.ETHERNET_SERVICE);
            ethManagerList.put(context, ethManager);
        }
        return ethManager;
    }

    /**
     * Gets the connectivity manager
     * @param context The context of the current running application
     * @return the connectivity manager
     */
    private static ConnectivityManager getConnManager(Context context)
    {
        ConnectivityManager connManager = connManagerList.get(context);
        if(connManager == null)
        {
            connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connManagerList.put(context, connManager);
        }
        return connManager;
    }

    /**
     * This class represents the configuration of the ethernet controller
     * of the terminal.
     */
    public static class EthernetCfg {

        // Ethernet controller configuration
        private String devName = null;
        /**
         * Unset addresses stay null. Their setters reject null, so a value cannot be cleared once
         * set.
         */
        private InetAddress ipAddr = null;
        private InetAddress netmask = null;
        private InetAddress dns1 = null;
        private InetAddress dns2 = null;
        private InetAddress gateway = null;
        /**
         * New configurations default to DHCP, so a static setup must call setConnectionMode
         * explicitly.
         */
        private IpAssignment mode = IpAssignment.DHCP;

        // Error message(s)
        private static final String ERROR_ADDRESS_NULL = "address cannot be null";
        private static final String ERROR_MODE_NULL = "Connection mode cannot be null";

        /**
         * Set the interface to configure.
         * @param ifname the name of interface to configure
         */
        public void setInterfaceName(String ifname){
            devName = ifname;
        }

        /**
         * Get the name of the interface to configure.
         * @return the name of the interface to configure
         */
        public String getInterfaceName(){
            return devName;
        }

        /**
         * Sets the IP address that will be used to configure
         * the interface.
         * @param ip The IP address that will be used.
         */
        public void setIpAddress(InetAddress ip)
        {
            // Null is rejected here, not deferred to configureInterface.
            if(ip == null)
                throw new NullPointerException("IP address cannot be null");

            this.ipAddr = ip;
        }

        /**
         * Gets the IP address that will be used to configure
         * the interface.
         * @return The IP address to be used to configure this interface
         */
        public InetAddress getIpAddress()
        {
            return ipAddr;
        }

        /**
         * Sets the gateway address to use
         * @param gw The gateway address that will be used.
         */
        public void setGateway(InetAddress gw)
        {
            if(gw == null)
                throw new NullPointerException("Gateway address cannot be null");

            this.gateway = gw;
        }

        /**
         * Gets the gateway address to use
         * @return the gateway address that will be used.
         */
        public InetAddress getGateway()
        {
            return this.gateway;
        }

        /**
         * Sets the network mask to use
         * @param ip The network mask that will be used.
         */
        public void setNetMask(InetAddress ip)
        {
            if(ip == null)
                throw new NullPointerException("Netmask address cannot be null");

            this.netmask = ip;
        }

        /**
         * Gets the network mask
         * @return a InetAddress object with the network mask.
         */
        public InetAddress getNetMask()
        {
            return this.netmask;
        }

        /**
         * Sets the primary DNS server
         * @param dns1 The primary DNS server
         */
        public void setDns1Addr(InetAddress dns1)
        {
            if(dns1 == null)
                throw new NullPointerException("DNS 1 address cannot be null");

            this.dns1 = dns1;
        }

        /**
         * Gets an InetAddress object with the primary DNS server.
         * @return a InetAddress object with the primary DNS server.
         */
        public InetAddress getDns1Addr()
        {
            return this.dns1;
        }

        /**
         * Sets the secondary DNS server
         * @param dns2 The secondary DNS server.
         */
        public void setDns2Addr(InetAddress dns2)
        {
            if(dns2 == null)
                throw new NullPointerException("DNS 2 address cannot be null");

            this.dns2 = dns2;
        }

        /**
         * Gets an InetAddress object with the secondary DNS server.
         * @return a InetAddress object with the secondary DNS server.
         */
        public InetAddress getDns2Addr()
        {
            return this.dns2;
        }

        /**
         * Sets the address allocation mode.
         * @param mode It must be IpAssignment.DHCP or IpAssignment.STATIC
         */
        public void setConnectionMode(IpAssignment mode)
        {
            if(mode == null)
                throw new NullPointerException(ERROR_MODE_NULL);

            this.mode = mode;
        }

        /**
         * Gets the current address allocation mode.
         * @return IpAssignment.DHCP or IpAssignment.STATIC
         */
        public IpAssignment getConnectionMode()
        {
            return this.mode;
        }
    }
}
