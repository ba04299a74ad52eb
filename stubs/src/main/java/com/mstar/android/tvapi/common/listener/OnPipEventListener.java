/*
 * Stand-in for com.mstar.android.tvapi.common.listener.OnPipEventListener, part of the TV-chip vendor's TV API (the chip is not
 * rebuilt): the events the chip reports to a registered listener.
 */
package com.mstar.android.tvapi.common.listener;

public interface OnPipEventListener {
    boolean onEnablePop(int msg_type, int subMsg, int ext);

    boolean onEnablePip(int msg_type, int subMsg, int ext);

    boolean on4k2kUnsupportPip(int msg_type, int subMsg, int ext);

    boolean on4k2kUnsupportPop(int msg_type, int subMsg, int ext);

    boolean on4k2kUnsupportTravelingMode(int msg_type, int subMsg, int ext);
}
