/*
 * Measures how long a Bluetooth audio session with one remote device lasts and reports the
 * duration, with device details, to the device-manager data service. playStart records the device
 * and a start timestamp. playStop, called for the same address, computes the elapsed seconds,
 * builds a key/value record and passes it to preserveAppData. The call state set through
 * setCallState decides the profile label and is reset to "NONE" on every playStop path, so it
 * applies to one session only.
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

/* Monitor HFP usage time */
class OpBluetoothMonitorHfp {
    static final String TAG = "OpBluetoothMonitorHfp";
    static final boolean DBG = true;
    static final boolean VDBG = false;

    // Service
    private Context mContext;
    private OpDeviceManagerInjector mOpDeviceManagerInjector;

    private static final String APPID_AUDIO = "YOUR_AUDIO_APP_ID";
    private static final String EVENT_USAGE_TIME = "bt_profile_use_time";

    // Check BT usage
    private long mStartTime = 0;
    /**
     * Device of the open session. It is kept after a stop and overwritten by the next playStart.
     */
    private BluetoothDevice mDevice = null;

    private OpBluetoothDevice sDevice = null;
    private String mIsCall = "NONE";
    private String mCodec = "NONE";

    OpBluetoothMonitorHfp(Context context, OpBluetoothDevice device) {
        mContext = context;
        sDevice = device;
    }

    public void setCallState(String state){
        mIsCall = state;
    }

    public void setCodec(String codec){
        mCodec = codec;
    }

    /**
     * A null device leaves any earlier start untouched. A second start overwrites the time, so
     * only the latest start is measured.
     */
    public void playStart(BluetoothDevice device) {
        if (device != null) {
            // Remember start time and device for usage time
            mStartTime = SystemClock.elapsedRealtime();
            mDevice = device;
        }
    }

    /**
     * A stop for a different address leaves the recorded start in place, so a later stop for the
     * recorded device still reports.
     */
    public void playStop(BluetoothDevice device) {
        // Only report when a start was recorded for the same device
        if (device == null || mDevice == null || mStartTime == 0 ) {
            mIsCall = "NONE";
            return;
        }
        if (!mDevice.getAddress().equals(device.getAddress())) {
            mIsCall = "NONE";
            return;
        }

        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
        // duration reflects real elapsed time.
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        mStartTime = 0; // Clear for next record

        mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();
        if (mOpDeviceManagerInjector != null) {
            HashMap<String, String> data = new HashMap<>();
            String addr = device.getAddress();
            // Only the call state "IDLE" is labelled HFP; any other value, including the default
            // "NONE", is labelled MESSAGE.
            if(mIsCall.equals("IDLE"))
                data.put("profile", "HFP");
            else data.put("profile", "MESSAGE");
            // Milliseconds are truncated to whole seconds, e.g. 125400 ms is reported as "125".
            data.put("time", String.format("%d", (int)duration / 1000));
            // Device MAC address which sending the packet.
            String enc = OpBluetoothUtils.addrEncrypt(addr);
            data.put("s", enc);

            // Add device information to data
            data.put("n", device.getName());
            BluetoothClass mClass = device.getBluetoothClass();
            if (mClass != null) data.put("c", "0x" + mClass.toString());
            else data.put("c", "0x0");
            // Return device type, 0: unknown, 1: classic, 2: le, 3: dual
            data.put("t", Integer.toString(device.getType()));
            // Device manu company
            String company = null;
            // The manufacturer comes first from the per-address cache under "oui", then from an
            // OUI lookup on the address. The "a" key is left out when both give null.
            if (sDevice != null) company = sDevice.getCacheValue(addr, "oui");
            if (company == null) {
                OpConnectivityUtils mOpConnectivityUtils = OpConnectivityUtils.getInstance();
                if (mOpConnectivityUtils != null) company = mOpConnectivityUtils.ouiToString(addr);
            }
            if (company != null) data.put("a", company);
            // Device type, CAR
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                // mDevice has the same address as device at this point, because the check above
                // returned on a mismatch.
                if (OpBluetoothCarkitIdentification.isCarkit(mDevice))
                    data.put("model", "CAR");
                else
                    data.put("model", "NONE");
            }
            // Codec
            if (sDevice != null) {
                String codec = sDevice.getCacheValue(addr, "hfp_codec");
                if (codec != null)
                    data.put("codec", codec);
            }

            try {
                Slog.d(TAG, "Check HFP Usage Time");

                HashMap<String, String> extraData = new HashMap<>();
                extraData.put("appid", APPID_AUDIO);

                mOpDeviceManagerInjector.preserveAppData(mContext,
                                                         EVENT_USAGE_TIME,
                                                         data, extraData);
            } catch (Exception e) {
                Slog.e(TAG, "Check HFP Usage Time Fail");
                Slog.e(TAG, String.valueOf(e));
            }
        }


        // Reset after a report too, so the next session needs a fresh setCallState to be labelled
        // HFP.
        mIsCall = "NONE";
    }
}
