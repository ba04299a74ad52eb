/*
 * Subclass that reports itself unavailable at level 0 and, in setUp, only looks up the display HAL
 * client, logging if the lookup throws; OpColorTintManager keeps its running tint transition in
 * this class's inherited animator.
 */
package com.ixlalor.android.server.display;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Slog;

import vendor.oneplus.hardware.display.V1_0.IOneplusDisplay;

final class OpGamutMappingController extends OpColorGamutController{
    private static final String TAG = "OpGamutMappingController";
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    /**
     * Stays null when the lookup in setUp throws.
     */
    private IOneplusDisplay mClient = null;

    public OpGamutMappingController(Context context) {
        super(context);
    }

    @Override
    public boolean isAvailable(Context context) {
        return false;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public void setUp(Context context, boolean needsEnable) {
        try {
            mClient = IOneplusDisplay.getService();
        } catch (RemoteException e) {
            e.printStackTrace();
            Slog.e(TAG, "can not get OneplusDisplay service");
        }
    }
}
