package com.android.server.wm;

import android.content.Context;

/**
 * The fingerprint unlock acceleration entry, registered as oneplus_fingerprint_acccelerate. Its
 * switch, whether fingerprints are enrolled, is kept by OpWindowManagerService
 * (updateFingerprintEnabled / isFingerprintEnabled); the host calls nothing more on this object.
 */
public class OpFingerprintAccelerate {
    private final Context mContext;

    public OpFingerprintAccelerate(Context context) {
        mContext = context;
    }
}
