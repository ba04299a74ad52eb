/*
 * Stand-in for com.mstar.android.tvapi.common.vo.PvrPlaybackSpeed, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.common.vo;

public class PvrPlaybackSpeed {
    public enum EnumPvrPlaybackSpeed {
        E_PVR_PLAYBACK_SPEED_1X
    }
}
