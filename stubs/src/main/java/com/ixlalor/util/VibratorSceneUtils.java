/*
 * Stand-in for the OEM framework's vibration-scene helper. A scene's own haptic pattern lives in the
 * vibrator HAL, which is not rebuilt: each repeat is played as one click-length pulse.
 */
package com.ixlalor.util;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

public final class VibratorSceneUtils {
    private static final long PULSE_MS = 20;

    private VibratorSceneUtils() {
    }

    /** Plays scene sceneId count times: after delayMs, then every intervalMs. */
    public static void doVibrateWithSceneMultipleTimes(Context context, Vibrator vibrator, int sceneId,
            int delayMs, int intervalMs, int count) {
        if (count <= 0) {
            return;
        }
        long[] timings = new long[count * 2];
        for (int i = 0; i < count; i++) {
            timings[2 * i] = i == 0 ? delayMs : intervalMs;
            timings[2 * i + 1] = PULSE_MS;
        }
        vibrator.vibrate(VibrationEffect.createWaveform(timings, -1));
    }
}
