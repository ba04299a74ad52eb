/*
 * Defers an antenna state change. Its run hands the stored TunerCallback and the connected flag to
 * TunerCallback._lambda$onAntennaStateChange$3, and a RemoteException from that call propagates to
 * whoever runs it.
 */
package com.android.server.broadcastradio.hal2;

import android.os.RemoteException;

public final class AntennaStateChangeRunnable implements TunerCallback.RunnableThrowingRemoteException {
    private final TunerCallback f$0;
    private final boolean f$1;

    public AntennaStateChangeRunnable(TunerCallback tunerCallback, boolean connected) {
        this.f$0 = tunerCallback;
        this.f$1 = connected;
    }

    @Override
    public final void run() throws RemoteException {
        TunerCallback._lambda$onAntennaStateChange$3(this.f$0, this.f$1);
    }
}
