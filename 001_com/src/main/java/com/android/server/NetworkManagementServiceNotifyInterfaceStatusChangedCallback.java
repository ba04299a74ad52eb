/*
 * Event callback that passes the stored interface name and up flag, plus the observer, to
 * NetworkManagementService._lambda$notifyInterfaceStatusChanged$0. A RemoteException is not caught
 * here.
 */
package com.android.server;

import android.net.INetworkManagementEventObserver;
import android.os.RemoteException;

public final class NetworkManagementServiceNotifyInterfaceStatusChangedCallback implements NetworkManagementService.NetworkManagementEventCallback {
    private final String iface;
    private final boolean up;

    public NetworkManagementServiceNotifyInterfaceStatusChangedCallback(String iface, boolean up) {
        this.iface = iface;
        this.up = up;
    }

    @Override
    public final void sendCallback(INetworkManagementEventObserver observer) throws RemoteException {
        NetworkManagementService._lambda$notifyInterfaceStatusChanged$0(this.iface, this.up, observer);
    }
}
