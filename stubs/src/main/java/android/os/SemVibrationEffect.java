/*
 * Stand-in for the OEM haptic members of VibrationEffect, Vibrator and HapticFeedbackConstants: an
 * OEM haptic pattern by index (50000 and up) at a strength. The haptic engine's patterns are not
 * here: each becomes a one-shot vibration whose length follows the strength; the last index played
 * is kept.
 */
package android.os;

public final class SemVibrationEffect {
    public enum SemMagnitudeType {
        TYPE_TOUCH(30, 100), TYPE_FORCE(40, 180), TYPE_NOTIFICATION(60, 200), TYPE_CALL(100, 255), TYPE_MAX(80, 255);

        final int mMillis;
        final int mAmplitude;

        SemMagnitudeType(int millis, int amplitude) {
            mMillis = millis;
            mAmplitude = amplitude;
        }
    }

    private static volatile int sLastIndex = -1;

    private SemVibrationEffect() {
    }

    /** The index of the last pattern played, -1 before any. */
    public static int getLastIndex() {
        return sLastIndex;
    }

    public static VibrationEffect semCreateHaptic(int index, int repeat, SemMagnitudeType type) {
        sLastIndex = index;
        return VibrationEffect.createOneShot(type.mMillis, type.mAmplitude);
    }

    public static int getLastHapticIndex() {
        return sLastIndex;
    }

    public static boolean semIsHapticSupported(Vibrator vibrator) {
        return vibrator.hasVibrator();
    }

    /** OEM haptic pattern indices run from 50000 to 50999. */
    public static boolean isValidatedVibeIndex(int index) {
        return index >= 50000 && index < 51000;
    }
}
