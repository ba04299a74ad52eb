/*
 * Stand-in for the OEM members of LockPatternUtils: the biometric lock screen in use and the remote
 * locks (carrier lock plus, Find My Mobile, remote management) of a user, read from Settings.Secure
 * ("biometric_lockscreen_<type>", "carrier_lock_plus", "fmm_lock", "rmm_lock"; 1 = on).
 */
package com.android.internal.widget;

import android.content.Context;
import android.provider.Settings;

public final class SemLockPatternUtils {
    private SemLockPatternUtils() {
    }

    private static boolean on(Context context, String key, int userId) {
        return Settings.Secure.getIntForUser(context.getContentResolver(), key, 0, userId) == 1;
    }

    public static int getBiometricLockscreen(Context context, int type, int userId) {
        return Settings.Secure.getIntForUser(context.getContentResolver(), "biometric_lockscreen_" + type, 0, userId);
    }

    public static boolean isCarrierLockPlusEnabled(Context context, int userId) {
        return on(context, "carrier_lock_plus", userId);
    }

    public static boolean isFMMLockEnabled(Context context, int userId) {
        return on(context, "fmm_lock", userId);
    }

    public static boolean isRMMLockEnabled(Context context, int userId) {
        return on(context, "rmm_lock", userId);
    }
}
