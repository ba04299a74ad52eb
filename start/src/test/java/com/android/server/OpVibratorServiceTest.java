package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemProperties;
import android.os.VibrationEffect;
import android.os.vibrator.StepSegment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import vendor.oneplus.hardware.lmvibrator.V1_0.ILinearMotorVibrator;

/** Job 84: vibration effect mapping (scene effects, per-package duration scaling, strength, motor). */
@RunWith(RobolectricTestRunner.class)
public class OpVibratorServiceTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        deviceFile("/system_ext/etc/vibrator_effect_map.xml", "<maps>"
                + "<effectmap sceneId=\"5\" effectId=\"12\" duration=\"40\"/>"
                + "<effectmap sceneId=\"6\" effectId=\"13\"/></maps>");
        deviceFile("/system_ext/etc/inputmethod_duration_map.xml", "<maps>"
                + "<durationmap packagename=\"com.ime\" min=\"0\" max=\"100\"/>"
                + "<enhancedefault packagename=\"com.ime\" default=\"50\"/></maps>");
        deviceFile("/sys/class/leds/vibrator/vmax_mv", "0");
    }

    @Test
    public void sceneEffectsComeFromTheEffectMap() {
        OpVibratorService vibrator = new OpVibratorService();
        vibrator.initVibratorEffectMap(mContext, "instantnoodle");
        Object lock = new Object();
        assertEquals(40, vibrator.setVibratorEffect(null, 5, lock));
        assertEquals(12, vibrator.getIntensityEffectType());
        assertEquals(40, vibrator.setVibratorEffect(null, 2005, lock)); // thousands digit 2: no sound sync
        assertEquals(1012, vibrator.getIntensityEffectType());
        assertEquals(-1, vibrator.setVibratorEffect(null, 6, lock)); // no duration for the scene
        assertEquals(1012, vibrator.getIntensityEffectType()); // unchanged
    }

    @Test
    public void inputMethodVibrationsAreScaledByDuration() {
        OpVibratorService vibrator = new OpVibratorService();
        vibrator.initVibratorEffectMap(mContext, "instantnoodle");
        VibrationEffect shot = VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE);
        assertSame(shot, vibrator.vibrate(10123, shot, "com.ime", "keypress"));
        assertEquals(999, vibrator.getIntensityEffectType());
        assertEquals(3, vibrator.getIntensityStrengthType()); // 35 of 0..100 ms: level 4 of 10, type 3
        vibrator.vibrate(10123, VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE), "com.ime", "k");
        assertEquals(3, vibrator.getIntensityStrengthType()); // the package's default duration: strength 3
        vibrator.vibrate(10123, VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE), "com.ime", "k");
        assertEquals(9, vibrator.getIntensityStrengthType()); // over the maximum: level 10
        // a waveform without intensity prefix writes the middle node value
        VibrationEffect wave = VibrationEffect.createWaveform(new long[] {0, 30, 20, 30}, -1);
        VibrationEffect out = vibrator.vibrate(10123, wave, "com.other", "x");
        assertEquals(4, ((VibrationEffect.Composed) out).getSegments().size());
    }

    @Test
    public void anIntensityPrefixKeepsTheRepeatOnItsStep() {
        OpVibratorService vibrator = new OpVibratorService();
        vibrator.initVibratorEffectMap(mContext, "instantnoodle");
        // -3 picks the strong level and is stripped; the repeat stays on the 30 ms step
        VibrationEffect ring = new VibrationEffect.Composed(List.of(new StepSegment(0, 0, -3),
                new StepSegment(0, 0, 10), new StepSegment(1, 0, 30)), 2);
        VibrationEffect out = vibrator.vibrate(10123, ring, "com.dialer", "ringtone");
        assertEquals(1, ((VibrationEffect.Composed) out).getRepeatIndex());
    }

    @Test
    public void amplitudeAndPrebakedEffectsReachTheMotor() throws Exception {
        OpVibratorService vibrator = new OpVibratorService();
        vibrator.doVibratorSetAmplitude(77);
        assertEquals(77, VibratorService.getAmplitude());
        VibratorService.Vibration vib = new VibratorService.Vibration(VibrationEffect.get(0), 1000, "android", "x");
        assertEquals(20, vibrator.doVibratorPerformEffect(VibrationEffect.EFFECT_CLICK, 1, vib));
        assertEquals(-1, vibrator.doVibratorPerformEffect(99, 1, vib));
        vibrator.turnOnLinearmotorVibrator(1012, 30, 3);
        ILinearMotorVibrator.Motor motor = ILinearMotorVibrator.Motor.INSTANCE;
        assertTrue(motor.isOn());
        assertEquals(1012, motor.getLastOn()[1]);
        vibrator.turnOffLinearMotorVibrator();
        assertTrue(!motor.isOn());
    }
}
