/*
 * Stand-in for com.mstar.android.tvapi.common.vo.EnumProgramCountType, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.common.vo;

public enum EnumProgramCountType {
    E_COUNT_ATV, E_COUNT_DTV
}
