/*
 * Stand-in for com.mstar.android.tvapi.common.PictureManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's picture: scaler window, backlight, picture mode and aspect ratio.
 */
package com.mstar.android.tvapi.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.listener.OnPictureEventListener;
import com.mstar.android.tvapi.common.vo.EnumScalerWindow;
import com.mstar.android.tvapi.common.vo.VideoWindowType;

public class PictureManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    /**
     * The listener is only stored and nothing here ever calls it. The other setters only record
     * their values and never change the picture.
     */
    public void setOnPictureEventListener(OnPictureEventListener listener) {
        mState.set("OnPictureEventListener", listener);
    }

    public void disableBacklight() throws TvCommonException {
        mState.set("Backlight", false);
    }

    public void scaleWindow() throws TvCommonException {
        mState.set("scaleWindow", new Object[] {});
    }

    public boolean selectWindow(EnumScalerWindow window) throws TvCommonException {
        mState.set("Window", window);
        return true;
    }

    public boolean setDisplayWindow(VideoWindowType window) throws TvCommonException {
        mState.set("DisplayWindow", window);
        return true;
    }

    public int getPictureModeIdx() throws TvCommonException {
        return mState.get("PictureModeIdx", 0);
    }

    public boolean setPictureModeIdx(int index) throws TvCommonException {
        mState.set("PictureModeIdx", index);
        return true;
    }

    public int getVideoArc() throws TvCommonException {
        return mState.get("VideoArc", 0);
    }

    public boolean setVideoArc(int arc) throws TvCommonException {
        mState.set("VideoArc", arc);
        return true;
    }
}
