/*
 * Binds a TunerSession and a List into a Utils.FuncThrowingRemoteException. Its exec returns
 * whatever TunerSession._lambda$getParameters$4 returns for that pair, and any RemoteException
 * passes through.
 */
package com.android.server.broadcastradio.hal2;

import android.os.RemoteException;

import java.util.List;

public final class GetParametersFunction implements Utils.FuncThrowingRemoteException {
    private final TunerSession f$0;
    private final List f$1;

    public GetParametersFunction(TunerSession tunerSession, List list) {
        this.f$0 = tunerSession;
        this.f$1 = list;
    }

    @Override
    public final Object exec() throws RemoteException {
        return TunerSession._lambda$getParameters$4(this.f$0, this.f$1);
    }
}
