/*
 * Stand-in for com.mstar.android.tvapi.common.PipManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's PIP/POP: the mode it is in and the sub window.
 */
package com.mstar.android.tvapi.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.listener.OnPipEventListener;
import com.mstar.android.tvapi.common.vo.EnumPipModes;
import com.mstar.android.tvapi.common.vo.EnumPipReturn;
import com.mstar.android.tvapi.common.vo.EnumScalerWindow;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;
import com.mstar.android.tvapi.common.vo.VideoWindowType;

public class PipManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public void setOnPipEventListener(OnPipEventListener listener) {
        mState.set("OnPipEventListener", listener);
    }

    /**
     * The window is ignored, and disablePip and disablePop both set the mode to off, whether it
     * was PIP or POP.
     */
    public boolean disablePip(EnumScalerWindow window) throws TvCommonException {
        mState.set("PipMode", EnumPipModes.E_PIP_MODE_OFF); return true;
    }

    public boolean disablePop(EnumScalerWindow window) throws TvCommonException {
        mState.set("PipMode", EnumPipModes.E_PIP_MODE_OFF); return true;
    }

    public EnumPipReturn enablePipMm(EnumInputSource main, VideoWindowType window) throws TvCommonException {
        mState.set("PipMode", EnumPipModes.E_PIP_MODE_PIP); return EnumPipReturn.E_PIP_SUCCESS;
    }

    public EnumPipReturn enablePipTv(EnumInputSource main, EnumInputSource sub, VideoWindowType window) throws TvCommonException {
        if (!isPipSupported(main, sub)) return EnumPipReturn.E_PIP_NOT_SUPPORT; mState.set("PipMode", EnumPipModes.E_PIP_MODE_PIP); return EnumPipReturn.E_PIP_SUCCESS;
    }

    public EnumPipReturn enablePopMm(EnumInputSource main) throws TvCommonException {
        mState.set("PipMode", EnumPipModes.E_PIP_MODE_POP); return EnumPipReturn.E_PIP_SUCCESS;
    }

    public EnumPipReturn enablePopTv(EnumInputSource main, EnumInputSource sub) throws TvCommonException {
        if (!isPopSupported(main, sub)) return EnumPipReturn.E_PIP_NOT_SUPPORT; mState.set("PipMode", EnumPipModes.E_PIP_MODE_POP); return EnumPipReturn.E_PIP_SUCCESS;
    }

    public EnumPipModes getPipMode() throws TvCommonException {
        return mState.get("PipMode", EnumPipModes.E_PIP_MODE_OFF);
    }

    public boolean isPipModeEnabled() throws TvCommonException {
        return getPipMode() != EnumPipModes.E_PIP_MODE_OFF;
    }

    /**
     * Support is decided only by main != sub, with no hardware limit. enablePipTv and enablePopTv
     * therefore return E_PIP_NOT_SUPPORT only when the two sources are equal.
     */
    public boolean isPipSupported(EnumInputSource main, EnumInputSource sub) throws TvCommonException {
        return main != sub;
    }

    public boolean isPopSupported(EnumInputSource main, EnumInputSource sub) throws TvCommonException {
        return main != sub;
    }

    public boolean isTravelingModeSupported(EnumInputSource main, EnumInputSource sub) throws TvCommonException {
        return main != sub;
    }

    public boolean setPipDisplayFocusWindow(EnumScalerWindow window) throws TvCommonException {
        mState.set("PipDisplayFocusWindow", window);
        return true;
    }

    public boolean setPipSubWindow(VideoWindowType window) throws TvCommonException {
        mState.set("PipSubWindow", window);
        return true;
    }
}
