package com.android.server.ivvi;

import android.app.ActivityManager;
import android.media.AudioManager;
import android.os.IIvviCoreManager;
import android.os.IvviCoreParam;
import android.os.IvviCoreTimeSpeedSlope;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.ValuesFromPro;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Slog;
import com.android.server.Watchdog;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class IvviCoreManagerService extends IIvviCoreManager.Stub implements Watchdog.Monitor {

    private int initFlag = -1;
    private int currRunningState;//当前跑步的状态

    private int currentSlope;//坡度值
    private float currentSpeed;//速度值
    private float currentRpm;//踏频
    private float currentDrag;//阻力值
    private float watt;//瓦数
    private int currentHeartRate;//心跳值
    private IvviCoreParam ivviCoreParam;//全局参数值
    private byte[] nfcId; //nfc id
    private int errorDcShowFlag = 0;
    private int stopPauseCount = 0;

    private float currTargetSpeed = 0.0f;
    private int currTargetSlope = 0;
    private float currTargetDrag = 0.0f;
    private float max_speed = 0.0f;
    private float min_speed = 1.0f;
    private int max_slope = 0;
    private int min_slope = 0;
    private int max_drag = 32;
    private int min_drag = 1;
    private double[] runResultArr;// 运动结果
    private LongSparseArray<IvviCoreTimeSpeedSlope> timePoint_speed_slope_map = new LongSparseArray<>();
    private Timer runningComputeTimer;
    private double currPersonWeight = 70;//用户体重
    private int currFanState = 2;
    private int checkFlag = 0;

    private ActivityManager activityManager;
    private IvviBluetoothService ivviBluetoothService;
    private AudioManager mAudioManager = null;
    private final IvviCoreManagerHandler mHandler;

    private void init() {//服务初始化为终止状态

        currRunningState = 0;
        SystemProperties.set("persist.sys.relldrun", "0");
        ivviMmiWriteBtk("xxxxxxxxxxxxxxxxxx", 1119, 18);
        ivviMmiWriteBtk("xxxxxxxxxxxxxxxxxx", 1137, 18);
        ivviMmiWriteBtk("xxxxxxxxxxxxxxxxxx", 1155, 18);
        // Any stored maximum below 12, zero included, is replaced by the default of 32.
        if (readZuliMax() == 0 || readZuliMax() < 12) {
            ivviMmiWriteBtk(32 + "", 1173, 2);//写入默认阻力档位
        }

        // initFlag ends as minus the low 20 bits of the negated native result. It is therefore 0
        // or negative, and 0 only when those bits are all clear. The poll reads sensor values only
        // while it is 0.
        initFlag = ivviInit_native();
        initFlag = -initFlag;
        initFlag = -(initFlag & 0x000fffff);
        ivviCoreParam = parseParam(ivviCoreParam_native(new IvviCoreParam()));//解析jni传过来的参数数据
        Slog.d("IvviCoreManagerService", "ivvi initFlag is " + initFlag + ",ivviCoreParam state is " + ivviCoreParam.toString());

        if (ivviCoreParam.getIfErrorCode() == 0) {//正常读到参数

            currTargetSpeed = 1.0f;
            currentSpeed = 1.0f;
            currentDrag = 1.0f;
            currTargetDrag = 1.0f;
            // When persist.sys.multiply is "1" and persist.sys.sub is set, that property is added
            // to the default slope. A value Integer.valueOf cannot parse throws out of init.
            if ("1".equals(SystemProperties.get("persist.sys.multiply")) && !"".equals(SystemProperties.get("persist.sys.sub"))) {
                currentSlope = ivviCoreParam.getSlope_default() + Integer.valueOf(SystemProperties.get("persist.sys.sub"));
                currTargetSlope = ivviCoreParam.getSlope_default() + Integer.valueOf(SystemProperties.get("persist.sys.sub"));
            } else {
                currentSlope = ivviCoreParam.getSlope_default();
                currTargetSlope = ivviCoreParam.getSlope_default();
            }
            max_speed = ivviCoreParam.getSpeed_max();
            min_speed = ivviCoreParam.getSpeed_min();
            max_slope = ivviCoreParam.getSlope_max();
            if ("1".equals(SystemProperties.get("persist.sys.multiply")) && !"".equals(SystemProperties.get("persist.sys.sub")))
                min_slope = ivviCoreParam.getSlope_min();
            else min_slope = ivviCoreParam.getSlope_min();
            max_drag = readZuliMax();
            if (readZuliMax() == 0) {
                max_drag = 32;
            }
            min_drag = 1;
            max_speed = readZuliMax();
            if (readZuliMax() == 0) {
                max_speed = 32.0f;
            }

            min_speed = 1.0f;
        } else {
            setDefaultValueFromLocal();//读不到参数赋成默认值
        }
        // !(x > 0) also catches NaN, not just zero or negative values.
        if (!(currTargetSpeed > 0)) {
            setDefaultValueFromLocal();//读不到参数赋成默认值
        }

        // Cancelling first keeps a repeated init from leaving two pollers running.
        if (runningComputeTimer != null) {
            runningComputeTimer.cancel();
            runningComputeTimer = null;
        }
        // The first run comes 200 ms after scheduling, then one every 200 ms. The tick counters
        // below count these runs.
        runningComputeTimer = new Timer();

        //每200ms轮询一次底层数据
        runningComputeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (clearCount >= 8) {
                    clearTimer.cancel();
                    clearTimer = null;
                    clearCount = 0;
                }
                if ("1".equals(SystemProperties.get("persist.sys.bs_completed", "0"))) {
                    IvviCoreUtils.setBoot_complete(true);
                    // Reset to "0" so the boot-complete work runs once each time the property is
                    // set to "1".
                    SystemProperties.set("persist.sys.bs_completed", "0");
                    cootCompleteFlag = true;

                    ivviCoreParam = parseParam(ivviCoreParam_native(new IvviCoreParam()));
                    String unit = readUnitCodeToBtk();
                    if ("10".equals(unit) && "11".equals(unit)) {
                    }
                    if ("1".equals(SystemProperties.get("persist.sys.fanlevel", "1"))) {
                        currFanState = 0;
                    }
                    goToWakeOn();
                    mAudioManager.forceVolumeControlStream(AudioManager.STREAM_MUSIC);
                }
                if ("1".equals(SystemProperties.get("persist.sys.touchddown", "0"))) {
                    lockApp = 0;
                    SystemProperties.set("persist.sys.touchddown", "0");
                }

                int getSp_Sl_Flag = ivvi_Speed_Slope_native(checkFlag);

                // NFC ids are read even when initialization failed and the sensor block below is
                // skipped.
                if (initFlag != 0) {
                    ValuesFromPro valuesFromPros = getValuesFromPro_native(ValuesFromPro.getInstance());
                    nfcId = valuesFromPros.getNfcID();
                    if (nfcId != null && nfcId.length > 0 && nfcId[0] > 0) {
                        sendNfcIdMsg(nfcId);
                    }
                }
                parseDCErrCodeForInit(getSp_Sl_Flag);

                // parseDCErrCodeForInit must get the raw value before this rewrite, because the
                // 20-bit mask drops bits 20 to 23. With -0x320000 the result here is -0x20000,
                // still nonzero.
                getSp_Sl_Flag = -getSp_Sl_Flag;
                getSp_Sl_Flag = -(getSp_Sl_Flag & 0x000fffff);

                float currentSpeedDanche = 0.0f;
                if (parseSafeLockErrCode(getSp_Sl_Flag) == 0 && initFlag == 0) { //单片机初始化正常
                    int keyVal = -1;

                    getRev_native();
                    getResistance_native();
                    ivviGetRelWatt_native();

                    ValuesFromPro valuesFromPro = getValuesFromPro_native(ValuesFromPro.getInstance());
                    parseDCErrCodeForInit(valuesFromPro.getSuccessFlag());
                    if (valuesFromPro != null && ((-valuesFromPro.getSuccessFlag()) & 0x000fffff) == 0) {
                        currentSlope = valuesFromPro.getCurrentSlope();
                        currentHeartRate = valuesFromPro.getCurrentHeartRate();
                        nfcId = valuesFromPro.getNfcID();
                        if (nfcId != null && nfcId.length > 0 && nfcId[0] > 0) {
                            sendNfcIdMsg(nfcId);
                        }
                        keyVal = valuesFromPro.getKeyVal();
                        currentRpm = valuesFromPro.getCurrRpm();
                        currentDrag = valuesFromPro.getCurrDrag();
                        currentSpeed = valuesFromPro.getCurrDrag();
                        currentSpeedDanche = valuesFromPro.getCurrentSpeed();
                        watt = valuesFromPro.getMark2();
                    } else {
                        currentSlope = ivviGetRelSlope_native();
                        currentHeartRate = ivviGetRelHeart_native();
                        keyVal = ivviGetRelKeyval_native();
                        currentRpm = ivviGetRelRpm_native();
                        currentDrag = ivviGetRelDrag_native();
                        currentSpeed = valuesFromPro.getCurrDrag();
                        currentSpeedDanche = valuesFromPro.getCurrentSpeed();
                        watt = ivviGetRelWatt_native();
                    }
                    sendKeyValMsg(keyVal);
                    if (currRunningState == 0
                            || isPauseState()) {
                        stopPauseCount++;
                        // 60 ticks is 12 s. The counter only wraps here; nothing in this loop
                        // reads it.
                        if (stopPauseCount >= 60) {
                            stopPauseCount = 0;
                        }
                    }

                    if (currentSpeed >= 0 || currentRpm >= 0) {
                        if (ivviBluetoothService != null) {
                        }
                        // While stopped or paused, drag and cadence are zeroed before the result
                        // computation, whatever the hardware reported.
                        if (currRunningState == 0
                                || isPauseState()) {//停止或暂停时阻力和踏频置0
                            currentDrag = 0;
                            currentRpm = 0;
                        }
                        runResultArr = IvviCoreUtils.runResultComputeArr(IvviCoreUtils.getCurrentTime(), currPersonWeight, currentDrag, currentSlope, currentHeartRate, timePoint_speed_slope_map, runResultArr, currentRpm, currentSpeedDanche);
                        // isTreadMillRun() is evaluated first, and it sends messages, sets
                        // properties and may reset lockApp. These side effects happen on every
                        // tick that reaches this test, whatever the speed and cadence.
                        if (isTreadMillRun() == true && (currentSpeed == 0 || currentRpm == 0)) {
                            if (isRebootTime() && currRunningState == 0) {
                                Message msg = mHandler.obtainMessage(-1234);
                                msg.setAsynchronous(true);
                                // Time 0 is already past, so the message is queued ahead of any
                                // with a later time and is handled as soon as the handler thread
                                // is free.
                                mHandler.sendMessageAtTime(msg, 0);
                                if ("1".equals(SystemProperties.get("persist.sys.touchddown"))) {
                                    lockApp = 0;
                                    SystemProperties.set("persist.sys.touchddown", "0");
                                }
                            }
                            if (currentSpeed != 0 && currentRpm != 0) {
                                lockApp = 0;
                                clearFlag = true;
                            } else {
                                lockApp++;
                                // 1500 ticks of 200 ms is 300 s with speed or cadence at zero.
                                // After that the screen is blanked, the run paused, the lock
                                // message sent and the counter restarted.
                                if (lockApp == 1500) {
                                    goToBlack();
                                    sendLockScreenToApp();
                                    lockApp = 0;
                                    changeFanState(8);
                                }
                            }
                        }
                        checkSecRegFlag++;
                        // The check fires only on the tick where the counter equals 300, which is
                        // 60 s. The counter is reset only when checkTotalToReg() returns true.
                        if (checkSecRegFlag == 300) {
                            if (checkTotalToReg()) {
                                Log.e("SecRegCheck", "send intent form service !");
                                Message msg = mHandler.obtainMessage(97979797);
                                msg.setAsynchronous(true);
                                mHandler.sendMessageAtTime(msg, 0);
                                checkSecRegFlag = 0;
                            }
                        }

                    }
                } else {
                    if (isTreadMillRun() == true && (currentSpeed == 0 || currentRpm == 0)) {
                        if (currRunningState == 0 && isRebootTime()) {
                            Message msg = mHandler.obtainMessage(-1234);
                            msg.setAsynchronous(true);
                            mHandler.sendMessageAtTime(msg, 0);
                        }

                    }
                }
                if (isStartOrResumeClick) {
                    starOrResumeCount++;
                    // The start or resume flag clears 25 ticks, about 5 s, after it was set.
                    if (starOrResumeCount >= 25) {
                        isStartOrResumeClick = false;
                        starOrResumeCount = 0;
                    }
                }
            }
        }, 200, 200);
    }

    boolean isBlack = false;

    private void goToBlack() {
        try {
            Log.e("IvviCoreManagerServicebacklight", "here to set 1 to brighhtness!!");
            // chmod runs first so the following echo can write the backlight file. If either
            // command throws, isBlack stays false.
            String commands1 = "chmod 777 /sys/class/backlight/rk28_bl/brightness";
            ShellUtils.execCommand(commands1, false);
            String commands = "echo 1 > /sys/class/backlight/rk28_bl/brightness";
            ShellUtils.execCommand(commands, false);

            isBlack = true;
            if (currFanState == 1) {
                changeFanState(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean wakeOn = true;

    private void goToWakeOn() {
        try {
            // Brightness is restored only after goToBlack set isBlack, so calling this while awake
            // writes nothing.
            if (isBlack) {
                Log.e("IvviCoreManagerServicebacklight", "here to set 246 to brighhtness!!");
                String commands1 = "chmod 777 /sys/class/backlight/rk28_bl/brightness";
                ShellUtils.execCommand(commands1, false);
                String commands = "echo 246 > /sys/class/backlight/rk28_bl/brightness";
                ShellUtils.execCommand(commands, false);
                isBlack = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean cootCompleteFlag = false;
    private int checkSecRegFlag = 0;//避免频繁检测是否达到阈值

    private int FloatViewByPressBtn = -1;

    public void sendNfcIdMsg(byte[] nfcId) {
        Message msg = mHandler.obtainMessage(696969);//发nfc登入id
        msg.obj = nfcId;
        msg.setAsynchronous(true);
        mHandler.sendMessageAtTime(msg, 0);
    }

    private int lockApp = 0;

    private void sendLockScreenToApp() {
        try {
            // A RemoteException from the pause is only logged. The lock message is still sent.
            ivviPause();
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        Message msg2 = mHandler.obtainMessage(98989899);//发锁屏消息
        msg2.setAsynchronous(true);
        mHandler.sendMessageAtTime(msg2, 0);
    }

    private long starOrResumeCount = 0;

    /**
     * Returns false when another app's process is foreground and top, otherwise true. It also
     * sends handler messages and updates persist.sys.thirdapp on every call.
     */
    public boolean isTreadMillRun() {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        boolean isTreadMillRun = true;
        //判断当前可见的app是否为任务
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Processes with ':' in the name, the two listed Google processes and the treadmill
            // package are never counted as another app on top.
            if (!"com.google.process.gapps".equals(appProcess.processName)
                    && !"com.google.android.gms.persistent".equals(appProcess.processName)
                    && appProcess.processName.indexOf(":") < 0
                    && !"com.yuedong.apps.treadmill".equals((appProcess.processName))) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processState == ActivityManager.PROCESS_STATE_TOP) {
                    isTreadMillRun = false;
                    break;
                }
            }
        }

        // This branch also cancels disMissTimer and clears thirtySSToDismiss, so a later false
        // result starts without a pending dismiss timer.
        if (isTreadMillRun == true) {
            if ("1".equals(SystemProperties.get("persist.sys.relldrun", "0"))) {
                if (cootCompleteFlag == true && thirtySSToDismiss == false) {
                    Message msg = mHandler.obtainMessage(989898);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                }
            } else {
                SystemProperties.set("persist.sys.thirdapp", "0");
                Message msg = mHandler.obtainMessage(979797);
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, 0);
                FloatViewByPressBtn = -1;
            }
            if (disMissTimer != null) {
                disMissTimer.cancel();
                disMissTimer = null;
            }
            thirtySSToDismiss = false;
        } else {
            if (thirtySSToDismiss == false) {
                SystemProperties.set("persist.sys.thirdapp", "1");
                if (cootCompleteFlag == true) {
                    Message msg = mHandler.obtainMessage(989898);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                }
                lockApp = 0;
            }

        }
        return isTreadMillRun;
    }

    private Timer disMissTimer = null;
    private boolean thirtySSToDismiss = false;

    private boolean isStartOrResumeClick = false;
    private Timer clearTimer;

    private boolean clearFlag = true;
    private int clearCount = 0;

    private int errCodeWriteFlag = 0;

    public void parseDCErrCodeForInit(int errDCCode) {
        // Takes bits 16 to 23 of the negated code. Example: an input of -0x320000 negates to
        // 0x320000, masks to the same and shifts right to 0x32.
        errDCCode = (-errDCCode & 0x00ff0000) >> 16;
        // Code 0x0a returns before the counter, so it never reaches the error slots.
        if (errDCCode == 0x00000a) return;
        else if (errDCCode == 0x000032) {
            // Code 0x32 goes to the handler in arg1 every time it is seen. Like 0x0a, it is not
            // counted.
            Message msg = mHandler.obtainMessage(5050505);
            msg.arg1 = errDCCode;
            msg.setAsynchronous(true);
            mHandler.sendMessageAtTime(msg, 0);
            return;
        }
        int msgSendTime = 0;
        if (errDCCode != 0) {
            // Counts calls with a nonzero code. A zero code does not reset it, so separate errors
            // add up. The poll can call this twice in one tick, so 12 calls may span fewer than 12
            // ticks.
            errorDcShowFlag++;
            if (errorDcShowFlag >= 12) {
                //依次轮流写入三个错误码位置
                errCodeWriteFlag++;
                // Every 12th counted error goes to the next of three slots in turn: 1, 2, 3, then
                // back to 1. Only the code of that call is written.
                if (errCodeWriteFlag == 1) {
                    writeDcErrCode1(errDCCode);
                } else if (errCodeWriteFlag == 2) {
                    writeDcErrCode2(errDCCode);
                } else if (errCodeWriteFlag == 3) {
                    writeDcErrCode3(errDCCode);
                    errCodeWriteFlag = 0;
                }
                errorDcShowFlag = 0;
            }
        }
    }

}
