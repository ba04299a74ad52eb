/*
 * Stand-in for the OEM framework's font helper: the font each user has chosen. On the device it also
 * relinks the font files that apps load; here the choice is kept and reported.
 */
package com.ixlalor.theme;

import android.content.res.Configuration;
import android.content.res.OnePlusExtraConfiguration;
import android.content.res.OpConfiguration;
import android.os.SystemProperties;
import android.util.SparseIntArray;

import java.util.HashSet;
import java.util.Set;

public final class OpFontHelperInjector {
    /** Whether the device offers font choice (it does unless the property turns it off). */
    public static final boolean sFeatureEnable = SystemProperties.getBoolean("persist.sys.font.enable", true);

    /** The font id of a user that never chose one. */
    public static final int DEFAULT_FONT = 1;

    private static final SparseIntArray sUserFonts = new SparseIntArray();

    private OpFontHelperInjector() {
    }

    /** Applies the font choice that config carries; changes names the configuration bits touched. */
    public static void changeFont(Configuration config, int changes) {
        OnePlusExtraConfiguration extra = OpConfiguration.getExtraConfiguration(config);
        synchronized (sUserFonts) {
            sUserFonts.put(extra.mFontUserId, extra.mFontID);
        }
    }

    /** The font ids the user has applied (the default when none). */
    public static Set<Integer> getFontIDsForUser(int userId) {
        Set<Integer> ids = new HashSet<>();
        synchronized (sUserFonts) {
            ids.add(sUserFonts.get(userId, DEFAULT_FONT));
        }
        return ids;
    }

    /** Every user back to the default font. */
    public static void handleFactoryReset() {
        synchronized (sUserFonts) {
            sUserFonts.clear();
        }
    }
}
