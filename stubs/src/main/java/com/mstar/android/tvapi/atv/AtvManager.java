/*
 * Stand-in for com.mstar.android.tvapi.atv.AtvManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Reaches the ATV player and scan managers.
 */
package com.mstar.android.tvapi.atv;

public class AtvManager {
    private static final AtvPlayer sPlayer = new AtvPlayer();
    private static final AtvScanManager sScan = new AtvScanManager();

    public static AtvPlayer getAtvPlayerManager() {
        return sPlayer;
    }

    public static AtvScanManager getAtvScanManager() {
        return sScan;
    }
}
