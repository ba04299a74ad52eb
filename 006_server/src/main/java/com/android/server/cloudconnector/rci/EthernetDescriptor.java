/*
 * Exposes the device's Ethernet interface as a group of readable and writable settings for the
 * cloud connector's remote configuration handler, and registers one instance when the class loads.
 * Reads query EthernetUtils live on every call. Writes are not applied at once: they collect in a
 * cached EthernetCfg, seeded from the interface's current values, plus a pending enable flag. A
 * one-second Timer task, rescheduled on every accepted write, then applies the whole batch under
 * the same lock that setSetting holds, and afterwards clears the pending state.
 */
package com.android.server.cloudconnector.rci;

import android.net.IpConfiguration;
import android.util.Log;

import com.android.server.EthernetUtils;
import com.android.server.cloudconnector.CloudConnectorRCIHandler;
import com.android.server.cloudconnector.DescriptorImplementation;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An implementation of the descriptor class, specific to 'ethernet' functionality.
 *
 */
public class EthernetDescriptor extends DescriptorImplementation {
    private static final String TAG = "EthernetDescriptor";
    /**
     * The setting name and the descriptor file name are the same string.
     */
    private static final String DESCRIPTOR_SETTING = "ethernet_descriptor";
    private static final String DESCRIPTOR_FILE = DESCRIPTOR_SETTING;

    private static final String GROUP_ETHERNET = "ethernet";
    private static final String SETTING_ENABLE = "enable_ethernet";
    private static final String SETTING_CONNECTION_TYPE = "connection_type";
    private static final String SETTING_IP_ADDRESS = "ip_address";
    private static final String SETTING_NETMASK = "netmask";
    private static final String SETTING_DNS1_ADDRESS = "dns1_address";
    private static final String SETTING_DNS2_ADDRESS = "dns2_address";
    private static final String SETTING_GATEWAY_ADDRESS = "gateway_address";
    private static final String SETTING_MAC_ADDRESS = "mac_address";

    private static final String VALUE_ON = "on";
    private static final String VALUE_OFF = "off";

    /**
     * Stands in for any address the interface does not report, both in replies and when seeding
     * the pending configuration.
     */
    private static final String VALUE_DEFAULT_IP = "0.0.0.0";
    private static final String ERROR_INVALID_VALUE = "Invalid setting value.";

    private static final String ERROR_APPLY = "Error applying Ethernet configuration: %s";

    /**
     * Delay in milliseconds between the last accepted write and applying the batch; each new write
     * restarts it.
     */
    private static final long SECHEDULE_TIMER = 1000;

    static {
        // Runs once, at class load, so the handler holds exactly the instance created here.
        CloudConnectorRCIHandler.registerDescriptor(new EthernetDescriptor());
    }

    // Variables to delay settings change
    private EthernetUtils.EthernetCfg ethConfig;
    /**
     * Pending enable request; it only matters while changeEnableState is true, and the configure
     * task resets that flag after each batch.
     */
    private boolean enableState;
    private boolean changeEnableState;
    /**
     * Created on the first accepted write and reused after that; from then on configureTask holds
     * the most recently scheduled task.
     */
    private Timer configureTimer;
    private TimerTask configureTask;

    // Interface name is looked up lazily on first use
    private String interfaceName;

    public EthernetDescriptor() {

    }

    @Override
    public String getSettingName() {
        return DESCRIPTOR_SETTING;
    }

    @Override
    public String getDescriptorFileName() {
        return DESCRIPTOR_FILE;
    }

    @Override
    public String getSetting(String groupName, String settingName, int groupIndex, String childElementName) {
        // The group is matched case-insensitively, but setting names must match exactly; null
        // means the group or setting is not handled here.
        if (!groupName.equalsIgnoreCase(GROUP_ETHERNET)) return null;

        InetAddress addr = null;
        switch (settingName) {
            case SETTING_ENABLE:
                if (EthernetUtils.isEnabled(getInterfaceName(), getContext())) {
                    return EthernetDescriptor.VALUE_ON;
                } else {
                    return EthernetDescriptor.VALUE_OFF;
                }

            case SETTING_CONNECTION_TYPE:
                // The mode's enum name is lowercased, so a constant STATIC is reported as
                // "static", which setSetting accepts back after uppercasing.
                return EthernetUtils.getConnectionMode(getInterfaceName(),
                        getContext()).name().toLowerCase();

            case SETTING_IP_ADDRESS:
                addr = EthernetUtils.getIp(getInterfaceName(), getContext());
                if (addr == null) return EthernetDescriptor.VALUE_DEFAULT_IP;
                return addr.getHostAddress();

            case SETTING_NETMASK:
                addr = EthernetUtils.getNetmask(getInterfaceName(), getContext());
                if (addr == null) return EthernetDescriptor.VALUE_DEFAULT_IP;
                return addr.getHostAddress();

            case SETTING_DNS1_ADDRESS:
                addr = EthernetUtils.getDns1(getInterfaceName(), getContext());
                if (addr == null) return EthernetDescriptor.VALUE_DEFAULT_IP;
                return addr.getHostAddress();

            case SETTING_DNS2_ADDRESS:
                addr = EthernetUtils.getDns2(getInterfaceName(), getContext());
                if (addr == null) return EthernetDescriptor.VALUE_DEFAULT_IP;
                return addr.getHostAddress();

            case SETTING_GATEWAY_ADDRESS:
                addr = EthernetUtils.getGateway(getInterfaceName(), getContext());
                if (addr == null) return EthernetDescriptor.VALUE_DEFAULT_IP;
                return addr.getHostAddress();

            case SETTING_MAC_ADDRESS:
                // Hex letters in the MAC address are reported in uppercase.
                return EthernetUtils.getMacAddress(getInterfaceName(), getContext()).toUpperCase();

            default:
                return null;
        }
    }

    @Override
    public synchronized String setSetting(String groupName, String settingName, String settingValue, int groupIndex, String childElementName) {
        // An empty string means accepted, an error message means the value was rejected, and null
        // means the group or setting is unknown; only an accepted write schedules the apply task.
        String returnValue = "";
        // Validate group before changing values!!
        if (!groupName.equalsIgnoreCase(GROUP_ETHERNET)) return null;

        InetAddress ipAddress, netmaskAddress, dns1Address, dns2Address, gatewayAddress;
        switch(settingName) {
            case SETTING_ENABLE:
                // Only "on", ignoring case, enables; any other value, for example "yes", requests
                // disabling.
                changeEnableState = true;
                if(settingValue.toUpperCase().equals(VALUE_ON.toUpperCase())) {
                    enableState = true;
                } else {
                    enableState = false;
                }
                break;

            case SETTING_CONNECTION_TYPE:
                IpConfiguration.IpAssignment connectionMode;
                try {
                    // The value is uppercased before lookup, so "dhcp" maps to DHCP; an unknown
                    // name throws IllegalArgumentException and is rejected.
                    connectionMode = IpConfiguration.IpAssignment.valueOf(
                            settingValue.toUpperCase());
                } catch (IllegalArgumentException e) {
                    return EthernetDescriptor.ERROR_INVALID_VALUE;
                }
                if (connectionMode == null) {
                    return EthernetDescriptor.ERROR_INVALID_VALUE;
                }
                try {
                    // The first edit of a batch seeds the cached configuration from live values;
                    // the UnknownHostException comes from that seeding.
                    getEthernetConfiguration().setConnectionMode(connectionMode);
                } catch (UnknownHostException e) {
                    return EthernetDescriptor.ERROR_INVALID_VALUE;
                }
                break;

            case SETTING_IP_ADDRESS:
                try {
                    // getByName accepts address literals and may also resolve host names; a value
                    // it cannot resolve is rejected with the error message.
                    ipAddress = InetAddress.getByName(settingValue);
                    getEthernetConfiguration().setIpAddress(ipAddress);
                } catch (java.net.UnknownHostException e) {
                    return EthernetDescriptor.ERROR_INVALID_VALUE;
                }
                break;

            case SETTING_NETMASK:
                try {
                    netmaskAddress = InetAddress.getByName(settingValue);
                    getEthernetConfiguration().setNetMask(netmaskAddress);
                } catch (java.net.UnknownHostException e) {
                    return EthernetDescriptor.ERROR_INVALID_VALUE;
                }
                break;

            case SETTING_DNS1_ADDRESS:
                try {
                    dns1Address = InetAddress.getByName(settingValue);
                    getEthernetConfiguration().setDns1Addr(dns1Address);
                } catch (java.net.UnknownHostException e) {
                    return EthernetDescriptor.ERROR_INVALID_VALUE;
                }
                break;

            case SETTING_DNS2_ADDRESS:
                try {
                    dns2Address = InetAddress.getByName(settingValue);
                    getEthernetConfiguration().setDns2Addr(dns2Address);
                } catch (java.net.UnknownHostException e) {
                    return EthernetDescriptor.ERROR_INVALID_VALUE;
                }
                break;

            case SETTING_GATEWAY_ADDRESS:
                try {
                    gatewayAddress = InetAddress.getByName(settingValue);
                    getEthernetConfiguration().setGateway(gatewayAddress);
                } catch (java.net.UnknownHostException e) {
                    return EthernetDescriptor.ERROR_INVALID_VALUE;
                }
                break;

            default:
                return null;
        }

        // Debounce: the previous task is cancelled and purged so only the latest one runs. Writes
        // at 0 s, 0.4 s and 0.9 s therefore produce one apply at about 1.9 s.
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
     * All edits in a batch modify this one object; the task sets it back to null after applying,
     * so the next batch reseeds from fresh interface values.
     */
    private EthernetUtils.EthernetCfg getEthernetConfiguration() throws UnknownHostException {
        if (ethConfig == null) {
            ethConfig = new EthernetUtils.EthernetCfg();
            ethConfig.setInterfaceName(getInterfaceName());

            ethConfig.setConnectionMode(EthernetUtils.getConnectionMode(getInterfaceName(),
                    getContext()));

            InetAddress ip;
            InetAddress mask;
            InetAddress dns1;
            InetAddress dns2;
            InetAddress gateway;
            ip = EthernetUtils.getIp(getInterfaceName(), getContext());
            mask = EthernetUtils.getNetmask(getInterfaceName(), getContext());
            dns1 = EthernetUtils.getDns1(getInterfaceName(), getContext());
            dns2 = EthernetUtils.getDns2(getInterfaceName(), getContext());
            gateway = EthernetUtils.getGateway(getInterfaceName(), getContext());
            // Parsing the literal address needs no lookup, but getByName still declares
            // UnknownHostException.
            InetAddress defaultIp = InetAddress.getByName(EthernetDescriptor.VALUE_DEFAULT_IP);

            ethConfig.setIpAddress(ip == null ? defaultIp : ip);

            ethConfig.setNetMask(mask == null ? defaultIp : mask);

            ethConfig.setDns1Addr(dns1 == null ? defaultIp : dns1);

            ethConfig.setDns2Addr(dns2 == null ? defaultIp : dns2);

            ethConfig.setGateway(gateway == null ? defaultIp : gateway);
        }

        return ethConfig;
    }

    /**
     * Looked up once and then kept for the lifetime of this instance.
     */
    private String getInterfaceName() {
        if (interfaceName == null)
            interfaceName = EthernetUtils.getInterfaceName(getContext());
        return interfaceName;
    }

    private TimerTask declareConfigureTask() {
        // Runs on the Timer thread and locks the descriptor, so it cannot interleave with
        // setSetting.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (EthernetDescriptor.this) {
                try {
                    // The configuration is applied when it is pending and either the interface is
                    // connected with no enable change, or enabling was requested. A disable
                    // request skips it, and edits made while disconnected with no enable change
                    // are dropped.
                    if (ethConfig != null && ((EthernetUtils.isConnected(getInterfaceName(), getContext()) &&
                    !changeEnableState) || (changeEnableState && enableState) )) {
                        EthernetUtils.configureInterface(getInterfaceName(), ethConfig, getContext());
                    }
                    if (changeEnableState) {
                        if (enableState) {
                            // Enabling or disabling happens after the configuration has been
                            // written.
                            EthernetUtils.setEnabled(getInterfaceName(), true, getContext());
                        } else {
                            EthernetUtils.setEnabled(getInterfaceName(), false, getContext());
                        }
                    }
                } catch (UnknownHostException e) {
                    Log.e(TAG, String.format(ERROR_APPLY, e.getMessage()));
                } finally {
                    // The pending state is cleared even when applying fails, so a failed batch is
                    // discarded, not retried.
                    ethConfig = null;
                    changeEnableState = false;
                }
                }
            }
        };

        return task;
    }
}
