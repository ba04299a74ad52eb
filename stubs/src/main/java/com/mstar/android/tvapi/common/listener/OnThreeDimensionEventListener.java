/*
 * Stand-in for com.mstar.android.tvapi.common.listener.OnThreeDimensionEventListener, part of the TV-chip vendor's TV API (the chip is not
 * rebuilt): the events the chip reports to a registered listener.
 */
package com.mstar.android.tvapi.common.listener;

public interface OnThreeDimensionEventListener {
    boolean onEnable3D(int msg_type, int subMsg, int ext);

    boolean on4k2kUnsupportDualView(int msg_type, int subMsg, int ext);
}
