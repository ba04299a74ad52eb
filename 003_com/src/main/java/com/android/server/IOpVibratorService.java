/*
 * Declares the vibrator hook's calls: turning the linear motor on and off, and loading effect and
 * duration maps from a context and product or from a path. It also covers handling an effect in
 * vibrate, the low-level amplitude, perform-effect and on actions, motor calibration, and getters
 * and setters for the state the hook keeps.
 */
package com.android.server;

import android.content.Context;
import android.os.VibrationEffect;
import java.util.Map;

/** The hook surface of OpVibratorService, as its host calls it. */
public interface IOpVibratorService {
    void turnOffLinearMotorVibrator();
    void turnOnLinearmotorVibrator(int id, long milliseconds, int intensity);
    void initVibratorEffectMap(Context context, String targetProduct);
    void getVibratorEffectMap(String path);
    VibrationEffect vibrate(int uid, VibrationEffect effect, String opPkg, String reason);
    /**
     * Each setter here except setIsEffectChanged has a matching getter further down: the two
     * intensity types, isVibrating and getRepeatVibrate.
     */
    void setIntensityEffectType(int intensityEffectType);
    void setOldIntensityEffectType(int oldIntensityEffectType);
    void setIsVibrating(boolean isVibrating);
    void setIsEffectChanged(boolean isEffectChanged);
    void setRepeatVibrate(boolean repeatVibrate);
    int setVibratorEffect(VibratorService.Vibration currentVibration, int sceneType, Object vibrationsLockObj);
    void doVibratorSetAmplitude(int amplitude);
    long doVibratorPerformEffect(int effectId, int strength, VibratorService.Vibration vib);
    void doVibratorOn(long milliseconds, int amplitude);
    boolean getRepeatVibrate();
    boolean isVibrating();
    int getIntensityEffectType();
    int getOldIntensityEffectType();
    int getIntensityStrengthType();
    Map<Integer, Integer> getEffectMap();
    Map<Integer, Integer> getDurationMap();
    void updateVibrator();
    int getVibrateOnTouchIntensity();
    void motorF0Calibration();
    void initCaliFile();
    String getImPkg();
}
