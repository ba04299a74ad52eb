/*
 * Tracks a running broadcast counter and turns it into a coarse speed level for registered
 * listeners. speedMonitor may be called on any thread and adds or subtracts counts under the
 * object lock. A handler on OPBroadcast.sThread wakes each period and copies the counter into a
 * three-slot sample array; on the fourth tick it averages the samples, maps the average to a
 * ProcessBRSpeedType and notifies listeners when the level differs from the last one. Sampling
 * starts in the constructor and then keeps going by reposting one delayed message per tick.
 */
package com.android.server.am;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;

class OPBRPorcessSpeedMonitor extends OPBroadcast{
	private static final String TAG = "OPBRPorcessSpeedMonitor";
	private static final int MSG_SPEED_SAMPLE = 1;
	private static OPBRPorcessSpeedMonitor sInstance;
	
	/**
	 * Number of readings collected before an average is taken; recordSampleData indexes mSample
	 * with mSampleStep while it is below this value, so it must not exceed the array length.
	 */
	private int mSampleLength = 3;
	private	int mSampleStep = 0;
	private int[] mSample = new int[]{0, 0, 0};
	private int mLastProcessSpeed = 0;
	/**
	 * Net counter shared between speedMonitor callers and the handler thread; every read and write
	 * holds this object's monitor.
	 */
	private int mRealProcessSpeed = 0;
	/**
	 * Set by the first scheduleSampleSpeed so that later calls post nothing; after that only
	 * scheduleSampleSpeedPeriodic drives the loop.
	 */
	private	boolean mHasSample = false;
	private BRSpeedHandler mHandler;
	private HashSet<IBRPorcessSpeedListener> mBRProcessSpeedListeners = new HashSet<IBRPorcessSpeedListener>();
	
	/**
	 * Starts at UNKNOW, which getProcessSpeedType never returns, so the first evaluated average
	 * always notifies listeners.
	 */
	private ProcessBRSpeedType mLastSpeedType = ProcessBRSpeedType.UNKNOW;
	
	public static enum ProcessBRSpeedType {
		UNKNOW (0),
		NORMAL (1),
		SLOW (2) ,
		SLOWER (3),
		SLOWEST (4);
		
		private final int value;
		private ProcessBRSpeedType(int value) {
			this.value   = value;
		}
		
		public final int value() {
			return this.value;
		}
		
		/**
		 * Maps a stored int back to its level; any value outside 0..4 falls back to UNKNOW rather
		 * than throwing.
		 */
		public static ProcessBRSpeedType valueOf(int value) {
			switch(value) {
				case 0:
					return UNKNOW;
				case 1:
					return NORMAL;
				case 2:
					return SLOW;
				case 3:
					return SLOWER;
				case 4:
					return SLOWEST;
			}
			return UNKNOW;
		}
	}
		
	public interface IBRPorcessSpeedListener {
		public void noteSpeedChanged(ProcessBRSpeedType type);
	}
	
	private static class SingletonHoler {
		private static OPBRPorcessSpeedMonitor instance = new OPBRPorcessSpeedMonitor();
	}

	public static OPBRPorcessSpeedMonitor getInstance() {
		return SingletonHoler.instance;
	}
	
	private OPBRPorcessSpeedMonitor() {
		// Reads the static thread's looper, so the singleton must first be reached after
		// OPBroadcast.init has set sThread, or this dereferences null.
		mHandler = new BRSpeedHandler(OPBroadcast.sThread.getLooper());
		scheduleSampleSpeed();// start sampling as soon as the monitor is created
	}
	
	@Override
	public  void speedMonitor(boolean isdequeue, int count) {
		// The lock makes updates from broadcast threads and the read in getCurrentSpeed on the
		// handler thread see one consistent value.
		synchronized(this){
			Slogger.debugTraceBegin("speedMonitor");
			if (isdequeue) {
				mRealProcessSpeed += count;
			} else {
				mRealProcessSpeed -= count;
			}
			Slogger.debug(TAG, " isdequeue = "+isdequeue+ " count = "+count + " mRealProcessSpeed = " + mRealProcessSpeed);
			Slogger.debugTraceEnd();
		}
	}
	
	class BRSpeedHandler extends Handler {
		public BRSpeedHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_SPEED_SAMPLE:
					recordSampleData();
					break;
				default:
					break;
			}
		}
	}
	
	private void recordSampleData(){
		Slogger.debugTraceBegin("recordSampleData");
		// Ticks with step 0, 1 and 2 fill the slots, and the tick with step 3 evaluates and resets
		// the step to 0, so one level decision happens every fourth period.
		if (mSampleStep < mSampleLength) {
			mSample[mSampleStep] = getCurrentSpeed();
			Slogger.debug(TAG, "mSampleStep = " + mSampleStep +
				" mSample[mSampleStep] = " + mSample[mSampleStep]);
			mSampleStep ++;
		} else {
			int curSpeed = getAvgSpeed();
			ProcessBRSpeedType curBrSpeedType = getProcessSpeedType(curSpeed);
			Slogger.debug(TAG, "curSpeed = " + curSpeed + 
				" mLastSpeedType = " + mLastSpeedType + " curBrSpeedType = " + curBrSpeedType);
			if (curBrSpeedType != mLastSpeedType) {
				noteSpeedChanged(curBrSpeedType);
			}
			mLastSpeedType = curBrSpeedType;
			mSampleStep = 0;
		}
		// Reposted on every tick, both while filling and after evaluating, so the loop keeps
		// running once started.
		scheduleSampleSpeedPeriodic();
		Slogger.debugTraceEnd();
	}
	
	private ProcessBRSpeedType getProcessSpeedType(int speed) {
		Slogger.debugTraceBegin("getProcessSpeedType");
		ProcessBRSpeedType speedType = ProcessBRSpeedType.UNKNOW;
		// Thresholds are tested from the highest down with strict greater-than, so a speed equal
		// to a threshold falls to the next lower level, and anything at or below the slow
		// threshold is NORMAL.
		if (speed > OPVIPBroadcastController.getSpeedLoadForSlowest()) {
			speedType = ProcessBRSpeedType.SLOWEST;
		} else if (speed > OPVIPBroadcastController.getSpeedLoadForSlower()) {
			speedType = ProcessBRSpeedType.SLOWER;
		} else if (speed > OPVIPBroadcastController.getSpeedLoadForSlow()) {
			speedType = ProcessBRSpeedType.SLOW;
		} else {
			speedType = ProcessBRSpeedType.NORMAL;
		}
		
		Slogger.debugTraceEnd();
		return speedType;
	}
	
	private int getAvgSpeed() {
		Slogger.debugTraceBegin("getAvgSpeed");
		int totalSpeed = 0;
		for (int i=0; i<mSample.length; i++) {
			Slogger.debug(TAG, " mSample[i] " + mSample[i]);
			totalSpeed += mSample[i];
		}
		Slogger.debugTraceEnd();
		// Integer division truncates: samples 4, 5 and 7 give 16 / 3 = 5.
		return (totalSpeed/mSample.length);
	}
	
	public void scheduleSampleSpeed() {
		Slogger.debug(TAG, "scheduleSampleSpeed mHasSample=" + mHasSample);
		Slogger.debugTraceBegin("scheduleSampleSpeed");
		if (!mHasSample) {
			mHasSample = true;
			Message msg = new Message();
			msg.what = MSG_SPEED_SAMPLE;
			mHandler.sendMessage(msg);
		}
		
		Slogger.debugTraceEnd();
	}
	
	private void scheduleSampleSpeedPeriodic() {
		Slogger.debug(TAG, "scheduleSampleSpeedPeriodic");
		Slogger.debugTraceBegin("scheduleSampleSpeedPeriodic");
		Message msg = new Message();
		msg.what = MSG_SPEED_SAMPLE;
		// Clearing pending sample messages first keeps at most one queued, so the loop stays at
		// one tick per period.
		mHandler.removeMessages(MSG_SPEED_SAMPLE);
		mHandler.sendMessageDelayed(msg, OPVIPBroadcastController.getSpeedLoadForPeriodic());
		Slogger.debugTraceEnd();
	}
	
	private int getCurrentSpeed() {
		synchronized (this) {
			return mRealProcessSpeed;
		}
	}
	
	public void registerListener(IBRPorcessSpeedListener listener) {
		synchronized (mBRProcessSpeedListeners) {
			mBRProcessSpeedListeners.add(listener);
		}
	}
	
	public void unregisterListener(IBRPorcessSpeedListener listener) {
		synchronized (mBRProcessSpeedListeners) {
			mBRProcessSpeedListeners.remove(listener);
		}
	}
	
	private void noteSpeedChanged(ProcessBRSpeedType speedType){
		Slogger.d(TAG, "noteSpeedChanged speedType = " + speedType);
		Slogger.debugTraceBegin("scheduleSampleSpeedPeriodic");
		// Callbacks run on the handler thread while the listener set's lock is held, so register
		// and unregister calls from other threads wait until notification finishes.
		synchronized (mBRProcessSpeedListeners) {
			for (IBRPorcessSpeedListener listener : mBRProcessSpeedListeners) {
				listener.noteSpeedChanged(speedType);
			}
		}
		Slogger.debugTraceEnd();
	}
}
