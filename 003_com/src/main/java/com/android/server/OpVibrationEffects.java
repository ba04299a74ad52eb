package com.android.server;

import android.os.VibrationEffect;
import android.os.vibrator.PrebakedSegment;
import android.os.vibrator.StepSegment;
import android.os.vibrator.VibrationEffectSegment;

import java.util.List;

/**
 * The Android 10 VibrationEffect kinds (Waveform, OneShot, Prebaked) the OEM vibrator hook sorts
 * effects by, read from the Android 15 VibrationEffect.Composed that replaced them: a one-shot is a
 * single non-repeating step, a waveform any other list of steps (its timings are the steps'
 * durations), a prebaked effect a single prebaked segment. Compositions of primitives are none of
 * the three.
 */
final class OpVibrationEffects {
    private OpVibrationEffects() {
    }

    private static List<VibrationEffectSegment> segments(VibrationEffect effect) {
        return effect instanceof VibrationEffect.Composed
                ? ((VibrationEffect.Composed) effect).getSegments() : null;
    }

    private static boolean allSteps(List<VibrationEffectSegment> segments) {
        if (segments == null || segments.isEmpty()) {
            return false;
        }
        for (VibrationEffectSegment s : segments) {
            if (!(s instanceof StepSegment)) {
                return false;
            }
        }
        return true;
    }

    static boolean isOneShot(VibrationEffect effect) {
        List<VibrationEffectSegment> segments = segments(effect);
        return allSteps(segments) && segments.size() == 1 && getRepeatIndex(effect) < 0;
    }

    static boolean isWaveform(VibrationEffect effect) {
        return allSteps(segments(effect)) && !isOneShot(effect);
    }

    static boolean isPrebaked(VibrationEffect effect) {
        List<VibrationEffectSegment> segments = segments(effect);
        return segments != null && segments.size() == 1 && segments.get(0) instanceof PrebakedSegment;
    }

    /** The durations of a waveform's steps (off and on alternating as created). */
    static long[] getTimings(VibrationEffect effect) {
        List<VibrationEffectSegment> segments = segments(effect);
        long[] timings = new long[segments == null ? 0 : segments.size()];
        for (int i = 0; i < timings.length; i++) {
            timings[i] = segments.get(i).getDuration();
        }
        return timings;
    }

    static int getRepeatIndex(VibrationEffect effect) {
        return effect instanceof VibrationEffect.Composed
                ? ((VibrationEffect.Composed) effect).getRepeatIndex() : -1;
    }
}
