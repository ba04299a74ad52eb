/*
 * Keeps stored wall-clock reference times in step with clock changes and reboots, and schedules
 * the delayed device checks. Each method derives the boot instant as currentTimeMillis minus
 * elapsedRealtime and compares it with the one saved under the "boot_time" preference. The
 * difference is added to the secure "bootTime" value, and in setRetryChangedTime also to the
 * "retry_10" to "retry_17" preferences, and then a fresh boot instant is saved. setCheckAlarm
 * compares the time since "bootTime" with two intervals to either arm an exact alarm or send the
 * initialize broadcast, recording progress in the secure "2rd" and "3rd" flags. All three methods
 * catch Exception and only log it.
 */
package com.samsung.android.rlc.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

public class RMMSupportCheck {
    private static final String TAG = RMMSupportCheck.class.getName();

    /**
     * Shifts the secure bootTime by how far the derived boot instant has moved since the last
     * save, then stores the current boot instant. Example: saved boot_time 1,000,000, now
     * 5,000,000 and elapsedRealtime 3,000,000 give a boot instant of 2,000,000, so interval is
     * 1,000,000 and bootTime grows by that amount.
     */
    public static void setChangedTime(Context context) {
        try {
            String savedTime = RLCUtil.getInstance(context).getStringInSecure("bootTime");
            String savedBootTime = PreferencesUtil.getString(context, "boot_time");
            long current = System.currentTimeMillis();

            // A missing bootTime is seeded with now before the shift below is applied.
            if (TextUtils.isEmpty(savedTime)) {
                savedTime = String.valueOf(System.currentTimeMillis());
                Log.d(TAG, "There is no boot Time : " + savedTime);
                RLCUtil.getInstance(context).setStringInSecure("bootTime", savedTime);
            }

            if (TextUtils.isEmpty(savedBootTime)) {
                PreferencesUtil.setString(context, "boot_time", String.valueOf(current - SystemClock.elapsedRealtime()));
            }
            // This read comes after the write above. On a first run it returns the boot instant
            // just stored, so interval is about zero.
            long interval = current - Long.parseLong(PreferencesUtil.getString(context, "boot_time"));
            // This turns the difference into derived boot instant minus saved boot instant, which
            // is nonzero when the wall clock was changed or the device rebooted since the last
            // save.
            interval -= SystemClock.elapsedRealtime();

            long time = Long.parseLong(savedTime);
            time += interval;

            Log.d(TAG, "Init boot time was changed : " + time + ", " + interval);
            // Saving the new boot instant means the next call measures only changes made after
            // this one.
            PreferencesUtil.setString(context, "boot_time", String.valueOf(current - SystemClock.elapsedRealtime()));
            RLCUtil.getInstance(context).setStringInSecure("bootTime", String.valueOf(time));
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.toString());
        }
    }

    /**
     * Uses the time elapsed since the secure bootTime to arm the second or third check alarm, or
     * to send the initialize broadcast now. It does nothing once any push type is MG-registered.
     */
    public static void setCheckAlarm(Context context) {
        Log.d(TAG, "Set SecondCheck Alarm");
        try {
            long current = System.currentTimeMillis();
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            String[] pushType = PushUtil.getPushTypeList(context);
            for(String type : pushType) {
                if (PreferencesUtil.isMGRegistered(context, type)) {
                    Log.d(TAG, "Rmm Service already activated : " + RLCUtil.getInstance(context).getRLCStatus());
                    return;
                }
            }
            String firstInterval = PreferencesUtil.getString(context, "retryInterval1");
            String secondInterval = PreferencesUtil.getString(context, "retryInterval2");

            // The defaults are three days (259,200,000 ms) and seven days (604,800,000 ms). They
            // are written back only when no value is stored, so a saved value takes precedence.
            long interval1 = 259200000L;
            long interval2 = 604800000L;
            if (TextUtils.isEmpty(firstInterval)) {
                PreferencesUtil.setString(context, "retryInterval1", String.valueOf(interval1));
            } else {
                interval1 = Long.parseLong(firstInterval);
            }

            if (TextUtils.isEmpty(secondInterval)) {
                PreferencesUtil.setString(context, "retryInterval2", String.valueOf(interval2));
            } else {
                interval2 = Long.parseLong(secondInterval);
            }

            // -1 marks an interval as disabled. A disabled first interval takes the second's value
            // and is persisted, and if both are disabled the method ends.
            if (interval1 == -1L) {
                if (interval2 == -1L) {
                    Log.d(TAG, "Invalid interval, so skip retry checking");
                    return;
                }
                interval1 = interval2;
                PreferencesUtil.setString(context, "retryInterval1", String.valueOf(interval1));
            }

            long checkTime;
            long threeDayPeriod = interval1;
            long sevenDayPeriod = interval2;

            // Clear any pending check alarms.
            Intent secondAlarm = new Intent("com.samsung.android.rlc.SECOND_CHECK_DEVICE");
            // Cancel matches on the action and request code 0, so it removes an alarm set earlier
            // by a PendingIntent built the same way below.
            PendingIntent alarmIntent1 = PendingIntent.getBroadcast(context, 0, secondAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmMgr.cancel(alarmIntent1);

            Intent thirdAlarm = new Intent("com.samsung.android.rlc.THIRD_CHECK_DEVICE");
            PendingIntent alarmIntent2 = PendingIntent.getBroadcast(context, 0, thirdAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmMgr.cancel(alarmIntent2);

            String beforeTime = RLCUtil.getInstance(context).getStringInSecure("bootTime");
            if (TextUtils.isEmpty(beforeTime)) {
                // No saved boot time, so use the current time.
                beforeTime = String.valueOf(current);
                Log.d(TAG, "There is no boot Time : " + beforeTime);
                RLCUtil.getInstance(context).setStringInSecure("bootTime", beforeTime);
            }

            // checkTime is the time since bootTime. A bootTime just seeded with now gives 0, which
            // lands in the first branch.
            checkTime = current - Long.parseLong(beforeTime);

            String secondCheckFlag = RLCUtil.getInstance(context).getStringInSecure("2rd");
            String thirdCheckFlag = RLCUtil.getInstance(context).getStringInSecure("3rd");

            Log.d(TAG, "CheckTime: " + checkTime + ", Check Flag : "+ secondCheckFlag + "," + thirdCheckFlag);

            // Example with the defaults: a bootTime one day ago gives checkTime 86,400,000, so the
            // second-check alarm fires 172,800,000 ms of elapsed realtime from now. If the "2rd"
            // flag is already set, nothing is scheduled here.
            if (checkTime < threeDayPeriod) {
                if (TextUtils.isEmpty(secondCheckFlag)) {
                    checkTime = threeDayPeriod - checkTime; // Time left until the second check
                    Log.d(TAG, "set three day check alarm : " + checkTime + ", " + current + "," + beforeTime);

                    Intent bootAlarm = new Intent("com.samsung.android.rlc.SECOND_CHECK_DEVICE");
                    PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, bootAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // ELAPSED_REALTIME counts from boot, so the trigger is the current
                    // elapsedRealtime plus the remaining wait.
                    alarmMgr.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + checkTime, alarmIntent);
                }
            } else if (threeDayPeriod <= checkTime && checkTime < sevenDayPeriod) {
                // Runs unless the flag is "Y". The flag is written before the broadcast, so a
                // later call in this window skips the broadcast even if sending fails.
                if (TextUtils.isEmpty(secondCheckFlag) || !"Y".equals(secondCheckFlag)) {
                    // Second check: the first interval has passed since the saved boot time.
                    Log.d(TAG, "Second Check Flag : " + secondCheckFlag);

                    RLCUtil.getInstance(context).setStringInSecure("2rd", "Y");
                    Intent intent = new Intent("com.samsung.android.rmm.initialize");
                    Bundle bundle = new Bundle();
                    bundle.putString("oprtType", "4");
                    intent.putExtras(bundle);
                    // Only receivers holding the RMM_INIT permission get this broadcast.
                    context.sendBroadcast(intent, "com.samsung.android.permission.RMM_INIT");
                }

                // The third-check alarm is scheduled on every call in this window, whether or not
                // the broadcast was sent.
                checkTime = sevenDayPeriod - checkTime; // Time left until the third check
                Log.d(TAG, "set seven day check alarm : " + checkTime + ", " + current);

                Intent bootAlarm = new Intent("com.samsung.android.rlc.THIRD_CHECK_DEVICE");
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, bootAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarmMgr.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + checkTime, alarmIntent);

            } else {
                // Past the second interval no alarm is set. The broadcast is sent once, and the
                // "3rd" flag is written after it.
                if (TextUtils.isEmpty(thirdCheckFlag)) {
                    // Third check: the second interval has passed since the saved boot time.
                    Log.d(TAG, "Start third check ");
                    Intent intent = new Intent("com.samsung.android.rmm.initialize");
                    Bundle bundle = new Bundle();
                    bundle.putString("oprtType", "4");
                    intent.putExtras(bundle);
                    context.sendBroadcast(intent, "com.samsung.android.permission.RMM_INIT");
                    RLCUtil.getInstance(context).setStringInSecure("3rd", "Y");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.toString());
        }
    }

    /**
     * Moves the secure bootTime and each stored retry_10 to retry_17 time forward by the
     * boot-instant shift, but only when the shift is at least one hour. Returns false for a
     * smaller shift, including any negative one, and true otherwise, even after an exception.
     */
    public static boolean setRetryChangedTime(Context context) {
        // These are the suffixes of the retry preference keys that get shifted.
        int[] arr = {
                10,
                11,
                12,
                13,
                14,
                15,
                16,
                17
        };

        try {

            String beforeBootTime = PreferencesUtil.getString(context, "boot_time");
            long current = System.currentTimeMillis();
            // With no saved boot instant, the current one is stored and interval comes out near
            // zero, so the method returns false.
            if (TextUtils.isEmpty(beforeBootTime)) {
                beforeBootTime = String.valueOf(current - SystemClock.elapsedRealtime());
                PreferencesUtil.setString(context, "boot_time", beforeBootTime);
            }
            long interval = current - Long.parseLong(beforeBootTime);
            interval -= SystemClock.elapsedRealtime();

            // Example: moving the clock forward two hours gives interval 7,200,000, which passes.
            // A 30-minute change (1,800,000) returns false and leaves every value unchanged.
            if (interval < 3600000L) {
                return false;
            }

            String time = RLCUtil.getInstance(context).getStringInSecure("bootTime");
            if (TextUtils.isEmpty(time)) {
                // No saved boot time, so use the current time.
                time = String.valueOf(System.currentTimeMillis());
                Log.d(TAG, "There is no boot Time : " + time);
                RLCUtil.getInstance(context).setStringInSecure("bootTime", time);
            }

            if (TextUtils.isEmpty(beforeBootTime)) {
                //There is no boot time.
                PreferencesUtil.setString(context, "boot_time", String.valueOf(current));
            }

            long savedTime = Long.parseLong(time);

            for (int retry : arr) {
                String retryTime = PreferencesUtil.getString(context, "retry_" + retry);

                // Only keys that already hold a value are shifted. For example, retry_12 of
                // 1,000,000 with interval 7,200,000 becomes 8,200,000.
                if (!TextUtils.isEmpty(retryTime)) {
                    Log.d(TAG, "Retry Time Change : " + retry);
                    PreferencesUtil.setString(context, "retry_" + retry, String.valueOf(Long.valueOf(retryTime)+interval));
                }
            }

            // Storing the fresh boot instant keeps the next call from applying the same shift
            // again.
            PreferencesUtil.setString(context, "boot_time", String.valueOf(current - SystemClock.elapsedRealtime()));
            RLCUtil.getInstance(context).setStringInSecure("bootTime", String.valueOf(savedTime + interval));
        } catch (Exception e) {
            // A failure part-way can leave some retry keys shifted while bootTime is not.
            Log.d(TAG, "Exception : " + e.toString());
            return true ;
        }

        return true;
    }
}
