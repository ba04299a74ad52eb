/*
 * Stand-in for com.mstar.android.tvapi.common.vo.VideoWindowType, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). A window rectangle.
 */
package com.mstar.android.tvapi.common.vo;

public class VideoWindowType {
    public int x;
    public int y;
    public int width;
    public int height;
}
