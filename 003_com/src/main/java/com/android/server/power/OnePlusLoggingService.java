/*
 * Runs a periodic background job that reads one system setting and hands it, with an event name
 * and app id, to OpDeviceManagerInjector.preserveOsData, but only once the device has been up for
 * more than an hour. schedule registers a periodic job that needs the device to be idle and
 * charging. When the job fires, onStartJob builds an MDMRunnable, gives it the service, job
 * parameters and context, and runs it on the AsyncTask pool. The runnable needs those values set
 * before run, and it calls jobFinished itself when it is done.
 */
package com.android.server.power;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Slog;

import com.android.internal.annotations.VisibleForTesting;

import net.oneplus.odm.OpDeviceManagerInjector;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class OnePlusLoggingService extends JobService {

    private static final String TAG = OnePlusLoggingService.class.getSimpleName();
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private static final boolean FAST_REPORT = SystemProperties.getBoolean("persist.sys.fast_report", false);
    /**
     * Three minutes when persist.sys.fast_report is true, otherwise one day; the property is read
     * once at class load, so changing it takes effect only after a restart.
     */
    private static final long INTERVAL = FAST_REPORT ?
            TimeUnit.MINUTES.toMillis(3) : TimeUnit.DAYS.toMillis(1);
    private static ComponentName sOnePlusLoggingService = new ComponentName("android",
            OnePlusLoggingService.class.getName());
    private static final int JOB_ONEPLUS_LOGGING = 1497401531;

    @Override
    public boolean onStartJob(JobParameters params) {
        final MDMRunnable runnable = new MDMRunnable();
        runnable.setJobService(this, params);
        runnable.setContext(this);
        // Returning true keeps the job active until finishJob calls jobFinished from the
        // background thread.
        AsyncTask.execute(runnable);
        // We return true as we are running a thread in the background
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped early is not retried; the next periodic run still
        // happens.
        return false;
    }
    public static void schedule(Context context) {
        final JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (DEBUG) Slog.d(TAG, "INTERVAL = " + INTERVAL);
        // Scheduling with the same fixed job id replaces any earlier job with that id, so repeated
        // calls leave a single periodic job.
        js.schedule(new
                JobInfo.Builder(JOB_ONEPLUS_LOGGING, sOnePlusLoggingService)
                        .setRequiresDeviceIdle(true)
                        .setRequiresCharging(true)
                        .setPeriodic(INTERVAL)
                        .build());
    }
    @VisibleForTesting
    static class MDMRunnable implements Runnable {
        private static final String MDM_OPSM_CONFIG = "oc";
        private static final String MDM_EVENT = "usersleep";
        private static final String MDM_APPID = "MDM_APP_ID_PLACEHOLDER";
        private static final int OPSM_DISABLED_BY_SYSTEM = -0x1;
        private JobService mJobService;
        private JobParameters mParams;
        private Context mContext;

        public MDMRunnable() {
        }
        public void setContext(Context context) {
            mContext = context;
        }
        public void setJobService(JobService jobSerivce, JobParameters params) {
            mJobService = jobSerivce;
            mParams = params;
        }

        @Override
        public void run() {
            // A completed run does not ask to be rescheduled; the periodic schedule covers the next run.
            boolean needReschedule = false;
            long elapsedTime = SystemClock.elapsedRealtime();
            if (DEBUG)
                Slog.d(TAG, "run the scheduled job, elapsedTime=" + elapsedTime);
            // elapsedRealtime counts time since boot, including sleep; for example 3,600,000 ms
            // skips the report while 3,600,001 ms sends it.
            if (elapsedTime <= TimeUnit.HOURS.toMillis(1)) {
                if (DEBUG)
                    Slog.d(TAG, "Not report MDM this time!");
            } else {
                HashMap<String, String> data = new HashMap<>();
                // The value is stored as a decimal string under "oc"; if the setting does not
                // exist, -1 is stored instead.
                data.put(MDM_OPSM_CONFIG, Integer.toString(Settings.System.getInt(
                        mContext.getContentResolver(), "optimal_power_save_mode_enabled",
                        OPSM_DISABLED_BY_SYSTEM)));
                HashMap<String, String> extraData = new HashMap<>();
                extraData.put("appid", MDM_APPID);
                OpDeviceManagerInjector.getInstance().preserveOsData(mContext, MDM_EVENT, data, extraData);
            }


            // This runs on both branches, so the scheduler is told the job finished whether or not
            // data was sent.
            finishJob(needReschedule);
        }

        private void finishJob(boolean needReschedule) {
            // mJobService is null when setJobService was never called; run then does its work
            // without notifying the scheduler.
            if (mJobService != null) {
                mJobService.jobFinished(mParams, needReschedule);
            }
        }
    }

}
