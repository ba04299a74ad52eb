/*
 * Stand-in for com.mstar.android.tvapi.dtv.vo.DtvSubtitleInfo, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The DTV subtitle state.
 */
package com.mstar.android.tvapi.dtv.vo;

public class DtvSubtitleInfo {
    public boolean subtitleOn;
    public int currentSubtitleIndex;
    public int subtitleServiceNumber;
}
