/*
 * Carries a TunerCallback and a HAL ProgramListChunk so a program list update can run later as a
 * TunerCallback.RunnableThrowingRemoteException. Its run forwards both to
 * TunerCallback._lambda$onProgramListUpdated$2 and propagates any RemoteException.
 */
package com.android.server.broadcastradio.hal2;

import android.hardware.broadcastradio.V2_0.ProgramListChunk;
import android.os.RemoteException;

public final class ProgramListUpdatedRunnable implements TunerCallback.RunnableThrowingRemoteException {
    private final TunerCallback f$0;
    private final ProgramListChunk f$1;

    public ProgramListUpdatedRunnable(TunerCallback tunerCallback, ProgramListChunk programListChunk) {
        this.f$0 = tunerCallback;
        this.f$1 = programListChunk;
    }

    @Override
    public final void run() throws RemoteException {
        TunerCallback._lambda$onProgramListUpdated$2(this.f$0, this.f$1);
    }
}
