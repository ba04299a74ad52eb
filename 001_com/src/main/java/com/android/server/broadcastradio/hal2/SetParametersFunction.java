/*
 * Binds a TunerSession and a Map into a Utils.FuncThrowingRemoteException. Its exec returns the
 * result of TunerSession._lambda$setParameters$3 for that session and map, propagating any
 * RemoteException.
 */
package com.android.server.broadcastradio.hal2;

import android.os.RemoteException;

import java.util.Map;

public final class SetParametersFunction implements Utils.FuncThrowingRemoteException {
    private final TunerSession f$0;
    private final Map f$1;

    public SetParametersFunction(TunerSession tunerSession, Map map) {
        this.f$0 = tunerSession;
        this.f$1 = map;
    }

    @Override
    public final Object exec() throws RemoteException {
        return TunerSession._lambda$setParameters$3(this.f$0, this.f$1);
    }
}
