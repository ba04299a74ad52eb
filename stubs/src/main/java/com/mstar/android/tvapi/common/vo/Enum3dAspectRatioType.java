/*
 * Stand-in for com.mstar.android.tvapi.common.vo.Enum3dAspectRatioType, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.common.vo;

public enum Enum3dAspectRatioType {
    E_3D_ASPECTRATIO_FULL, E_3D_ASPECTRATIO_CENTER, E_3D_ASPECTRATIO_AUTO
}
