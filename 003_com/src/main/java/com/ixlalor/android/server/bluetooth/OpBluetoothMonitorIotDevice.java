/*
 * Holds one IoT diagnostic report about a remote Bluetooth device and sends it to the
 * device-manager data service five minutes after it arrives. reportIot copies the caller's link
 * and error values into fields and queues a delayed MESSAGE_READY on the Handler. When the message
 * fires, the handler turns those fields into a key/value record and passes it to preserveAppData.
 * While a report is pending, further reportIot calls are dropped, so the fields cannot change
 * between queuing and sending, and the first report in each window is the one sent.
 */
package com.ixlalor.android.server.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Slog;

import com.ixlalor.android.server.OpBluetoothCarkitIdentification;

import java.util.HashMap;

import net.oneplus.odm.OpDeviceManagerInjector;

/* Monitor iot device and sending data */
class OpBluetoothMonitorIotDevice {
    static final String TAG = "OpBluetoothMonitorIotDevice";
    static final boolean DBG = true;

    // Service
    private Context mContext;
    private OpBluetoothStateRecorder sRecorder;
    private OpDeviceManagerInjector mOpDeviceManagerInjector;

    private static final String OP_APPID = "YOUR_BLUETOOTH_APP_ID";
    private static final String OP_EVENT_NAME = "bt_iot_device_broadcast";

    private static final int MESSAGE_READY = 1;
    /**
     * 5 * 60 * 1000 = 300000 ms. This is the send delay and also the window in which later reports
     * are dropped.
     */
    private static final int DELAY = 5*60*1000;

    /**
     * The info fields hold the last accepted report. reportIot writes them only while no send is
     * pending, and the handler reads them when MESSAGE_READY fires.
     */
    private String infoDevName = "";
    private int infoDevClass = 0;
    private int infoErrType = 0;
    private int infoErrCode = 0;
    private int infoErrMask = 0;
    private int infoLmpVer = 0;
    private int infoLmpSubVer = 0;
    private String infoManu = "";
    private int infoPwrLv = 0;
    private int infoRssi = 0;
    private int infoLinkQuality = 0;
    private int infoGlitchCnt = 0;
    private BluetoothDevice infoDevice = null;

    OpBluetoothMonitorIotDevice(Context context) {
        mContext = context;
    }

    /**
     * Bound to the Looper of the thread that constructs this object, so the delayed send runs on
     * that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Slog.d(TAG, "handlMessage, msg.what: " + msg.what + ", msg.obj: " + msg.obj);
            switch (msg.what) {
                case MESSAGE_READY: {
                    // The injector is looked up at send time. If it is null, the queued report is
                    // discarded without a log line.
                    mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();
                    if (mOpDeviceManagerInjector != null) {
                        HashMap<String, String> data = new HashMap<>();
                        data.put("name", infoDevName);
                        // The class is written in hex with a "0x" prefix, e.g. 0x1f00 gives
                        // "0x1f00"; a negative class prints as eight hex digits in two's
                        // complement.
                        data.put("class", "0x" + Integer.toHexString(infoDevClass));
                        data.put("error_type", Integer.toString(infoErrType));
                        data.put("error_code", Integer.toString(infoErrCode));
                        data.put("event_mask", Integer.toString(infoErrMask));
                        data.put("lmp_ver", Integer.toString(infoLmpVer));
                        data.put("lmp_sub_ver", Integer.toString(infoLmpSubVer));
                        data.put("manufacturer", infoManu);
                        data.put("power_level", Integer.toString(infoPwrLv));
                        data.put("rssi", Integer.toString(infoRssi));
                        data.put("link_quality", Integer.toString(infoLinkQuality));
                        data.put("glitch_count", Integer.toString(infoGlitchCnt));
                        // Device type, CAR
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // The model and the encoded address are added only when a device was
                        // supplied; without one, the record has neither key.
                        if (mBluetoothAdapter != null && infoDevice != null) {
                            if (OpBluetoothCarkitIdentification.isCarkit(infoDevice))
                                data.put("model", "CAR");
                            else
                                data.put("model", "NONE");
                        }
                        if (infoDevice != null) {
                            String enc = OpBluetoothUtils.addrEncrypt(infoDevice.getAddress());
                            data.put("s", enc);
                        }

                        try {
                            Slog.d(TAG, "Check Device IOT Broadcast");

                            HashMap<String, String> extraData = new HashMap<>();
                            extraData.put("appid", OP_APPID);

                            mOpDeviceManagerInjector.preserveAppData(mContext,
                                    OP_EVENT_NAME,
                                    data, extraData);
                        } catch (Exception e) {
                            Slog.e(TAG, "Device IOT Broadcast Fail");
                            Slog.e(TAG, String.valueOf(e));
                        }
                    }
                    break;
                }
                default:{
                    Slog.w(TAG, "Unknow msg: " + msg.what);
                    break;
                }
            }
        }
    };

    public void setRecorder(OpBluetoothStateRecorder recorder) {
        sRecorder = recorder;
    }

    /**
     * Accepts a report only when none is pending: it copies the values and schedules the send 5
     * minutes ahead. A call within those 5 minutes returns before copying anything, so it neither
     * replaces the pending values nor restarts the delay.
     */
    public void reportIot(BluetoothDevice mDevice,
                          String devName,
                          int devClass,
                          int errType,
                          int errCode,
                          int errMask,
                          int lmpVer,
                          int lmpSubVer,
                          String manu,
                          int pwrLv,
                          int rssi,
                          int linkQuality,
                          int glitchCnt) {
        // Ignore new reports while one is pending
        if (mHandler.hasMessages(MESSAGE_READY)) {
            Slog.d(TAG, "ignore");
            return;
        }

        infoDevName = devName;
        infoDevClass = devClass;
        infoErrType = errType;
        infoErrCode = errCode;
        infoErrMask = errMask;
        infoLmpVer = lmpVer;
        infoLmpSubVer = lmpSubVer;
        infoManu = manu;
        infoPwrLv = pwrLv;
        infoRssi = rssi;
        infoLinkQuality = linkQuality;
        infoGlitchCnt = glitchCnt;
        // The device may be null; the handler then leaves out the model and address keys.
        infoDevice = mDevice;

        // Report iot device broadcast after 5min
        Message msg = mHandler.obtainMessage(MESSAGE_READY);

        Slog.d(TAG, "Receive Device IOT Broadcast");
        mHandler.sendMessageDelayed(msg, DELAY);
    }
}
