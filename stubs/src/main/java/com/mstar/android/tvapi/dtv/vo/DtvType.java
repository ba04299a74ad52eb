/*
 * Stand-in for com.mstar.android.tvapi.dtv.vo.DtvType, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.dtv.vo;

public class DtvType {
    public enum EnumEpgDescriptionType {
        E_SHORT_DESCRIPTION, E_EXTENDED_DESCRIPTION
    }
}
