/*
 * Stand-in for com.mstar.android.tv.TvPipPopManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The client-side PIP manager: asks the chip for its PIP mode.
 */
package com.mstar.android.tv;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.vo.EnumPipModes;

public class TvPipPopManager {
    private static final TvPipPopManager sInstance = new TvPipPopManager();

    public static TvPipPopManager getInstance() {
        return sInstance;
    }

    public EnumPipModes getPipMode() {
        try { return TvManager.getInstance().getPipManager().getPipMode(); } catch (com.mstar.android.tvapi.common.exception.TvCommonException e) { return EnumPipModes.E_PIP_MODE_OFF; }
    }
}
