package com.android.server;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The device facts an engineering mode token request names: the model and the IMEI.
 */
public final class EngineeringModeDeviceInfo {
    private static EngineeringModeDeviceInfo sInstance;
    private final Context mContext;

    private EngineeringModeDeviceInfo(Context context) {
        mContext = context;
    }

    public static synchronized EngineeringModeDeviceInfo getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new EngineeringModeDeviceInfo(context);
        }
        return sInstance;
    }

    public String getModelName() {
        return Build.MODEL;
    }

    /** The IMEI of the first slot, or null without telephony. */
    public String getImei() {
        TelephonyManager tm = mContext.getSystemService(TelephonyManager.class);
        try {
            return tm == null ? null : tm.getImei();
        } catch (SecurityException | UnsupportedOperationException e) {
            return null;
        }
    }
}
