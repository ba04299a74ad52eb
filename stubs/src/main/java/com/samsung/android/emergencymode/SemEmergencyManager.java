/*
 * Stand-in for the OEM framework's com.samsung.android.emergencymode.SemEmergencyManager (client of
 * the emergency / ultra power saving mode service, not rebuilt here). The mode is what the settings
 * say: Settings.System "emergency_mode" (1 = on) and "emergency_mode_type" (the mode's flag bits);
 * support comes from the floating features.
 */
package com.samsung.android.emergencymode;

import android.content.Context;
import android.provider.Settings;

import com.samsung.android.feature.SemFloatingFeature;

public class SemEmergencyManager {
    private final Context mContext;

    private SemEmergencyManager(Context context) {
        mContext = context;
    }

    public static SemEmergencyManager getInstance(Context context) {
        return context == null ? null : new SemEmergencyManager(context);
    }

    public static boolean isEmergencyMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "emergency_mode", 0) == 1;
    }

    public static boolean isUltraPowerSavingModeSupported() {
        return SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_ULTRA_POWER_SAVING");
    }

    public static boolean isBatteryConversingModeSupported() {
        return SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_BATTERY_CONVERSING");
    }

    /** The flag bits of the running mode, 0 when no mode runs. */
    public int getModeType() {
        return isEmergencyMode(mContext)
                ? Settings.System.getInt(mContext.getContentResolver(), "emergency_mode_type", 0) : 0;
    }

    /** Whether the running mode has any of the given flag bits. */
    public boolean checkModeType(int type) {
        return (getModeType() & type) != 0;
    }
}
