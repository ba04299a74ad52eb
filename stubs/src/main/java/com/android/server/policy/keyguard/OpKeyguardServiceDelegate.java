/*
 * Stand-in for the OEM member KeyguardServiceDelegate.isPocketModeActive(): whether the keyguard
 * (SystemUI) has put the device in pocket mode (proximity covered), as it publishes in the property
 * "sys.keyguard.pocket_mode".
 */
package com.android.server.policy.keyguard;

import android.os.SystemProperties;

public final class OpKeyguardServiceDelegate {
    private OpKeyguardServiceDelegate() {
    }

    public static boolean isPocketModeActive(KeyguardServiceDelegate delegate) {
        return SystemProperties.getBoolean("sys.keyguard.pocket_mode", false);
    }
}
