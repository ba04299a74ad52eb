/*
 * Stand-in for IDtvPlayerEventClient, the TV-chip vendor's binder callback of an app (the vendor framework is not
 * rebuilt), with the events the project's event listeners pass on.
 */
package com.mstar.android.tv;

import android.os.IInterface;
import android.os.RemoteException;
import com.mstar.android.tvapi.dtv.vo.DtvEventScan;

/**
 * Declares the digital-TV player events an app's client receives; unlike a standard AIDL interface
 * it has no nested Stub or Proxy, so calls go straight to a local implementing object.
 */
public interface IDtvPlayerEventClient extends IInterface {
    void onAudioModeChange(int arg0, boolean arg1) throws RemoteException;

    void onChangeTtxStatus(int arg0, boolean arg1) throws RemoteException;

    void onCiLoadCredentialFail(int arg0) throws RemoteException;

    void onDtvAutoTuningScanInfo(int arg0, DtvEventScan arg1) throws RemoteException;

    void onDtvAutoUpdateScan(int arg0) throws RemoteException;

    void onDtvChannelNameReady(int arg0) throws RemoteException;

    void onDtvPriComponentMissing(int arg0) throws RemoteException;

    void onDtvProgramInfoReady(int arg0) throws RemoteException;

    void onEpgTimerSimulcast(int arg0, int arg1) throws RemoteException;

    void onGingaStatusMode(int arg0, boolean arg1) throws RemoteException;

    void onHbbtvStatusMode(int arg0, boolean arg1) throws RemoteException;

    void onMheg5EventHandler(int arg0, int arg1) throws RemoteException;

    void onMheg5ReturnKey(int arg0, int arg1) throws RemoteException;

    void onMheg5StatusMode(int arg0, int arg1) throws RemoteException;

    void onOadDownload(int arg0, int arg1) throws RemoteException;

    void onOadHandler(int arg0, int arg1, int arg2) throws RemoteException;

    void onOadTimeout(int arg0, int arg1) throws RemoteException;

    void onPopupScanDialogFrequencyChange(int arg0) throws RemoteException;

    void onPopupScanDialogLossSignal(int arg0) throws RemoteException;

    void onPopupScanDialogNewMultiplex(int arg0) throws RemoteException;

    void onRctPresence(int arg0) throws RemoteException;

    void onSignalLock(int arg0) throws RemoteException;

    void onSignalUnLock(int arg0) throws RemoteException;

    void onTsChange(int arg0) throws RemoteException;
}
