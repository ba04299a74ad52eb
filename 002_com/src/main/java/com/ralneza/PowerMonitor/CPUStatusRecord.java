/*
 * Logs CPU information as lines appended to the device-status file. Registering builds sysfs
 * frequency paths for core 0 (mBigPath) and the highest-numbered core (mLittlePath). It then posts
 * a one-shot task that writes the cluster count as "time,CC,n|". It also starts a task that
 * re-runs every 10 s and writes "time,CF," plus min, max and current frequency for both cores
 * divided by 1000, but only on its first run or after more than 180 s. Both tasks run on one
 * Handler and share mLastRecordTime; unregistering removes both.
 */
package com.ralneza.PowerMonitor;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.internal.os.PowerProfile;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

public class CPUStatusRecord implements iRecord {
	private static final String TAG = "CPUStatusRecord";
    private static final boolean DBG = PwlConst.DEBUG.DBG;

	private CPUPath mBigPath, mLittlePath;
    private PowerProfile mPowerProfile;
    private LogThread mUpdateCPUFreqWhenPeriod;
    private static final long CPU_PERIOD = 10000;
    /**
     * Zero means nothing has been written yet; registerReceiver resets it, so the first poll after
     * registering always writes.
     */
    private long mLastRecordTime;
    /**
     * Bound to the looper of the constructing thread; both tasks are posted here, so
     * mLastRecordTime is only touched on that thread.
     */
    private Handler mHandler = new Handler();

	public CPUStatusRecord(Context context) {
		mPowerProfile = new PowerProfile(context);
		mUpdateCPUFreqWhenPeriod = new LogThread(
					mHandler, (int)CPU_PERIOD, context);
	}

	@Override
	public void registerReceiver(Context context) {
		int coreNum;

        mLastRecordTime = 0L;
		coreNum = Runtime.getRuntime().availableProcessors();
        Log.i(TAG, "coreNum=" + coreNum);
		// With 8 cores the paths point at cpu0 and cpu7; if no core is reported, nothing is posted
		// and the paths stay null.
		if (coreNum > 0) {
			mBigPath = new CPUPath(0);
			mLittlePath = new CPUPath(coreNum - 1);
			Log.i(TAG, "mBigPath=" + mBigPath);
			Log.i(TAG, "mLittlePath=" + mLittlePath);
            mHandler.post(mCPUClusterRunnable);
            mHandler.post(mUpdateCPUFreqWhenPeriod);
		}
	}

	@Override
	public void unregisterReceiver(Context context) {
        // Removing the pending post stops the polling task, because it only reposts itself from
        // inside run.
        mHandler.removeCallbacks(mCPUClusterRunnable);
        mHandler.removeCallbacks(mUpdateCPUFreqWhenPeriod);
	}

	private static class CPUPath {
		private static final String MIN_FREQ_PATH = "/sys/devices/system/cpu/cpu%d/cpufreq/scaling_min_freq";
		private static final String MAX_FREQ_PATH = "/sys/devices/system/cpu/cpu%d/cpufreq/scaling_max_freq";
		private static final String CURR_FREQ_PATH = "/sys/devices/system/cpu/cpu%d/cpufreq/scaling_cur_freq";

		public String mMinFreqPath, mMaxFreqPath, mCurrentFreqPath;
		public int mCore;

		/**
		 * For core 3, this gives root + "/sys/devices/system/cpu/cpu3/cpufreq/scaling_cur_freq".
		 */
		public CPUPath(int core) {
			String root = System.getProperty("program.root", "");
			mMinFreqPath = root + String.format(MIN_FREQ_PATH, core);
			mMaxFreqPath = root + String.format(MAX_FREQ_PATH, core);
			mCurrentFreqPath = root + String.format(CURR_FREQ_PATH, core);
			mCore = core;
		}
		
		public String getCurrFreq() {
			return DeviceFiles.getStringValueByFile(mCurrentFreqPath);
		}

		public String getMaxFreq() {
			return DeviceFiles.getStringValueByFile(mMaxFreqPath);
		}
		
		public String getMinFreq() {
			return DeviceFiles.getStringValueByFile(mMinFreqPath);
		}

		@Override
		public String toString() {
			return "mCore=" + mCore +
					",mMinFreqPath=" + mMinFreqPath +
					",mMaxFreqPath=" + mMaxFreqPath +
					",mCurrentFreqPath=" + mCurrentFreqPath;
		}
	}
	
	private class LogThread implements Runnable {
		private int period;
		private Handler handler;

		private Context ctx;

		public LogThread(Handler handler, int period, Context ctx) {
			this.period = period;
			this.handler = handler;
			this.ctx= ctx;
		}

		/**
		 * Integer division drops the remainder: "1804800" becomes "1804"; non-numeric text throws
		 * and is caught in run.
		 */
		private String getMegaFormat(String source) {
			return String.valueOf(Integer.valueOf(source) / 1000);
		}

		private void writeToFile(String minB, String maxB, String currB,
                                 String minL, String maxL, String currL) {
            String time = DeviceFiles.getTimeString();
			String data = time + "," +
					"CF" + "," +
					getMegaFormat(minB) + "," +
					getMegaFormat(maxB) + "," +
					getMegaFormat(currB) + "," +
					getMegaFormat(minL) + "," +
					getMegaFormat(maxL) + "," +
					getMegaFormat(currL) + "|";
            if(DBG) {
                Log.i(TAG, "LogThread=" + data);
            }
			PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/",
					PwlConst.FILENAME.DEVICE_STATUS_NAME, true, data);
		}
		
		@Override
		public void run() {
			try {
                long now = System.currentTimeMillis();
                long diff = now - mLastRecordTime;
                if(DBG) {
                    Log.i(TAG, "mLastRecordTime=" + mLastRecordTime + ",now=" + now + ",diff=" + diff);
                }
                // Polled every 10 s, a write at time t is followed by the next at the first poll
                // where diff exceeds 180000, about 190 s later.
                if (mLastRecordTime == 0 || diff > 180000L) {
                    writeToFile(mBigPath.getMinFreq(),mBigPath.getMaxFreq(),
                            mBigPath.getCurrFreq(),mLittlePath.getMinFreq(),
                            mLittlePath.getMaxFreq(),mLittlePath.getCurrFreq());
                    mLastRecordTime = now;
                }
			} catch (Exception e) {
                e.printStackTrace();
			}
            // Reposted outside the try, so a failed read or write does not stop the cycle.
            handler.postDelayed(this, period);
		}
	}

    /**
     * Runs once per registerReceiver, because it never reposts itself.
     */
    private Runnable mCPUClusterRunnable = new Runnable(){
        private int getNumOfCluster() {
            return mPowerProfile.getNumCpuClusters();
        }

        private void writeToFile(int numCluster) {
            String time = DeviceFiles.getTimeString();
            String data = time + "," +
                    "CC" + "," +
                    String.valueOf(numCluster) + "|";
            if(DBG) {
                Log.i(TAG, "mCPUClusterRunnable=" + data);
            }
            PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/",
                    PwlConst.FILENAME.DEVICE_STATUS_NAME, true, data);
        }

        @Override
        public void run() {
            try {
                writeToFile(getNumOfCluster());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
