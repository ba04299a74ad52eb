/*
 * Stand-in for com.mstar.android.tvapi.common.listener.OnTvPlayerEventListener, part of the TV-chip vendor's TV API (the chip is not
 * rebuilt): the events the chip reports to a registered listener.
 */
package com.mstar.android.tvapi.common.listener;

import com.mstar.android.tvapi.common.vo.HbbtvEventInfo;

/**
 * Callbacks a registered player listener receives; in these stubs TvPlayer only stores the
 * listener and calls none of them.
 */
public interface OnTvPlayerEventListener {
    boolean onScreenSaverMode(int arg0, int arg1);

    boolean onEpgUpdateList(int arg0, int arg1);

    boolean onHbbtvUiEvent(int arg0, HbbtvEventInfo arg1);

    boolean onPopupDialog(int arg0, int arg1, int arg2);

    boolean onPvrNotifyPlaybackTime(int arg0, int arg1);

    boolean onPvrNotifyPlaybackSpeedChange(int arg0);

    boolean onPvrNotifyRecordTime(int arg0, int arg1);

    boolean onPvrNotifyRecordSize(int arg0, int arg1);

    boolean onPvrNotifyRecordStop(int arg0);

    boolean onPvrNotifyPlaybackStop(int arg0);

    boolean onPvrNotifyPlaybackBegin(int arg0);

    boolean onPvrNotifyTimeShiftOverwritesBefore(int arg0, int arg1);

    boolean onPvrNotifyTimeShiftOverwritesAfter(int arg0, int arg1);

    boolean onPvrNotifyOverRun(int arg0);

    boolean onPvrNotifyUsbRemoved(int arg0, int arg1);

    boolean onPvrNotifyCiPlusProtection(int arg0);

    boolean onPvrNotifyParentalControl(int arg0, int arg1);

    boolean onPvrNotifyAlwaysTimeShiftProgramReady(int arg0);

    boolean onPvrNotifyCiPlusRetentionLimitUpdate(int arg0, int arg1);

    boolean onTvProgramInfoReady(int arg0);

    boolean onPvrNotifyAlwaysTimeShiftProgramNotReady(int arg0);

    boolean onSignalUnLock(int arg0);

    boolean onSignalLock(int arg0);

    boolean onEmerencyAlert(int arg0, int arg1, int arg2);

    boolean onDtvPsipTsUpdate(int arg0, int arg1, int arg2);

    boolean on4k2kHDMIDisablePip(int arg0, int arg1, int arg2);

    boolean on4k2kHDMIDisablePop(int arg0, int arg1, int arg2);

    boolean on4k2kHDMIDisableDualView(int arg0, int arg1, int arg2);

    boolean on4k2kHDMIDisableTravelingMode(int arg0, int arg1, int arg2);
}
