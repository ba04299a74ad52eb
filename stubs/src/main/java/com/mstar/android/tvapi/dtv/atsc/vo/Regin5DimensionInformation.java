/*
 * Stand-in for com.mstar.android.tvapi.dtv.atsc.vo.Regin5DimensionInformation, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). An RRT5 dimension.
 */
package com.mstar.android.tvapi.dtv.atsc.vo;

public class Regin5DimensionInformation {
    public int index;
    public int values_Defined;
}
