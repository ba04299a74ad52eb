/*
 * Wraps a TunerSession so that run later calls TunerSession._lambda$startBackgroundScan$1 on it.
 * Any RemoteException propagates to whoever runs it.
 */
package com.android.server.broadcastradio.hal2;

import android.os.RemoteException;

public final class StartBackgroundScanRunnable implements TunerCallback.RunnableThrowingRemoteException {
    private final TunerSession f$0;

    public StartBackgroundScanRunnable(TunerSession tunerSession) {
        this.f$0 = tunerSession;
    }

    @Override
    public final void run() throws RemoteException {
        TunerSession._lambda$startBackgroundScan$1(this.f$0);
    }
}
