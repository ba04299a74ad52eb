/*
 * Stand-in for com.mstar.android.tvapi.dtv.dvb.isdb.GingaManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's Ginga middleware.
 */
package com.mstar.android.tvapi.dtv.dvb.isdb;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.dtv.dvb.isdb.vo.GingaInfo;
import java.util.List;

/**
 * The enable and disable calls only flip a GingaEnabled flag, and the start and stop calls a
 * GingaRunning flag, which the two is-methods read back; startApplication ignores both of its ids.
 */
public class GingaManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public boolean disableGigna() throws TvCommonException {
        mState.set("GingaEnabled", false);
        return true;
    }

    public boolean enableGinga() throws TvCommonException {
        mState.set("GingaEnabled", true);
        return true;
    }

    public boolean isGingaEnabled() throws TvCommonException {
        return mState.get("GingaEnabled", false);
    }

    public boolean isGingaRunning() throws TvCommonException {
        return mState.get("GingaRunning", false);
    }

    public List<GingaInfo> getApps(String path) throws TvCommonException {
        return mState.get("Apps", new java.util.ArrayList<>(), path);
    }

    public boolean processKey(int keyCode, boolean down) throws TvCommonException {
        mState.set("processKey", new Object[] {keyCode, down});
        return true;
    }

    public boolean startApplication(long channelId, long appId) throws TvCommonException {
        mState.set("GingaRunning", true);
        return true;
    }

    public boolean stopApplication() throws TvCommonException {
        mState.set("GingaRunning", false);
        return true;
    }
}
