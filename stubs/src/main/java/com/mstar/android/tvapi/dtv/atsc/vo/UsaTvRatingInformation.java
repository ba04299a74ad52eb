/*
 * Stand-in for com.mstar.android.tvapi.dtv.atsc.vo.UsaTvRatingInformation, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The US TV rating locks.
 */
package com.mstar.android.tvapi.dtv.atsc.vo;

public class UsaTvRatingInformation {
    public boolean bTV_Y_ALL_Lock;
    public boolean bTV_Y7_ALL_Lock;
    public boolean bTV_Y7_FV_Lock;
    public boolean bTV_G_ALL_Lock;
    public boolean bTV_PG_ALL_Lock;
    public boolean bTV_PG_V_Lock;
    public boolean bTV_PG_S_Lock;
    public boolean bTV_PG_L_Lock;
    public boolean bTV_PG_D_Lock;
    public boolean bTV_14_ALL_Lock;
    public boolean bTV_14_V_Lock;
    public boolean bTV_14_S_Lock;
    public boolean bTV_14_L_Lock;
    public boolean bTV_14_D_Lock;
    public boolean bTV_MA_ALL_Lock;
    public boolean bTV_MA_V_Lock;
    public boolean bTV_MA_S_Lock;
    public boolean bTV_MA_L_Lock;
}
