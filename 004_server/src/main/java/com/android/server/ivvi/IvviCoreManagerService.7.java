package com.android.server.ivvi;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.EthernetManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.IIvviCoreManager;
import android.os.IvviCoreTimeSpeedSlope;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Slog;
import com.android.server.Watchdog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public final class IvviCoreManagerService extends IIvviCoreManager.Stub
        implements Watchdog.Monitor {

	private final Context mContext;

	private boolean bootComplete = false;

	private final IvviCoreManagerHandler mHandler;

	private Timer saveResultTimer;

	private Timer targetDistanceTimer;

	private Timer targetKcalTimer;

	private Timer targetTimeTimer;

	private Timer paogramTimer;

	private int currRunningState;

	private boolean stopPauseFlag = false;
	private int stopPauseCount = 0;

	private float currentSpeed;

	private int currentSlope;

	private int currentHeartRate;

	private LongSparseArray<IvviCoreTimeSpeedSlope> timePoint_speed_slope_map = new LongSparseArray<>();

	private double[] runResultArr = null;

	private PackageManager packageManager = null;
	private IvviBluetoothService ivviBluetoothService;
	private IvviCoreSnRegService ivviCoreSnRegService;

	private AudioManager mAudioManager = null;
	private EthernetManager mEthManager;

	private float currentRpm = 0;
	private float currentDrag = 0;

	private boolean isProgramResume = false;

	private int FloatViewByPressBtn = -1;

	private boolean isStartOrResumeClick = false;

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
							runResultArr[16] = (int) targetTask
									- (int) runResultArr[resultIndex];
						} else if (runResultArr != null
								&& runResultArr[resultIndex] >= targetTask) {
							runResultArr[16] = 0;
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
									7, 0);
							msg.setAsynchronous(true);
							mHandler.sendMessageAtTime(msg, 0);

						}

					}

				}, 1000, 1000);
				break;
			default :

				break;
		}

		Message msg = mHandler.obtainMessage(0);
		msg.setAsynchronous(true);
		mHandler.sendMessageAtTime(msg, 0);

		return true;
	}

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
	}

    private final class IvviCoreManagerHandler extends Handler {

		private final BroadcastReceiver mBootCompleteReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, Intent intent) {
                // Grant app-op modes to the bundled apps once boot has completed
                new Thread(new Runnable() {
                    @Override
                    public void run() {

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


				IvviCoreUtils.setBoot_complete(true);

				IvviCoreManagerService.this.bootComplete = true;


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
				SystemProperties.set("ctl.start", "boot_complete");




			}
		};

		private final BroadcastReceiver mMasterClearReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Intent masterIntent = new Intent("android.intent.action.MASTER_CLEAR");
				masterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				masterIntent.putExtra(Intent.EXTRA_REASON, "MasterClearConfirm");
				context.sendBroadcast(masterIntent);
			}
		};

		private final BroadcastReceiver mRecoveryDownloadReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e("tracer ", "ready to reboot");
				SystemProperties.set("sys.powerctl", "reboot,reboot for ota");
			}
		};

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
									String safePath = "'" + logpath.replace("'", "'\\''") + "'";
									String commands = "logcat "
											+ ">" + safePath + "/log"
											+ IvviCoreUtils.getCurrentTime() + ".log";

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

		BroadcastReceiver mTouchReceeiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				Log.e("tracerdhz", "mRelLdReceiver is "+intent.getStringExtra("isrun"));

			}
		};

        BroadcastReceiver mClearAppDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                forceCleanAppData();
            }
        };

		BroadcastReceiver mVolumeControlllReceeiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				mAudioManager.forceVolumeControlStream(AudioManager.STREAM_MUSIC);

			}
		};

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



	};

	private ServiceConnection blueConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName comName, IBinder iBinder) {

			IvviBluetoothService.IvviBluetoothBinder ivviBluetoothBinder = (IvviBluetoothService.IvviBluetoothBinder) iBinder;

			ivviBluetoothService = ivviBluetoothBinder.getIvviBluetoothService();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {

		}
	};

	private ServiceConnection snRegConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName comName, IBinder iBinder) {

			IvviCoreSnRegService.IvviCoreSnRegServiceBinder ivviCoreSnRegServiceBinder = (IvviCoreSnRegService.IvviCoreSnRegServiceBinder) iBinder;

			ivviCoreSnRegService = ivviCoreSnRegServiceBinder.getIvviCoreSnRegService();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {

		}
	};


}
