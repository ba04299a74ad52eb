/*
 * Stand-in for com.mstar.android.tvapi.common.vo.MuteType, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.common.vo;

public class MuteType {
    public enum EnumMuteType {
        E_MUTE_ALL
    }
}
