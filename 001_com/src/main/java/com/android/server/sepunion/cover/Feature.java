package com.android.server.sepunion.cover;

import android.content.Context;

import com.samsung.android.feature.SemFloatingFeature;

/**
 * The cover features of the device: which LED cover control (QCOM or LSI platform) it has, from the
 * floating feature SEC_FLOATING_FEATURE_COVER_CONFIG_LED_COVER ("QCOM" or "LSI").
 */
final class Feature {
    private static Feature sInstance;

    private Feature(Context context) {
    }

    private static String ledCover() {
        return SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_COVER_CONFIG_LED_COVER", "");
    }

    static synchronized Feature getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Feature(context);
        }
        return sInstance;
    }

    boolean isSupportLEDCover() {
        return isSupportLEDCoverQCOM() || isSupportLEDCoverLSI();
    }

    boolean isSupportLEDCoverQCOM() {
        return "QCOM".equals(ledCover());
    }

    boolean isSupportLEDCoverLSI() {
        return "LSI".equals(ledCover());
    }
}
