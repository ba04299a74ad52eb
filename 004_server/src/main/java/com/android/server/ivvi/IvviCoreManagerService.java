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

import com.android.internal.R;
import com.android.server.ServiceThread;
import com.android.server.Watchdog;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Binder service for the IIvviCoreManager interface. It also works as a watchdog monitor and owns
 * a dedicated handler thread for posted UI work.
 */
public final class IvviCoreManagerService extends IIvviCoreManager.Stub implements Watchdog.Monitor {

    private static final String TAG = "IvviCoreManagerService";

    private static final boolean DEBUG = false;

    private final Context mContext;

    private final ServiceThread mHandlerThread;
    private final IvviCoreManagerHandler mHandler;

    private boolean bootComplete = false;

    //initial
    private boolean showDialog = true;
    private int initFlag = -1;

    private IvviCoreParam ivviCoreParam;

    private int errorCodeShowFlag = 0;

    private int errorDcShowFlag = 0;

    private int errorDcShowFlag2 = 0;

    private int errorJiaYouShowFlag = 0;

    private Timer saveResultTimer;
    private Timer runningComputeTimer;
    private Timer targetDistanceTimer;
    private Timer targetKcalTimer;
    private Timer targetTimeTimer;
    private Timer paogramTimer;
    private int currRunningState;
    private boolean stopPauseFlag = false;
    private int stopPauseCount = 0;
    private float currentSpeed;//速度
    private int currentSlope;//坡度
    private int currentHeartRate;//心率
    private byte[] nfcId;

    private float currTargetSpeed = 0;
    private int currTargetSlope = 0;

    private float max_speed = 0;
    private float min_speed = 1;
    private int max_slope = 0;
    private int min_slope = 0;
    private double currPersonWeight = 70;
    private double currPersonHeight = 175;
    private int currPersonAge = 0;
    private double speedAvg;

    private double depleteTotalKcal;
    private double runTotalKm;
    private LongSparseArray<IvviCoreTimeSpeedSlope> timePoint_speed_slope_map = new LongSparseArray<IvviCoreTimeSpeedSlope>();
    private double[] runResultArr = null;

    private int currFanState = 2;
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

    private int checkFlag = 0;

    /**
     * Shared lock object for code that must not run concurrently.
     */
    private final Object mLock = new Object(); // 同步锁

    private float currentRpm = 0;
    private float currentDrag = 0;
    private float currTargetDrag = 0;
    private int max_drag = 32;
    private int min_drag = 1;

    private float watt = 0;

    private double[] lastSpeedArr = null;
    private int[] lastSlopeArr = null;
    private double[] lastDragArr = null;
    private int lastMinuteTotal = 0;
    private long lastSecondTotal = 0;

    private int programHasSetCount = 0;//已经发命令数量
    private long programLastIndexResudeTime = 0;//最后一条命令剩余时间
    private long[] lastTimeArrToSet = null;
    private boolean isProgramResume = false;

    private boolean cootCompleteFlag = false;

    private int checkSecRegFlag = 0;

    private int FloatViewByPressBtn = -1;

    private int lockApp = 0;

    private long inputSpeed = 0;
    private long starOrResumeCount = 0;

    /*****************************************************************************/
    private native String ivviMmiReadBtk_native(int number, int flag);
    private native int ivviMmiWriteBtk_native(String value, int number, int flag);
    private native int ivviInit_native();
    private native void ivviExit_native();
    private static native int ivviStart_native(float speed, int slope);
    private static native int ivviPause_native();
    private static native int ivviResume_native(float speed, int slope);
    private static native int ivviStop_native();
    private static native int ivviSpeedSet_native(float speed);
    private static native int ivviSlopeSet_native(int slope);
    private static native int ivvi_Speed_Slope_native(int mode);
    private static native float ivviGetRelSpeed_native();
    private static native int ivviGetRelSlope_native();

    private static native int ivviGetRelHeart_native();
    private static native float ivviPersonWeight_native();
    private static native int ivviGetRelKeyval_native();
    private static native int ivviGetFanState_native(int paramInt1, int paramInt2);
    private static native IvviCoreParam ivviCoreParam_native(IvviCoreParam ivviCoreParam);

    private static native int speedPrepareCheck_Native(String sn);

    private static native int speedCheckDataSet_Native(float fengLiuData0, float fengLiuData1, float fengJiData0, float fengJiData1, int dataToCheck, int SnBn, int SnBn0, int SnBn1, int SnBn2);

    private static native SpeedCheckGetConstant speedCheckDataGet_Native(SpeedCheckGetConstant constantToGet);

    private static native SpeedCheckFinishConstant speedCheckFinish_Native(SpeedCheckFinishConstant constantToSet);

    private static native int speedPwmGetCommonInfo_native();
    private static native int speedPwmSet_native(int pwmValue, int PwmValue);
    private static native SpeedPwmInfo speedPwmget_native(SpeedPwmInfo info);

    private static native int resetConvertBoard_native();

    private static native ValuesFromPro getValuesFromPro_native(ValuesFromPro values);

    private static native int getRev_native();
    private static native int setResistance_native(float value);
    private static native int getResistance_native();
    private static native float ivviGetRelRpm_native();
    private static native float ivviGetRelDrag_native();
    private static native float ivviGetRelWatt_native();
    private static native float ivviGetRelCal_native();
    private static native int ivviFillingFuel_native(int gas);
    /*****************************************************************************/
    /**
     * 创建新的 core管理器
     * @param context
     */
    public IvviCoreManagerService(Context context) {
        mContext = context;
        // The thread must be started before its looper can back the handler.
        mHandlerThread = new ServiceThread(TAG, Process.THREAD_PRIORITY_DISPLAY, false);
        mHandlerThread.start();
        mHandler = new IvviCoreManagerHandler(mHandlerThread.getLooper());
        // The watchdog checks this monitor and also watches the handler thread, so a blocked
        // handler is reported.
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

        // init() runs last, after every system service and intent above has been set up.
        init();
    }
    /**
     * Tracks whether mFloatingView is on screen. It is set on show and cleared only by
     * dismissFloatingView.
     */
    private boolean isFloatingViewShow = false;
    public void dismissFloatingView(final Context mContext) {
	        try {
	            // The view is removed only while mFloatingButton also exists and the view is still
	            // attached. Without the attach check, removeView would throw on a view the window
	            // manager no longer holds.
	            if(mFloatingView != null && mWindowManager != null && mFloatingView.isAttachedToWindow() && mFloatingButton!=null){
	                mWindowManager.removeView(mFloatingView);
	                // Clearing the field lets showFloatingView build and add a fresh view next
	                // time.
	                mFloatingView = null;
	                isFloatingViewShow = false;
	                mFloatingButton.setIsFloatingViewShow(0);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
    }

    public void dismissFloatingBtn(final Context mContext) {
        try {
            if (mFloatingButton != null && mWindowManager != null && mFloatingButton.isAttachedToWindow()) {
                mWindowManager.removeView(mFloatingButton);
                // The button reference is kept after removal, so later calls to
                // setIsFloatingViewShow on it still work.
                isFloatingBtnShow = false;
                mFloatingButton.setIsFloatingViewShow(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Timer dismisTopTipTimer = null;
    public void showTopTipView(final Context mContext, final int tipType) {
    	// The tip window is added only once and reused afterwards; later calls only change its
    	// text. A tipType other than 1 or 2 leaves the current text unchanged.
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
            // This second assignment replaces RGBA_8888, so TRANSLUCENT is the format that takes
            // effect.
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

        // Cancel any pending countdown so each call restarts the 3-second wait. Without this, an
        // older timer could remove a tip that was shown again moments ago.
        if(dismisTopTipTimer != null){
       		dismisTopTipTimer.cancel();
       		dismisTopTipTimer = null;
        }
		dismisTopTipTimer = new Timer();
		// hide the tip after 3 seconds
		dismisTopTipTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	// This runs on the Timer's own thread, so the removal is posted to the handler
            	// thread as message 7303 instead of touching the window here. An asynchronous
            	// message with time 0 is not held by sync barriers and goes ahead of anything
            	// already queued with a later time.
            	Message msg = mHandler.obtainMessage(7303);
        		msg.setAsynchronous(true);
        		mHandler.sendMessageAtTime(msg,0);
            }
        },3000);
    }

    private void dismissTopTipView(){
        try {
            // Clearing the field makes the next showTopTipView build and add a new view instead of
            // only changing text on a detached one.
            if(mTopTipView != null && mWindowManager != null && mTopTipView.isAttachedToWindow()){
                mWindowManager.removeView(mTopTipView);
                mTopTipView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showFloatingView(final Context mContext) {
        // Every call builds and adds a new view and overwrites mFloatingView. Only the view last
        // stored in the field can be removed by dismissFloatingView.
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
        // The button may not exist yet. Its shown flag is updated only when it does.
        if(mFloatingButton != null){
            mFloatingButton.setIsFloatingViewShow(1);
        }
    }
    private Timer disMissTimer = null;
    private boolean thirtySSToDismiss = false;
    private void disMissView(){
		// The flag is cleared just before the test, so both of its negated terms are always true
		// here. Message 989898 is therefore posted only when the floating view is hidden,
		// cootCompleteFlag is set, and either isTreadMillRun() is false or persist.sys.relldrun
		// reads "1".
		thirtySSToDismiss = false;
        if(!isFloatingViewShow && cootCompleteFlag &&(!isTreadMillRun() && !(thirtySSToDismiss) || ("1".equals(SystemProperties.get("persist.sys.relldrun", "0")) && !(thirtySSToDismiss)))){
            Message msg = mHandler.obtainMessage(989898);
            msg.setAsynchronous(true);
            mHandler.sendMessageAtTime(msg,0);
        }
    }
    
    /**
     * Set when the button is added and cleared only by dismissFloatingBtn.
     */
    private boolean isFloatingBtnShow = false;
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
        // The persistent property is reset to "0" every time the button is added, so the stored
        // value survives a reboot only until the next show.
        SystemProperties.set("persist.sys.dismissfloat", "0");
    }

}
