/*
 * Stand-in for com.mstar.android.tvapi.dtv.atsc.vo.EnumUsaTvRatingType, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.dtv.atsc.vo;

public enum EnumUsaTvRatingType {
    E_US_TV_Y, E_US_TV_Y7, E_US_TV_G, E_US_TV_PG, E_US_TV_14, E_US_TV_MA, E_US_TV_RATING_NUM
}
