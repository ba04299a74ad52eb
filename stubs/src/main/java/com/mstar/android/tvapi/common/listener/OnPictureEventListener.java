/*
 * Stand-in for com.mstar.android.tvapi.common.listener.OnPictureEventListener, part of the TV-chip vendor's TV API (the chip is not
 * rebuilt): the events the chip reports to a registered listener.
 */
package com.mstar.android.tvapi.common.listener;

public interface OnPictureEventListener {
    boolean onSetAspectratio(int msg_type, int subMsg, int ext);

    boolean on4K2KPhotoDisablePip(int msg_type, int subMsg, int ext);

    boolean on4K2KPhotoDisablePop(int msg_type, int subMsg, int ext);

    boolean on4K2KPhotoDisableDualview(int msg_type, int subMsg, int ext);

    boolean on4K2KPhotoDisableTravelingmode(int msg_type, int subMsg, int ext);
}
