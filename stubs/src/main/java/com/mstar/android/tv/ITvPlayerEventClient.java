/*
 * Stand-in for ITvPlayerEventClient, the TV-chip vendor's binder callback of an app (the vendor framework is not
 * rebuilt), with the events the project's event listeners pass on.
 */
package com.mstar.android.tv;

import android.os.IInterface;
import android.os.RemoteException;
import com.mstar.android.tvapi.common.vo.HbbtvEventInfo;

/**
 * An AIDL-generated interface carries a nested Stub and Proxy, but this stub declares none, so it
 * has no asInterface and no binder-side dispatch of these callbacks.
 */
public interface ITvPlayerEventClient extends IInterface {
    void onHbbtvUiEvent(int arg0, HbbtvEventInfo arg1) throws RemoteException;

    void onPopupDialog(int arg0, int arg1, int arg2) throws RemoteException;

    void onPvrNotifyAlwaysTimeShiftProgramNotReady(int arg0) throws RemoteException;

    void onPvrNotifyAlwaysTimeShiftProgramReady(int arg0) throws RemoteException;

    void onPvrNotifyCiPlusProtection(int arg0) throws RemoteException;

    void onPvrNotifyCiPlusRetentionLimitUpdate(int arg0, int arg1) throws RemoteException;

    void onPvrNotifyOverRun(int arg0) throws RemoteException;

    void onPvrNotifyParentalControl(int arg0, int arg1) throws RemoteException;

    void onPvrNotifyPlaybackBegin(int arg0) throws RemoteException;

    void onPvrNotifyPlaybackSpeedChange(int arg0) throws RemoteException;

    void onPvrNotifyPlaybackStop(int arg0) throws RemoteException;

    void onPvrNotifyPlaybackTime(int arg0, int arg1) throws RemoteException;

    void onPvrNotifyRecordSize(int arg0, int arg1) throws RemoteException;

    void onPvrNotifyRecordStop(int arg0) throws RemoteException;

    void onPvrNotifyRecordTime(int arg0, int arg1) throws RemoteException;

    void onPvrNotifyTimeShiftOverwritesAfter(int arg0, int arg1) throws RemoteException;

    void onPvrNotifyTimeShiftOverwritesBefore(int arg0, int arg1) throws RemoteException;

    void onPvrNotifyUsbRemoved(int arg0, int arg1) throws RemoteException;

    void onScreenSaverMode(int arg0, int arg1) throws RemoteException;

    void onSignalLock(int arg0) throws RemoteException;

    void onSignalUnLock(int arg0) throws RemoteException;

    void onTvProgramInfoReady(int arg0) throws RemoteException;
}
