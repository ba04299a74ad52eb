package com.android.server.cloudconnector.rci;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.android.server.cloudconnector.CloudConnectorRCIHandler;
import com.android.server.cloudconnector.DescriptorImplementation;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of wifi descriptor.
 */
public class WiFiDescriptor extends DescriptorImplementation{

    private static final String TAG = "WiFiDescriptor";
    private static final String DESCRIPTOR_FILE = "wifi_descriptor";
    private static final String GROUP_WIFI = "wifi";
    private static final String SETTING_ENABLE = "enable_wifi";
    private static final String SETTING_SSID = "ssid";
    private static final String SETTING_STATUS = "status";
    private static final String SETTING_CONNECTION_TYPE = "connection_type";
    private static final String SETTING_IP_ADDRESS = "ip_address";
    private static final String SETTING_DNS1_ADDRESS = "dns1_address";
    private static final String SETTING_DNS2_ADDRESS = "dns2_address";
    private static final String SETTING_GATEWAY_ADDRESS = "gateway_address";
    private static final String SETTING_MAC_ADDRESS = "mac_address";

    private static final String VALUE_ON = "on";
    private static final String VALUE_OFF = "off";
    private static final String VALUE_CONNECTED = "Connected";
    private static final String VALUE_DISCONNECTED = "Disconnected";
    private static final String VALUE_DHCP = "dhcp";
    private static final String VALUE_STATIC = "static";
    private static final String VALUE_DEFAULT_IP = "0.0.0.0";
    private static final String VALUE_DEFAULT_MAC = "00:00:00:00:00:00";

    private static final String DESCRIPTOR_SETTING = "wifi_descriptor";

    private static final String ERROR_INVALID_VALUE = "Invalid setting value.";
    private static final String ERROR_NO_ACTIVE_CONFIG =
                               "Couldn't find any active Wi-Fi configuration.";

    private WifiManager wifiManager;
    private WifiConfiguration wifiConfig;
    /**
     * Set when DHCP is chosen explicitly; tells the apply task to reconnect.
     */
    private boolean dhcpEnabled = false;

    private TimerTask configureTask;
    private Timer configureTimer;
    /**
     * Delay in milliseconds between the last accepted setting change and the apply task.
     */
    private static final long SECHEDULE_TIMER = 1500;

    /**
     * Constructor method.
     */
    public WiFiDescriptor() {
        wifiManager = (WifiManager)getContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Register Wifi descriptor to Cloud Connector.
     */
    static {
        // Registers one shared instance when the class is loaded. The constructor calls
        // getContext(), so a context must already be available at that point.
        WiFiDescriptor cc = new WiFiDescriptor();
        CloudConnectorRCIHandler.registerDescriptor(cc);
    }

    public String getSettingName() {
        return DESCRIPTOR_SETTING;
    }

    public String getDescriptorFileName() {
        return DESCRIPTOR_FILE;
    }

    @Override
    public synchronized String getSetting(String groupName, String settingName, int groupIndex,
                             String childElementName) {
        // The group name is matched case-insensitively; setting names must match exactly.
        if (!groupName.equalsIgnoreCase(GROUP_WIFI)) {
            return null;
        }
        switch (settingName) {
            case SETTING_ENABLE:
                 // The value is "on" or "off"; setSetting compares it against "on"
                 // case-insensitively.
                 if (wifiManager.isWifiEnabled()) {
                     return VALUE_ON;
                 }
                 else {
                      return VALUE_OFF;
                 }
            case SETTING_SSID:
                 if (getWifiConfiguration() != null) {
                    return getWifiConfiguration().SSID;
                 }
                 else {
                    return "";
                 }
            case SETTING_STATUS:
                 // Only a fully completed supplicant handshake counts as connected; any other
                 // state reports "Disconnected".
                 if (wifiManager.getConnectionInfo() != null) {
                    SupplicantState supState = wifiManager.getConnectionInfo().getSupplicantState();
                    if (supState ==  SupplicantState.COMPLETED) {
                        return VALUE_CONNECTED;
                    }
                 }
                 return VALUE_DISCONNECTED;
            case SETTING_CONNECTION_TYPE:
                 if (getWifiConfiguration() != null) {
                     // Reports "dhcp" when there is no active network.
                     return getSettingConnectionType().toLowerCase();
                 }
                 else{
                     return VALUE_DHCP;
                 }
            case SETTING_IP_ADDRESS:
                 if (getWifiConfiguration() != null) {
                    return getIPAddress();
                 }
                 else {
                    return VALUE_DEFAULT_IP;
                 }
            case SETTING_DNS1_ADDRESS:
                 if (getWifiConfiguration() != null) {
                    return getDNS1();
                 }
                 else {
                    return VALUE_DEFAULT_IP;
                 }
            case SETTING_DNS2_ADDRESS:
                 if (getWifiConfiguration() != null) {
                    return getDNS2();
                 }
                 else {
                    return VALUE_DEFAULT_IP;
                 }
            case SETTING_GATEWAY_ADDRESS:
                 if (getWifiConfiguration() != null) {
                    return getGateway();
                 }
                 else {
                    return VALUE_DEFAULT_IP;
                 }
            case SETTING_MAC_ADDRESS:
                 if (wifiManager.getConnectionInfo() != null){
                    // Reported in uppercase; "00:00:00:00:00:00" is used when there is no
                    // connection info.
                    return wifiManager.getConnectionInfo().getMacAddress().toUpperCase();
                 }
                 else {
                    return VALUE_DEFAULT_MAC;
                 }
            default:
                 return null;
        }
    }

    @Override
     public synchronized String setSetting(String groupName, String settingName, String settingValue,
                              int groupIndex, String childElementName) {
         String returnValue = "";
         if (!groupName.equalsIgnoreCase(GROUP_WIFI)) {
             return null;
         }
         // Enabling Wi-Fi is allowed without an active network; every other setting edits the
         // cached configuration and needs one.
         if ( (getWifiConfiguration() == null) && !settingName.equals(SETTING_ENABLE)) {
              return ERROR_NO_ACTIVE_CONFIG;
         }
         // Returns are: null for a group or setting this descriptor does not handle, "" on
         // success, or an error message. A rejected value still falls through to the rescheduling
         // below, so any earlier pending changes are still applied.
         switch (settingName) {
             case SETTING_ENABLE:
                  if (settingValue.toUpperCase().equals(VALUE_ON.toUpperCase())) {
                      wifiManager.setWifiEnabled(true);
                  } else {
                      wifiManager.setWifiEnabled(false);
                  }
                  // Returns before scheduling, so turning Wi-Fi on or off never triggers a
                  // configuration push.
                  return returnValue;
             case SETTING_CONNECTION_TYPE:
                  // Only "dhcp" or "static" are accepted, in any letter case.
                  if (!settingValue.toLowerCase().equals(VALUE_DHCP) &&
                      !settingValue.toLowerCase().equals(VALUE_STATIC)) {
                      returnValue = ERROR_INVALID_VALUE;
                  } else {
                      setConnectionType(settingValue);
                  }
                  break;
             case SETTING_IP_ADDRESS:
                  try {
                      // getByName on an IP literal only parses it; a host name would be resolved
                      // instead.
                      Inet4Address ipAddress =
                                     (Inet4Address) Inet4Address.getByName(settingValue);
                      setIPAddress(new LinkAddress(ipAddress, 24));
                  } catch (UnknownHostException | ClassCastException e) {
                      Log.e(TAG, ERROR_INVALID_VALUE);
                      returnValue = ERROR_INVALID_VALUE;
                  }
                  break;
             case SETTING_DNS1_ADDRESS:
                  try {
                      Inet4Address dns1Address =
                             (Inet4Address) Inet4Address.getByName(settingValue);
                      setDNS1(dns1Address);
                  } catch (UnknownHostException | ClassCastException e) {
                      Log.e(TAG, ERROR_INVALID_VALUE);
                      returnValue = ERROR_INVALID_VALUE;
                  }
                  break;
             case SETTING_DNS2_ADDRESS:
                  try {
                      Inet4Address dns2Address =
                             (Inet4Address) Inet4Address.getByName(settingValue);
                      setDNS2(dns2Address);
                  } catch (UnknownHostException | ClassCastException e) {
                      Log.e(TAG, ERROR_INVALID_VALUE);
                      returnValue = ERROR_INVALID_VALUE;
                  }
                  break;
             case SETTING_GATEWAY_ADDRESS:
                  try {
                      Inet4Address gatewayAddress =
                             (Inet4Address) Inet4Address.getByName(settingValue);
                      setGateway(gatewayAddress);
                  } catch (UnknownHostException | ClassCastException e) {
                      Log.e(TAG, ERROR_INVALID_VALUE);
                      returnValue = ERROR_INVALID_VALUE;
                  }
                  break;
             default:
                 return null;
         }
         /**
          * The timer will only schedule the last task with a certain delay
          * Any previous task would be canceled before it can be called.
          */
         if (configureTimer == null) {
             configureTimer = new Timer();
         } else {
            configureTask.cancel();
            configureTimer.purge();
         }
         configureTask = declareConfigureTask();
         configureTimer.schedule(configureTask, SECHEDULE_TIMER);
         return returnValue;
    }

    /**
     * Function to retrieve current active network used by WiFiManager.
     * @return current active Wifi configuration.
     */
    private WifiConfiguration getWifiConfiguration() {
        // Caches the configuration whose networkId matches the current connection. If configs is
        // null, or no entry matches, nothing is cached and null is returned, so the lookup is
        // retried on the next call. dhcpEnabled is reset only when the cache is rebuilt.
        // A cached entry for a network other than the current one is dropped.
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (wifiConfig != null && wifiConfig.networkId != connectionInfo.getNetworkId()) {
            wifiConfig = null;
        }
        if (wifiConfig == null) {
            dhcpEnabled = false;
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs == null) {
                return null;
            }
            for (WifiConfiguration conf : configs) {
                if (conf.networkId == connectionInfo.getNetworkId()) {
                    wifiConfig = conf;
                    break;
                }
            }
        }
        return wifiConfig;
    }

    /**
     * Function to set current connection type of active network used by WifiManager.
     * @param mode is the input connection type value.
     */
    private void setConnectionType(String mode) {
        IpConfiguration.IpAssignment iMode = IpConfiguration.IpAssignment.DHCP;
        // Any value other than "static" maps to DHCP. setSetting has already limited values to
        // "dhcp" or "static".
        switch (mode.toLowerCase()) {
            case "static":
                 iMode = IpConfiguration.IpAssignment.STATIC;
                 break;
            default:
        }
        // Marks an explicit switch to DHCP so the apply task reconnects even though the mode is
        // not static.
        if (iMode == IpConfiguration.IpAssignment.DHCP) {
            dhcpEnabled = true;
        }
        wifiConfig.setIpAssignment(iMode);
    }

    /**
     * Function to retrieve current connection type of active network used by WifiManager.
     * @return current active Wifi configuration's connection type.
     */
    private String getSettingConnectionType() {
        // Lowercases the enum name, for example STATIC gives "static". Any assignment other than
        // DHCP makes the getters read the stored static configuration.
        IpConfiguration.IpAssignment connectionType = wifiConfig.getIpAssignment();
        return connectionType.name().toLowerCase();

    }

    /**
     * Function to set current IP address of active network used by WifiManager.
     * @param ipAddress is the input IP address value.
     */
    private void setIPAddress(LinkAddress ipAddress) {
        // Edits the existing static configuration when there is one, so the other static fields
        // are kept.
        StaticIpConfiguration staticConfig = wifiConfig.getStaticIpConfiguration();
        if (staticConfig == null) {
            staticConfig = new StaticIpConfiguration();
        }
        staticConfig.ipAddress = ipAddress;
        wifiConfig.setStaticIpConfiguration(staticConfig);
    }

    /**
     * Function to retrieve current IP address of active network used by WifiManager.
     * @return current active Wifi configuration's IP address.
     */
    private String getIPAddress() {
        // In DHCP mode the value comes from the live DHCP lease; otherwise it comes from the
        // stored static configuration. The same rule holds for the DNS and gateway getters.
        if (getSettingConnectionType().equals(VALUE_DHCP)) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            try {
                InetAddress ipAddress =
                            InetAddress.getByAddress(intToByteArray(dhcpInfo.ipAddress));
                return ipAddress.getHostAddress();
            }
            catch (UnknownHostException e) {
                Log.e(TAG,ERROR_INVALID_VALUE);
                return VALUE_DEFAULT_IP;
            }
        }
        else {
            StaticIpConfiguration staticConfig = wifiConfig.getStaticIpConfiguration();
            if (staticConfig == null) {
                return VALUE_DEFAULT_IP;
            }
            else {
                LinkAddress ipAddress = staticConfig.ipAddress;
                if (ipAddress ==null) {
                    return VALUE_DEFAULT_IP;
                }
                else {
                    return ipAddress.getAddress().getHostAddress();
                }
            }
        }
    }

    /**
     * Function to set current Primary DNS value of active network used by WifiManager.
     * @param dns1 is the input Primary DNS value.
     */
    private void setDNS1(InetAddress dns1) {
        StaticIpConfiguration staticConfig = wifiConfig.getStaticIpConfiguration();
        if (staticConfig == null) {
            staticConfig = new StaticIpConfiguration();
        }
        // Keeps the primary server at index 0, replacing it if present and inserting it otherwise.
        ArrayList<InetAddress> dnsServers = staticConfig.dnsServers;
        if (dnsServers.size() > 0) {
            dnsServers.remove(0);
        }
        dnsServers.add(0, dns1);
        wifiConfig.setStaticIpConfiguration(staticConfig);
    }

    /**
     * Function to retrieve current Primary DNS value of active network used by WifiManager.
     * @return current active Wifi configuration's Primary DNS value.
     */
    private String getDNS1() {
        if (getSettingConnectionType().equals(VALUE_DHCP)) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            try {
                InetAddress ipAddress =
                            InetAddress.getByAddress(intToByteArray(dhcpInfo.dns1));
                return ipAddress.getHostAddress();
            }
            catch (UnknownHostException e) {
                Log.e(TAG,ERROR_INVALID_VALUE);
                return VALUE_DEFAULT_IP;
            }
        }
        else {
            StaticIpConfiguration staticConfig = wifiConfig.getStaticIpConfiguration();
            if (staticConfig == null) {
                return VALUE_DEFAULT_IP;
            }
            else {
                if ((staticConfig.dnsServers == null) ||
                    (staticConfig.dnsServers.size() == 0)) {
                    return VALUE_DEFAULT_IP;
                }
                else {
                    // Index 0 of dnsServers is treated as DNS1 and index 1 as DNS2.
                    return staticConfig.dnsServers.get(0).getHostAddress();
                }
            }
        }
    }

    /**
     * Function to set current Secondary DNS value of active network used by WifiManager.
     * @param dns2 is the input Secondary DNS value.
     */
    private void setDNS2(InetAddress dns2) {
        StaticIpConfiguration staticConfig = wifiConfig.getStaticIpConfiguration();
        if (staticConfig == null) {
            staticConfig = new StaticIpConfiguration();
        }
        // Replaces the secondary server at index 1, or adds it directly after the primary if
        // there is one.
        ArrayList<InetAddress> dnsServers = staticConfig.dnsServers;
        if (dnsServers.size() > 1) {
            dnsServers.remove(1);
        }
        dnsServers.add(Math.min(1, dnsServers.size()), dns2);
        wifiConfig.setStaticIpConfiguration(staticConfig);
    }

    /**
     * Function to retrieve current Secondary DNS value of active network used by WifiManager.
     * @return current active Wifi configuration's Secondary DNS value.
     */
    private String getDNS2() {
        if (getSettingConnectionType().equals(VALUE_DHCP)) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            try {
                InetAddress ipAddress =
                            InetAddress.getByAddress(intToByteArray(dhcpInfo.dns2));
                return ipAddress.getHostAddress();
            }
            catch (UnknownHostException e) {
                Log.e(TAG,ERROR_INVALID_VALUE);
                return VALUE_DEFAULT_IP;
            }
        }
        else {
            StaticIpConfiguration staticConfig = wifiConfig.getStaticIpConfiguration();
            if (staticConfig == null) {
                return VALUE_DEFAULT_IP;
            }
            else {
                // Fewer than two entries means no secondary server is set.
                if ((staticConfig.dnsServers == null) ||
                    (staticConfig.dnsServers.size() < 2)) {
                    return VALUE_DEFAULT_IP;
                }
                else {
                    return staticConfig.dnsServers.get(1).getHostAddress();
                }
            }
        }
    }

    /**
     * Function to set current Gateway address of active network used by WifiManager.
     * @param gateway is the input Gateway address.
     */
    private void setGateway(InetAddress gateway) {
        StaticIpConfiguration staticConfig = wifiConfig.getStaticIpConfiguration();
        if (staticConfig == null) {
            staticConfig = new StaticIpConfiguration();
        }
        staticConfig.gateway = gateway;
        wifiConfig.setStaticIpConfiguration(staticConfig);
    }

    /**
     * Function to retrieve current Gateway address of active network used by WifiManager.
     * @return current active Wifi configuration's Gateway address.
     */
    private String getGateway() {
        if (getSettingConnectionType().equals(VALUE_DHCP)) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            try {
                InetAddress ipAddress =
                            InetAddress.getByAddress(intToByteArray(dhcpInfo.gateway));
                return ipAddress.getHostAddress();
            }
            catch (UnknownHostException e) {
                Log.e(TAG,ERROR_INVALID_VALUE);
                return VALUE_DEFAULT_IP;
            }
        }
        else {
            StaticIpConfiguration staticConfig = wifiConfig.getStaticIpConfiguration();
            if (staticConfig == null) {
                return VALUE_DEFAULT_IP;
            }
            else {
                InetAddress gateway = staticConfig.gateway;
                if (gateway == null) {
                    return VALUE_DEFAULT_IP;
                }
                else {
                    return gateway.getHostAddress();
                }
            }
        }
    }

    /**
     * Function to implement configuration changes to the Wifi Manager.
     * These function will also enable the changed made to the selected
     * Wifi configuration through setSetting() function.
     */
    private TimerTask declareConfigureTask() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (WiFiDescriptor.this) {
                // Runs on the Timer's thread, 1500 ms after the last accepted setSetting call.
                if (getWifiConfiguration() == null) {
                    return;
                }
                /**
                 * If static ip type is enforced through here, the StaticIPConfiguration must be
                 * defined, IPAddress and Gateway cannot be null. If said values are null,
                 * temporarily put 0.0.0.0 into the respective values.
                 */
                if (getSettingConnectionType().equals(VALUE_STATIC)) {
                    StaticIpConfiguration staticConfig =
                                          wifiConfig.getStaticIpConfiguration();
                    if (staticConfig == null) {
                        staticConfig = new StaticIpConfiguration();
                    }
                    // The parse takes an IP literal, so no lookup is made. The empty catch keeps
                    // the placeholder step from aborting the apply.
                    if (staticConfig.ipAddress == null) {
                        try {
                             staticConfig.ipAddress =
                                 new LinkAddress(Inet4Address.getByName(VALUE_DEFAULT_IP), 24);
                        } catch (UnknownHostException e) {
                        }
                    }
                    if (staticConfig.gateway == null) {
                        try {
                             staticConfig.gateway = Inet4Address.getByName(VALUE_DEFAULT_IP);
                        } catch (UnknownHostException e) {
                        }
                    }
                    wifiConfig.setStaticIpConfiguration(staticConfig);
                }
                // Pushes the edited configuration to WifiManager and then persists it.
                wifiManager.updateNetwork(wifiConfig);
                wifiManager.saveConfiguration();
                // Reconnecting makes the new IP settings take effect. It happens only in static
                // mode, or when DHCP was chosen explicitly through setConnectionType.
                if (getSettingConnectionType().equals(VALUE_STATIC) ||
                    dhcpEnabled) {
                    wifiManager.disconnect();
                    wifiManager.reconnect();
                }
                // Clearing the cache makes the next access re-read the active network, and
                // getWifiConfiguration then also resets dhcpEnabled. Until this runs, setters keep
                // editing the same cached object, so several changes add up into one update.
                wifiConfig = null;
                }
            }
        };
        return task;
    }

    /**
     * Internal class function that converts integer value to byte array.
     * @param dataInt is the integer value to be converted.
     * @return the byte array converted from integer value.
     */
    private byte[] intToByteArray(int dataInt) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte)dataInt;
        bytes[1] = (byte)(dataInt >>> 8);
        bytes[2] = (byte)(dataInt >>> 16);
        bytes[3] = (byte)(dataInt >>> 24);
        return bytes;
    }
}
