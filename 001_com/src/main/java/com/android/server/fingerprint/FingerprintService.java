package com.android.server.fingerprint;

import android.os.Build;

/** The OEM fingerprint service; here what its visual effect reads: whether it logs for debugging. */
public class FingerprintService {
    /** Debug logging, on in debuggable builds. */
    public static final boolean DEBUG = Build.IS_DEBUGGABLE;
}
