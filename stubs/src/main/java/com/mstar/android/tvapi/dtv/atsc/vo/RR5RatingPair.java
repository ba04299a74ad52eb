/*
 * Stand-in for com.mstar.android.tvapi.dtv.atsc.vo.RR5RatingPair, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). A rating pair of an RRT5 dimension; its id holds the lock.
 */
package com.mstar.android.tvapi.dtv.atsc.vo;

public class RR5RatingPair {
    public int rR5RatingPair_id;
}
