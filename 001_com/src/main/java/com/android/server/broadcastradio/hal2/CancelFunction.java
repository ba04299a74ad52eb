/*
 * Wraps an ITunerSession as a Utils.VoidFuncThrowingRemoteException whose exec calls cancel on
 * that session directly and lets RemoteException reach the caller.
 */
package com.android.server.broadcastradio.hal2;

import android.hardware.broadcastradio.V2_0.ITunerSession;
import android.os.RemoteException;

public final class CancelFunction implements Utils.VoidFuncThrowingRemoteException {
    private final ITunerSession f$0;

    public CancelFunction(ITunerSession iTunerSession) {
        this.f$0 = iTunerSession;
    }

    @Override
    public final void exec() throws RemoteException {
        this.f$0.cancel();
    }
}
