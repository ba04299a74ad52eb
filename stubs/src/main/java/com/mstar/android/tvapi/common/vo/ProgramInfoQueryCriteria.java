/*
 * Stand-in for com.mstar.android.tvapi.common.vo.ProgramInfoQueryCriteria, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Which program to look up.
 */
package com.mstar.android.tvapi.common.vo;

public class ProgramInfoQueryCriteria {
    public int queryIndex;
}
