/*
 * schedule registers a daily periodic job that runs only while the device is idle and charging.
 * When it runs, onStartJob collects the package names of installed non-system apps into a sorted
 * set and joins them with commas under the key apps. It passes them to preserveOsData as
 * installed_apps. The work finishes inside onStartJob, so it returns false, and onStopJob asks for
 * no retry.
 */
package com.android.server.pm;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import net.oneplus.odm.OpDeviceManagerInjector;

import java.util.HashMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/** Once a day (idle, charging) reports the installed user apps to the device-data collector. */
public class InstalledAppLoggingService extends JobService {
    /**
     * A fixed job id, so scheduling again replaces the pending job instead of adding a second one.
     */
    private static final int JOB_INSTALLED_APP_LOGGING = 1497401532;
    private static final ComponentName COMPONENT =
            new ComponentName("android", InstalledAppLoggingService.class.getName());

    public static void schedule(Context context) {
        context.getSystemService(JobScheduler.class).schedule(
                new JobInfo.Builder(JOB_INSTALLED_APP_LOGGING, COMPONENT)
                        .setRequiresDeviceIdle(true)
                        .setRequiresCharging(true)
                        .setPeriodic(TimeUnit.DAYS.toMillis(1))
                        .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        TreeSet<String> apps = new TreeSet<>();
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            // Apps with FLAG_SYSTEM set are left out, and that includes updated system apps.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(app.packageName);
            }
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("apps", String.join(",", apps));
        OpDeviceManagerInjector.getInstance().preserveOsData(this, "installed_apps", data, new HashMap<>());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
