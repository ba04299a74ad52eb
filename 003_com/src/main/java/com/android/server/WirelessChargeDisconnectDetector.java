/*
 * Lets a wireless charger's disconnection wait while the phone lies still on the pad, so that a
 * brief drop looks like uninterrupted charging. When the charger connects, the gravity sensor is
 * sampled briefly to record a dock reference. On a later wireless disconnect, the disconnected and
 * battery-changed intents are held and battery-changed intents are rewritten as wireless charging.
 * The held intents are broadcast once gravity moves past per-axis offsets or a timeout expires,
 * while a reconnect inside that window discards them. initInstance must run before the other hooks
 * because they use the handler it creates, and shared state is guarded by this object's monitor.
 */
package com.android.server;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.UserHandle;
import android.util.OpFeatures;
import android.util.Slog;

import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class WirelessChargeDisconnectDetector implements IOpWirelessChargeDisconnectDetector {


    /**
     * debugLog only writes to the log on debuggable builds.
     */
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private static final String TAG_PARTIAL_WAKE_LOCK = "WirelessChargeDisconnectDetector";
    private static final String TAG = "WirelessChargeDisconnectDetector";
    /**
     * Written "1" when the detector is disabled and "0" when it is enabled; nothing is written if
     * the node does not exist.
     */
    private static final String WIRELESS_CHARGER_ICON_DELAY = "/sys/class/power_supply/wireless/icon_delay";
    private static final String CONFIG_NAME = "WirelessChargeDisconnect";

    public static final boolean FEATURE_SUPPORT =  OpFeatures.isSupport(new int[]{
            288
    });

    /**
     * Message codes handled by DetectorHandler on the detector thread.
     */
    private static final int MSG_GET_ONLINE_CONFIG = 1;
    private static final int MSG_DETECT_TIMEOUT = 2;
    private static final int MSG_ACQUIRE_CPU_WAKE_LOCK = 3;
    private static final int MSG_RELEASE_CPU_WAKE_LOCK = 4;

    /**
     * Longest time, in ms, that a disconnection is held before the held intents are released
     * anyway.
     */
    private static final long DEFAULT_DEFER_TIME = 6000;
    /**
     * Dock recording starts 500 ms after a wireless connect and lasts 800 ms, so by default it
     * covers 500 to 1300 ms after connecting.
     */
    private static final long RECORD_DOCK_GRAVITY_DELAY = 500;
    private static final long RECORD_DOCK_GRAVITY_TIMEOUT = 800;
    /**
     * Per-axis thresholds in the gravity sensor's m/s^2 units, and a difference of at least this
     * much on any single axis counts as motion.
     */
    private static final float DEFAULT_GRAVITY_OFFSET_X = 0.2f;
    private static final float DEFAULT_GRAVITY_OFFSET_Y = 0.2f;
    private static final float DEFAULT_GRAVITY_OFFSET_Z = 0.2f;
    /**
     * In milliseconds, multiplied by 1000 at registration because registerListener takes
     * microseconds, so 50 becomes 50000.
     */
    private static final int DEAFULT_SAMPLING_INTERVAL = 50;

    private Context mBatteryServiceContext;

    private DetectorHandler mHandler;

    /**
     * isRecordingGravity and isRecordPending are true from a wireless connect until the dock
     * reference is finished, and a disconnect during that span is not deferred.
     */
    private boolean isRecordingGravity;
    private boolean isRecordPending;
    private boolean isDetectingMotion;

    /**
     * Reference gravity on the dock, reset to zero when each recording starts and overwritten by
     * every sample in the window, so the last sample wins.
     */
    private float mDockGravityX;
    private float mDockGravityY;
    private float mDockGravityZ;

    private Sensor mGravitySensor;
    private SensorManager mSensorManager;

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mCpuWakeLock;

    private long deferTime = DEFAULT_DEFER_TIME;
    private long recordDockGravityDelay = RECORD_DOCK_GRAVITY_DELAY;
    private long recordDockGravityTimeout = RECORD_DOCK_GRAVITY_TIMEOUT;
    private float mGravityOffsetX = DEFAULT_GRAVITY_OFFSET_X;
    private float mGravityOffsetY = DEFAULT_GRAVITY_OFFSET_Y;
    private float mGravityOffsetZ = DEFAULT_GRAVITY_OFFSET_Z;

    private ConfigObserver mConfigObserver;
    /**
     * Copies held while deferring and broadcast at most once when deferral ends by motion or
     * timeout.
     */
    private Intent mDeferedPowerDisconnectedIntent;
    private Intent mFakeBatteryChangedIntent;
    /**
     * True from a deferred disconnect until motion, timeout or reconnect ends it.
     */
    private boolean defer;
    private boolean enable = true;
    /**
     * Fast-charge flag from the last real wireless battery-changed intent, replayed into the faked
     * ones.
     */
    private boolean fastChargeWhenDefer;

    private int mSamplingInterval = DEAFULT_SAMPLING_INTERVAL;

    /**
     * enable starts true, so this writes "0" to the icon-delay node.
     */
    public WirelessChargeDisconnectDetector() {
        enableWirelessChargerDelay(!enable);
    }

    @Override
    public void initInstance(Context context) {
        mBatteryServiceContext = context;

        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (mPowerManager != null) {
            mCpuWakeLock = mPowerManager
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG_PARTIAL_WAKE_LOCK);
        }

        // All messages, delayed recording tasks and posted sensor registrations run on this
        // thread.
        HandlerThread mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new DetectorHandler(mThread.getLooper());

        initSensor();
        // The observer hands each updated config array to resolveConfigFromJSON.
        mConfigObserver = new ConfigObserver(mBatteryServiceContext, mHandler, new ConfigObserver.ConfigUpdater() {
            @Override
            public void updateConfig(JSONArray configJSONArray) {
                resolveConfigFromJSON(configJSONArray);
            }
        }, CONFIG_NAME);
        mConfigObserver.register();

        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_ONLINE_CONFIG));
    }

    private void initSensor() {
        mSensorManager = mBatteryServiceContext.getSystemService(SensorManager.class);
        // Null when the device has no gravity sensor, in which case no disconnection is ever
        // deferred.
        mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
    }

    @Override
    public boolean shouldAbortPowerConnectedBroadcast(int chargeType) {
        // Runs on every power connect. It cancels detection, drops any held intents and, for a
        // wireless connect, starts a new dock recording. It returns true only if a disconnection
        // was being deferred, because the held disconnect was just discarded and listeners still
        // believe charging continued.
        if (!enable)
            return false;
        boolean hasDefered = false;
        synchronized (this) {
            stopDetectMotionLocked();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_RELEASE_CPU_WAKE_LOCK));
            hasDefered = defer;
            defer = false;

            mDeferedPowerDisconnectedIntent = null;
            mFakeBatteryChangedIntent = null;
            fastChargeWhenDefer = false;
        }
        // A timeout that has already been dequeued finds isDetectingMotion false and does nothing.
        mHandler.removeMessages(MSG_DETECT_TIMEOUT);
        if (chargeType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            recordDockGravity();
            if (hasDefered)
                return true;
        }
        return false;
    }

    @Override
    public void fakeBatteryChangedBroadcast(Intent intent) {
        // Changes the caller's intent in place and leaves AC and USB intents untouched.
        if (!enable)
            return;
        int type = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        if (type == BatteryManager.BATTERY_PLUGGED_AC || type == BatteryManager.BATTERY_PLUGGED_USB)
            return;
        synchronized (this) {
            // When not deferring, a real wireless intent only updates the remembered fast-charge
            // flag.
            if (!defer) {
                boolean wireless = intent.getBooleanExtra("wireless_status", false);
                if (wireless) {
                    fastChargeWhenDefer = intent.getBooleanExtra("wireless_fastcharge_type", false);
                }
                return;
            } else {
                // The copy is taken before putExtra, so the held intent keeps the real unplugged
                // values for the sticky broadcast sent later.
                mFakeBatteryChangedIntent = new Intent(intent);
                intent.putExtra("wireless_fastcharge_type", fastChargeWhenDefer);
            }
        }
        // Makes the intent report wireless charging even though the charger is gone.
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_WIRELESS);
        intent.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        intent.putExtra("wireless_status", true);
    }

    @Override
    public boolean shouldDeferWirelessDisconnection() {
        if (!enable)
            return false;
        synchronized (this) {
            // Here the disconnect arrived during the recording window, so there is no settled
            // reference to compare against. The end-of-record task still runs later and
            // unregisters again.
            if (isRecordingGravity) {
                isRecordingGravity = false;
                mSensorManager.unregisterListener(mRecordGravityListener);
                debugLog("should defer: false");
                return false;
            }
            // Clearing isRecordPending makes the delayed recording task return without starting.
            if (isRecordPending || mGravitySensor == null) {
                isRecordPending = false;
                debugLog("should defer: false");
                return false;
            }
            // Detection starts first, and defer then makes later battery-changed intents get
            // faked.
            startDetectMotionLocked();
            defer = true;
            return true;
        }
    }

    @Override
    public void copyPowerDisconnectedBroadcast(Intent intent) {
        if (!enable)
            return;
        synchronized (this) {
            // A copy is kept so that later changes to the caller's intent do not change what is
            // broadcast.
            mDeferedPowerDisconnectedIntent = new Intent(intent);
        }
    }

    @Override
    public boolean isFakingWirelessCharging() {
        if (!enable)
            return false;
        // Read without the lock.
        return defer;
    }

    private void enableWirelessChargerDelay(boolean enable){
        // Any failure is only logged, and a missing node is silently skipped.
        File f = new File(onDevice(WIRELESS_CHARGER_ICON_DELAY));
        FileOutputStream outputStream = null;
        try {
            if (f.exists()) {
                outputStream = new FileOutputStream(f);
                if (enable){
                    outputStream.write("1".getBytes());
                }else {
                    outputStream.write("0".getBytes());
                }
            }
        } catch (Exception e) {
            debugLog(e.toString());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                    outputStream = null;
                } catch (IOException e) {
                    debugLog(e.toString());
                }
            }
        }
    }

    private void startDetectMotionLocked() {
        // isDetectingMotion makes repeat calls no-ops, so the wake lock is acquired once per
        // deferral.
        if (mGravitySensor == null || isDetectingMotion)
            return;
        debugLog("start detecting motion");
        // Registration is posted to the handler thread, while the flag below is set immediately
        // under the lock.
        mHandler.post(() -> mSensorManager.registerListener(mMotionListener, mGravitySensor, mSamplingInterval * 1000));
        isDetectingMotion = true;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_ACQUIRE_CPU_WAKE_LOCK));
        // The timeout fires after deferTime (6000 ms by default) unless motion or a reconnect
        // removes it first.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DETECT_TIMEOUT), deferTime);
    }

    private void stopDetectMotionLocked() {
        if (mGravitySensor == null || !isDetectingMotion)
            return;
        debugLog("stop detecting motion");
        // Unregistration is posted, so samples already queued may still reach processSampleLocked.
        mHandler.post(() -> mSensorManager.unregisterListener(mMotionListener));
        isDetectingMotion = false;
    }

    private void processSampleLocked(float x, float y, float z) {
        // For example, with a dock reading of (0.1, 0.3, 9.8), the sample (0.1, 0.55, 9.8)
        // triggers because 0.25 >= 0.2, while (0.25, 0.3, 9.7) gives differences of 0.15, 0 and
        // 0.1 and returns.
        if (!(Math.abs(x - mDockGravityX) >= mGravityOffsetX
            || Math.abs(y - mDockGravityY) >= mGravityOffsetY
            || Math.abs(z - mDockGravityZ) >= mGravityOffsetZ)
            )
            return;

        // The timeout is removed so it cannot end this deferral a second time.
        mHandler.removeMessages(MSG_DETECT_TIMEOUT);
        stopDetectMotionLocked();
        defer = false;
        fastChargeWhenDefer = false;
        // Broadcasts the held intents, which ends the fake wireless state.
        motionLocked();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_RELEASE_CPU_WAKE_LOCK));
        debugLog("detect trigger. "
                + "trigger gravity x " + x
                + "; trigger gravity y " + y
                + "; trigger gravity z " + z
        );
    }

    private void motionLocked() {
        // Broadcasts are posted and run later on the handler thread, outside the lock. The
        // disconnected intent goes first, then the sticky battery-changed intent with real values.
        // Fields are cleared so each held intent is sent only once.
        if (mDeferedPowerDisconnectedIntent != null) {
            Intent temp = new Intent(mDeferedPowerDisconnectedIntent);
            mHandler.post(() -> mBatteryServiceContext.sendBroadcastAsUser(temp, UserHandle.ALL));
            mDeferedPowerDisconnectedIntent = null;
        }
        if (mFakeBatteryChangedIntent != null) {
            Intent temp = new Intent(mFakeBatteryChangedIntent);
            mHandler.post(() -> ActivityManager.broadcastStickyIntent(temp, UserHandle.USER_ALL));
            mFakeBatteryChangedIntent = null;
        }
    }

    // Records the gravity on the dock; a disconnection while recording is not deferred.
    private void recordDockGravity() {
        // A disconnect before the delayed task runs clears this flag and cancels the recording.
        synchronized (this) {
            isRecordPending = true;
        }
        // If no sample arrives inside the window, the reference stays at (0, 0, 0).
        mHandler.postDelayed(() -> {
            synchronized (WirelessChargeDisconnectDetector.this) {
                if (!isRecordPending)
                    return;
                isRecordPending = false;
                isRecordingGravity = true;
                mDockGravityX = 0;
                mDockGravityY = 0;
                mDockGravityZ = 0;
            }
            debugLog("start record gravity");
            // Registered directly because this task already runs on the handler thread.
            mSensorManager.registerListener(mRecordGravityListener, mGravitySensor, mSamplingInterval * 1000);
            // After recordDockGravityTimeout, recording ends and the last sample becomes the
            // reference used by processSampleLocked.
            mHandler.postDelayed(() -> {
                debugLog("end record gravity");
                synchronized (WirelessChargeDisconnectDetector.this) {
                    isRecordingGravity = false;
                }
                debugLog("last record gravity x " + mDockGravityX);
                debugLog("last record gravity y " + mDockGravityY);
                debugLog("last record gravity z " + mDockGravityZ);
                mSensorManager.unregisterListener(mRecordGravityListener);
            }, recordDockGravityTimeout);
        }, recordDockGravityDelay);
    }

    /**
     * Handles messages on the detector thread started in initInstance.
     */
    private class DetectorHandler extends Handler {

        public DetectorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_ONLINE_CONFIG:
                    getOnlineConfigImmediately();
                    break;
                case MSG_DETECT_TIMEOUT:
                    debugLog("detect timeout");
                    // Ends deferral exactly as motion would. It does nothing if motion or a
                    // reconnect already stopped detection.
                    synchronized (WirelessChargeDisconnectDetector.this) {
                        if (isDetectingMotion) {
                            stopDetectMotionLocked();
                            defer = false;
                            fastChargeWhenDefer = false;
                            motionLocked();
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_RELEASE_CPU_WAKE_LOCK));
                        }
                    }
                    break;
                case MSG_ACQUIRE_CPU_WAKE_LOCK:
                    if (mCpuWakeLock != null) {
                        // Acquired without a timeout and released by MSG_RELEASE_CPU_WAKE_LOCK,
                        // which is sent on motion, timeout or reconnect.
                        mCpuWakeLock.acquire();
                        debugLog("cpu wakelock acquired");
                    }
                    break;
                case MSG_RELEASE_CPU_WAKE_LOCK:
                    // Reconnects send a release even when nothing was acquired, so isHeld prevents
                    // releasing an unheld lock.
                    if (mCpuWakeLock != null && mCpuWakeLock.isHeld()) {
                        mCpuWakeLock.release();
                        debugLog("cpu wakelock released");
                    }
                    break;
            }
        }
    }

    private void getOnlineConfigImmediately() {
        // Fetches the config synchronously on the handler thread.
        ConfigGrabber configGrabber = new ConfigGrabber(mBatteryServiceContext, CONFIG_NAME);
        resolveConfigFromJSON(configGrabber.grabConfig());
    }

    private void resolveConfigFromJSON(JSONArray configJSONArray) {
        // Each entry has a "name" and a "value", and unknown names are ignored. An exception stops
        // parsing at that entry, but values already applied stay.
        if (configJSONArray == null)
            return;
        try {
            for (int i = 0; i < configJSONArray.length(); i++) {
                JSONObject json = configJSONArray.getJSONObject(i);
                String name = json.getString("name");
                switch (name) {
                    case "enable":
                        // Written without the lock, and the icon-delay node is toggled to the
                        // opposite value.
                        enable = json.getBoolean("value");
                        enableWirelessChargerDelay(!enable);
                        break;
                    case "defer_time":
                        deferTime = json.getLong("value");
                        break;
                    case "record_gravity_delay":
                        recordDockGravityDelay = json.getLong("value");
                        break;
                    case "record_gravity_timeout":
                        recordDockGravityTimeout = json.getLong("value");
                        break;
                    case "gravity_trigger_offset_x":
                        // The JSON double is narrowed to float.
                        mGravityOffsetX = new Double(json.getDouble("value")).floatValue();
                        break;
                    case "gravity_trigger_offset_y":
                        mGravityOffsetY = new Double(json.getDouble("value")).floatValue();
                        break;
                    case "gravity_trigger_offset_z":
                        mGravityOffsetZ = new Double(json.getDouble("value")).floatValue();
                        break;
                    case "sensor_sampling_interval":
                        // In milliseconds and converted to microseconds at registration.
                        mSamplingInterval = json.getInt("value");
                        break;
                }
            }
        } catch (Exception e) {
            debugLog(e.toString());
        }
        dump();
    }

    private void dump() {
        debugLog("enable = " + enable);
        debugLog("deferTime = " + deferTime);
        debugLog("recordDockGravityDelay = " + recordDockGravityDelay);
        debugLog("recordDockGravityTimeout = " + recordDockGravityTimeout);
        debugLog("mGravityOffsetX = " + mGravityOffsetX);
        debugLog("mGravityOffsetY = " + mGravityOffsetY);
        debugLog("mGravityOffsetZ = " + mGravityOffsetZ);
        debugLog("mSamplingInterval = " + mSamplingInterval);
    }

    private final SensorEventListener mRecordGravityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            synchronized (WirelessChargeDisconnectDetector.this) {
                // Samples outside the recording window are ignored.
                if (isRecordingGravity) {
                    mDockGravityX = event.values[0];
                    mDockGravityY = event.values[1];
                    mDockGravityZ = event.values[2];
                }
            }
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    private final SensorEventListener mMotionListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            synchronized (WirelessChargeDisconnectDetector.this) {
                // Every sample during detection is checked under the lock against the dock
                // reference.
                processSampleLocked(event.values[0], event.values[1], event.values[2]);
            }
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    private void debugLog(String msg) {
        if (DEBUG)
            Slog.d(TAG, msg);
    }
}
