/*
 * Stand-in for com.mstar.android.tvapi.common.TimerManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's timers: the sleep mode.
 */
package com.mstar.android.tvapi.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
/**
 * Keeps the sleep mode in a TvState: setSleepMode stores any int and returns true, getSleepMode
 * returns it or 0, and the listener is stored but never called.
 */
public class TimerManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public void setOnTimerEventListener(OnTimerEventListener listener) {
        mState.set("OnTimerEventListener", listener);
    }

    public interface OnTimerEventListener {
        boolean onDestroyCountDown(TimerManager obj, int what, int arg1, int arg2);
        boolean onOneSecondBeat(TimerManager obj, int what, int arg1, int arg2);
        boolean onLastMinuteWarn(TimerManager obj, int what, int arg1, int arg2);
        boolean onUpdateLastMinute(TimerManager obj, int what, int arg1, int arg2);
        boolean onSignalLock(TimerManager obj, int what, int arg1, int arg2);
        boolean onEpgTimeUp(TimerManager obj, int what, int arg1, int arg2);
        boolean onEpgTimerCountDown(TimerManager obj, int what, int arg1, int arg2);
        boolean onEpgTimerRecordStart(TimerManager obj, int what, int arg1, int arg2);
        boolean onPvrNotifyRecordStop(TimerManager obj, int what, int arg1, int arg2);
        boolean onOadTimeScan(TimerManager obj, int what, int arg1, int arg2);
        boolean onPowerDownTime(TimerManager obj, int what, int arg1, int arg2);
        boolean onSystemClkChg(TimerManager obj, int what, int arg1, int arg2);
    }

    public int getSleepMode() throws TvCommonException {
        return mState.get("SleepMode", 0);
    }

    public boolean setSleepMode(int mode) throws TvCommonException {
        mState.set("SleepMode", mode);
        return true;
    }
}
