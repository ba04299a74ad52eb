package com.samsung.android.virtualspace;

import android.os.Build;

/** Stand-in for the OEM framework's virtual space client: its debug switch. */
public final class SemVirtualSpaceManager {
    public static final boolean DEBUG = Build.IS_DEBUGGABLE;

    private SemVirtualSpaceManager() {
    }
}
