/*
 * Times one A2DP playback session at a time and reports sessions of 10 seconds or more. playStart
 * records the start time and the device. playStop for the same address computes the elapsed time
 * and clears the start. For a long enough session it gathers device details (encrypted address,
 * name, class, type, vendor, car-kit flag and cached codecs), partly from the shared
 * OpBluetoothDevice cache, and hands them to OpDeviceManagerInjector.preserveAppData. A second
 * playStart before playStop replaces the session in progress.
 */
package com.ixlalor.android.server.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;
import android.util.Slog;

import com.ixlalor.android.connectivity.OpConnectivityUtils;
import com.ixlalor.android.server.OpBluetoothCarkitIdentification;

import java.util.HashMap;

import net.oneplus.odm.OpDeviceManagerInjector;

class OpBluetoothMonitorA2dp {
    final static String TAG = "OpBluetoothMonitorA2dp";
    final static boolean DBG = true;
    final static boolean VDBG = false;

    /**
     * Sent as the "appid" entry of the extra data with each report.
     */
    private static final String APPID_AUDIO = "YOUR_APP_ID";
    private static final String EVENT_USAGE_TIME = "bt_profile_use_time";

    /**
     * 0 means no session is in progress; playStop returns early while it is 0.
     */
    private long mPlayStartTime = 0;
    private BluetoothDevice mDevice = null;
    private OpBluetoothDevice sDevice = null;
    private OpDeviceManagerInjector mOpDeviceManagerInjector;

    private Context mContext;

    OpBluetoothMonitorA2dp(Context context, OpBluetoothDevice device) {
        mContext = context;
        sDevice = device;
    }

    public void playStart(BluetoothDevice device) {
        if (device == null) return;

        // elapsedRealtime counts from boot and keeps running through sleep, so the measured time
        // includes time spent asleep.
        mPlayStartTime = SystemClock.elapsedRealtime();
        mDevice = device;
    }

    public void playStop(BluetoothDevice device) {
        if (device == null || mDevice == null || mPlayStartTime == 0)
            return;

        // A stop for a different device is ignored, and the current session stays open.
        if (!mDevice.getAddress().equals(device.getAddress()))
            return;

        long playUseTime = SystemClock.elapsedRealtime() - mPlayStartTime;
        // Cleared before the length check, so a short session also ends. For example, 9,500 ms is
        // dropped without a report.
        mPlayStartTime = 0;

        /* Just Log Play Time over 10s. */
        if (playUseTime < 10 * 1000) return;

        mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();
        if (mOpDeviceManagerInjector == null) return;

        HashMap<String, String> data = new HashMap<>();
        String addr = device.getAddress();

        data.put("profile", "A2DP");
        // Whole seconds, rounded down: 65,400 ms is reported as "65".
        data.put("time", String.format("%d", (int)playUseTime/1000));
        String enc = OpBluetoothUtils.addrEncrypt(addr);
        data.put("s", enc);
        data.put("n", device.getName());
        BluetoothClass mClass = device.getBluetoothClass();
        if (mClass != null) {
            data.put("c", "0x" + mClass.toString());
        } else {
            data.put("c", "0x0");
        }
        data.put("t", Integer.toString(device.getType()));
        String company = null;
        if (sDevice != null) {
            // A cached "oui" value is preferred, with a lookup from the address as the fallback;
            // "a" is left out when both give null.
            company = sDevice.getCacheValue(addr, "oui");
        }
        if (company == null) {
            OpConnectivityUtils mOpConnectivityUtils = OpConnectivityUtils.getInstance();
            if (mOpConnectivityUtils != null) {
                company = mOpConnectivityUtils.ouiToString(addr);
            }
        }
        if (company != null) {
            data.put("a", company);
        }
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            // Checked on mDevice, which has the same address as device after the check above.
            if (OpBluetoothCarkitIdentification.isCarkit(mDevice)) {
                data.put("model", "CAR");
            } else {
                data.put("model", "NONE");
            }
        }

        if (sDevice != null) {
            String codec = sDevice.getCacheValue(addr, "codec");
            // The codec values can be null when nothing is cached, and the HashMap keeps those
            // null entries.
            data.put("codec", codec);
            String remote_codec = sDevice.getCacheValue(addr, "remote codec");
            data.put("remote_codec", remote_codec);
        }

        try {
            Slog.d(TAG, "Check A2DP Usage Time");
            HashMap<String, String> extraData = new HashMap<>();
            extraData.put("appid", APPID_AUDIO);
            // Any exception from reporting is logged and swallowed, so playStop never throws from
            // here.
            mOpDeviceManagerInjector.preserveAppData(mContext, EVENT_USAGE_TIME, data, extraData);
        } catch (Exception e) {
            Slog.e(TAG, "Check A2DP Usage Time Fail");
            Slog.e(TAG, String.valueOf(e));
        }

        return;
    }
}
