/*
 * Schedules, runs and handles three broadcast actions around a standby-power check, keeping the
 * running result in shared preferences. setParseWakeupFreqForAprAlarm sets exact alarms at 7, 14
 * and 21 o'clock, sharing one random minute and second, that send DAILY_PARSER_FOR_APR back to
 * this receiver. Each such broadcast parses the last seven hours on a background task: it gathers
 * screen-off periods, filters them, formats them and prepends them to the string stored under
 * "stand_by_power_freq". At 21:00 or later the task writes a StandByPower file when at least two
 * records have piled up, then deletes the string. The static mContext, set in onReceive, is the
 * context every background task uses.
 */
package com.ralneza.PowerMonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.text.SimpleDateFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.PowerMonitor.abnormal.StandByPower;
import com.ralneza.PowerMonitor.dataparser.LogProfile;
import com.ralneza.PowerMonitor.dataparser.LogUtils;
import com.ralneza.PowerMonitor.dataparser.PowerInfoProvider;
import com.ralneza.PowerMonitor.dataparser.utils.AbnormalInfoUtils;
import com.ralneza.PowerMonitor.dataparser.utils.ArrayUtils;
import com.ralneza.PowerMonitor.dataparser.utils.CollectionUtils;
import com.ralneza.PowerMonitor.dataparser.utils.QXDMUtils;
import com.ralneza.PowerMonitor.dataparser.utils.ScreenOffDurationUtils;
import com.ralneza.PowerMonitor.device.ml.DownloadDeviceMLFileService;
import com.ralneza.Utils.DebugMode;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;
import com.ralneza.Utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * One instance keeps its own isAsyncTaskRunning flag, while mContext is shared by all instances.
 */
public class DailyParseReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "DailyParseReceiver";
    public static final String TAG_DATA_USAGE_FREQ = "data_usage_freq";
    public static final String TAG_STANDBY_POWER_USAGE = "standby_power_usage";
    private static final String DAILY_PARSER_FOR_APR = "fihtdc.intent.action.powerlog.DAILY_PARSER_FOR_APR";
    private static final String ML_FILES_READY = "com.ralneza.deviceml.action.ML_FILES_READY";
    private static final String BAM_NEVER_SHOW = "com.ralneza.action.powersaving.ACTION_BAM_NEVER_SHOW";
    /**
     * Overwritten by each onReceive and read later by background tasks.
     */
    private static Context mContext;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the main thread, so onReceive can
     * skip a parse while one is still running on this instance.
     */
    private boolean isAsyncTaskRunning = false;
    public static final String EXTRA_KEY_DATE = "date";

    public static final String TYPE_WAKEUP = "wakeup";

    /**
     * Logs nothing unless PwlConst.DEBUG.DBG is set; the timestamps are epoch milliseconds printed
     * as 14-digit yyyyMMddHHmmss.
     */
    private void printDebugLog(List<LogProfile.ScreenOffDuration> screenOffRecords, String prefix) {
        if (PwlConst.DEBUG.DBG) {
            Log.i(LOG_TAG, prefix + "screenOffRecords.size()=" + screenOffRecords.size());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            for (LogProfile.ScreenOffDuration record : screenOffRecords) {
                Log.i(LOG_TAG, "startTime="
                        + sdf.format(new Date(record.startTime)) + ",endTime="
                        + sdf.format(new Date(record.endTime)) + ",descLevelHr="
                        + record.descLevelHr + ",timeDiff="
                        + record.timeDiff);
            }
        }
    }

    /**
     * Returns "" for a null or empty list; otherwise returns one "start,end,descLevelHr|" segment
     * for each period that survives the two utility filters and the audio focus check. For
     * example, two surviving periods give "<start1>,<end1>,<level1>|<start2>,<end2>,<level2>|",
     * and every segment ends with '|'.
     */
    private String getStandByString(List<LogProfile.ScreenOffDuration> screenOffDuration) {
        String content = "";
        if (!CollectionUtils.isEmpty(screenOffDuration)) {
            List<LogProfile.ScreenOffDuration> filterLongScreenOff = ScreenOffDurationUtils.filterLessThanHalfHour(screenOffDuration);
            printDebugLog(filterLongScreenOff, "after filter screen off less than half hour,");
            List<LogProfile.ScreenOffDuration> filterPowerUsageLevel = ScreenOffDurationUtils.filterLessThanPowerUsage(filterLongScreenOff);
            printDebugLog(filterPowerUsageLevel, "after filter power usage < 1% duration screen off,");
            // Uses an explicit iterator so that periods can be removed from the list while it is
            // being walked.
            Iterator<LogProfile.ScreenOffDuration> iterator = filterPowerUsageLevel.iterator();
            while (iterator.hasNext()){
                LogProfile.ScreenOffDuration temp = iterator.next();
                // drop durations that contain an audio focus record
                if (!CollectionUtils.isEmpty(AbnormalInfoUtils.filterAudioFocus(
                        PowerInfoProvider.getWarningCount(temp.startTime, temp.endTime),
                        true))) {
                    iterator.remove();
                }
            }
            printDebugLog(filterPowerUsageLevel, "after filter audio focus record,");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            for (LogProfile.ScreenOffDuration screenOff : filterPowerUsageLevel) {
                // One Date object is reused for both ends of the period; setTime replaces its
                // value before each format call.
                Date d = new Date();
                d.setTime(screenOff.startTime);
                content += sdf.format(d);
                d.setTime(screenOff.endTime);
                content += ",";
                content += sdf.format(d);
                content += ",";
                content += screenOff.descLevelHr;
                content += "|";
            }
            if (PwlConst.DEBUG.DBG)
                Log.i(LOG_TAG, "content=" + content);
        }
        return content;
    }

    /**
     * timeStamp holds {start, end} in epoch milliseconds. Of the three result flags, only index 2
     * is ever set; it means at least two standby records are stored. The task goes on
     * SERIAL_EXECUTOR, so it runs after any tasks already queued there.
     */
    private void parsing(final long timeStamp[], final boolean fromAlarm) {
        (new AsyncTask<Void, Void, Boolean[]>() {
            @Override
            protected Boolean[] doInBackground(Void... params) {
                Boolean[] result = new Boolean[3];
                result[0] = false;
                result[1] = false;
                result[2] = false;
                try {
                    // With fewer than two entries all flags stay false, so onPostExecute can do
                    // nothing except remove the string at 21:00 or later.
                    if (timeStamp.length < 2) {
                        return result;
                    }
                    // The provider is cleared here before any query and cleared again in
                    // onPostExecute.
                    PowerInfoProvider.clear();

                    long startTime;
                    long endTime;

                    startTime = timeStamp[0];
                    endTime = timeStamp[1];

                    if (PwlConst.DEBUG.DBG) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        Log.i(LOG_TAG, "startTime=" + sdf.format(new Date(startTime))
                                + ",endTime=" + sdf.format(new Date(endTime)));
                    }

                    //Check QXDM is enable or not
                    boolean QXDMEnable = QXDMUtils.anyEnable(
                            CollectionUtils.emptyIfNull(PowerInfoProvider.getPowerSaverAllInfo(startTime, endTime)));
                    if (PwlConst.DEBUG.DBG)
                        Log.i(LOG_TAG, "QXDMEnable=" + QXDMEnable);
                    // If QXDM is enabled in the window, content stays empty, so only the earlier
                    // stored text is written back.
                    String content = "";
                    if (!QXDMEnable) {
                        List<LogProfile.ScreenOffDuration> screenOffDuration = CollectionUtils.emptyIfNull(PowerInfoProvider.getScreenOffTDuration(timeStamp[0], timeStamp[1]));
                        printDebugLog(screenOffDuration, "");
                        content = getStandByString(screenOffDuration);
                    }

                    String lastContent = SharedPrefsUtils.getStringPreference(mContext, "stand_by_power_freq", "");
                    if (PwlConst.DEBUG.DBG)
                        Log.i(LOG_TAG, "lastContent = " + lastContent);
                    // New records go in front of older ones, so the preference grows across the 7,
                    // 14 and 21 runs until onPostExecute removes it.
                    content += lastContent;

                    if (PwlConst.DEBUG.DBG)
                        Log.i(LOG_TAG, "combine content = " + content);
                    SharedPrefsUtils.setStringPreference(mContext, "stand_by_power_freq",
                            content);

                    // TextUtils.split returns an empty array for "" and keeps trailing empty
                    // strings. Since every segment ends in '|', "A|" gives 2 tokens and "A|B|"
                    // gives 3, so more than 2 tokens means at least two records.
                    String token[] = TextUtils.split(content, "\\|");
                    if (PwlConst.DEBUG.DBG)
                        Log.i(LOG_TAG, "ArrayUtils.size(token) = " + ArrayUtils.size(token));
                    if (ArrayUtils.size(token) > 2) {
                        result[2] = true;
                    }

                } catch (Exception e) {
                    Log.e(LOG_TAG, "parsing exception");
                    e.printStackTrace();
                }

                return result;
            }
            @Override
            protected void onPostExecute(Boolean[] checkList) {
                Log.d(LOG_TAG, "onPostExecute= " + checkList[0] + ", "
                        + checkList[1] + ", " + checkList[2]);
                // Runs on the main thread. The stored string is removed at 21:00 or later even
                // when no flag is set.
                if (checkList[0] || checkList[1] || checkList[2]) {
                    Calendar c = Calendar.getInstance();
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    if (PwlConst.DEBUG.DBG)
                        Log.i(LOG_TAG, "hour=" + hour);
                    // Before 21:00 the stored string is left in place so the next alarm can add to
                    // it; only the final run of the day acts on it and then deletes it.
                    if (hour >= 21) {
                        //write standby power file
                        if (checkList[2]) {
                            // The file is written, and an upload is optionally started, only when
                            // at least two records are stored.
                            StandByPower wUsage = new StandByPower(mContext);
                            wUsage.write();
                            DebugMode dm = new DebugMode();
                            // The immediate upload happens only when the debug mode value is
                            // exactly 1.
                            if (1 == dm.getDebugMode()) {
                                UploadLogImmediate();
                            }
                        }
                        SharedPrefsUtils.removePreference(mContext, "stand_by_power_freq");
                    }
                } else if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 21) {
                    SharedPrefsUtils.removePreference(mContext, "stand_by_power_freq");
                }

                // Runs on every path, which resets the guard so the next alarm can parse again.
                isAsyncTaskRunning = false;
                PowerInfoProvider.clear();
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground, so the flag is already set if
                // another broadcast reaches this instance.
                isAsyncTaskRunning = true;
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Packs the upload on a background task, passing the app's version code as a string and the
     * argument 3; on failure it logs and still reaches onPostExecute.
     */
    private void UploadLogImmediate() {
        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.i(LOG_TAG, "UploadLogImmediate -pack now");
                try {
                    DailyCollector.packForUpload(mContext,
                            String.valueOf(PwlUtils.getPMVersionCode(mContext)),
                            3);
                } catch (Exception e) {
                    Log.i(LOG_TAG, "UploadLogImmediate -error");
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void undef) {
                Log.i(LOG_TAG, "UploadLogImmediate -pack done!!");
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Changes the shared Calendar's hour in place, so each call keeps the minute and second set by
     * the caller. Times already past are skipped. For example, if it is now 10:40 and the random
     * time is :25, 7:25 is skipped and 14:25 and 21:25 are set. RTC alarms do not wake a sleeping
     * device.
     */
    private static void setAlarm(AlarmManager am, Calendar c, int nowHour, int hour, PendingIntent pendingItent) {
        c.set(Calendar.HOUR_OF_DAY, hour);

        long triggerAtMillis = c.getTimeInMillis();
        if (triggerAtMillis > System.currentTimeMillis()) {
            String recordTime;
            recordTime = "setParseWakeupFreqForAprAlarm recordTime: triggerAtMillis=" +
                    LogUtils.date2String(triggerAtMillis);
            Log.d(LOG_TAG, recordTime);
            am.setExact(AlarmManager.RTC, triggerAtMillis, pendingItent);
        }
    }

    /**
     * Request codes 101, 102 and 103 give three distinct PendingIntents for the same intent.
     * Rescheduling therefore replaces each slot's alarm without touching the other two, and
     * FLAG_UPDATE_CURRENT updates an existing PendingIntent instead of making a new one.
     */
    public static void setParseWakeupFreqForAprAlarm(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(context, DailyParseReceiver.class);
            intent.setAction(DAILY_PARSER_FOR_APR);
            PendingIntent alarmIntent7 = PendingIntent.getBroadcast(context, 101,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            PendingIntent alarmIntent14 = PendingIntent.getBroadcast(context, 102,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            PendingIntent alarmIntent21 = PendingIntent.getBroadcast(context, 103,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int nowHour = c.get(Calendar.HOUR_OF_DAY);

            // From 21:00 on, today's last slot has passed, so all three slots move to tomorrow.
            // For example, at 22:10 the alarms are set for tomorrow at 7, 14 and 21.
            if(nowHour >= 21){
                c.add(Calendar.DATE, 1);
            }

            // Each value is in 0..59, and all three alarms share it.
            int randomeMinute = (int) (Math.random() * 60);
            int randomeSecond = (int) (Math.random() * 60);
            c.set(Calendar.MINUTE, randomeMinute);
            c.set(Calendar.SECOND, randomeSecond);
            setAlarm(am, c, nowHour, 7, alarmIntent7);
            setAlarm(am, c, nowHour, 14, alarmIntent14);
            setAlarm(am, c, nowHour, 21, alarmIntent21);
        } catch (Exception e) {
            Log.e(LOG_TAG, "setParseWakeupFreqForAprAlarm exception");
            e.printStackTrace();
        }
    }

    /**
     * Saves the type under "alert_type" in ALERT_PREFERENCE; commit writes synchronously on the
     * calling thread.
     */
    private void writeImmediateAlertFile(String type) {
        SharedPreferences prefs = mContext.getSharedPreferences("ALERT_PREFERENCE", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putString("alert_type", type);
            prefEditor.commit();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null action makes the equals calls below throw, which the outer catch only logs.
            String action = intent.getAction();
            Log.d(LOG_TAG, "Receive intent action = " + intent.getAction());
            // Must be stored before parsing starts, because the background tasks read only this
            // static field.
            mContext = context;
            SharedPreferences prefs = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            if (action.equals(DAILY_PARSER_FOR_APR)) {
                if (isAsyncTaskRunning) {
                    return;
                }
                long timeStamp[] = new long[2];
                timeStamp[1] = System.currentTimeMillis();
                // 25,200,000 ms is 7 hours, the gap between the 7, 14 and 21 o'clock slots, so
                // each run covers roughly the time since the previous slot.
                timeStamp[0] = timeStamp[1] - 25200000; // 7 hour
                String recordTime;
                recordTime = "DAILY_PARSER_FOR_APR parseTime=" +
                        LogUtils.date2String(timeStamp[0]) + "~" +
                        LogUtils.date2String(timeStamp[1]);
                Log.d(LOG_TAG, recordTime);
                parsing(timeStamp, true);
            } else if (action.equals(BAM_NEVER_SHOW)) {
                Log.d(LOG_TAG, "BAM_NEVER_SHOW");
                // Records the never-show choice as a boolean in POWER_LOG_PREFERENCE with a
                // synchronous commit.
                editor.putBoolean("BAM_NEVER_SHOW", true);
                editor.commit();
            } else if (action.equals(ML_FILES_READY)) {
                Log.d(LOG_TAG, "ML_FILES_READY");
                DebugMode dm = new DebugMode();
                // When the debug mode value is 1, forwards the "key_file_uris" list under the key
                // "fromML" to DownloadDeviceMLFileService; for any other value the broadcast is
                // ignored.
                if(1 == dm.getDebugMode()){
                    ArrayList<String> files = intent.getStringArrayListExtra("key_file_uris");
                    Intent it = new Intent(context, DownloadDeviceMLFileService.class);
                    Bundle data = new Bundle();
                    data.putStringArrayList("fromML", files);
                    it.putExtras(data);
                    context.startService(it);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "onReceive exception!");
        }
    }
}
