package com.android.server.tv;

import android.content.Context;

import com.mstar.android.tv.ITvCommon;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;

/** Input-source status and history for the TV event listener. */
public class TvCommonClient extends ITvCommon.Stub {
    private static short[] sInputSourceStatus = new short[0];

    public TvCommonClient(Context context, TvHanlder handler, DataBaseDeskImpl db) {
    }

    /** Keeps the chip's last report of which input sources have a signal. */
    public void SetInputSourceStatus(short[] status) {
        sInputSourceStatus = status != null ? status.clone() : new short[0];
    }

    /** Whether DTV was the source before the current one. */
    public boolean isPreviousSourceDTV() {
        try {
            return TvManager.getInstance().getPreviousInputSource() == EnumInputSource.E_INPUT_SOURCE_DTV;
        } catch (TvCommonException e) {
            return false;
        }
    }
}
