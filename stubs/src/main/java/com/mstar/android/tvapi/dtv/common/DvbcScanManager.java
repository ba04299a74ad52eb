/*
 * Stand-in for com.mstar.android.tvapi.dtv.common.DvbcScanManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's DVB-C scan.
 */
package com.mstar.android.tvapi.dtv.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
/**
 * Each scan call only hands its own name and an empty argument array to a TvState and then returns
 * true, so no scan is run.
 */
public class DvbcScanManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public boolean pauseScan() throws TvCommonException {
        mState.set("pauseScan", new Object[] {});
        return true;
    }

    public boolean resumeScan() throws TvCommonException {
        mState.set("resumeScan", new Object[] {});
        return true;
    }

    public boolean startAutoScan() throws TvCommonException {
        mState.set("startAutoScan", new Object[] {});
        return true;
    }

    public boolean startFullScan() throws TvCommonException {
        mState.set("startFullScan", new Object[] {});
        return true;
    }

    public boolean startManualScan() throws TvCommonException {
        mState.set("startManualScan", new Object[] {});
        return true;
    }

    public boolean stopScan() throws TvCommonException {
        mState.set("stopScan", new Object[] {});
        return true;
    }
}
