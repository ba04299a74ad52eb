/*
 * Stand-in for com.mstar.android.tvapi.common.vo.EnumPipModes, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.common.vo;

public enum EnumPipModes {
    E_PIP_MODE_OFF, E_PIP_MODE_PIP, E_PIP_MODE_POP
}
