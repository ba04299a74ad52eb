/*
 * Wraps a TransportManager so that running it calls registerTransports on that instance, which
 * lets the call be queued wherever a Runnable is accepted.
 */
package com.android.server.backup;

public final /* synthetic */ class TransportManagerRunnable implements Runnable {
    private final /* synthetic */ TransportManager f$0;

    public /* synthetic */ TransportManagerRunnable(TransportManager transportManager) {
        this.f$0 = transportManager;
    }

    @Override
    public final void run() {
        this.f$0.registerTransports();
    }
}
