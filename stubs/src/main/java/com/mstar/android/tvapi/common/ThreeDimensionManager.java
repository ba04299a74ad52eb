/*
 * Stand-in for com.mstar.android.tvapi.common.ThreeDimensionManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's 3D: format, 3D-to-2D, dual view and left/right switch.
 */
package com.mstar.android.tvapi.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.listener.OnThreeDimensionEventListener;
import com.mstar.android.tvapi.common.vo.Enum3dAspectRatioType;
import com.mstar.android.tvapi.common.vo.Enum3dType;
import com.mstar.android.tvapi.common.vo.EnumScalerWindow;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;
import com.mstar.android.tvapi.common.vo.VideoWindowType;

/**
 * Keeps each 3D setting in a TvState instead of driving the chip: setters return true, getters
 * return the last value kept or a fixed default, enable3dDualView ignores its sources and windows,
 * and detect3dFormat gives EN_3D_NONE unless Detected3dFormat was stored for that window.
 */
public class ThreeDimensionManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public void setOnThreeDimensionEventListener(OnThreeDimensionEventListener listener) {
        mState.set("OnThreeDimensionEventListener", listener);
    }

    public boolean disable3dDualView() throws TvCommonException {
        mState.set("DualView", false);
        return true;
    }

    public boolean enable3dDualView(EnumInputSource main, EnumInputSource sub, VideoWindowType mainWindow, VideoWindowType subWindow) throws TvCommonException {
        mState.set("DualView", true); return true;
    }

    public boolean disable3dLrSwitch() throws TvCommonException {
        mState.set("LrSwitch", false);
        return true;
    }

    public boolean enable3dLrSwitch() throws TvCommonException {
        mState.set("LrSwitch", true);
        return true;
    }

    public boolean is3dLrSwitched() throws TvCommonException {
        return mState.get("LrSwitch", false);
    }

    public boolean enable3d(Enum3dType type) throws TvCommonException {
        mState.set("Current3dFormat", type);
        return true;
    }

    public Enum3dType getCurrent3dFormat() throws TvCommonException {
        return mState.get("Current3dFormat", Enum3dType.EN_3D_NONE);
    }

    public Enum3dType detect3dFormat(EnumScalerWindow window) throws TvCommonException {
        return mState.get("Detected3dFormat", Enum3dType.EN_3D_NONE, window);
    }

    public boolean enable3dTo2d(Enum3dType type) throws TvCommonException {
        mState.set("3dTo2d", type);
        return true;
    }

    public boolean set3dArc(Enum3dAspectRatioType type) throws TvCommonException {
        mState.set("3dArc", type);
        return true;
    }

    public boolean set3dFormatDetectFlag(boolean detect) throws TvCommonException {
        mState.set("3dFormatDetectFlag", detect);
        return true;
    }

    public boolean set3dGain(int gain) throws TvCommonException {
        mState.set("3dGain", gain);
        return true;
    }

    public boolean set3dOffset(int offset) throws TvCommonException {
        mState.set("3dOffset", offset);
        return true;
    }
}
