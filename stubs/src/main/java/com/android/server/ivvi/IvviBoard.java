/*
 * Stand-in for the treadmill/bike board's JNI library (the board is not rebuilt): the *_native calls
 * of IvviCoreManagerService. It keeps what the service sets (speed, slope, drag, run state, fan,
 * calibration, PWM, the BTK parameter block) and reports it back. 0 means success, as on the board;
 * sensors nothing sets here (heart rate, cadence, keys, NFC) read as idle.
 */
package com.android.server.ivvi;

import android.os.IvviCoreParam;
import android.os.SpeedCheckFinishConstant;
import android.os.SpeedCheckGetConstant;
import android.os.SpeedPwmInfo;
import android.os.ValuesFromPro;

import java.util.Arrays;

public final class IvviBoard {
    private static final int ERR_RANGE = -1;
    private static final char[] BTK = new char[2048];
    private static float sSpeed;
    private static int sSlope;
    private static float sDrag;
    private static boolean sRunning;
    private static int sFan;
    private static int sCheckFlag;
    private static int sGas;
    private static int sStartPwm;
    private static int sPwmStep;
    private static float[] sCalibration = new float[9];
    private static boolean sCalibrated;

    static {
        Arrays.fill(BTK, 'x');
    }

    private IvviBoard() {
    }

    public static synchronized String ivviMmiReadBtk_native(int pos, int count) {
        if (pos < 0 || count < 0 || pos + count > BTK.length) {
            return null;
        }
        return new String(BTK, pos, count);
    }

    public static synchronized int ivviMmiWriteBtk_native(String value, int pos, int count) {
        if (pos < 0 || count < 0 || pos + count > BTK.length) {
            return ERR_RANGE;
        }
        int n = Math.min(count, value.length());
        value.getChars(0, n, BTK, pos);
        return n;
    }

    public static int ivviInit_native() {
        return 0;
    }

    public static synchronized void ivviExit_native() {
        sRunning = false;
    }

    public static synchronized int ivviStart_native(float speed, int slope) {
        sRunning = true;
        sSpeed = speed;
        sSlope = slope;
        return 0;
    }

    public static synchronized int ivviPause_native() {
        sRunning = false;
        return 0;
    }

    public static synchronized int ivviResume_native(float speed, int slope) {
        return ivviStart_native(speed, slope);
    }

    public static synchronized int ivviStop_native() {
        sRunning = false;
        sSpeed = 0;
        return 0;
    }

    public static synchronized int ivviSpeedSet_native(float speed) {
        sSpeed = speed;
        return 0;
    }

    public static synchronized int ivviSlopeSet_native(int slope) {
        sSlope = slope;
        return 0;
    }

    /** Takes the RFID check flag; answers the board's status (0: no fault). */
    public static synchronized int ivvi_Speed_Slope_native(int checkFlag) {
        sCheckFlag = checkFlag;
        return 0;
    }

    public static synchronized float ivviGetRelSpeed_native() {
        return sRunning ? sSpeed : 0;
    }

    public static synchronized int ivviGetRelSlope_native() {
        return sSlope;
    }

    public static int ivviGetRelHeart_native() {
        return 0;
    }

    public static float ivviPersonWeight_native() {
        return 0;
    }

    public static int ivviGetRelKeyval_native() {
        return 0;
    }

    /** Switches the fan: 1 on, 2 off; answers 0 and keeps the new state. */
    public static synchronized int ivviGetFanState_native(int command, int current) {
        sFan = command == 1 ? 1 : 0;
        return 0;
    }

    /** The board's ranges: speed 1-20, slope 0-15 in steps of 1, heart rate and slope supported. */
    public static IvviCoreParam ivviCoreParam_native(IvviCoreParam param) {
        param.setIfErrorCode(0);
        param.setSpeed_min(1);
        param.setSpeed_max(20);
        param.setSpeed_default(1);
        param.setSlope_min(0);
        param.setSlope_max(15);
        param.setSlope_default(0);
        param.setSlope_step(1);
        param.setIsSupportHeartRate(1);
        param.setIsSupportSlope(1);
        param.setSerialno(ivviMmiReadBtk_native(1072, 13));
        return param;
    }

    public static synchronized int speedPrepareCheck_Native(String sn) {
        sCalibrated = false;
        return 0;
    }

    public static synchronized int speedCheckDataSet_Native(float actSpeedMin, float actSpeedMax, float mapSpeedMin,
            float mapSpeedMax, int inclineMax, int torque, int stepCount1, int stepCount2, int wheelSize) {
        sCalibration = new float[] {actSpeedMin, actSpeedMax, mapSpeedMin, mapSpeedMax, inclineMax, torque,
                stepCount1, stepCount2, wheelSize};
        sCalibrated = true;
        return 0;
    }

    public static synchronized SpeedCheckGetConstant speedCheckDataGet_Native(SpeedCheckGetConstant data) {
        data.setSuccessFlag(0);
        data.setSpeed_check_finish(sCalibrated ? 1 : 0);
        data.setIncline_check_finish(sCalibrated ? 1 : 0);
        data.setStart_pwm(sStartPwm);
        data.setCurr_speed((long) (sRunning ? sSpeed : 0));
        return data;
    }

    public static synchronized SpeedCheckFinishConstant speedCheckFinish_Native(SpeedCheckFinishConstant data) {
        data.setSuccessFlag(sCalibrated ? 0 : ERR_RANGE);
        data.setAct_speed_min(sCalibration[0]);
        data.setAct_speed_max(sCalibration[1]);
        data.setMap_speed_min(sCalibration[2]);
        data.setMap_speed_max(sCalibration[3]);
        data.setIncline_max(sCalibration[4]);
        data.setTorque(sCalibration[5]);
        data.setStep_count_1(sCalibration[6]);
        data.setStep_count_2(sCalibration[7]);
        data.setWheel_size(sCalibration[8]);
        return data;
    }

    public static int speedPwmGetCommonInfo_native() {
        return 0;
    }

    public static synchronized int speedPwmSet_native(int startPwm, int pwmStep) {
        sStartPwm = startPwm;
        sPwmStep = pwmStep;
        return 0;
    }

    public static synchronized SpeedPwmInfo speedPwmget_native(SpeedPwmInfo info) {
        info.setSuccessFlag(0);
        info.setStart_pwm(sStartPwm);
        info.setPwm_step(sPwmStep);
        return info;
    }

    public static synchronized int resetConvertBoard_native() {
        sStartPwm = 0;
        sPwmStep = 0;
        return 0;
    }

    public static synchronized ValuesFromPro getValuesFromPro_native(ValuesFromPro values) {
        values.setSuccessFlag(0);
        values.setCurrentSlope(sSlope);
        values.setCurrentHeartRate(0);
        values.setKeyVal(0);
        values.setCurrRpm(0);
        values.setCurrDrag(sDrag);
        values.setCurrentSpeed(sRunning ? sSpeed : 0);
        values.setMark2(0);
        values.setNfcID(null);
        return values;
    }

    public static int getRev_native() {
        return 0;
    }

    public static synchronized int setResistance_native(float value) {
        sDrag = value;
        return 0;
    }

    public static synchronized int getResistance_native() {
        return (int) sDrag;
    }

    public static float ivviGetRelRpm_native() {
        return 0;
    }

    public static synchronized float ivviGetRelDrag_native() {
        return sDrag;
    }

    public static float ivviGetRelWatt_native() {
        return 0;
    }

    public static float ivviGetRelCal_native() {
        return 0;
    }

    public static synchronized int ivviFillingFuel_native(int gas) {
        sGas = gas;
        return 0;
    }
}
