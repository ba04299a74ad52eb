/*
 * Stand-in for com.mstar.android.tvapi.dtv.atsc.vo.EnumVChipRatingType, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.dtv.atsc.vo;

public enum EnumVChipRatingType {
    E_US_TV, E_US_MPAA, E_CANADA_ENG, E_CANADA_FRE, E_DYNAMIC
}
