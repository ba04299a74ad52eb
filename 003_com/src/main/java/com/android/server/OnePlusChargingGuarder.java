/*
 * Pauses battery charging while the phone is plugged in overnight and resumes it before the
 * predicted wake time, by writing the charging-control node found through onDevice. On devices
 * with the wireless feature it also opens and closes a wireless "quiet mode" node over the bedtime
 * window. BatteryReceiver broadcasts and MyContentObserver setting changes are turned into
 * messages for MyHandler, which runs on the background thread's looper and does most of the work,
 * including setting the AlarmManager alarms that come back in as broadcasts. State fields are
 * shared between the receiver, the observer, the handler and the public setters. Sleep start,
 * sleep duration and the last "continue charging" time are kept in Settings.Secure; connection and
 * pause durations build up in TimerCaculator and are sent once a day through preserveOsData.
 */
package com.android.server;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.app.AlarmManager;
import android.app.INotificationManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.oneplus.odm.OpDeviceManagerInjector;

import org.json.JSONObject;

/**
 * Singleton made by getInstance. The constructor settles the enable switch, creates the
 * notification channel, queues registration of the receiver and observers 10 s later, reloads the
 * persisted sleep and continue-charging data, and sets the first daily report alarm.
 */
public class OnePlusChargingGuarder {


    public static final String TAG = "OnePlusChargingGuarder";
    public static final int BATTERY_PLUGGED_FASTCHARGE = 8;

    /**
     * Time of day set by setDeepSleepStart(LocalTime). updateDate turns it into the next future
     * instant and stores that in mSleepStart.
     */
    private LocalTime mSleepStartLocalTime = null;
    /**
     * Epoch milliseconds of the predicted sleep start. The pause window opens
     * ADVANCE_ENTER_PERIOD_MILLIS before this, and it is restored from SETTED_SLEEP_TIME_DATA at
     * startup.
     */
    private long mSleepStart;
    /**
     * Predicted sleep length in milliseconds. mSleepStart + mSleepDuration is the wake time used
     * to place the resume alarm.
     */
    private long mSleepDuration;
    private long mSleepEnd;
    /**
     * Fallback charge-time estimate used when BatteryManager gives none or wireless charging is
     * active. parseChargingGuarder can replace it from online config.
     */
    private long mAdvancePeriod;

    /**
     * 40 minutes, that is 2,400,000 ms, the default for mAdvancePeriod.
     */
    private static final long ADVANCE_PERIOD_MILLIS = 40 * 60 * 1000;
    /**
     * One hour. It sets how early before mSleepStart the window opens, and it is also added as a
     * margin to the charge-time estimate before the wake time.
     */
    private static final long ADVANCE_ENTER_PERIOD_MILLIS = 60 * 60 * 1000;

    private Context mContext;
    private BatteryReceiver mBatteryReceiver;
    private AlarmManager mAlarmManager;
    private NotificationManager mNotificationManager;
    /**
     * Both the pause notification and the quiet-mode notification post to this channel, so
     * createNotificationChannel must run before either is shown.
     */
    private static final String CHARGING_GUARDER_NOTIFICATION_CHANNEL_ID = "charging_guarder_notification";
    private static final String CHARGING_GUARDER_NOTIFICATION_CHANNEL_NAME = "Charging Guarder";

    /**
     * Activity action used as the pause notification's content intent; its extras name the
     * settings fragment and key to open.
     */
    private static final String ACTION_OPTIMIZE_SWITCH = "com.ixlalor.action.INTENT_TRANSIT_ACTIVITY";
    /**
     * Sent by the pause notification's action button; the receiver turns it into
     * MSG_CONTINUE_CHARGING.
     */
    private static final String INTENT_ENABLE_CHARGING = "net.oneplus.chargingguarder.intent.enable";
    /**
     * Alarm broadcast set when charging is paused. It fires at the computed end time and becomes
     * MSG_RECOVER_CHARGING.
     */
    private static final String INTENT_RECOVER_CHARING = "net.oneplus.charingguarder.intent.OPCG";
    /**
     * Daily alarm broadcast set by reportMdmDate; it becomes MSG_MDM_REPORT.
     */
    private static final String INTENT_MDM_REPORT = "net.oneplus.charingguarder.intent.mdm";
    /**
     * System broadcast for a changed next alarm. It makes the handler re-check the window while
     * charging is paused.
     */
    private static final String INTENT_NEXT_ALARM_CLOCK_CHANGED = "android.app.action.NEXT_ALARM_CLOCK_CHANGED";


    /**
     * disableCharging writes "1" here and enableCharging writes "0".
     */
    public static final String CHARGING_STATE_PATH = "/sys/class/power_supply/battery/op_disable_charge";
    /**
     * Read by getBatteryHealth and reported as full_charge_capacity.
     */
    public static final String BATTERY_HEALTH_PATH = "/sys/class/power_supply/bms/battery_health";

    private static final int STATE_DISABLE_CHARGING = 1;
    private static final int STATE_ENABLE_CHARGING = 2;
    private static final int STATE_RECOVER_CHARGING = 3;
    /**
     * State machine: ENABLE allows a new pause, DISABLE means paused, and RECOVER means the resume
     * alarm has fired. RECOVER blocks further pauses because the window test needs
     * STATE_ENABLE_CHARGING, and only a power disconnect, through enableCharging, returns it to
     * ENABLE.
     */
    private int mState = STATE_ENABLE_CHARGING;
    /**
     * Built in the constructor but only registered when MSG_INIT runs.
     */
    private IntentFilter filter;
    private MyHandler mHandler;
    private static int mLevel = 0;
    /**
     * Epoch milliseconds of the last time the user chose to keep charging or closed quiet mode
     * from its notification. It is reset to 0 when bedtime settings change and is persisted as
     * text under RECOVER_CHARGING_DATA. A pause is only considered when the window start is later
     * than this.
     */
    private long mContinueCharingTime = 0;

    BatteryManager mBatteryManager;

    private ContentResolver mResolver;
    private MyContentObserver mContentObserver;

    /**
     * Mirror of the charging_guarder_enabled setting. This class itself only stores -1, 2, or what
     * online config allows, while 0 and 1 are user choices it keeps. Any value other than 0 or -1
     * lets connect, battery and alarm events through.
     */
    private int mOPCharingGuarderEnabled;
    private static final int OPCG_UNKNOWN = -2;
    private static final int OPCG_DISABLED_BY_SYSTEM = -1;
    private static final int OPCG_DISABLED_BY_USER = 0;
    private static final int OPCG_ENABLED_BY_USER = 1;
    private static final int OPCG_ENABLED_BY_SYSTEM = 2;

    /**
     * Last battery percent sent to the handler, so MSG_BATTERY_CHANGED is only queued when the
     * percent actually changes.
     */
    private int mLastLevel;

    private static final String MDM_APPID = "YOUR_MDM_APP_ID";
    private static final String MDM_EVENT = "OnePlusChargingGuarder";

    private OpDeviceManagerInjector mOpDeviceManagerInjector;

    private static OnePlusChargingGuarder mInstance;

    private static final String SETTED_SLEEP_TIME_DATA = "opcg_sleep_time_data";
    /**
     * Written between start and duration, for example "5000|28800000".
     */
    private static final String SEPARATOR = "|";
    /**
     * Escaped because String.split takes a regex; a bare "|" would match the empty string and
     * split between every character.
     */
    private static final String SEPARATOR_SPLIT = "\\|";
    private static final String RECOVER_CHARGING_DATA = "opcg_recover_charge_data";

    /**
     * Alarm broadcasts that open and close the wireless quiet-mode node at the edges of the
     * bedtime window. The third one comes from the quiet-mode notification button.
     */
    private static final String ACTION_OPEN_QUIET_MODE = "com.ixlalor.chargingguarder.open_quietmode";
    private static final String ACTION_CLOSE_QUIET_MODE = "com.ixlalor.chargingguarder.close_quietmode";
    private static final String ACTION_CLOSE_QUIET_MODE_BY_NOTIFICATION = "com.ixlalor.chargingguarder.close_quietmode.notification";

    /**
     * readNodeValue of this node is compared with "1" to detect active wireless charging.
     */
    private static final String WIRELESS_CHARGE_PATH = "/sys/class/power_supply/wireless/online";
    /**
     * Quiet-mode node; "1" opens quiet mode and "0" closes it.
     */
    private static final String QUIET_MODE_WIRELESS_CHARGE_PATH = "/proc/wireless/quiet_mode";

    /**
     * Values written to charging_optimized_status and to the quiet-mode node.
     */
    private static final int OPCG_DISABLE_CHARGING = 1;
    private static final int OPCG_ENABLED_CHARGING = 0;

    /**
     * Delay of 10,000 ms before MSG_INIT registers the receiver and observers.
     */
    static final long AFTER_BOOT_MILLS = 10 * 1000;

    TelephonyManager mTelephonyManager;

    private boolean mQuiteModeEnabled = false;
    private boolean mWirelessChargeEnabled = false;
    private boolean mLastWirelessChargeEnabled = false;
    /**
     * Gates every wireless and quiet-mode branch in the receiver, the observer and the handler.
     */
    private boolean mFeatrueOfWirelessCharge = OpFeatures.isSupport(new int[] { 237 });

    /**
     * When true, the handler's pause check returns at once. It is set when the quiet-mode
     * notification is closed close to the window, and cleared only by setDeepSleepDuration.
     */
    private boolean mDisableChargeOptimizated = false;
    /**
     * Two hours, that is 7,200,000 ms.
     */
    private static final long DEFAULT_DISABLE_CHARGE_OPTIMIZATED_PERIOD = 120 * 60 * 1000;
    /**
     * Grace period after mContinueCharingTime during which quiet mode is not reopened. It is
     * configurable through parseChargingGuarder.
     */
    private long mDisableChargeOptimizatedPeriod;

    /**
     * Highest charging type seen since the last daily report, ranked -1 < 0 < 1 < 2. The receiver
     * only raises it, and MSG_MDM_REPORT resets it to -1.
     */
    private int mWirelessChargingType = -1;//unknown
    private static final int NORMAL_CHARGE = 0;
    private static final int NORMAL_WIRELESS_CHARGE = 1;
    private static final int WARP_WIRELESS_CHARGE = 2;
    private static final int DEFAULT = -1;
    /**
     * Previous deviated_wireless_charge flag, kept so that only a false-to-true change is counted.
     */
    private boolean mLastDeviated = false;

    private static final int REVERSE_CHARGE_FAILED_REASON_OVER_HEAT = 0;
    private static final int REVERSE_CHARGE_FAILED_REASON_LOW_POWER = 1;
    private static final int REVERSE_CHARGE_FAILED_REASON_CHARGING = 2;

    /**
     * Counters for wireless sessions and deviated sessions. They are reported and zeroed in
     * MSG_MDM_REPORT.
     */
    private int mTotalWirelessChargeCount = 0;
    private int mDeviatedWirelessChargeCount = 0;
    /**
     * True when the last battery broadcast reported CHARGING or FULL.
     * MSG_MDM_REPORT_REVERSE_CHARGE_FAILED_BY_CHARGING reads it.
     */
    private boolean mCharging = false;

    /**
     * Process-wide accumulator for the daily report. Every total is a sum of
     * SystemClock.elapsedRealtime differences, so the values are milliseconds whatever the field
     * names say.
     */
    private static class TimerCaculator {
        private static TimerCaculator mInstance;

        public long totalConnectedDurationSecs = 0;
        public long totalSuspendedDurationSecs = 0;
        public long totalSusConChargingDurSecs = 0;
        public long totalSusDisconnectedDurSecs = 0;

        /**
         * Start stamps of the current connection and the current pause; 0 means nothing is being
         * timed.
         */
        private long mPowerConnectStartTime;
        private long mSuspendedStartSecs;

        /**
         * Creates the single instance on first use; all callers share its totals.
         */
        private static TimerCaculator getInstance(){
            if(mInstance == null){
                mInstance = new TimerCaculator();
            }

            return mInstance;
        }

        public void setPowerConnectStartTime(long powerConnectStartTime){
            mPowerConnectStartTime = powerConnectStartTime;
        }

        public void setSuspendedStartSecs(long suspendedStartSecs){
            mSuspendedStartSecs = suspendedStartSecs;
        }

        /**
         * Adds the time since the connect stamp and then zeroes the stamp, so a second disconnect
         * without a new connect adds nothing.
         */
        public void caculateConnectDuration(){
            if(mPowerConnectStartTime != 0){
                totalConnectedDurationSecs += (SystemClock.elapsedRealtime() - mPowerConnectStartTime);
                Slog.d(TAG,"mPowerConnectStartTime:" + mPowerConnectStartTime + ", totalConnectedDurationSecs:" + totalConnectedDurationSecs);
                mPowerConnectStartTime = 0;
            }
        }

        /**
         * Adds the time since the pause started but leaves the stamp in place. The recover path
         * clears it itself with setSuspendedStartSecs(0).
         */
        public void caculateSuspendedDuration(){
            if(mSuspendedStartSecs != 0){
                totalSuspendedDurationSecs += (SystemClock.elapsedRealtime() - mSuspendedStartSecs);
                Slog.d(TAG,"mSuspendedStartSecs:" + mSuspendedStartSecs + ", totalSuspendedDurationSecs:" + totalSuspendedDurationSecs);
            }
        }

        /**
         * Part of the pause time that ended with the user choosing to continue; callers pair it
         * with caculateSuspendedDuration.
         */
        public void caculateSuspendedAndContinueChargingDuration(){
            if(mSuspendedStartSecs != 0){
                totalSusConChargingDurSecs += (SystemClock.elapsedRealtime() - mSuspendedStartSecs);
                Slog.d(TAG,"mSuspendedStartSecs:" + mSuspendedStartSecs + ", totalSusConChargingDurSecs:" + totalSusConChargingDurSecs);
            }
        }

        /**
         * Part of the pause time that ended with unplugging; MSG_POWER_DISCONNECTED pairs it with
         * caculateSuspendedDuration.
         */
        public void caculateSuspendedAndDisConnectedDuration(){
            if(mSuspendedStartSecs != 0){
                totalSusDisconnectedDurSecs += (SystemClock.elapsedRealtime() - mSuspendedStartSecs);
                Slog.d(TAG,"mSuspendedStartSecs:" + mSuspendedStartSecs + ", totalSusDisconnectedDurSecs:" + totalSusDisconnectedDurSecs);
            }
        }

        /**
         * Zeroes only the totals, not the start stamps. A connection still open at report time is
         * added in full, from its original stamp, to the next report.
         */
        public void clear(){
            totalConnectedDurationSecs = 0;
            totalSuspendedDurationSecs = 0;
            totalSusConChargingDurSecs = 0;
            totalSusDisconnectedDurSecs = 0;
        }

        @Override
        public String toString() {
            String resultStr = "totalConnectedDurationSecs:" + totalConnectedDurationSecs
                + ", totalSuspendedDurationSecs:" + totalSuspendedDurationSecs
                + ", totalSusConChargingDurSecs:" + totalSusConChargingDurSecs
                + ", totalSusDisconnectedDurSecs:" + totalSusDisconnectedDurSecs;
            return resultStr;
        }

    }

    /**
     * Private; reached only through getInstance. The handler is bound to the background thread's
     * looper, so every message runs there one at a time.
     */
    private OnePlusChargingGuarder(Context context){
        mContext = context;
        mResolver= mContext.getContentResolver();
        mTelephonyManager= (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mAdvancePeriod = ADVANCE_PERIOD_MILLIS;
        mDisableChargeOptimizatedPeriod = DEFAULT_DISABLE_CHARGE_OPTIMIZATED_PERIOD;
        mHandler = new MyHandler(BackgroundThread.getHandler().getLooper());
        // Missing setting defaults to -1, so the re-derivation below runs on first boot.
        mOPCharingGuarderEnabled = Settings.System.getInt(mResolver,
                "charging_guarder_enabled", OPCG_DISABLED_BY_SYSTEM);

        changeSwitchByImei();
        mOPCharingGuarderEnabled = Settings.System.getInt(mResolver,
                "charging_guarder_enabled", OPCG_DISABLED_BY_SYSTEM);

        // For any stored value other than 0 or 1, the switch is re-derived from the IMEI hash in
        // isOnDefault: 2 when it passes and -1 otherwise. Values the user chose are left as they
        // are.
        if (mOPCharingGuarderEnabled != OPCG_ENABLED_BY_USER && mOPCharingGuarderEnabled != OPCG_DISABLED_BY_USER) {
            if (!isOnDefault()) {
                Settings.System.putInt(mResolver, "charging_guarder_enabled", -1);
                mOPCharingGuarderEnabled = -1;
            } else {
                Settings.System.putInt(mResolver, "charging_guarder_enabled", 2);
                mOPCharingGuarderEnabled = 2;
            }
        }

        // Published status starts at 0 to match mState's initial STATE_ENABLE_CHARGING.
        Settings.System.putInt(mResolver, "charging_optimized_status", OPCG_ENABLED_CHARGING);

        if(mContentObserver == null) {
            // Bound to mHandler, so onChange is delivered on the background looper.
            mContentObserver = new MyContentObserver(mHandler);
        }

        mBatteryReceiver = new BatteryReceiver();

        if(mAlarmManager == null) {
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        }

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mBatteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);

        // One receiver handles battery, power, alarm, notification-button, quiet-mode and clock
        // broadcasts; the single onReceive sorts them by action.
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(INTENT_ENABLE_CHARGING);
        filter.addAction(INTENT_RECOVER_CHARING);
        filter.addAction(INTENT_MDM_REPORT);
        filter.addAction(INTENT_NEXT_ALARM_CLOCK_CHANGED);
        filter.addAction(ACTION_OPEN_QUIET_MODE);
        filter.addAction(ACTION_CLOSE_QUIET_MODE);
        filter.addAction(ACTION_CLOSE_QUIET_MODE_BY_NOTIFICATION);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        createNotificationChannel(mNotificationManager);

        mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();
        // Order matters here. registerListener only queues MSG_INIT for 10 s later,
        // initPersistData reloads saved times, and reportMdmDate sets the first report alarm.
        registerListener();
        initPersistData();
        reportMdmDate();
    }

    /**
     * Sets an exact RTC_WAKEUP alarm for the next 03:00:00 local time. For example, at 02:59:59.5
     * the test now + 1000 > 03:00 is true, so tomorrow is used; at 02:00 today is used.
     * Milliseconds are not cleared, so the target keeps the current millisecond part.
     */
    public void reportMdmDate(){

        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY , 3);
        calendar.set(Calendar.MINUTE , 0);
        calendar.set(Calendar.SECOND , 0);
        if(now + 1000 > calendar.getTimeInMillis()){
            // Calendar is lenient, so day 31 + 1 rolls over into the next month.
            calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+1);
        }else{
            calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH));
        }
        long report = calendar.getTimeInMillis();
        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        }

        Intent intent = new Intent(INTENT_MDM_REPORT);
        // Request code 1 is also used by other broadcast PendingIntents here. They stay separate
        // because their actions differ, while re-setting the same action replaces its earlier
        // alarm.
        PendingIntent pending = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, report, pending);
        Slog.d(TAG, "it will set a alarm to report mdm data in " + report);


    }

    /**
     * Restores mContinueCharingTime and the sleep start and duration from Settings.Secure.
     * Long.valueOf throws on malformed text, and a sleep value without the separator makes temp[1]
     * throw.
     */
    public void initPersistData() {
        //1.get date from CHARGE.
        String data = Settings.Secure.getString(mContext.getContentResolver(), RECOVER_CHARGING_DATA);
        if (data != null) {
            mContinueCharingTime = Long.valueOf(data);
        }

        //2.get date from SLEEP
        data = Settings.Secure.getString(mContext.getContentResolver(), SETTED_SLEEP_TIME_DATA);
        if (data != null) {
            String[] temp = data.split(SEPARATOR_SPLIT);
            for(int i=0;i<temp.length;i++){
                mSleepStart = Long.valueOf(temp[0]);
                mSleepDuration = Long.valueOf(temp[1]);
                Slog.d(TAG,"initPersistData:mSleepStart=" + mSleepStart +", mSleepDuration=" + mSleepDuration);
            }
            // At startup mSleepStartLocalTime is still null, so updateDate only writes back the
            // values it just loaded.
            updateDate();
        }
    }

    /**
     * Lazy singleton. The context from the first call is the one kept.
     */
    public static OnePlusChargingGuarder getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new OnePlusChargingGuarder(context);
        }
        return mInstance;
    }


    /**
     * Registration is delayed by AFTER_BOOT_MILLS through MSG_INIT, so broadcasts and setting
     * changes before then are not seen.
     */
    public void registerListener(){
        Message msg = mHandler.obtainMessage(mHandler.MSG_INIT);
        mHandler.sendMessageDelayed(msg,AFTER_BOOT_MILLS);
    }

    /**
     * Reacts to the enable switch and, on wireless devices, to the reverse-charging and bedtime
     * settings registered in MSG_INIT.
     */
    private class MyContentObserver extends ContentObserver {

        public MyContentObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Slog.d(TAG,"onChange: " + uri);
            if (Settings.System.getUriFor("charging_guarder_enabled").equals(uri)) {
                mOPCharingGuarderEnabled = Settings.System.getInt(mResolver,"charging_guarder_enabled", OPCG_DISABLED_BY_SYSTEM);
                // Only user-set values, 0 or 1, are reported as a switch event; the system values
                // -1 and 2 are not.
                if((mOPCharingGuarderEnabled == OPCG_DISABLED_BY_USER
                        || mOPCharingGuarderEnabled == OPCG_ENABLED_BY_USER) && mOpDeviceManagerInjector != null){
                    HashMap<String, String> extraData = new HashMap<>();
                    extraData.put("appid", MDM_APPID);

                    HashMap<String, String> dataEvent = new HashMap<>();
                    dataEvent.put("switch", String.valueOf(mOPCharingGuarderEnabled));

                    mOpDeviceManagerInjector.preserveOsData(mContext, MDM_EVENT, dataEvent, extraData);
                }

                // Turning the feature off while paused resumes charging at once.
                if((mOPCharingGuarderEnabled == OPCG_DISABLED_BY_USER
                        || mOPCharingGuarderEnabled == OPCG_DISABLED_BY_SYSTEM) && mState == STATE_DISABLE_CHARGING){
                    enableCharging();
                }
            }

            if (mFeatrueOfWirelessCharge) {
                if(Settings.System.getUriFor(
                        "reverse_wireless_charging_status").equals(uri)){

                    int reverseChargeState = Settings.System.getInt(mResolver,
                                    "reverse_wireless_charging_status", 0);
                    // Every reverse-charging status change is reported. A change to 0 also queues
                    // a 3 s check that reports failure by charging, unless a disable reason
                    // arrives first and removes it.
                    mHandler.obtainMessage(mHandler.MSG_MDM_REPORT_REVERSE_CHARGE_CHANGE, reverseChargeState).sendToTarget();
                    if (reverseChargeState == 0) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(mHandler.MSG_MDM_REPORT_REVERSE_CHARGE_FAILED_BY_CHARGING), 3000);
                    } else {
                        mHandler.obtainMessage(mHandler.MSG_REMOVE_QUIET_MODE_NOTIFICATION).sendToTarget();
                    }
                }

                if (Settings.System.getUriFor(
                        "reverse_wireless_disable_reason").equals(uri)){
                    // Stays -1 for any reason text other than the two recognised ones, and that -1
                    // is still reported.
                    int disableReason = -1;
                    String reverseChargeDisableReason = Settings.System.getString(mContext.getContentResolver(),
                            "reverse_wireless_disable_reason");
                    if (reverseChargeDisableReason != null && reverseChargeDisableReason.equals("temp_over_heat")) {
                        disableReason = REVERSE_CHARGE_FAILED_REASON_OVER_HEAT;
                    } else if (reverseChargeDisableReason != null && reverseChargeDisableReason.equals("low_power")) {
                        disableReason = REVERSE_CHARGE_FAILED_REASON_LOW_POWER;
                    }

                    Slog.d(TAG,"reverseChargeDisableReason:" + reverseChargeDisableReason);
                    // The literal text "null" is treated like no reason, so neither the delayed
                    // charging check is removed nor a failure reported.
                    if (reverseChargeDisableReason != null && !reverseChargeDisableReason.equals("null")) {
                        mHandler.removeMessages(mHandler.MSG_MDM_REPORT_REVERSE_CHARGE_FAILED_BY_CHARGING);
                        mHandler.obtainMessage(mHandler.MSG_MDM_REPORT_REVERSE_CHARGE_FAILED, disableReason).sendToTarget();
                    }

                }

                // Changing the bedtime auto mode resets and persists the continue-charging time,
                // so quiet mode can open again that night.
                if (Settings.Secure.getUriFor(
                        "bedtime_mode_auto_mode").equals(uri)){
                    //refresh recover charging data when the auto mode changed
                    mContinueCharingTime = 0;
                    StringBuilder data = new StringBuilder();
                    data.append(mContinueCharingTime);
                    Settings.Secure.putString(mContext.getContentResolver(), RECOVER_CHARGING_DATA, data.toString());

                    int mode = Settings.Secure.getInt(mContext.getContentResolver(), "bedtime_mode_auto_mode", 0);
                    // Mode 0 turns quiet mode off. It cancels the pending open alarm, which
                    // matches by action, writes 0 to the node and removes the quiet-mode
                    // notification.
                    if (mode == 0) {
                        mAlarmManager.cancel(PendingIntent.getBroadcast(mContext, 1,
                                new Intent(ACTION_OPEN_QUIET_MODE), PendingIntent.FLAG_IMMUTABLE));
                        writeNodeValue(String.valueOf(OPCG_ENABLED_CHARGING), QUIET_MODE_WIRELESS_CHARGE_PATH);
                        mHandler.obtainMessage(mHandler.MSG_REMOVE_QUIET_MODE_NOTIFICATION).sendToTarget();
                    } else {
                        //set a alarm to close quite mode between start time to end time
                        mHandler.obtainMessage(mHandler.MSG_QUIET_MODE_WIRELESS_CHARGE).sendToTarget();
                    }
                }

                // A new custom start or end time resets the continue-charging time and reschedules
                // the open and close alarms through MSG_QUIET_MODE_WIRELESS_CHARGE.
                if (Settings.Secure.getUriFor(
                        "bedtime_mode_custom_start_time").equals(uri)
                        || Settings.Secure.getUriFor(
                        "bedtime_mode_custom_end_time").equals(uri)){
                    //refresh recover charging data when the time changed after that time
                    mContinueCharingTime = 0;
                    StringBuilder data = new StringBuilder();
                    data.append(mContinueCharingTime);
                    Settings.Secure.putString(mContext.getContentResolver(), RECOVER_CHARGING_DATA, data.toString());
                    //set a alarm to close quite mode between start time to end time
                    mHandler.obtainMessage(mHandler.MSG_QUIET_MODE_WIRELESS_CHARGE).sendToTarget();
                }
            }
        }

    }

    /**
     * Writes value to the node found through onDevice. FileWriter replaces the file's contents,
     * and an IOException is only logged, so callers go on as if the write took effect.
     */
    private void writeNodeValue(String value, String path) {
        try {
            File file = new File(onDevice(path));
            FileWriter writer = new FileWriter(file);
            try {
                writer.write(String.valueOf(value));
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "writeNodeValue IO exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            Slog.d(TAG, "write " + value + " to " + path + " sucessfully!");
        }
    }

    /**
     * Pauses charging at the node, marks the state as paused and publishes 1 in
     * charging_optimized_status.
     */
    public void disableCharging() {
        writeNodeValue("1", CHARGING_STATE_PATH);
        mState = STATE_DISABLE_CHARGING;
        Settings.System.putInt(mResolver, "charging_optimized_status", 1);
        Slog.d(TAG,"disableCharging: mState = " + mState);
    }

    /**
     * Resumes charging, sets STATE_ENABLE_CHARGING and publishes 0. The cancel uses the
     * notification id shared by both posting paths, so a quiet-mode notification is removed as
     * well.
     */
    public void enableCharging() {
        writeNodeValue("0", CHARGING_STATE_PATH);
        mState = STATE_ENABLE_CHARGING;
        //cancel notification
        try {
            INotificationManager inm = NotificationManager.getService();
            inm.cancelNotificationWithTag("android", "android", null,
                    54088893, UserHandle.USER_ALL);
        } catch (Exception e) {
            Slog.e(TAG, "cancel notification exception:" + e);
        }


        Settings.System.putInt(mResolver, "charging_optimized_status", OPCG_ENABLED_CHARGING);
        Slog.d(TAG,"enableCharging: mState = " + mState);
    }

    /**
     * True only in STATE_DISABLE_CHARGING; RECOVER counts as not paused.
     */
    public boolean isDisableChargingMode() {
        if (mState == STATE_DISABLE_CHARGING) {
            return true;
        }
        return  false;
    }

    /**
     * Only stores the time of day; it takes effect on the next updateDate, which
     * setDeepSleepDuration calls.
     */
    public void setDeepSleepStart(LocalTime sleepStart) {
        mSleepStartLocalTime = sleepStart;
        Slog.d(TAG, "mSleepStartLocalTime:" + mSleepStartLocalTime);
    }

    /**
     * Moves the stored time of day to the next future instant and persists it. For example, 23:30
     * at 22:00 gives today 23:30, while at 23:30 exactly isAfter is false, so tomorrow 23:30 is
     * used. saveData runs even when no time of day is set.
     */
    public void updateDate(){

        //convert localTime to atZone(final date)
        if(mSleepStartLocalTime != null){
            LocalDate date = LocalDate.now();
            LocalTime time = mSleepStartLocalTime;
            LocalDateTime start = LocalDateTime.of(date,time);
            LocalDateTime now = LocalDateTime.now();

            if(start.isAfter(now) == false){
                start = start.plusDays(1);
            }

            ZoneId zone = ZoneId.systemDefault();
            Instant instant = start.atZone(zone).toInstant();

            mSleepStart = instant.toEpochMilli();
            Slog.d(TAG, "mSleepStart:" + mSleepStart);
        }

        saveData();
    }

    /**
     * Persists start and duration as "start|duration", the format initPersistData splits.
     */
    public void saveData(){

        StringBuilder data = new StringBuilder();
        data.append(mSleepStart);
        data.append(SEPARATOR);
        data.append(mSleepDuration);
        Settings.Secure.putString(mContext.getContentResolver(), SETTED_SLEEP_TIME_DATA, data.toString());

    }

    /**
     * Sets the epoch start directly without saving; it is persisted on the next updateDate.
     */
    public void setDeepSleepStart(long sleepStart) {
        mSleepStart = sleepStart;
        Slog.d(TAG, "mSleepStart:" + mSleepStart);
    }

    /**
     * Takes seconds: 28,800 s becomes 28,800,000 ms, that is 8 h. It then saves through updateDate
     * and clears mDisableChargeOptimizated, so a new schedule allows pauses again.
     */
    public void setDeepSleepDuration(long sleepDuration) {
        //sleepDuration is second and need to change to millsecond
        mSleepDuration = sleepDuration * 1000;
        Slog.d(TAG, "mSleepDuration:" + mSleepDuration);
        updateDate();

        mDisableChargeOptimizated = false;
    }

    /**
     * Reads the setting fresh rather than the cached field; -1 when unset.
     */
    public int getChargingOptimizedState() {
        return Settings.System.getInt(mResolver,"charging_guarder_enabled", OPCG_DISABLED_BY_SYSTEM);
    }

    /**
     * Parses up to 10 characters from the health node as an integer. Any failure returns 0,
     * including an empty file, where read gives -1 and the String constructor throws.
     */
    public int getBatteryHealth() {
        int health = 0;
        try {
            char[] buffer = new char[10];
            FileReader file = new FileReader(onDevice(BATTERY_HEALTH_PATH));
            try {
                int len = file.read(buffer, 0, 10);
                health = Integer.parseInt(new String(buffer, 0, len).trim());
            } finally {
                file.close();
            }
        } catch (Exception e) {
            Slog.w(TAG, "Can't get device health w " + BATTERY_HEALTH_PATH);
        }
        return health;
    }

    /**
     * Registered with DEVICE_POWER as the broadcast permission, so only broadcasts from senders
     * holding it are delivered. Most actions are passed to MyHandler; the battery action also
     * updates the charging and wireless state here.
     */
    private class BatteryReceiver extends BroadcastReceiver {

        /**
         * Previous quiet_mode extra, so notifications are only pushed or removed when the value
         * changes.
         */
        private boolean mLastQuietModeEnabled = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = 0;
            String action = intent.getAction();
            Slog.d(TAG, "action: " + action);
            // The report action is handled before the switch, which has no case for it and falls
            // to the empty default.
            if (INTENT_MDM_REPORT.equals(action)) {
                mHandler.obtainMessage(mHandler.MSG_MDM_REPORT).sendToTarget();
            }

            if (mFeatrueOfWirelessCharge) {
                if (ACTION_OPEN_QUIET_MODE.equals(action)) {
                    long now = System.currentTimeMillis();
                    // Opens quiet mode only after the grace period. For example, a continue at
                    // 22:00 with the 2 h period keeps the node closed until after 00:00. The
                    // reschedule message is sent either way.
                    if(now > mContinueCharingTime + mDisableChargeOptimizatedPeriod) {
                        writeNodeValue(String.valueOf(1), QUIET_MODE_WIRELESS_CHARGE_PATH);
                    }
                    mHandler.obtainMessage(mHandler.MSG_QUIET_MODE_WIRELESS_CHARGE).sendToTarget();
                } else if (ACTION_CLOSE_QUIET_MODE.equals(action)) {
                    writeNodeValue(String.valueOf(0), QUIET_MODE_WIRELESS_CHARGE_PATH);
                    mHandler.obtainMessage(mHandler.MSG_QUIET_MODE_WIRELESS_CHARGE).sendToTarget();
                } else if (ACTION_CLOSE_QUIET_MODE_BY_NOTIFICATION.equals(action)) {
                    writeNodeValue(String.valueOf(0), QUIET_MODE_WIRELESS_CHARGE_PATH);
                    //refresh last recover charging data
                    mContinueCharingTime = System.currentTimeMillis();
                    StringBuilder data = new StringBuilder();
                    data.append(mContinueCharingTime);
                    Settings.Secure.putString(mContext.getContentResolver(), RECOVER_CHARGING_DATA, data.toString());
                    mHandler.obtainMessage(mHandler.MSG_QUIET_MODE_WIRELESS_CHARGE).sendToTarget();

                    //Disable the charge optimization period
                    if (mSleepStart - ADVANCE_ENTER_PERIOD_MILLIS - mDisableChargeOptimizatedPeriod <= mContinueCharingTime) {
                        mDisableChargeOptimizated = true;
                    }

                } else if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    mHandler.obtainMessage(mHandler.MSG_QUIET_MODE_WIRELESS_CHARGE).sendToTarget();
                }
            }

            switch (action) {
                case Intent.ACTION_POWER_CONNECTED:
                    // A connect is ignored only when the switch is 0 or -1.
                    if (mOPCharingGuarderEnabled != OPCG_DISABLED_BY_USER
                            && mOPCharingGuarderEnabled != OPCG_DISABLED_BY_SYSTEM) {
                        mHandler.obtainMessage(mHandler.MSG_POWER_CONNECT).sendToTarget();
                    }
                    break;

                case Intent.ACTION_POWER_DISCONNECTED:
                    mHandler.obtainMessage(mHandler.MSG_POWER_DISCONNECTED).sendToTarget();
                    break;

                case INTENT_ENABLE_CHARGING:
                    mHandler.obtainMessage(mHandler.MSG_CONTINUE_CHARGING).sendToTarget();
                    break;

                case INTENT_RECOVER_CHARING:
                    mHandler.obtainMessage(mHandler.MSG_RECOVER_CHARGING).sendToTarget();
                    break;

                case Intent.ACTION_BATTERY_CHANGED:
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    // Updated on every battery broadcast, whatever the switch is set to.
                    mCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;
                    if (mOPCharingGuarderEnabled != OPCG_DISABLED_BY_USER
                            && mOPCharingGuarderEnabled != OPCG_DISABLED_BY_SYSTEM) {
                    // Converts raw level to a percent with integer division. For example, 4050 of
                    // 5000 gives 81, and a missing scale counts as 100.
                    level = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 /
                            intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
                    if (level != mLastLevel) {
                        Slog.d(TAG, "onReceive: " + intent + " level=" + level);
                        mLastLevel = level;
                        Message msg = mHandler.obtainMessage(mHandler.MSG_BATTERY_CHANGED);
                        msg.obj = mCharging;
                        msg.arg1 = level;
                        msg.sendToTarget();
                    }
                    }
                    // add for wireless charge
                    if (mFeatrueOfWirelessCharge) {
                        mQuiteModeEnabled = intent.getBooleanExtra("quiet_mode",false);
                        mWirelessChargeEnabled = intent.getBooleanExtra("wireless_status",false);
                        // Quiet-mode notifications follow changes in the quiet_mode extra but are
                        // skipped while paused, since the pause notification uses the same id.
                        if (mQuiteModeEnabled != mLastQuietModeEnabled && mState != STATE_DISABLE_CHARGING) {
                            if (mQuiteModeEnabled) {
                              mHandler.obtainMessage(mHandler.MSG_PUSH_QUIET_MODE_NOTIFICATION).sendToTarget();
                            } else {
                                mHandler.obtainMessage(mHandler.MSG_REMOVE_QUIET_MODE_NOTIFICATION).sendToTarget();
                            }
                        }
                        // Wired charging, meaning charging without wireless_status, removes any
                        // quiet-mode notification.
                        if (mCharging && !mWirelessChargeEnabled && mState != STATE_DISABLE_CHARGING) {
                            mHandler.obtainMessage(mHandler.MSG_REMOVE_QUIET_MODE_NOTIFICATION).sendToTarget();
                        }
                        // A false-to-true change in wireless status counts one session and
                        // reschedules quiet mode.
                        if (mWirelessChargeEnabled != mLastWirelessChargeEnabled && mWirelessChargeEnabled) {
                            mTotalWirelessChargeCount++;
                            mHandler.obtainMessage(mHandler.MSG_QUIET_MODE_WIRELESS_CHARGE).sendToTarget();
                        }
                        boolean isDeviated = intent.getBooleanExtra("deviated_wireless_charge", false);
                        if (isDeviated && !mLastDeviated) {
                            mDeviatedWirelessChargeCount ++;
                        }
                        boolean isWarpWirelessCharge;
                        // The type is raised only: fast wireless always gives 2, other wireless
                        // gives 1 unless 1 or 2 is already set, and wired gives 0 only from -1.
                        if (mCharging) {
                            isWarpWirelessCharge = intent.getBooleanExtra("wireless_fastcharge_type", false);
                            if (isWarpWirelessCharge) {
                                if (mWirelessChargingType != WARP_WIRELESS_CHARGE) {
                                    mWirelessChargingType = WARP_WIRELESS_CHARGE;
                                }
                            } else if (mWirelessChargeEnabled) {
                                if (mWirelessChargingType != NORMAL_WIRELESS_CHARGE && mWirelessChargingType != WARP_WIRELESS_CHARGE) {
                                    mWirelessChargingType = NORMAL_WIRELESS_CHARGE;
                                }
                            } else {
                                if (mWirelessChargingType == DEFAULT) {
                                    mWirelessChargingType = NORMAL_CHARGE;
                                }
                            }
                        }
                        // Previous values are stored after all comparisons so each change is seen
                        // once.
                        mLastDeviated = isDeviated;
                        mLastQuietModeEnabled = mQuiteModeEnabled;
                        mLastWirelessChargeEnabled = mWirelessChargeEnabled;
                    }
                    break;

                case INTENT_NEXT_ALARM_CLOCK_CHANGED:
                    if (mOPCharingGuarderEnabled != OPCG_DISABLED_BY_USER
                            && mOPCharingGuarderEnabled != OPCG_DISABLED_BY_SYSTEM) {
                        mHandler.obtainMessage(mHandler.MSG_NEXT_ALARM_CLOCK_CHANGED).sendToTarget();
                    }
                    break;
                default:

            }
        }
    }

    /**
     * Runs on the background looper, so the messages below never overlap one another.
     */
    private class MyHandler extends Handler {
        public static final int MSG_BATTERY_CHANGED  = 0;
        public static final int MSG_RECOVER_CHARGING = 1;
        public static final int MSG_DISABLE_CHARGING = 2;
        public static final int MSG_POWER_CONNECT    = 3;
        public static final int MSG_POWER_DISCONNECTED         = 4;
        public static final int MSG_CONTINUE_CHARGING = 5;
        public static final int MSG_PUSH_NOTIFICATION = 6;
        public static final int MSG_MDM_REPORT        = 7;
        public static final int MSG_INIT              = 8;
        public static final int MSG_NEXT_ALARM_CLOCK_CHANGED = 9;
        public static final int MSG_QUIET_MODE_WIRELESS_CHARGE = 10;
        public static final int MSG_PUSH_QUIET_MODE_NOTIFICATION = 11;
        public static final int MSG_REMOVE_QUIET_MODE_NOTIFICATION = 12;
        public static final int MSG_RETRY_GET_IMEI = 13;
        public static final int MSG_MDM_REPORT_CLOSE_QUIET_MODE = 14;
        public static final int MSG_MDM_REPORT_REVERSE_CHARGE_FAILED = 15;
        public static final int MSG_MDM_REPORT_REVERSE_CHARGE_CHANGE = 16;
        public static final int MSG_MDM_REPORT_REVERSE_CHARGE_FAILED_BY_CHARGING = 17;

        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            boolean isCharging = false;
            int batteryLevel;
            Slog.d(TAG, "msg.what:" + msg.what);
            switch (msg.what) {
                case MSG_BATTERY_CHANGED:
                case MSG_POWER_CONNECT:
                // These three share one check of whether charging should pause now.
                case MSG_NEXT_ALARM_CLOCK_CHANGED: {
                    int level = 0;
                    long now,startTime,end,alarmEnd,advancePeriodMillis;
                    long sleepEnd;
                    SimpleDateFormat sd;
                    String sleepEndFormat;
                    // A battery message brings its level and charging flag. A connect, or an alarm
                    // change while paused, reads the capacity, assumes charging and restarts the
                    // connection timer. An alarm change while not paused leaves level 0 and
                    // isCharging false, so nothing happens.
                    if(msg.what == MSG_BATTERY_CHANGED){
                        level = msg.arg1;
                        isCharging = (boolean) msg.obj;
                    } else if (msg.what == MSG_POWER_CONNECT||
                            (msg.what == MSG_NEXT_ALARM_CLOCK_CHANGED && mState == STATE_DISABLE_CHARGING)){
                        isCharging = true;
                        level = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                        TimerCaculator.getInstance().setPowerConnectStartTime(SystemClock.elapsedRealtime());
                    }

                    Slog.d(TAG, "level:" + level + ", isCharging:" + isCharging
                        + ", mState:" + mState);

                    // Window start is one hour before sleep; for example, mSleepStart 23:00 gives
                    // 22:00.
                    startTime = mSleepStart - ADVANCE_ENTER_PERIOD_MILLIS;
                    now = System.currentTimeMillis();

                    //The charge optimization period is been disabled.
                    if (mDisableChargeOptimizated == true){
                        return;
                    }

                    // Passes either when all of these hold: charging, 80 to 99 percent,
                    // STATE_ENABLE_CHARGING, and a window start later than the last continue time.
                    // It also passes on an alarm change while paused.
                    if(isCharging && level >= 80 && level < 100 && mState == STATE_ENABLE_CHARGING
                    && (startTime > mContinueCharingTime) || (msg.what == MSG_NEXT_ALARM_CLOCK_CHANGED && mState == STATE_DISABLE_CHARGING)){

                        // The code treats -1 as "no estimate". For example, 30 minutes remaining
                        // gives 90 min, while no estimate gives 40 + 60 = 100 min with the default
                        // mAdvancePeriod.
                        long chargeTimeRemaining = mBatteryManager.computeChargeTimeRemaining();
                        if(chargeTimeRemaining != -1){
                            advancePeriodMillis = chargeTimeRemaining + ADVANCE_ENTER_PERIOD_MILLIS;
                        }else{
                            advancePeriodMillis = mAdvancePeriod + ADVANCE_ENTER_PERIOD_MILLIS;
                        }

                        if (mFeatrueOfWirelessCharge) {
                            // Active wireless charging always uses the fallback period instead of
                            // the estimate.
                            if (readNodeValue(WIRELESS_CHARGE_PATH).equalsIgnoreCase(String.valueOf(1))) {
                                advancePeriodMillis = mAdvancePeriod + ADVANCE_ENTER_PERIOD_MILLIS;
                            }
                        }


                        sleepEnd = mSleepStart + mSleepDuration;

                        // Resume time is wake time minus the advance period. For example, 23:00 +
                        // 8 h = 07:00, and minus 100 min gives 05:20.
                        end = sleepEnd - advancePeriodMillis;

                        alarmEnd = 0;
                        // The next wake-from-idle time is treated as elapsedRealtime, with
                        // Long.MAX_VALUE meaning none. If it comes within the advance period, no
                        // pause happens and an active pause is lifted.
                        if(SystemClock.elapsedRealtime() + advancePeriodMillis > mAlarmManager.getNextWakeFromIdleTime()) {
                            Slog.i(TAG, "because of the next wake up alarm coming");
                            if(mState == STATE_DISABLE_CHARGING) {
                                enableCharging();
                            }
                            return;
                        }

                        //alarm arrives after current and before sleep time

                        if (mAlarmManager.getNextWakeFromIdleTime() != Long.MAX_VALUE) {
                            // Converts the elapsed-time alarm to wall time; an alarm 3 h away
                            // becomes now + 3 h. If it is before the wake time, it becomes the
                            // wake time and the resume point moves earlier.
                            alarmEnd = mAlarmManager.getNextWakeFromIdleTime() - SystemClock.elapsedRealtime() + now;
                            long endAlarm = alarmEnd - advancePeriodMillis;
                            if (endAlarm > 0 && alarmEnd < sleepEnd){
                                end = endAlarm;
                                sleepEnd = alarmEnd;
                                Slog.d(TAG, "alarm comes first, so need to change end time");
                            }
                        }

                        // sleepEnd is formatted for the notification text; the alarm itself uses
                        // end.
                        sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        sleepEndFormat = sd.format(new Date(sleepEnd));

                        Slog.d(TAG, "now:" + sd.format(new Date(now))
                                + ",startTime:" + sd.format(new Date(startTime)));

                        //disabled charging if it does between start time and end time
                        if(now >= startTime && now <= end){
                            Slog.d(TAG, "computeChargeTimeRemaining:" + chargeTimeRemaining
                                    + ",end:" + sd.format(new Date(end))
                                    + ",alarmEnd:" + sd.format(new Date(alarmEnd))
                            );

                            disableCharging();

                            if (mFeatrueOfWirelessCharge) {
                                if (readNodeValue(WIRELESS_CHARGE_PATH).equalsIgnoreCase(String.valueOf(1))) {
                                    // A queued remove message would cancel the pause notification
                                    // queued next, since both use the same id, so it is dropped
                                    // first.
                                    mHandler.removeMessages(mHandler.MSG_REMOVE_QUIET_MODE_NOTIFICATION);
                                    writeNodeValue(String.valueOf(1), QUIET_MODE_WIRELESS_CHARGE_PATH);
                                }
                            }
                            TimerCaculator.getInstance().setSuspendedStartSecs(SystemClock.elapsedRealtime());
                            mHandler.obtainMessage(mHandler.MSG_PUSH_NOTIFICATION,sleepEndFormat).sendToTarget();
                            Slog.d(TAG, "disable Charging and send notification");
                            Intent intent = new Intent(INTENT_RECOVER_CHARING);
                            PendingIntent pending = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_IMMUTABLE);
                            mAlarmManager.cancel(pending);
                            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, end, pending);
                        }
                    }

                    // While paused, a level of 60 or below resumes charging. This is checked even
                    // outside the window.
                    if(mState == STATE_DISABLE_CHARGING && level <= 60){
                        Slog.d(TAG, "level is lower than 60, should enable charging");
                        enableCharging();
                    }

                    break;
                }

                case MSG_DISABLE_CHARGING:
                    disableCharging();
                    break;

                // Runs when the resume alarm fires. It closes the pause timer, clears its stamp,
                // resumes, and then replaces ENABLE with RECOVER so no new pause starts before an
                // unplug.
                case MSG_RECOVER_CHARGING:
                    if(mState == STATE_DISABLE_CHARGING) {
                        TimerCaculator.getInstance().caculateSuspendedDuration();
                        TimerCaculator.getInstance().setSuspendedStartSecs(0);
                        enableCharging();
                        mState = STATE_RECOVER_CHARGING;
                    }

                    if (mFeatrueOfWirelessCharge) {
                        writeNodeValue(String.valueOf(0), QUIET_MODE_WIRELESS_CHARGE_PATH);
                        mHandler.obtainMessage(mHandler.MSG_QUIET_MODE_WIRELESS_CHARGE).sendToTarget();
                    }
                    break;

                // Unplugging always closes the connection timer. From DISABLE or RECOVER it
                // resumes, which returns the state to ENABLE, and adds the pause time.
                case MSG_POWER_DISCONNECTED:
                    TimerCaculator.getInstance().caculateConnectDuration();
                    if(mState == STATE_DISABLE_CHARGING || mState == STATE_RECOVER_CHARGING) {
                        enableCharging();
                        mHandler.removeMessages(mHandler.MSG_REMOVE_QUIET_MODE_NOTIFICATION);
                        TimerCaculator.getInstance().caculateSuspendedAndDisConnectedDuration();
                        TimerCaculator.getInstance().caculateSuspendedDuration();
                    }
                    break;

                // The user chose to keep charging while paused. Storing the current time makes the
                // window start no later than mContinueCharingTime, so that night's window is not
                // entered again.
                case MSG_CONTINUE_CHARGING:
                    if (mState == STATE_DISABLE_CHARGING) {
                        TimerCaculator.getInstance().caculateSuspendedAndContinueChargingDuration();
                        TimerCaculator.getInstance().caculateSuspendedDuration();
                        enableCharging();
                        //remember when the user chose to continue charging
                        mContinueCharingTime = System.currentTimeMillis();
                        StringBuilder data = new StringBuilder();
                        data.append(mContinueCharingTime);
                        Settings.Secure.putString(mContext.getContentResolver(), RECOVER_CHARGING_DATA, data.toString());
                        batteryLevel = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                        if (mOpDeviceManagerInjector != null) {
                            HashMap<String, String> extraData = new HashMap<>();
                            extraData.put("appid", MDM_APPID);
                            HashMap<String, String> dataEvent = new HashMap<>();
                            dataEvent.put("manual_optimised_off", String.valueOf(batteryLevel));
                            Slog.d(TAG, "manual_optimised_off:" + batteryLevel);
                            mOpDeviceManagerInjector.preserveOsData(mContext, MDM_EVENT, dataEvent, extraData);
                        }
                    }

                    if (mFeatrueOfWirelessCharge) {
                        writeNodeValue(String.valueOf(0), QUIET_MODE_WIRELESS_CHARGE_PATH);
                        mHandler.obtainMessage(mHandler.MSG_QUIET_MODE_WIRELESS_CHARGE).sendToTarget();
                    }
                    break;

                // msg.obj carries the formatted wake time shown in the notification text.
                case MSG_PUSH_NOTIFICATION:
                    String endTime = (String)msg.obj;
                    Notification notification = createNotification(endTime);
                    try {
                        if (notification != null) {
                            INotificationManager inm = NotificationManager.getService();
                            inm.enqueueNotificationWithTag("android", "android", null,
                                    54088893, notification, UserHandle.USER_ALL);
                        }
                    } catch (Exception e) {
                        Slog.e(TAG, "push notification exception:" + e);
                    }
                    break;

                // Sends the day's totals and wireless counters, resets them and sets the next
                // 03:00 alarm. Without an injector, nothing is sent or reset and no next alarm is
                // set.
                case MSG_MDM_REPORT:
                    if(mOpDeviceManagerInjector != null){
                        HashMap<String, String> extraData = new HashMap<>();
                        extraData.put("appid", MDM_APPID);

                        HashMap<String, String> dataEvent = new HashMap<>();
                        dataEvent.put("total_connected_duration_secs",
                                String.valueOf(TimerCaculator.getInstance().totalConnectedDurationSecs));
                        dataEvent.put("total_suspended_duration_secs",
                                String.valueOf(TimerCaculator.getInstance().totalSuspendedDurationSecs));
                        dataEvent.put("optimized_charging",String.valueOf(mOPCharingGuarderEnabled));
                        dataEvent.put("full_charge_capacity",String.valueOf(getBatteryHealth()));
                        dataEvent.put("totalSusConChargingDurSecs",
                                String.valueOf(TimerCaculator.getInstance().totalSusConChargingDurSecs));
                        dataEvent.put("totalSusDisconnectedDurSecs",
                                String.valueOf(TimerCaculator.getInstance().totalSusDisconnectedDurSecs));

                        dataEvent.put("wireless_charging_type", String.valueOf(mWirelessChargingType));
                        dataEvent.put("unaligned_charging", String.valueOf(mDeviatedWirelessChargeCount));
                        dataEvent.put("total_charging", String.valueOf(mTotalWirelessChargeCount));
                        Slog.d(TAG, "wireless_charging_type:" + mWirelessChargingType +
                                ", unaligned_charging:" + mDeviatedWirelessChargeCount +
                                ", total_charging:" + mTotalWirelessChargeCount);
                        //reset
                        mWirelessChargingType = -1;
                        mDeviatedWirelessChargeCount = 0;
                        mTotalWirelessChargeCount = 0;

                        mOpDeviceManagerInjector.preserveOsData(mContext, MDM_EVENT, dataEvent, extraData);
                        Slog.d(TAG,TimerCaculator.getInstance().toString()
                            + ", optimized_charging:" + mOPCharingGuarderEnabled);

                        TimerCaculator.getInstance().clear();
                        reportMdmDate();
                    }

                    break;

                // Deferred registration queued by registerListener. Observers watch exact URIs
                // only, since notifyForDescendants is false.
                case MSG_INIT:
                    mContext.registerReceiver(mBatteryReceiver, filter,
                            android.Manifest.permission.DEVICE_POWER, null);
                    mResolver
                        .registerContentObserver(Settings.System.getUriFor("charging_guarder_enabled"), false, mContentObserver);
                    if (mFeatrueOfWirelessCharge) {
                        mResolver
                            .registerContentObserver(Settings.Secure.getUriFor("bedtime_mode_auto_mode"), false, mContentObserver);
                        mResolver
                                .registerContentObserver(Settings.Secure.getUriFor("bedtime_mode_custom_start_time"), false, mContentObserver);
                        mResolver
                                .registerContentObserver(Settings.Secure.getUriFor("bedtime_mode_custom_end_time"), false, mContentObserver);
                        mResolver
                            .registerContentObserver(Settings.System.getUriFor("reverse_wireless_charging_status"), false, mContentObserver);
                        mResolver
                            .registerContentObserver(Settings.System.getUriFor("reverse_wireless_disable_reason"), false, mContentObserver);
                    }
                    break;
                // Bedtime start and end are read as milliseconds from local midnight, and the open
                // and close alarms are placed around the window that applies now.
                case MSG_QUIET_MODE_WIRELESS_CHARGE:
                    int mode = Settings.Secure.getInt(mContext.getContentResolver(), "bedtime_mode_auto_mode", 0);

                    long startQuietModeTime =  Settings.Secure.getLong(mContext.getContentResolver(), "bedtime_mode_custom_start_time", 0);
                    long endQuietModeTime =  Settings.Secure.getLong(mContext.getContentResolver(), "bedtime_mode_custom_end_time", 0);

                    if (mode != 0) {
                        long now = System.currentTimeMillis();

                        Calendar calendar = Calendar.getInstance();
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int min = calendar.get(Calendar.MINUTE);
                        int sec = calendar.get(Calendar.SECOND);
                        // Current milliseconds from midnight, used only to choose the base date
                        // for overnight windows.
                        long nowQuietModeTime = (hour * 60 * 60 + min * 60 + sec) * 1000;
                        LocalDate date;
                        // Overnight window, start 22:00 and end 07:00. At 02:00, which is before
                        // the end, the window counts from yesterday 22:00 to today 07:00; at 23:00
                        // or 12:00 it runs from today 22:00 to tomorrow 07:00.
                        if(startQuietModeTime > endQuietModeTime) {
                            if (nowQuietModeTime < endQuietModeTime) {
                                date = LocalDate.now().plusDays(-1);
                            } else {
                                date = LocalDate.now();
                            }
                        } else {
                            date = LocalDate.now();
                        }

                        // LocalTime.ofSecondOfDay accepts 0 to 86,399 and throws for anything
                        // larger.
                        LocalTime startlocal = LocalTime.ofSecondOfDay(startQuietModeTime / 1000);
                        LocalTime endlocal = LocalTime.ofSecondOfDay(endQuietModeTime / 1000);
                        LocalDateTime endDateTime;

                        if (startQuietModeTime > endQuietModeTime) {
                            endDateTime = LocalDateTime.of(date.plusDays(1), endlocal);
                        } else {
                            endDateTime = LocalDateTime.of(date, endlocal);
                        }
                        LocalDateTime startDateTime = LocalDateTime.of(date, startlocal);
                        ZoneId zone = ZoneId.systemDefault();
                        Instant startInstant = startDateTime.atZone(zone).toInstant();
                        Instant endInstant = endDateTime.atZone(zone).toInstant();
                        long sleepStart = startInstant.toEpochMilli();
                        long sleepEnd = endInstant.toEpochMilli();
                        Slog.d(TAG, "[quiet mode]sleepStart=" + sleepStart + ", sleepEnd=" + sleepEnd + ", mContinueCharingTime=" + mContinueCharingTime);

                        if (mAlarmManager == null) {
                            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                        }
                        // Inside the window: quiet mode opens unless still in the grace period,
                        // and a notification is pushed only when not paused and the node reads
                        // "true". The close alarm is set in every case, as RTC, which does not
                        // wake the device.
                        if (sleepStart < now && now < sleepEnd) {
                            if (sleepStart > mContinueCharingTime + mDisableChargeOptimizatedPeriod) {
                                writeNodeValue(String.valueOf(1), QUIET_MODE_WIRELESS_CHARGE_PATH);
                                if (mState != STATE_DISABLE_CHARGING) {
                                    if (readNodeValue(QUIET_MODE_WIRELESS_CHARGE_PATH).equals("true")) {
                                        mHandler.obtainMessage(mHandler.MSG_PUSH_QUIET_MODE_NOTIFICATION).sendToTarget();
                                    }
                                }
                            }
                            Intent intent = new Intent(ACTION_CLOSE_QUIET_MODE);
                            PendingIntent pending = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_IMMUTABLE);
                            mAlarmManager.setExact(AlarmManager.RTC, sleepEnd, pending);
                            Slog.d(TAG, "set a alarm to close quiet mode in " + sleepEnd);
                        } else if (sleepStart >= now) {
                            writeNodeValue(String.valueOf(0), QUIET_MODE_WIRELESS_CHARGE_PATH);
                            Intent intent = new Intent(ACTION_OPEN_QUIET_MODE);
                            PendingIntent pending = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_IMMUTABLE);
                            mAlarmManager.setExact(AlarmManager.RTC, sleepStart, pending);
                            Slog.d(TAG, "set a alarm to open quiet mode in " + sleepStart);
                        } else if (sleepEnd <= now) {
                            writeNodeValue(String.valueOf(0), QUIET_MODE_WIRELESS_CHARGE_PATH);
                            date = date.plusDays(1);
                            startDateTime = LocalDateTime.of(date, startlocal);
                            startInstant = startDateTime.atZone(zone).toInstant();
                            sleepStart = startInstant.toEpochMilli();
                            Intent intent = new Intent(ACTION_OPEN_QUIET_MODE);
                            PendingIntent pending = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_IMMUTABLE);
                            mAlarmManager.setExact(AlarmManager.RTC, sleepStart, pending);
                            Slog.d(TAG, "set a alarm to open quiet mode in " + sleepStart);
                        }
                    }
                    break;
                // Posts under the same id as the pause notification, so it replaces that one and
                // is replaced by it.
                case MSG_PUSH_QUIET_MODE_NOTIFICATION:
                    Notification quietModeNotification = createQuietModeNotification();
                    try {
                        if (quietModeNotification != null) {
                            INotificationManager inm = NotificationManager.getService();
                            inm.enqueueNotificationWithTag("android", "android", null,
                                    54088893, quietModeNotification, UserHandle.USER_ALL);
                        }
                    } catch (Exception e) {
                        Slog.e(TAG, "push notification exception:" + e);
                    }
                    break;
                case MSG_REMOVE_QUIET_MODE_NOTIFICATION:
                    try {
                        INotificationManager inm = NotificationManager.getService();
                        inm.cancelNotificationWithTag("android", "android", null,
                                54088893, UserHandle.USER_ALL);
                    } catch (Exception e) {
                        Slog.e(TAG, "cancel notification exception:" + e);
                    }
                    break;

                // Queued 60 s later by isOnDefault while the IMEI is unavailable; each retry
                // queues another until an IMEI is read.
                case MSG_RETRY_GET_IMEI:
                    changeSwitchByImei();
                    break;
                case MSG_MDM_REPORT_CLOSE_QUIET_MODE:
                    batteryLevel = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    if (mOpDeviceManagerInjector != null) {
                        HashMap<String, String> extraData = new HashMap<>();
                        extraData.put("appid", MDM_APPID);
                        HashMap<String, String> dataEvent = new HashMap<>();
                        dataEvent.put("manual_bedtime_off", String.valueOf(batteryLevel));
                        Slog.d(TAG, "manual_bedtime_off:" + batteryLevel);
                        mOpDeviceManagerInjector.preserveOsData(mContext, MDM_EVENT, dataEvent, extraData);
                    }
                    break;

                // The reason arrives boxed in msg.obj: 0 over heat, 1 low power, -1 other.
                case MSG_MDM_REPORT_REVERSE_CHARGE_FAILED:
                    int disableReason = (int) msg.obj;
                    if (mOpDeviceManagerInjector != null) {
                        HashMap<String, String> extraData = new HashMap<>();
                        extraData.put("appid", MDM_APPID);
                        HashMap<String, String> dataEvent = new HashMap<>();
                        dataEvent.put("reverse_charge_failed", String.valueOf(disableReason));
                        Slog.d(TAG, "reverse_charge_failed:" + disableReason);
                        mOpDeviceManagerInjector.preserveOsData(mContext, MDM_EVENT, dataEvent, extraData);
                    }
                    break;

                case MSG_MDM_REPORT_REVERSE_CHARGE_CHANGE:
                    int reverseChargeState = (int) msg.obj;
                    if (mOpDeviceManagerInjector != null) {
                        HashMap<String, String> extraData = new HashMap<>();
                        extraData.put("appid", MDM_APPID);
                        HashMap<String, String> dataEvent = new HashMap<>();
                        dataEvent.put("reverse_charge", String.valueOf(reverseChargeState));
                        Slog.d(TAG, "reverse_charge:" + reverseChargeState);
                        mOpDeviceManagerInjector.preserveOsData(mContext, MDM_EVENT, dataEvent, extraData);
                    }
                    break;

                // Runs 3 s after reverse charging went off. Failure is reported as caused by
                // charging only if the device is still charging and no disable reason has removed
                // this message.
                case MSG_MDM_REPORT_REVERSE_CHARGE_FAILED_BY_CHARGING:
                    if (mCharging) {
                        if (mOpDeviceManagerInjector != null) {
                            HashMap<String, String> extraData = new HashMap<>();
                            extraData.put("appid", MDM_APPID);
                            HashMap<String, String> dataEvent = new HashMap<>();
                            dataEvent.put("reverse_charge_failed", String.valueOf(REVERSE_CHARGE_FAILED_REASON_CHARGING));
                            Slog.d(TAG, "reverse_charge_failed:" + REVERSE_CHARGE_FAILED_REASON_CHARGING);
                            mOpDeviceManagerInjector.preserveOsData(mContext, MDM_EVENT, dataEvent, extraData);
                        }
                    }
                    break;

            }
        }

    }

    /**
     * Same rule as the constructor: values 0 and 1 are kept, anything else becomes 2 or -1 from
     * the IMEI hash.
     */
    private void changeSwitchByImei() {
        if (mOPCharingGuarderEnabled != OPCG_ENABLED_BY_USER && mOPCharingGuarderEnabled != OPCG_DISABLED_BY_USER) {
            if (!isOnDefault()) {
                Settings.System.putInt(mResolver, "charging_guarder_enabled", -1);
                mOPCharingGuarderEnabled = -1;
            } else {
                Settings.System.putInt(mResolver, "charging_guarder_enabled", 2);
                mOPCharingGuarderEnabled = 2;
            }
        }
    }

    /**
     * Returns the first line of the node found through onDevice, or null when the file is empty,
     * the line is empty or reading fails.
     */
    public String readNodeValue(String nodePath) {
        String result = null;
        BufferedReader reader = null;
        File file = new File(onDevice(nodePath));
        String tempString = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            tempString = reader.readLine();
            if (tempString != null && tempString.length() > 0) {
                result = tempString;
            }
            reader.close();

        } catch (IOException e) {
            Slog.e(TAG, "readNodeValue IO exception:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    Slog.e(TAG, "BufferedReader close exception :" + e1.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Writes the sleep schedule, state, switch and wireless type for diagnostics.
     */
    void dump(PrintWriter pw) {
        pw.println("**** OnePlusChargingGuarder ****");
        pw.println("mSleepStart=" + mSleepStart);
        pw.println("mSleepDuration=" + mSleepDuration);
        pw.println("mState=" + mState);
        pw.println("mOPCharingGuarderEnabled=" + mOPCharingGuarderEnabled);
        pw.println("mWirelessChargingType=" + mWirelessChargingType);
    }

    /**
     * Builds the pause notification. Tapping opens settings through the transit activity, and the
     * button broadcasts INTENT_ENABLE_CHARGING as the system user. FLAG_NO_CLEAR is added after
     * build so a swipe cannot dismiss it, while FLAG_AUTO_CANCEL removes it on tap.
     */
    private Notification createNotification(String endTime) {

        Intent intent = new Intent(ACTION_OPTIMIZE_SWITCH);
        intent.putExtra("intent_action", "com.android.settings.SEARCH_RESULT_TRAMPOLINE");
        intent.putExtra(":settings:show_fragment", "com.android.settings.fuelgauge.PowerUsageSummary");
        intent.putExtra(":settings:fragment_args_key","charging_optimization_summary");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,0, intent , PendingIntent.FLAG_IMMUTABLE);
        String title = mContext.getString(84869150);
        String details =  mContext.getString(84869149,endTime);
        Intent disableIntent = new Intent(INTENT_ENABLE_CHARGING);
        PendingIntent  charingNowPendingIntent= PendingIntent.getBroadcastAsUser(mContext, 0,
                disableIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, UserHandle.SYSTEM);
        Notification.Action chargingNowAction = new Notification.Action.Builder(
                17302390,
                mContext.getText(84869148), charingNowPendingIntent).build();

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(details);

        Notification notification = new Notification.Builder(mContext, CHARGING_GUARDER_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(84345157)
                .setColor(mContext.getColor(17170460))
                .setContentTitle(title)
                .setContentText(details)
                .setContentIntent(pendingIntent)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSound(null,null)
                .setCategory(Notification.CATEGORY_SYSTEM)
                .setPriority(Notification.PRIORITY_MAX)
                .setFlag(Notification.FLAG_AUTO_CANCEL, true)
                .setStyle(bigTextStyle)
                .addAction(chargingNowAction)
                .build();

        notification.flags |= Notification.FLAG_NO_CLEAR;

        return notification;
    }

    /**
     * Quiet-mode notification. Tapping opens bedtime settings; the button sends
     * ACTION_CLOSE_QUIET_MODE_BY_NOTIFICATION. It has no auto-cancel and cannot be swiped away.
     */
    private Notification createQuietModeNotification() {
        Intent intent = new Intent("oneplus.intent.action.BED_TIME_MODE_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,0, intent , PendingIntent.FLAG_IMMUTABLE);
        String title = mContext.getString(84869322);
        String details  = mContext.getString(84869321);
        Intent disableIntent = new Intent(ACTION_CLOSE_QUIET_MODE_BY_NOTIFICATION);
        PendingIntent  charingNowPendingIntent = PendingIntent.getBroadcastAsUser(mContext, 0,
                disableIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, UserHandle.SYSTEM);
        Notification.Action chargingNowAction = new Notification.Action.Builder(
                17302390,
                mContext.getText(84869320), charingNowPendingIntent).build();

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(details);

        Notification notification = new Notification.Builder(mContext, CHARGING_GUARDER_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(84345158)
                .setColor(mContext.getColor(17170460))
                .setContentTitle(title)
                .setContentText(details)
                .setContentIntent(pendingIntent)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSound(null,null)
                .setCategory(Notification.CATEGORY_SYSTEM)
                .setPriority(Notification.PRIORITY_MAX)
                .setStyle(bigTextStyle)
                .addAction(chargingNowAction)
                .build();

        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    /**
     * High importance with sound and vibration turned off; nothing is created when the manager is
     * null.
     */
    private void createNotificationChannel(NotificationManager notificationManager) {

        if (notificationManager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(CHARGING_GUARDER_NOTIFICATION_CHANNEL_ID,
                CHARGING_GUARDER_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.setBlockable(true);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Takes the MD5 of the IMEI, reads its last 3 hex digits as 0 to 4095, and returns true for
     * 205 or more. For example, "0c8" = 200 gives false and "0cd" = 205 gives true. A null IMEI
     * queues a retry and returns false, and a missing TelephonyManager returns false with no
     * retry.
     */
    private boolean isOnDefault() {
        boolean on = false;
        if (mTelephonyManager != null) {
            String imei = mTelephonyManager.getImei();
            if (imei == null) {
                Message msg = mHandler.obtainMessage(mHandler.MSG_RETRY_GET_IMEI);
                mHandler.sendMessageDelayed(msg, 60000);
                return false;
            }

            String md5 = makeMD5(imei);
            if (md5 != null) {
                    String lastString = md5.substring(md5.length() - 3, md5.length());
                    int myNum =  Integer.parseInt(lastString, 16);
                    on = myNum > 204.75;
            }
        }

        return on;
    }

    /**
     * Returns the 32 lowercase hex characters of the MD5 digest, or null for null or empty input.
     * getBytes uses the platform default charset.
     */
    private String makeMD5(String input) {
        if (null == input || 0 == input.length()) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(input.getBytes());
            byte[] byteArray = md5.digest();
            char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                 'e', 'f'};
            char charArray[] = new char[byteArray.length * 2];
            int index = 0;
            for (byte b : byteArray) {
                // b >>> 4 & 0xf gives the high nibble, since the mask drops the sign bits that
                // byte-to-int widening adds to negative bytes.
                charArray[index++] = hexDigits[b >>> 4 & 0xf];
                charArray[index++] = hexDigits[b & 0xf];
            }
            return new String(charArray);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queues a pause notification with no end time in msg.obj.
     */
    public void testNotification() {
        mHandler.obtainMessage(mHandler.MSG_PUSH_NOTIFICATION).sendToTarget();
    }

    /**
     * Applies online config. The two periods are always updated, with defaults when the keys are
     * missing. The switch is changed only while it holds a system value, -1 or 2, and a requested
     * 0 or 1 is refused, returning before the setting is written.
     */
    public void parseChargingGuarder(JSONObject jsonObject){
        mAdvancePeriod = jsonObject.optLong("advance_period", ADVANCE_PERIOD_MILLIS);
        mDisableChargeOptimizatedPeriod = jsonObject.optLong(
                "disable_charge_optimizated_period",
                DEFAULT_DISABLE_CHARGE_OPTIMIZATED_PERIOD);
        Slog.d(TAG,"[OnlineConfig] mAdvancePeriod = " + mAdvancePeriod);
        if (mOPCharingGuarderEnabled == OPCG_DISABLED_BY_SYSTEM
                || mOPCharingGuarderEnabled == OPCG_ENABLED_BY_SYSTEM) {
            int tempEnabled = jsonObject.optInt("function_option",
                    mOPCharingGuarderEnabled);
            if (tempEnabled == OPCG_ENABLED_BY_USER || tempEnabled == OPCG_DISABLED_BY_USER) {
                Slog.d(TAG,"function_option could not set to " + tempEnabled
                        + ", it can only set to " + OPCG_DISABLED_BY_SYSTEM + " or " + OPCG_ENABLED_BY_SYSTEM);
                return;
            }

            mOPCharingGuarderEnabled = tempEnabled;
            Settings.System.putInt(mResolver,
                    "charging_guarder_enabled",
                    mOPCharingGuarderEnabled);
        }
        Slog.d(TAG,"[OnlineConfig] mOPCharingGuarderEnabled = " + mOPCharingGuarderEnabled);

     }
}
