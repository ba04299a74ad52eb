/*
 * Defers a configuration call on a TunerSession. Its run passes the session and the
 * RadioManager.BandConfig to TunerSession._lambda$setConfiguration$0 and lets any RemoteException
 * reach the caller of run.
 */
package com.android.server.broadcastradio.hal2;

import android.hardware.radio.RadioManager;
import android.os.RemoteException;

public final class SetConfigurationRunnable implements TunerCallback.RunnableThrowingRemoteException {
    private final TunerSession f$0;
    private final RadioManager.BandConfig f$1;

    public SetConfigurationRunnable(TunerSession tunerSession, RadioManager.BandConfig bandConfig) {
        this.f$0 = tunerSession;
        this.f$1 = bandConfig;
    }

    @Override
    public final void run() throws RemoteException {
        TunerSession._lambda$setConfiguration$0(this.f$0, this.f$1);
    }
}
