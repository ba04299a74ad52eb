/*
 * Tracks the charger and fast-charge state for the battery service, reports it as extras on
 * battery broadcasts, drives the battery LED and runs an estimator of the fractional charge level.
 * init must run first: it records which kernel nodes exist, starts a worker handler and builds the
 * LED controller and the estimator. registerObserver then wires settings observers at two boot
 * phases. Each update(HealthInfo) refreshes the plug type, level, status and charge type, then
 * starts or stops the estimator. addIntentExtra reads these fields, plus the wireless nodes, into
 * outgoing intents. The LED controller reads the same fields, so a light refresh reflects the
 * latest update.
 */
package com.android.server;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.health.HealthInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.FileUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.UserHandle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.server.backlight.OpBacklightManager;
import com.android.server.lights.LightsManager;
import com.android.server.lights.LogicalLight;
import com.ixlalor.android.server.power.IOpFastCharge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.TreeMap;

public class OpFastCharge implements IOpFastCharge {

    /**
     * Most diagnostic logging, including the debug-only dump in BatteryReceiver, is gated on a
     * debuggable build.
     */
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private static final String TAG = "FastCharge";
    /**
     * Whether this node exists decides mIsFastChargeSupport; isFastCharge treats a first line of
     * exactly "1" as fast charging.
     */
    private static final String FAST_CHARGE_PATH = "/sys/class/power_supply/battery/fastchg_status";
    /**
     * The first line of this node is parsed as the integer charge type by getFastChargeType, and
     * its existence sets mIsFastChargeTypeSupport.
     */
    private static final String ENHANCED_FAST_CHARGE_PATH = "/proc/enhance_dash";
    private static final String FAST_CHARGE = "fast_charge";
    private static final String WIRELESS_CHARGE_PATH = "/sys/class/power_supply/wireless/online";
    private static final String WIRELESS_FAST_CHARGE_PATH = "/sys/class/power_supply/wireless/real_type";
    /**
     * Read back as "enable", "disable" or "charging"; the code writes "0" or "1" to it to switch
     * reverse wireless charging off or on.
     */
    private static final String REVERSE_WIRELESS_CHARGE_PATH = "/proc/wireless/enable_tx";
    /**
     * Its first line is compared case-insensitively with "USB_PD" to set the pd_charge extra.
     */
    private static final String PD_CHARGE_PATH="sys/class/power_supply/usb/real_type";
    private static final String PD_CHARGE = "pd_charge";
    private static final String DEVIATED_WIRELESS_CHARGE_PATH = "/proc/wireless/deviated";
    /**
     * Settings.System key holding why reverse wireless charging was turned off; the literal string
     * "null" is treated the same as no reason.
     */
    private static final String REVERSE_DISABLE_REASON = "reverse_wireless_disable_reason";
    private static final String QUIET_MODE_WIRELESS_CHARGE_PATH = "/proc/wireless/quiet_mode";
    /**
     * Forces addIntentExtra to resync the reverse-charging status setting even when neither the
     * node value nor the charging state changed. It is set when a reason exists at startup or when
     * charging is switched off for low level or heat, and it is cleared when the reason is reset.
     */
    private boolean mIsDisableReasonChange = false;
    private BatteryReceiver mBatteryReceiver;
    /**
     * The support flags are set only in init, from whether each node exists; when a flag is false,
     * the matching status stays false and its node is never read in updateFastChargeStatus.
     */
    private boolean mIsFastChargeSupport = false;
    private boolean mIsWirelessFastChargeSupport = false;
    /**
     * Each status has a "last" twin, so updateLastFastChargeStatus can report whether anything
     * changed since its previous call.
     */
    private boolean mWirelessFastChargeStatus = false;
    private boolean mLastWirelessFastChargeStatus = false;
    private boolean mIsReverseChargeSupport = false;
    private boolean mReverseChargeStatus = false;
    private boolean mLastReverseChargeStatus = false;

    private boolean mFastChargeStatus = false;
    private boolean mLastFastChargeStatus = false;
    private boolean mIsFastChargeTypeSupport = false;
    /**
     * Charge type read from the enhanced node; 0 means no fast charge type, and the estimator
     * starts when this leaves 0.
     */
    private int mChargeType = 0;
    private int mLastChargeType = 0;

    /**
     * Both hints come from settings observers and default to on; the battery LED lights only when
     * both are true.
     */
    private boolean mChargingHint;
    private boolean mBatteryLowHint;
    /**
     * Set in update from the HealthInfo charger flags; the LED receiver uses it to tell whether a
     * charger is connected.
     */
    private int mPlugType;

    private MyContentObserver mContentObserver;

    private static final int BATTERY_PLUGGED_NONE = 0;

    private int mBatteryStatus;
    private int mBatteryLevel;

    private int mDefLowBatteryWarningLevel;
    /**
     * mOpLed and mContext are static, so they are shared by every instance and the last init call
     * wins.
     */
    private static OpLed mOpLed;
    private static final boolean DEBUG_LED = false;
    private static final String TAG_LED = "BatteryLed";
    private static Context mContext;
    private AlarmManager mAlarmManager;
    private boolean mLastNodeChange = false;
    private Handler mHandler;
    /**
     * The battery service's handler, passed into init; the estimator posts its sticky broadcast
     * through it.
     */
    private Handler mBatteryServiceHandler;
    /**
     * Cached copy of the disable-reason setting; it is refreshed by MyContentObserver and read by
     * addIntentExtra.
     */
    private String mDisableReason;
    /**
     * Starts null, so the first addIntentExtra call with feature 237 always resyncs the status
     * setting, because equals(null) is false.
     */
    private String lastReverseWirelessCharge;
    private boolean lastIsCharging;
    private BatteryDecimalEstimateUtil mEstimateUtil;
    /**
     * Charge type seen on the previous update, used to detect the 0-to-nonzero transition that
     * starts the estimator.
     */
    private int mPreChargeType;

    /**
     * Guards registration of the color observer and every LED color refresh it triggers.
     */
    private final Object mLock = new Object();

    /**
     * Keeps the reverse wireless charging node and its two Settings.System keys in step: user
     * status changes are written to the node, and a new disable reason forces the status back to
     * 0.
     */
    private class MyContentObserver extends ContentObserver {
        ContentResolver mContentResolver;

        public MyContentObserver(Handler handler, ContentResolver contentResolver) {
            super(handler);
            this.mContentResolver = contentResolver;
            // Both keys are watched on the given handler, so onChange runs on the worker thread
            // created in init.
            this.mContentResolver.registerContentObserver(Settings.System.getUriFor(
                    "reverse_wireless_charging_status"), false, this);
            this.mContentResolver.registerContentObserver(Settings.System.getUriFor(
                    "reverse_wireless_disable_reason"), false, this);
        }

        @Override
        public void onChange(boolean isSelfChange, Uri uri) {
            // Status values: 0 means off, 1 means on and 2 means charging, which matches the
            // mapping addIntentExtra writes back from the node.
            if (Settings.System.getUriFor("reverse_wireless_charging_status").equals(uri)) {
                int userState = Settings.System.getInt(mContentResolver,
                        "reverse_wireless_charging_status", 0);
                Slog.d(TAG, "onChange: " + uri + ",userState:" +userState);
                // Value 2 only mirrors the node's "charging" state, so it is never written back to
                // the node.
                if (userState == 0 || userState == 1) { //disable or enable reverse wireless charging
                    String currentNode = readNodeValue(REVERSE_WIRELESS_CHARGE_PATH);
                    Slog.d(TAG, "userState:" + userState + ", currentNode:" + currentNode);
                    // The node is written only when it disagrees with the setting. When
                    // addIntentExtra copies the node state into the setting, this observer fires
                    // but finds them matching, so no feedback loop arises; for example, setting 1
                    // with node "enable" does nothing.
                    if (((userState == 1) && currentNode.equals("disable")) ||
                            ((userState == 0) && currentNode.equals("enable")) ||
                            ((userState == 0) && currentNode.equals("charging"))) {
                        writeNodeValue(REVERSE_WIRELESS_CHARGE_PATH, String.valueOf(userState));
                    }
                }
            } else if (Settings.System.getUriFor("reverse_wireless_disable_reason").equals(uri)) {
                // Any change to the reason, including a reset to "null", turns the user-facing
                // status off before the new reason is cached.
                Settings.System.putInt(this.mContentResolver,
                    "reverse_wireless_charging_status", 0);
                mDisableReason = Settings.System.getString(mContext.getContentResolver(),
                        REVERSE_DISABLE_REASON);
                Slog.d(TAG, "onChange: " + uri + ",mDisableReason:" + mDisableReason);
            }
        }
    }

    /**
     * Writes a string to a node resolved through onDevice; an IOException is logged and swallowed,
     * so callers cannot tell whether the write failed.
     */
    public static void writeNodeValue(String node, String value){
        try {
            FileUtils.stringToFile(onDevice(node), value);
        } catch (IOException e) {
            Slog.d(TAG,"write path:" + node + " failed!");
            e.printStackTrace();
        } finally {
            Slog.d(TAG,"write sucess!");
        }
    }

    /**
     * Returns the first line of the node, or "" when the file is missing, unreadable or empty. It
     * never returns null, so callers can call equals on the result directly.
     */
    public static String readNodeValue(String node) {
        BufferedReader br = null;
        String result = "";
        String string = null;
        File f = new File(onDevice(node));
        try {
            br = new BufferedReader(new FileReader(f));
            string = br.readLine();
            // An empty first line leaves result as "", the same as a read failure.
            if (string != null && string.length() > 0) {
                result = string;
            }
            br.close();
        } catch (IOException e) {
            Slog.e(TAG,"readNodeValue IO exception:" + e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    Slog.e(TAG,"BufferedReader close exception :" + e1.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Registers itself in its constructor for battery-changed and power-connected or
     * power-disconnected broadcasts; only battery-changed is handled, and only to log the extras
     * this class added.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        public BatteryReceiver() {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            mFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            mFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            mContext.registerReceiver(this, mFilter);
        }

        public void onReceive(Context context, Intent intent) {
            boolean wirelessCharge;
            boolean wirelessFastChargeType;
            boolean reversetWirelessCharge;
            boolean deviatedWirelessCharge;
            boolean pdCharge;

            String action = intent.getAction();
            // The two power actions match no case, so they fall through with no effect.
            switch (action) {
                case Intent.ACTION_BATTERY_CHANGED:
                    if (DEBUG) {
                        wirelessCharge = intent.getBooleanExtra("wireless_status", false);
                        wirelessFastChargeType = intent.getBooleanExtra("wireless_fastcharge_type", false);
                        reversetWirelessCharge = intent.getBooleanExtra("reverse_wireless_charge", false);
                        deviatedWirelessCharge = intent.getBooleanExtra("deviated_wireless_charge", false);
                        pdCharge = intent.getBooleanExtra(PD_CHARGE, false);
                        Slog.d(TAG,"wirelessCharge:" + wirelessCharge
                                + ", wirelessFastChargeType:" + wirelessFastChargeType
                                + ", reverse_wireless_charge:" + reversetWirelessCharge
                                + ", deviatedWirelessCharge:" + deviatedWirelessCharge
                                + ", pdCharge:" + pdCharge);
                        float estimateRemain = intent.getFloatExtra("estimate_remain",0f);
                        float estimateNextRemain = intent.getFloatExtra("estimate_next_remain", 0f);
                        long estimateTime = intent.getLongExtra("estimate_time", 0L);
                        long estimateTimeToFull = intent.getLongExtra("estimate_time_to_full", 0L);
                        int fastcharge_status = intent.getIntExtra("fastcharge_status", 0);
                        Slog.d(TAG,"estimate_remain:" + estimateRemain
                                + "; estimate_next_remain:" + estimateNextRemain
                                + "; estimate_time:" + estimateTime
                                + "; estimate_time_to_full:" + estimateTimeToFull
                                + "; fastcharge_status:" + fastcharge_status);
                    }
                    break;
            }
        }
    }

    /**
     * Finds which nodes exist, creates the worker handler and stores the battery service handler.
     * When the context is non-null, it also builds the LED controller and the estimator. With a
     * null context it returns before that, leaving those objects null; updateLightsLocked and
     * parts of addIntentExtra check for this.
     */
    @Override
    public void init(Context context,Handler handler) {
        if (DEBUG) {
            Slog.d(TAG, "init");
        }
        // Node existence is checked once here; a node that appears later is not picked up.
        File file = new File(onDevice(FAST_CHARGE_PATH));
        if (file.exists()) {
            mIsFastChargeSupport = true;
        }
        file = new File(onDevice(WIRELESS_FAST_CHARGE_PATH));
        if (file.exists()) {
            mIsWirelessFastChargeSupport = true;
        }
        file = new File(onDevice(REVERSE_WIRELESS_CHARGE_PATH));
        if (file.exists()) {
            mIsReverseChargeSupport = true;
        }

        file = new File(onDevice(ENHANCED_FAST_CHARGE_PATH));
        if (file.exists()) {
            mIsFastChargeTypeSupport = true;
        }

        // All observers and the estimator run on this dedicated thread's looper rather than the
        // caller's.
        HandlerThread thread = new HandlerThread("OnePlusFastCharge");
        thread.start();
        mHandler = new Handler(thread.getLooper());
        this.mBatteryServiceHandler = handler;
        if (context == null) {
            return;
        }
        mContext = context;
        // Levels at or below this configured warning level use the low-battery LED rules.
        mDefLowBatteryWarningLevel = mContext.getResources().getInteger(
                com.android.internal.R.integer.config_lowBatteryWarningLevel);
        mOpLed = new OpLed(context, LocalServices.getService(LightsManager.class));
        mEstimateUtil = new BatteryDecimalEstimateUtil(mHandler, mContext);
    }

    /**
     * Called at several system-service boot phases; it acts only on the activity-manager-ready and
     * boot-completed phases. The handler parameter shadows the field of the same name, so
     * observers run on the caller's handler.
     */
    @Override
    public void registerObserver(int phase, Handler mHandler) {
        if (phase == SystemService.PHASE_ACTIVITY_MANAGER_READY) {
            // Each SettingsObserver calls update from its constructor, so both hints are read and
            // the LED refreshed right away, and again on every later change.
            new SettingsObserver(mHandler, "battery_led_low_power") {
                @Override
                void onUpdate(boolean enabled) {
                    if (mBatteryLowHint != enabled) {
                        mBatteryLowHint = enabled;
                        if (mOpLed != null) {
                            mOpLed.updateLightsLocked();
                        }
                    }
                }
            };
            new SettingsObserver(mHandler, "battery_led_charging") {
                @Override
                void onUpdate(boolean enabled) {
                    if (mChargingHint != enabled) {
                        mChargingHint = enabled;
                        if (mOpLed != null) {
                            mOpLed.updateLightsLocked();
                        }
                    }
                }
            };
            // Feature 237 gates all reverse wireless handling; the null checks keep repeated calls
            // from registering a second observer or receiver.
            if (OpFeatures.isSupport(new int[] {237})) {
                if (mContentObserver == null) {
                    mContentObserver = new MyContentObserver(mHandler, mContext.getContentResolver());
                }
                if (mBatteryReceiver == null) {
                    mBatteryReceiver = new BatteryReceiver();
                }
                mDisableReason = Settings.System.getString(mContext.getContentResolver(),
                        REVERSE_DISABLE_REASON);
                // A reason already stored at boot forces the first addIntentExtra to resync the
                // status setting.
                if (mDisableReason != null && !mDisableReason.equals("null")) {
                    mIsDisableReasonChange = true;
                }
            }
        }

        if (phase == SystemService.PHASE_BOOT_COMPLETED) {
            synchronized (mLock) {
                final ContentObserver contentObserver = new ContentObserver(mHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        synchronized (mLock) {
                            updateBatteryLedColors();
                        }
                    }
                };
                final ContentResolver contentResolver = mContext.getContentResolver();
                // User id -1 is UserHandle.USER_ALL, so color changes are observed for every user.
                contentResolver.registerContentObserver(Settings.System
                        .getUriFor("battery_light_low_color"), false, contentObserver, -1);
                contentResolver.registerContentObserver(Settings.System
                        .getUriFor("battery_light_medium_color"), false, contentObserver, -1);
                contentResolver.registerContentObserver(Settings.System
                        .getUriFor("battery_light_full_color"), false, contentObserver, -1);
                // Applies the stored colors once at boot, since the observer fires only on later
                // changes.
                updateBatteryLedColors();
            }
        }

    }
    /** Android 15's battery service hands the AIDL HealthInfo (temperature in tenths of a degree). */
    @Override
    public void update(HealthInfo info) {
        // Updates are ignored until boot completes, so fields keep their defaults during early
        // boot.
        SystemServiceManager ssm = LocalServices.getService(SystemServiceManager.class);
        if (info != null && ssm.isBootCompleted()) {
            // When several chargers report online, AC wins over USB, and USB wins over wireless.
            if (info.chargerAcOnline) {
                mPlugType = BatteryManager.BATTERY_PLUGGED_AC;
            } else if (info.chargerUsbOnline) {
                mPlugType = BatteryManager.BATTERY_PLUGGED_USB;
            } else if (info.chargerWirelessOnline) {
                mPlugType = BatteryManager.BATTERY_PLUGGED_WIRELESS;
            } else {
                mPlugType = BATTERY_PLUGGED_NONE;
            }
            mBatteryLevel = info.batteryLevel;
            mBatteryStatus = info.batteryStatus;
            // Must run before the estimator decision below, because it sets mChargeType.
            updateFastChargeStatus();

            // The 65W protection flag is set only with feature 238 and when the temperature-status
            // node reads exactly 1; any other value, or a missing node, clears it.
            if (OpFeatures.isSupport(new int[] {238}) && get65WProtectState() == 1) {
                Slog.i(TAG, "set isShould65WProtected = true");
                mEstimateUtil.isShould65WProtected = true;
            } else {
                mEstimateUtil.isShould65WProtected = false;
            }

            OpBacklightManager.getInstance().updateBatteryInfo(info.batteryTemperatureTenthsCelsius,
                            info.chargerWirelessOnline);
            Slog.i(TAG, "update() mChargeType = " + mChargeType + " mBatteryLevel = " + mBatteryLevel);
            // The estimator starts only on the transition from charge type 0 to nonzero. Every
            // other update, including later updates while charging continues, calls stop, which
            // records the exit time and the level read at that moment.
            if (mChargeType != 0 && mPreChargeType == 0) {
                mEstimateUtil.start(mBatteryLevel);
            } else {
                mEstimateUtil.stop();
            }
            mPreChargeType = mChargeType;
        }
    }

    /**
     * Refreshes the three status booleans and mChargeType from the nodes, or sets each status to
     * false when its node was absent at init.
     */
    private void updateFastChargeStatus() {
        if (mIsFastChargeSupport) {
            mFastChargeStatus = isFastCharge();
        }else {
            mFastChargeStatus = false;
        }

        if (mIsWirelessFastChargeSupport) {
            // Wireless fast charging counts only when the type node reads "DASH" in any case.
            mWirelessFastChargeStatus = readNodeValue(WIRELESS_FAST_CHARGE_PATH).equalsIgnoreCase("DASH");
        }else {
            mWirelessFastChargeStatus = false;
        }

        if (mIsReverseChargeSupport) {
            // Reverse charging counts as on only for "enable"; "charging" and "disable" both give
            // false here.
            mReverseChargeStatus = readNodeValue(REVERSE_WIRELESS_CHARGE_PATH).equalsIgnoreCase("enable");
        }else {
            mReverseChargeStatus = false;
        }

        mChargeType = getFastChargeType();
        Slog.i(TAG, "read mChargeType = " + mChargeType);
        // Without feature 238, types 4 and higher are reported as 2; for example, a read of 4
        // becomes 2, which also keeps such devices off the time-to-full tables.
        if (!OpFeatures.isSupport(new int[] {238}) && mChargeType >= 4) {
            mChargeType = 2;
        }

        if (DEBUG) {
            Slog.d(TAG,"FastChargeStatus: " + mFastChargeStatus);
        }
    }

    /**
     * Copies each current status into its "last" twin and returns true if any of the four
     * differed. Calling it consumes the change, so a second call with no new update returns false.
     */
    @Override
    public boolean updateLastFastChargeStatus() {
        boolean ret = false;
        if (mLastFastChargeStatus != mFastChargeStatus) {
            ret = true;
            mLastFastChargeStatus = mFastChargeStatus;
        }

        if (mLastWirelessFastChargeStatus != mWirelessFastChargeStatus) {
            ret = true;
            mLastWirelessFastChargeStatus = mWirelessFastChargeStatus;
        }

        if (mLastReverseChargeStatus != mReverseChargeStatus) {
            ret = true;
            mLastReverseChargeStatus = mReverseChargeStatus;
        }

        if (mLastChargeType != mChargeType) {
            ret = true;
            mLastChargeType = mChargeType;
        }
        return ret;
    }

    @Override
    public boolean getFastChargeStatus() {
        return mFastChargeStatus;
    }

    @Override
    public boolean getLastFastChargeStatus() {
        return mLastFastChargeStatus;
    }

    /**
     * Adds fast-charge, estimator and PD extras to a battery intent. With feature 237 it also
     * enforces the low-level and heat cut-offs for reverse wireless charging, syncs the status
     * setting from the node, and adds the wireless extras.
     */
    @Override
    public void addIntentExtra(Intent intent) {
        String wirelessStatus = null;
        String wirelessType = null;
        String reverseWirelessCharge = null;
        String deviatedWirelessCharge = null;
        boolean pdCharge = false;
        String quietMode = null;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, for both the status sync and the PD extra.
        final boolean isCharging =
                (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);
        if (OpFeatures.isSupport(new int[] {237})) {
            // Level is scaled to percent with integer division, for example 14 of scale 100 gives
            // 14; a missing scale defaults to 100.
            int level = (100 * intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                    / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // At 15% or below, a node reading "enable" is switched off, and "low_power" is stored
            // only if no reason is recorded yet, so an earlier reason is kept.
            if (level <= 15) {
                String reverseCharge = readNodeValue(REVERSE_WIRELESS_CHARGE_PATH);
                if (reverseCharge.equalsIgnoreCase("enable")) {
                    mIsDisableReasonChange = true;
                    writeNodeValue(REVERSE_WIRELESS_CHARGE_PATH, "0");
                    Slog.d(TAG, "level " + level + " is less than 15%, disable reverse wireless charge");
                }
                if (mDisableReason == null || mDisableReason.equals("null")) {
                    Settings.System.putString(mContext.getContentResolver(), REVERSE_DISABLE_REASON,
                            "low_power");
                }
            }
            // Temperature is in tenths of a degree Celsius, so 500 is 50.0 °C; the same rules
            // apply as for low level, with reason "temp_over_heat".
            if (temperature >= 500) {
                String reverseCharge = readNodeValue(REVERSE_WIRELESS_CHARGE_PATH);
                if (reverseCharge.equalsIgnoreCase("enable")) {
                    mIsDisableReasonChange = true;
                    writeNodeValue(REVERSE_WIRELESS_CHARGE_PATH, "0");
                    Slog.d(TAG, "temperature " + temperature + " is over than 450, disable reverse wireless charge");
                }
                if (mDisableReason == null || mDisableReason.equals("null")) {
                    Settings.System.putString(mContext.getContentResolver(), REVERSE_DISABLE_REASON,
                            "temp_over_heat");
                }
            }
            // The reason is cleared only above 15% and below 450 (45.0 °C), which is lower than
            // the 500 cut-off. A temperature between the two thresholds therefore neither disables
            // charging nor clears the reason.
            if (level > 15 && temperature < 450 && mDisableReason != null && !mDisableReason.equals("null")) {
                Settings.System.putString(mContext.getContentResolver(), REVERSE_DISABLE_REASON,
                        "null");
                mIsDisableReasonChange = false;
                Slog.d(TAG, "reverse_wireless_disable_reason change to null");
            }
            deviatedWirelessCharge =
                    readNodeValue(DEVIATED_WIRELESS_CHARGE_PATH);
            wirelessStatus = readNodeValue(WIRELESS_CHARGE_PATH);
            wirelessType = readNodeValue(WIRELESS_FAST_CHARGE_PATH);
            reverseWirelessCharge = readNodeValue(REVERSE_WIRELESS_CHARGE_PATH);
            quietMode =
                    readNodeValue(QUIET_MODE_WIRELESS_CHARGE_PATH);

            // The setting is rewritten only when the node value or the charging state changed
            // since the previous call, or when a reason change is pending, to avoid redundant
            // writes.
            if (!reverseWirelessCharge.equals(lastReverseWirelessCharge) || isCharging != lastIsCharging
                    || mIsDisableReasonChange) {
                int userState = Settings.System.getInt(mContext.getContentResolver(),
                        "reverse_wireless_charging_status", 0);
                // The node-to-setting mapping is disable to 0, charging to 2 and enable to 1; any
                // other node value, such as "" on a read failure, leaves the setting alone.
                if (reverseWirelessCharge.equals("disable") && userState != 0) {
                    Settings.System.putInt(mContext.getContentResolver(), "reverse_wireless_charging_status", 0);
                } else if (reverseWirelessCharge.equals("charging") && userState != 2) { //charging
                    Settings.System.putInt(mContext.getContentResolver(), "reverse_wireless_charging_status", 2);
                } else if (reverseWirelessCharge.equals("enable") && userState != 1) {
                    Settings.System.putInt(mContext.getContentResolver(), "reverse_wireless_charging_status", 1);
                }
            }
            // These are stored after the comparison, so the next call compares against this call's
            // values.
            lastReverseWirelessCharge = reverseWirelessCharge;
            lastIsCharging = isCharging;
            if (DEBUG) {
                Slog.d(TAG, "mChargeType=" + mChargeType + ",wirelessStatus="
                        + wirelessStatus + ",wirelessType="
                        + wirelessType + ",reverseWirelessCharge="
                        + reverseWirelessCharge + ",deviatedWirelessCharge=" + deviatedWirelessCharge
                        + ",status=" + status
                        + ",quietMode=" + quietMode);
            }
        }
        String pdNode =
                readNodeValue(PD_CHARGE_PATH);
        // PD is reported only while charging or full, even when the node already says USB_PD.
        pdCharge = pdNode.equalsIgnoreCase("USB_PD") && isCharging;
        if (intent != null) {
            intent.putExtra(FAST_CHARGE, mFastChargeStatus);
            intent.putExtra("fastcharge_status", mChargeType);
            if (mEstimateUtil != null) {
                Slog.i(TAG, "set protect_charging = " + mEstimateUtil.isShould65WProtected);
                intent.putExtra("protect_charging", mEstimateUtil.isShould65WProtected);
            }
            // Time to full is added only while fast charging with a nonzero type; it can still be
            // -1 or 0 when the estimator declines or fails.
            if (mEstimateUtil != null && mFastChargeStatus && mChargeType != 0) {
                intent.putExtra("estimate_time_to_full", mEstimateUtil.estimateTimeToFull(mChargeType));
            }
            intent.putExtra(PD_CHARGE, pdCharge);
            // Wireless extras are added only when the reads above ran; each value is mapped to a
            // boolean by a case-insensitive match.
            if (OpFeatures.isSupport(new int[] {237})
                    && wirelessStatus != null
                    && wirelessType != null
                    && reverseWirelessCharge != null
                    && quietMode != null) {
                intent.putExtra("wireless_status", wirelessStatus.equalsIgnoreCase("1"));
                intent.putExtra("wireless_fastcharge_type", wirelessType.equalsIgnoreCase("DASH"));
                intent.putExtra("reverse_wireless_charge", reverseWirelessCharge.equalsIgnoreCase("enable"));
                intent.putExtra("deviated_wireless_charge", deviatedWirelessCharge.equalsIgnoreCase("true"));
                intent.putExtra("quiet_mode", quietMode.equalsIgnoreCase("true"));
            }
        }
    }

    /**
     * Vibrate when charging
     */
    @Override
    public void chargeVibration() {
        // Runs on a new thread so the caller is not blocked on the vibrator service.
        new Thread(new Runnable() {
            public void run() {
                Vibrator v = (Vibrator) mContext.getSystemService(
                        Context.VIBRATOR_SERVICE);
                // The pattern waits 0 ms, vibrates 10 ms, pauses 150 ms and vibrates 12 ms; a
                // repeat index of -1 plays it once.
                v.vibrate(new long[]{0, 10, 150, 12}, -1);
            }
        }).start();
    }

    /**
     * Returns false when no LED controller exists, which happens when init got a null context.
     */
    public boolean updateLightsLocked() {
        if (mOpLed != null) {
            mOpLed.updateLightsLocked();
            return true;
        }
        return false;
    }

    /**
     * Drives the battery and notification lights from the outer class's level, status, fast-charge
     * state and hints. Colors start from resource defaults and can be replaced through
     * setLedColors.
     */
    private final class OpLed {
        private static final int MSG_UPDATE_LIGHT = 1;
        /**
         * Delay in milliseconds before refreshing the light after the screen turns off while a
         * charger is connected.
         */
        private static final int DELAY_UPDATE_LIGHT = 500;
        private final LogicalLight mBatteryLight;

        private final LogicalLight mNotificationLight;
        private final int mBatteryLedOn;
        private final int mBatteryLedOff;

        private int mBatteryLowARGB;
        private int mBatteryMediumARGB;
        private int mBatteryFullARGB;
        private int mBatteryFastChargeARGB;

        private boolean mScreenOn;

        /**
         * Every message refreshes the light. Screen-on removes pending messages so a delayed
         * refresh does not run after the immediate one.
         */
        private Handler mLightHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (DEBUG_LED) Slog.d(TAG_LED, "mHandler handleMessage");
                updateLightsLocked();
            }
        };

        private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    if (DEBUG_LED) Slog.d(TAG_LED, "ACTION_SCREEN_ON");
                    mScreenOn = true;
                    mLightHandler.removeMessages(MSG_UPDATE_LIGHT);
                    updateLightsLocked();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (DEBUG_LED) Slog.d(TAG_LED, "ACTION_SCREEN_OFF");
                    mScreenOn = false;
                    // Any plug type other than none counts as charging here, whatever the battery
                    // status.
                    boolean charging = mPlugType != BATTERY_PLUGGED_NONE;
                    // Delay updating the lights only while plugged in
                    if (charging) {
                        mLightHandler.sendEmptyMessageDelayed(MSG_UPDATE_LIGHT,
                                DELAY_UPDATE_LIGHT);
                    } else {
                        mLightHandler.sendEmptyMessage(MSG_UPDATE_LIGHT);
                    }
                }
            }
        };

        public OpLed(Context context, LightsManager lights) {
            mBatteryLight = lights.getLight(LightsManager.LIGHT_ID_BATTERY);
            mNotificationLight = lights.getLight(LightsManager.LIGHT_ID_NOTIFICATIONS);
            mBatteryLowARGB = context.getResources().getInteger(
                    com.android.internal.R.integer.config_notificationsBatteryLowARGB);
            mBatteryMediumARGB = context.getResources().getInteger(
                    com.android.internal.R.integer.config_notificationsBatteryMediumARGB);
            mBatteryFullARGB = context.getResources().getInteger(
                    com.android.internal.R.integer.config_notificationsBatteryFullARGB);
            mBatteryLedOn = context.getResources().getInteger(
                    com.android.internal.R.integer.config_notificationsBatteryLedOn);
            mBatteryLedOff = context.getResources().getInteger(
                    com.android.internal.R.integer.config_notificationsBatteryLedOff);
            mBatteryFastChargeARGB = context.getResources().getInteger(
                    com.ixlalor.R.integer.config_batteryLight_fastCharge_color);

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(mIntentReceiver, filter);
            // Assumes the screen is on at construction, so the low-battery flash does not start
            // until a screen-off broadcast arrives.
            mScreenOn = true;

        }

        public void updateLightsLocked() {
            // Either hint being off turns the battery light off and skips every other rule.
            if (!mBatteryLowHint || !mChargingHint) {
                if (DEBUG_LED) Slog.d(TAG_LED, "!mBatteryLowHint:" + mBatteryLowHint
                            + " or !mChargingHint " + mChargingHint);
                mBatteryLight.turnOff();
                return;
            }
            final int level = mBatteryLevel;
            final int status = mBatteryStatus;
            // At or below the warning level, charging shows the fast-charge color when fast
            // charging, and the medium color otherwise.
            if (level <= mDefLowBatteryWarningLevel) {
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    if (DEBUG_LED) Slog.d(TAG_LED, "light on for low battery charging");
                    mBatteryLight.setColor(mFastChargeStatus ? mBatteryFastChargeARGB : mBatteryMediumARGB);
                } else {
                    // A low battery that is not charging flashes only while the screen is off. The
                    // notification light is turned off first so the two do not overlap.
                    if (mScreenOn) {
                        mBatteryLight.turnOff();
                    } else {
                        mNotificationLight.turnOff();
                        mBatteryLight.setFlashing(mBatteryLowARGB,
                                LogicalLight.LIGHT_FLASH_TIMED, mBatteryLedOn, mBatteryLedOff);
                        if (DEBUG_LED) Slog.d(TAG_LED, "light flashing for low battery");
                    }
                }
            } else if (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL) {
                // Full status or a level above 99 shows the full color, so a charging battery at
                // 100% already shows it.
                if (status == BatteryManager.BATTERY_STATUS_FULL || level > 99) {
                    if (DEBUG_LED) Slog.d(TAG_LED, "mBatteryFullARGB");
                    mBatteryLight.setColor(mBatteryFullARGB);
                } else {
                    if (DEBUG_LED) Slog.d(TAG_LED, "mBatteryMediumARGB");
                    mBatteryLight.setColor(mFastChargeStatus ? mBatteryFastChargeARGB : mBatteryMediumARGB);
                }
            } else {
                if (DEBUG_LED) Slog.d(TAG_LED, "mBatteryLight.turnOff()");
                mBatteryLight.turnOff();
            }
        }

        /**
         * Replaces only the three level colors; the fast-charge color keeps its resource value.
         * The caller refreshes the light afterwards.
         */
        public void setLedColors(int batteryLow, int batteryMedium, int batteryFull) {
            mBatteryLowARGB = batteryLow;
            mBatteryMediumARGB = batteryMedium;
            mBatteryFullARGB = batteryFull;
            Slog.d(TAG_LED, "mBatteryLowARGB = " + mBatteryLowARGB + "mBatteryMediumARGB = "
                        + mBatteryMediumARGB + "mBatteryFullARGB = " + mBatteryFullARGB);
        }
    }

    /**
     * Observes one Settings.System key as a boolean and calls onUpdate with it. The constructor
     * registers the observer and reads the key immediately, so subclasses receive a first value
     * during construction.
     */
    abstract class SettingsObserver extends ContentObserver {
        private String mTarget;

        public SettingsObserver(Handler handler, String targetField) {
            super(handler);
            mTarget = targetField;
            ContentResolver resolver = mContext.getContentResolver();
            resolver.registerContentObserver(Settings.System.getUriFor(mTarget),
                false, this);
            update();
        }

        public void onChange(boolean selfChange) {
            update();
        }

        public void update() {
            ContentResolver resolver = mContext.getContentResolver();
            // A missing key reads as 1, so the feature is on by default; any nonzero value counts
            // as enabled.
            boolean enabled = Settings.System.getInt(resolver, mTarget, 1) != 0;
            onUpdate(enabled);
        }

        abstract void onUpdate(boolean enabled);
    }
    /**
     * Each stored color falls back to its resource default when unset; after loading, the light is
     * refreshed so a new color shows at once. It needs mOpLed to be non-null.
     */
    private void updateBatteryLedColors() {
        ContentResolver contentResolver = mContext.getContentResolver();
        int defBatteryLow = mContext.getResources().getInteger(
                com.android.internal.R.integer.config_notificationsBatteryLowARGB);
        int defBatterMedium = mContext.getResources().getInteger(
                com.android.internal.R.integer.config_notificationsBatteryMediumARGB);
        int defBatteryFull = mContext.getResources().getInteger(
                com.android.internal.R.integer.config_notificationsBatteryFullARGB);
        int batteryLow = Settings.System.getInt(contentResolver,
                "battery_light_low_color", defBatteryLow);
        int batteryMedium = Settings.System.getInt(contentResolver,
                "battery_light_medium_color", defBatterMedium);
        int batteryFull = Settings.System.getInt(contentResolver,
                "battery_light_full_color", defBatteryFull);
        mOpLed.setLedColors(batteryLow, batteryMedium, batteryFull);
        mOpLed.updateLightsLocked();
    }

    /**
     * Returns true only when the first line of the fast-charge node is exactly "1"; a missing file
     * or read error gives false.
     */
    private boolean isFastCharge() {
        File mChargerTypeFile = new File(onDevice(FAST_CHARGE_PATH));
        FileReader reader = null;
        BufferedReader br = null;
        boolean ret = false;
        try {
            reader = new FileReader(mChargerTypeFile);
            br = new BufferedReader(reader);
            String chargertypeStr = br.readLine();
            if (chargertypeStr != null && chargertypeStr.equals("1")) {
                ret = true;
            }
        } catch (FileNotFoundException e) {
            Slog.e(TAG, "Failure in reading charger type", e);
        } catch (IOException e) {
            Slog.e(TAG, "Failure in reading charger type", e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                Slog.e(TAG, "Failure in close ");
            }
        }
        return ret;
    }

    /**
     * Reads the first line of the enhanced node as an integer; a missing file, empty line or
     * non-numeric text all give 0.
     */
    private int getFastChargeType() {
        File file = new File(onDevice(ENHANCED_FAST_CHARGE_PATH));
        BufferedReader br = null;
        String string = null;
        int type = 0;
        try {
            br = new BufferedReader(new FileReader(file));
            string = br.readLine();
        } catch (IOException e) {
            Slog.e(TAG, "getFastChargeType io exception:" + e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    Slog.e(TAG, "getFastChargeType io close exception :" + e1.getMessage());
                }
            }
        }

        if (string != null && !"".equals(string)) {
            try {
                type = Integer.valueOf(string);
            } catch (NumberFormatException e) {
                Slog.e(TAG, "getFastChargeType NumberFormatException:" + e.getMessage());
            }
        }

        if (DEBUG) {
            Slog.d(TAG,"FastChargeType: " + type);
        }

        return type;
    }

    /**
     * Reads the temperature-status node the same way as getFastChargeType, returning 0 on any
     * failure; update compares the result against 1.
     */
    private int get65WProtectState() {
        File file = new File(onDevice("/sys/class/power_supply/battery/fastchg_temp_status"));
        BufferedReader br = null;
        String string = null;
        int type = 0;
        try {
            br = new BufferedReader(new FileReader(file));
            string = br.readLine();
        } catch (IOException e) {
            Slog.e(TAG, "get65WHotState io exception:" + e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    Slog.e(TAG, "get65WHotState io close exception :" + e1.getMessage());
                }
            }
        }

        if (string != null && !"".equals(string)) {
            try {
                type = Integer.valueOf(string);
            } catch (NumberFormatException e) {
                Slog.e(TAG, "get65WHotState NumberFormatException:" + e.getMessage());
            }
        }

        return type;
    }

    /**
     * Estimates a fractional battery level between integer level changes while charging, and a
     * time to full for charge types 1 and 4. Each step reads the remaining capacity and current
     * from the nodes, advances the estimate by the charge expected over the next interval, and
     * posts the result as a sticky broadcast.
     */
    private class BatteryDecimalEstimateUtil {
        final static String TAG = "BatteryDecimalEstimate";
        final static String CURRENT_FILE_PATH = "/sys/class/power_supply/battery/current_now";
        final static String REMAIN_FILE_PATH = "/sys/class/power_supply/bms/remaining_capacity";
        final static String CAPACITY_FILE_PATH = "/sys/class/power_supply/bms/charge_full";
        final static String ESTIMATED_BATTERY_DECIMAL = "estimate_remain";
        final static String ESTIMATED_BATTERY_DECIMAL_NEXT = "estimate_next_remain";
        final static String ESTIMATED_DURATION = "estimate_time";
        final static String ESTIMATED_TIME_TO_FULL = "estimate_time_to_full";
        /**
         * A change in the read level of more than 0.2 percentage points across a short stop is
         * applied to the estimate on restart.
         */
        final static float BATTERY_CHANGE_THRESHOLD = 0.2f;
        /**
         * Below this increment per step, the measured current is considered too low, and the table
         * current for the level is used instead.
         */
        final static float ESTIMATE_MIN_INCREMENT = 0.1f;
        /**
         * When the estimate is ahead of the read level by more than this, the step interval
         * doubles; beyond CURRENT_ADJUST_MAX the increment is also halved.
         */
        final static float CURRENT_ADJUST_THRESHOLD = 0.4999f;
        final static float CURRENT_ADJUST_MAX = 0.95f;
        /**
         * A restart within three minutes of the last stop counts as the same charging session.
         */
        final static long MAX_STASH_TIME = 3 * 60 * 1000L;
        final static long DEFAULT_ESTIMATE_DURATION = 2 * 1000L;

        Handler mHandler;
        /**
         * A single intent is reused for every estimate, so its extras carry over between posts; it
         * is limited to the system UI package.
         */
        Intent mStashBatteryChangedBroadcast = new Intent("android.intent.action.BATTERY_LEVEL_DECIMAL");
        DecimalFormat fmt;
        long mLastExitTime;
        float mEstimatedBatteryDecimal;
        long mEstimateDuration;
        float mEstimatedIncrement;
        float mEstimatedBatteryNext;
        float mReadBatteryDecimal;
        float mReadBatteryWhenExit;
        float mCapacity;
        int mCurrent;
        int[] batteryPercentArray;
        boolean running;
        /**
         * Keyed by battery level percent; lookups use floorKey, so each entry covers levels up to
         * the next key.
         */
        TreeMap<Float, Integer> mCurrentMap;
        TreeMap<Float, Long> mTimeToFullMap65W;
        TreeMap<Float, Long> mTimeToFullMap20W;
        TreeMap<Float, Long> mTimeToFullMap30W;
        TreeMap<Float, Long> mTimeToFullMapCar;
        TreeMap<Float, Long> mTimeToFullMap50W;
        TreeMap<Float, Long> mTimeToFullSWAP;
        Context mContext;
        /**
         * Maps charge type to its time-to-full table; only types 1 and 4 have filled tables, and
         * estimateTimeToFull uses only those two.
         */
        HashMap<Integer, TreeMap> chargeTypeMaps;
        /**
         * Set by update from the 65W protection node and published as the protect_charging extra.
         */
        boolean isShould65WProtected;

        BatteryDecimalEstimateUtil(Handler handler, Context context) {
            mHandler = handler;
            mContext = context;
            mCurrentMap = new TreeMap<>();
            isShould65WProtected = false;
            mEstimateDuration = DEFAULT_ESTIMATE_DURATION;
            running = false;
            fmt = new DecimalFormat("00.00");
            mStashBatteryChangedBroadcast.setPackage("com.android.systemui");
            //current: mA, key: battery level
            mCurrentMap.put(0f, 6300);
            // The table starts at key 0, so floorKey finds an entry for any level from 0 up; a
            // negative read level would give a null key.
            mCurrentMap.put(10f, 5600);
            mCurrentMap.put(16f, 5100);
            mCurrentMap.put(20f, 4595);
            mCurrentMap.put(39f, 4090);
            mCurrentMap.put(45f, 3580);
            mCurrentMap.put(83f, 3072);
            mCurrentMap.put(88f, 2560);
            mCurrentMap.put(90f, 2046);
            mCurrentMap.put(93f, 1536);
            mCurrentMap.put(97f, 1200);
            initChargeTypeMaps();
        }

        /**
         * Values are seconds to full, starting at each level key; for example, 65W at 39% lists
         * 1585 s.
         */
        private void initChargeTypeMaps() {
            //time: s, key: battery level
            mTimeToFullMap20W = new TreeMap<>();
            mTimeToFullMap30W = new TreeMap<>();
            mTimeToFullMapCar = new TreeMap<>();
            mTimeToFullMap50W = new TreeMap<>();
            mTimeToFullMap65W = new TreeMap<>();
            mTimeToFullSWAP = new TreeMap<>();
            chargeTypeMaps = new HashMap<>();
            //65w
            mTimeToFullMap65W.put(0f, 2140L);
            mTimeToFullMap65W.put(10f, 2025L);
            mTimeToFullMap65W.put(16f, 1935L);
            mTimeToFullMap65W.put(20f, 1880L);
            mTimeToFullMap65W.put(39f, 1585L);
            mTimeToFullMap65W.put(45f, 1465L);
            mTimeToFullMap65W.put(83f, 735L);
            mTimeToFullMap65W.put(88f, 595L);
            mTimeToFullMap65W.put(90f, 515L);
            mTimeToFullMap65W.put(93f, 400L);
            mTimeToFullMap65W.put(97f, 235L);
           //20w
            mTimeToFullMap20W.put(0f, 4455L);
            mTimeToFullMap20W.put(10f, 4113L);
            mTimeToFullMap20W.put(16f, 3885L);
            mTimeToFullMap20W.put(20f, 3730L);
            mTimeToFullMap20W.put(39f, 2949L);
            mTimeToFullMap20W.put(45f, 2693L);
            mTimeToFullMap20W.put(83f, 1060L);
            mTimeToFullMap20W.put(88f, 846L);
            mTimeToFullMap20W.put(90f, 757L);
            mTimeToFullMap20W.put(93f, 618L);
            mTimeToFullMap20W.put(97f, 338L);
            // The 30W, car, 50W and SWAP maps are registered but stay empty.
            chargeTypeMaps.put(1, mTimeToFullMap20W);
            chargeTypeMaps.put(2, mTimeToFullMap30W);
            chargeTypeMaps.put(3, mTimeToFullMapCar);
            chargeTypeMaps.put(5, mTimeToFullMap50W);
            chargeTypeMaps.put(4, mTimeToFullMap65W);
            chargeTypeMaps.put(6, mTimeToFullSWAP);
        }

        /**
         * Sets per-percent seconds for four level bands; for any type other than 1 or 4 the array
         * stays all zeros, so the per-percent estimate is 0.
         */
        private void initBatteryPercentArray(int type) {
            batteryPercentArray = new int[4];
            if (1 == type) {
                batteryPercentArray[0] = 120;
                batteryPercentArray[1] = 60;
                batteryPercentArray[2] = 50;
                batteryPercentArray[3] = 42;
            }
            if (4 == type) {
                batteryPercentArray[0] = 120;
                batteryPercentArray[1] = 60;
                batteryPercentArray[2] = 30;
                batteryPercentArray[3] = 15;
            }
        }

        /**
         * Runs an estimate and reposts itself after the current interval while running is true;
         * stop clears running, which ends the loop.
         */
        private Runnable mEstimateBatteryDecimalRunnable = new Runnable() {
            public void run() {
                if (running) {
                    estimateBatteryDecimal();
                    mHandler.postDelayed(this, mEstimateDuration);
                }
            }
        };

        /**
         * Reads full capacity and the current level, then seeds or reconciles the estimate and
         * runs one step. It returns false, without estimating, if a node cannot be parsed.
         */
        boolean start(int batteryLevel) {
            String strFcc = OpFastCharge.readNodeValue(CAPACITY_FILE_PATH);
            try {
                mCapacity = Float.parseFloat(strFcc);
                readBatteryInfo();
            } catch (Exception e) {
                Slog.d(TAG, e.toString());
                return false;
            }
            // An estimate of zero means no earlier session, so the estimate is seeded with the
            // broadcast level.
            if (isFloatEqual(mEstimatedBatteryDecimal, 0f)) { //The first time start
                mEstimatedBatteryDecimal = batteryLevel;
            } else {
                // Within three minutes of the last stop, the change in read level since then is
                // added. For example, estimate 40.5, read 40.4 at exit and 41.0 now gives an
                // offset of 0.6, so the estimate becomes 41.1.
                if ((System.currentTimeMillis() - mLastExitTime) <= MAX_STASH_TIME) {
                    debugLog("current charging time is 3 mins less than last charging time");
                    //current charging time is 3 mins less than last charging time
                    float readBatteryOffset = mReadBatteryDecimal - mReadBatteryWhenExit;
                    if (Math.abs(readBatteryOffset) > BATTERY_CHANGE_THRESHOLD) { //battery offset more than 0.2%
                        //adjust value and continue estimate
                        mEstimatedBatteryDecimal += readBatteryOffset;
                        debugLog("battery offset more than 0.2%, adjust mEstimatedBatteryDecimal=" + mEstimatedBatteryDecimal);
                    }
                }
                // A gap of one point or more from the broadcast level discards the carried
                // estimate; for example, 41.1 against 43 resets to 43.
                if (Math.abs(batteryLevel - mEstimatedBatteryDecimal) >= 1f) {
                    //estimated  value is too different from the broadcast value, no chance to adjust
                    mEstimatedBatteryDecimal = batteryLevel;
                    debugLog("estimated value is too different from the broadcast value, adjust mEstimatedBatteryDecimal=" + mEstimatedBatteryDecimal);
                }
            }
            estimateBatteryDecimal();
            return true;
        }

        /**
         * Advances the estimate by one step: refresh readings, pick the increment and interval,
         * schedule the next level change, broadcast, then move the estimate forward. Any read
         * failure skips the step without broadcasting.
         */
        void estimateBatteryDecimal() {
            try {
                readBatteryInfo();
            } catch (Exception e) {
                Slog.d(TAG, "estimate battery decimal error:" + e.toString());
                return;
            }

            int adjustCurrent;
            // readBatteryInfo has just recomputed the increment from the measured current; only if
            // that is under 0.1 is it replaced by the table current for the read level.
            if (mEstimatedIncrement < ESTIMATE_MIN_INCREMENT) { //too low to adjust
                try {
                    //use default increment by default current
                    adjustCurrent = mCurrentMap.get(mCurrentMap.floorKey(mReadBatteryDecimal));
                    mEstimatedIncrement = estimateIncrementByCurrent(adjustCurrent, mEstimateDuration);
                } catch (Exception e) {
                    Slog.d(TAG, e.toString());
                    return;
                }
            }
            // A positive offset means the estimate runs ahead of the measured level. For example,
            // ahead by 0.6 doubles the interval to 4000 ms, and ahead by 1.0 also halves the
            // increment.
            float estimateOffset = mEstimatedBatteryDecimal - mReadBatteryDecimal;
            if (estimateOffset > CURRENT_ADJUST_THRESHOLD) { //current is too low
                debugLog("double duration:mEstimatedBatteryDecimal=" + mEstimatedBatteryDecimal
                    + ", mReadBatteryDecimal=" + mReadBatteryDecimal);
                mEstimateDuration = 2 * DEFAULT_ESTIMATE_DURATION;
            } else {
                mEstimateDuration = DEFAULT_ESTIMATE_DURATION; //use default
            }
            if (estimateOffset > CURRENT_ADJUST_MAX) { //adjust the speed
                mEstimatedIncrement /= 2;
            }
            // Must be computed before handleLevelChange, which compares its integer part with the
            // current estimate.
            mEstimatedBatteryNext = mEstimatedBatteryDecimal + mEstimatedIncrement;

            handleLevelChange();

            debugLog("mEstimateDuration=" + mEstimateDuration + ", mEstimatedIncrement=" + mEstimatedIncrement);
            fakeBatteryChanged();
            // The estimate moves to the value just broadcast as next, after any corrections made
            // in fakeBatteryChanged.
            mEstimatedBatteryDecimal = mEstimatedBatteryNext;
        }

        /**
         * Records the exit time and the level read at exit, for use by a restart within
         * MAX_STASH_TIME. A failed read keeps the previous exit level.
         */
        private void stop() {
            running = false;
            mLastExitTime = System.currentTimeMillis();
            try {
                String strRemain = OpFastCharge.readNodeValue(REMAIN_FILE_PATH);
                // Divides by the capacity read in the last successful start.
                mReadBatteryWhenExit = Float.parseFloat(strRemain) / mCapacity * 100f;
            } catch (Exception e) {
                Slog.d(TAG, "read mReadBatteryWhenExit error:" + e.toString());
            }
            debugLog("estimate battery decimal, off");
        }

        /**
         * Clamps the estimate to the broadcast level, keeps it and the next value on the same
         * integer level, and caps both at 100. It then posts the two-decimal values and the
         * interval as a sticky broadcast to all users.
         */
        private void fakeBatteryChanged() {
            Slog.i(TAG, "fakeBatteryChanged mEstimatedBatteryDecimal = " + mEstimatedBatteryDecimal
                    + " mBatteryLevel = " + mBatteryLevel
                    + " mEstimatedBatteryNext = " + mEstimatedBatteryNext);
            if (mStashBatteryChangedBroadcast != null) {
                if (DEBUG) {
                    Slog.i(TAG, "mBatteryLevel = " + mBatteryLevel
                            + " mEstimatedBatteryDecimal = " + mEstimatedBatteryDecimal);
                }
                try {
                    // The estimate is corrected only when it is below the broadcast level or more
                    // than one point above it.
                    if (mBatteryLevel > mEstimatedBatteryDecimal
                            || mBatteryLevel + 1 < mEstimatedBatteryDecimal) {
                        if (mBatteryLevel > mEstimatedBatteryDecimal) {
                            mEstimatedBatteryDecimal = mBatteryLevel;
                            Slog.i(TAG, "set mEstimatedBatteryDecimal = " + mEstimatedBatteryDecimal);
                        } else {
                            // Keeps the fractional part and replaces the integer part with the
                            // broadcast level; for example, level 50 with estimate 52.3 gives
                            // 50.3.
                            mEstimatedBatteryDecimal =
                                    mEstimatedBatteryDecimal -
                                            (float) Math.floor(mEstimatedBatteryDecimal) +
                                            mBatteryLevel;
                            Slog.i(TAG, "set mEstimatedBatteryDecimal = " + mEstimatedBatteryDecimal);
                        }
                        mEstimatedBatteryNext = mEstimatedBatteryDecimal + mEstimatedIncrement;
                    }

                    // Steps both values down by 0.1 until the next value no longer crosses an
                    // integer. For example, 50.95 and 51.05 become 50.85 and 50.95, so the
                    // estimate never runs ahead of the next integer level.
                    while(Math.floor(mEstimatedBatteryNext)
                            > Math.floor(mEstimatedBatteryDecimal)){
                        Slog.i(TAG, "mEstimatedBatteryNext - 0.1f");
                        mEstimatedBatteryNext = mEstimatedBatteryNext - 0.1f;
                        mEstimatedBatteryDecimal = mEstimatedBatteryDecimal - 0.1f;
                    }

                    if (mEstimatedBatteryDecimal >= 100) {
                        mEstimatedBatteryDecimal = 100f;
                        mEstimatedBatteryNext = 100f;
                    }

                    // Truncates to two decimals by integer cast, for example 50.857 becomes 50.85.
                    mStashBatteryChangedBroadcast.putExtra(ESTIMATED_BATTERY_DECIMAL,
                            ((int) (mEstimatedBatteryDecimal * 100)) / 100.0f);
                    mStashBatteryChangedBroadcast.putExtra(ESTIMATED_BATTERY_DECIMAL_NEXT,
                            ((int) (mEstimatedBatteryNext * 100)) / 100.0f);
                } catch (Exception e) {
                    Slog.e(TAG, "fatal when battery changed " + e.toString());
                }
                mStashBatteryChangedBroadcast.putExtra(ESTIMATED_DURATION, mEstimateDuration);
                Slog.i(TAG, "mEstimatedBatteryDecima = " + mEstimatedBatteryDecimal
                        + " mEstimatedBatteryNext = " + mEstimatedBatteryNext
                        + " mEstimateDuration = " + mEstimateDuration);
                // The sticky broadcast is sent on the battery service handler, not on the
                // estimator thread.
                mBatteryServiceHandler.post(() -> {
                        ActivityManager.broadcastStickyIntent(
                        mStashBatteryChangedBroadcast, UserHandle.USER_ALL);
                });
            } else {
                debugLog("no mStashBatteryChangedBroadcast");
            }
        }

        /**
         * Piecewise time to full in seconds, using its parameter, which shadows the outer field of
         * the same name. For example, type 1 at 92% gives (95-92)*60 + 5*120 = 780; levels of 80
         * and below add the lowest band per point to the full cost of the upper bands.
         */
        private long estimateTimeToFullByPercent(int mBatteryLevel, int type) {
            initBatteryPercentArray(type);
            long toFulltime = 0;
            if (mBatteryLevel <= 100 && mBatteryLevel > 95) {
                toFulltime = (100-mBatteryLevel)*batteryPercentArray[0];
            } else if (mBatteryLevel<=95 && mBatteryLevel>90) {
                toFulltime = (95-mBatteryLevel)*batteryPercentArray[1] + batteryPercentArray[0]*5;
            } else if (mBatteryLevel <= 90 && mBatteryLevel > 80) {
                toFulltime = (90-mBatteryLevel)*batteryPercentArray[2]
                        + 5*batteryPercentArray[1] + 5*batteryPercentArray[0];
            } else {
                toFulltime = (80-mBatteryLevel)*batteryPercentArray[3] + 10*batteryPercentArray[2]
                        + 5*batteryPercentArray[1] + 5*batteryPercentArray[0];
            }
            Slog.d(TAG, "estimateTimeToFullByPercent toFulltime = " + toFulltime);
            return toFulltime;
        }

        /**
         * Returns -1 without feature 238 or for types other than 1 and 4, 0 if the nodes cannot be
         * read, and -1 if no table key lies at or below the read level. Otherwise it returns an
         * interpolated time in seconds. Reading also refreshes mCurrent, mReadBatteryDecimal and
         * mEstimatedIncrement, which the estimate loop uses too.
         */
        private long estimateTimeToFull(int type) {
            Slog.i(TAG, "stimateTimeToFull() type = " + type);
            long res = -1;
            if (!OpFeatures.isSupport(new int[] {238})) {
                return res;
            }
            if (type != 1 && type != 4) {
                return res;
            }
            try {
                readBatteryInfo();
            } catch (Exception e) {
                Slog.d(TAG, "read battery info error:" + e.toString());
                return 0;
            }
            TreeMap<Float, Long> temp = chargeTypeMaps.get(type);
            Float floorBatteryLevel = temp.floorKey(mReadBatteryDecimal);
            Slog.i(TAG,"mBatteryLevel = " + mBatteryLevel
                        + " mReadBatteryDecimal = " + mReadBatteryDecimal
                        + " floorBatteryLevel = " + floorBatteryLevel);
            if (floorBatteryLevel != null) {
                long floorTime = temp.get(floorBatteryLevel);
                int estimateCurrent = mCurrentMap.get(mCurrentMap.floorKey(mReadBatteryDecimal));
                // Ratio of the table current to the measured current, treated as 1 when no current
                // is measured; it is multiplied by the distance to the next key, so it adds only a
                // few seconds.
                float currentOffset = mCurrent == 0 ? 1f : (float) (estimateCurrent) / mCurrent;
                Float higherBatteryLevel = temp.higherKey(mReadBatteryDecimal);
                Slog.i(TAG, "higherBatteryLevel = " + higherBatteryLevel);
                if (higherBatteryLevel != null) {
                    float levelOffset = higherBatteryLevel - mReadBatteryDecimal;
                    long higherTime = temp.get(higherBatteryLevel);
                    // Linear interpolation to the next key. For example, type 4 at 30.0 between
                    // keys 20 (1880 s) and 39 (1585 s) gives 9*295/19, truncated to 139 s; with an
                    // offset of 9 s the result is 139 + 9 + 1585 = 1733.
                    long timeToHigherKey = (long)(levelOffset * (floorTime - higherTime) /
                                (higherBatteryLevel - floorBatteryLevel));
                    long timeOffSet = (long)(levelOffset * currentOffset);
                    res = timeToHigherKey + timeOffSet + higherTime;
                    Slog.i(TAG, "res = " + res);

                    long timeByPercent = estimateTimeToFullByPercent(mBatteryLevel, type);
                    // The per-percent figure caps the interpolated one. In the example above, type
                    // 4 at 30% gives 1950, so 1733 is kept; from 97% up there is no higher key,
                    // and only the per-percent value is used.
                    if (res >= timeByPercent) {
                        Slog.i(TAG, "set res to " + timeByPercent);
                        res = res < timeByPercent ? res : timeByPercent;
                    }
                } else {
                    // Beyond the last table key, fall back to the per-percent estimate
                    res = estimateTimeToFullByPercent(mBatteryLevel, type);
                    Slog.i(TAG, "higherBatteryLevel == null set res = " + res);
                }
            }
            debugLog("estimateTimeToFull: mReadBatteryDecimal=" + mReadBatteryDecimal
                    + "; timeToFull=" + res);
            return res;
        }

        /**
         * When the next step crosses an integer level, it scales the interval so the crossing
         * lands on time. For example, estimate 50.9, increment 0.2 and interval 2000 ms give a
         * rate of 0.1/0.2 and an interval of 1000 ms.
         */
        private void handleLevelChange() {
            int nextLevel = (int) mEstimatedBatteryNext;
            if (nextLevel != (int) mEstimatedBatteryDecimal) {
                //adjust estimate duration, for level should be changed
                float offset = (nextLevel - mEstimatedBatteryDecimal);
                float rate = offset / mEstimatedIncrement;
                mEstimateDuration = (long) (mEstimateDuration * rate);
                debugLog(mEstimateDuration + "ms later there will be a level change:" + nextLevel);
            }
        }

        /**
         * Throws if either node is empty or non-numeric, since readNodeValue returns "" on
         * failure; callers treat that as a skipped step. It needs mCapacity from start, and it
         * resets mEstimatedIncrement on every call.
         */
        private void readBatteryInfo() throws Exception {
            String strRemain = OpFastCharge.readNodeValue(REMAIN_FILE_PATH);
            String strCurrent = OpFastCharge.readNodeValue(CURRENT_FILE_PATH);
            //convert to mA, absolute value
            mCurrent = Math.abs(Integer.parseInt(strCurrent)) / 1000;
            //convert to percent
            mReadBatteryDecimal = Float.parseFloat(strRemain)  / mCapacity * 100f;
            mEstimatedIncrement = estimateIncrementByCurrent(mCurrent, mEstimateDuration);
            debugLog("readBatteryInfo: mCurrent=" + mCurrent + "mA; mReadBatteryDecimal="
                + mReadBatteryDecimal + "; mEstimatedIncrement=" + mEstimatedIncrement);
        }

        /*
        **@param:current: mA, estimateDuration: ms
        **@return: increment percent
        **/
        private float estimateIncrementByCurrent(int current, long estimateDuration) {
            // Multiplication and the three divisions run in long arithmetic and truncate before
            // the float division. For example, 3600 mA over 2000 ms gives 200, then 200 divided by
            // a capacity of 4000 is 0.05.
            return (current * estimateDuration / 10 / 60 / 60) / mCapacity;
        }

        /**
         * Used to treat an estimate of zero as never set.
         */
        private boolean isFloatEqual(float a, float b) {
            return Math.abs(a - b) <= 0.000001;
        }

        private void debugLog(String msg) {
            if (Build.IS_DEBUGGABLE) {
                Slog.d(TAG, msg);
            }
        }
    }
}
