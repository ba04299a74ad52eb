/*
 * Stand-in for com.mstar.android.tvapi.atv.vo.EnumGetProgramInfo, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.atv.vo;

public enum EnumGetProgramInfo {
    E_GET_VIDEO_STANDARD_OF_PROGRAM, E_GET_AUDIO_STANDARD
}
