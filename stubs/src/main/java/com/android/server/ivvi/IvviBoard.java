/*
 * Stand-in for the treadmill/bike board's JNI library (the board is not rebuilt): the *_native calls
 * of IvviCoreManagerService. The board is a device: its readings are files below the root that the
 * system property program.root names (see DeviceFiles), one value a file in /sys/class/ivvi/board/:
 * speed, slope, drag, rpm, heart_rate, watt, kcal, weight, key (the key held down, 0 none), nfc_id
 * (the card on the reader: its length byte, then its id) and status (the board's status, 0 no fault).
 * A missing file reads 0: the sensor is idle. What the service sets (speed, slope, drag) is written to
 * the same files. Status calls answer 0 on success, as on the board; the fan, calibration, PWM and
 * the BTK parameter block are kept here.
 */
package com.android.server.ivvi;

import android.os.IvviCoreParam;
import android.os.SpeedCheckFinishConstant;
import android.os.SpeedCheckGetConstant;
import android.os.SpeedPwmInfo;
import android.os.ValuesFromPro;

import com.android.server.DeviceFiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public final class IvviBoard {
    private static final int ERR_RANGE = -1;
    private static final String BOARD = "/sys/class/ivvi/board/";
    private static final char[] BTK = new char[2048];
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

    private static byte[] file(String name) {
        try {
            return Files.readAllBytes(DeviceFiles.file(BOARD + name).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** The board's reading {@code name}; a missing or empty file is 0. */
    private static float read(String name) {
        byte[] text = file(name);
        return text == null || new String(text).isBlank() ? 0 : Float.parseFloat(new String(text).trim());
    }

    /** Sets the board's value {@code name}; answers 0, or ERR_RANGE when the board's file cannot be written. */
    private static int write(String name, Number value) {
        File file = DeviceFiles.file(BOARD + name);
        file.getParentFile().mkdirs();
        try {
            Files.writeString(file.toPath(), value.toString());
            return 0;
        } catch (IOException e) {
            return ERR_RANGE;
        }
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
        write("speed", 0);
    }

    public static synchronized int ivviStart_native(float speed, int slope) {
        return write("speed", speed) | write("slope", slope);
    }

    public static synchronized int ivviPause_native() {
        return write("speed", 0);
    }

    public static synchronized int ivviResume_native(float speed, int slope) {
        return ivviStart_native(speed, slope);
    }

    public static synchronized int ivviStop_native() {
        return write("speed", 0);
    }

    public static synchronized int ivviSpeedSet_native(float speed) {
        return write("speed", speed);
    }

    public static synchronized int ivviSlopeSet_native(int slope) {
        return write("slope", slope);
    }

    /** Takes the RFID check flag; answers the board's status (0: no fault). */
    public static synchronized int ivvi_Speed_Slope_native(int checkFlag) {
        sCheckFlag = checkFlag;
        return (int) read("status");
    }

    public static float ivviGetRelSpeed_native() {
        return read("speed");
    }

    public static int ivviGetRelSlope_native() {
        return (int) read("slope");
    }

    public static int ivviGetRelHeart_native() {
        return (int) read("heart_rate");
    }

    public static float ivviPersonWeight_native() {
        return read("weight");
    }

    public static int ivviGetRelKeyval_native() {
        return (int) read("key");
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
        data.setCurr_speed((long) read("speed"));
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
        values.setSuccessFlag((int) read("status"));
        values.setCurrentSlope((int) read("slope"));
        values.setCurrentHeartRate((int) read("heart_rate"));
        values.setKeyVal((int) read("key"));
        values.setCurrRpm(read("rpm"));
        values.setCurrDrag(read("drag"));
        values.setCurrentSpeed(read("speed"));
        values.setMark2(read("watt"));
        values.setNfcID(file("nfc_id"));
        return values;
    }

    /** Asks the board for the cadence; answers its status (0: no fault). */
    public static int getRev_native() {
        return (int) read("status");
    }

    public static synchronized int setResistance_native(float value) {
        return write("drag", value);
    }

    /** Asks the board for the drag; answers its status (0: no fault), the drag is read by ivviGetRelDrag_native. */
    public static int getResistance_native() {
        return (int) read("status");
    }

    public static float ivviGetRelRpm_native() {
        return read("rpm");
    }

    public static float ivviGetRelDrag_native() {
        return read("drag");
    }

    public static float ivviGetRelWatt_native() {
        return read("watt");
    }

    public static float ivviGetRelCal_native() {
        return read("kcal");
    }

    public static synchronized int ivviFillingFuel_native(int gas) {
        sGas = gas;
        return 0;
    }
}
