/*
 * Stand-in for com.mstar.android.tvapi.common.vo.EnumScalerWindow, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.common.vo;

public enum EnumScalerWindow {
    E_MAIN_WINDOW, E_SUB_WINDOW, E_MAX_WINDOW
}
