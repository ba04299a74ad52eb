/*
 * Event callback that passes the stored interface name and the given observer to
 * NetworkManagementService._lambda$notifyInterfaceAdded$2. Any RemoteException propagates to the
 * caller.
 */
package com.android.server;

import android.net.INetworkManagementEventObserver;
import android.os.RemoteException;

public final class NetworkManagementServiceNotifyInterfaceAddedCallback implements NetworkManagementService.NetworkManagementEventCallback {
    private final String iface;

    public NetworkManagementServiceNotifyInterfaceAddedCallback(String iface) {
        this.iface = iface;
    }

    @Override
    public final void sendCallback(INetworkManagementEventObserver observer) throws RemoteException {
        NetworkManagementService._lambda$notifyInterfaceAdded$2(this.iface, observer);
    }
}
