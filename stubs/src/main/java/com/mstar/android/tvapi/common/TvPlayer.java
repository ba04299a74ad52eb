/*
 * Stand-in for com.mstar.android.tvapi.common.TvPlayer, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's video player of the current source.
 */
package com.mstar.android.tvapi.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import android.view.SurfaceHolder;
import com.mstar.android.tvapi.common.listener.OnTvPlayerEventListener;
import com.mstar.android.tvapi.common.vo.EnumAvdVideoStandardType;
import com.mstar.android.tvapi.common.vo.VideoInfo;

/**
 * Returns stored values, not chip readings: a new VideoInfo or false until stored;
 * getVideoStandard throws ArrayIndexOutOfBoundsException, as the stub enum is empty.
 */
public class TvPlayer {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public void setOnTvPlayerEventListener(OnTvPlayerEventListener listener) {
        mState.set("OnTvPlayerEventListener", listener);
    }

    public VideoInfo getVideoInfo() throws TvCommonException {
        return mState.get("VideoInfo", new VideoInfo());
    }

    public EnumAvdVideoStandardType getVideoStandard() throws TvCommonException {
        return mState.get("VideoStandard", EnumAvdVideoStandardType.values()[0]);
    }

    public boolean isHdmiMode() throws TvCommonException {
        return mState.get("HdmiMode", false);
    }

    public boolean isSignalStable() throws TvCommonException {
        return mState.get("SignalStable", false);
    }

    public boolean setDisplay(SurfaceHolder holder) throws TvCommonException {
        mState.set("Display", holder);
        return true;
    }
}
