/*
 * Holds a TunerCallback and an ArrayList for deferred delivery. Its run calls
 * TunerCallback._lambda$onParametersUpdated$4 with both, and a RemoteException from that call
 * propagates to whoever runs it.
 */
package com.android.server.broadcastradio.hal2;

import android.os.RemoteException;

import java.util.ArrayList;

public final class ParametersUpdatedRunnable implements TunerCallback.RunnableThrowingRemoteException {
    private final TunerCallback f$0;
    private final ArrayList f$1;

    public ParametersUpdatedRunnable(TunerCallback tunerCallback, ArrayList arrayList) {
        this.f$0 = tunerCallback;
        this.f$1 = arrayList;
    }

    @Override
    public final void run() throws RemoteException {
        TunerCallback._lambda$onParametersUpdated$4(this.f$0, this.f$1);
    }
}
