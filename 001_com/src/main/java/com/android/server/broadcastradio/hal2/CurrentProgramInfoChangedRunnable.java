/*
 * Captures a TunerCallback and a HAL ProgramInfo so the current-program change can be delivered
 * later. Its run forwards both to TunerCallback._lambda$onCurrentProgramInfoChanged$1 and
 * propagates any RemoteException that call throws.
 */
package com.android.server.broadcastradio.hal2;

import android.hardware.broadcastradio.V2_0.ProgramInfo;
import android.os.RemoteException;

public final class CurrentProgramInfoChangedRunnable implements TunerCallback.RunnableThrowingRemoteException {
    private final TunerCallback f$0;
    private final ProgramInfo f$1;

    public CurrentProgramInfoChangedRunnable(TunerCallback tunerCallback, ProgramInfo programInfo) {
        this.f$0 = tunerCallback;
        this.f$1 = programInfo;
    }

    @Override
    public final void run() throws RemoteException {
        TunerCallback._lambda$onCurrentProgramInfoChanged$1(this.f$0, this.f$1);
    }
}
