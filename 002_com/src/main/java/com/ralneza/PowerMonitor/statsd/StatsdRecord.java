/*
 * Keeps one shared instance that moves statsd log dumps into an app file and pushes a statsd
 * config through PMStatsd on a background handler thread, either plainly or with the condition
 * flag passed to pushConfig. Flags in the "POWER_LOG_PREFERENCE" preferences record whether each
 * kind of push was posted and which config version was last seen, so a higher version in resources
 * clears both flags. registerReceiver must run first: it starts the handler thread, runs the boot
 * check, then listens for power-connected broadcasts. unregisterReceiver quits that thread and
 * drops the receiver.
 */
package com.ralneza.PowerMonitor.statsd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ralneza.PowerMonitor.R;
import com.ralneza.PowerMonitor.iRecord;
import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.FileOperator;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.io.File;

public class StatsdRecord implements iRecord{
    private final String LOG_TAG = "StatsdRecord";

    /* >>> [Broadcast receiver] */
    private StatsdRecordReceiver mStatsdRecordReceiver;
    public class StatsdRecordReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(PwlConst.DEBUG.DBG)Log.i(LOG_TAG, "intent = " + intent.getAction());
            // On power connect the conditional push is posted at most once per config version,
            // because the flag is committed as soon as the task is posted, not when it finishes.
            if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED) ) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
                boolean bHasSetCondition = sharedPreferences.getBoolean("statsd_condition_config_set", false);
                if (!bHasSetCondition) {
                    execRunnable(mStatsdPushConfigWithConditionRunnable, 0);
                    context.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("statsd_condition_config_set", true)
                            .commit();
                }
            }

        }
    }
    /* ---<<< [Broadcast receiver] */


    private static StatsdRecord mStatsdRecordInstance = null;
    /**
     * Handler on the "StatsdRecordHT" looper; it stays null until registerReceiver runs, and until
     * then execRunnable posts nothing.
     */
    private Handler mHandlerThread;
    private PMStatsd mPMStatsd;
    private FileOperator mFileOpStatsdLog;

    private Context mContext;

    /* >>> [Runnable] */
    private Runnable mStatsdPushConfigRunnable;
    private Runnable mStatsdPushConfigWithConditionRunnable;
    /* ---<<< [Runnable] */



    public static StatsdRecord getInstance(Context context) {
        // Lazily created, so the context passed on the first call is the one kept and later
        // contexts are ignored.
        if (mStatsdRecordInstance == null) {
            mStatsdRecordInstance = new StatsdRecord(context);
        }
        return mStatsdRecordInstance;
    }

    /**
     * Strips every dot and parses the rest, e.g. "9.1.1" becomes 911; any other non-digit
     * character throws NumberFormatException, which newConfigChecking catches.
     */
    private int getVersion(int resId) {
        String version = mContext.getResources().getString(resId);
        return Integer.valueOf(version.replace(".", ""));
    }

    private void newConfigChecking() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);

        // The -999 default makes any parsed version count as new on the first run.
        int previousVersion = sharedPreferences.getInt("statsd_config_version", -999);
        // Used only when reading the resource version throws.
        int currentVersion = 9001001;

        try {
            currentVersion = getVersion(R.string.statsd_config_version);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a strictly higher version resets both push flags, which makes bootStatsdConfig and
        // the receiver push again; an equal or lower version changes nothing.
        if (currentVersion > previousVersion) {
            Log.i(LOG_TAG, "detect new config : " + currentVersion);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("statsd_config_set", false);
            editor.putBoolean("statsd_condition_config_set", false);
            editor.putInt("statsd_config_version", currentVersion);
            editor.commit();
        }
    }

    /**
     * The runnables only capture fields, so they can be built before mContext is set, but
     * newConfigChecking reads mContext and must follow its assignment.
     */
    private StatsdRecord(Context context) {
        mFileOpStatsdLog = FileOperateManager.getFileOperateManager().getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.STATSD_NAME, true);
        mStatsdPushConfigRunnable = new Runnable() {
            @Override
            public void run() {
                // Order per run: write any non-empty dump to the file, clear PMStatsd's log list,
                // push the config, then drop whatever was logged after the dump; a failure at any
                // step is printed and the rest of the run is skipped.
                try {
                    if(mPMStatsd != null) {
                        String logs = mPMStatsd.getDumpLog();
                        if(logs != null && logs.equals("") != true) {
                            writeStatsdLog(logs);
                        }

                        if(PwlConst.DEBUG.DBG)Log.i(LOG_TAG, "dump statsd log = " + logs);
                        mPMStatsd.clearStatsdLogList();
                        mPMStatsd.pushConfig();
                        mPMStatsd.dropRemainingLog();
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        mStatsdPushConfigWithConditionRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mPMStatsd != null) {
                        String logs = mPMStatsd.getDumpLog();
                        if (logs != null && !logs.equals("")) {
                            writeStatsdLog(logs);
                        }

                        if (PwlConst.DEBUG.DBG) Log.i(LOG_TAG, "dump statsd log = " + logs);
                        mPMStatsd.clearStatsdLogList();
                        // Differs from the plain runnable only in passing true to pushConfig.
                        mPMStatsd.pushConfig(true);
                        mPMStatsd.dropRemainingLog();
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        mContext = context;
        // On a new instance mPMStatsd is always null, so this branch always runs.
        if(mPMStatsd == null) {
            mPMStatsd = new PMStatsd(context);
            newConfigChecking();
        }

    }

    /**
     * A previous receiver is unregistered first so repeated calls leave one registration; errors
     * from that step, such as it never having been registered, are ignored.
     */
    private void RegisterReceiver(Context context){
        try {
            if (mStatsdRecordReceiver != null) {
                try {
                    Log.i(LOG_TAG, "RegisterReceiver -> unregisterReceiver");
                    context.unregisterReceiver(mStatsdRecordReceiver);
                } catch (Exception e) {
                    //ignore
                }
            }
            mStatsdRecordReceiver = new StatsdRecordReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            context.registerReceiver(mStatsdRecordReceiver, filter);
        }
        catch(Exception e) {
            Log.e(LOG_TAG, "RegisterReceiver exception");
            e.printStackTrace();
        }

    }

    /**
     * Creates the directory (one level only, via mkdir) and the file if absent, then writes and
     * flushes; finishWriteFile runs in the finally block even when the write throws.
     */
    private void writeStatsdLog(String writeLine) {
        if (mFileOpStatsdLog == null) {
            Log.e(LOG_TAG, "writeStatsdLog mFileOpStatsdLog is null");
            return;
        }

        try{

            String fileName = PwlConst.PATHNAME.APP_DIR + "files/" + PwlConst.FILENAME.STATSD_NAME;
            final File f = new File(fileName);
            File dir = new File(PwlConst.PATHNAME.APP_DIR + "files/");
            if(!dir.exists()) {

                Log.d(LOG_TAG,"writeStatsdLog No /data/data/com.ralneza.PowerMonitor/files/");
                dir.mkdir();
            }
            if(!f.exists()) {

                Log.d(LOG_TAG,"writeStatsdLog No "+PwlConst.FILENAME.STATSD_NAME);
                f.createNewFile();
            }

            if (PwlConst.DEBUG.DBG) Log.i(LOG_TAG, "writeStatsdLog writeLine = " + writeLine);
            mFileOpStatsdLog.writeFile(writeLine);
            mFileOpStatsdLog.flushWriteBuffer();
        }
        catch(Exception e) {
            Log.e(LOG_TAG, "writeStatsdLog exception");
            e.printStackTrace();
        }
        finally {

            mFileOpStatsdLog.finishWriteFile();

        }
    }

    /**
     * While charging, only the conditional push is considered, guarded by its own flag; while not
     * charging, the plain push runs only if neither flag is set. Example: condition flag true,
     * config flag false, unplugged, so nothing is posted, since a done conditional push suppresses
     * the plain one.
     */
    private void bootStatsdConfig() {
        if(PwlUtils.isCharging(mContext)){
            boolean Statsd_Condition_Config = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE).getBoolean("statsd_condition_config_set", false);
            if(Statsd_Condition_Config!=true){
                Log.i(LOG_TAG, "do mStatsdPushConfigWithConditionRunnable");
                execRunnable(mStatsdPushConfigWithConditionRunnable, 0);
                mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE)
                        .edit().putBoolean("statsd_condition_config_set",true)
                        .commit();
            }

        }else{
            boolean Statsd_Config = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE).getBoolean("statsd_config_set", false);
            boolean Statsd_Condition_Config = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE).getBoolean("statsd_condition_config_set", false);
            if (Statsd_Condition_Config != true && Statsd_Config != true) {
                Log.i(LOG_TAG, "do mStatsdPushConfigRunnable");
                execRunnable(mStatsdPushConfigRunnable, 0);
                mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE)
                        .edit().putBoolean("statsd_config_set", true)
                        .commit();
            }
        }
    }

    /**
     * Runs on the caller's thread rather than the handler thread, and only dumps and clears logs
     * without pushing any config.
     */
    public void dumpStatsdLog() {
        String logs = null;
        try {
            if (PwlConst.DEBUG.DBG) Log.i(LOG_TAG, "dumpStatsdLog()");
            if (mPMStatsd != null) {
                logs = mPMStatsd.getDumpLog();
                if (logs != null && logs.equals("") != true) {
                    writeStatsdLog(logs);
                }
                if (PwlConst.DEBUG.DBG) Log.i(LOG_TAG, "dump statsd log = " + logs);
                mPMStatsd.clearStatsdLogList();
            }
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "dumpStatsdLog exception : " , e);
        }
    }

    private void execRunnable(Runnable runnable, long delayMili){
        if(mHandlerThread != null) {
            // Removing a pending copy first keeps the same runnable from being queued twice.
            mHandlerThread.removeCallbacks(runnable);
            mHandlerThread.postDelayed(runnable, delayMili);
        }
    }
    @Override
    public void registerReceiver(Context context) {
        Log.i(LOG_TAG, "registerReceiver");
        // A new thread is created on each call, and it must be started before getLooper returns a
        // looper.
        HandlerThread htPowerRecord = new HandlerThread("StatsdRecordHT");
        htPowerRecord.start();
        mHandlerThread = new Handler(htPowerRecord.getLooper());

        // Boot check runs after the handler exists; otherwise execRunnable would silently drop its
        // post.
        bootStatsdConfig();
        RegisterReceiver(context);
    }

    @Override
    public void unregisterReceiver(Context context) {
        Log.i(LOG_TAG, "unregisterReceiver");
        // Needs registerReceiver to have run first, since mHandlerThread is dereferenced here;
        // quitSafely lets messages already due finish before the looper stops.
        mHandlerThread.getLooper().quitSafely();

        try{
            // Any unregister error is swallowed, and the reference is cleared in finally so the
            // next RegisterReceiver call starts fresh.
            context.unregisterReceiver(mStatsdRecordReceiver);
        }
        catch(Exception e) {
        }
        finally{
            mStatsdRecordReceiver = null;
        }
    }
}
