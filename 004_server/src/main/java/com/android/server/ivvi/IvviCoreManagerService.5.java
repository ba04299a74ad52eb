package com.android.server.ivvi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IIvviCoreManager;
import android.os.IvviCoreParam;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Slog;
import com.android.server.Watchdog;
import java.util.Timer;

public final class IvviCoreManagerService extends IIvviCoreManager.Stub implements Watchdog.Monitor{

    private final Context mContext;
    private final IvviCoreManagerHandler mHandler;
    private int initFlag = -1;
    private IvviCoreParam ivviCoreParam;
    private int errorCodeShowFlag = 0;
    private Timer paogramTimer;
    private int currRunningState;
    private float currTargetSpeed = 0.0f;
    private int currTargetSlope = 0;
    private float max_speed = 0.0f;
    private float min_speed = 1.0f;
    private int max_slope = 0;
    private int min_slope = 0;
    private int currFanState = 2;
    private boolean currSafeLock = true;
    private PackageManager packageManager = null;
    private float currTargetDrag = 0.0f;
    private int max_drag = 32;
    private int min_drag = 1;
    private int programHasSetCount = 0;

    public IvviCoreParam parseParam(IvviCoreParam param) {

        if (param.getPower_mode() != null && param.getPower_mode().length() > 16) {
            param.setPower_mode(param.getPower_mode().substring(0, 16));
        }

        if (param.getSerialno() != null && param.getSerialno().length() > 16) {
            param.setSerialno(param.getSerialno().substring(0, 16));
        }
        try {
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

    public int parseSafeLockErrCode(int dcErrCode) {
        if (dcErrCode < 0) {
            //发生故障
            errorCodeShowFlag++;

            int errorCode = -dcErrCode;
            Message msg = mHandler.obtainMessage(1);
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
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, 0);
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

    private final class IvviCoreManagerHandler extends Handler {
        private final BroadcastReceiver mRecoveryDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //发送重启命令
                Log.e("jdoe ", "ready to reboot");
                SystemProperties.set("sys.powerctl", "reboot,reboot for ota");
            }

        };

        BroadcastReceiver mTouchReceeiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("jdoedhz", "mRelLdReceiver is " + intent.getStringExtra("isrun"));
            }
        };

        BroadcastReceiver mClearAppDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //强制清除app数据
                forceCleanAppData();
            }
        };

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
            mContext.registerReceiver(mMasterClearReceiver, new IntentFilter("com.yuedong.treadmill.MASTER_CLEAR"));
            mContext.registerReceiver(mRecoveryDownloadReceiver, new IntentFilter("com.yuedong.treadmill.REBOOT"));
            mContext.registerReceiver(mClearAppDataReceiver, new IntentFilter("com.yuedong.treadmill.CLEAR_APP_DATA"));
            mContext.registerReceiver(mLogcatOpenReceiver, new IntentFilter("com.yuedong.treadmill.LOGOPT"));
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
            filter.addDataScheme("file");

            mContext.registerReceiver(mMedia_UnmountedReceeiver,filter);
        }

    }

}
