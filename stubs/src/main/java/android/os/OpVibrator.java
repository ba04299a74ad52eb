/*
 * Stand-in for the OEM member Vibrator.cancelNonSelfVibrate(): stops what the vibrator is playing,
 * whoever started it. Android 15's Vibrator.cancel() does that for the caller's own vibrations.
 */
package android.os;

public final class OpVibrator {
    private OpVibrator() {
    }

    public static void cancelNonSelfVibrate(Vibrator vibrator) {
        vibrator.cancel();
    }
}
