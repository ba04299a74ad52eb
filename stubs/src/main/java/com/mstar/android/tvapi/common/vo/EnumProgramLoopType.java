/*
 * Stand-in for com.mstar.android.tvapi.common.vo.EnumProgramLoopType, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.common.vo;

public enum EnumProgramLoopType {
    E_PROG_LOOP_ALL
}
