/*
 * Event callback that passes limitName, then the interface name, then the observer to
 * NetworkManagementService._lambda$notifyLimitReached$4. The first two must not be swapped, since
 * both are strings.
 */
package com.android.server;

import android.net.INetworkManagementEventObserver;
import android.os.RemoteException;

public final class NetworkManagementServiceNotifyLimitReachedCallback implements NetworkManagementService.NetworkManagementEventCallback {
    private final String limitName;
    private final String iface;

    public NetworkManagementServiceNotifyLimitReachedCallback(String limitName, String iface) {
        this.limitName = limitName;
        this.iface = iface;
    }

    @Override
    public final void sendCallback(INetworkManagementEventObserver observer) throws RemoteException {
        NetworkManagementService._lambda$notifyLimitReached$4(this.limitName, this.iface, observer);
    }
}
