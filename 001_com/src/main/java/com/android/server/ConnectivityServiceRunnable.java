/*
 * Runnable that calls ConnectivityService._lambda$new$0 with the captured service each time it
 * runs.
 */
package com.android.server;

public final class ConnectivityServiceRunnable implements Runnable {
    private final ConnectivityService service;

    public ConnectivityServiceRunnable(ConnectivityService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        ConnectivityService._lambda$new$0(this.service);
    }
}
