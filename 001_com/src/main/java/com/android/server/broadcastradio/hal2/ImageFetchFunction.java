/*
 * Binds a RadioModule and an int into a Utils.FuncThrowingRemoteException. Its exec returns the
 * result of RadioModule._lambda$getImage$4 for the pair and propagates any RemoteException.
 */
package com.android.server.broadcastradio.hal2;

import android.os.RemoteException;

public final class ImageFetchFunction implements Utils.FuncThrowingRemoteException {
    private final RadioModule f$0;
    private final int f$1;

    public ImageFetchFunction(RadioModule radioModule, int i) {
        this.f$0 = radioModule;
        this.f$1 = i;
    }

    @Override
    public final Object exec() throws RemoteException {
        return RadioModule._lambda$getImage$4(this.f$0, this.f$1);
    }
}
