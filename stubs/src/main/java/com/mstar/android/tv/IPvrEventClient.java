/*
 * Stand-in for IPvrEventClient, the TV-chip vendor's binder callback of an app (the vendor framework is not
 * rebuilt), with the events the project's event listeners pass on.
 */
package com.mstar.android.tv;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPvrEventClient extends IInterface {
    void onPvrNotifyFormatFinished(int arg0, int arg1, int arg2) throws RemoteException;

    void onPvrNotifyPlaybackBegin(int arg0, int arg1, int arg2) throws RemoteException;

    void onPvrNotifyPlaybackStop(int arg0, int arg1, int arg2) throws RemoteException;

    void onPvrNotifyUsbInserted(int arg0, int arg1, int arg2) throws RemoteException;

    void onPvrNotifyUsbRemoved(int arg0, int arg1, int arg2) throws RemoteException;
}
