/*
 * Event callback that passes the stored interface name and the given observer to
 * NetworkManagementService._lambda$notifyInterfaceRemoved$3. Any RemoteException propagates to the
 * caller.
 */
package com.android.server;

import android.net.INetworkManagementEventObserver;
import android.os.RemoteException;

public final class NetworkManagementServiceNotifyInterfaceRemovedCallback implements NetworkManagementService.NetworkManagementEventCallback {
    private final String iface;

    public NetworkManagementServiceNotifyInterfaceRemovedCallback(String iface) {
        this.iface = iface;
    }

    @Override
    public final void sendCallback(INetworkManagementEventObserver observer) throws RemoteException {
        NetworkManagementService._lambda$notifyInterfaceRemoved$3(this.iface, observer);
    }
}
