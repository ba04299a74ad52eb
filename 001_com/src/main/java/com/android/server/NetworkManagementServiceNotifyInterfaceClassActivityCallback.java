/*
 * Event callback holding an int type, an active flag and a long time. sendCallback passes these
 * three, then the observer, to NetworkManagementService._lambda$notifyInterfaceClassActivity$5.
 */
package com.android.server;

import android.net.INetworkManagementEventObserver;
import android.os.RemoteException;

public final class NetworkManagementServiceNotifyInterfaceClassActivityCallback implements NetworkManagementService.NetworkManagementEventCallback {
    private final int type;
    private final boolean active;
    private final long time;

    public NetworkManagementServiceNotifyInterfaceClassActivityCallback(int type, boolean active, long time) {
        this.type = type;
        this.active = active;
        this.time = time;
    }

    @Override
    public final void sendCallback(INetworkManagementEventObserver observer) throws RemoteException {
        NetworkManagementService._lambda$notifyInterfaceClassActivity$5(this.type, this.active, this.time, observer);
    }
}
