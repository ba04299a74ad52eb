/*
 * Runs as a Binder service that listens to system Bluetooth, telephony, audio and lifecycle
 * broadcasts, logs a one-line summary of each into a shared recorder and updates a per-address
 * cache of device attributes. publish must run first, because it stores the Context that
 * systemReady needs to register the receiver and build the monitors. The monitors for device
 * state, A2DP, HFP, IoT reports and adapter on/off are handed one OpBluetoothDevice cache and the
 * same recorder, so state written in one broadcast branch can be read in another. The stack-event
 * link connects when the adapter reaches STATE_ON and disconnects at STATE_OFF. dump prints the
 * cache and the recorder.
 */
package com.ixlalor.android.server.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothQualityReport;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Singleton;
import android.util.Slog;

import com.android.internal.util.DumpUtils;
import com.ixlalor.android.bluetooth.IOpBluetooth;
import com.ixlalor.android.connectivity.OpConnectivityUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Exposes the IOpBluetooth Binder interface. All mutable state lives in instance fields that are
 * read and written by the broadcast receiver, reportEnableInfo and dump.
 */
public class OpBluetoothService extends IOpBluetooth.Stub
{
    static final String TAG = "OpBluetoothService";
    static final boolean DBG = true;

    private Context mContext;
    /**
     * Event log shared with the on/off monitor and the stack-event object. It is created in the
     * constructor, so it exists before systemReady and before any broadcast arrives.
     */
    private OpBluetoothStateRecorder sRecorder;
    private OpBluetoothStackEvent sBluetoothStackEvent;
    /**
     * Per-address key/value cache. The monitors built in systemReady get this same instance, and
     * dump prints it. It stays null until systemReady runs with a non-null Context.
     */
    private OpBluetoothDevice sBluetoothDevice;
    private OpBluetoothMonitorServiceOnOff sMonitorOnOff;
    private OpBluetoothMonitorIotDevice sMonitorIotDevice;
    private OpBluetoothMonitorDeviceState sMonitorDeviceState;
    private OpBluetoothMonitorA2dp sMonitorA2dp;
    private OpBluetoothMonitorHfp sMonitorHfp;

    /**
     * Set only from ACTION_STATE_CHANGED. It is true only while the adapter reports STATE_ON, and
     * it gates call-state tracking.
     */
    private boolean mEnabled = false;
    /**
     * Last device named by an A2DP active-device broadcast. It is used to mark the previous
     * device's "a2dp_act" entry false when another device takes over.
     */
    private BluetoothDevice mA2dpActiveDevice = null;
    /**
     * Works like mA2dpActiveDevice, but for the HFP active device and the "hfp_act" cache key.
     */
    private BluetoothDevice mHfpActiveDevice = null;
    /**
     * Last phone-call state forwarded to the HFP monitor. It starts empty, so the first non-empty
     * state seen while enabled always differs from it and gets forwarded.
     */
    private String mPhoneCallState = "";

    /**
     * Returns a client proxy for the service registered under the name that publish uses. The
     * lookup happens once, so it returns null if the first call ran before registration.
     */
    public static IOpBluetooth getDefault() {
        return CREATOR.get();
    }

    /**
     * Lazily builds the proxy on the first get. A null from getService or asInterface is logged,
     * and that null becomes the cached value.
     */
    private static final Singleton<IOpBluetooth> CREATOR = new Singleton<IOpBluetooth>() {
        @Override
        protected IOpBluetooth create() {
            IOpBluetooth ret = null;
            IBinder b = ServiceManager.getService("oneplus_bluetooth_service");
            if (null == b) {
                Slog.e(TAG, "can't get service binder: oneplus_bluetooth_service");
                return ret;
            }
            ret = IOpBluetooth.Stub.asInterface(b);
            if (null == ret) {
                Slog.e(TAG, "can't get service interface: IOpBluetooth");
            }
            return ret;
        }
    };


    /**
     * Builds only the recorder. Everything that needs a Context waits for publish and systemReady.
     */
    public OpBluetoothService() {
        Slog.d(TAG, "Construct establish");

        sRecorder = new OpBluetoothStateRecorder();
    }


    /**
     * Registers the receiver and builds the monitors from the Context that publish stored. If
     * mContext is still null it does nothing and still returns true, and the monitor and cache
     * fields stay null.
     */
    public boolean systemReady() {
        Slog.d(TAG, "systemReady");
        if (mContext != null) {
            IntentFilter opFilter = new IntentFilter();
            opFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            opFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            opFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            opFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            opFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            opFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            opFilter.addAction(BluetoothDevice.ACTION_PAIRING_CANCEL);
            opFilter.addAction("org.codeaurora.intent.bluetooth.action.REMOTE_ISSUE_OCCURRED");
            opFilter.addAction(BluetoothDevice.ACTION_SDP_RECORD);
            opFilter.addAction(BluetoothDevice.ACTION_CONNECTION_ACCESS_REQUEST);
            opFilter.addAction(BluetoothDevice.ACTION_CONNECTION_ACCESS_REPLY);
            opFilter.addAction(BluetoothDevice.ACTION_CONNECTION_ACCESS_CANCEL);
            opFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            opFilter.addAction(BluetoothA2dp.ACTION_ACTIVE_DEVICE_CHANGED);
            opFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
            opFilter.addAction(BluetoothA2dp.ACTION_CODEC_CONFIG_CHANGED);
            opFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            opFilter.addAction(BluetoothHeadset.ACTION_ACTIVE_DEVICE_CHANGED);
            opFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
            opFilter.addAction(BluetoothHeadset.ACTION_HF_INDICATORS_VALUE_CHANGED);
            opFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            opFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            opFilter.addAction(Intent.ACTION_SHUTDOWN);
            opFilter.addAction(Intent.ACTION_BOOT_COMPLETED);

            // Registration comes before the monitors are built. A broadcast delivered in between
            // would reach a receiver whose sBluetoothDevice and monitor fields are still null.
            mContext.registerReceiver(opBluetoothActionReceiver, opFilter);

            // The on/off monitor gets the shared recorder so its own reports show up in the same
            // log that dump prints.
            sMonitorOnOff = new OpBluetoothMonitorServiceOnOff(mContext);
            if (sMonitorOnOff != null && sRecorder != null) {
                sMonitorOnOff.setRecorder(sRecorder);
            }

            // One cache instance is created here and handed to each monitor below, so they share
            // device attributes with the receiver's updates.
            sBluetoothDevice = new OpBluetoothDevice();

            sMonitorIotDevice = new OpBluetoothMonitorIotDevice(mContext);
            sMonitorDeviceState = new OpBluetoothMonitorDeviceState(mContext, sBluetoothDevice);
            sMonitorA2dp = new OpBluetoothMonitorA2dp(mContext, sBluetoothDevice);
            sMonitorHfp = new OpBluetoothMonitorHfp(mContext, sBluetoothDevice);
            // The stack-event object gets the recorder and the device-state monitor. These are
            // wired here because connect and disconnect are driven later by adapter state changes.
            sBluetoothStackEvent  = new OpBluetoothStackEvent(mContext, sBluetoothDevice);
            if (sBluetoothStackEvent != null) {
                if (sRecorder != null) {
                    sBluetoothStackEvent.setRecorder(sRecorder);
                }

                if (sMonitorDeviceState != null) {
                    sBluetoothStackEvent.setMonitorDeviceStateObject(sMonitorDeviceState);
                }
            }
        }

        return true;
    }

    /**
     * Stores the Context before registering with ServiceManager, so it must be called before
     * systemReady. After the addService call, clients can reach the service through getDefault.
     */
    public void publish(Context context) {
        Slog.d(TAG, "publish context = " + context);
        mContext = context;
        ServiceManager.addService("oneplus_bluetooth_service", asBinder());
    }

    /**
     * Tears down in order: flushes the device cache, disconnects the stack-event link, stops the
     * device-state monitor, then unregisters the receiver. Each field is null-checked because
     * systemReady may never have built it.
     */
    public void onDestroy() {
        Slog.d(TAG, "onDestroy");

        if (sBluetoothDevice != null) {
            sBluetoothDevice.flush();
        }

        if (sBluetoothStackEvent != null) {
            sBluetoothStackEvent.disconnect();
        }

        if (sMonitorDeviceState != null) {
            sMonitorDeviceState.stop();
        }

        // Unregistering a receiver that was never registered throws IllegalArgumentException. That
        // is logged and otherwise ignored.
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(opBluetoothActionReceiver);
            } catch (IllegalArgumentException e) {
                Slog.w(TAG, "receiver not registered");
            }
        }
    }

    /**
     * Routes each broadcast by action string. Most branches log a prev -> curr summary into the
     * recorder, and some also update the device cache or call into a monitor.
     */
    private final BroadcastReceiver opBluetoothActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The shutdown and boot checks are separate if statements rather than part of the
            // else-if chain. Neither action matches any later branch, so nothing else runs for
            // them.
            if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                Slog.d(TAG, "System Shutdown");
                if (sBluetoothDevice != null) {
                    sBluetoothDevice.flush();
                }
            }

            // After boot, the on/off monitor is told the adapter is enabled only when the default
            // adapter exists and is on. If the adapter is off or missing, nothing is reported.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                Slog.d(TAG, "System Boot Completed");
                BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mAdapter != null && mAdapter.isEnabled()) {
                    if (sMonitorOnOff != null) {
                        sMonitorOnOff.reportEnableTime(true);
                    }
                }
            }

            // Missing extras default to BluetoothAdapter.ERROR, which is passed to nameForState
            // like any other state value.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int curr = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                int prev = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR);

                sRecorder.add("Service State " + BluetoothAdapter.nameForState(prev) + " -> " + BluetoothAdapter.nameForState(curr));

                // Any state other than STATE_ON, including the TURNING states and ERROR, counts as
                // disabled.
                if (BluetoothAdapter.STATE_ON != curr) {
                    mEnabled = false;
                } else {
                    mEnabled = true;
                }

                // Only the two settled states act on the stack-event link. STATE_TURNING_ON and
                // STATE_TURNING_OFF change mEnabled but leave the link alone.
                if (BluetoothAdapter.STATE_ON == curr) {
                    sBluetoothStackEvent.connect();
                } else if (BluetoothAdapter.STATE_OFF == curr) {
                    sBluetoothStackEvent.disconnect();
                }
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                // Adapter-level connection changes are only logged. If the device extra is
                // missing, the entry is logged without the address prefix.
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int curr = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
                int prev = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, BluetoothAdapter.ERROR);

                if (mDevice != null) {
                    sRecorder.add(shortAddr(mDevice) + " Connection " + OpBluetoothUtils.nameForConnectionState(prev) + " -> " + OpBluetoothUtils.nameForConnectionState(curr));
                } else {
                    sRecorder.add("Connection " + OpBluetoothUtils.nameForConnectionState(prev) + " -> " + OpBluetoothUtils.nameForConnectionState(curr));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                sRecorder.add("Discovery Started");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                sRecorder.add("Discovery Finished");
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing bond-state extra defaults to BOND_NONE, so an intent without extras
                // reads as NONE -> NONE.
                int curr = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                int prev = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);

                if (mDevice != null) {
                    sRecorder.add(shortAddr(mDevice) + " Bond " + OpBluetoothUtils.nameForBondState(prev) + " -> " + OpBluetoothUtils.nameForBondState(curr));
                } else {
                    sRecorder.add("Bond " + OpBluetoothUtils.nameForBondState(prev) + " -> " + OpBluetoothUtils.nameForBondState(curr));
                }

                // The device-state monitor sees every bond change for a known device, before the
                // pair-failed or pair-success reports below.
                if (mDevice != null && sMonitorDeviceState != null) {
                    sMonitorDeviceState.bondStateChanged(mDevice, curr, prev);

                    // A drop from BONDING straight to NONE is treated as a failed pairing. It is
                    // reported only when both the local and the remote device pass their
                    // availability checks.
                    if (BluetoothDevice.BOND_NONE == curr && BluetoothDevice.BOND_BONDING == prev) {
                        /* device paired fail */
                        if (localDeviceIsAvailable() && OpBluetoothUtils.remoteDeviceIsAvailable(mDevice)) {
                            sRecorder.add(shortAddr(mDevice) + " Bond failed");
                            sMonitorDeviceState.reportPairFailed(mDevice);
                        }
                    }

                    // Any transition into BONDED is reported as success, whatever the previous
                    // state was.
                    if (BluetoothDevice.BOND_BONDED == curr) {
                        /* device paired success */
                        if (localDeviceIsAvailable() && OpBluetoothUtils.remoteDeviceIsAvailable(mDevice)) {
                            sMonitorDeviceState.reportPairSuccess(mDevice);
                        }
                    }
                }

                /* update pair failure count */
                if (curr == BluetoothDevice.BOND_NONE && prev == BluetoothDevice.BOND_BONDING) {
                    // The failure counter is stored as a decimal string under "bond_fail_cnt". It
                    // counts every BONDING -> NONE drop, even when the availability checks above
                    // held back the monitor report.
                    if (mDevice != null) {
                        String addr = mDevice.getAddress();

                        // With no cached value the count starts at "1". Otherwise the stored
                        // string is parsed and incremented, so a cached "2" becomes "3".
                        String scnt = sBluetoothDevice.getCacheValue(addr, "bond_fail_cnt");
                        if (scnt == null) {
                            sBluetoothDevice.updateCacheList(addr, "bond_fail_cnt", "1");
                            sRecorder.add(shortAddr(mDevice) + " Bond Fail, cnt: " + 1);
                        } else {
                            int cnt = Integer.parseInt(scnt) + 1;
                            sBluetoothDevice.updateCacheList(addr, "bond_fail_cnt", Integer.toString(cnt));
                            sRecorder.add(addr.substring(0,8) + " Bond Fail, cnt: " + Integer.toString(cnt));
                        }
                    }
                }

            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing variant extra defaults to PAIRING_VARIANT_PIN, and a missing reason
                // defaults to 0.
                int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN);
                int reason = intent.getIntExtra(BluetoothDevice.EXTRA_REASON, 0);

                if (mDevice != null) {
                    sRecorder.add(shortAddr(mDevice) + " Pairing request variant: " + OpBluetoothUtils.nameforPairingRequestType(type) + " reason: " + OpBluetoothUtils.nameforPairingRequestReason(reason));
                } else {
                    sRecorder.add("Pairing request variant: " + OpBluetoothUtils.nameforPairingRequestType(type) + " reason: " + OpBluetoothUtils.nameforPairingRequestReason(reason));
                }
            } else if (BluetoothDevice.ACTION_PAIRING_CANCEL.equals(intent.getAction())) {
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The intent's target package is logged with the cancel. If either the device or
                // the package is absent, the event is not recorded.
                String mPackage = intent.getPackage();

                if (mDevice != null && mPackage != null) {
                    sRecorder.add(shortAddr(mDevice) + " Pairing cancel - " + mPackage);
                }
            } else if ("org.codeaurora.intent.bluetooth.action.REMOTE_ISSUE_OCCURRED".equals(intent.getAction())) {

                // When the intent carries a quality-report object, only that object is logged. The
                // individual extras below are read only when it is absent.
                BluetoothQualityReport mReport = (BluetoothQualityReport) intent.getExtra("android.bluetooth.qti.extra.EXTRA_BQR", null);
                if (mReport != null) {
                    sRecorder.add("Remote Issue Occurred " + mReport);
                } else {

                    String mName, mOUI;
                    int mClass, mType, mLmpVersion, mLmpSubVer;
                    int mErrorCode, mEventMask, mManufacturer;
                    int mPowerLevel, mRSSI, mLinkQuality, mGlitchCount;

                    OpConnectivityUtils mOpConnectivityUtils;

                    // Every numeric extra defaults to 0, so a missing field shows up in the log as
                    // 0 or 0x0 rather than being skipped.
                    BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    mName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                    mClass = intent.getIntExtra(BluetoothDevice.EXTRA_CLASS, 0);
                    mType = intent.getIntExtra("android.bluetooth.qti.extra.ERROR_TYPE", 0);
                    mErrorCode = intent.getIntExtra("android.bluetooth.qti.extra.ERROR_CODE", 0);
                    mEventMask = intent.getIntExtra("android.bluetooth.qti.extra.ERROR_EVENT_MASK", 0);
                    mLmpVersion = intent.getIntExtra("android.bluetooth.qti.extra.EXTRA_LMP_VERSION", 0);
                    mLmpSubVer = intent.getIntExtra("android.bluetooth.qti.extra.EXTRA_LMP_SUBVER", 0);
                    mManufacturer = intent.getIntExtra("android.bluetooth.qti.extra.EXTRA_MANUFACTURER", 0);
                    mPowerLevel = intent.getIntExtra("android.bluetooth.qti.extra.EXTRA_POWER_LEVEL", 0);
                    mRSSI = intent.getIntExtra(BluetoothDevice.EXTRA_RSSI, 0);
                    mLinkQuality = intent.getIntExtra("android.bluetooth.qti.extra.EXTRA_LINK_QUALITY", 0);
                    mGlitchCount = intent.getIntExtra("android.bluetooth.qti.extra.EXTRA_GLITCH_COUNT", 0);

                    // Returns before anything is logged when no device is attached, even though
                    // all the extras have already been read.
                    if (mDevice == null) {
                        return;
                    }

                    sRecorder.add(shortAddr(mDevice) + " Remote Issue Occurred");

                    /* get device address prefix */
                    mOUI = "UNKNOW";
                    // The OUI string is derived from the full device address when the utility
                    // instance is available. Otherwise it stays "UNKNOW".
                    mOpConnectivityUtils = OpConnectivityUtils.getInstance();
                    if (mOpConnectivityUtils != null) {
                        if (mDevice != null) {
                            mOUI = mOpConnectivityUtils.ouiToString(mDevice.getAddress());
                        }
                    }

                    sRecorder.add("Device(" + mName + ") OUI(" + mOUI + ")" +
                            "Class(" + mClass + ") " +
                            "Type(" + OpBluetoothUtils.nameForSocErrorType(mType) + ") " +
                            "Error Code(" + OpBluetoothUtils.nameForSocErrorInfo(mErrorCode) + ") " +
                            "Event Mask(0x" + Integer.toHexString(mEventMask) + ") " +
                            "LMP Version(" + OpBluetoothUtils.nameForLmpVersion(mLmpVersion) + ") " +
                            "LMP SubVer(0x" + Integer.toHexString(mLmpSubVer) + ") " +
                            "Manufacturer ID(0x" + Integer.toHexString(mManufacturer) + ") " +
                            "Power Level(" + mPowerLevel + ") " +
                            "Power RSSI(" + mRSSI + ") " +
                            "Link Quality(" + mLinkQuality + ") " +
                            "Glitch Count(" + mGlitchCount + ")");

                    // The IoT monitor is called only when both availability checks pass. It
                    // receives the recorder again each time before reportIot.
                    if (sMonitorIotDevice != null && sRecorder != null && localDeviceIsAvailable() && OpBluetoothUtils.remoteDeviceIsAvailable(mDevice)) {
                        sMonitorIotDevice.setRecorder(sRecorder);
                        sMonitorIotDevice.reportIot(mDevice, mName, mClass, mType, mErrorCode,
                                mEventMask, mLmpVersion, mLmpSubVer, mOUI, mPowerLevel,
                                mRSSI, mLinkQuality, mGlitchCount);
                    }
                }
            } else if (BluetoothDevice.ACTION_SDP_RECORD.equals(intent.getAction())) {
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                ParcelUuid uuid = intent.getParcelableExtra(BluetoothDevice.EXTRA_UUID);
                // -1 stands in for a missing search status. The record is logged only when both
                // the device and the UUID are present.
                int status = intent.getIntExtra(BluetoothDevice.EXTRA_SDP_SEARCH_STATUS, -1);

                if (mDevice != null && uuid != null) {
                    sRecorder.add(shortAddr(mDevice) + " Found SDP Record " + OpBluetoothUtils.nameforUUID(uuid) + " Status " + status);
                }
            } else if (BluetoothDevice.ACTION_CONNECTION_ACCESS_REQUEST.equals(intent.getAction())) {
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The access-request branches differ only in the extras they read. Each one logs
                // nothing when the device extra is missing.
                int mRequestType = intent.getIntExtra(BluetoothDevice.EXTRA_ACCESS_REQUEST_TYPE, 0);
                String mReturnPackage = intent.getStringExtra(BluetoothDevice.EXTRA_PACKAGE_NAME);
                String mReturnClass = intent.getStringExtra(BluetoothDevice.EXTRA_CLASS_NAME);

                if (mDevice != null) {
                    sRecorder.add(shortAddr(mDevice) + " Access Request " + OpBluetoothUtils.nameforConnectionAccessRequest(mRequestType) + " Package " + mReturnPackage + " Class " + mReturnClass);
                }
            } else if (BluetoothDevice.ACTION_CONNECTION_ACCESS_REPLY.equals(intent.getAction())) {
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int mRequestType = intent.getIntExtra(BluetoothDevice.EXTRA_ACCESS_REQUEST_TYPE, 0);
                int mResult = intent.getIntExtra(BluetoothDevice.EXTRA_CONNECTION_ACCESS_RESULT, 0);
                boolean mAlwaysAllowed = intent.getBooleanExtra(BluetoothDevice.EXTRA_ALWAYS_ALLOWED, false);

                if (mDevice != null) {
                    sRecorder.add(shortAddr(mDevice) + " Access Replay " + OpBluetoothUtils.nameforConnectionAccessRequest(mRequestType) + " Result " + OpBluetoothUtils.nameforConnectionAccessResult(mResult) + " Always Allowed " + mAlwaysAllowed);
                }
            } else if (BluetoothDevice.ACTION_CONNECTION_ACCESS_CANCEL.equals(intent.getAction())) {
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int mRequestType = intent.getIntExtra(BluetoothDevice.EXTRA_ACCESS_REQUEST_TYPE, 0);

                if (mDevice != null) {
                    sRecorder.add(shortAddr(mDevice) + " Access Cancel " + OpBluetoothUtils.nameforConnectionAccessRequest(mRequestType));
                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Profile state extras default to -1 when absent, and that value is passed to the
                // name helpers as is.
                int curr = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                int prev = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);

                if (mDevice != null) {
                    sRecorder.add(shortAddr(mDevice) + " A2DP Connection " + OpBluetoothUtils.nameForConnectionState(prev) + " -> " + OpBluetoothUtils.nameForConnectionState(curr));
                } else {
                    sRecorder.add("A2DP Connection " + OpBluetoothUtils.nameForConnectionState(prev) + " -> " + OpBluetoothUtils.nameForConnectionState(curr));
                }
                // A2DP connection changes, in any direction, refresh the cached attributes for
                // that device.
                if (mDevice != null) {
                    updateBluetoothDevice(mDevice);
                }
            } else if (BluetoothA2dp.ACTION_ACTIVE_DEVICE_CHANGED.equals(intent.getAction())) {
                // The new device is marked "a2dp_act" = "true" first. The previous device is then
                // cleared below only if its address differs.
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (mDevice != null) {
                    sRecorder.add(shortAddr(mDevice) + " A2DP Active Changed");
                    sBluetoothDevice.updateCacheList(mDevice.getAddress(), "a2dp_act", "true");
                }

                // A null device, meaning no active device, replaces the tracked one without
                // clearing the old one's flag. For example, active A then null then B leaves A's
                // "a2dp_act" at "true". Active A then B sets A's flag to "false".
                if (mA2dpActiveDevice == null || mDevice == null) {
                    mA2dpActiveDevice = mDevice;
                } else {
                    if (!mA2dpActiveDevice.getAddress().equals(mDevice.getAddress())) {
                        sBluetoothDevice.updateCacheList(mA2dpActiveDevice.getAddress(), "a2dp_act", "false");
                        mA2dpActiveDevice = mDevice;
                    }
                }

            } else if (BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int curr = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                int prev = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);

                if (mDevice != null) {
                    sRecorder.add(shortAddr(mDevice) + " Playing State " + OpBluetoothUtils.nameForPlayingState(prev) + " -> " + OpBluetoothUtils.nameForPlayingState(curr));

                    // Only the PLAYING and NOT_PLAYING states drive the A2DP monitor. Playback
                    // start and stop are forwarded only for a known device.
                    if (BluetoothA2dp.STATE_PLAYING == curr) {
                        sMonitorA2dp.playStart(mDevice);
                    } else if (BluetoothA2dp.STATE_NOT_PLAYING == curr) {
                        sMonitorA2dp.playStop(mDevice);
                    }

                } else {
                    sRecorder.add("Playing State " + OpBluetoothUtils.nameForPlayingState(prev) + " -> " + OpBluetoothUtils.nameForPlayingState(curr));
                }
            } else if (BluetoothA2dp.ACTION_CODEC_CONFIG_CHANGED.equals(intent.getAction())) {
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Codec details are recorded only when both the device and the codec status extras
                // are present.
                BluetoothCodecStatus mCodecStatus = intent.getParcelableExtra(BluetoothCodecStatus.EXTRA_CODEC_STATUS);

                if (mDevice != null && mCodecStatus != null) {

                    BluetoothCodecConfig mCodecConfig;
                    BluetoothCodecConfig mSelectableCodec[];

                    mCodecConfig = mCodecStatus.getCodecConfig();
                    // The selectable-capabilities collection is copied into an array so it can be
                    // joined by index below.
                    mSelectableCodec = mCodecStatus.getCodecsSelectableCapabilities()
                            .toArray(new BluetoothCodecConfig[0]);

                    String addr = mDevice.getAddress();

                    if (mSelectableCodec != null) {
                        String remote_codec = "";

                        // Codec names are joined with "/". For example, two selectable configs
                        // named SBC and AAC give "SBC/AAC". An empty list records nothing and
                        // leaves the cached "remote codec" value unchanged.
                        if (mSelectableCodec.length > 0) {
                            remote_codec = BluetoothCodecConfig.getCodecName(mSelectableCodec[0].getCodecType());
                            for (int i = 1; i < mSelectableCodec.length; i ++) {
                                remote_codec += "/" + BluetoothCodecConfig.getCodecName(mSelectableCodec[i].getCodecType());
                            }

                            sRecorder.add(shortAddr(mDevice) + " Remote Codec: " + remote_codec);
                            sBluetoothDevice.updateCacheList(addr, "remote codec", remote_codec);
                        }
                    }

                    // The active codec config is both logged and split into four cache keys. Each
                    // value is the same display string used in the log line.
                    if (mCodecConfig != null) {
                        sRecorder.add(shortAddr(mDevice) + " Codec: " + BluetoothCodecConfig.getCodecName(mCodecConfig.getCodecType()) +
                            ", SampleRate: " + OpBluetoothUtils.nameforSampleRate(mCodecConfig.getSampleRate()) +
                            ", BitsPerSample: " + OpBluetoothUtils.nameforSampleBit(mCodecConfig.getBitsPerSample()) +
                            ", ChannelMode: " + OpBluetoothUtils.nameforChannelMode(mCodecConfig.getChannelMode()));

                        sBluetoothDevice.updateCacheList(addr, "codec", BluetoothCodecConfig.getCodecName(mCodecConfig.getCodecType()));
                        sBluetoothDevice.updateCacheList(addr, "sample_rate", OpBluetoothUtils.nameforSampleRate(mCodecConfig.getSampleRate()));
                        sBluetoothDevice.updateCacheList(addr, "bits_per_sample", OpBluetoothUtils.nameforSampleBit(mCodecConfig.getBitsPerSample()));
                        sBluetoothDevice.updateCacheList(addr, "channel_mode", OpBluetoothUtils.nameforChannelMode(mCodecConfig.getChannelMode()));
                    }
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int curr = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                int prev = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);

                if (mDevice != null) {
                    sRecorder.add(shortAddr(mDevice) + " HFP  Connection " + OpBluetoothUtils.nameForConnectionState(prev) + " -> " + OpBluetoothUtils.nameForConnectionState(curr));
                } else {
                    sRecorder.add("HFP  Connection " + OpBluetoothUtils.nameForConnectionState(prev) + " ->  " + OpBluetoothUtils.nameForConnectionState(curr));
                }

                if (mDevice != null) {
                    updateBluetoothDevice(mDevice);
                }
            } else if (BluetoothHeadset.ACTION_ACTIVE_DEVICE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Same marking scheme as the A2DP active-device branch, applied to the "hfp_act"
                // key.
                if (mDevice != null) {
                    sRecorder.add(shortAddr(mDevice) + " HFP  Active Changed");
                    sBluetoothDevice.updateCacheList(mDevice.getAddress(), "hfp_act", "true");
                }

                // Same replacement rule as the A2DP branch. A null device replaces the tracked one
                // without resetting its "hfp_act" flag.
                if (mHfpActiveDevice == null || mDevice == null) {
                    mHfpActiveDevice = mDevice;
                } else {
                    if (!mHfpActiveDevice.getAddress().equals(mDevice.getAddress())) {
                        sBluetoothDevice.updateCacheList(mHfpActiveDevice.getAddress(), "hfp_act", "false");
                        mHfpActiveDevice = mDevice;
                    }
                }
            } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int curr = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                int prev = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);

                if (mDevice != null) {
                    sRecorder.add(shortAddr(mDevice) + " HFP Audio State " + OpBluetoothUtils.nameForHeadsetAudioState(prev) + " -> " + OpBluetoothUtils.nameForHeadsetAudioState(curr));

                    // The codec is set on the HFP monitor before playStart, so the monitor already
                    // knows the codec when playback begins.
                    if (BluetoothHeadset.STATE_AUDIO_CONNECTED == curr) {

                        /* pick the HFP codec from the bt_wbs audio parameter */
                        String mWBS = AudioSystem.getParameters("bt_wbs");
                        if (mWBS != null && mWBS.equals("on")) {
                            // Only the exact string "on" selects mSBC. A null or any other value
                            // falls back to CVSD.
                            sMonitorHfp.setCodec("mSBC");
                            sBluetoothDevice.updateCacheList(mDevice.getAddress(), "hfp_codec", "mSBC");
                        } else {
                            sMonitorHfp.setCodec("CVSD");
                            sBluetoothDevice.updateCacheList(mDevice.getAddress(), "hfp_codec", "CVSD");
                        }

                        sMonitorHfp.playStart(mDevice);
                    } else if (BluetoothHeadset.STATE_AUDIO_DISCONNECTED == curr) {
                        // Any audio state other than connected or disconnected, such as
                        // connecting, is logged only.
                        sMonitorHfp.playStop(mDevice);
                    }
                } else {
                    sRecorder.add("HFP Audio State " + OpBluetoothUtils.nameForHeadsetAudioState(prev) + " -> " + OpBluetoothUtils.nameForHeadsetAudioState(curr));
                }

            } else if (BluetoothHeadset.ACTION_HF_INDICATORS_VALUE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int id = intent.getIntExtra(BluetoothHeadset.EXTRA_HF_INDICATORS_IND_ID, -1);
                int value = intent.getIntExtra(BluetoothHeadset.EXTRA_HF_INDICATORS_IND_VALUE, -1);

                if (id == 2 /* HF indicator: battery level */) {
                    // The value must be present (-1 is the default for a missing extra) and a
                    // device must be attached before it is logged and cached under "bat".
                    if (value != -1) {
                        if (mDevice != null) {
                            String addr = mDevice.getAddress();
                            sRecorder.add(shortAddr(mDevice) + " Battery " + value + "%");
                            sBluetoothDevice.updateCacheList(addr, "bat", Integer.toString(value));
                        }
                    }
                }
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                // Call state is tracked only while the adapter is on. Broadcasts received while it
                // is off are dropped, and mPhoneCallState keeps its old value.
                String mKey = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                if (mEnabled) {
                    // Forwards the state only when it changes. Repeated broadcasts with the same
                    // state neither log nor call the HFP monitor.
                    if (!mPhoneCallState.equals(mKey)) {
                        sRecorder.add("Call State: " + mKey);
                        mPhoneCallState = mKey;
                        sMonitorHfp.setCallState(mPhoneCallState);
                    }
                }
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
                // SCO audio updates are only logged, with -1 standing in for a missing state.
                int curr = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                int prev = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);

                sRecorder.add("Audio SCO State " + OpBluetoothUtils.nameforScoAudioState(prev) + " -> " + OpBluetoothUtils.nameforScoAudioState(curr));
            }
        }
    };

    /**
     * Records every enable/disable request that names a package. A null package returns false
     * without logging. It returns the on/off monitor's result only when the monitor exists and the
     * local device is available, and false otherwise.
     */
    public boolean reportEnableInfo(boolean enable, int reason, String packageName) {
        if (packageName == null) {
            return false;
        }

        Slog.d(TAG, "EnableInfo, enable: " + enable + ", reason: " +
                OpBluetoothUtils.nameforServiceOnOffReason(reason) + ", packageName: " + packageName);

        sRecorder.add("Enable: " + enable + ", Reason: " +
                OpBluetoothUtils.nameforServiceOnOffReason(reason) + ", Package: " + packageName);

        if (sMonitorOnOff != null && localDeviceIsAvailable()) {
            return sMonitorOnOff.report(enable, reason, packageName);
        }

        return false;
    }

    /**
     * Fills in per-address attributes on a profile connection change. Name, OUI, class, type and
     * UUID list are written only when no value is cached yet. Battery and connection state are
     * overwritten on every call.
     */
    private void updateBluetoothDevice(BluetoothDevice mDevice) {
        if (mDevice == null) {
            return;
        }

        // The device address is the cache key for every entry written below.
        String addr = mDevice.getAddress();

        /* update name */
        if (sBluetoothDevice.getCacheValue(addr, "nanme") == null) {
            // The name key is written only once per address, so a later rename of the device does
            // not replace the cached name.
            sBluetoothDevice.updateCacheList(addr, "nanme", mDevice.getName());
        }

        /* update oui */
        if (sBluetoothDevice.getCacheValue(addr, "oui") == null) {

            // If the utility instance is unavailable, the "oui" key stays unset and the lookup is
            // retried on the next connection change.
            String mOUI = null;
            OpConnectivityUtils mOpConnectivityUtils = OpConnectivityUtils.getInstance();
            if (mOpConnectivityUtils != null) {
                mOUI = mOpConnectivityUtils.ouiToString(addr);
                sBluetoothDevice.updateCacheList(addr, "oui", mOUI);
            }
        }

        /* update class */
        if (sBluetoothDevice.getCacheValue(addr, "class") == null) {
            BluetoothClass mClass = mDevice.getBluetoothClass();
            if (mClass != null) {
                String mClassStr = mClass.toString();
                // The class strings "1f00" and "0" are not cached, so a later call can still store
                // a different class for that address.
                if (!mClassStr.equals("1f00") && !mClassStr.equals("0")) {
                    sBluetoothDevice.updateCacheList(addr, "class", mClassStr);
                }
            }
        }

        /* update type */
        if (sBluetoothDevice.getCacheValue(addr, "type") == null) {
            // The device type is stored as its decimal integer string.
            sBluetoothDevice.updateCacheList(addr, "type", Integer.toString(mDevice.getType()));
        }

        /* update uuid */
        if (sBluetoothDevice.getCacheValue(addr, "uuid") == null) {
            // The profile list comes from the shared cache object and is cached once per address.
            String uuids = sBluetoothDevice.getProfileList(mDevice);
            sBluetoothDevice.updateCacheList(addr, "uuid", uuids);
        }

        /* update battery */
        sBluetoothDevice.updateCacheList(addr, "bat", Integer.toString(mDevice.getBatteryLevel()));

        /* update connection state */
        if (mDevice.isConnected()) {
            // The connection state is read from the device itself rather than from the broadcast's
            // state extra.
            sBluetoothDevice.updateCacheList(addr, "connect", "Connected");
        } else {
            sBluetoothDevice.updateCacheList(addr, "connect", "Discnnected");
        }
    }

    /**
     * Keeps the first eight characters of the address in brackets, so "AA:BB:CC:DD:EE:FF" becomes
     * "[AA:BB:CC]". A null device gives the fixed fallback string without brackets.
     */
    private String shortAddr(BluetoothDevice mDevice) {
        if (mDevice != null) {
            String result = "[" + mDevice.getAddress().substring(0,8) + "]";
            return result;
        }

        return "00:00:00";
    }

    /**
     * Reads the local adapter address from secure settings. It returns false when the address is
     * absent or its first five characters are "22:22", and true otherwise. It needs mContext to be
     * set.
     */
    boolean localDeviceIsAvailable() {
        String mac = Settings.Secure.getString(mContext.getContentResolver(),"bluetooth_address");
        if (mac == null) {
            return false;
        }

        // For example, "22:22:xx:..." gives false, while "AA:BB:..." gives true.
        if (mac.substring(0,5).equals("22:22")) {
            return false;
        }

        return true;
    }


    /**
     * Prints the device cache and the event log only when the first argument is "harald". Any
     * other argument, or none, prints a placeholder section.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // The dump permission is checked before anything is written, and a caller without it gets
        // no state.
        if (!DumpUtils.checkDumpPermission(mContext, TAG, writer)) {
            return;
        }

        boolean protoOut = (args.length > 0 && args[0].equals("harald"));

        if (protoOut) {
            writer.println("OnePlus Bluetooth State");
            writer.println("");

            // The full output depends on systemReady having built sBluetoothDevice. The recorder
            // exists from the constructor onward.
            writer.write(sBluetoothDevice.dump());

            writer.println("Intent Recorder");
            writer.println("----------------------------------");

            writer.write(sRecorder.dump());
        } else {
            writer.println("OnePlus Bluetooth State");
            writer.println("----------------------------------");
            writer.println("No Information");
        }

        // Flushes the writer so that both branches deliver their text before returning.
        writer.flush();
    }

}
