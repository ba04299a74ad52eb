/*
 * Stand-in for ITimerEventClient, the TV-chip vendor's binder callback of an app (the vendor framework is not
 * rebuilt), with the events the project's event listeners pass on.
 */
package com.mstar.android.tv;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITimerEventClient extends IInterface {
    void onDestroyCountDown(int arg0, int arg1, int arg2) throws RemoteException;

    void onEpgTimeUp(int arg0, int arg1, int arg2) throws RemoteException;

    void onEpgTimerCountDown(int arg0, int arg1, int arg2) throws RemoteException;

    void onEpgTimerRecordStart(int arg0, int arg1, int arg2) throws RemoteException;

    void onLastMinuteWarn(int arg0, int arg1, int arg2) throws RemoteException;

    void onOadTimeScan(int arg0, int arg1, int arg2) throws RemoteException;

    void onOneSecondBeat(int arg0, int arg1, int arg2) throws RemoteException;

    void onPowerDownTime(int arg0, int arg1, int arg2) throws RemoteException;

    void onPvrNotifyRecordStop(int arg0, int arg1, int arg2) throws RemoteException;

    void onSignalLock(int arg0, int arg1, int arg2) throws RemoteException;

    void onUpdateLastMinute(int arg0, int arg1, int arg2) throws RemoteException;
}
