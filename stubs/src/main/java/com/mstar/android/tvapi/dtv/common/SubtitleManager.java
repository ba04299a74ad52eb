/*
 * Stand-in for com.mstar.android.tvapi.dtv.common.SubtitleManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's DTV subtitles.
 */
package com.mstar.android.tvapi.dtv.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.dtv.vo.DtvSubtitleInfo;

public class SubtitleManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public boolean closeSubtitle() throws TvCommonException {
        mState.set("SubtitleOn", false); return true;
    }

    public boolean openSubtitle(int index) throws TvCommonException {
        mState.set("SubtitleOn", true); mState.set("SubtitleIndex", index); return true;
    }

    public DtvSubtitleInfo getSubtitleInfo() throws TvCommonException {
        DtvSubtitleInfo info = new DtvSubtitleInfo(); info.subtitleOn = mState.get("SubtitleOn", false); info.currentSubtitleIndex = mState.get("SubtitleIndex", 0); return info;
    }
}
