/*
 * Keeps one shared logger that starts four logcat processes, one per log buffer (main, system,
 * radio, events), each writing rotating files under the app's logs directory. The files are named
 * with a minute-level stamp taken from the caller's timestamp. Callers go through getInstance,
 * record one or more start reasons, then start logging. Reasons accumulate under a lock until
 * stopLogging or killErrorProcess clears them. removeLogs deletes either one run's files or the
 * whole directory on a serial background task.
 */
package com.ralneza.Utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PwlSystemLogger {
    public final String LOG_TAG = "PwlSystemLogger";

    private final int MAX_LOGGING_TAG_THREAD = 4;
    /**
     * Passed to logcat's -r option, which counts kilobytes, so each file rotates at about 8 MB.
     */
    private final int LOG_FILE_SIZE = 8*1024;
    /**
     * Used as logcat's -n value; it is read into the command only when the processes start, so
     * changes apply to the next start.
     */
    private int mLogRotateCount = 5;
    private final int LOGGING_MAIN_INDEX = 0;
    private final int LOGGING_SYSTEM_INDEX = 1;
    private final int LOGGING_RADIO_INDEX = 2;
    private final int LOGGING_EVENT_INDEX = 3;
    private final String LOG_FILE_DIR = PwlConst.PATHNAME.APP_DIR + "logs/";
    /**
     * Slot 0 doubles as the "running" marker checked by startLogging.
     */
    private Process[] mProcessList = null;
    private List<String> mStartReason = null;

    private static PwlSystemLogger mPwlSystemLoggerInstance = null;
    private final Object mPwlSystemLoggerLock = new Object();

    private PwlSystemLogger(){
        stopLogging();
        mProcessList = new Process[MAX_LOGGING_TAG_THREAD];
        mLogRotateCount = PwlUtils.getLoggingItemInt("SystemLogRotate");
        Log.i(LOG_TAG, "Pwl system logger rotate: "+mLogRotateCount);

        // A negative stored setting falls back to 5; zero is kept as read.
        if(mLogRotateCount<0){
            mLogRotateCount = 5;
        }
    }

    private void exeStartLogging(long time_stamp){
        try{
            if(mProcessList == null){
                Log.e(LOG_TAG, "err, exeStartLogging process null");
                return;
            }

            if(mProcessList.length != MAX_LOGGING_TAG_THREAD){
                Log.e(LOG_TAG, "err, exeStartLogging process length is: "+mProcessList.length);
                return;
            }

            File log_file_dir = new File(LOG_FILE_DIR);

            if(!log_file_dir.exists()){
                log_file_dir.mkdir();
            }

            String[]  logTypeList = new String[MAX_LOGGING_TAG_THREAD];

            logTypeList[LOGGING_MAIN_INDEX] = "main";
            logTypeList[LOGGING_SYSTEM_INDEX] = "system";
            logTypeList[LOGGING_RADIO_INDEX] = "radio";
            logTypeList[LOGGING_EVENT_INDEX] = "events";

            // Eight digits, month, day, hour and minute, so two starts within the same minute
            // write to the same file names; removeLogs must use this same pattern.
            SimpleDateFormat format = new SimpleDateFormat("MMddHHmm");
            Date now_data = new Date(time_stamp);
            String time_str;

            time_str = format.format(now_data);

            for(int i = 0; i < MAX_LOGGING_TAG_THREAD; i++){
                if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "command: "+"logcat -v threadtime"+" -n "+
                        mLogRotateCount+" -r "+LOG_FILE_SIZE+" -b "+logTypeList[i]+" -f "+
                        LOG_FILE_DIR+"alog"+"_"+logTypeList[i]+"_"+time_str);

                // Each buffer gets its own process; the handles are kept so stopLogging can
                // destroy them.
                mProcessList[i] = Runtime.getRuntime().exec(
                        "logcat -v threadtime"+" -n "+
                                mLogRotateCount+" -r "+LOG_FILE_SIZE+" -b "+logTypeList[i]+" -f "+
                                LOG_FILE_DIR+"alog"+"_"+logTypeList[i]+"_"+time_str);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static PwlSystemLogger getInstance(){
        if(mPwlSystemLoggerInstance == null){
            mPwlSystemLoggerInstance = new PwlSystemLogger();
        }

        return mPwlSystemLoggerInstance;
    }

    private void startLogging(long time_stamp){
        if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "startLogging: "+time_stamp);

        if(mProcessList != null){
            // Only the first slot is checked, because exeStartLogging fills slot 0 first.
            if(mProcessList[0] != null){
                Log.i(LOG_TAG, "target is already running, skip");
                return;
            }else{
                exeStartLogging(time_stamp);
            }
        }else{
            Log.e(LOG_TAG, "process list not init, err");
        }
    }

    /**
     * Hands back the shared list itself rather than a copy, so later adds and clears are visible
     * through the returned reference.
     */
    public List<String> getStartReason(){
        List<String> result;

        synchronized (mPwlSystemLoggerLock){
            if(mStartReason == null) mStartReason = new ArrayList<>();

            result = mStartReason;
        }

        return result;
    }

    public void killErrorProcess(){
        // Reduces the uid to its app number, e.g. 10123 % 10000 = 123, giving the process owner
        // name "u0_a123" used to find this app's logcat processes.
        int current_uid = android.os.Process.myUid() % 10000;
        String process_name = "u0_a"+current_uid;
        String kill_command = "kill -9 ";
        // Kills matching logcat processes by pid but leaves mProcessList untouched, so
        // startLogging still sees slot 0 set until stopLogging runs.
        List<Integer> killList = PwlUtils.findProcess(process_name, "logcat");

        if(killList != null){
            for(int i = 0; i < killList.size(); i++){
                int pid = killList.get(i);
                try{
                    Log.i(LOG_TAG, "kill: "+pid);
                    Process kill_process = Runtime.getRuntime().exec(kill_command+pid);
                    kill_process.waitFor();
                    kill_process.destroy();
                }catch (Exception e){
                    Log.e(LOG_TAG, "kill process err");
                    e.printStackTrace();
                }
            }
        }

        synchronized (mPwlSystemLoggerLock){
            if(mStartReason != null) mStartReason.clear();
        }
    }

    public void removeLogs(final long time_stamp){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try{
                    // A non-negative stamp deletes only the four base files of the run started at
                    // that minute. A negative stamp deletes every regular file in the logs
                    // directory.
                    if(time_stamp>=0){
                        SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmm");
                        String time_str;
                        time_str = formatter.format(new Date(time_stamp));
                        File file;

                        file = new File(LOG_FILE_DIR+"alog"+"_main_"+time_str);
                        if(file.exists()) file.delete();

                        file = new File(LOG_FILE_DIR+"alog"+"_system_"+time_str);
                        if(file.exists()) file.delete();

                        file = new File(LOG_FILE_DIR+"alog"+"_radio_"+time_str);
                        if(file.exists()) file.delete();

                        file = new File(LOG_FILE_DIR+"alog"+"_events_"+time_str);
                        if(file.exists()) file.delete();
                    }else{
                        //Remove all logs if time_stamp is negative
                        if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "remove all logs");

                        File log_file_dir = new File(LOG_FILE_DIR);

                        if(!log_file_dir.exists()) return null;

                        File[] logs = log_file_dir.listFiles();

                        if(logs == null || logs.length == 0) return null;

                        for(File log : logs){
                            if(log.isFile()){
                                log.delete();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void setRotateCount(int rotate_count){
        // Zero and negative counts are ignored, keeping the previous value.
        if(rotate_count > 0) mLogRotateCount = rotate_count;
    }

    public void setStartReason(String reason){
        synchronized (mPwlSystemLoggerLock){
            if(mStartReason == null) mStartReason = new ArrayList<>();
            mStartReason.add(reason);
        }
    }

    /**
     * The reason is recorded before the running check, so it is kept even when logging is already
     * active and the start is skipped.
     */
    public void startLogging(long time_stamp, String reason){
        if(reason   == null){
            return;
        }

        setStartReason(reason);

        startLogging(time_stamp);
    }

    /**
     * Each entry is added in list order, and duplicates are kept.
     */
    public void startLogging(long time_stamp, List<String> reason_list){
        if(reason_list == null){
            return;
        }

        for(int i = 0; i < reason_list.size(); i++){
            setStartReason(reason_list.get(i));
        }

        startLogging(time_stamp);
    }

    public void stopLogging(){
        if(mProcessList != null){
            for(int i = 0; i < mProcessList.length; i++){
                if(mProcessList[i]!= null){
                    mProcessList[i].destroy();
                    // Clearing the slot lets a later startLogging pass the slot-0 check and launch
                    // fresh processes.
                    mProcessList[i] = null;
                }
            }

            synchronized (mPwlSystemLoggerLock){
                if(mStartReason != null) mStartReason.clear();
            }
        }
    }
}
