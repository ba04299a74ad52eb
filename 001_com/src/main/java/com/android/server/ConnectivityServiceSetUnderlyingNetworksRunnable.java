/*
 * Runnable that calls ConnectivityService._lambda$setUnderlyingNetworksForVpn$2 with the service
 * captured at construction whenever it is run.
 */
package com.android.server;

public final class ConnectivityServiceSetUnderlyingNetworksRunnable implements Runnable {
    private final ConnectivityService service;

    public ConnectivityServiceSetUnderlyingNetworksRunnable(ConnectivityService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        ConnectivityService._lambda$setUnderlyingNetworksForVpn$2(this.service);
    }
}
