/*
 * Stand-in for com.mstar.android.tvapi.common.DatabaseManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's copy of the settings database: which tables the apps changed.
 */
package com.mstar.android.tvapi.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
public class DatabaseManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public boolean setDatabaseDirtyByApplication(short table) throws TvCommonException {
        mState.set("Dirty", table, true); return true;
    }
}
