/*
 * Stand-in for com.mstar.android.tvapi.dtv.listener.OnDtvPlayerEventListener, part of the TV-chip vendor's TV API (the chip is not
 * rebuilt): the events the chip reports to a registered listener.
 */
package com.mstar.android.tvapi.dtv.listener;

import com.mstar.android.tvapi.dtv.vo.DtvEventScan;

public interface OnDtvPlayerEventListener {
    boolean onDtvChannelNameReady(int what);

    boolean onDtvAutoTuningScanInfo(int what, DtvEventScan extra);

    boolean onDtvProgramInfoReady(int what);

    boolean onCiLoadCredentialFail(int what);

    boolean onEpgTimerSimulcast(int what, int arg1);

    boolean onHbbtvStatusMode(int what, boolean arg1);

    boolean onMheg5StatusMode(int what, int arg1);

    boolean onMheg5ReturnKey(int what, int arg1);

    boolean onOadHandler(int what, int arg1, int arg2);

    boolean onOadDownload(int what, int arg1);

    boolean onDtvAutoUpdateScan(int what);

    boolean onTsChange(int what);

    boolean onPopupScanDialogLossSignal(int what);

    boolean onPopupScanDialogNewMultiplex(int what);

    boolean onPopupScanDialogFrequencyChange(int what);

    boolean onRctPresence(int what);

    boolean onChangeTtxStatus(int what, boolean arg1);

    boolean onDtvPriComponentMissing(int what);

    boolean onAudioModeChange(int what, boolean arg1);

    boolean onMheg5EventHandler(int what, int arg1);

    boolean onOadTimeout(int what, int arg1);

    boolean onGingaStatusMode(int what, boolean arg1);

    boolean onSignalUnLock(int what);

    boolean onSignalLock(int what);
}
