/*
 * Schedules a daily job that persists the brightness tracker state, and runs it only while the
 * device is idle and charging. scheduleJob keeps an identical pending job in place and replaces
 * one whose settings differ.
 */
package com.android.server.display;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.display.DisplayManagerInternal;

import com.android.server.LocalServices;

import java.util.concurrent.TimeUnit;

public class BrightnessIdleJob extends JobService {
    private static final int JOB_ID = 3923512;

    public static void scheduleJob(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        JobInfo pendingJob = scheduler.getPendingJob(JOB_ID);
        JobInfo newJob = new JobInfo.Builder(JOB_ID, new ComponentName(context, BrightnessIdleJob.class)).setRequiresDeviceIdle(true).setRequiresCharging(true).setPeriodic(TimeUnit.HOURS.toMillis(24)).build();
        if (pendingJob != null) {
            if (!pendingJob.equals(newJob)) {
                scheduler.cancel(JOB_ID);
                pendingJob = null;
            }
        }
        // Scheduling only when nothing equal is pending keeps repeated calls from restarting the
        // periodic timer.
        if (pendingJob == null) {
            scheduler.schedule(newJob);
        }
    }

    public static void cancelJob(Context context) {
        context.getSystemService(JobScheduler.class).cancel(JOB_ID);
    }

    public boolean onStartJob(JobParameters params) {
        LocalServices.getService(DisplayManagerInternal.class).persistBrightnessTrackerState();
        // The state is persisted synchronously, so false reports the work finished and nothing
        // stays running.
        return false;
    }

    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
