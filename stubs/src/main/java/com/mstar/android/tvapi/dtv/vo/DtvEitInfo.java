/*
 * Stand-in for com.mstar.android.tvapi.dtv.vo.DtvEitInfo, part of the TV-chip vendor's TV API (the chip and its
 * framework are not rebuilt). Keeps what it is given and hands it back.
 */
package com.mstar.android.tvapi.dtv.vo;

public class DtvEitInfo {
}
