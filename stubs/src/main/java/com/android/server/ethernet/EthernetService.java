/*
 * Stand-in for system_server's "ethernet" service (the connectivity module's EthernetServiceImpl,
 * which android-all lacks). The Ethernet interfaces are the eth* entries of /sys/class/net under
 * the root that program.root names (unset on the device); enabling or disabling one sets or clears
 * IFF_UP in its flags file, as the kernel shows it. Each interface keeps its IP configuration
 * (DHCP until one is set).
 */
package com.android.server.ethernet;

import android.net.EthernetNetworkManagementException;
import android.net.EthernetNetworkUpdateRequest;
import android.net.IEthernetManager;
import android.net.IEthernetServiceListener;
import android.net.IpConfiguration;
import android.net.connectivity.android.net.INetworkInterfaceOutcomeReceiver;
import android.net.connectivity.android.net.ITetheredInterfaceCallback;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * No method in this stub checks the caller's permissions, unlike the connectivity module's
 * EthernetServiceImpl, which enforces network access or settings permissions before it answers or
 * changes anything.
 */
public class EthernetService extends IEthernetManager.Stub {
    /** Name under which the service is published. */
    public static final String NAME = "ethernet";
    private static final int IFF_UP = 0x1;

    private final Map<String, IpConfiguration> configurations = new ConcurrentHashMap<>();

    private static File netDir() {
        return new File(System.getProperty("program.root", "") + "/sys/class/net");
    }

    @Override
    public String[] getAvailableInterfaces() {
        List<String> names = new ArrayList<>();
        String[] entries = netDir().list();
        if (entries != null) {
            for (String name : entries) {
                if (name.startsWith("eth")) {
                    names.add(name);
                }
            }
        }
        String[] result = names.toArray(new String[0]);
        Arrays.sort(result);
        return result;
    }

    @Override
    public IpConfiguration getConfiguration(String iface) {
        IpConfiguration config = configurations.get(iface);
        if (config == null) {
            config = new IpConfiguration();
            config.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
            config.setProxySettings(IpConfiguration.ProxySettings.NONE);
        }
        return new IpConfiguration(config);
    }

    @Override
    public void setConfiguration(String iface, IpConfiguration config) {
        configurations.put(iface, new IpConfiguration(config));
    }

    @Override
    public boolean isAvailable(String iface) {
        return Arrays.asList(getAvailableInterfaces()).contains(iface);
    }

    /**
     * The listener is dropped in this stub, so no caller hears of interface changes, unlike the
     * real service, which registers it.
     */
    @Override
    public void addListener(IEthernetServiceListener listener) {
    }

    @Override
    public void removeListener(IEthernetServiceListener listener) {
    }

    @Override
    public void setIncludeTestInterfaces(boolean include) {
    }

    /**
     * The callback is never called in this stub, unlike the real service, which reports an
     * interface as available or unavailable for tethering.
     */
    @Override
    public void requestTetheredInterface(ITetheredInterfaceCallback callback) {
    }

    @Override
    public void releaseTetheredInterface(ITetheredInterfaceCallback callback) {
    }

    @Override
    public void updateConfiguration(String iface, EthernetNetworkUpdateRequest request,
            INetworkInterfaceOutcomeReceiver receiver) throws RemoteException {
        if (request.getIpConfiguration() != null) {
            setConfiguration(iface, request.getIpConfiguration());
        }
        done(iface, receiver, null);
    }

    @Override
    public void enableInterface(String iface, INetworkInterfaceOutcomeReceiver receiver) throws RemoteException {
        done(iface, receiver, setUp(iface, true));
    }

    @Override
    public void disableInterface(String iface, INetworkInterfaceOutcomeReceiver receiver) throws RemoteException {
        done(iface, receiver, setUp(iface, false));
    }

    @Override
    public void setEthernetEnabled(boolean enabled) {
        for (String iface : getAvailableInterfaces()) {
            setUp(iface, enabled);
        }
    }

    @Override
    public List<String> getInterfaceList() {
        return Arrays.asList(getAvailableInterfaces());
    }

    private static String setUp(String iface, boolean up) {
        File flags = new File(netDir(), iface + "/flags");
        try {
            int value = Integer.decode(new String(Files.readAllBytes(flags.toPath())).trim());
            value = up ? value | IFF_UP : value & ~IFF_UP;
            Files.write(flags.toPath(), String.format("0x%x\n", value).getBytes());
            return null;
        } catch (IOException | NumberFormatException e) {
            return "Cannot set " + iface + (up ? " up: " : " down: ") + e.getMessage();
        }
    }

    private static void done(String iface, INetworkInterfaceOutcomeReceiver receiver, String error)
            throws RemoteException {
        if (receiver == null) {
            return;
        }
        if (error == null) {
            receiver.onResult(iface);
        } else {
            receiver.onError(new EthernetNetworkManagementException(error));
        }
    }
}
