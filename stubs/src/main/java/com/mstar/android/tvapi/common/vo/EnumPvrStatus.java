/*
 * Stand-in for com.mstar.android.tvapi.common.vo.EnumPvrStatus, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.common.vo;

public enum EnumPvrStatus {
    E_SUCCESS, E_FAIL
}
