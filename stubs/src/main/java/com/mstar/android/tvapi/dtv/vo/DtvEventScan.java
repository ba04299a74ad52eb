/*
 * Stand-in for com.mstar.android.tvapi.dtv.vo.DtvEventScan, part of the TV-chip vendor's TV API (the chip and its
 * framework are not rebuilt). Keeps what it is given and hands it back.
 */
package com.mstar.android.tvapi.dtv.vo;

public class DtvEventScan {
}
