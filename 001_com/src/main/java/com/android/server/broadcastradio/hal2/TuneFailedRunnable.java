/*
 * Captures a TunerCallback, an int and a HAL ProgramSelector so a tune failure can be reported
 * later. Its run forwards all three, in that order, to TunerCallback._lambda$onTuneFailed$0 and
 * propagates any RemoteException.
 */
package com.android.server.broadcastradio.hal2;

import android.hardware.broadcastradio.V2_0.ProgramSelector;
import android.os.RemoteException;

public final class TuneFailedRunnable implements TunerCallback.RunnableThrowingRemoteException {
    private final TunerCallback f$0;
    private final int f$1;
    private final ProgramSelector f$2;

    public TuneFailedRunnable(TunerCallback tunerCallback, int i, ProgramSelector programSelector) {
        this.f$0 = tunerCallback;
        this.f$1 = i;
        this.f$2 = programSelector;
    }

    @Override
    public final void run() throws RemoteException {
        TunerCallback._lambda$onTuneFailed$0(this.f$0, this.f$1, this.f$2);
    }
}
