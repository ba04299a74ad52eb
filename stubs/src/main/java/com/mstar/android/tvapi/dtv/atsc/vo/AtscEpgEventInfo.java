/*
 * Stand-in for com.mstar.android.tvapi.dtv.atsc.vo.AtscEpgEventInfo, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). An ATSC EPG event.
 */
package com.mstar.android.tvapi.dtv.atsc.vo;

public class AtscEpgEventInfo {
    public String sName;
    public String sExtendedText;
    public int startTime;
    public int endTime;
    public int durationTime;
    public boolean bHasCCInfo;
    public int enStrStatus;
    public int stRating;
}
