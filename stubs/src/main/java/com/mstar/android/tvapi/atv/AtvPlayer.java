/*
 * Stand-in for com.mstar.android.tvapi.atv.AtvPlayer, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's ATV player.
 */
package com.mstar.android.tvapi.atv;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.EnumAvdVideoStandardType;

public class AtvPlayer {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public boolean forceVideoStandard(EnumAvdVideoStandardType standard) throws TvCommonException {
        mState.set("VideoStandard", standard);
        return true;
    }

    public void setChannelChangeFreezeMode(boolean freeze) throws TvCommonException {
        mState.set("ChannelChangeFreezeMode", freeze);
    }
}
