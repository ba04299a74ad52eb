/*
 * Stand-in for com.mstar.android.tvapi.dtv.vo.RfInfo, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). An RF channel.
 */
package com.mstar.android.tvapi.dtv.vo;

public class RfInfo {
    public int frequency;
    public boolean isVHF;
    public String rfName;
    public int rfPhyNum;

    public enum EnumInfoType {
        E_INFO_CURRENT
    }
}
