/*
 * Drives a machine control board through IvviBoard natives: a 200 ms Timer task started by init()
 * samples speed, slope, heart rate, cadence, resistance and the key value, feeds runResultArr and
 * passes each key to sendKeyValMsg. currRunningState is the session state that start, pause,
 * resume, stop, the target setters and setProgramMode move between: 0 is stopped, 1, 3 and 5 run,
 * and 2, 4 and 6 are their paused forms. Native status words are negated and masked, with bits 16
 * to 23 read as a board code and the low 20 bits deciding success. Replies go out as Message codes
 * on a dedicated handler thread, while binder, handler and Timer threads share the same fields
 * without a common lock.
 */
package com.android.server.ivvi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.EthernetManager;
import android.os.IIvviCoreManager;
import android.os.IvviCoreParam;
import android.os.IvviCoreTimeSpeedSlope;
import android.os.Message;
import android.os.Process;
import android.os.SpeedCheckFinishConstant;
import android.os.SpeedCheckGetConstant;
import android.os.SpeedPwmInfo;
import android.os.SystemProperties;
import android.os.ValuesFromPro;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import com.android.server.ServiceThread;
import com.android.server.Watchdog;
import java.util.Timer;
import java.util.TimerTask;
import android.os.RemoteException;
import android.util.Log;
import android.util.Slog;
import java.util.List;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import java.util.Calendar;
import android.view.KeyEvent;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.provider.MediaStore;
import java.io.File;
import java.util.ArrayList;
import android.content.pm.IPackageDataObserver;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Binder stub for IIvviCoreManager and a Watchdog monitor; methods called through the binder run
 * on binder threads, while the polling task, the target and program timers and the handler call
 * many of the same private helpers.
 */
public final class IvviCoreManagerService extends IIvviCoreManager.Stub implements Watchdog.Monitor {

    private static final String TAG = "IvviCoreManagerService";

    private static final boolean DEBUG = false;

    private final Context mContext;

    private final ServiceThread mHandlerThread;
    private final IvviCoreManagerHandler mHandler;

    /**
     * Set only by the boot-completed receiver; checkJiaYou builds its dialog only once this is
     * true.
     */
    private boolean bootComplete = false;

    //initial
    private boolean showDialog = true;
    /**
     * Native init status after masking to the low 20 bits: 0 means the board answered, while any
     * other value keeps the poll on its fallback path, is reported by ivviStart through
     * parseErrCode, and makes safe-lock recovery rerun init().
     */
    private int initFlag = -1;

    private IvviCoreParam ivviCoreParam;

    /**
     * Raised on each negative status in parseSafeLockErrCode and cleared when its message is
     * posted or on a PRO_ERRNO_NEED_PRESERVE fault.
     */
    private int errorCodeShowFlag = 0;

    /**
     * Number of parseDCErrCodeForInit calls carrying a board code other than 10 and 50 since the
     * last slot write; at 12 one slot is written and the count restarts.
     */
    private int errorDcShowFlag = 0;

    private int errorDcShowFlag2 = 0;

    /**
     * Counts checkJiaYou calls; the dialog appears only from the tenth call on, and the dialog's
     * button sets it back to 0.
     */
    private int errorJiaYouShowFlag = 0;

    /**
     * Each java.util.Timer runs its tasks on its own thread and cannot be scheduled again once
     * cancelled, so each replacement below cancels the old Timer and creates a new one.
     */
    private Timer saveResultTimer;
    private Timer runningComputeTimer;
    private Timer targetDistanceTimer;
    private Timer targetKcalTimer;
    private Timer targetTimeTimer;
    private Timer paogramTimer;
    /**
     * Session state: 0 stopped; 1, 3 and 5 are the running values set by ivviStart, by the target
     * setters and by setProgramMode; 2, 4 and 6 are their paused pairs from
     * changeRunnOrPauseState.
     */
    private int currRunningState;
    /**
     * Written by the key, start, pause, resume and stop paths; the poll raises the count while
     * stopped or paused and wraps it to 0 at 60, so starting from -20 takes 80 ticks of 200 ms, 16
     * s, to reach the wrap.
     */
    private boolean stopPauseFlag = false;
    private int stopPauseCount = 0;
    private float currentSpeed;//速度
    private int currentSlope;//坡度
    private int currentHeartRate;//心率
    /**
     * Last NFC id bytes read from the board; an array whose first byte is positive is forwarded
     * with message 696969 on every poll that sees it, so a first byte of 0 or above 127 (negative
     * as a Java byte) is not forwarded.
     */
    private byte[] nfcId;

    /**
     * Targets sent to the board; stop and reset paths put the slope target back to the parameter
     * default, or 1 when the parameters failed, plus the persist.sys.sub offset when
     * persist.sys.multiply is "1".
     */
    private float currTargetSpeed = 0;
    private int currTargetSlope = 0;

    /**
     * Limits checked by IvviCoreUtils.isValidSpeed and isValidSlope; init, parseParam,
     * setDefaultValueFromLocal and getIvviCoreParam fill max_speed from the stored resistance
     * maximum (readZuliMax), using 32 when that read gives 0.
     */
    private float max_speed = 0;
    private float min_speed = 1;
    private int max_slope = 0;
    private int min_slope = 0;
    /**
     * Body values from setLoginInfo; of these only the weight is passed to runResultComputeArr,
     * defaulting to 70 until a login sets it.
     */
    private double currPersonWeight = 70;
    private double currPersonHeight = 175;
    private int currPersonAge = 0;
    private double speedAvg;

    private double depleteTotalKcal;
    private double runTotalKm;
    /**
     * Time-keyed snapshots from saveCurrData; cleared on each successful ivviStart, passed to
     * runResultComputeArr on every clean poll, and exposed in part by getAllProcessData.
     */
    private LongSparseArray<IvviCoreTimeSpeedSlope> timePoint_speed_slope_map = new LongSparseArray<IvviCoreTimeSpeedSlope>();
    /**
     * Per-session results, null until the first successful ivviStart allocates 28 slots. Indices
     * read or written here include 1 average speed, 3 kcal, 4 distance, 6 elapsed seconds, and 14,
     * 15 and 16 the remaining distance, time and kcal written by the target and program timers.
     */
    private double[] runResultArr = null;

    /**
     * Fan state: 0 and 1 are used when persist.sys.fanlevel is "1", and 2 to 5 on the multi-level
     * settings, where 2 is what stops and safe-disconnect faults fall back to.
     */
    private int currFanState = 2;
    /**
     * False after a safe-disconnect fault (bit 0x0002); the first clean status afterwards sets it
     * true again and runs the recovery in parseSafeLockErrCode.
     */
    private boolean currSafeLock = true;

    private PackageManager packageManager = null;

    private ActivityManager activityManager;

    private WindowManager mWindowManager;

    private FloatingView mFloatingView;
    private TopTipView mTopTipView;
    private FloatingButton mFloatingButton;
    private Intent sIntent;
    private IvviBluetoothService ivviBluetoothService;
    private Intent snRegIntent;
    private IvviCoreSnRegService ivviCoreSnRegService;

    private AudioManager mAudioManager = null;

    private EthernetManager mEthManager;

    /**
     * Argument for every ivvi_Speed_Slope_native call; only confirmRFID changes it.
     */
    private int checkFlag = 0;

    private final Object mLock = new Object(); // 同步锁

    private float currentRpm = 0;
    private float currentDrag = 0;
    private float currTargetDrag = 0;
    private int max_drag = 32;
    private int min_drag = 1;

    private float watt = 0;

    /**
     * Hold the arrays and duration last passed to setProgramMode; ivviResume uses lastDragArr,
     * lastSlopeArr and lastMinuteTotal to rebuild a paused program, and lastDragArr and
     * lastSpeedArr refer to the same speed array.
     */
    private double[] lastSpeedArr = null;
    private int[] lastSlopeArr = null;
    private double[] lastDragArr = null;
    private int lastMinuteTotal = 0;
    private long lastSecondTotal = 0;

    /**
     * Index of the program segment in force and the tick count reached inside it; ivviStop and a
     * safe-disconnect reset the index to 0 while ivviPause keeps both, so a resumed program
     * continues in the same segment.
     */
    private int programHasSetCount = 0;//已经发命令数量
    private long programLastIndexResudeTime = 0;//最后一条命令剩余时间
    private long[] lastTimeArrToSet = null;
    /**
     * Set by ivviResume before rebuilding a paused program; the next program tick restores its
     * tick count from programLastIndexResudeTime, reapplies the current segment and clears it.
     * ivviPause also clears it.
     */
    private boolean isProgramResume = false;

    /**
     * Set once the poll sees persist.sys.bs_completed as "1"; message 989898, which adds the
     * overlay windows, is posted only after that.
     */
    private boolean cootCompleteFlag = false;

    /**
     * Poll ticks since the last registration check; it advances only on polls with a clean status,
     * and reaching 300 (60 s at 200 ms) runs checkTotalToReg.
     */
    private int checkSecRegFlag = 0;

    /**
     * -1 until a choice is made, then 0 or 1 from the FLOAT_VIEW_SHOW broadcast, or 1 after an
     * automatic show; message 989898 opens the floating view by itself only while this is -1, and
     * isTreadMillRun sets it back to -1.
     */
    private int FloatViewByPressBtn = -1;

    /**
     * Idle ticks counted while the app test passes and the machine is not moving; reaching 1500
     * blanks the screen.
     */
    private int lockApp = 0;

    /**
     * Number typed on the board keypad (keys 60 to 71), applied by key 61.
     */
    private long inputSpeed = 0;
    /**
     * Poll ticks since the last successful start or resume; see isStartOrResumeClick.
     */
    private long starOrResumeCount = 0;

    /*****************************************************************************/
    private String ivviMmiReadBtk_native(int number, int flag) { return IvviBoard.ivviMmiReadBtk_native(number, flag); }
    /**
     * Each wrapper forwards straight to the IvviBoard static native of the same name.
     * Status-returning calls give words that callers negate, read bits 16 to 23 as the board code
     * (parseDCErrCode) and treat as success when the low 20 bits are 0.
     */
    private int ivviMmiWriteBtk_native(String value, int number, int flag) { return IvviBoard.ivviMmiWriteBtk_native(value, number, flag); }
    private int ivviInit_native() { return IvviBoard.ivviInit_native(); }
    private void ivviExit_native() { IvviBoard.ivviExit_native(); }
    private static int ivviStart_native(float speed, int slope) { return IvviBoard.ivviStart_native(speed, slope); }
    private static int ivviPause_native() { return IvviBoard.ivviPause_native(); }
    private static int ivviResume_native(float speed, int slope) { return IvviBoard.ivviResume_native(speed, slope); }
    private static int ivviStop_native() { return IvviBoard.ivviStop_native(); }
    private static int ivviSpeedSet_native(float speed) { return IvviBoard.ivviSpeedSet_native(speed); }
    private static int ivviSlopeSet_native(int slope) { return IvviBoard.ivviSlopeSet_native(slope); }
    private static int ivvi_Speed_Slope_native(int mode) { return IvviBoard.ivvi_Speed_Slope_native(mode); }
    private static float ivviGetRelSpeed_native() { return IvviBoard.ivviGetRelSpeed_native(); }
    private static int ivviGetRelSlope_native() { return IvviBoard.ivviGetRelSlope_native(); }

    private static int ivviGetRelHeart_native() { return IvviBoard.ivviGetRelHeart_native(); }
    private static float ivviPersonWeight_native() { return IvviBoard.ivviPersonWeight_native(); }
    private static int ivviGetRelKeyval_native() { return IvviBoard.ivviGetRelKeyval_native(); }
    private static int ivviGetFanState_native(int command, int current) { return IvviBoard.ivviGetFanState_native(command, current); }
    private static IvviCoreParam ivviCoreParam_native(IvviCoreParam ivviCoreParam) { return IvviBoard.ivviCoreParam_native(ivviCoreParam); }

    private static int speedPrepareCheck_Native(String sn) { return IvviBoard.speedPrepareCheck_Native(sn); }

    private static int speedCheckDataSet_Native(float fengLiuData0, float fengLiuData1, float fengJiData0, float fengJiData1, int dataToCheck, int SnBn, int SnBn0, int SnBn1, int SnBn2) { return IvviBoard.speedCheckDataSet_Native(fengLiuData0, fengLiuData1, fengJiData0, fengJiData1, dataToCheck, SnBn, SnBn0, SnBn1, SnBn2); }

    private static SpeedCheckGetConstant speedCheckDataGet_Native(SpeedCheckGetConstant constantToGet) { return IvviBoard.speedCheckDataGet_Native(constantToGet); }

    private static SpeedCheckFinishConstant speedCheckFinish_Native(SpeedCheckFinishConstant constantToSet) { return IvviBoard.speedCheckFinish_Native(constantToSet); }

    private static int speedPwmGetCommonInfo_native() { return IvviBoard.speedPwmGetCommonInfo_native(); }
    private static int speedPwmSet_native(int pwmValue, int PwmValue) { return IvviBoard.speedPwmSet_native(pwmValue, PwmValue); }
    private static SpeedPwmInfo speedPwmget_native(SpeedPwmInfo info) { return IvviBoard.speedPwmget_native(info); }

    private static int resetConvertBoard_native() { return IvviBoard.resetConvertBoard_native(); }

    private static ValuesFromPro getValuesFromPro_native(ValuesFromPro values) { return IvviBoard.getValuesFromPro_native(values); }

    private static int getRev_native() { return IvviBoard.getRev_native(); }
    private static int setResistance_native(float value) { return IvviBoard.setResistance_native(value); }
    private static int getResistance_native() { return IvviBoard.getResistance_native(); }
    private static float ivviGetRelRpm_native() { return IvviBoard.ivviGetRelRpm_native(); }
    private static float ivviGetRelDrag_native() { return IvviBoard.ivviGetRelDrag_native(); }
    private static float ivviGetRelWatt_native() { return IvviBoard.ivviGetRelWatt_native(); }
    private static float ivviGetRelCal_native() { return IvviBoard.ivviGetRelCal_native(); }
    private static int ivviFillingFuel_native(int gas) { return IvviBoard.ivviFillingFuel_native(gas); }
    /*****************************************************************************/
    /**
     * 创建新的 core管理器
     * @param context
     */
    public IvviCoreManagerService(Context context) {
        // The handler thread is started before the handler is built on its looper, and both are
        // registered with the Watchdog; the handler's constructor also registers the broadcast
        // receivers. init() comes last because its polling task posts to mHandler and uses
        // mAudioManager and activityManager.
        mContext = context;
        mHandlerThread = new ServiceThread(TAG, Process.THREAD_PRIORITY_DISPLAY, false);
        mHandlerThread.start();
        mHandler = new IvviCoreManagerHandler(mHandlerThread.getLooper());
        Watchdog.getInstance().addMonitor(this);
        Watchdog.getInstance().addThread(mHandler);
        sIntent = new Intent();
		 sIntent.setClassName(context,"com.android.server.ivvi.IvviBluetoothService");
		 snRegIntent = new Intent();
		 snRegIntent.setClassName(context,"com.android.server.ivvi.IvviCoreSnRegService");
        packageManager = context.getPackageManager();

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);;

        mEthManager = (EthernetManager) context.getSystemService(Context.ETHERNET_SERVICE);

        activityManager =  (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        mWindowManager =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        init();
    }
    /**
     * True from showFloatingView until dismissFloatingView removes the view; handler cases read it
     * to avoid adding a second view.
     */
    private boolean isFloatingViewShow = false;
    /**
     * Runs on the handler thread through messages 98989800 and 979797. Clearing mFloatingView
     * makes the speed and slope keys fall back to the direct calls, and the floating button is
     * told the view is gone.
     */
    public void dismissFloatingView(final Context mContext) {
	        try {
	            // The view is removed only while it is still attached. Without the attach check,
	            // removeView would throw on a view the window manager no longer holds.
	            if(mFloatingView != null && mWindowManager != null && mFloatingView.isAttachedToWindow()){
	                mWindowManager.removeView(mFloatingView);
	                mFloatingView = null;
	                isFloatingViewShow = false;
	                if(mFloatingButton!=null){
	                    mFloatingButton.setIsFloatingViewShow(0);
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
    }

    /**
     * Removes the button window but keeps the mFloatingButton object, so showFloatingView can
     * still update it; showFloatingButton builds a fresh one next time.
     */
    public void dismissFloatingBtn(final Context mContext) {
        try {
            if (mFloatingButton != null && mWindowManager != null && mFloatingButton.isAttachedToWindow()) {
                mWindowManager.removeView(mFloatingButton);
                isFloatingBtnShow = false;
                mFloatingButton.setIsFloatingViewShow(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Timer dismisTopTipTimer = null;
    /**
     * Adds the tip window once and afterwards only changes its text; a tipType other than 1 or 2
     * leaves the old text, or none on a fresh view. Every call restarts the hide timer.
     */
    public void showTopTipView(final Context mContext, final int tipType) {
    	if(mTopTipView == null){
            mTopTipView = new TopTipView(mContext);
            WindowManager.LayoutParams floatBallParams = new WindowManager.LayoutParams();
            // 设置LayoutParams(全局变量）相关参数
            floatBallParams.width = mTopTipView.width; // 窗口的宽和高
            floatBallParams.height = mTopTipView.height;
            floatBallParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
            floatBallParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
            floatBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 不能抢占聚焦点
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            floatBallParams.flags = floatBallParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS; // 排版不受限制
            floatBallParams.format = PixelFormat.RGBA_8888; // 设置图片格式
            floatBallParams.format = PixelFormat.TRANSLUCENT; // 设置图片格式，效果为背景透明
            if(tipType==1){
                mTopTipView.setText(mContext.getResources().getString(R.string.lock_text));
            }else if(tipType==2){
                mTopTipView.setText(mContext.getResources().getString(R.string.unlock_text));
            }
            // TYPE_SYSTEM_ALERT : 悬浮窗 FLAG_NOT_FOCUSABLE：不能获得按键输入焦点
            mWindowManager.addView(mTopTipView, floatBallParams);
    	}else{
            if(tipType==1){
                mTopTipView.setText(mContext.getResources().getString(R.string.lock_text));
            }else if(tipType==2){
                mTopTipView.setText(mContext.getResources().getString(R.string.unlock_text));
            }
        }

        // Cancelling the previous timer means repeated calls keep the tip up until 3 s after the
        // last one.
        if(dismisTopTipTimer != null){
       		dismisTopTipTimer.cancel();
       		dismisTopTipTimer = null;
        }
		dismisTopTipTimer = new Timer();
		// hide the tip after 3 seconds
		dismisTopTipTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	// The timer thread does not touch the view; it posts message 7303 to the handler
            	// thread, and a time of 0 puts the message at the head of that queue.
            	Message msg = mHandler.obtainMessage(7303);
        		msg.setAsynchronous(true);
        		mHandler.sendMessageAtTime(msg,0);
            }
        },3000);
    }

    /**
     * Removes the tip only if still attached; clearing mTopTipView makes the next showTopTipView
     * build and add a new window.
     */
    private void dismissTopTipView(){
        try {
            if(mTopTipView != null && mWindowManager != null && mTopTipView.isAttachedToWindow()){
                mWindowManager.removeView(mTopTipView);
                mTopTipView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds and adds a new FloatingView on every call, so callers check isFloatingViewShow first;
     * of the two format assignments only the second, TRANSLUCENT, takes effect.
     */
    public void showFloatingView(final Context mContext) {
        mFloatingView = new FloatingView(mContext);
        WindowManager.LayoutParams floatBallParams = new WindowManager.LayoutParams();
        // 设置LayoutParams(全局变量）相关参数
        floatBallParams.width = mFloatingView.width; // 窗口的宽和高
        floatBallParams.height = mFloatingView.height;
        floatBallParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        floatBallParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG; // 系统提示类型,重要
        floatBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 不能抢占聚焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        floatBallParams.flags = floatBallParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS; // 排版不受限制
        floatBallParams.format = PixelFormat.RGBA_8888; // 设置图片格式
        floatBallParams.format = PixelFormat.TRANSLUCENT; // 设置图片格式，效果为背景透明
        mWindowManager.addView(mFloatingView, floatBallParams);
        isFloatingViewShow = true;
        if(mFloatingButton != null){
            mFloatingButton.setIsFloatingViewShow(1);
        }
    }
    private Timer disMissTimer = null;
    private boolean thirtySSToDismiss = false;
    /**
     * Because the flag is cleared first, the condition comes down to: no floating view shown, boot
     * seen, and either isTreadMillRun() is true or persist.sys.relldrun is "1"; then 989898 is
     * posted. Calling isTreadMillRun here also triggers its own messages and property writes.
     */
    private void disMissView(){
		thirtySSToDismiss = false;
        if(!isFloatingViewShow && cootCompleteFlag &&(!isTreadMillRun() && !(thirtySSToDismiss) || ("1".equals(SystemProperties.get("persist.sys.relldrun", "0")) && !(thirtySSToDismiss)))){
            Message msg = mHandler.obtainMessage(989898);
            msg.setAsynchronous(true);
            mHandler.sendMessageAtTime(msg,0);
        }
    }
    
    private boolean isFloatingBtnShow = false;
    /**
     * Builds and adds a fresh button window on each call, centred on the right edge; the handler
     * only calls it while isFloatingBtnShow is false.
     */
    private void showFloatingButton(final Context mContext) {
        mFloatingButton = new FloatingButton(mContext);
        WindowManager.LayoutParams floatBallParams = new WindowManager.LayoutParams();
        // 设置LayoutParams(全局变量）相关参数
        floatBallParams.width = mFloatingButton.width; // 窗口的宽和高
        floatBallParams.height = mFloatingButton.height;
        floatBallParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        floatBallParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
        floatBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 不能抢占聚焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        floatBallParams.flags = floatBallParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS; // 排版不受限制
        floatBallParams.format = PixelFormat.RGBA_8888; // 设置图片格式
        floatBallParams.format = PixelFormat.TRANSLUCENT; // 设置图片格式，效果为背景透明
        // TYPE_SYSTEM_ALERT : 悬浮窗 FLAG_NOT_FOCUSABLE：不能获得按键输入焦点
        mWindowManager.addView(mFloatingButton, floatBallParams);
        isFloatingBtnShow = true;
        SystemProperties.set("persist.sys.dismissfloat", "0");
    }

    /**
     * Resets the session to stopped, reloads limits from the board and stored values, then starts
     * the 200 ms polling task. Runs from the constructor and again from parseSafeLockErrCode and
     * speedCheckDataGet, so every step here must tolerate a second run.
     */
    private void init() {//服务初始化为终止状态

        currRunningState = 0;
        // Routing of keys and overlays starts from the default case until the REL_LAND_RUN
        // broadcast sets this property.
        SystemProperties.set("persist.sys.relldrun", "0");
        // Overwrites the three 18-character board-code slots that writeDcErrCode1 to 3 fill, so
        // getDcErrCode reads x characters after every init.
        ivviMmiWriteBtk("xxxxxxxxxxxxxxxxxx", 1119, 18);
        ivviMmiWriteBtk("xxxxxxxxxxxxxxxxxx", 1137, 18);
        ivviMmiWriteBtk("xxxxxxxxxxxxxxxxxx", 1155, 18);
        // Writes "32" as the stored resistance maximum when the stored value is missing or
        // unparsable (both read as 0) or below 12; a stored "08" parses to 8, so 32 is written.
        if (readZuliMax() == 0 || readZuliMax() < 12) {
            ivviMmiWriteBtk(32 + "", 1173, 2);//写入默认阻力档位
        }

        // Worked example: a native result of -0x12 becomes 0x12, keeps its low 20 bits and ends as
        // -18, which parseErrCode later splits into bits 0x02 and 0x10; a result carrying only
        // bits above bit 19 ends as 0.
        initFlag = ivviInit_native();
        initFlag = -initFlag;
        initFlag = -(initFlag & 0x000fffff);
        // parseParam also logs a board code from the raw error and overwrites max_speed, min_speed
        // and max_slope as a side effect before the fields below are set again.
        ivviCoreParam = parseParam(ivviCoreParam_native(new IvviCoreParam()));//解析jni传过来的参数数据
        Slog.d("IvviCoreManagerService", "ivvi initFlag is " + initFlag + ",ivviCoreParam state is " + ivviCoreParam.toString());

        // In this branch the resistance-based limits win: max_drag and max_speed both take
        // readZuliMax(), with 32 when that is 0, and both minima are 1.
        if (ivviCoreParam.getIfErrorCode() == 0) {//正常读到参数

            currTargetSpeed = 1.0f;
            currentSpeed = 1.0f;
            currentDrag = 1.0f;
            currTargetDrag = 1.0f;
            // With persist.sys.multiply "1" and a non-empty persist.sys.sub, the slope starts at
            // the default plus that offset, e.g. default 1 and sub "2" give 3; a non-numeric sub
            // throws NumberFormatException out of init.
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
        // A zero, negative or NaN target speed after the branch above also falls back to the local
        // defaults, since !(x > 0) is true for all three.
        if (!(currTargetSpeed > 0)) {
            setDefaultValueFromLocal();//读不到参数赋成默认值
        }

        // init can run again while the old task is live, so the old Timer is cancelled first;
        // cancelling from inside that task's own run is allowed and ends it after the current run.
        if (runningComputeTimer != null) {
            runningComputeTimer.cancel();
            runningComputeTimer = null;
        }
        runningComputeTimer = new Timer();

        //每200ms轮询一次底层数据
        runningComputeTimer.schedule(new TimerTask() {

            // Runs every 200 ms on the Timer thread. Per tick: finish the app-data clear, handle
            // the boot property, poll the status, read values or fall back, dispatch the key,
            // update results, idle and registration counters, then age the start/resume window.
            @Override
            public void run() {
                // clearCount reaching 8 means eight completion callbacks have arrived, so the
                // clearing timer started by forceCleanAppData is stopped here.
                if (clearCount >= 8) {
                    clearTimer.cancel();
                    clearTimer = null;
                    clearCount = 0;
                }
                // The property is set back to "0" right away, so this block runs once each time
                // something sets it to "1".
                if ("1".equals(SystemProperties.get("persist.sys.bs_completed", "0"))) {
                    IvviCoreUtils.setBoot_complete(true);
                    SystemProperties.set("persist.sys.bs_completed", "0");
                    cootCompleteFlag = true;

                    ivviCoreParam = parseParam(ivviCoreParam_native(new IvviCoreParam()));
                    String unit = readUnitCodeToBtk();
                    if ("10".equals(unit) && "11".equals(unit)) {
                    }
                    // On a one-level fan setting the state starts at 0.
                    if ("1".equals(SystemProperties.get("persist.sys.fanlevel", "1"))) {
                        currFanState = 0;
                    }
                    goToWakeOn();
                    mAudioManager.forceVolumeControlStream(AudioManager.STREAM_MUSIC);
                }
                // A "1" in persist.sys.touchddown restarts the idle count and is consumed by
                // writing "0".
                if ("1".equals(SystemProperties.get("persist.sys.touchddown", "0"))) {
                    lockApp = 0;
                    SystemProperties.set("persist.sys.touchddown", "0");
                }

                // Status for this tick; its board code is logged before masking.
                int getSp_Sl_Flag = ivvi_Speed_Slope_native(checkFlag);

                // When native init failed the bulk values are still read so that an NFC id is
                // still forwarded while the board is not usable.
                if (initFlag != 0) {
                    ValuesFromPro valuesFromPros = getValuesFromPro_native(ValuesFromPro.getInstance());
                    nfcId = valuesFromPros.getNfcID();
                    if (nfcId != null && nfcId.length > 0 && nfcId[0] > 0) {
                        sendNfcIdMsg(nfcId);
                    }
                }
                parseDCErrCodeForInit(getSp_Sl_Flag);

                // Same masking as in init: the result is the negated low 20 bits of the magnitude.
                getSp_Sl_Flag = -getSp_Sl_Flag;
                getSp_Sl_Flag = -(getSp_Sl_Flag & 0x000fffff);

                float currentSpeedDanche = 0.0f;
                // parseSafeLockErrCode returns 0 only for a clean status, so this branch needs a
                // clean status and a good init; the call may also post fault messages and, on
                // recovery, rerun init().
                if (parseSafeLockErrCode(getSp_Sl_Flag) == 0 && initFlag == 0) { //单片机初始化正常
                    int keyVal = -1;

                    // These three results are discarded; the values used below come from
                    // getValuesFromPro_native.
                    getRev_native();
                    getResistance_native();
                    ivviGetRelWatt_native();

                    // One bulk read returns every value; its success flag is masked the same way
                    // as the status words.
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
                    // Runs every tick; a key value of 0 matches no case and does nothing.
                    sendKeyValMsg(keyVal);
                    // The count wraps to 0 at 60, 12 s of polling.
                    if (currRunningState == 0
                            || isPauseState()) {
                        stopPauseCount++;
                        if (stopPauseCount >= 60) {
                            stopPauseCount = 0;
                        }
                    }

                    // The test skips the block only when both values are negative.
                    if (currentSpeed >= 0 || currentRpm >= 0) {
                        if (ivviBluetoothService != null) {
                        }
                        if (currRunningState == 0
                                || isPauseState()) {//停止或暂停时阻力和踏频置0
                            currentDrag = 0;
                            currentRpm = 0;
                        }
                        // The current array and the history map go in, and the returned array
                        // replaces the field.
                        runResultArr = IvviCoreUtils.runResultComputeArr(IvviCoreUtils.getCurrentTime(), currPersonWeight, currentDrag, currentSlope, currentHeartRate, timePoint_speed_slope_map, runResultArr, currentRpm, currentSpeedDanche);
                        // isTreadMillRun() sends messages, sets properties and may reset
                        // lockApp on every tick that reaches this test, whatever the speed and
                        // cadence; moving (both non-zero) resets the idle count below.
                        if (isTreadMillRun() == true) {
                            // isRebootTime holds for the whole second 03:03:03, so up to five
                            // ticks in that second can each post -1234 while stopped.
                            if (isRebootTime() && currRunningState == 0) {
                                Message msg = mHandler.obtainMessage(-1234);
                                msg.setAsynchronous(true);
                                mHandler.sendMessageAtTime(msg, 0);
                                if ("1".equals(SystemProperties.get("persist.sys.touchddown"))) {
                                    lockApp = 0;
                                    SystemProperties.set("persist.sys.touchddown", "0");
                                }
                            }
                            // Moving (both values non-zero) restarts the idle count; otherwise it
                            // grows by one per tick.
                            if (currentSpeed != 0 && currentRpm != 0) {
                                lockApp = 0;
                                clearFlag = true;
                            } else {
                                lockApp++;
                                // 1500 ticks of 200 ms is 300 s without movement while the app
                                // test passes; the screen is blanked, a pause is requested and
                                // 98989899 posted, and the fan receives command 8 through
                                // changeFanState's default case.
                                if (lockApp == 1500) {
                                    goToBlack();
                                    sendLockScreenToApp();
                                    lockApp = 0;
                                    changeFanState(8);
                                }
                            }
                        }
                        // Counts only ticks on this clean-status path; checkTotalToReg resets it,
                        // so the check repeats every 300 such ticks, and a true result posts
                        // 97979797, which stops the session.
                        checkSecRegFlag++;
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
                    // Faulty status or failed init: only the daily reboot check remains, and it
                    // needs the app test to pass with speed or cadence at 0 while stopped.
                    if (isTreadMillRun() == true && (currentSpeed == 0 || currentRpm == 0)) {
                        if (currRunningState == 0 && isRebootTime()) {
                            Message msg = mHandler.obtainMessage(-1234);
                            msg.setAsynchronous(true);
                            mHandler.sendMessageAtTime(msg, 0);
                        }

                    }
                }
                // The window opened by a successful start or resume closes after 25 ticks, about 5
                // s; until then ivviPause and ivviStop return false.
                if (isStartOrResumeClick) {
                    starOrResumeCount++;
                    if (starOrResumeCount >= 25) {
                        isStartOrResumeClick = false;
                        starOrResumeCount = 0;
                    }
                }
            }
        }, 200, 200);
    }
    boolean isBlack = false;
    /**
     * Writes brightness 1 through a shell after making the sysfs file writable; the path is
     * prefixed with the program.root system property, which is empty unless set.
     */
    private void goToBlack() {
        try {
            Log.e("IvviCoreManagerServicebacklight", "here to set 1 to brighhtness!!");
            String commands1 = "chmod 777 " + System.getProperty("program.root", "") + "/sys/class/backlight/rk28_bl/brightness";
            ShellUtils.execCommand(commands1, false);
            String commands = "echo 1 > " + System.getProperty("program.root", "") + "/sys/class/backlight/rk28_bl/brightness";
            ShellUtils.execCommand(commands, false);

            isBlack = true;
            // changeFanState(1) with state 1 sends command 2 and moves to 0 on a one-level setting
            // or 2 otherwise.
            if (currFanState == 1) {
                changeFanState(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private boolean wakeOn = true;
    /**
     * Restores brightness 246 only after goToBlack, which isBlack records; runs on the boot
     * property and from changeFanState(9).
     */
    private void goToWakeOn() {
        try {
            if (isBlack) {
                Log.e("IvviCoreManagerServicebacklight", "here to set 246 to brighhtness!!");
                String commands1 = "chmod 777 " + System.getProperty("program.root", "") + "/sys/class/backlight/rk28_bl/brightness";
                ShellUtils.execCommand(commands1, false);
                String commands = "echo 246 > " + System.getProperty("program.root", "") + "/sys/class/backlight/rk28_bl/brightness";
                ShellUtils.execCommand(commands, false);
                isBlack = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The handler forwards the array with IvviCoreUtils.sendErrNo(696969, obj, context).
     */
    public void sendNfcIdMsg(byte[] nfcId) {
        Message msg = mHandler.obtainMessage(696969);//发nfc登入id
        msg.obj = nfcId;
        msg.setAsynchronous(true);
        mHandler.sendMessageAtTime(msg, 0);
    }
    /**
     * Pauses through ivviPause, which refuses inside the start/resume window or when not running,
     * and then posts 98989899 whatever the pause result.
     */
    private void sendLockScreenToApp() {
        try {
            ivviPause();
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        Message msg2 = mHandler.obtainMessage(98989899);//发锁屏消息
        msg2.setAsynchronous(true);
        mHandler.sendMessageAtTime(msg2, 0);
    }
    /**
     * Returns true unless some process other than the two excluded system processes, any ':'
     * subprocess and the one excluded app package is both foreground-important and in the TOP
     * process state. Besides answering, it posts overlay messages, sets persist.sys.thirdapp and
     * may reset lockApp and FloatViewByPressBtn, so every caller triggers these effects.
     */
    public boolean isTreadMillRun() {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        boolean isTreadMillRun = true;
        //判断当前可见的app是否为任务
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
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

        // With the app test passing: if relldrun is "1" the overlay is kept (989898 after boot);
        // otherwise thirdapp becomes "0", 979797 removes the view and button, and
        // FloatViewByPressBtn returns to -1.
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
            // Another app is on top: thirdapp becomes "1", the overlay is requested after boot,
            // and the idle count restarts.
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
    private boolean isStartOrResumeClick = false;
    private Timer clearTimer;
    private boolean clearFlag = true;
    private int clearCount = 0;
    private int errCodeWriteFlag = 0;
    /**
     * Takes bits 16 to 23 of the negated status. 10 is ignored, 50 posts 5050505 for checkJiaYou,
     * 0 does nothing, and any other code is written to the next of three rotating slots on every
     * 12th such call. E.g. -0x320005 gives 0x32, which is 50.
     */
    public void parseDCErrCodeForInit(int errDCCode) {
        errDCCode = (-errDCCode & 0x00ff0000) >> 16;
        if (errDCCode == 0x00000a) return;
        else if (errDCCode == 0x000032) {
            Message msg = mHandler.obtainMessage(5050505);
            msg.arg1 = errDCCode;
            msg.setAsynchronous(true);
            mHandler.sendMessageAtTime(msg, 0);
            return;
        }
        int msgSendTime = 0;
        if (errDCCode != 0) {
            errorDcShowFlag++;
            if (errorDcShowFlag >= 12) {
                //依次轮流写入三个错误码位置
                errCodeWriteFlag++;
                // errCodeWriteFlag is shared with parseDCErrCode, so both methods advance the same
                // 1, 2, 3 rotation over the slots at 1119, 1137 and 1155.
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
    /**
     * Same decoding as parseDCErrCodeForInit but without the 12-call threshold: each non-zero code
     * other than 10 and 50 goes to the next slot. Called after native commands such as start,
     * pause, resume, stop and the set calls.
     */
    public void parseDCErrCode(int errDCCode) {
        errDCCode = (-errDCCode & 0xFF0000) >> 16;   //only need from 17-24
        if (10 == errDCCode) {     //ignore charge complete tag , do not need to record
        } else if (50 == errDCCode) {  
            Message msg = mHandler.obtainMessage(5050505);
            msg.arg1 = errDCCode;
            msg.setAsynchronous(true);
            mHandler.sendMessageAtTime(msg, 0);
        } else if (0 != errDCCode) {
            errCodeWriteFlag++;
            if (1 == errCodeWriteFlag) {
                writeDcErrCode1(errDCCode);
            } else if (2 == errCodeWriteFlag) {
                writeDcErrCode2(errDCCode);      //if err code has been recode once ,we need recode two times anyway
            } else if (3 == errCodeWriteFlag) {
                writeDcErrCode3(errDCCode);      //if err code has been recode two times ,we need recode three times anyway
                errCodeWriteFlag = 0;          //after writing three times ,we need to clear the write flag
            }
        }
    }
    /**
     * Runs on the handler thread for code 50. The counter rises on every call, and a dialog is
     * built on each call with code 50 after boot but shown only while showDialog is true and the
     * count has reached 10; showing it clears showDialog, so only one appears until jiayouIng's
     * timer sets it back.
     */
    public void checkJiaYou(final int errDCCode) {
        Slog.w("IvviCoreManagerService", "filling errDCCode error errDCCode is " + errDCCode + ",bootComplete is "
                + bootComplete + ",showDialog is " + showDialog + ",errorJiaYouShowFlag is "+errorJiaYouShowFlag);
             errorJiaYouShowFlag++ ;
        if (50 == errDCCode) {
           if (bootComplete) {
                 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                 builder.setTitle(mContext.getResources().getString(
                            R.string.dialog_tittle_fuelling_error));
                    builder.setMessage("        Error Code:" + errDCCode + ","
                                 + mContext.getResources().getString(
                                 R.string.dialog_msg_fuelling_error));
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            mContext.getResources().getString(
                                    R.string.dialog_btn_fuelling_error),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ivviFillingFuel_native(1);
                                    errorJiaYouShowFlag=0;
                                     Message msg = mHandler.obtainMessage(5959595);
                                     msg.setAsynchronous(true);
                                    mHandler.sendMessageAtTime(msg, 0);
                                }
                            });
                    // TYPE_SYSTEM_ALERT lets the dialog show from this service's context without
                    // an activity.
                    final Dialog dialog = builder.create();
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    if (showDialog && errorJiaYouShowFlag>=10) {
                        showDialog = false;
                        dialog.show();
                    }
           }
        }
    }
    /**
     * Shows a non-cancellable dialog from the handler thread; its timer later runs on a Timer
     * thread.
     */
    public void jiayouIng() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(
                R.string.dialog_tittle_jiayouing));
       builder.setMessage("        "+mContext.getResources().getString(
                R.string.dialog_msg_jiayouing));
        builder.setCancelable(false);

        final Dialog fillingDialog = builder.create();
        fillingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        fillingDialog.show();
        
        // after 65 seconds close the dialog and stop
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                showDialog = true; 
                fillingDialog.dismiss();
           
                // Posts -1234, the reboot path, only when native init had failed; ivviStop runs
                // either way and returns false if still inside the start/resume window.
                if(initFlag!=0) {
                     Message msg = mHandler.obtainMessage(-1234);
                     msg.setAsynchronous(true);
                     mHandler.sendMessageAtTime(msg, 0);
                 }       
                try{
                    ivviStop();
                }catch (android.os.RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }, 65000);
    }
    /**
     * Used when the board parameters cannot be read: speed, resistance and slope start at 1 (slope
     * plus any persist.sys.sub offset), slope limits are 1 to 10, and both maxima come from
     * readZuliMax with 32 as fallback.
     */
    private void setDefaultValueFromLocal() {
        currTargetSpeed = 1.0F;
        currentSpeed = 1.0F;
        currentDrag = 1.0F;
        currTargetDrag = 1.0F;
        if ("1".equals(SystemProperties.get("persist.sys.multiply")) && !"".equals(SystemProperties.get("persist.sys.sub"))) {
            currTargetSlope = 1+Integer.valueOf(SystemProperties.get("persist.sys.sub"));
            currentSlope = 1+Integer.valueOf(SystemProperties.get("persist.sys.sub"));
        }else {
            currTargetSlope = 1;
            currentSlope = 1;
        }
        max_speed = readZuliMax();
        if (readZuliMax() == 0) {
            max_speed = 32.0F;
        }
        min_speed = 1.0F;
        if ("1".equals(SystemProperties.get("persist.sys.multiply")) && !"".equals(SystemProperties.get("persist.sys.sub"))) {
            min_slope = 1;
            max_slope = 10;
        } else {
            min_slope = 1;
            max_slope = 10;
        }
        max_drag = readZuliMax();
        if (readZuliMax() == 0) {
            max_drag = 32;
        }
        min_drag = 1;
        max_speed = readZuliMax();
        if (readZuliMax() == 0) {
            max_speed = 32.0F;
        }
        min_speed = 1.0F;
        // parseErrCode acts only on a negative code, so a zero code reached through the
        // bad-target-speed path posts nothing.
        parseErrCode(ivviCoreParam.getIfErrorCode());
    }
    @Override
    public void monitor() {
        synchronized (mLock) {
        }
    }
    /**
     * Uses local time, so a time zone change moves the reboot moment.
     */
    public boolean isRebootTime() {

        Calendar cld = Calendar.getInstance();
        int HH = cld.get(Calendar.HOUR_OF_DAY);
        int mm = cld.get(Calendar.MINUTE);
        int ss = cld.get(Calendar.SECOND);

        if (HH == 3 && mm == 3 && ss == 3) {         //every day at 3:03:03
            return true;
        }
        return false;
    }
    /**
     * Runs on the polling Timer thread for every key value. Most cases post a message code for the
     * handler to forward; speed and slope presets call setSpeed or setSlope directly, which do
     * nothing unless running.
     */
    public void sendKeyValMsg(int keyVal) {
        if (keyVal != 0) {
            Slog.d("IvviCoreManagerService", "--------ivvi keyVal is " + keyVal);
        }
        switch (keyVal) {
            // Key 1: running posts 1122, paused posts 1133, stopped posts 1111; the state itself
            // is not changed here. Key 3 differs only in posting 2222 while running.
            case 1:
                if (isRunningState()) {
                    stopPauseFlag = true;
                    stopPauseCount = -6;

                    Message msg = mHandler.obtainMessage(1122);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                } else if (isPauseState()) {
                    stopPauseFlag = false;
                    stopPauseCount = -20;

                    Message msg = mHandler.obtainMessage(1133);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                } else {
                    stopPauseFlag = false;
                    stopPauseCount = -20;

                    Message msg = mHandler.obtainMessage(1111);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                }
                break;
            // Key 2 posts 1122 while running and 2222 while paused, and nothing while stopped.
            case 2:
                stopPauseFlag = true;
                stopPauseCount = -6;
                if (isRunningState()) {
                    Message msg = mHandler.obtainMessage(1122);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                } else if (isPauseState()) {
                    Message msg = mHandler.obtainMessage(2222);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                }
                break;

            case 3:
                if (isRunningState()) {
                    stopPauseFlag = true;
                    stopPauseCount = -6;

                    Message msg = mHandler.obtainMessage(2222);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                } else if (isPauseState()) {
                    stopPauseFlag = false;
                    stopPauseCount = -20;

                    Message msg = mHandler.obtainMessage(1133);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                } else {
                    stopPauseFlag = false;
                    stopPauseCount = -20;

                    Message msg = mHandler.obtainMessage(1111);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                }
                break;
            // speed up
            case 4:
            // With the app on top and relldrun not "1" the step goes to the app as 4444; otherwise
            // the floating view takes it when attached, else ivviSpeedUp steps by 1 directly. Keys
            // 5 and 98 mirror this for speed down.
            case 97:
                if (isRunningState()) {
                    if (isTreadMillRun()&&!"1".equals(SystemProperties.get("persist.sys.relldrun","0"))) {
                        Message msg = mHandler.obtainMessage(4444);
                        msg.setAsynchronous(true);
                        mHandler.sendMessageAtTime(msg, 0);
                    } else {
                        if(mFloatingView!=null&&mFloatingView.isAttachedToWindow()){
                            mFloatingView.speedUpOrDown(true);
                        }else{
                            try {
                                ivviSpeedUp();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
                break;

            // speed down
            case 5:
            case 98:
                if (isRunningState()) {
                    if (isTreadMillRun()&&!"1".equals(SystemProperties.get("persist.sys.relldrun","0"))) {
                        Message msg = mHandler.obtainMessage(5555);
                        msg.setAsynchronous(true);
                        mHandler.sendMessageAtTime(msg, 0);
                    } else {
                        if(mFloatingView!=null&&mFloatingView.isAttachedToWindow()){
                            mFloatingView.speedUpOrDown(false);
                        }else{
                            try {
                                ivviSpeedDown();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;

            // slope up
            case 6:
                // A current target outside the limits, e.g. slope 12 with max_slope 10, makes the
                // key do nothing at all, including no message to the app.
                if (isRunningState()) {
                    if (!IvviCoreUtils.isValidSlope(currTargetSlope, max_slope, min_slope))
                        return;
                    if (isTreadMillRun()&&!"1".equals(SystemProperties.get("persist.sys.relldrun","0"))) {
                        Message msg = mHandler.obtainMessage(6666);
                        msg.setAsynchronous(true);
                        mHandler.sendMessageAtTime(msg, 0);
                    } else {
                        if(mFloatingView!=null&&mFloatingView.isAttachedToWindow()){
                            mFloatingView.slopeUpOrDown(true);
                        }else{
                            try {
                                ivviSlopeUp();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            // slope down
            case 7:
                if (isRunningState()) {
                    if (!IvviCoreUtils.isValidSlope(currTargetSlope, max_slope, min_slope))
                        return;
                    if (isTreadMillRun()&&!"1".equals(SystemProperties.get("persist.sys.relldrun","0"))) {
                        Message msg = mHandler.obtainMessage(7777);
                        msg.setAsynchronous(true);
                        mHandler.sendMessageAtTime(msg, 0);
                    } else {

                        if(mFloatingView!=null&&mFloatingView.isAttachedToWindow()){
                            mFloatingView.slopeUpOrDown(false);
                        }else{
                            try {
                                ivviSlopeDown();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case 8:
                // Keys 8 to 15, 20, 25, 41 to 45, 47, 52, 59, 72 to 83 and 87 to 92 only forward a
                // code to the handler; no state changes here.
                Message msg5 = mHandler.obtainMessage(8888);
                msg5.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg5, 0);
                break;
            case 9:
                Message msg6 = mHandler.obtainMessage(9999);
                msg6.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg6, 0);
                break;
            case 10:
                Message msg7 = mHandler.obtainMessage(101010);
                msg7.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg7, 0);
                break;
            case 11:
                Message msg3911 = mHandler.obtainMessage(33906);
                msg3911.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3911, 0);
                break;
            case 12:
                Message msg3912 = mHandler.obtainMessage(33907);
                msg3912.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3912, 0);
                break;
            case 13:
                Message msg3913 = mHandler.obtainMessage(33908);
                msg3913.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3913, 0);
                break;
            case 14:
                Message msg3914 = mHandler.obtainMessage(33909);
                msg3914.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3914, 0);
                break;
            case 15:
                Message msg3915 = mHandler.obtainMessage(33902);
                msg3915.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3915, 0);
                break;
            case 16:
                // Speed presets call setSpeed directly, so they act only while running and within
                // limits, with none of the app or floating-view routing used by keys 4 and 5.
                setSpeed(6);
                break;
            case 17:
                setSpeed(7);
                break;
            case 18:
                setSpeed(8);
                break;
            case 19:
                setSpeed(9);
                break;
            case 20:
                Message msg3920 = mHandler.obtainMessage(33903);
                msg3920.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3920, 0);
                break;
            case 21:
                setSpeed(11);
                break;
            case 22:
                setSpeed(12);
                break;
            case 23:
                setSpeed(13);
                break;
            case 24:
                setSpeed(14);
                break;
            case 25:
                Message msg3925 = mHandler.obtainMessage(33904);
                msg3925.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3925, 0);
                break;
            case 26:
                // Slope presets likewise go straight to setSlope, which posts -2 for a value
                // outside the limits.
                setSlope(1);
                break;
            case 27:
                setSlope(2);
                break;
            case 28:
                // E.g. with multiply "1" and sub "2", key 28 sets slope 5 instead of 3; keys 31,
                // 34 and 37 add the offset the same way, the other slope keys do not.
                if ("1".equals(SystemProperties.get("persist.sys.multiply")) && !"".equals(SystemProperties.get("persist.sys.sub"))) {
                    setSlope(3 + (Integer.valueOf(SystemProperties.get("persist.sys.sub")).intValue()));
                } else {
                    setSlope(3);
                }
                break;
            case 29:
                setSlope(4);
                break;
            case 30:
                setSlope(5);
                break;
            case 31:
                if ("1".equals(SystemProperties.get("persist.sys.multiply")) && !"".equals(SystemProperties.get("persist.sys.sub"))) {
                    setSlope(6 + (Integer.valueOf(SystemProperties.get("persist.sys.sub")).intValue()));
                } else {
                    setSlope(6);
                }
                break;
            case 32:
                setSlope(7);
                break;
            case 33:
                setSlope(8);
                break;
            case 34:
                if ("1".equals(SystemProperties.get("persist.sys.multiply")) && !"".equals(SystemProperties.get("persist.sys.sub"))) {
                    setSlope(9 + (Integer.valueOf(SystemProperties.get("persist.sys.sub")).intValue()));
                } else {
                    setSlope(9);
                }
                break;
            case 35:
                setSlope(10);
                break;
            case 36:
                setSlope(11);
                break;
            case 37:
                if ("1".equals(SystemProperties.get("persist.sys.multiply")) && !"".equals(SystemProperties.get("persist.sys.sub"))) {
                    setSlope(12 + (Integer.valueOf(SystemProperties.get("persist.sys.sub")).intValue()));
                } else {
                    setSlope(12);
                }
                break;
            case 38:
                setSlope(13);
                break;
            case 39:
                setSlope(14);
                break;
            case 40:
                setSlope(15);
                break;
            case 41:
                Message msg10 = mHandler.obtainMessage(4141);
                msg10.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg10, 0);
                break;
            case 42:
                Message msg11 = mHandler.obtainMessage(4242);
                msg11.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg11, 0);
                break;
            case 43:
                Message msg12 = mHandler.obtainMessage(4343);
                msg12.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg12, 0);
                break;
            case 44:
                Message msg13 = mHandler.obtainMessage(44344);
                msg13.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg13, 0);
                break;
            case 45:
                Message msg14 = mHandler.obtainMessage(4545);
                msg14.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg14, 0);
                break;
            // cycles the fan state according to the configured number of fan levels
            case 46:
                // On a one-level setting only the stored state flips between 0 and 1, with no
                // native call. Levels 2 and 3 step 2→3→5→2 and 2→3→4→5→2 through changeFanState;
                // from a state outside the cycle nothing changes. 464646 is posted in every case.
                if ("1".equals(SystemProperties.get("persist.sys.fanlevel", "1"))) {
                    if (currFanState == 0) {
                        currFanState = 1;
                    } else {
                        currFanState = 0;
                    }
                } else if ("2".equals(SystemProperties.get("persist.sys.fanlevel", "1"))) {
                    if (currFanState == 2) {
                        changeFanState(3);
                    } else if (currFanState == 3) {
                        changeFanState(5);
                    } else if (currFanState == 5) {
                        changeFanState(2);
                    }
                } else if ("3".equals(SystemProperties.get("persist.sys.fanlevel", "1"))) {
                    if (currFanState == 2) {
                        changeFanState(3);
                    } else if (currFanState == 3) {
                        changeFanState(4);
                    } else if (currFanState == 4) {
                        changeFanState(5);
                    } else if (currFanState == 5){
                        changeFanState(2);
                    }
                }
                Message msg = mHandler.obtainMessage(464646);
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, 0);
                break;
            case 47:
                Message msg_fan_mode = mHandler.obtainMessage(474747);
                msg_fan_mode.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg_fan_mode, 0);
                break;
            case 48:
                setSpeed(16);
                break;
            case 49:
                setSpeed(17);
                break;
            case 50:
                setSpeed(18);
                break;
            case 51:
                setSpeed(19);
                break;
            case 52:
                Message msg3952 = mHandler.obtainMessage(33905);
                msg3952.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3952, 0);
                break;
            case 53:
                // Key 53 asks for slope 0, which takes effect only if IvviCoreUtils.isValidSlope
                // accepts it against min_slope.
                setSlope(0);
                break;
            case 54:
                setSlope(16);
                break;
            case 55:
                setSlope(17);
                break;
            case 56:
                setSlope(18);
                break;
            case 57:
                setSlope(19);
                break;
            case 58:
                setSlope(20);
                break;
            case 59:
                // Key 59 posts the same 1122 as key 1 does while running, but in any state.
                Message dhzMsg = mHandler.obtainMessage(1122);
                dhzMsg.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMsg, 0);
                break;
            // removes the last entered digit
            case 60:
                sendKeyEvent(KeyEvent.KEYCODE_DEL, false);

                // Integer division drops the last digit, e.g. 10 becomes 1.
                Message dhzMsg0 = mHandler.obtainMessage(91160);
                dhzMsg0.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMsg0, 0);

                inputSpeed = inputSpeed / 10;
                break;
            // applies the entered speed when it lies between 1 and 10
            case 61:
                Message dhzMsg1 = mHandler.obtainMessage(91161);
                dhzMsg1.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMsg1, 0);

                // Example: keys 63 then 62 make 10, and key 61 then calls setSpeed(10); a value of
                // 0 or above 10 is dropped.
                if (inputSpeed >= 1 && inputSpeed <= 10) {
                    Log.e("dhzboard", "inputSpeed is " + inputSpeed);
                    setSpeed(inputSpeed);
                    inputSpeed = 0;
                    Log.e("dhzboard", "inputSpeed is " + inputSpeed);
                } else {
                    inputSpeed = 0;
                }

                break;

            case 62:
                try {
                    // Appends a 0 only to 0 or 1, so 1 becomes 10 and 0 stays 0; any larger value
                    // is cleared, which makes 10 the only two-digit value reachable.
                    if (inputSpeed <= 1) {
                        inputSpeed = inputSpeed * 10 + 0;
                        Log.e("dhzboard", "inputSpeed is " + inputSpeed);
                    } else {
                        inputSpeed = 0;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message dhzNOMsg0 = mHandler.obtainMessage(91162);
                dhzNOMsg0.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg0, 0);

                break;

            case 63:
                Message dhzNOMsg1 = mHandler.obtainMessage(91163);
                dhzNOMsg1.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg1, 0);

                try {
                    // Digit keys 63 to 71 replace the value rather than append, so pressing 3 then
                    // 5 leaves 5.
                    inputSpeed = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 64:
                Message dhzNOMsg2 = mHandler.obtainMessage(91164);
                dhzNOMsg2.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg2, 0);

                try {
                    inputSpeed = 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 65:
                Message dhzNOMsg3 = mHandler.obtainMessage(91165);
                dhzNOMsg3.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg3, 0);

                try {
                    inputSpeed = 3;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 66:
                try {
                    inputSpeed = 4;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message dhzNOMsg4 = mHandler.obtainMessage(91166);
                dhzNOMsg4.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg4, 0);

                break;
            case 67:
                try {
                    inputSpeed = 5;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message dhzNOMsg5 = mHandler.obtainMessage(91167);
                dhzNOMsg5.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg5, 0);

                break;
            case 68:
                try {
                    inputSpeed = 6;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message dhzNOMsg6 = mHandler.obtainMessage(91168);
                dhzNOMsg6.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg6, 0);

                break;
            case 69:
                try {
                    inputSpeed = 7;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message dhzNOMsg7 = mHandler.obtainMessage(91169);
                dhzNOMsg7.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg7, 0);

                break;
            case 70:
                try {
                    inputSpeed = 8;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message dhzNOMsg8 = mHandler.obtainMessage(91170);
                dhzNOMsg8.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg8, 0);
                break;
            case 71:
                try {
                    inputSpeed = 9;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message dhzNOMsg9 = mHandler.obtainMessage(91171);
                dhzNOMsg9.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg9, 0);

                break;
            case 72:
                Message dhzMODMsg1 = mHandler.obtainMessage(91172);
                dhzMODMsg1.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg1, 0);
                break;
            case 73:
                Message dhzMODMsg2 = mHandler.obtainMessage(91173);
                dhzMODMsg2.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg2, 0);
                break;
            case 74:
                Message dhzMODMsg3 = mHandler.obtainMessage(91174);
                dhzMODMsg3.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg3, 0);
                break;
            case 75:
                Message dhzMODMsg4 = mHandler.obtainMessage(91175);
                dhzMODMsg4.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg4, 0);
                break;
            case 76:
                Message dhzMODMsg5 = mHandler.obtainMessage(91176);
                dhzMODMsg5.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg5, 0);
                break;
            case 77:
                Message dhzMODMsg6 = mHandler.obtainMessage(91177);
                dhzMODMsg6.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg6, 0);
                break;
            case 78:
                Message dhzMODMsg7 = mHandler.obtainMessage(91178);
                dhzMODMsg7.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg7, 0);
                break;
            case 79:
                Message dhzMODMsg8 = mHandler.obtainMessage(91179);
                dhzMODMsg8.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg8, 0);
                break;
            case 80:
                Message dhzMODMsg9 = mHandler.obtainMessage(91180);
                dhzMODMsg9.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg9, 0);
                break;

            case 81:
                Message dhzMODMsg10 = mHandler.obtainMessage(91181);
                dhzMODMsg10.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg10, 0);
                break;
            case 82:
                Message dhzMODMsg11 = mHandler.obtainMessage(91182);
                dhzMODMsg11.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg11, 0);
                break;
            case 83:
                Message dhzMODMsg12 = mHandler.obtainMessage(91183);
                dhzMODMsg12.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg12, 0);
                break;
            case 84:
                // Keys 84 to 86 choose fan state 3, 4 or 5 directly; choosing the current one
                // again returns to 2 through changeFanState.
                changeFanState(3);
                Message msg1 = mHandler.obtainMessage(464646);
                msg1.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg1, 0);
                break;
            case 85:
                changeFanState(4);
                Message msg2 = mHandler.obtainMessage(464646);
                msg2.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg2, 0);
                break;
            case 86:
                changeFanState(5);
                Message msg3 = mHandler.obtainMessage(464646);
                msg3.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3, 0);
                break;
            case 87:
                Message dhzup = mHandler.obtainMessage(91187);
                dhzup.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzup, 0);
                break;
            case 88:
                Message dhzdown = mHandler.obtainMessage(91188);
                dhzdown.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzdown, 0);
                break;
            case 89:
                Message dhzleft = mHandler.obtainMessage(91189);
                dhzleft.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzleft, 0);
                break;
            case 90:
                Message dhzright = mHandler.obtainMessage(91190);
                dhzright.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzright, 0);
                break;
            case 91:
                Message dhzdisplay = mHandler.obtainMessage(91191);
                dhzdisplay.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzdisplay, 0);
                break;
            case 92:
                Message dhzbt = mHandler.obtainMessage(91192);
                dhzbt.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzbt, 0);
                break;
            // when stopped, forwards a message; when running, resets the run statistics
            case 96:
                if (currRunningState == 0) {
                    Message msg666 = mHandler.obtainMessage(9999);
                    msg666.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg666, 0);
                } else if (currRunningState == 1) {
                    if (null != runResultArr) {
                        runResultArr[17] = 0;
                        runResultArr[6] = 0;
                        runResultArr[7] = 0;

                        runResultArr[3] = 0;
                        runResultArr[4] = 0;
                        runResultArr[5] = 0;

                        runResultArr[1] = currentSpeed;
                        runResultArr[2] = currentSpeed;
                        runResultArr[8] = currentSlope;
                        runResultArr[18] = 0;

                        runResultArr[9] = currentSlope;
                        runResultArr[19] = 0;
                        runResultArr[26] = 0;

                        runResultArr[13] = currentHeartRate;
                        runResultArr[11] = currentHeartRate;
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Normalises a fresh parameter block and, as a side effect, updates max_speed, min_speed,
     * max_slope and in the fallback case min_slope, min_drag and max_drag. Strings over 16
     * characters are cut to 16, and the error code is reduced to its masked low 20 bits before it
     * is tested.
     */
    public IvviCoreParam parseParam(IvviCoreParam param) {

        if (param.getPower_mode() != null && param.getPower_mode().length() > 16) {
            param.setPower_mode(param.getPower_mode().substring(0, 16));
        }

        if (param.getSerialno() != null && param.getSerialno().length() > 16) {
            param.setSerialno(param.getSerialno().substring(0, 16));
        }
        try {
            // When that package is installed and the stored serial number is readable with at
            // least 12 characters, it replaces the board's serial; if the package is missing,
            // NameNotFoundException leaves the board's value. Each readBtkSnCode call is a
            // separate native read.
            PackageInfo packageInfo = packageManager.getPackageInfo("quality.secure.com.qualitysecure", 0);

            if (packageInfo != null && readBtkSnCode() != null && !"err".equals(readBtkSnCode()) && readBtkSnCode()
                    .length() >= 12) {
                param.setSerialno(readBtkSnCode());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        parseDCErrCode(param.getIfErrorCode());

        param.setIfErrorCode(-(-(param.getIfErrorCode()) & 0x000FFFFF));
        if (param != null && param.getIfErrorCode() == 0) {

            // On good parameters the speed maximum still comes from the stored resistance maximum,
            // and the defaults are moved to the minima, so later resets to the default target mean
            // the minimum.
            max_speed = param.getSpeed_max();
            max_speed = readZuliMax();
            if (readZuliMax() == 0){
                max_speed =32.0f;
            }
            min_speed = param.getSpeed_min();
            max_slope = param.getSlope_max();
            param.setSpeed_default(param.getSpeed_min());
            param.setSlope_default(param.getSlope_min());
        }
        // Reached when no earlier step left a maximum of at least 1, e.g. bad parameters while
        // max_speed still holds its initial 0; fixed limits are installed (slope 1 to 10) and the
        // resistance limits follow the speed limits.
        if (max_speed < 1.0f) {
            param.setSpeed_max(32);
            param.setSlope_max(10);
            param.setSpeed_min(1);
            max_speed = 32.0f;
            min_speed = 1.0f;
            max_slope = 10;
            min_slope = 1;
            max_speed = readZuliMax();
            if (readZuliMax() == 0){
                max_speed =32.0f;
            }
            min_speed = 1.0f;
            min_drag = (int) min_speed;
            max_drag = (int) max_speed;
        }
        return param;
    }
    /**
     * Handles a masked status word. A negative value is a fault: the first matching bit among
     * 0x0002, 0x0004 and 0x0010 picks the message, else it stays 1, and the magnitude is returned.
     * 0 or positive values are returned unchanged, and 0 after a safe-disconnect fault runs the
     * recovery.
     */
    public int parseSafeLockErrCode(int dcErrCode) {
        if (dcErrCode < 0) {
            //发生故障
            errorCodeShowFlag++;

            int errorCode = -dcErrCode;
            Message msg = mHandler.obtainMessage(1);
            // A safe-disconnect fault stops the session in software only: the program timer is
            // dropped, targets return to their start values, the state becomes 0 without a native
            // stop, and the fan state is reset without a native fan command.
            if ((errorCode & 0x0002) != 0) {
                Slog.w("IvviCoreManagerService", "PRO_ERRNO_SAFE_DISCONN  error!!" + errorCode);
                if (paogramTimer != null) {
                    paogramTimer.cancel();
                    paogramTimer = null;
                }
                programHasSetCount = 0;
                currTargetSpeed = 1;
                currTargetDrag = 1;
                if ("1".equals(SystemProperties.get("persist.sys.multiply"))
                        && !"".equals(SystemProperties.get("persist.sys.sub"))) {
                    if (ivviCoreParam.getIfErrorCode() == 0) {
                        currTargetSlope = ivviCoreParam.getSlope_default() + Integer.valueOf(SystemProperties.get("persist.sys.sub"));

                    } else {
                        currTargetSlope = 1 + Integer.valueOf(SystemProperties.get("persist.sys.sub"));
                    }
                } else {
                    if (ivviCoreParam.getIfErrorCode() == 0) {
                        currTargetSlope = ivviCoreParam.getSlope_default();

                    } else {
                        currTargetSlope = 1;
                    }

                }
                currRunningState = 0; //暂停
                msg.what = 2;
                currSafeLock = false;
                if ("1".equals(SystemProperties.get("persist.sys.fanlevel", "1"))) {
                    currFanState = 0;
                } else {
                    currFanState = 2;
                }
            } else if ((errorCode & 0x0004) != 0) {
                Slog.w("IvviCoreManagerService", "jdoe-------PRO_ERRNO_NEED_PRESERVE  error!!" + errorCode);
                msg.what = 4;
                errorCodeShowFlag = 0;
            } else if ((errorCode & 0x0010) != 0) {
                Slog.w("IvviCoreManagerService", "PRO_ERRNO_CMD_TIMEOUT  error!!" + errorCode);
                msg.what = 16;
            }

            Slog.e("IvviCoreManagerService", "errorCodeShowFlag is " + errorCodeShowFlag);
            if (errorCodeShowFlag >= 0) {
                errorCodeShowFlag = 0;

                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, 0);
            }
            return errorCode;

        } else {

            // Recovery on the first clean status after a safe-disconnect: the program is dropped,
            // the lock marked restored, init() rerun if native init had failed, and message 121
            // posted only when init is good afterwards.
            if (!currSafeLock && dcErrCode == 0) {
                if (paogramTimer != null) {
                    paogramTimer.cancel();
                    paogramTimer = null;
                }
                programHasSetCount = 0;
                currSafeLock = true;

                if (initFlag != 0) {
                    init();
                    Slog.e("IvviCoreManagerService", "initFlag is " + initFlag);
                }
                if (initFlag == 0) {
                    Message msg = mHandler.obtainMessage(121);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                }
            }
            return dcErrCode;
        }
    }
    /**
     * Posts one message per set bit of the magnitude, so -18 (bits 0x02 and 0x10) posts 2 and 16.
     * Bits other than 1, 2, 4, 8 and 16 are ignored, and 0 or positive codes post nothing.
     */
    public void parseErrCode(int dcErrCode) {
        if (dcErrCode < 0) {
            int errorCode = -dcErrCode;
            int sendMsgTime = 0;
            if ((errorCode & 0x0001) != 0) {
                // 初始化错误
                Slog.w("IvviCoreManagerService", "IvviCoreManagerService init is error ,so here init again!!");
                Message msg = mHandler.obtainMessage(1);
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, sendMsgTime);
                // sendMessageAtTime takes an absolute uptime; 0 and 2000 lie in the past on a
                // running system, so these messages are delivered at once, ordered by these
                // values.
                sendMsgTime = sendMsgTime + 2000;
            }
            if ((errorCode & 0x0002) != 0) {
                Slog.w("IvviCoreManagerService", "PRO_ERRNO_SAFE_DISCONN  error!!" + errorCode);
                Message msg = mHandler.obtainMessage(2);
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, 0);
            }
            if ((errorCode & 0x0004) != 0) {
                Slog.w("IvviCoreManagerService", "jdoe==PRO_ERRNO_NEED_PRESERVE  error!!" + errorCode);
                Message msg = mHandler.obtainMessage(4);
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, sendMsgTime);
                sendMsgTime = sendMsgTime + 2000;
            }
            if ((errorCode & 0x0008) != 0) {
                Slog.w("IvviCoreManagerService", "PRO_ERRNO_PARAM  error!!" + errorCode);
                Message msg = mHandler.obtainMessage(8);
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, sendMsgTime);
                sendMsgTime = sendMsgTime + 2000;
            }
            if ((errorCode & 0x0010) != 0) {
                Slog.w("IvviCoreManagerService", "PRO_ERRNO_CMD_TIMEOUT  error!!" + errorCode);
                Message msg = mHandler.obtainMessage(16);
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, 0);
            }

        }
    }
    /**
     * Runs on mHandlerThread. Its constructor registers the broadcast receivers; since no
     * scheduler handler is passed, their onReceive calls run on this process's main thread.
     */
    private final class IvviCoreManagerHandler extends Handler {
        /**
         * Senders need the REBOOT permission given at registration; setting sys.powerctl reboots
         * the device.
         */
        private final BroadcastReceiver mRecoveryDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //发送重启命令
                Log.e("jdoe ", "ready to reboot");
                SystemProperties.set("sys.powerctl", "reboot,reboot for ota");
            }

        };

        /**
         * Only logs the extra.
         */
        BroadcastReceiver mTouchReceeiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("jdoedhz", "mRelLdReceiver is " + intent.getStringExtra("isrun"));
            }
        };

        /**
         * Starts the timed package-data clearing in forceCleanAppData.
         */
        BroadcastReceiver mClearAppDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //强制清除app数据
                forceCleanAppData();
            }
        };

        /**
         * Keeps the volume keys bound to the music stream.
         */
        BroadcastReceiver mVolumeControlllReceeiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //音量键固定控制媒体音量
                mAudioManager.forceVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        };

        public IvviCoreManagerHandler(Looper looper) {
            super(looper, null, true /*async*/);
            // 监听BOOT_COMPLETE广播
            mContext.registerReceiver(mBootCompleteReceiver, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
            // The permission arguments restrict senders: MASTER_CLEAR for the reset request,
            // REBOOT for reboot, DUMP for log capture; the other actions accept any sender.
            mContext.registerReceiver(mMasterClearReceiver, new IntentFilter("com.yuedong.treadmill.MASTER_CLEAR"), android.Manifest.permission.MASTER_CLEAR, null);
            mContext.registerReceiver(mRecoveryDownloadReceiver, new IntentFilter("com.yuedong.treadmill.REBOOT"), android.Manifest.permission.REBOOT, null);
            mContext.registerReceiver(mClearAppDataReceiver, new IntentFilter("com.yuedong.treadmill.CLEAR_APP_DATA"));
            mContext.registerReceiver(mLogcatOpenReceiver, new IntentFilter("com.yuedong.treadmill.LOGOPT"), android.Manifest.permission.DUMP, null);
            mContext.registerReceiver(mDhzSecondRegReceiver, new IntentFilter("com.yuedong.treadmill.SECOND_REG"));
            mContext.registerReceiver(mFloatViewShowReceiver, new IntentFilter("com.android.yuedong.FLOAT_VIEW_SHOW"));
            mContext.registerReceiver(mRelLdReceiver, new IntentFilter("com.yuedong.treadmill.REL_LAND_RUN"));
            mContext.registerReceiver(mTouchReceeiver, new IntentFilter("com.yuedong.treadmill.TOUCH_TT_DOWN"));
            mContext.registerReceiver(mVolumeControlllReceeiver, new IntentFilter("com.yuedong.treadmill.VOLUME_CONTROLLLL"));

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_SHARED);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_CHECKING);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            // Media actions match only Intents whose data has a file scheme, hence this scheme
            // filter.
            filter.addDataScheme("file");

            mContext.registerReceiver(mMedia_UnmountedReceeiver,filter);
        }

    

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached from the daily 03:03:03 check and the jiayouIng timer; the reboot
                // property is set right after the dialog call.
                case -1234:
                    IvviCoreUtils.showDialog(-1234, 0, mContext);
                    SystemProperties.set("sys.powerctl", "reboot,time come!");
                    break;
                case -5:
                    IvviCoreUtils.sendErrNo(-5, mContext);
                    break;
                case -4:
                    IvviCoreUtils.sendErrNo(-4, mContext);
                    break;
                case -3:
                    IvviCoreUtils.sendErrNo(-3, mContext);
                    break;
                case -2:
                    IvviCoreUtils.sendErrNo(-2, mContext);
                    break;
                case -1:
                    IvviCoreUtils.sendErrNo(-1, mContext);
                    break;
                case 0:
                    IvviCoreUtils.sendErrNo(0, mContext);
                    break;
                case 1:
                    IvviCoreUtils.sendErrNo(1, mContext);
                    break;
                // The injected key waits for dispatch to finish, so this handler thread blocks
                // until then.
                case 2:
                    sendKeyEvent(KeyEvent.KEYCODE_HOME, false); // 返回主页
                    IvviCoreUtils.sendErrNo(2, mContext);
                    break;
                case 4:
                    IvviCoreUtils.sendErrNo(4, mContext);
                    break;
                case 8:
                    IvviCoreUtils.sendErrNo(8, mContext);
                    break;
                case 16:
                    IvviCoreUtils.sendErrNo(16, mContext);
                    break;
                // Posted by a target timer with arg1 set to its result index (3 kcal, 4 distance,
                // 6 time). The matching timer is cancelled first so it posts no further 110, then
                // the session stops; since targetModeTimerStart keeps at most one target timer,
                // the finally block only catches one left over.
                case 110:
                    if (msg.arg1 == 3 && null != targetKcalTimer) {
                        targetKcalTimer.cancel();
                        targetKcalTimer = null;
                    } else if (msg.arg1 == 4 && null != targetDistanceTimer) {
                        targetDistanceTimer.cancel();
                        targetDistanceTimer = null;
                    } else if (msg.arg1 == 6 && null != targetTimeTimer) {
                        targetTimeTimer.cancel();
                        targetTimeTimer = null;
                    }
                    IvviCoreUtils.sendErrNo(110, mContext);
                    try {
                        ivviStop();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } finally {
                        if (null != targetKcalTimer) {
                            targetKcalTimer.cancel();
                            targetKcalTimer = null;
                        } else if (null != targetDistanceTimer) {
                            targetDistanceTimer.cancel();
                            targetDistanceTimer = null;
                        } else if (null != targetTimeTimer) {
                            targetTimeTimer.cancel();
                            targetTimeTimer = null;
                        }
                    }
                    break;
                case 121:
                    IvviCoreUtils.sendErrNo(121, mContext);
                    break;
                case 1111:
                    IvviCoreUtils.sendErrNo(1111, mContext);
                    break;
                case 1122:
                    IvviCoreUtils.sendErrNo(1122, mContext);
                    break;
                case 1133:
                    IvviCoreUtils.sendErrNo(1133, mContext);
                    break;
                case 2222:
                    IvviCoreUtils.sendErrNo(2222, mContext);
                    break;
                // Posted when a program's last segment ends; the program timer is cancelled both
                // before and after ivviStop.
                case 999:
                    if (null != paogramTimer) {
                        paogramTimer.cancel();
                        paogramTimer = null;
                    }
                    IvviCoreUtils.sendErrNo(999, mContext);
                    try {
                        ivviStop();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }finally {
                        if (null != paogramTimer) {
                            paogramTimer.cancel();
                            paogramTimer = null;
                        }
                    }
                    break;
                case 4141:
                    IvviCoreUtils.sendErrNo(4141, mContext);
                    break;
                case 4242:
                    IvviCoreUtils.sendErrNo(4242, mContext);
                    break;
                case 4343:
                    IvviCoreUtils.sendErrNo(4343, mContext);
                    break;
                case 4444:
                    IvviCoreUtils.sendErrNo(4444, mContext);
                    break;
                case 4545:
                    IvviCoreUtils.sendErrNo(4545, mContext);
                    break;
                case 5555:
                    IvviCoreUtils.sendErrNo(5555, mContext);
                    break;
                case 6666:
                    IvviCoreUtils.sendErrNo(6666, mContext);
                    break;
                case 7777:
                    IvviCoreUtils.sendErrNo(7777, mContext);
                    break;
                case 8888:
                    IvviCoreUtils.sendErrNo(8888, mContext);
                    break;
                case 888:
                    IvviCoreUtils.sendErrNo(888, mContext);
                    break;
                case 9999:
                    IvviCoreUtils.sendErrNo(9999, mContext);
                    break;
                case 101010:
                    IvviCoreUtils.sendErrNo(101010, mContext);
                    break;
                case 339010:
                    IvviCoreUtils.sendErrNo(339010, mContext);
                    break;
                case 464646:
                    IvviCoreUtils.sendErrNo(464646, mContext);
                    break;
                case 999999:
                    IvviCoreUtils.showDialog(999999, msg.arg1, mContext);
                    break;
                // These cases forward a different code from the one received: 33902 to 33909
                // become 339002 to 339009.
                case 33902:
                    IvviCoreUtils.sendErrNo(339002, mContext);
                    break;
                case 33903:
                    IvviCoreUtils.sendErrNo(339003, mContext);
                    break;
                case 33904:
                    IvviCoreUtils.sendErrNo(339004, mContext);
                    break;
                case 33905:
                    IvviCoreUtils.sendErrNo(339005, mContext);
                    break;
                case 33906:
                    IvviCoreUtils.sendErrNo(339006, mContext);
                    break;
                case 33907:
                    IvviCoreUtils.sendErrNo(339007, mContext);
                    break;
                case 33908:
                    IvviCoreUtils.sendErrNo(339008, mContext);
                    break;
                case 33909:
                    IvviCoreUtils.sendErrNo(339009, mContext);
                    break;
                case 44344:
                    IvviCoreUtils.sendErrNo(44344, mContext);
                    break;

                case 474747:
                    IvviCoreUtils.sendErrNo(474747, mContext);
                    break;
                case 91159:
                    IvviCoreUtils.sendErrNo(91159, mContext);
                    break;
                case 91160:
                    IvviCoreUtils.sendErrNo(91160, mContext);
                    break;
                case 91161:
                    IvviCoreUtils.sendErrNo(91161, mContext);
                    break;
                case 91162:
                    IvviCoreUtils.sendErrNo(91162, mContext);
                    break;
                case 91163:
                    IvviCoreUtils.sendErrNo(91163, mContext);
                    break;
                case 91164:
                    IvviCoreUtils.sendErrNo(91164, mContext);
                    break;
                case 91165:
                    IvviCoreUtils.sendErrNo(91165, mContext);
                    break;
                case 91166:
                    IvviCoreUtils.sendErrNo(91166, mContext);
                    break;
                case 91167:
                    IvviCoreUtils.sendErrNo(91167, mContext);
                    break;
                case 91168:
                    IvviCoreUtils.sendErrNo(91168, mContext);
                    break;
                case 91169:
                    IvviCoreUtils.sendErrNo(91169, mContext);
                    break;
                case 91170:
                    IvviCoreUtils.sendErrNo(91170, mContext);
                    break;
                case 91171:
                    IvviCoreUtils.sendErrNo(91171, mContext);
                    break;
                case 91172:
                    IvviCoreUtils.sendErrNo(91172, mContext);
                    break;
                case 91173:
                    IvviCoreUtils.sendErrNo(91173, mContext);
                    break;
                case 91174:
                    IvviCoreUtils.sendErrNo(91174, mContext);
                    break;
                case 91175:
                    IvviCoreUtils.sendErrNo(91175, mContext);
                    break;
                case 91176:
                    IvviCoreUtils.sendErrNo(91176, mContext);
                    break;
                case 91177:
                    IvviCoreUtils.sendErrNo(91177, mContext);
                    break;
                case 91178:
                    IvviCoreUtils.sendErrNo(91178, mContext);
                    break;
                case 91179:
                    IvviCoreUtils.sendErrNo(91179, mContext);
                    break;
                case 91180:
                    IvviCoreUtils.sendErrNo(91180, mContext);
                    break;
                case 91181:
                    IvviCoreUtils.sendErrNo(91181, mContext);
                    break;
                case 91182:
                    IvviCoreUtils.sendErrNo(91182, mContext);
                    break;
                case 91183:
                    IvviCoreUtils.sendErrNo(91183, mContext);
                    break;
                case 91184:
                    IvviCoreUtils.sendErrNo(91184, mContext);
                    break;
                case 91185:
                    IvviCoreUtils.sendErrNo(91185, mContext);
                    break;
                case 91186:
                    IvviCoreUtils.sendErrNo(91186, mContext);
                    break;
                case 91187:
                    IvviCoreUtils.sendErrNo(91187, mContext);
                    break;
                case 91188:
                    IvviCoreUtils.sendErrNo(91188, mContext);
                    break;
                case 91189:
                    IvviCoreUtils.sendErrNo(91189, mContext);
                    break;
                case 91190:
                    IvviCoreUtils.sendErrNo(91190, mContext);
                    break;
                case 91191:
                    IvviCoreUtils.sendErrNo(91191, mContext);
                    break;

                case 91192:
                    IvviCoreUtils.sendErrNo(91192, mContext);
                    break;
                // Posted by the registration check: goes HOME, stops the session and forwards the
                // code.
                case 97979797:
                    sendKeyEvent(KeyEvent.KEYCODE_HOME, false); // 返回主页
                    try {
                        ivviStop();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }finally {
                        if (null != paogramTimer) {
                            paogramTimer.cancel();
                            paogramTimer = null;
                        }
                    }
                    IvviCoreUtils.sendErrNo(97979797, mContext);
                    break;
                case 98989800://隐藏悬浮窗
                    dismissFloatingView(mContext);
                    break;
                case 98989811://显示悬浮窗
                    if (!isFloatingViewShow)
                        showFloatingView(mContext);
                    break;
                case 98989899:
                    IvviCoreUtils.sendErrNo(98989899, mContext);
                    break;
                case 979797:
                    dismissFloatingView(mContext);
                    dismissFloatingBtn(mContext);
                    break;
                // Shows the floating view only while no choice has come by broadcast
                // (FloatViewByPressBtn -1) and then records 1; the button is added whenever it is
                // not shown.
                case 989898:
                    if (!isFloatingViewShow && FloatViewByPressBtn == -1) {
                        showFloatingView(mContext);
                        FloatViewByPressBtn = 1;
                    }

                    if (!isFloatingBtnShow) {
                        showFloatingButton(mContext);
                    }
                    break;
                // Board code 50 from either decoder arrives here.
                case 5050505:
                    checkJiaYou(50);
                    break;
                case 5959595:
                    jiayouIng();
                    break;
                // Replies to the second-registration broadcast; both reset the 300-tick check
                // count.
                case 97979700:
                    IvviCoreUtils.sendErrNo(97979700, mContext);
                    checkSecRegFlag = 0;
                    break;
                case 97979711:
                    IvviCoreUtils.sendErrNo(97979711, mContext);
                    checkSecRegFlag = 0;
                    break;
                case 696969:
                    IvviCoreUtils.sendErrNo(696969, msg.obj, mContext);
                    break;
                case IvviCoreConstant.FULL_TO_DISMISS_TIP_MESG:
                    dismissTopTipView();
                    break;
            }
        }

		/**
		 * Runs on the main thread on ACTION_BOOT_COMPLETED. The app-op setup runs on a new thread
		 * so the package lookups happen off the main thread; boot state, Ethernet, the
		 * boot_complete service and the two local service bindings follow.
		 */
		private final BroadcastReceiver mBootCompleteReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, Intent intent) {
                // Grant app-op modes to the bundled apps once boot has completed
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Mode 0 is AppOpsManager.MODE_ALLOWED, applied to each numbered op for
                        // the package's uid. A missing package throws NameNotFoundException, which
                        // ends the whole block and skips the packages after it.
                        AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService("appops");
                        if(packageManager==null){
                            packageManager = context.getPackageManager();
                        }

                        try{
                            if(packageManager!=null){
                                PackageInfo packageInfo = packageManager.getPackageInfo("com.android.bluetooth",0);
                                if(packageInfo!=null && mAppOpsManager!=null){
                                    mAppOpsManager.setMode(27,packageInfo.applicationInfo.uid,"com.android.bluetooth",0);
                                    mAppOpsManager.setMode(0,packageInfo.applicationInfo.uid,"com.android.bluetooth",0);
                                    mAppOpsManager.setMode(1,packageInfo.applicationInfo.uid,"com.android.bluetooth",0);
                                    mAppOpsManager.setMode(39,packageInfo.applicationInfo.uid,"com.android.bluetooth",0);
                                    mAppOpsManager.setMode(10,packageInfo.applicationInfo.uid,"com.android.bluetooth",0);
                                }
                                packageInfo = packageManager.getPackageInfo("com.yuedong.apps.treadmill",0);
                                if(packageInfo!=null && mAppOpsManager!=null){
                                    mAppOpsManager.setMode(23,packageInfo.applicationInfo.uid,"com.yuedong.apps.treadmill",0);
                                    mAppOpsManager.setMode(60,packageInfo.applicationInfo.uid,"com.yuedong.apps.treadmill",0);
                                    mAppOpsManager.setMode(59,packageInfo.applicationInfo.uid,"com.yuedong.apps.treadmill",0);
                                    mAppOpsManager.setMode(51,packageInfo.applicationInfo.uid,"com.yuedong.apps.treadmill",0);
                                    mAppOpsManager.setMode(27,packageInfo.applicationInfo.uid,"com.yuedong.apps.treadmill",0);
                                    mAppOpsManager.setMode(0,packageInfo.applicationInfo.uid,"com.yuedong.apps.treadmill",0);
                                    mAppOpsManager.setMode(1,packageInfo.applicationInfo.uid,"com.yuedong.apps.treadmill",0);
                                    mAppOpsManager.setMode(62,packageInfo.applicationInfo.uid,"com.yuedong.apps.treadmill",0);
                                    mAppOpsManager.setMode(2,packageInfo.applicationInfo.uid,"com.yuedong.apps.treadmill",0);
                                    mAppOpsManager.setMode(55,packageInfo.applicationInfo.uid,"com.yuedong.apps.treadmill",0);
                                    mAppOpsManager.setMode(AppOpsManager.permissionToOpCode("android.permission.BIND_ACCESSIBILITY_SERVICE"),packageInfo.applicationInfo.uid,"com.yuedong.apps.treadmill",0);
                                }
                                packageInfo = packageManager.getPackageInfo("android.rockchip.update.service",0);
                                if(packageInfo!=null && mAppOpsManager!=null){
                                    mAppOpsManager.setMode(60,packageInfo.applicationInfo.uid,"android.rockchip.update.service",0);
                                    mAppOpsManager.setMode(59,packageInfo.applicationInfo.uid,"android.rockchip.update.service",0);
                                }

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();


				// bootComplete gates checkJiaYou's dialog.
				IvviCoreUtils.setBoot_complete(true);

				IvviCoreManagerService.this.bootComplete = true;


                // A missing Ethernet service is looked up once more; failures are only logged.
                try{
                    if(mEthManager==null){
                        mEthManager = (EthernetManager)context.getSystemService(Context.ETHERNET_SERVICE);
                        if(mEthManager!=null) {
                            mEthManager.setEthernetEnabled(true);
                        }
                    }else{
                        mEthManager.setEthernetEnabled(true);
                    }
                }catch(Exception e){
                    Log.e("IvviCoreManagerService","error setEthernetEnabled");
                    e.printStackTrace();
                }
				// Setting ctl.start asks init to start the service named boot_complete.
				SystemProperties.set("ctl.start", "boot_complete");
				// BIND_AUTO_CREATE creates both local services; the connection callbacks store
				// their instances.
				context.bindService(sIntent, blueConn, Context.BIND_AUTO_CREATE);
				context.bindService(snRegIntent, snRegConn, Context.BIND_AUTO_CREATE);
			}
		};

		/**
		 * Re-sends the request as the platform MASTER_CLEAR broadcast with reason
		 * MasterClearConfirm; the sender already passed the MASTER_CLEAR permission check set at
		 * registration.
		 */
		private final BroadcastReceiver mMasterClearReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Intent masterIntent = new Intent("android.intent.action.MASTER_CLEAR");
				masterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				masterIntent.putExtra(Intent.EXTRA_REASON, "MasterClearConfirm");
				context.sendBroadcast(masterIntent);
			}
		};

		/**
		 * Waits 1 s on a new Timer thread, then dumps the current log to a file named log plus
		 * MMddHHmmss plus .log under program.root and logpath; an empty or missing logpath writes
		 * nothing.
		 */
		private final BroadcastReceiver mLogcatOpenReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, final Intent intent) {
				Timer saveLogcatTimer = new Timer();
				saveLogcatTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						try {
							String logpath = intent.getStringExtra("logpath");
							Log.e("logpath", logpath);
							if (logpath != null && !"".equals(logpath)) {
								if (new File(logpath) != null) {

									// Quote the path so the shell treats it as one literal word
									String safePath = "'" + (System.getProperty("program.root", "") + logpath).replace("'", "'\\''") + "'";
									// -d: logcat writes the log it holds and exits, so the timer's thread ends
									String commands = "logcat -d "
											+ ">" + safePath + "/log"
											+ IvviCoreUtils.getCurrentTime() + ".log";

									// E.g. a logpath of /sdcard/a'b becomes '/sdcard/a'\''b',
									// which the shell reads as a single word.
									ShellUtils.execCommand(commands, false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1000);

			}
		};

		/**
		 * Two request forms, told apart by which extra is "err": setCode "err" checks regCode, and
		 * regCode "err" stores setCode as the distance threshold together with byCode.
		 */
		BroadcastReceiver mDhzSecondRegReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

	    		Log.e("tracerdhz", "regCode is "+intent.getStringExtra("regCode"));

				if ("err".equals(intent.getStringExtra("setCode"))) {
					checkAndRegSecond(intent.getStringExtra("regCode"));
				}else if("err".equals(intent.getStringExtra("regCode"))){
					setKmReg(intent.getStringExtra("setCode"), intent.getStringExtra("byCode"));
				}

			}
		};

		/**
		 * "0" hides and "1" shows the floating view, recording the choice so 989898 no longer
		 * shows it by itself; other values are ignored.
		 */
		BroadcastReceiver mFloatViewShowReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

	    		Log.e("tracerdhz", "showFlag is "+intent.getStringExtra("showFlag"));

				if ("0".equals(intent.getStringExtra("showFlag"))) {
					FloatViewByPressBtn = 0;
					Message msg = mHandler.obtainMessage(98989800);
	        			msg.setAsynchronous(true);
	        			mHandler.sendMessageAtTime(msg, 0);
				}else if("1".equals(intent.getStringExtra("showFlag"))){
					FloatViewByPressBtn = 1;
					Message msg = mHandler.obtainMessage(98989811);
	        			msg.setAsynchronous(true);
	        			mHandler.sendMessageAtTime(msg, 0);
				}

			}
		};

		/**
		 * Stores the isrun extra in persist.sys.relldrun; while it is "1" the overlay is kept and
		 * speed and slope keys go to the floating view or direct calls instead of the app.
		 */
		BroadcastReceiver mRelLdReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

	    		Log.e("tracerdhz", "mRelLdReceiver is "+intent.getStringExtra("isrun"));

				if ("0".equals(intent.getStringExtra("isrun"))) {
					SystemProperties.set("persist.sys.relldrun", "0");
				}else if("1".equals(intent.getStringExtra("isrun"))){
					SystemProperties.set("persist.sys.relldrun", "1");
				}

			}
		};

		/**
		 * On eject every row in MediaStore's external audio table is deleted; for every media
		 * action the volume keys are bound to music again.
		 */
		BroadcastReceiver mMedia_UnmountedReceeiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
                    Log.e("tracermedia","delete all music,action="+intent.getAction());
                    mContext.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
				}

				mAudioManager.forceVolumeControlStream(AudioManager.STREAM_MUSIC);

			}
		};
    }
	/**
	 * Snapshots the live values after a delay; a new call cancels a pending one, so calls within 3
	 * s of each other record once, with the values read when the timer fires. ivviStart passes
	 * true for an immediate snapshot.
	 */
	public void saveCurrData(boolean saveImmediately) {

		if (saveResultTimer != null) {
			saveResultTimer.cancel();
			saveResultTimer = null;
		}
		saveResultTimer = new Timer();
		saveResultTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				IvviCoreTimeSpeedSlope ivviCoreTimeSpeedSlope = new IvviCoreTimeSpeedSlope(
						IvviCoreUtils.getCurrentTime(), 0, currentDrag, currentSlope,
						currentHeartRate, currentRpm, 0, false);
				timePoint_speed_slope_map = IvviCoreUtils.saveCurrentData(
						ivviCoreTimeSpeedSlope, timePoint_speed_slope_map, -1);

			}
		}, saveImmediately ? 0 : 3000);

	}
	/**
	 * Starts a per-second watcher for one target. If the result at resultIndex already meets the
	 * target, errMsgId is posted and false returned. Otherwise all three target timers are
	 * cancelled, so only one target runs, and the chosen timer writes the remaining amount until
	 * it posts 110.
	 */
	private boolean targetModeTimerStart(final double targetTask,
			final int resultIndex, int errMsgId) {

		if (runResultArr != null && runResultArr[resultIndex] >= targetTask) {
			Message msg = mHandler.obtainMessage(errMsgId);
			msg.setAsynchronous(true);
			mHandler.sendMessageAtTime(msg, 0);
			return false;
		}

		if (targetKcalTimer != null) {
			targetKcalTimer.cancel();
			targetKcalTimer = null;
		}

		if (targetDistanceTimer != null) {
			targetDistanceTimer.cancel();
			targetDistanceTimer = null;
		}

		if (targetTimeTimer != null) {
			targetTimeTimer.cancel();
			targetTimeTimer = null;
		}

		switch (resultIndex) {
			case 3 :
				targetKcalTimer = new Timer();

				targetKcalTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (runResultArr != null
								&& runResultArr[resultIndex] <= targetTask) {
							// Remaining kcal uses int casts, e.g. target 100 and 37.8 burned give
							// 63, while distance and time keep fractions.
							runResultArr[16] = (int) targetTask
									- (int) runResultArr[resultIndex];
						} else if (runResultArr != null
								&& runResultArr[resultIndex] >= targetTask) {
							runResultArr[16] = 0;
							// arg1 carries the result index so the handler cancels this timer
							// before stopping.
							Message msg = mHandler.obtainMessage(
									110,
									3, 0);
							msg.setAsynchronous(true);
							mHandler.sendMessageAtTime(msg, 0);
						}

					}

				}, 1000, 1000);
				break;

			case 4 :
				targetDistanceTimer = new Timer();

				targetDistanceTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (runResultArr != null
								&& runResultArr[resultIndex] <= targetTask) {
							runResultArr[14] = targetTask
									- runResultArr[resultIndex];
						} else if (runResultArr != null
								&& runResultArr[resultIndex] >= targetTask) {
							runResultArr[14] = 0;
							Message msg = mHandler.obtainMessage(
									110,
									4,
									0);
							msg.setAsynchronous(true);
							mHandler.sendMessageAtTime(msg, 0);

						}

					}

				}, 1000, 1000);

				break;

			case 6 :
				targetTimeTimer = new Timer();

				targetTimeTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (runResultArr != null
								&& runResultArr[resultIndex] <= targetTask) {
							runResultArr[15] = targetTask
									- runResultArr[resultIndex];
						} else if (runResultArr != null
								&& runResultArr[resultIndex] >= targetTask) {
							runResultArr[15] = 0;
							Message msg = mHandler.obtainMessage(
									110,
									6, 0);
							msg.setAsynchronous(true);
							mHandler.sendMessageAtTime(msg, 0);

						}

					}

				}, 1000, 1000);
				break;
			default :

				break;
		}

		// Message 0 is posted for every accepted target, including an index with no timer.
		Message msg = mHandler.obtainMessage(0);
		msg.setAsynchronous(true);
		mHandler.sendMessageAtTime(msg, 0);

		return true;
	}
	/**
	 * The speed, slope and pause commands act only in these three states.
	 */
	public boolean isRunningState() {

		if (currRunningState == 1
				|| currRunningState == 3
				|| currRunningState == 5) {
			return true;
		} else {
			return false;
		}

	}
	public boolean isPauseState() {

		if (currRunningState == 2
				|| currRunningState == 4
				|| currRunningState == 6) {
			return true;
		} else {
			return false;
		}


	}
	// Toggles between each running state and its paused counterpart
	public void changeRunnOrPauseState(int pauseOrRunState) {

		// Maps each running state to its paused pair and back, e.g. 5 to 6 and 6 to 5; 0 and
		// unknown values are left unchanged.
		switch (pauseOrRunState) {
			case 2 :

				currRunningState = 1;
				break;
			case 1 :
				currRunningState = 2;
				break;
			case 4 :

				currRunningState = 3;
				break;
			case 3 :
				currRunningState = 4;
				break;
			case 6 :

				currRunningState = 5;
				break;
			case 5 :
				currRunningState = 6;
				break;
		}

	}
	/**
	 * Refuses inside the 5 s start/resume window and when not running. The program timer is
	 * cancelled while the segment index and tick count are kept for ivviResume, and the state
	 * flips to its paused pair even when the board reports an error.
	 */
	public boolean ivviPause() throws RemoteException {

		Slog.d("stop", "ivvi ivviPause,currentSpeed=" + currentSpeed);

		if (isStartOrResumeClick) {
			return false;
		}
		stopPauseFlag = true;
		stopPauseCount = 0;

		int nRet;
		nRet = 0;
		if (isRunningState()) {

			nRet = ivviPause_native();
			if (paogramTimer != null) {
				paogramTimer.cancel();
				paogramTimer = null;
			}

			isProgramResume = false;
			parseDCErrCode(nRet);
			// Keep only the low 20 bits of the error magnitude
			nRet = -(-nRet & 0xFFFFF);

			changeRunnOrPauseState(currRunningState);

			if (nRet != 0) {
				parseErrCode(nRet);
				return false;
			} else {
				return true;
			}

		} else {
			return false;
		}
	};

	/**
	 * Local binding: the binder is cast to the service's own binder class, which works because the
	 * bound service runs in this process; snRegConn below does the same.
	 */
	private ServiceConnection blueConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName comName, IBinder iBinder) {

			IvviBluetoothService.IvviBluetoothBinder ivviBluetoothBinder = (IvviBluetoothService.IvviBluetoothBinder) iBinder;

			ivviBluetoothService = ivviBluetoothBinder.getIvviBluetoothService();
		}

		@Override
		public void onServiceDisconnected(ComponentName comName) {

		}
	};
	private ServiceConnection snRegConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName comName, IBinder iBinder) {

			IvviCoreSnRegService.IvviCoreSnRegServiceBinder ivviCoreSnRegServiceBinder = (IvviCoreSnRegService.IvviCoreSnRegServiceBinder) iBinder;

			ivviCoreSnRegService = ivviCoreSnRegServiceBinder.getIvviCoreSnRegService();
		}

		@Override
		public void onServiceDisconnected(ComponentName comName) {

		}
	};
    /**
     * Repairs an out-of-range target first (speed before slope, at most one per call), then
     * resumes on the board when paused or running. On success it opens the 5 s window; a paused
     * program (state 6) with saved arrays is rebuilt through setProgramMode, otherwise the targets
     * are reapplied once the machine moves. Returns true with no board call when stopped.
     */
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
                // Only state 6 is a paused program; paused target runs (4) and free runs (2) take
                // the plain path below.
                if (currRunningState == 6) {
                    if (lastDragArr != null && lastSlopeArr != null && runResultArr != null) {
                        if (isPauseState()) {
                            // The state must leave 6 before setProgramMode: that method calls
                            // ivviResume again when it sees a paused state, sending a second
                            // native resume, while in state 5 it keeps the state and only restarts
                            // the program timer.
                            changeRunnOrPauseState(currRunningState);
                        }
                        isProgramResume = true;
                        Slog.w("pppp", "here resume to program=================lastMinuteTotal is " + lastMinuteTotal + "here>>>>>>>>>>>> programHasSetCount is " + programHasSetCount);
                        // Saved speeds are cut to whole numbers before rebuilding, e.g. 6.5
                        // resumes as 6.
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
        // One thread per call checks once a second for up to 10 s; as soon as a target differs
        // from its reading and currentSpeed is above 0, speed and slope are sent once and the
        // thread ends. If all targets already match, it simply runs out.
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
        // Binder entry point; same result as setSlope.
        return setSlope(slope);
    }
    /**
     * Sends a slope only while running and within the limits; out of range posts -2. A snapshot is
     * scheduled 3 s later whether or not the board accepted it, and currTargetSlope changes only
     * on success.
     */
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
    /**
     * The value goes to the resistance setter, ivviDragSet, after checking max_speed and
     * min_speed. A refused command returns false at once through the internal code 678 with no
     * error message; an out-of-range value posts -1.
     */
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
                if (speedSetFlag != 0) {
                    return false;
                }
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
    /**
     * 请求C层开始
     */
    public boolean ivviStart() throws RemoteException {
        // Starts a fresh session. The board always starts with slope 1 and a speed between 0.5 and
        // 1 (1 unless the target was already in that range), and resistance 1 is sent on success.
        // A running state set by a caller (3 or 5) is kept, otherwise it becomes 1; history and
        // results are cleared and the first snapshot taken at once.
        Slog.d("stop", "ivvi ivviStart,currentSpeed=" + currentSpeed);
        stopPauseFlag = false;
        stopPauseCount = -20;

        // A failed native init is reported but does not stop the start attempt.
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
        // Refuses inside the 5 s window. Otherwise adds this session's distance, truncated (3.8
        // adds 3), and run time to the stored totals before the board stop, so they are added even
        // if the board refuses; on success the fan returns to its default, the state to 0, targets
        // reset and the target timer is cancelled.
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
        // Steps from the measured speed, not the target: a reading of 5 gives 6. The target is set
        // before the board call, so it keeps the new value even if the call fails; ivviSpeedDown
        // mirrors this.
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
        // Steps the measured slope by slope_step from good parameters, else by 1; ivviSlopeDown
        // mirrors this.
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
        // The state is set to 3 before start or resume so that ivviStart keeps it (it only sets 1
        // when not running) and ivviResume treats it as running, skipping the pause flip; the
        // other two target setters work the same way.
        if (currRunningState == 0) {
            currRunningState = 3;
            ivviStart();
        } else if (isPauseState()) {
            currRunningState = 3;
            ivviResume();
        } else if (isRunningState()) {
            currRunningState = 3;
        }
        // Index 4 is the distance result; -3 is posted if it is already reached.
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
        // Minutes become seconds to compare with result index 6, e.g. 30 becomes 1800; -5 is
        // posted if already reached.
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
        // Polls the status and, on a clean safe-lock result, stores ivviGetRelDrag_native's value
        // in currentSpeed. While stopped or paused it zeroes resistance and cadence and returns 0
        // whatever was read.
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
        // Same poll as getCurrentSpeed; a faulty status keeps the last slope.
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
        // 0 until the first successful start.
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
        // A zeroed 28-slot array before the first start.
        if (runResultArr != null) {
            return runResultArr;
        }
        return new double[28];
    }
    public boolean isSupportHeartRate() throws RemoteException {
        // A failed parameter read is retried on demand; a second failure is reported and gives
        // false.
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
        // Reads fresh parameters each call; the returned object carries the resistance-based
        // maximum and minimum 1 in place of the board's speed limits, and null means the read
        // failed.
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
    @Override
    public boolean setLoginInfo(double weight, double height,int age) throws RemoteException{
        // No range checks; the weight feeds the next poll's result computation.
        currPersonWeight = weight;
        currPersonHeight = height;
        currPersonAge = age;
        return true;
    }
    @Override
	public boolean setProgramMode(double[] speedArr,int[] slopeArr,int minuteTotal) throws RemoteException{
        Slog.e("pppp"," 000 speedArr is " + speedArr + ",slopeArr is " + slopeArr+",minuteTotal is " + minuteTotal);
        // Rejects a non-positive duration or a null or empty array. The segment count is the
        // shorter array length, and the duration is split evenly in whole seconds, e.g. 10 minutes
        // over 3 segments gives 200 s each and 7 minutes over 4 gives 105 s.
        if(minuteTotal<=0) return false;
        int speedArrLen = 0,slopeArrLen = 0;
        if(speedArr!=null)speedArrLen = speedArr.length;
        if(slopeArr!=null)slopeArrLen = slopeArr.length;
        int changeSpeedTimes = speedArrLen<=slopeArrLen?speedArrLen:slopeArrLen;
        if(changeSpeedTimes<=0) return false;
        double[] speedArrToSet = speedArr;
        lastSpeedArr = speedArr;
        lastDragArr = speedArr;
        int[] slopeArrToSet = slopeArr;
        lastSlopeArr = slopeArr;
        long secondTotal = minuteTotal * 60;
        lastSecondTotal = secondTotal;
        lastMinuteTotal = minuteTotal;
        long changeSpeedMs = 1000 * (secondTotal)/changeSpeedTimes;
        long[] timeArrToSet = new long[changeSpeedTimes];
        final long perTime = secondTotal/changeSpeedTimes;
        for(int i = 0 ;i<changeSpeedTimes;i++){
            timeArrToSet[i] = perTime;
        }
        lastTimeArrToSet = timeArrToSet;
        if(paogramTimer!=null){
            paogramTimer.cancel();
        }
        paogramTimer = new Timer();
        // 0: stopped, 5: running a program
        if(currRunningState==0){
            // The state is set to 5 before ivviStart or ivviResume so both keep it; a later pause
            // gives 6, which ivviResume uses to rebuild the program.
            currRunningState = 5;
            ivviStart();
            Slog.e("IvviCoreManagerService","111 currRunningState is " + currRunningState);
        }else if(isPauseState()){
            currRunningState = 5;
            ivviResume();
            Slog.e("IvviCoreManagerService","222 currRunningState is " + currRunningState);
        }else if(isRunningState()){
            currRunningState = 5;
            Slog.e("IvviCoreManagerService","333 currRunningState is " + currRunningState);
        }
        if(paogramTimer==null){
            paogramTimer = new Timer();
        }
        // First run after 4.5 s, then once a second. speedSlopSetFlag counts ticks inside the
        // current segment and the segment switches when it reaches perTime, so each segment lasts
        // about perTime ticks and the program about the requested seconds plus the start delay.
        paogramTimer.schedule(new TimerTask(){
            long speedSlopSetFlag = 0;
            @Override
            public void run() {
                Slog.e("IvviCoreManagerService","programHasSetCount is " + programHasSetCount +",speedSlopSetFlag is "+speedSlopSetFlag+",changeSpeedTimes is " + changeSpeedTimes + ",perTime is"+ perTime + ",currRunningState is" + currRunningState + ",isProgramResume is " + isProgramResume);
                // index 15: remaining time, index 6: elapsed time
                if(speedSlopSetFlag ==0&& programHasSetCount ==0){
                    // The very first tick (index 0, count 0) applies segment 0; later ticks only
                    // update the remaining time, clamped at 0.
                    IvviCoreManagerService.this.setSpeed((float)speedArrToSet[programHasSetCount]);
                    IvviCoreManagerService.this.setSlope(slopeArrToSet[programHasSetCount]);
                    if(runResultArr!=null)runResultArr[15] = secondTotal - runResultArr[6];
                }else if(runResultArr!=null)runResultArr[15] = (secondTotal - runResultArr[6]) >= 0? (secondTotal - runResultArr[6]) : 0;
                // After a resume the tick count is restored and the current segment reapplied, so
                // a program paused 50 s into a 200 s segment has about 150 s of it left.
                if(isProgramResume){
                    speedSlopSetFlag = programLastIndexResudeTime;
                    if(programHasSetCount < speedArrToSet.length)IvviCoreManagerService.this.setSpeed((float)speedArrToSet[programHasSetCount]);
                    if(programHasSetCount < slopeArrToSet.length)IvviCoreManagerService.this.setSlope(slopeArrToSet[programHasSetCount]);
                    isProgramResume = false;
                }
                Slog.e("IvviCoreManagerService","abs is " + Math.abs(secondTotal-runResultArr[6]) + ",residue_time is "+ runResultArr[15]);
                // The program ends when the index has passed the last segment, or sits on the last
                // one with its time used up; 999 stops the session and both counters reset.
                if(programHasSetCount >= timeArrToSet.length || ((programHasSetCount >= timeArrToSet.length - 1 || programHasSetCount == timeArrToSet.length) && speedSlopSetFlag >= timeArrToSet[programHasSetCount]) ){
                    Message msg = mHandler.obtainMessage(999);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg,0);
                    programHasSetCount = 0;
                    speedSlopSetFlag = 0;
                    Slog.e("IvviCoreManagerService","=============================================================");
                }else{
                    // Moving to the next segment resets the count before the increment below, so
                    // the new segment's first tick counts as 1.
                    if(programHasSetCount < timeArrToSet.length && speedSlopSetFlag >= timeArrToSet[programHasSetCount]){
                        programHasSetCount++;
                        if(programHasSetCount < speedArrToSet.length)IvviCoreManagerService.this.setSpeed((float)speedArrToSet[programHasSetCount]);
                        if(programHasSetCount < slopeArrToSet.length)IvviCoreManagerService.this.setSlope(slopeArrToSet[programHasSetCount]);
                        speedSlopSetFlag = 0;
                    }
                    speedSlopSetFlag++;
                    programLastIndexResudeTime = speedSlopSetFlag;
                }
             }
        },4500,1000);
        // Message 888 is forwarded by the handler through sendErrNo.
        Message msg = mHandler.obtainMessage(888);
        msg.setAsynchronous(true);
        mHandler.sendMessageAtTime(msg,0);
        return true;
    }
    @Override
    public List<IvviCoreTimeSpeedSlope> getAllProcessData() throws RemoteException {
        // Looks up keys size-1 down to 0 with get(i), keeps at most 20 of them and reverses the
        // list, so it ends in ascending key order; a missing key gives a null entry.
        List<IvviCoreTimeSpeedSlope> list = new ArrayList<IvviCoreTimeSpeedSlope>();
        int i=0,j=0;
        List<IvviCoreTimeSpeedSlope> listToReturn = new ArrayList<IvviCoreTimeSpeedSlope>();
        int processMapSize = timePoint_speed_slope_map.size();
        if(timePoint_speed_slope_map!=null){
            for (i=processMapSize-1;i >= 0 ;i--) {
                if(j<20){
                    list.add(j,timePoint_speed_slope_map.get(i));
                    j++;
                }
            }
        }
        if(list!=null){
            for (int k=0;k<list.size();k++) {
                if(list.size()-1-k>=0){
                    listToReturn.add(k,list.get(list.size()-1-k));
                }
            }
        }
        return listToReturn;
    }
    @Override
	public boolean speedPrepareCheck(String nouse){
		Slog.e("IvviCoreManagerService","--------speedPrepareCheck--------start------");
		int ret = speedPrepareCheck_Native(nouse);
		parseDCErrCode(ret);
		ret = -((-ret) & 0xfffff);
		if(ret == 0) return true;
		parseErrCode(ret);
		return false;
	}
    @Override
	public boolean speedCheckDataSet(float act_speed_min,float act_speed_max,float map_speed_min,float map_speed_max,int incline_max,int torque,int step_count_1,int step_count_2,int wheel_size){
		// Polling stops here and stays stopped until init() runs again, which speedCheckDataGet
		// does once both checks report 1.
		if(runningComputeTimer!=null){
            runningComputeTimer.cancel();
            runningComputeTimer = null;
		}
		Slog.e("IvviCoreManagerService","--------speedCheckDataSet--------start---act_speed_min is "+act_speed_min+",act_speed_max is "+act_speed_max+",map_speed_min is "+map_speed_min+",map_speed_max is "+map_speed_max+",incline_max is "+incline_max+",torque is "+torque+",step_count_1 is "+step_count_1+",step_count_2 is "+step_count_2+",wheel_size is "+wheel_size);
		int ret = speedCheckDataSet_Native(act_speed_min,act_speed_max,map_speed_min,map_speed_max,incline_max,torque,step_count_1,step_count_2,wheel_size);
		parseDCErrCode(ret);
		ret = -((-ret) & 0xfffff);
		if(ret == 0) return true;
		parseErrCode(ret);
		return false;
	}
    @Override
	public long[] speedCheckDataGet(){
		if(runningComputeTimer!=null){
            runningComputeTimer.cancel();
            runningComputeTimer = null;
		}
		SpeedCheckGetConstant data = new SpeedCheckGetConstant();
		data = speedCheckDataGet_Native(data);
		parseDCErrCode(data.getSuccessFlag());
		if(data != null && ((-data.getSuccessFlag()) & 0xfffff) == 0){
			// Returns ten values in a fixed order, or ten -1 values when the read failed.
			if(data.getSpeed_check_finish() == 1 && data.getIncline_check_finish() == 1){
				init();
			}
			return new long[]{data.getSpeed_check_finish(),data.getIncline_check_finish(),data.getStart_pwm(),data.getNf_param(),data.getIncline_low_point(),data.getIncline_high_point(),data.getIncline_ad(),data.getCurr_speed(),data.getCurr_current(),data.getCurr_voltage()};
		}
		if(data != null){
			parseDCErrCode(data.getSuccessFlag());
			parseErrCode(-((-data.getSuccessFlag()) & 0xfffff));
		}
		return new long[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	}
    @Override
	public double[] speedCheckFinish(){
		// Returns nine values, or nine -1 values on failure; the parameters are reread afterwards
		// in every case, which also refreshes the limits through parseParam.
		SpeedCheckFinishConstant data =  new SpeedCheckFinishConstant();
		data = speedCheckFinish_Native(data);
		double[] returnData = {-1,-1,-1,-1,-1,-1,-1,-1,-1};
		if(data != null){
			parseDCErrCode(data.getSuccessFlag());
			if(((-data.getSuccessFlag()) & 0xfffff) != 0){
				Slog.e("IvviCoreManagerService","----------speedCheckFinish----error1---");
				parseErrCode(-((-data.getSuccessFlag()) & 0xfffff));
			}else{
				returnData[0] = data.getAct_speed_min();
				returnData[1] = data.getAct_speed_max();
				returnData[2] = data.getMap_speed_min();
				returnData[3] = data.getMap_speed_max();
				returnData[4] = data.getIncline_max();
				returnData[5] = data.getTorque();
				returnData[6] = data.getStep_count_1();
				returnData[7] = data.getStep_count_2();
				returnData[8] = data.getWheel_size();
				Slog.e("IvviCoreManagerService","----------speedCheckFinish-------");
				Slog.e("IvviCoreManagerService",data.toString());
				Slog.e("IvviCoreManagerService","----------speedCheckFinish----end---");
			}

		}else{
			Slog.e("IvviCoreManagerService","----------speedCheckFinish----error2---");
		}
		ivviCoreParam = ivviCoreParam_native(new IvviCoreParam());
		ivviCoreParam = parseParam(ivviCoreParam);
		Slog.d("IvviCoreManagerService","---ivviCoreParam state is " + ivviCoreParam.toString());
		return returnData;
	}
    @Override
	public boolean changeUnitState(int setState){
		// Only 10 and 11 are accepted; the unit goes to the fan native as its command and is
		// stored at offset 1108 on success.
		if(setState != 10 && setState != 11) return false;
		int unitFlag = ivviGetFanState_native(setState,0);
		if((-unitFlag&0xfffff)==0){
			writeUnitToBtk(String.valueOf(setState));
			return true;
		}
		return false;
	}
    @Override
	public int changeFanState(int setState){
		// Applies a fan command and returns the resulting state; currFanState changes only when
		// the masked native result is 0. 1 toggles on and off, 2 sets the default, 3 to 5 toggle
		// against 2, 9 wakes the screen, 0 does nothing, and other values go to the native
		// unchanged.
		Slog.d("dhzb","1111ivviCoreParam setState is " + setState + "currFanState is " + currFanState +",level is " + SystemProperties.get("persist.sys.fanlevel", "1"));
		int resultReturn = 0;
		switch(setState){
			case 0:{
				break;
				}
			case 1:{
				// On a one-level setting the off state is 0; on the other settings it is 2.
				if("1".equals(SystemProperties.get("persist.sys.fanlevel", "1"))||"".equals(SystemProperties.get("persist.sys.fanlevel", "1"))){
					if(currFanState == 1) {
						resultReturn = ivviGetFanState_native(2,currFanState);
						if((-resultReturn &0xfffff) == 0)currFanState = 0;
					}else{
						resultReturn = ivviGetFanState_native(1,currFanState);
						if((-resultReturn &0xfffff) == 0)currFanState = 1;
					}
					break;
				}
				if(currFanState == 1) {
					resultReturn = ivviGetFanState_native(2,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 2;
				}else{
					resultReturn = ivviGetFanState_native(1,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 1;
				}
				break;
				}
			case 2:{
				if(("1".equals(SystemProperties.get("persist.sys.fanlevel", "1")))||"".equals(SystemProperties.get("persist.sys.fanlevel", "1"))){
					if(currFanState == 1) {
						resultReturn = ivviGetFanState_native(2,currFanState);
						if((-resultReturn &0xfffff) == 0)currFanState = 0;
					}else currFanState = 0;
					break;
				}
				if(currFanState == 2){

				}
				resultReturn = ivviGetFanState_native(2,currFanState);
				if((-resultReturn &0xfffff) == 0)currFanState = 2;
				break;
				}
			case 3:{
				// State 3 is switched on with native command 1, while 4 and 5 use their own
				// numbers.
				if(currFanState == 3) {
					resultReturn = ivviGetFanState_native(2,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 2;
				}else{
					resultReturn = ivviGetFanState_native(1,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 3;
				}
				break;
				}
			case 4:{
				if(currFanState == 4) {
					resultReturn = ivviGetFanState_native(2,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 2;
				}else{
					resultReturn = ivviGetFanState_native(4,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 4;
				}
				break;
				}
			case 5:{
				if(currFanState == 5) {
					resultReturn = ivviGetFanState_native(2,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 2;
				}else{
					resultReturn = ivviGetFanState_native(5,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 5;
				}
				break;
				}
			case 9:{
				goToWakeOn();
				break;
				}
			default:{
				ivviGetFanState_native(setState,currFanState);
				break;
				}
		}
		// Only resultReturn is checked for a board code; the default case's native result is
		// discarded, and cases 0 and 9 leave it at 0.
		parseDCErrCode(resultReturn);
		return currFanState;
	}
	@Override
	public int[] getCommonInfoForPwm(){
		Slog.d("IvviCoreManagerService","getCommonInfoForPwm--");
		int comPwmRe = speedPwmGetCommonInfo_native();
		parseDCErrCode(comPwmRe);
		if((-comPwmRe & 0xfffff)==0){
			SpeedPwmInfo speedPwmInfo = new SpeedPwmInfo();
			speedPwmInfo = speedPwmget_native(speedPwmInfo);
			if(speedPwmInfo!=null && (-speedPwmInfo.getSuccessFlag() & 0xfffff)==0)return new int[]{speedPwmInfo.getPmw_protocol_version(),speedPwmInfo.getPmw_soft_version_data12(),speedPwmInfo.getPmw_soft_version_data13(),speedPwmInfo.getPmw_soft_version_data14()};
			return new int[]{-1,-1,-1,-1};
		}
		return new int[]{-1,-1,-1,-1};
	}
	@Override
	public boolean setPwm(int start_pwm,int pwm_step){
		Slog.d("IvviCoreManagerService","setPwm---");
		int spPwmSetRe = speedPwmSet_native(start_pwm,pwm_step);
		parseDCErrCode(spPwmSetRe);
		if((-spPwmSetRe & 0xfffff)==0)return true;
		return false;
	}
	@Override
	public int[] getPwm(){
		Slog.d("IvviCoreManagerService","getPwm---");
		SpeedPwmInfo speedPwmInfo = new SpeedPwmInfo();
		speedPwmInfo = speedPwmget_native(speedPwmInfo);
		parseDCErrCode(speedPwmInfo.getSuccessFlag());
		if(speedPwmInfo != null && (-speedPwmInfo.getSuccessFlag() & 0xfffff)==0) return new int[]{speedPwmInfo.getStart_pwm(),speedPwmInfo.getPwm_step()};
		return new int[]{-1,-1};
	}
	@Override
	public boolean resetConvertBoard(){
		Slog.d("IvviCoreManagerService","resetConvertBoard---");
		int resetConvertRe = resetConvertBoard_native();
		parseDCErrCode(resetConvertRe);
		if((-resetConvertRe & 0xfffff)==0)return true;
		return false;
	}
	@Override
	public boolean ivviDragSet(float drag){
		int setResistRe = setResistance_native(drag);
		parseDCErrCode(setResistRe);
		if((-setResistRe & 0xfffff)==0)return true;
		return false;
	}
	public float getCurrentRpm(){
		int getCurrRpmRel = getRev_native();
		parseDCErrCode(getCurrRpmRel);
		// 1048575 is 0xFFFFF, the same low-20-bit mask used elsewhere.
		if((-getCurrRpmRel & 1048575) == 0){
			return ivviGetRelRpm_native();
		}else{
			return -1;
		}
	}
	public float getCurrentDrag(){
		int getResistRe = getResistance_native();
		parseDCErrCode(getResistRe);
		if((-getResistRe & 1048575) == 0){
			return ivviGetRelDrag_native();
		}else{
			return -1;
		}
	}
	/**
	 * Zero and negative readings both become -1.
	 */
	public float getCurrentWatt(){
		float watt = ivviGetRelWatt_native();
		if(watt > 0){
			return watt;
		}else{
			return -1;
		}
	}
	/**
	 * A string with no '-' after its first character passes, so a leading minus sign still passes;
	 * null or a later '-' gives "err". The same test guards the other reads below.
	 */
	public String readBtkParamInitFlag(){
		String paramInitFlag = ivviMmiReadBtk_native(1024, 16);
		Log.e("IvviCoreManagerService","paramInitFlag is " + paramInitFlag);
		if(paramInitFlag != null && (paramInitFlag == null || paramInitFlag.indexOf("-") <= 0)){
			return paramInitFlag;
		}else{
			return "err";
		}
	}
	public String readBtkLcdCode(){
		String lcdCode = ivviMmiReadBtk_native(1040,16);
		Log.e("IvviCoreManagerService","lcdCode is " + lcdCode);
		if(lcdCode != null && (lcdCode == null || lcdCode.indexOf("-") <= 0)){
			return lcdCode;
		}else{
			return "err";
		}
	}
	public boolean writeBtkLcdCode(String writeBuf){
		if(writeBuf == null){
			return false;
		}else{
			int ret = ivviMmiWriteBtk_native(writeBuf,1040,16);
			Log.e("IvviCoreManagerService","ret is " + ret);
			if(ret >= 0){
				return true;
			}else{
				parseErrCode(ret);
				return false;
			}
		}
	}
	public String readBtkFastMmiFlag(){
		String fastMmiFlag = ivviMmiReadBtk_native(1056,16);
		if(fastMmiFlag != null && (fastMmiFlag == null || fastMmiFlag.indexOf("-") <= 0)){
			return fastMmiFlag;
		}else{
			return "err";
		}
	}
	public boolean writeBtkMmiFlag(String writeBuf){
		if(writeBuf == null){
			return false;
		}else{
			int ret = ivviMmiWriteBtk_native(writeBuf,1056,16);
			Log.e("IvviCoreManagerService","ret is " + ret);
			if(ret >= 0){
				return true;
			}else{
				parseErrCode(ret);
				return false;
			}
		}
	}
	/**
	 * The serial number occupies 13 characters at offset 1072.
	 */
	public String readBtkSnCode(){
		String snCode = ivviMmiReadBtk_native(1072,13);
		if(snCode != null && (snCode == null || snCode.indexOf("-") <= 0)){
			return snCode;
		}else{
			return "err";
		}
	}
	public boolean writeBtkSnCode(String writeBuf){
		if(writeBuf == null){
			return false;
		}else{
			int ret = ivviMmiWriteBtk_native(writeBuf,1072,13);
			Log.e("IvviCoreManagerService","ret is " + ret);
			if(ret >= 0){
				return true;
			}else{
				parseErrCode(ret);
				return false;
			}
		}
	}
	public String ivviMmiReadBtk(int pos, int count){
		String readInfo = ivviMmiReadBtk_native(pos,count);
		if(readInfo != null && (readInfo == null || readInfo.indexOf("-") <= 0)){
			return readInfo;
		}else{
			return "err";
		}
	}
	/**
	 * Offset and length go to the native as given; a negative result is reported through
	 * parseErrCode and gives false.
	 */
	public boolean ivviMmiWriteBtk(String writeBuf, int pos, int count){
		if(writeBuf == null){
			return false;
		}else{
			int ret = ivviMmiWriteBtk_native(writeBuf,pos,count);
			Log.e("IvviCoreManagerService","ret is " + ret);
			if(ret >= 0){
				return true;
			}else{
				parseErrCode(ret);
				return false;
			}
		}
	}
	/**
	 * Stored for the next poll; each ivvi_Speed_Slope_native call passes it.
	 */
	public void confirmRFID(int checkFlags){
		checkFlag = checkFlags;
		Log.e("IvviCoreManagerService","1111111checkFlag is " + checkFlag);
	}
	public String[] getDcErrCode(){
		return new String[]{readDcErrCode1(),readDcErrCode2(),readDcErrCode3()};
	}
	/**
	 * True only when the flag at 1092 is not "1" and the stored total exceeds the stored
	 * threshold; x padding is stripped before parsing, and unreadable values give 0 and 87654321.
	 * E.g. total "xxx1200" and threshold "xxxx500" give true while the flag is unset, and equal
	 * values give false.
	 */
	private boolean checkTotalToReg(){
		if(checkSecRegFlag >= 300){
			checkSecRegFlag = 0;
		}
		String oldKm = readTotalKmFromBtk();
		int oldKms = 0;
		try{
			oldKms = Integer.valueOf(oldKm.replace("x", ""));
		}catch(Exception e){
			oldKms = 0;
		}
		long setKm = 87654321;
		String setkmStr = readKmRegFromBtk();
		try{
			setKm = Integer.valueOf(setkmStr.replace("x", ""));
		}catch(Exception e){
			setKm = 87654321;
		}
		Log.e("kmtrace","111111readSceondRegFromBtk" + readSceondRegFromBtk() + "oldKms is " + oldKms + ",setKm is " + setKm);
		if("1".equals(readSceondRegFromBtk()) || !(oldKms > setKm)){
			if(!"1".equals(readSceondRegFromBtk()) && !(oldKms >= setKm)){
				return false;
			}else{
				return false;
			}
		}else{
			return true;
		}
	}
	/**
	 * Stored layout by offset and length: 1024, 1040 and 1056 hold 16 characters each, 1072/13
	 * serial, 1085/7 total distance, 1092/1 registration flag, 1093/7 threshold, 1100/8 byCode,
	 * 1108/2 unit, 1110/9 run time, 1119, 1137 and 1155/18 board codes, 1173/2 resistance maximum.
	 */
	private String readTotalKmFromBtk(){
		return ivviMmiReadBtk(1085,7);
	}
	/**
	 * Adds the new whole number to the stored total and writes it back padded with 'x' to 7, e.g.
	 * "xxxx120" plus 5 gives "xxxx125"; sums of 7 or more digits are written as "9999999", and an
	 * "err" read counts as 0.
	 */
	private boolean writeNewKmToBtk(String newKm){
		if(newKm == null){
			return true;
		}else if("".equals(newKm)){
			return true;
		}else{
			String oldKm = readTotalKmFromBtk();
			int oldKms = 0;
			Double newKms = (double) 0;
			if("err".endsWith(oldKm)){
				oldKm = "0";
			}
			try{
				Log.e("kmtrace","oldKm is " + oldKm);
				oldKms = Integer.valueOf(oldKm.replace("x", ""));
				Log.e("kmtrace","oldKms is " + oldKms);
			}catch(Exception e){
				oldKms = 0;
			}
			try{
				newKms = Double.valueOf(newKm);
			}catch(Exception e){
				newKms = (double) 0;
			}
			newKm = String.valueOf((int)(oldKms + newKms));
			switch(newKm.length()){
			case 1:newKm = "xxxxxx" + newKm;break;
			case 2:newKm = "xxxxx" + newKm;break;
			case 3:newKm = "xxxx" + newKm;break;
			case 4:newKm = "xxx" + newKm;break;
			case 5:newKm = "xx" + newKm;break;
			case 6:newKm = "x" + newKm;break;
			default:newKm = "9999999";
			}
			return ivviMmiWriteBtk(newKm,1085,7);
		}
	}
	private String readSceondRegFromBtk(){
		return ivviMmiReadBtk(1092,1);
	}
	private boolean writeSceondRegToBtk(){
		return ivviMmiWriteBtk("1",1092,1);
	}
	private boolean writeKmRegToBtk(String setKm){
		return ivviMmiWriteBtk(setKm,1093,7);
	}
	private String readKmRegFromBtk(){
		return ivviMmiReadBtk(1093,7);
	}
	private boolean writeByCodeToBtk(String byCode){
		return ivviMmiWriteBtk(byCode,1100,8);
	}
	private String readByCodeToBtk(){
		return ivviMmiReadBtk(1100,8);
	}
	private boolean writeUnitToBtk(String byCode){
		return ivviMmiWriteBtk(byCode,1108,2);
	}
	private String readUnitCodeToBtk(){
		return ivviMmiReadBtk(1108,2);
	}
	/**
	 * Same scheme at 9 characters, e.g. "xxxxxx300" plus 45 gives "xxxxxx345".
	 */
	private boolean writeTotalRunTimeToBtk(String timeSec){
		if(timeSec == null){
			return true;
		}else if("".equals(timeSec)){
			return true;
		}else{
			String oldTime = readTotalRunTimeFromBtk();
			long oldTimeInBtk = 0;
			long newTime = 0;
			if("err".endsWith(oldTime)){
				oldTime = "0";
			}
			try{
				Log.e("kmtrace","oldKm is " + oldTime);
				oldTimeInBtk = Long.valueOf(oldTime.replace("x", ""));
				Log.e("kmtrace","oldKms is " + oldTimeInBtk);
			}catch(Exception e){
				oldTimeInBtk = 0;
			}
			try{
				newTime = Long.valueOf(timeSec);
			}catch(Exception e){
				newTime = 0;
			}
			String newTimeStr = String.valueOf(oldTimeInBtk + newTime);
			switch(newTimeStr.length()){
			case 1:newTimeStr = "xxxxxxxx" + newTimeStr;break;
			case 2:newTimeStr = "xxxxxxx" + newTimeStr;break;
			case 3:newTimeStr = "xxxxxx" + newTimeStr;break;
			case 4:newTimeStr = "xxxxx" + newTimeStr;break;
			case 5:newTimeStr = "xxxx" + newTimeStr;break;
			case 6:newTimeStr = "xxx" + newTimeStr;break;
			case 7:newTimeStr = "xx" + newTimeStr;break;
			case 8:newTimeStr = "x" + newTimeStr;break;
			default:newTimeStr = "9999999";
			}
			return ivviMmiWriteBtk(newTimeStr,1110,9);
		}
	}
	private String readTotalRunTimeFromBtk(){
		return ivviMmiReadBtk(1110,9);
	}
	/**
	 * A 10-character MMddHHmmss stamp, "E" and the code, padded with 'e' to 18; e.g. code 50 gives
	 * 13 characters plus five 'e'. The readers strip only lowercase 'e', so the "E" separator
	 * survives.
	 */
	private boolean writeDcErrCode1(int errDCCode){
		String timeNow = getCurrentTime();
		String eCode = timeNow + "E" + errDCCode;
		int eCodeLen = eCode.length();
		if(eCode.length() < 18){
			for(int i = 0; i < 18 - eCodeLen; i++){
				eCode = eCode + "e";
			}
		}
		return ivviMmiWriteBtk(eCode,1119,18);
	}
	/**
	 * An "err" read becomes an empty string.
	 */
	private String readDcErrCode1(){
		String dcErrCode = ivviMmiReadBtk(1119,18);
		if("err".equals(dcErrCode)){
			return "";
		}else{
			return dcErrCode.replace("e", "");
		}
	}
	private boolean writeDcErrCode2(int errDCCode){
		String timeNow = getCurrentTime();
		String eCode = timeNow + "E" + errDCCode;
		int eCodeLen = eCode.length();
		Log.e("eCode","===============eCode=" + eCode);
		if(eCode.length() < 18){
			for(int i = 0; i < 18 - eCodeLen; i++){
				eCode = eCode + "e";
			}
		}
		Log.e("eCode","eCode=" + eCode);
		return ivviMmiWriteBtk(eCode,1137,18);
	}
	private String readDcErrCode2(){
		String dcErrCode = ivviMmiReadBtk(1137,18);
		if("err".equals(dcErrCode)){
			return "";
		}else{
			return dcErrCode.replace("e", "");
		}
	}
	private boolean writeDcErrCode3(int errDCCode){
		String timeNow = getCurrentTime();
		String eCode = timeNow + "E" + errDCCode;
		int eCodeLen = eCode.length();
		if(eCode.length() < 18){
			for(int i = 0; i < 18 - eCodeLen; i++){
				eCode = eCode + "e";
			}
		}
		return ivviMmiWriteBtk(eCode,1155,18);
	}
	private String readDcErrCode3(){
		String dcErrCode = ivviMmiReadBtk(1155,18);
		if("err".equals(dcErrCode)){
			return "";
		}else{
			return dcErrCode.replace("e", "");
		}
	}
	/**
	 * 0 means missing or unparsable; callers then use 32.
	 */
	private int readZuliMax(){
		String zuliCode = ivviMmiReadBtk(1173,2);
		if("err".equals(zuliCode)){
			return 0;
		}else{
			int zuliMax = 0;
			try{
				zuliMax = Integer.parseInt(zuliCode);
			}catch(Exception e){
				zuliMax = 0;
			}
			return zuliMax;
		}
	}
	/**
	 * A null or empty code fails at once. With a stored serial longer than 12 characters the code
	 * must match the value derived from it or the stored byCode, and success sets the flag at
	 * 1092; a shorter or unreadable serial sends no reply.
	 */
	private void checkAndRegSecond(String regcode){
		if(regcode == null || "".equals(regcode)){
			sendRegIntent(false);
		}else{
			String snCode = readBtkSnCode();
			if(!"err".equals(snCode) && !"".equals(snCode) && snCode.length() > 12){
				if(
    				relSecondRegCodeNew(snCode.substring(0, snCode.length())).equals(regcode)
    				|| regcode.equals(readByCodeToBtk())){
    				writeSceondRegToBtk();
    				sendRegIntent(true);
    			}else{
    				sendRegIntent(false);
    			}
			}
		}
	}
	/**
	 * A non-numeric setCode becomes "xxxx100", one longer than 7 characters becomes "9999999", and
	 * shorter ones are padded with 'x' to 7; a null or empty setCode writes nothing, not even
	 * byCode.
	 */
	private void setKmReg(String setCode, String byCode){
		String maxStr = "xxxxxxx";
		if(setCode == null || "".equals(setCode)){
			
		}else{
			try{
				Long.parseLong(setCode);
			}catch(NumberFormatException e){
				setCode = "xxxx100";
			}
			if(setCode.length()>7){
				setCode = "9999999";
			}
			switch(setCode.length()){
			case 1:maxStr = "xxxxxx" + setCode;break;
			case 2:maxStr = "xxxxx" + setCode;break;
			case 3:maxStr = "xxxx" + setCode;break;
			case 4:maxStr = "xxx" + setCode;break;
			case 5:maxStr = "xx" + setCode;break;
			case 6:maxStr = "x" + setCode;break;
			case 7:maxStr = setCode;break;
			default:;
			}
			writeKmRegToBtk(maxStr);
			writeByCodeToBtk(byCode);
		}
	}
	/**
	 * Posts 97979711 or 97979700 and restarts the 300-tick check count.
	 */
	private void sendRegIntent(boolean regOk){
		if(regOk){
			Message msg = mHandler.obtainMessage(97979711);
			msg.setAsynchronous(true);
			mHandler.sendMessageAtTime(msg, 0);
			checkSecRegFlag = 0;
		}else{
			Message msg = mHandler.obtainMessage(97979700);
			msg.setAsynchronous(true);
			mHandler.sendMessageAtTime(msg, 0);
			checkSecRegFlag = 0;
		}
	}
    // Derives the second registration code from the first 12 characters of the serial number.
    private String relSecondRegCodeNew(String sncode){
    	// Short input returns "123", and any non-digit in the first 12 characters returns
    	// "123err".
    	if(sncode == null || sncode.length() < 12){
    		return "123";
    	}
    	sncode = sncode.substring(0, 12);
    	StringBuffer sbf = new StringBuffer();
        // The 12 characters are reordered with the digit 8 inserted third, giving a 13-digit
        // number for the arithmetic below.
        sbf.append(sncode.charAt(0))
                .append(sncode.charAt(2))
                .append(8)
                .append(sncode.charAt(3))
                .append(sncode.charAt(4))
                .append(sncode.charAt(6))
                .append(sncode.charAt(8))
                .append(sncode.charAt(10))
                .append(sncode.charAt(5))
                .append(sncode.charAt(7))
                .append(sncode.charAt(9))
                .append(sncode.charAt(11));
        long relSn = 0;
        long snCode = 0;
        try{
        	relSn = Long.parseLong(sbf.toString()) * 3;
        	snCode = Long.parseLong(sncode) / 3;
    	}catch(NumberFormatException e){
    		return "123err";
    	}
        // The result keeps at most its last 8 digits.
        long regCode = Math.abs(relSn-snCode) + 123411111000l;
        String regCodeStr = String.valueOf(regCode / 5 + regCode % 3);
        if (regCodeStr.length() >= 8) {
            regCodeStr = regCodeStr.substring(regCodeStr.length() - 8, regCodeStr.length());
        }
        return regCodeStr;
    }
    /**
     * Both events share one timestamp; a long press injects a DOWN marked FLAG_LONG_PRESS first,
     * and an UP is injected in every case.
     */
    private void sendKeyEvent(int keyCode,boolean longpress) {
    	final long now = SystemClock.uptimeMillis();
    	if(longpress){
    		final KeyEvent longpressEvent = new KeyEvent(now, now,
    				KeyEvent.ACTION_DOWN, keyCode, 1, 0, -1, 0,
					KeyEvent.FLAG_LONG_PRESS, InputDevice.SOURCE_KEYBOARD);
    		injectKeyEvent(longpressEvent);
    	}
    	final KeyEvent event = new KeyEvent(now, now,
				KeyEvent.ACTION_UP, keyCode, 0, 0, 0, 0,
				0, InputDevice.SOURCE_KEYBOARD);
		injectKeyEvent(event);
	}
	/**
	 * WAIT_FOR_FINISH blocks the caller until the event has been handled.
	 */
	private void injectKeyEvent(KeyEvent event) {
		Log.i("IvviCoreManagerService", "injectKeyEvent: " + event);
        InputManager.getInstance().injectInputEvent(event, InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH);
	}
	/**
	 * Injects a single DOWN event asynchronously, marked as a system virtual key.
	 */
	void sendEvent(int keyCode) {
        long now = SystemClock.uptimeMillis();
        final KeyEvent event = new KeyEvent(now,now,KeyEvent.ACTION_DOWN,
		keyCode, 1, 0, -1, 0,KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY,InputDevice.SOURCE_KEYBOARD);
        InputManager.getInstance().injectInputEvent(event,InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }
	/**
	 * Once a second, force-stops and clears the data of the package at position clearCount in a
	 * fixed list of eight; clearCount advances only in the completion callback, so a slow clear is
	 * requested again on the next tick. The polling task stops this timer at 8.
	 */
	private void forceCleanAppData(){
		try{
			if(clearTimer != null){
				clearTimer.cancel();
				clearTimer = null;
			}
			clearTimer = new Timer();
			clearTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					ClearUserDataObserver mClearDataObserver = new ClearUserDataObserver();
					PackageManager mPm = mContext.getPackageManager();
					if(activityManager != null){
						if(clearCount == 0){
							activityManager.forceStopPackage("com.qiyi.video.pad");
							mPm.clearApplicationUserData("com.qiyi.video.pad", mClearDataObserver);
						}
						if(clearCount == 1){
							activityManager.forceStopPackage("com.cibn.tv");
							mPm.clearApplicationUserData("com.cibn.tv", mClearDataObserver);
						}
						if(clearCount == 2){
							activityManager.forceStopPackage("cn.cntvhd");
							mPm.clearApplicationUserData("cn.cntvhd", mClearDataObserver);
						}
						if(clearCount == 3){
							activityManager.forceStopPackage("com.pplive.androidpad");
							mPm.clearApplicationUserData("com.pplive.androidpad", mClearDataObserver);
						}
						if(clearCount == 4){
							activityManager.forceStopPackage("com.funshion.video.pad");
							mPm.clearApplicationUserData("com.funshion.video.pad", mClearDataObserver);
						}
						if(clearCount == 5){
							activityManager.forceStopPackage("com.elinkway.tvlive2");
							mPm.clearApplicationUserData("com.elinkway.tvlive2", mClearDataObserver);
						}
						if(clearCount == 6){
							activityManager.forceStopPackage("com.baidu.music.pad");
							mPm.clearApplicationUserData("com.baidu.music.pad", mClearDataObserver);
						}
						if(clearCount == 7){
							activityManager.forceStopPackage("com.tencent.qqmusicpad");
							mPm.clearApplicationUserData("com.tencent.qqmusicpad", mClearDataObserver);
						}
					}
				}
			}, 0, 1000);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Called for each finished clear, succeeded or not.
	 */
	class ClearUserDataObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(final String packageName, final boolean succeeded) {
        	clearCount++;
        	Log.e("clear","packageName=" + packageName + "ccccc====" + succeeded + ",clearCount=" + clearCount);
        }
    }
    /**
     * Local time as MMddHHmmss, 10 digits; a new formatter per call means threads never share one.
     */
    public static String getCurrentTime() {
	    SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
	    Date curDate = new Date(System.currentTimeMillis());
	    return sdf.format(curDate);
    }
}
