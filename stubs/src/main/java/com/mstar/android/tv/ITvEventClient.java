/*
 * Stand-in for ITvEventClient, the TV-chip vendor's binder callback of an app (the vendor framework is not
 * rebuilt), with the events the project's event listeners pass on.
 */
package com.mstar.android.tv;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITvEventClient extends IInterface {
    void onAtscPopupDialog(int arg0, int arg1, int arg2) throws RemoteException;

    void onDtvReadyPopupDialog(int arg0, int arg1, int arg2) throws RemoteException;

    void onScartMuteOsdMode(int arg0) throws RemoteException;

    void onScreenSaverMode(int arg0, int arg1, int arg2) throws RemoteException;

    void onSignalLock(int arg0) throws RemoteException;

    void onSignalUnlock(int arg0) throws RemoteException;
}
