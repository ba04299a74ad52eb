/*
 * Stand-in for the OEM framework's client interface of the iris display service; the service's binder
 * (IOnePlusIris) is what OneplusContext hands out for it.
 */
package com.ixlalor.iris;

import android.os.RemoteException;

public interface IOneplusIrisManager {
    int getPreferedModeId(int modeId) throws RemoteException;
}
