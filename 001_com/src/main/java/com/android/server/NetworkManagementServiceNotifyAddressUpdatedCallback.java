/*
 * Event callback run once per observer. sendCallback passes the interface name and LinkAddress
 * fixed at construction, plus the observer, to
 * NetworkManagementService._lambda$notifyAddressUpdated$6.
 */
package com.android.server;

import android.net.INetworkManagementEventObserver;
import android.net.LinkAddress;
import android.os.RemoteException;

public final class NetworkManagementServiceNotifyAddressUpdatedCallback implements NetworkManagementService.NetworkManagementEventCallback {
    private final String iface;
    private final LinkAddress address;

    public NetworkManagementServiceNotifyAddressUpdatedCallback(String iface, LinkAddress address) {
        this.iface = iface;
        this.address = address;
    }

    @Override
    public final void sendCallback(INetworkManagementEventObserver observer) throws RemoteException {
        NetworkManagementService._lambda$notifyAddressUpdated$6(this.iface, this.address, observer);
    }
}
