/*
 * Schedules the brightness idle job twice and reads back the pending job. It checks the idle and
 * charging constraints and the one-day period, then that cancelJob removes the job.
 */
package com.android.server.display;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrightnessIdleJobTest {
    /** The tracker's state is persisted once a day while idle and charging, until cancelled. */
    @Test
    public void schedulesDailyIdleChargingJob() {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        BrightnessIdleJob.scheduleJob(context);
        // Scheduling again under the same id leaves one job readable by that id, since
        // JobScheduler replaces a job with a matching id.
        BrightnessIdleJob.scheduleJob(context);
        JobInfo job = scheduler.getPendingJob(3923512);
        // 86400000 ms is 24 × 60 × 60 × 1000, one day.
        assertTrue(job.isRequireDeviceIdle() && job.isRequireCharging() && job.getIntervalMillis() == 86400000L);
        BrightnessIdleJob.cancelJob(context);
        assertNull(scheduler.getPendingJob(3923512));
    }
}
