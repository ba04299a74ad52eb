/*
 * Stand-in for com.mstar.android.tvapi.atv.vo.EnumAtvManualTuneMode, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.atv.vo;

public enum EnumAtvManualTuneMode {
    E_MANUAL_TUNE_MODE_SEARCH_ONE_TO_UP, E_MANUAL_TUNE_MODE_SEARCH_ONE_TO_DOWN
}
