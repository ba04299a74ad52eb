/*
 * Stand-in for the OEM member FingerprintManager.isEnrolling(): whether a fingerprint enrollment is
 * running, as the fingerprint HAL publishes it in the property "sys.fingerprint.enrolling".
 */
package android.hardware.fingerprint;

import android.os.SystemProperties;

public final class OpFingerprintManager {
    private OpFingerprintManager() {
    }

    public static boolean isEnrolling(FingerprintManager manager) {
        return SystemProperties.getBoolean("sys.fingerprint.enrolling", false);
    }
}
