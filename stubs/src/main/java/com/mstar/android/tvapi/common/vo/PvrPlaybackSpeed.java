/*
 * Stand-in for com.mstar.android.tvapi.common.vo.PvrPlaybackSpeed, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The playback speeds, indexed by the number clients pass: normal speed, then each doubling.
 */
package com.mstar.android.tvapi.common.vo;

public class PvrPlaybackSpeed {
    public enum EnumPvrPlaybackSpeed {
        E_PVR_PLAYBACK_SPEED_1X,
        E_PVR_PLAYBACK_SPEED_2X,
        E_PVR_PLAYBACK_SPEED_4X,
        E_PVR_PLAYBACK_SPEED_8X,
        E_PVR_PLAYBACK_SPEED_16X,
        E_PVR_PLAYBACK_SPEED_32X
    }
}
