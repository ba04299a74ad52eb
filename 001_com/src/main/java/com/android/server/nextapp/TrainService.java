/*
 * Schedules and runs a periodic background job that retrains the package predictor. schedule
 * registers the job with JobScheduler. When the job fires, onStartJob hands the work to a new
 * thread. That thread's TrainRunnable looks up the registered PkgPredictorService, calls trim and
 * then trainModel, and finally reports completion through jobFinished.
 */
package com.android.server.nextapp;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.ServiceManager;
import android.util.Log;

public class TrainService extends JobService {
    private static final String TAG = "PkgPredictorService-TrainService";
    /**
     * Job component in the "android" package, pointing at this class; schedule builds every job
     * from it.
     */
    private static ComponentName sTrainService = new ComponentName("android",
            TrainService.class.getName());

    public static void schedule(Context context) {
        // The period is 86,400,000 ms (one day) with a 5,184,000 ms flex window. The job runs only
        // while charging, and it is persisted so it survives reboots.
        JobInfo job = new JobInfo.Builder(9601, sTrainService)
                .setRequiresCharging(true)
                .setPeriodic(86400000L, 5184000L)
                .setPersisted(true)
                .build();
        JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(job);
        if (PkgPredictorService.DEBUG) {
            Log.d(TAG, "schedule training job...");
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        Thread t = new Thread(new TrainRunnable(params));
        t.start();

        // Returning true tells JobScheduler that work continues on the new thread, so the job
        // stays active until run calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks JobScheduler not to reschedule a stopped run; the worker thread is
        // not interrupted here.
        return false;
    }

    private class TrainRunnable implements Runnable {
        private JobParameters mParams;

        public TrainRunnable(JobParameters params) {
            mParams = params;
        }

        @Override
        public void run() {
            PkgPredictorService service = (PkgPredictorService)ServiceManager.getService("PkgPredictorService");
            if (service != null) {
                // 30*24*3600*1000L is 30 days in milliseconds; trim runs before trainModel.
                service.trim(30*24*3600*1000L);
                service.trainModel();
                if (PkgPredictorService.DEBUG) {
                    Log.d(TAG, "training job is finished...");
                }
            } else {
                Log.e(TAG, "get package predictor service failed!");
            }
            // Reached on both paths, so the job is released even when the service lookup fails;
            // false means no retry.
            jobFinished(mParams, false);
        }
    }
}
