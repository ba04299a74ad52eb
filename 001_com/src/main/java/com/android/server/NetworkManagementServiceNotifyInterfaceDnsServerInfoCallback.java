/*
 * Event callback that passes the interface name, lifetime and server array, then the observer, to
 * NetworkManagementService._lambda$notifyInterfaceDnsServerInfo$8. Any RemoteException propagates
 * to the caller.
 */
package com.android.server;

import android.net.INetworkManagementEventObserver;
import android.os.RemoteException;

public final class NetworkManagementServiceNotifyInterfaceDnsServerInfoCallback implements NetworkManagementService.NetworkManagementEventCallback {
    private final String iface;
    private final long lifetime;
    /**
     * The array is stored by reference, not copied, so later changes to it are seen by every
     * sendCallback call.
     */
    private final String[] servers;

    public NetworkManagementServiceNotifyInterfaceDnsServerInfoCallback(String iface, long lifetime, String[] servers) {
        this.iface = iface;
        this.lifetime = lifetime;
        this.servers = servers;
    }

    @Override
    public final void sendCallback(INetworkManagementEventObserver observer) throws RemoteException {
        NetworkManagementService._lambda$notifyInterfaceDnsServerInfo$8(this.iface, this.lifetime, this.servers, observer);
    }
}
