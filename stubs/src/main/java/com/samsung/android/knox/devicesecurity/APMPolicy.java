/*
 * Stand-in for the knox SDK's com.samsung.android.knox.devicesecurity.APMPolicy, as far as the
 * service side uses it: the app permission monitor's debug switch (on for debuggable builds).
 */
package com.samsung.android.knox.devicesecurity;

import android.os.Build;

public class APMPolicy {
    public static final boolean APM_DBG = Build.IS_DEBUGGABLE;

    private APMPolicy() {
    }
}
