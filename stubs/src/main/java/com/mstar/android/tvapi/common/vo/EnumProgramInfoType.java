/*
 * Stand-in for com.mstar.android.tvapi.common.vo.EnumProgramInfoType, part of the TV-chip vendor's TV API (the chip and its
 * framework are not rebuilt). Only the constants the project uses.
 */
package com.mstar.android.tvapi.common.vo;

public enum EnumProgramInfoType {
}
