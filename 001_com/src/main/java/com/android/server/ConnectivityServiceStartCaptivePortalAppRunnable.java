/*
 * Runnable that pairs a ConnectivityService with one Network. When run, it passes both, in that
 * order, to ConnectivityService._lambda$startCaptivePortalApp$1.
 */
package com.android.server;

import android.net.Network;

public final class ConnectivityServiceStartCaptivePortalAppRunnable implements Runnable {
    private final ConnectivityService service;
    private final Network network;

    public ConnectivityServiceStartCaptivePortalAppRunnable(ConnectivityService service, Network network) {
        this.service = service;
        this.network = network;
    }

    @Override
    public final void run() {
        ConnectivityService._lambda$startCaptivePortalApp$1(this.service, this.network);
    }
}
