package com.samsung.android.knox.dlp;

import android.os.Build;

/** Constants shared by the DLP classes. */
public final class DLPConstants {
    /** Extra debug logging, on debuggable builds only. */
    public static final boolean DBG = Build.IS_DEBUGGABLE;

    private DLPConstants() {
    }
}
