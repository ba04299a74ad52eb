/*
 * Samples system CPU load on the shared broadcast handler thread and reports when its level band
 * changes. init posts the first sample message once. After that, each tick either reads the load
 * through OpDebug into the one-slot sample array or, on the next tick, compares the band of that
 * reading with the band of the previous evaluated value and notifies listeners on a change. Every
 * tick reposts itself with the controller's periodic delay, so a decision happens every second
 * period. The constructor takes OPBroadcast.sThread's looper, so the singleton must only be
 * reached after OPBroadcast.init has created that thread.
 */
package com.android.server.am;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.OpDebug;

import java.util.HashSet;

class OPSystemCpuLoadMonitor  extends OPBroadcast{
		private static final String TAG = "OPSystemCpuLoadMonitor";
		private static final int MSG_LOAD_SAMPLE = 1;
		
		/**
		 * With one slot, step 0 records and step 1 evaluates, so the average is just the single
		 * reading.
		 */
		private int mSampleLength = 1;
		private	int mSampleStep = 0;
		private int[] mSample = new int[]{0};
		/**
		 * Holds the raw last evaluated load, not its band; it starts at 0, so the first evaluation
		 * compares against whatever band 0 maps to.
		 */
		private int mLastCpuLoad = 0;
		private int mCurCpuLoad = 0;
		/**
		 * Set by the first scheduleSample so that repeated init calls post no extra message; the
		 * periodic reposting keeps the loop alive afterwards.
		 */
		private	boolean mHasSample = false;
		private SystemLoadHandler mHandler;
		private HashSet<ISystemLoadListener> mLoadListeners = new HashSet<ISystemLoadListener>();
		private static final int SYSTEM_LOAD_LOW = 1;
        private static final int SYSTEM_LOAD_MEDIUM = 2;
        private static final int SYSTEM_LOAD_HIGH = 3;
        private static final int SYSTEM_LOAD_VERY_HIGH = 4;
		
		public static enum SystemLoadType {
			UNKNOW (0),
			LOW (1),
			MEDIMU (2),
			HIGH (3),
			VERYHIGH (4);
			private final int value;
			private SystemLoadType(int value) {
				this.value   = value;
			}
			
			public final int value() {
				return this.value;
			}
			
			public static SystemLoadType valueOf(int value) {
				switch(value) {
					case 0:
						return UNKNOW;
					case 1:
						return LOW;
					case 2:
						return MEDIMU;
					case 3:
						return HIGH;
					case 4:
						return VERYHIGH;
				}
				return UNKNOW;
			}
		}
			
		public interface ISystemLoadListener {
			public void noteSystemLoadChanged(SystemLoadType type);
		}
		
		private static class SingletonHoler {
			private static OPSystemCpuLoadMonitor instance = new OPSystemCpuLoadMonitor();
		}

		public static OPSystemCpuLoadMonitor getInstance() {
			return SingletonHoler.instance;
		}
		
		private OPSystemCpuLoadMonitor() {
			// Reads the static thread's looper, so construction needs OPBroadcast.init to have set
			// sThread.
			mHandler = new SystemLoadHandler(OPBroadcast.sThread.getLooper());
		}
		
		@Override
		public void init() {
			Slogger.i(TAG, "OPSystemCpuLoadMonitor init");
			// Calls the singleton explicitly; this override replaces OPBroadcast.init, so it
			// neither creates the thread nor starts another monitor.
			OPSystemCpuLoadMonitor.getInstance().scheduleSample();// start periodic CPU load sampling
		}
		
		class SystemLoadHandler extends Handler {
			public SystemLoadHandler(Looper looper) {
				super(looper);
			}
			
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case MSG_LOAD_SAMPLE:
						recordSampleData();
						break;
					default:
						break;
				}
			}
		}
		
		private void recordSampleData(){
			Slogger.debugTraceBegin("recordSampleData2");
			if (mSampleStep < mSampleLength) {
				mSample[mSampleStep] = getCurrentCpuLoad();
				Slogger.debug(TAG, "mSampleStep = " + mSampleStep +
					" mSample[mSampleStep] = " + mSample[mSampleStep]);
				mSampleStep ++;
			} else {
				int curSystemLoad = getAvgSystemLoad();
				Slogger.debug(TAG, "curSystemLoad = " + curSystemLoad + 
					" mLastCpuLoad = " + mLastCpuLoad );
				// Bands are recomputed for both values on each evaluation rather than stored, so a
				// raw load change that stays within one band sends no notification.
				if (getSystemLoadType(curSystemLoad) != getSystemLoadType(mLastCpuLoad)) {
					noteSystemLoadChanged(getSystemLoadType(curSystemLoad));
				}
				// Stored after the comparison so the next evaluation compares against this
				// reading.
				mLastCpuLoad = curSystemLoad;
				mSampleStep = 0;
			}
			scheduleSamplePeriodic();
			Slogger.debugTraceEnd();
		}
		
		private SystemLoadType getSystemLoadType(int systemload) {
			Slogger.debugTraceBegin("getSystemLoadType");
			SystemLoadType loadType = SystemLoadType.UNKNOW;
			// Thresholds are tested from the highest band down with strict greater-than, so a load
			// equal to the medium threshold is LOW, and UNKNOW is never returned.
			if (systemload > OPVIPBroadcastController.getCpuLoadForVeryHigh()) {
				loadType = SystemLoadType.VERYHIGH;
			} else if (systemload > OPVIPBroadcastController.getCpuLoadForHigh()) {
				loadType = SystemLoadType.HIGH;
			} else if (systemload > OPVIPBroadcastController.getCpuLoadForMedium()) {
				loadType = SystemLoadType.MEDIMU;
			} else {
				loadType = SystemLoadType.LOW;
			}
			
			Slogger.debugTraceEnd();
			return loadType;
		}
		
		private int getAvgSystemLoad() {
			Slogger.debugTraceBegin("getAvgSystemLoad");
			int totalLoad = 0;
			for (int i=0; i<mSample.length; i++) {
				totalLoad += mSample[i];
			}
			Slogger.debugTraceEnd();
			// With a one-element array this returns the sole sample unchanged; integer division
			// would truncate only if more slots were used.
			return (totalLoad/mSample.length);
		}
		
		public void scheduleSample() {
			Slogger.debug(TAG, "scheduleSample mHasSample=" + mHasSample+ this);
			Slogger.debugTraceBegin("scheduleSample");
			if (!mHasSample) {
				mHasSample = true;
				Message msg = new Message();
				msg.what = MSG_LOAD_SAMPLE;
				mHandler.sendMessage(msg);
			}
			
			Slogger.debugTraceEnd();
		}
		
		private void scheduleSamplePeriodic() {
			Slogger.debug(TAG, "scheduleSamplePeriodic mHasSample="+mHasSample);
			Slogger.debugTraceBegin("scheduleSamplePeriodic");
			Message msg = new Message();
			msg.what = MSG_LOAD_SAMPLE;
			// Clearing pending messages keeps one queued at a time. The delay reuses the same
			// periodic setting as the speed monitor, so both loops tick at the same rate.
			mHandler.removeMessages(MSG_LOAD_SAMPLE);
			mHandler.sendMessageDelayed(msg, OPVIPBroadcastController.getSpeedLoadForPeriodic());
			Slogger.debugTraceEnd();
		}
		
		private static int getCurrentCpuLoad() {
			Slogger.debugTraceBegin("getCurrentCpuLoad");
			// If the native read fails, the result is the controller's low threshold value rather
			// than zero.
			int load = OPVIPBroadcastController.getCpuLoadForLow();
			try{
				load =  OpDebug.getCurrentCpuLoad();
			} catch(Exception e) {
				Slogger.e(TAG, "getCurrentCpuLoad error, maybe library libop_os_debug.so not found");
			} finally{
				Slogger.debugTraceEnd();
				// Because the return sits in finally, any throwable from the native call is
				// discarded, including Errors the catch does not match, and the fallback load is
				// returned.
				return load;
			}
		}
		
		public void registerListener(ISystemLoadListener listener) {
			synchronized (mLoadListeners) {
				mLoadListeners.add(listener);
			}
		}
		
		public void unregisterListener(ISystemLoadListener listener) {
			synchronized (mLoadListeners) {
				mLoadListeners.remove(listener);
			}
		}
		
		private void noteSystemLoadChanged(SystemLoadType loadType){
			Slogger.debug(TAG, "noteSystemLoadChanged loadType = " + loadType);
			Slogger.debugTraceBegin("noteSystemLoadChanged");
			// Callbacks run on the handler thread under the listener lock, so concurrent register
			// and unregister calls wait until they finish.
			synchronized (mLoadListeners) {
				for (ISystemLoadListener listener : mLoadListeners) {
					listener.noteSystemLoadChanged(loadType);
				}
			}
			Slogger.debugTraceEnd();
		}
}
