/*
 * Event callback that passes the stored RouteInfo and the observer to
 * NetworkManagementService._lambda$notifyRouteChange$10. Any RemoteException propagates to the
 * caller of sendCallback.
 */
package com.android.server;

import android.net.INetworkManagementEventObserver;
import android.net.RouteInfo;
import android.os.RemoteException;

public final class NetworkManagementServiceNotifyRouteChange10Callback implements NetworkManagementService.NetworkManagementEventCallback {
    private final RouteInfo route;

    public NetworkManagementServiceNotifyRouteChange10Callback(RouteInfo route) {
        this.route = route;
    }

    @Override
    public final void sendCallback(INetworkManagementEventObserver observer) throws RemoteException {
        NetworkManagementService._lambda$notifyRouteChange$10(this.route, observer);
    }
}
