/*
 * Stand-in for com.mstar.android.tvapi.common.vo.VideoInfo, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). What the chip reports of the current video.
 */
package com.mstar.android.tvapi.common.vo;

public class VideoInfo {
    public EnumScanType scanType = EnumScanType.E_PROGRESSIVE;

    public enum EnumScanType {
        E_PROGRESSIVE, E_INTERLACED
    }

    public EnumScanType getScanType() {
        return scanType;
    }
}
