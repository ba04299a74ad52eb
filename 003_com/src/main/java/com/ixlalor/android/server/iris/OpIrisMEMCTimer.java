/*
 * Limits how long an extreme MEMC video mode may run on battery before the user is prompted to
 * turn it off. A two-hour play budget is counted down by an elapsed-realtime alarm that runs only
 * while the timer is enabled, extreme mode is on, the device is not charging and timing is not
 * paused. Stopping the countdown subtracts the elapsed time, so a later start resumes from what is
 * left. When the alarm fires, TimerReceiver posts a notification, pauses timing and arms a 24-hour
 * alarm that restores the full budget. The notification's buttons, tap and dismissal come back as
 * broadcasts to the same receiver, which updates per-user system settings. systemReady must run
 * before any timing call because it fetches the alarm and notification managers.
 */
package com.ixlalor.android.server.iris;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Slog;


import java.io.PrintWriter;

public class OpIrisMEMCTimer {
    private static final String TAG = "OpIrisMEMCTimer";
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;

    /**
     * Per-user setting key that the turn-off button sets to 0 and that is passed as the feature
     * key to the settings screen.
     */
    private static final String OP_VIDEO_MEMC_EXTREME_SWITCH =
            "op_iris_video_memc_extreme_status";
    /**
     * Per-user switch for the timeout prompt; a missing value counts as 1 (enabled). When it is 0,
     * resetTiming leaves timing paused.
     */
    private static final String OP_MEMC_NOTIFICATION_SWITCH =
            "op_iris_memc_notification_switch";
    /**
     * Per-user mirror of the timer-enabled state; setTimerEnable writes it only when it differs
     * from the requested value.
     */
    private static final String OP_VIDEO_MEMC_EXTREME_SWITCH_COPY =
            "op_iris_memc_notification_switch_copy";
    private static final String NOTIFICATION_ACTION = "stop_memc_120hz";
    private static final String RESET_TIMER_ACTION = "reset_timer_action";
    private static final String NOTIFICATION_CHANNEL_ID = "op_memc_notification";
    private static final String NOTIFICATION_CONTENT = "notification_content";
    private static final String NOTIFICATION_TURN_OFF = "notification_turn_off";
    private static final String NOTIFICATION_CANCEL = "notification_cancel";
    private static final String NOTIFICATION_DELETE = "notification_DELETE";

    private static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
    private static final String ONEPLUS_LAB_FEATURE_TOGGLE_COUNT =
            "oneplus_lab_feature_toggle_count";
    private static final String ONEPLUS_LAB_FEATURE_TITLE =
            "oneplus_lab_feature_title";
    private static final String ONEPLUS_LAB_FEATURE_SUMMARY =
            "oneplus_lab_feature_Summary";
    private static final String ONEPLUS_LAB_FEATURE_KEY =
            "oneplus_lab_feature_key";
    private static final String ONEPLUS_SETTINGS_MEMC_TITLE =
            "oneplus_memc_video_theacme_title";
    private static final String ONEPLUS_SETTINGS_MEMC_SUMMARY =
            "oneplus_memc_video_theacme_summary";
    private static final String ONEPLUS_LAB_FEATURE_DETAILS =
            "oneplus.intent.action.ONEPLUS_LAB_FEATURE_DETAILS";

    //default value, is 2 hours;
    private static final long MEMC_120HZ_PLAY_TIME = 2 * 60 * 60 * 1000;

    //reset timer ts is 24 hours
    private static final long RESET_TIMER_TIME = 24 * 60 * 60 * 1000;
    /**
     * One fixed ID, so each cancel and notify acts on the same single notification.
     */
    private int mNotificationID = 1;

    private boolean mTimerEnable;
    /**
     * While true, startVideoTiming does nothing. The notification broadcasts set it, and only
     * resetTiming clears it, and only when the notification switch reads 1.
     */
    private boolean mPauseVideoTiming;
    private boolean mVideoTimingStarted;
    private boolean mResetTimingStarted;
    private boolean mIsCharging;
    private boolean mRegisterBattery;
    private boolean mIsExtremeMemc;
    /**
     * Milliseconds of budget left; each stopVideoTiming subtracts the time the countdown ran.
     */
    private long mRemainPlayTime;
    /**
     * Elapsed realtime at the last start, read by stopVideoTiming to measure the run.
     */
    private long mCurrentTime;

    /**
     * Stays 0 until setUserSwitch is called; every settings read and write uses it.
     */
    private int mCurrentUser;

    private Context mContext;
    private TimerReceiver mReceiver;
    private AlarmManager mAlarmManager;
    private NotificationManager mNotificationManager;
    /**
     * These pending intents are built lazily and reused, so AlarmManager.cancel and notification
     * updates match the same instance.
     */
    private PendingIntent mPlayVideoTimeOutIntent;
    private PendingIntent mResetTimerIntent;
    private PendingIntent mContentIntent;
    private PendingIntent mTurnOffIntent;
    private PendingIntent mCancelIntent;
    private PendingIntent mDeleteIntent;

    public OpIrisMEMCTimer(Context con) {
        mContext = con;
        mRemainPlayTime = MEMC_120HZ_PLAY_TIME;
        mTimerEnable = false;
    }

    public void systemReady() {
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starts paused if the user has turned off the timeout prompt.
        mPauseVideoTiming = !isNotificationEnable();
    }

    public void setTimerEnable(boolean enable) {
        Slog.d(TAG, "setTimerEnable enable: " + enable);
        mTimerEnable = enable;
        // The mRegisterBattery guard keeps register and unregister paired. Repeating the current
        // state returns early and leaves settings and timers untouched.
        if (mTimerEnable) {
            // register broadcast action monitor
            if (mRegisterBattery) {
                // battery was already registered.
                return;
            }
            mRegisterBattery = true;
            mReceiver = new TimerReceiver();
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            ifilter.addAction(NOTIFICATION_ACTION);
            ifilter.addAction(RESET_TIMER_ACTION);
            ifilter.addAction(NOTIFICATION_TURN_OFF);
            ifilter.addAction(NOTIFICATION_CANCEL);
            ifilter.addAction(NOTIFICATION_DELETE);
            ifilter.addAction(NOTIFICATION_CONTENT);
            // Senders must hold DEVICE_POWER. Because ACTION_BATTERY_CHANGED is sticky, the
            // current charging state arrives soon after registration.
            mContext.registerReceiver(mReceiver, ifilter,
                    android.Manifest.permission.DEVICE_POWER, null);
        } else {
            // unregister monitor
            if (!mRegisterBattery) {
                return;
            }
            mRegisterBattery = false;
            mContext.unregisterReceiver(mReceiver);
        }
        int status = Settings.System.getIntForUser(mContext.getContentResolver(),
                OP_VIDEO_MEMC_EXTREME_SWITCH_COPY, 0, mCurrentUser);
        // For example, enabling while the copy reads 0 writes 1 to the copy and turns the prompt
        // switch back on.
        if (enable != (status == 1)) {
            Settings.System.putIntForUser(mContext.getContentResolver(),
                    OP_VIDEO_MEMC_EXTREME_SWITCH_COPY, enable ? 1 : 0, mCurrentUser);
            Settings.System.putIntForUser(mContext.getContentResolver(),
                    OP_MEMC_NOTIFICATION_SWITCH, 1, mCurrentUser);
        }
        // resetTiming restores the full budget and may start the countdown, then stopVideoTiming
        // stops it again. The result is a stopped countdown with an almost full budget, which
        // resumes on the next battery broadcast or extreme-mode change.
        resetTiming();
        stopResetTiming();
        stopVideoTiming();
    }

    /**
     * Battery saver suspends the countdown. Turning it off only resumes if every guard in
     * startVideoTiming allows it.
     */
    public void setBatterySaverEnable(boolean enable) {
        Slog.d(TAG, "setBatterySaverEnable enable: " + enable);
        if (enable) {
            stopVideoTiming();
        } else {
            startVideoTiming();
        }
    }

    public void setUserSwitch(int userId) {
        mCurrentUser = userId;
    }

    public void setExtremeMEMCStatus(boolean enabled) {
        Slog.d(TAG, "setExtremeMEMCStatus enable: " + enabled);
        mIsExtremeMemc = enabled;
        if (mIsExtremeMemc) {
            startVideoTiming();
        } else {
            stopVideoTiming();
        }
    }

    public void startVideoTiming() {
        // Each of these conditions can block the start; the mVideoTimingStarted check makes
        // repeated calls harmless.
        if (!mTimerEnable || mPauseVideoTiming || mVideoTimingStarted || mIsCharging || !mIsExtremeMemc) {
            return;
        }
        Slog.d(TAG, "startVideoTiming");
        mCurrentTime = SystemClock.elapsedRealtime();
        if (mPlayVideoTimeOutIntent == null) {
            Intent intent = new Intent(NOTIFICATION_ACTION);
            mPlayVideoTimeOutIntent = PendingIntent.getBroadcast(mContext, 0, intent, 3 | PendingIntent.FLAG_IMMUTABLE);
        }
        // ELAPSED_REALTIME does not wake the device. The alarm fires at start + remaining:
        // starting at 10,000 ms with 5,400,000 ms left sets it for 5,410,000.
        mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,
                mCurrentTime + mRemainPlayTime, mPlayVideoTimeOutIntent);
        mVideoTimingStarted = true;
    }

    public void stopVideoTiming() {
        if (!mVideoTimingStarted) {
            return;
        }
        Slog.d(TAG, "stopVideoTiming");
        // Example: 7,200,000 left, started at 1,000,000, stopped at 1,600,000, so 7,200,000 −
        // 1,600,000 + 1,000,000 = 6,600,000 ms remain.
        mRemainPlayTime = mRemainPlayTime - SystemClock.elapsedRealtime() + mCurrentTime;
        mAlarmManager.cancel(mPlayVideoTimeOutIntent);
        mVideoTimingStarted = false;
    }

    private void resetTiming() {
        Slog.d(TAG, "resetTiming");
        // Re-reads the prompt switch, so a user who disabled notifications keeps timing paused
        // even with a fresh budget.
        mRemainPlayTime = MEMC_120HZ_PLAY_TIME;
        mPauseVideoTiming = !isNotificationEnable();
        startVideoTiming();
    }

    private void startResetTiming() {
        Slog.d(TAG, "startResetTiming");
        // The guard keeps a second trigger from pushing an armed reset further out.
        if (mResetTimingStarted) {
            return;
        }
        if (mResetTimerIntent == null) {
            Intent intent = new Intent(RESET_TIMER_ACTION);
            mResetTimerIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        // The WAKEUP type wakes the device so the budget is restored 24 hours after arming, even
        // in idle.
        mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + RESET_TIMER_TIME, mResetTimerIntent);
        mResetTimingStarted = true;
    }

    private void stopResetTiming() {
        Slog.d(TAG, "stopResetTiming");
        if (!mResetTimingStarted) {
            return;
        }
        mAlarmManager.cancel(mResetTimerIntent);
        mResetTimingStarted = false;
    }

    private void sendNotification() {
        Slog.d(TAG, "sendNotification");
        // Removes any earlier copy first, so only one prompt is visible.
        mNotificationManager.cancel(mNotificationID);

        Notification.Builder builder = new Notification.Builder(mContext, NOTIFICATION_CHANNEL_ID);

        NotificationChannel channel = mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
        // The channel is built silent and without vibration only when it does not yet exist;
        // otherwise the existing channel is re-registered as is.
        if (channel == null) {
            String channelName = String.valueOf(mContext.getText(84869461));
            channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableVibration(false);
        }
        mNotificationManager.createNotificationChannel(channel);
        // Each intent uses a distinct action string, so all of them can share request code 0
        // without overwriting each other, and the receiver can tell them apart.
        if (mContentIntent == null) {
            Intent cIntent = new Intent(NOTIFICATION_CONTENT);
            mContentIntent = PendingIntent.getBroadcast(mContext, 0, cIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        if (mTurnOffIntent == null) {
            Intent okIntent = new Intent(NOTIFICATION_TURN_OFF);
            mTurnOffIntent = PendingIntent.getBroadcast(mContext, 0, okIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        if (mCancelIntent == null) {
            Intent cancelIntent = new Intent(NOTIFICATION_CANCEL);
            mCancelIntent = PendingIntent.getBroadcast(mContext, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        if (mDeleteIntent == null) {
            Intent deleteIntent = new Intent(NOTIFICATION_DELETE);
            mDeleteIntent = PendingIntent.getBroadcast(mContext, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // The first button broadcasts NOTIFICATION_TURN_OFF and the second NOTIFICATION_CANCEL;
        // both reach TimerReceiver.
        Notification.Action okAction = new Notification.Action.Builder(null,
                mContext.getText(84869237), mTurnOffIntent).build();
        Notification.Action cancelAction = new Notification.Action.Builder(null,
                mContext.getText(84869235), mCancelIntent).build();

        // Tapping the body broadcasts NOTIFICATION_CONTENT and swiping it away broadcasts
        // NOTIFICATION_DELETE.
        builder.setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(mContext.getText(84869238))
                .setColor(mContext.getColor(17170460))
                .setContentIntent(mContentIntent)
                .setDeleteIntent(mDeleteIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .addAction(okAction)
                .addAction(cancelAction)
                .setStyle(new Notification.BigTextStyle().bigText(mContext.getText(84869236)));

        mNotificationManager.notify(mNotificationID, builder.build());
    }

    private void startSettingActivity() {
        try {
            // Looks up the title and summary strings by name in the Settings package. If that
            // package is absent, the stack trace is printed and no activity starts.
            Context settingContext = mContext.createPackageContext(SETTINGS_PACKAGE_NAME, 0);
            int labFeatureTitleID = settingContext.getResources().getIdentifier(
                    ONEPLUS_SETTINGS_MEMC_TITLE, "string", "com.android.settings");
            String tile = settingContext.getResources().getString(labFeatureTitleID);
            int labFeatureSummaryID = settingContext.getResources().getIdentifier(
                    ONEPLUS_SETTINGS_MEMC_SUMMARY, "string", "com.android.settings");
            String summary = settingContext.getResources().getString(labFeatureSummaryID);
            // The extras give the details screen a toggle count of 2, its title and summary, and
            // the settings key it controls.
            Intent intent = new Intent(ONEPLUS_LAB_FEATURE_DETAILS);
            intent.putExtra(ONEPLUS_LAB_FEATURE_TOGGLE_COUNT, 2);
            intent.putExtra(ONEPLUS_LAB_FEATURE_TITLE, tile);
            intent.putExtra(ONEPLUS_LAB_FEATURE_SUMMARY, summary);
            intent.putExtra(ONEPLUS_LAB_FEATURE_KEY, OP_VIDEO_MEMC_EXTREME_SWITCH);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private boolean isNotificationEnable() {
        return Settings.System.getIntForUser(mContext.getContentResolver(),
                OP_MEMC_NOTIFICATION_SWITCH, 1, mCurrentUser) == 1;
    }

    /**
     * Writes the timer flags and counters for diagnostics; it changes no state.
     */
    public void dump(PrintWriter pw) {
        pw.println("------------Timer Status----------------");
        pw.println(" mTimerEnable: " + mTimerEnable);
        pw.println(" mPauseVideoTiming: " + mPauseVideoTiming);
        pw.println(" mVideoTimingStarted: " + mVideoTimingStarted);
        pw.println(" mResetTimingStarted: " + mResetTimingStarted);
        pw.println(" mIsCharging: " + mIsCharging);
        pw.println(" mRegisterBattery: " + mRegisterBattery);
        pw.println(" mIsExtremeMemc: " + mIsExtremeMemc);
        pw.println(" mRemainPlayTime: " + mRemainPlayTime);
        pw.println(" mCurrentTime: " + mCurrentTime);
        pw.println("");

    }

    /**
     * Handles every action registered in setTimerEnable; all handling runs through the outer
     * instance's shared state.
     */
    public class TimerReceiver extends  BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DEBUG) {
                Slog.d(TAG, "onReceive action: " + action);
            }
            // Budget used up: prompt the user, pause timing and arm the 24-hour reset.
            if (NOTIFICATION_ACTION.equals(action)) {
                sendNotification();
                mPauseVideoTiming = true;
                startResetTiming();
            } else if (RESET_TIMER_ACTION.equals(action)) {
                stopVideoTiming();
                stopResetTiming();
                resetTiming();
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // A missing status yields -1 and counts as not charging. Charging or full stops
                // the countdown and removes the prompt.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                mIsCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;
                if (mIsCharging) {
                    stopVideoTiming();
                    mNotificationManager.cancel(mNotificationID);
                } else {
                    startVideoTiming();
                }
            } else if (NOTIFICATION_CONTENT.equals(action)) {
                // Tapping opens the settings screen and is otherwise treated like a dismissal: the
                // prompt is cleared, timing paused and the reset armed.
                startSettingActivity();
                mNotificationManager.cancel(mNotificationID);
                mPauseVideoTiming = true;
                startResetTiming();
            } else if (NOTIFICATION_CANCEL.equals(action)) {
                mNotificationManager.cancel(mNotificationID);
                stopVideoTiming();
                stopResetTiming();
                mPauseVideoTiming = true;
                Settings.System.putIntForUser(mContext.getContentResolver(),
                        OP_MEMC_NOTIFICATION_SWITCH, 0, mCurrentUser);
            } else if (NOTIFICATION_DELETE.equals(action)) {
                mNotificationManager.cancel(mNotificationID);
                mPauseVideoTiming = true;
                startResetTiming();
            } else if (NOTIFICATION_TURN_OFF.equals(action)) {
                // Turns extreme mode off in settings, restores the budget, cancels any pending
                // reset and clears the prompt.
                Settings.System.putIntForUser(mContext.getContentResolver(),
                        OP_VIDEO_MEMC_EXTREME_SWITCH, 0, mCurrentUser);
                resetTiming();
                stopResetTiming();
                mNotificationManager.cancel(mNotificationID);
            }
        }
    }
}
