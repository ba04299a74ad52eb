/*
 * Limits sensor access for apps named in online config lists, reacting to device idle changes and
 * to apps moving on and off the foreground. Broadcasts and foreground-change callbacks only post
 * messages to a handler on the shared background thread, and all sensor-access changes are made
 * there, one at a time. Each message code packs a uid and an action into one int. The two package
 * lists start empty and are filled about 60 seconds after construction, so idle and foreground
 * events before then change nothing.
 */
package com.android.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.OpSensorManager;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;
import com.android.server.am.AppRecordManager;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.PrintWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnePlusSensorManager implements OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {
	public static boolean debug = Build.IS_DEBUGGABLE;
	static final String TAG = "OnePlusSensorManager";
	static final String ONLINECONFIG_PROJECT_NAME = "OnePlusSensorManager";

	private Context mContext;
	private MyHandler mHandler;
	private SensorManager mSensorManager;
	private PowerManager mPowerManager;
	private PackageManager pm;
	private ConfigObserver mConfigObserver;

	/**
	 * Packages from the config entry "disable_sensor_after_light_idle"; their uids lose sensor
	 * access when light or deep idle starts and regain it when idle ends.
	 */
	private ArrayList<String> lightIdleList;
	/**
	 * Packages from the config entry "disable_sensor_background"; each loses sensor access
	 * PERIOD_MILLIS after leaving the foreground and regains it as soon as it returns.
	 */
	private ArrayList<String> backgroundList;

	/**
	 * period: how long can continuously get sensor data;
	 */
	private static final long PERIOD_MILLIS = 3 * 60 * 1000;

	/**
	 * Every message's what is composeMsg(uid, code): the last two decimal digits hold the code and
	 * the rest holds the uid, which is 0 for the list-wide and config messages.
	 */
	private class MyHandler extends Handler {
		public static final int MSG_LIGHT_IDLE = 1;

		public static final int MSG_LEAVE_DEEP_IDLE = 3;

		public static final int MSG_SET_SENSOR_ACCESS_DENY = 4;

		public static final int MSG_SET_SENSOR_ACCESS_ALLOW = 5;
		/* add APIs to get online config. */
		public static final int GET_ONLINECONFIG = 6;
		/* delay 60s to read online config. */
		public static final int ONLINE_CONFIG_DELAY = 60000;

		/**
		 * Shared scratch value, overwritten by each case; it is only touched on this handler's
		 * thread.
		 */
		int uid;

		MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = computeWhat(msg.what);
			if (debug)
				Slog.d(TAG, "msg.what:" + msg.what);
			switch (what) {
				case MSG_LIGHT_IDLE:
					for (int i = 0; i < lightIdleList.size(); i++) {
						uid = AppRecordManager
								.getUidFromPackageName(lightIdleList.get(i));
						if (debug)
							Slog.d(TAG,
									"AppRecordManager.getUidState(" + uid
											+ "):"
											+ AppRecordManager.getUidState(uid));
						// A uid of -1 means the package name did not resolve, so it is skipped;
						// only uids whose state reads 1 are changed.
						if (uid != -1
								&& AppRecordManager.getUidState(uid) == 1) {
							OpSensorManager.setSensorAccessState(mSensorManager, uid, false);
						}
					}
					break;
				case MSG_LEAVE_DEEP_IDLE:
					for (int i = 0; i < lightIdleList.size(); i++) {
						uid = AppRecordManager
								.getUidFromPackageName(lightIdleList.get(i));
						if (debug)
							Slog.d(TAG,
									"AppRecordManager.getUidState(" + uid
											+ "):"
											+ AppRecordManager.getUidState(uid));
						// Same filter as the idle-entry pass, so access is only given back to uids
						// that still report state 1.
						if (uid != -1
								&& AppRecordManager.getUidState(uid) == 1) {
							OpSensorManager.setSensorAccessState(mSensorManager, uid, true);
						}
					}
					break;
				case MSG_SET_SENSOR_ACCESS_DENY:
					// Decodes the uid packed into msg.what, e.g. 1012304 / 100 = 10123.
					uid = computeUid(msg.what);
					if (AppRecordManager.getUidState(uid) == 1) {
						OpSensorManager.setSensorAccessState(mSensorManager, uid, false);
					}
					break;
				case MSG_SET_SENSOR_ACCESS_ALLOW:
					uid = computeUid(msg.what);
					// Allow is applied without the state check, so a uid is not left denied when
					// its state has changed since the deny.
					OpSensorManager.setSensorAccessState(mSensorManager, uid, true);
					break;
				case GET_ONLINECONFIG:
					// The observer calls ConfigUpdater on later config changes; grabConfig below
					// loads the current values once right away.
					mConfigObserver = new ConfigObserver(mContext,
							mHandler,
							new ConfigUpdater(),
							ONLINECONFIG_PROJECT_NAME);
					mConfigObserver.register();

					ConfigGrabber configGrabber = new ConfigGrabber(mContext,
							ONLINECONFIG_PROJECT_NAME);
					resolveConfigFromJSON(configGrabber.grabConfig());
					break;

				default:
					break;

			}
		}
	}

	@Override
	public void frontPackageChanged(String Name, int uid, int pid,
			String lName, int luid, int lpid) {

		if (debug)
			Slog.d(TAG, "change " + Name + " to " + lName + " from TOP");

		// The same uid on both sides means nothing really changed, so no access is altered.
		if (uid != luid) {
			if (backgroundList.contains(Name) &&
					AppRecordManager.getUidState(uid) == 1) {
				// Because the uid is encoded in what, this cancels only this uid's pending delayed
				// deny and leaves other apps' denies queued.
				mHandler.removeMessages(composeMsg(uid,
						MyHandler.MSG_SET_SENSOR_ACCESS_DENY));
				Message msg = mHandler.obtainMessage(composeMsg(uid,
						MyHandler.MSG_SET_SENSOR_ACCESS_ALLOW));
				mHandler.sendMessage(msg);
				if (debug)
					Slog.d(TAG, Name + " set sensor access allow");
			}
			if (backgroundList.contains(lName) &&
					AppRecordManager.getUidState(luid) == 1) {
				Message msg = mHandler.obtainMessage(composeMsg(luid,
						MyHandler.MSG_SET_SENSOR_ACCESS_DENY));
				// The app leaving keeps sensor access for PERIOD_MILLIS (3 minutes); returning
				// within that window cancels the deny above.
				mHandler.sendMessageDelayed(msg, PERIOD_MILLIS);
				if (debug)
					Slog.d(TAG, lName + " set sensor access deny");
			}
		}
	}

	/**
	 * Example: uid 10123 with code 4 gives 10123 * 100 + 4 = 1012304; computeWhat returns 4 and
	 * computeUid returns 10123.
	 */
	private static int composeMsg(int uid, int what) {
		return uid * 100 + what;
	}

	private int computeUid(int msg) {
		return msg / 100;
	}

	private int computeWhat(int msg) {
		return msg % 100;
	}

	public OnePlusSensorManager(
			Context context,
			SensorManager sManager,
			PowerManager pManager) {
		mContext = context;
		mHandler = new MyHandler(BackgroundThread.getHandler().getLooper());
		mSensorManager = sManager;
		mPowerManager = pManager;
		pm = mContext.getPackageManager();
		init();
	}

	private void init() {
		lightIdleList = new ArrayList<String>();
		backgroundList = new ArrayList<String>();

		// Uid 0 is just a placeholder; the config read is delayed ONLINE_CONFIG_DELAY (60000 ms).
		Message msg = mHandler.obtainMessage(composeMsg(0,
				MyHandler.GET_ONLINECONFIG));
		mHandler.sendMessageDelayed(msg, MyHandler.ONLINE_CONFIG_DELAY);

		registerReceiver();
		// Listener callbacks can arrive before the config is read; with empty lists they do
		// nothing.
		OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);
	}

	private class ConfigUpdater implements ConfigObserver.ConfigUpdater {
		@Override
		public void updateConfig(JSONArray config) {
			resolveConfigFromJSON(config);
		}
	}

	/**
	 * Each array entry is checked against both list names, so a later entry with the same name
	 * replaces an earlier one; a failure reading an entry stops the remaining entries, while a bad
	 * name or value inside an entry is caught per list.
	 */
	private void resolveConfigFromJSON(JSONArray configList) {
		if (configList == null) {
			Slog.w(TAG, "[OnlineConfig] configList == null");
			return;
		}
		try {
			for (int i = 0; i < configList.length(); i++) {
				JSONObject config = configList.getJSONObject(i);
				reflashOnlienConfigSets(config,
						"disable_sensor_after_light_idle", lightIdleList);
				reflashOnlienConfigSets(config,
						"disable_sensor_background", backgroundList);
			}
		} catch(Exception e) {
			Slog.e(TAG, "[OnlineConfig] resolve config from JSON, error message: " + e);
		}
	}

	private void reflashOnlienConfigSets(JSONObject config, String name, ArrayList<String> list) {
		try {
			// Entries without a matching "name" leave the list untouched; a match clears and
			// refills it, so an empty "value" array empties the list.
			if (config.getString("name").equals(name)) {
				JSONArray jsonArray = config.getJSONArray("value");
				synchronized(list) {
					list.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						list.add(jsonArray.getString(i));
					}
					Slog.v(TAG, name + ":" + list);
				}
			}
		} catch(Exception e) {
			Slog.e(TAG, "[OnlineConfig] resolve config from JSON, error message: " + e);
		}
	}

	void dump(PrintWriter pw) {
		pw.println("**** OnePlusSensorManager ****");
		pw.println("lightIdleList=" + lightIdleList);
		pw.println("backgroundList=" + backgroundList);
	}

	private void registerReceiver() {
		IntentFilter generalFilter = new IntentFilter();
		generalFilter.setPriority(Integer.MAX_VALUE);
		generalFilter.addAction("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED");
		generalFilter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
		mContext.registerReceiver(mGeneralReceiver, generalFilter);
	}

	private BroadcastReceiver mGeneralReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED".equals(action)) {
				boolean lightIdleState = intent.getBooleanExtra("LightIdle_Status", false);
				if (lightIdleState) {
					mHandler.obtainMessage(OnePlusSensorManager.composeMsg(0,
							MyHandler.MSG_LIGHT_IDLE)).sendToTarget();
				} else if(!mPowerManager.isDeviceIdleMode()) {
					mHandler.obtainMessage(OnePlusSensorManager.composeMsg(0,
							MyHandler.MSG_LEAVE_DEEP_IDLE)).sendToTarget();
				}
			} else if ("android.os.action.DEVICE_IDLE_MODE_CHANGED".equals(action)) {
				// Entering deep idle reuses the light-idle deny pass; leaving it restores access.
				if (mPowerManager.isDeviceIdleMode()) {
					mHandler.obtainMessage(OnePlusSensorManager.composeMsg(0,
							MyHandler.MSG_LIGHT_IDLE)).sendToTarget();
				} else {
					mHandler.obtainMessage(OnePlusSensorManager.composeMsg(0,
							MyHandler.MSG_LEAVE_DEEP_IDLE)).sendToTarget();
				}
			}
		}
	};
}
