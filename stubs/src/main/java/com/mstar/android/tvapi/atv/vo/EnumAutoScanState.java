/*
 * Stand-in for com.mstar.android.tvapi.atv.vo.EnumAutoScanState, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.atv.vo;

public enum EnumAutoScanState {
    E_NONE_NTSC_AUTO_SCAN
}
