/*
 * Stand-in for com.mstar.android.tvapi.common.vo.Enum3dType, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.common.vo;

public enum Enum3dType {
    EN_3D_NONE, EN_3D_SIDE_BY_SIDE_HALF, EN_3D_TOP_BOTTOM, EN_3D_FRAME_PACKING_1080P, EN_3D_FRAME_PACKING_720P, EN_3D_LINE_ALTERNATIVE, EN_3D_2DTO3D, EN_3D_CHECK_BORAD, EN_3D_PIXEL_ALTERNATIVE, EN_3D_FRAME_ALTERNATIVE
}
