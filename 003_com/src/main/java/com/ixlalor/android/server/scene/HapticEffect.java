/*
 * Wraps an audio effect attached to an audio session, identified by a fixed effect type and
 * implementation UUID, and offers two parameter commands: a short mode value and a volume given in
 * decibels. Each setter packs its command id and a zero into a two-int parameter buffer, passes a
 * one-element value buffer to AudioEffect.setParameter and returns that call's status code.
 */
package com.ixlalor.android.server.scene;

import android.media.audiofx.AudioEffect;

import java.util.UUID;

public class HapticEffect extends AudioEffect{
    private static final UUID EFFECT_TYPE_NULL =
        UUID.fromString("ec7178ec-e5e1-4432-a3f4-4657e6795210");
    private static final UUID EFFECT_TYPE_HAPTIC =
        UUID.fromString("17852d51-161e-11e2-892e-0800200c9a66");

    public static final int CMD_SET_MODE = 0;
    public static final int CMD_SET_VOLUME = 1;

    public HapticEffect(int priority, int audioSession)
        throws IllegalStateException, IllegalArgumentException,
            UnsupportedOperationException, RuntimeException {
        super(EFFECT_TYPE_NULL, EFFECT_TYPE_HAPTIC, priority, audioSession);
    }

    public int setEnabled(boolean enabled) throws IllegalStateException {
        return super.setEnabled(enabled);
    }

    public int setMode(short mode) {
        int ret = AudioEffect.ERROR_BAD_VALUE;
        int[] paramBuf = new int[1 + 1];
        short[] valueBuf = new short[1];
        paramBuf[0] = CMD_SET_MODE;
        paramBuf[1] = 0;
        valueBuf[0] = mode;
        ret = super.setParameter(paramBuf, valueBuf);
        return ret;
    }
    public int setVolume(float volume) {
        // convert dB to linear gain
        volume = (float)Math.pow(10.0, volume / 20.0);
        int ret = AudioEffect.ERROR_BAD_VALUE;
        int[] paramBuf = new int[1 + 1];
        int[] valueBuf = new int[1];
        paramBuf[0] = CMD_SET_VOLUME;
        paramBuf[1] = 0;
        // Scales linear gain to fixed point with 4096 as unity gain: 0 dB gives 4096, and -20 dB
        // gives 0.1 times 4096, or 409.6, which the cast truncates to 409.
        valueBuf[0] = (int) (4096 * volume);
        ret = super.setParameter(paramBuf, valueBuf);
        return ret;
    }
}
