package com.samsung.android.knox.lockscreen;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the knox SDK's LockscreenOverlay (the admin's lock screen overlay, outside the
 * project). canConfigure says whether the lock screen may be configured now: not while an
 * overlay is shown, which the overlay marks in Settings.Secure OVERLAY_SETTING.
 */
public class LockscreenOverlay {
    public static final String OVERLAY_SETTING = "knox_lockscreen_overlay_active";

    private final Context mContext;

    private LockscreenOverlay(Context context) {
        this.mContext = context;
    }

    public static LockscreenOverlay getInstance(Context context) {
        return new LockscreenOverlay(context);
    }

    public boolean canConfigure() {
        return Settings.Secure.getInt(mContext.getContentResolver(), OVERLAY_SETTING, 0) == 0;
    }
}
