/*
 * Stand-in for com.mstar.android.tvapi.atv.vo.EnumCommonCommand, part of the TV-chip vendor's TV API (the chip and its
 * framework are not rebuilt). Only the constants the project uses.
 */
package com.mstar.android.tvapi.atv.vo;

public enum EnumCommonCommand {
}
