/*
 * Reports Bluetooth on/off events and how long Bluetooth stays enabled through
 * OpDeviceManagerInjector.preserveAppData, and records airplane-mode switches that happen while
 * the adapter is still on. report() first updates the enable-time tracking and then, unless the
 * reason or package is filtered out, submits an en/rsn/pn event. Enabling starts a timer:
 * mServiceStart is stamped and a daily message is queued on mHandler; each daily message reports a
 * full day and re-arms itself; disabling cancels the message and reports the time since the stamp.
 * The airplane-mode observer writes to the recorder, so setRecorder needs to have been called
 * before such changes arrive.
 */
package com.ixlalor.android.server.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Slog;

import java.util.HashMap;

import net.oneplus.odm.OpDeviceManagerInjector;

class OpBluetoothMonitorServiceOnOff {
    static final String TAG = "OpBluetoothMonitorServiceOnOff";
    static final boolean DBG = true;
    static final boolean VDBG = false;

    private static final String EVENT_PACKAGE_NAME = "bt_of_off_package_name";
    private static final String EVENT_ONOFF_STATUS = "bt_on_off_status";

    private static final String APPID = "YOUR_APP_ID";

    private Context mContext = null;
    private ContentResolver mContentResolver = null;
    private BluetoothAdapter mAdapter = null;

    private OpBluetoothStateRecorder sRecorder = null;

    OpBluetoothMonitorServiceOnOff(Context context) {
        mContext = context;

        mContentResolver = mContext.getContentResolver();
        // On a device without Bluetooth this is null; the observer then treats the state as
        // STATE_OFF.
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        /* register airplane mode changes in here */
        if (mContentResolver != null) {
            String airplaneModeRadios = Settings.Global.getString(mContentResolver, Settings.Global.AIRPLANE_MODE_RADIOS);
            // The observer is registered only when the airplane-mode radio list is unset or
            // includes Bluetooth, that is, when airplane mode is expected to affect Bluetooth.
            if (airplaneModeRadios == null || airplaneModeRadios.contains(Settings.Global.RADIO_BLUETOOTH)) {
                // Passing true also delivers changes to URIs below the AIRPLANE_MODE_ON setting.
                mContentResolver.registerContentObserver(
                        Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON), true, mAirplaneModeObserver);
                Slog.d(TAG, "AirplaneModeObserver registered");
            }
        }
    }

    /* get airplane mode state from setting database */
    private boolean isAirplaneModeOn() {
        // A missing setting falls back to 0 and so counts as off.
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Built without a Handler, so onChange is delivered directly instead of being posted to a
     * looper.
     */
    private final ContentObserver mAirplaneModeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            int st = BluetoothAdapter.STATE_OFF;
            if (mAdapter != null) {
                st = mAdapter.getState();
            }

            // Only a switch into airplane mode while the state is ON or BLE_ON is recorded;
            // leaving airplane mode and every other state record nothing.
            if (isAirplaneModeOn()) {
                if (st == BluetoothAdapter.STATE_BLE_ON) {
                    if (mAdapter != null) {
                        sRecorder.add("Airplane mode - BLE_ON" + ", package: " + mContext.getPackageName());
                    }
                } else if (st == BluetoothAdapter.STATE_ON) {
                    sRecorder.add("Airplane mode - ON" + ", package: " + mContext.getPackageName());
                }
            }
        }
    };

    public void setRecorder(OpBluetoothStateRecorder recorder) {
        sRecorder = recorder;
    }

    /* add to summit on/off info */
    public boolean report(boolean enable, int reason, String packageName) {
        /* report service enable time */
        reportEnableTime(enable);

        // reportEnableTime has already run, so these reasons still affect enabled-time tracking
        // but never produce an on/off event.
        if (reason == 6
                || reason == 8
                || reason == 9) return false;
        if(packageName.equals("com.oem.omelogkit")){
            return false;
	  }
        // The return value is true whenever the injector exists, even if preserveAppData throws,
        // because the exception is caught and only logged.
        OpDeviceManagerInjector mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();
        if (mOpDeviceManagerInjector != null) {
            String en = enable ? "1" : "0";
            String rsn = Integer.toString(reason);
            String pn = packageName;

            // For example, enable true, reason 2 and package "com.x" give {en=1, rsn=2, pn=com.x}.
            HashMap<String, String> values = new HashMap<String, String>();

            values.put("en", en);
            values.put("rsn", rsn);
            values.put("pn",  pn);

            try {
                Slog.d(TAG, "Check Enable Info");
                HashMap<String, String> extraData = new HashMap<String, String>();
                extraData.put("appid", APPID);

                mOpDeviceManagerInjector.preserveAppData(mContext, EVENT_PACKAGE_NAME, values, extraData);
            } catch (Exception e) {
                Slog.e(TAG, "Check Enable Info Fail");
                Slog.e(TAG, String.valueOf(e));
            }

            return true;
        } else {
            return false;
        }

    }

    private static final int MESSAGE_ENABLE_TIME_REPORT = 1;
    /**
     * -1 means no enabled period is being timed.
     */
    private long mServiceStart = -1;
    /**
     * 86,400,000 ms, used both as the report delay and as the reported duration of each full day.
     */
    private static final long ONE_DAY = 1000*60*60*24;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case MESSAGE_ENABLE_TIME_REPORT:
                // mServiceStart is moved to now here, so the report on disable is the time since
                // the last daily report. For example, 30 h enabled gives 86400 at 24 h and then
                // 21600 on disable.
                sendEnableTimeReport(ONE_DAY);
                mServiceStart = SystemClock.elapsedRealtime();

                msg = mHandler.obtainMessage(MESSAGE_ENABLE_TIME_REPORT);
                sendMessageDelayed(msg, ONE_DAY);
                break;
            default:
                Slog.w(TAG, "Unknow msg: " + msg.what);
            }
        }
    };

    public void reportEnableTime(boolean enable) {
        if (enable) {
            // A repeated enable while a daily report is pending is ignored, which keeps the
            // original start stamp.
            if (mHandler.hasMessages(MESSAGE_ENABLE_TIME_REPORT)) return;

            Message msg = mHandler.obtainMessage(MESSAGE_ENABLE_TIME_REPORT);
            mHandler.sendMessageDelayed(msg, ONE_DAY);
            mServiceStart = SystemClock.elapsedRealtime();
        } else {
            if (mHandler.hasMessages(MESSAGE_ENABLE_TIME_REPORT)) {
                mHandler.removeMessages(MESSAGE_ENABLE_TIME_REPORT);
            }

            // A disable with no earlier enable reports nothing. For example, enabled at 1,000 ms
            // and disabled at 61,000 ms gives 60,000 ms, which is reported as 60.
            if (mServiceStart != -1) {
                long time = SystemClock.elapsedRealtime() - mServiceStart;
                sendEnableTimeReport(time);
            }

            // Resetting the stamp stops a second disable from reporting the same period again.
            mServiceStart = -1;
        }

    }

    private void sendEnableTimeReport(long time) {
        OpDeviceManagerInjector mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();

        if (mOpDeviceManagerInjector != null) {
            try {
                Slog.d(TAG, "Check Bluetooth Service Enabled Time info");
                /* original time is millisecond */
                int duration = (int) (time / 1000L);
                HashMap<String, String> values = new HashMap<String, String>();

                values.put("status", String.valueOf(duration));

                HashMap<String, String> extraData = new HashMap<String, String>();
                extraData.put("appid", APPID);

                mOpDeviceManagerInjector.preserveAppData(mContext, EVENT_ONOFF_STATUS, values, extraData);
            } catch (Exception e) {
                Slog.e(TAG, "Check Bluetooth Service Enabled Time info fail");
                Slog.e(TAG, String.valueOf(e));
            }
        }
    }

}
