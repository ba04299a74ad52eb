/*
 * Keeps one map from package name to an accuracy value for the whole process, loaded from and
 * saved to a file with Java serialization, and runs a periodic background job that sends data
 * through BigData.SendBigData. schedule stores the context, loads the map and registers a
 * persisted job. When the job fires, onStartJob hands the work to a new thread, which sends the
 * data, writes the map back to disk and then reports the job finished. Other code reads or
 * replaces the map through the static getter and updatePkgAccuracyMap, so the saved file holds
 * whatever map was last set.
 */
package com.android.server.nextapp;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class BigDataService extends JobService{
    /**
     * Path of the serialized map, with the program.root system property, when present, put in
     * front of the fixed path.
     */
    private static final String MAPREFS = System.getProperty("program.root", "") + "/data/system/bigdata-pkgaccuracy";

    private static final String TAG = "PkgPredictorService-BigDataService";

    /**
     * Stays null until a load succeeds or updatePkgAccuracyMap sets it, so getPkgAccuracyMap can
     * return null and savePkgAccuracyMap then writes nothing.
     */
    private static HashMap<String, Double> mPkgAccuracyMap = null;

    private static ComponentName sBigDataService = new ComponentName("android",
            BigDataService.class.getName());

    /**
     * Set only by schedule; the job thread reads it, so schedule must have run in this process
     * before a job starts.
     */
    private static Context mContext = null;

    public static HashMap<String, Double> getPkgAccuracyMap() {
        return mPkgAccuracyMap;
    }

    public static void initPkgAccuracyMap() {
        File file = new File(MAPREFS);
        if (file.exists()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(MAPREFS);
                ois = new ObjectInputStream(fis);
                // Any failure to open, read or cast is only printed, leaving the previous map in
                // place.
                mPkgAccuracyMap = (HashMap<String, Double>)ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ois != null) ois.close();
                    if (fis != null) fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            Log.e(TAG, "pkgAccuracyMap file not exists");
        }
    }

    public static void savePkgAccuracyMap() {
        if (mPkgAccuracyMap == null) {
            Log.e(TAG, "Save error: mPkgAccuracyMap == null");
            return ;
        }

        FileOutputStream fos  = null;
        ObjectOutputStream oos = null;
        try {
            // Overwrites the whole file with the current map each time.
            fos = new FileOutputStream(MAPREFS);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(mPkgAccuracyMap);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) oos.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void schedule(Context context) {
        // Kept in a static field so the job's worker thread can reach it later.
        mContext = context;
        initPkgAccuracyMap();
        final JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // runs every 72 hours with a 24 hour flex window, only while charging
        final JobInfo job = new JobInfo.Builder(9602, sBigDataService)
                .setRequiresCharging(true)
                .setPeriodic(259200000L, 86400000L)
                .setPersisted(true)
                .build();
        js.schedule(job);
        if (PkgPredictorService.DEBUG) {
            Log.d(TAG, "schedule send bigData job...");
        }
    }

    public static void updatePkgAccuracyMap(HashMap<String, Double> map) {
        mPkgAccuracyMap = map;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        final BigDataRunnable bigDataRunnable = new BigDataRunnable(params);

        new Thread(bigDataRunnable).start();
        // Returning true tells JobScheduler that the work goes on in the background thread, which
        // is expected to call jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks JobScheduler not to reschedule the job when it is stopped early.
        return false;
    }

    private class BigDataRunnable implements Runnable {
        private JobParameters mParams;

        public BigDataRunnable(JobParameters params) {
            mParams = params;
        }

        @Override
        public void run() {
            if (mContext == null) {
                Log.e(TAG, "context == null");
                return ;
            }

            if (BigData.SendBigData(mContext, true)) {
                Log.d(TAG, "Send bigdata successfuly");
            }else {
                Log.e(TAG, "Failed to send bigdata");
            }
            // The map is saved whether or not the send succeeded.
            savePkgAccuracyMap();
            // false means no retry; the next run comes only from the periodic schedule.
            jobFinished(mParams, false);
        }
    }
}
