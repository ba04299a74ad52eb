/*
 * Stand-in for the Android 10 host vibrator service com.android.server.VibratorService, which the
 * OEM vibrator hooks call back into (Android 15 replaced it by vibrator.VibratorManagerService and
 * has no such class). Only what the hooks use: the current Vibration and the two native vibrator
 * calls. The "vibrator" remembers the amplitude last set and the effects performed, so the host
 * side and tests can read them.
 */
package com.android.server;

import android.os.VibrationEffect;

import java.util.ArrayList;
import java.util.List;

public class VibratorService {
    private static int sAmplitude = -1;
    private static final List<long[]> sPerformed = new ArrayList<>();

    /** One vibration request, as the host keeps it. */
    public static class Vibration {
        public final VibrationEffect effect;
        public final int uid;
        public final String opPkg;
        public final String reason;

        public Vibration(VibrationEffect effect, int uid, String opPkg, String reason) {
            this.effect = effect;
            this.uid = uid;
            this.opPkg = opPkg;
            this.reason = reason;
        }
    }

    /** Sets the motor amplitude (1..255). */
    public static synchronized void vibratorSetAmplitude(int amplitude) {
        sAmplitude = amplitude;
    }

    /**
     * Plays a prebaked effect at a strength; the effect's duration in ms, or -1 when the motor has
     * no such effect (this motor has the four AOSP predefined effects: click 0, double click 1,
     * tick 2, heavy click 5, each 20 ms, 30 ms for the double click).
     */
    public static synchronized long vibratorPerformEffect(long effect, long strength, Vibration vib,
            boolean withCallback) {
        sPerformed.add(new long[] {effect, strength});
        if (effect == VibrationEffect.EFFECT_DOUBLE_CLICK) {
            return 30;
        }
        if (effect == VibrationEffect.EFFECT_CLICK || effect == VibrationEffect.EFFECT_TICK
                || effect == VibrationEffect.EFFECT_HEAVY_CLICK) {
            return 20;
        }
        return -1;
    }

    /** The amplitude last set, -1 before any. */
    public static synchronized int getAmplitude() {
        return sAmplitude;
    }

    /** The effects performed so far, each {effect, strength}. */
    public static synchronized List<long[]> getPerformedEffects() {
        return new ArrayList<>(sPerformed);
    }
}
