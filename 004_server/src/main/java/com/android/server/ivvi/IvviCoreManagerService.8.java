package com.android.server.ivvi;
import android.os.IIvviCoreManager;
import android.os.IvviCoreParam;
import android.os.IvviCoreTimeSpeedSlope;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.LongSparseArray;
import android.util.Slog;
import com.android.server.Watchdog;
import java.util.Timer;

public final class IvviCoreManagerService extends IIvviCoreManager.Stub implements Watchdog.Monitor {
    // Speed, slope, person weight
    private float currentSpeed, max_speed = 0, min_speed = 1;
    private int currentSlope, max_slope = 0, min_slope = 0;
    private float currTargetSpeed = 0, currTargetDrag = 0;
    private int currTargetSlope = 0;
    private double currPersonWeight = 70;
    private float currentRpm = 0;
    private float currentDrag = 0;

    // Run
    private long starOrResumeCount;
    private int currRunningState;
    private boolean stopPauseFlag = false;
    private int stopPauseCount = 0;
    private LongSparseArray<IvviCoreTimeSpeedSlope> timePoint_speed_slope_map = new LongSparseArray<IvviCoreTimeSpeedSlope>();
    private double[] runResultArr = null;

    // Program
    private int[] lastSlopeArr = null;
    private double[] lastDragArr = null;
    private int lastMinuteTotal = 0;
    private int programHasSetCount = 0;
    private boolean isProgramResume = false;

    // Param
    private int initFlag = -1;
    private IvviCoreParam ivviCoreParam;
    private final IvviCoreManagerHandler mHandler;
    private int checkFlag;

    private Timer targetDistanceTimer;
    private Timer targetKcalTimer;
    private Timer targetTimeTimer;
    private Timer paogramTimer;

    public boolean ivviResume() throws RemoteException {
        Slog.d("stop", "ivvi ivviResume,currentSpeed=" + currentSpeed);
        stopPauseFlag = false;
        stopPauseCount = -20;
        int resumeFlag = 0;
        if (!IvviCoreUtils.isValidSpeed(currTargetSpeed, max_speed, min_speed)) {
            Message msg = mHandler.obtainMessage(-1);
            msg.setAsynchronous(true);
            mHandler.sendMessageAtTime(msg, 0);
            currTargetSpeed = ivviCoreParam.getIfErrorCode() == 0 ? ivviCoreParam.getSpeed_default() : 1;
        } else if (!IvviCoreUtils.isValidSlope(currTargetSlope, max_slope, min_slope)) {
            Message msg = mHandler.obtainMessage(-2);
            msg.setAsynchronous(true);
            mHandler.sendMessageAtTime(msg, 0);
            currTargetSlope = ivviCoreParam.getIfErrorCode() == 0 ? ivviCoreParam.getSlope_default() : 1;
        }
        if (isPauseState() || isRunningState()) {

            resumeFlag = ivviResume_native(currTargetSpeed, currTargetSlope);
            parseDCErrCode(resumeFlag);
            resumeFlag = (-(-resumeFlag & 0xFFFFF));
            Slog.w("pppp", "IvviCoreManagerService ivviPause_native,resumeFlag is " + resumeFlag + ",currTargetSpeed is "
                    + currTargetSpeed + ",currentSpeed is "
                    + currentSpeed + ",currentSlope is " + currentSlope + ",currRunningState is " + currRunningState +
                    ",runResultArr is " + runResultArr + ",lastDragArr is " + lastDragArr + ",lastSlopeArr is " + lastSlopeArr);

            if (resumeFlag == 0) {
                isStartOrResumeClick = true;
                starOrResumeCount = 0;
                if (currRunningState == 6) {
                    if (lastDragArr != null && lastSlopeArr != null && runResultArr != null) {
                        if (isPauseState()) {
                            changeRunnOrPauseState(currRunningState);
                        }
                        isProgramResume = true;
                        Slog.w("pppp", "here resume to program=================lastMinuteTotal is " + lastMinuteTotal + "here>>>>>>>>>>>> programHasSetCount is " + programHasSetCount);
                        double[] integerArray = new double[lastDragArr.length];
                        for (int i = 0; i < lastDragArr.length; i++) {
                            integerArray[i] = (int) lastDragArr[i];
                        }
                        if (setProgramMode(integerArray, lastSlopeArr, lastMinuteTotal) == false) {
                            return false;
                        }
                        Slog.w("IvviCoreManagerService", "here ======res1");
                        return true;
                    } else {
                        Slog.w("IvviCoreManagerService", "here ======res222");
                        if (isPauseState()) {
                            changeRunnOrPauseState(currRunningState);
                        }
                        toTheTargetSpeedSlope();
                    }
                } else {
                    if (isPauseState()) {
                        changeRunnOrPauseState(currRunningState);
                    }
                    toTheTargetSpeedSlope();
                }
                return true;
            } else {
                parseErrCode(resumeFlag);
                return false;
            }
        }
        return true;
    }

    /**
     * 恢复运行后，最多等待10秒，设备转动时重新设置目标速度和坡度。
     */
    private void toTheTargetSpeedSlope() {
        new Thread(new Runnable() {
            int stopFlag = 0;

            @Override
            public void run() {
                while (stopFlag < 10) {
                    try {
                        stopFlag++;
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (currTargetSpeed != currentSpeed || currTargetSlope != currentSlope ||
                            currentDrag != currTargetDrag) {
                        if (currentSpeed > 0) {
                            try {
                                ivviSpeedSet(currTargetSpeed);
                                ivviSlopeSet(currTargetSlope);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 请求C层设置坡度
     *
     * @param slope 坡度
     */
    public boolean ivviSlopeSet(int slope) throws RemoteException {
        return setSlope(slope);
    }

    public boolean setSlope(int slope) {
        if (isRunningState()) {
            int slopSetFlag = 0;
            if (IvviCoreUtils.isValidSlope(slope, max_slope, min_slope)) {
                slopSetFlag = ivviSlopeSet_native(slope);
                parseDCErrCode(slopSetFlag);
                slopSetFlag = (-(-slopSetFlag & 0xFFFFF));
                if (isRunningState()) {
                    saveCurrData(false);
                }
                if (slopSetFlag == 0) {
                    currTargetSlope = slope;
                    return true;
                } else {
                    parseErrCode(slopSetFlag);
                    return false;
                }
            } else {
                Message msg = mHandler.obtainMessage(-2);
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, 0);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 请求C层设置速度
     *
     * @param speed 速度
     */
    public boolean ivviSpeedSet(float speed) throws RemoteException {
        return setSpeed(speed);
    }

    public boolean setSpeed(float speed) {
        if (isRunningState()) {
            int speedSetFlag = 0;
            if (IvviCoreUtils.isValidSpeed(speed, max_speed, min_speed)) {
                if (ivviDragSet(speed)) {
                    speedSetFlag = 0;
                } else {
                    speedSetFlag = 678;
                }
                Slog.w("danchee", "speedSetFlag is " + speedSetFlag + ",speed is " + speed);
                parseDCErrCode(speedSetFlag);
                speedSetFlag = (-(-speedSetFlag & 0xFFFFF));
                if (speedSetFlag == 0) {
                    currTargetSpeed = speed;

                    return true;
                } else {
                    parseErrCode(speedSetFlag);
                    return false;
                }
            } else {
                Message msg = mHandler
                        .obtainMessage(-1);
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, 0);
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean isStartOrResumeClick = false;
    private Timer clearTimer;

    /**
     * 请求C层开始
     */
    public boolean ivviStart() throws RemoteException {
        Slog.d("stop", "ivvi ivviStart,currentSpeed=" + currentSpeed);
        stopPauseFlag = false;
        stopPauseCount = -20;

        if (initFlag != 0) {
            parseErrCode(initFlag);
        }
        if (currTargetSpeed > 1 || currTargetSlope > 0) {
            currTargetSpeed = 1;
            if ("1".equals(SystemProperties.get("persist.sys.multiply"))&&!"".equals(SystemProperties.get("persist.sys.sub"))){
                currTargetSlope = ivviCoreParam.getIfErrorCode() == 0 ? ivviCoreParam.getSlope_default()+ Integer.valueOf(SystemProperties.get("persist.sys.sub")).intValue() : 1+ Integer.valueOf(SystemProperties.get("persist.sys.sub")).intValue();

            }else{
                currTargetSlope = ivviCoreParam.getIfErrorCode() == 0 ? ivviCoreParam.getSlope_default() : 1;

            }
        }
        if (currTargetSpeed < 0.5||currTargetSpeed>1) {
            currTargetSpeed = 1;
        }
        currTargetDrag = 1;
        currTargetSlope = 1;
        int startFlag = ivviStart_native(currTargetSpeed,currTargetSlope);
        parseDCErrCode(startFlag);
        startFlag = (-(-startFlag & 0xFFFFF));
        Slog.w("hzhz", "IvviCoreManagerService ivviStart_native,startFlag is " + startFlag + ",speed is " + currTargetSpeed + "slope is " +
                currTargetSlope);
        if (startFlag == 0) {
            ivviDragSet(currTargetDrag);
            isStartOrResumeClick = true;
            starOrResumeCount = 0;
            if (!isRunningState())
                currRunningState = 1;
            if (timePoint_speed_slope_map != null)
                timePoint_speed_slope_map.clear();
            else
                timePoint_speed_slope_map = new LongSparseArray<IvviCoreTimeSpeedSlope>();

            if (runResultArr != null) {
                runResultArr = null;
                runResultArr = new double[28];
            } else {
                runResultArr = new double[28];
            }
            saveCurrData(true);
            return true;
        } else {
            parseErrCode(startFlag);
            return false;
        }
    }

    /**
     * 请求C层结束
     */
    public boolean ivviStop() throws RemoteException {
        Slog.d("stop", "ivvi ivviStop,currentSpeed=" + currentSpeed);
        stopPauseFlag = true;
        stopPauseCount = 0;
        if (isStartOrResumeClick)
            return false;
        if (runResultArr != null) {
            double totalKm = runResultArr[4];
            writeNewKmToBtk(String.valueOf((int) totalKm));
            writeTotalRunTimeToBtk(String.valueOf((long) runResultArr[6]));
        }
        int stopFlag = ivviStop_native();

        parseDCErrCode(stopFlag);
        stopFlag = (-(-stopFlag & 0xFFFFF));
        if (paogramTimer != null) {
            paogramTimer.cancel();
            paogramTimer = null;
        }
        programHasSetCount = 0;
        if (stopFlag == 0) {
            changeFanState(2);
            if (isRunningState() || isPauseState()) {
                currRunningState = 0;
                if (targetKcalTimer != null) {
                    targetKcalTimer.cancel();
                    targetKcalTimer = null;
                } else if (targetDistanceTimer != null) {
                    targetDistanceTimer.cancel();
                    targetDistanceTimer = null;
                } else if (targetTimeTimer != null) {
                    targetTimeTimer.cancel();
                    targetTimeTimer = null;
                }
                currTargetSpeed = ivviCoreParam.getIfErrorCode() == 0 ? ivviCoreParam
                        .getSpeed_default() : 1;
                if ("1".equals(SystemProperties.get("persist.sys.multiply"))&&!"".equals(SystemProperties.get("persist.sys.sub"))){
                    currTargetSlope = ivviCoreParam.getIfErrorCode() == 0 ? ivviCoreParam.getSlope_default()+ Integer.valueOf(SystemProperties.get("persist.sys.sub")).intValue() : 1+ Integer.valueOf(SystemProperties.get("persist.sys.sub")).intValue();

                }else{
                    currTargetSlope = ivviCoreParam.getIfErrorCode() == 0 ? ivviCoreParam.getSlope_default() : 1;

                }


                currTargetDrag = 1;
            }
            return true;
        } else {
            parseErrCode(stopFlag);
            return false;
        }
    }

    /**
     * 请求C层加速
     */
    public boolean ivviSpeedUp() throws RemoteException {
        if (isRunningState()) {
            float upSpeed = (float) IvviCoreUtils.add(currentSpeed, 1.0, 0);
            if (IvviCoreUtils.isValidSpeed(upSpeed, max_speed, min_speed)) {
                currTargetSpeed = upSpeed;
                return ivviSpeedSet(upSpeed);
            } else {
                Message msg = mHandler
                        .obtainMessage(-1);
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, 0);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 请求C层减速
     */
    public boolean ivviSpeedDown() throws RemoteException {
        if (isRunningState()) {
            float downSpeed = (float) IvviCoreUtils.subtract(currentSpeed, 1.0, 0);
            if (IvviCoreUtils.isValidSpeed(downSpeed, max_speed, min_speed)) {
                currTargetSpeed = downSpeed;
                return ivviSpeedSet(downSpeed);
            } else {
                Message msg = mHandler
                        .obtainMessage(-1);
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, 0);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 请求C层加坡度
     */
    public boolean ivviSlopeUp() throws RemoteException {
        if (isRunningState()) {
            int upSlope = currentSlope + (ivviCoreParam.getIfErrorCode() == 0 ? ivviCoreParam
                    .getSlope_step() : 1);
            if (IvviCoreUtils.isValidSlope(upSlope, max_slope, min_slope)) {
                currTargetSlope = upSlope;
                return ivviSlopeSet(upSlope);
            } else {
                Message msg = mHandler
                        .obtainMessage(-2);
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, 0);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 请求C层减坡度
     */
    public boolean ivviSlopeDown() throws RemoteException {
        if (isRunningState()) {
            int downSlope = currentSlope
                    - (ivviCoreParam.getIfErrorCode() == 0 ? ivviCoreParam
                    .getSlope_step() : 1);
            if (IvviCoreUtils.isValidSlope(downSlope, max_slope, min_slope)) {
                currTargetSlope = downSlope;
                return ivviSlopeSet(downSlope);
            } else {
                Message msg = mHandler
                        .obtainMessage(-2);
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, 0);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 设置目标运动距离
     *
     * @param targetDistance 目标距离
     * @return "true"表示设置成功否则设置失败
     */
    public boolean ivviTargetDistanceSet(double targetDistance) throws RemoteException {
        if (currRunningState == 0) {
            currRunningState = 3;
            ivviStart();
        } else if (isPauseState()) {
            currRunningState = 3;
            ivviResume();
        } else if (isRunningState()) {
            currRunningState = 3;
        }
        return targetModeTimerStart(targetDistance,
                4,
                -3);
    }

    /**
     * 设置目标运动卡路里
     *
     * @param targetKcal 目标卡路里
     * @return "true"表示设置成功否则设置失败
     */
    public boolean ivviTargetKcalSet(double targetKcal) throws RemoteException {
        if (currRunningState == 0) {
            currRunningState = 3;
            ivviStart();
        } else if (isPauseState()) {
            currRunningState = 3;
            ivviResume();
        } else if (isRunningState()) {
            currRunningState = 3;
        }
        return targetModeTimerStart(targetKcal,
                3,
                -4);
    }

    /**
     * 设置目标运动时间
     *
     * @param targetTime 目标时间（分钟）
     * @return "true"表示设置成功否则设置失败
     */
    public boolean ivviTargetTimeSet(double targetTime) throws RemoteException {
        if (currRunningState == 0) {
            currRunningState = 3;
            ivviStart();
        } else if (isPauseState()) {
            currRunningState = 3;
            ivviResume();
        } else if (isRunningState()) {
            currRunningState = 3;
        }
        return targetModeTimerStart(targetTime * 60,
                6,
                -5);
    }

    /**
     * 获取当前运动状态
     */
    public int getCurrRunningState() throws RemoteException {
        return currRunningState;
    }

    /**
     * 获取当前运动速度
     */
    public double getCurrentSpeed() throws RemoteException {
        int getSp_Sl_Flag = ivvi_Speed_Slope_native(checkFlag);
        parseDCErrCode(getSp_Sl_Flag);
        getSp_Sl_Flag = -(-getSp_Sl_Flag & 0xFFFFF);
        if (parseSafeLockErrCode(getSp_Sl_Flag) == 0) {
            currentSpeed = ivviGetRelDrag_native();
        }
        if (currRunningState == 0 || isPauseState()) {
            currentDrag = 0;
            currentRpm = 0;
            return 0;
        }
        return (double) currentSpeed;
    }

    /**
     * 获取当前运动坡度
     */
    public double getCurrentSlope() throws RemoteException {
        int getSp_Sl_Flag = ivvi_Speed_Slope_native(checkFlag);
        parseDCErrCode(getSp_Sl_Flag);
        getSp_Sl_Flag = -(-getSp_Sl_Flag & 0xFFFFF);
        if (parseSafeLockErrCode(getSp_Sl_Flag) == 0) {
            currentSlope = ivviGetRelSlope_native();
        }
        return (double) currentSlope;
    }

    /**
     * 获取当前运动人体重量KG
     */
    public double getCurrentPersonWeight() throws RemoteException {
        return currPersonWeight;
    }

    /**
     * 获取平均速度
     *
     * @return speedAvg
     */
    public double getSpeedAvg() throws RemoteException {
        if (runResultArr != null) {
            return runResultArr[1];
        }
        Slog.w("IvviCoreManagerService",
                "IvviCoreManagerService return speedAvg error,the runResultArr is null!!!");
        return 0;
    }

    /**
     * 获取总的消耗卡路里
     *
     * @return depleteTotalKcal
     */
    public double getDepleteTotalKcal() throws RemoteException {
        if (runResultArr != null) {
            return runResultArr[3];
        }
        Slog.w("IvviCoreManagerService",
                "IvviCoreManagerService return depleteTotalKcal error,the runResultArr is null!!!");
        return 0;
    }

    /**
     * 获取单次总的运动距离
     *
     * @return runTotalKm
     */
    public double getRunTotalKm() throws RemoteException {
        if (runResultArr != null) {
            return runResultArr[4];
        }
        Slog.w("IvviCoreManagerService",
                "IvviCoreManagerService return runTotalKm error,the runResultArr is null!!!");
        return 0;
    }

    /**
     * 获取计算结果
     */
    public double[] getAllResult() throws RemoteException {
        if (runResultArr != null) {
            return runResultArr;
        }
        return new double[28];
    }

    public boolean isSupportHeartRate() throws RemoteException {
        if (ivviCoreParam.getIfErrorCode() != 0) {
            ivviCoreParam = parseParam(ivviCoreParam_native(new IvviCoreParam()));
            if (ivviCoreParam.getIfErrorCode() == 0) {
                return (ivviCoreParam.getIsSupportHeartRate() == 1);
            } else {
                Slog.w("IvviCoreManagerService",
                        "IvviCoreManagerService return isSupportSlope error,use default----");
                parseErrCode(ivviCoreParam.getIfErrorCode());
                return false;
            }
        }
        return (ivviCoreParam.getIsSupportHeartRate() == 1);
    }

    public boolean isSupportSlope() throws RemoteException {
        if (ivviCoreParam.getIfErrorCode() != 0) {
            ivviCoreParam = parseParam(ivviCoreParam_native(new IvviCoreParam()));
            if (ivviCoreParam.getIfErrorCode() == 0) {
                return (ivviCoreParam.getIsSupportSlope() == 1);
            } else {
                Slog.w("IvviCoreManagerService",
                        "IvviCoreManagerService return isSupportSlope error,use default----");
                parseErrCode(ivviCoreParam.getIfErrorCode());
                return false;
            }
        }
        return (ivviCoreParam.getIsSupportSlope() == 1);
    }

    public IvviCoreParam getIvviCoreParam() throws RemoteException {
        ivviCoreParam = parseParam(ivviCoreParam_native(new IvviCoreParam()));
        if (ivviCoreParam.getIfErrorCode() == 0) {
            Slog.d("IvviCoreManagerService", "22---ivviCoreParam state is " + ivviCoreParam.toString());
            max_speed = readZuliMax();
            if (readZuliMax() == 0) {
                max_speed = 32.0F;
            }
            ivviCoreParam.setSpeed_max(max_speed);
            ivviCoreParam.setSpeed_min(1.0F);
            return ivviCoreParam;
        } else {
            Slog.w("IvviCoreManagerService",
                    "IvviCoreManagerService return isSupportSlope error,use default----");
            parseErrCode(ivviCoreParam.getIfErrorCode());
            return null;
        }
    }

}
