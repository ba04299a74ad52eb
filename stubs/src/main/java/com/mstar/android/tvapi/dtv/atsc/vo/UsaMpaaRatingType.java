/*
 * Stand-in for com.mstar.android.tvapi.dtv.atsc.vo.UsaMpaaRatingType, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The MPAA lock.
 */
package com.mstar.android.tvapi.dtv.atsc.vo;

public class UsaMpaaRatingType {
    public EnumUsaMpaaRatingType enUaMpaaRatingType = EnumUsaMpaaRatingType.E_USA_MPAA_NONE;
    public boolean isNr;

    public enum EnumUsaMpaaRatingType {
        E_USA_MPAA_NONE, E_USA_MPAA_G, E_USA_MPAA_PG, E_USA_MPAA_PG13, E_USA_MPAA_R, E_USA_MPAA_NC17, E_USA_MPAA_X
    }
}
