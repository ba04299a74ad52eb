/*
 * Stand-in for com.mstar.android.tvapi.dtv.common.DtvManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Reaches the DTV player, scan, EPG and subtitle managers.
 */
package com.mstar.android.tvapi.dtv.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.dtv.atsc.AtscPlayer;

public class DtvManager {
    private static final AtscPlayer sAtsc = new AtscPlayer();
    private static final DvbPlayer sDvb = new DvbPlayer();
    private static final DvbcScanManager sDvbcScan = new DvbcScanManager();
    private static final EpgManager sEpg = new EpgManager();
    private static final SubtitleManager sSubtitle = new SubtitleManager();

    public static AtscPlayer getAtscPlayerManager() {
        return sAtsc;
    }

    public static DvbPlayer getDvbPlayerManager() {
        return sDvb;
    }

    public static DvbcScanManager getDvbcScanManager() {
        return sDvbcScan;
    }

    public static EpgManager getEpgManager() {
        return sEpg;
    }

    public static SubtitleManager getSubtitleManager() throws TvCommonException {
        return sSubtitle;
    }
}
