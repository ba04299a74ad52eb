/*
 * Collects timestamped text records in memory and appends them in batches to a dated record file,
 * keeping one file per day and deleting old ones. getInstance builds a single shared instance. Its
 * constructor creates the directory and the undated base file, then posts mCheckFilesRunnable on a
 * handler shared with another class. That runnable selects today's file, deletes expired dated
 * files, and reschedules itself for the next midnight. log adds a record under LOCK, and a full
 * buffer triggers a write on the same handler. Once any failure sets mHasException, further
 * records are dropped.
 */
package com.android.server.am;

import android.content.Context;
import android.os.Handler;
import android.util.Slog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 *
 * This class is used to recorder the refuse operate of the app.
 *
 */
public class StartAppDiagnosisUtil {
    public static final String TAG = "StartAppDiagnosisUtil";

    /**
     * Date pattern appended to the base file name; ExpiredFilesFilter also uses it to parse a
     * name's suffix back into a day.
     */
    private static final String FILE_POSTFIX = "_yy_MM_dd";
    private static final String RECORD_FILE = "/data/system/appboot/appboot_record";
    private static final String LOG_PREFIX = "MM-dd HH:mm:ss ";
    private static final long FILE_EXPIRED_DELAY = 1000L * 60 * 60 * 48; //48 hours

    /**
     * Guards mLogBuffer, mCurrentFile and file deletion, which both callers of log and the handler
     * thread touch.
     */
    private static final Object LOCK = new Object();

    private ArrayList<String> mLogBuffer;
    private static final int LOG_BUFFER_SIZE = 32;
    
    private Context mContext;
    private Handler mHandler;
    private File mDirectory;
    private File mCurrentFile;

    /**
     * Holds the first failure's text; once it is non-null, log discards records.
     */
    private String mHasException;

    /**
     * Accepts dated record files whose day at midnight plus 48 hours falls before today's
     * midnight; the undated base file and unparsable names are rejected.
     */
    class ExpiredFilesFilter implements FilenameFilter{
        String mBaseName;
        SimpleDateFormat sdf;
        Calendar now;

        /**
         * Today's midnight is computed once per filter; hours, minutes and seconds are zeroed but
         * milliseconds are not.
         */
        public ExpiredFilesFilter(String baseName){
            mBaseName = baseName;
            TimeZone tz = TimeZone.getDefault();
            sdf = new SimpleDateFormat(FILE_POSTFIX);
            sdf.setTimeZone(tz);
            now = Calendar.getInstance();
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
        }

        @Override
        public boolean accept(File dir, String name) {
            // split treats the base name as a regex; a dated name yields an empty first piece
            // followed by the suffix, so the last piece holds the date text.
            String [] splits = name.split(mBaseName);
            // the undated base file splits into nothing
            if(splits.length == 0){
                return false;
            }
            String dateString = splits[splits.length-1];
            Calendar cal = Calendar.getInstance();
            try{
                Date d = sdf.parse(dateString);
                long time = d.getTime() + FILE_EXPIRED_DELAY; //add 48 hours
                cal.setTimeInMillis(time);
            }catch(ParseException e){
                return false;
            }
            return cal.before(now);
        }
    }

    private static StartAppDiagnosisUtil sInstance = null;
    /**
     * The null check is unsynchronized; if construction throws, null is returned and the next call
     * tries again.
     */
    public static StartAppDiagnosisUtil getInstance(Context context){
        if(sInstance == null){
            try{
                sInstance = new StartAppDiagnosisUtil(context);
            }catch(Exception e){
                Slog.d(TAG, e.toString());
            }
        }
        return sInstance;
    }

    private StartAppDiagnosisUtil(Context context){
        mContext = context;
        // The handler must be set before the constructor posts the check, or the post throws and
        // getInstance returns null.
        mHandler = OnePlusStartAppControl.mHandler;
        mLogBuffer = new ArrayList<String>(LOG_BUFFER_SIZE);

        try {
            File currentFile = new File(System.getProperty("program.root", "") + RECORD_FILE);
            mDirectory = currentFile.getParentFile();
            if(!mDirectory.exists()){
                mDirectory.mkdirs();
            }
            if(!currentFile.exists()){
                currentFile.createNewFile();
            }
        } catch(Exception e) {
            Slog.d(TAG, e.toString());
        }

        // Posted first, so on this handler's queue it runs before any later write and sets
        // mCurrentFile.
        mHandler.post(mCheckFilesRunnable);
    }

    /**
     * Returns tomorrow at 00:00:00 local time; 0 is returned only if setting the fields throws.
     */
    private long getNextCheckFilesTime(){
        long time = 0;
        Calendar cal = Calendar.getInstance(); 
        cal.add(Calendar.DAY_OF_MONTH, 1);
        try{
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
        }catch(ArrayIndexOutOfBoundsException e){
            return time;
        }
        time = cal.getTimeInMillis();
        return time;
    }

    private void checkExpiredFiles(){
        File currentFile = new File(System.getProperty("program.root", "") + RECORD_FILE);
        File[] fileList = null;
        try {
            // The base name comes from the path itself, so filter matching follows any change to
            // RECORD_FILE.
            fileList = mDirectory.listFiles(new ExpiredFilesFilter(currentFile.getName()));
        } catch(Exception e){
            return;
        }

        synchronized(LOCK){
        if(fileList != null){
            deleteFiles(fileList);
        }
        }
    }

    /**
     * Only the check runnable calls this, so mCurrentFile stays null until its first run and
     * switches to a new day's file at each midnight run.
     */
    private void setTodayFile(){
        String fixedFilePath = System.getProperty("program.root", "") + RECORD_FILE + getTodayDateString();
        try {
            synchronized(LOCK){
            mCurrentFile = new File(fixedFilePath);
            if(!mCurrentFile.exists()){
                mCurrentFile.createNewFile();
            }
            }
        } catch(Exception e){
            mHasException = e.toString();
            Slog.d(TAG, mHasException);
        }
    }

    private String getTodayDateString(){
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        SimpleDateFormat sdf;
        String date;
        try{
            sdf = new SimpleDateFormat(FILE_POSTFIX);
        } catch(Exception e) {
            mHasException = e.toString();
            Slog.d(TAG, mHasException);
            return "";
        }
        sdf.setTimeZone(tz);
        date = sdf.format(calendar.getTime());
        return date;
    }

    private String getLogPreFixString(){
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        SimpleDateFormat sdf;
        String date;
        try{
            sdf = new SimpleDateFormat(LOG_PREFIX);
        } catch(Exception e) {
            mHasException = e.toString();
            Slog.d(TAG, mHasException);
            return "";
        }
        sdf.setTimeZone(tz);
        date = sdf.format(calendar.getTime());
        return date;
    }

    /**
     * Stops at the first exception and leaves later files in place; false returns from delete are
     * ignored.
     */
    private void deleteFiles(File[] fileList){
        for(File file : fileList){
            try {
                file.delete();
            } catch(Exception e) {
                mHasException = e.toString();
                Slog.d(TAG, mHasException);
                break;
            }
        }
    }

    public void log(String record){
        if(mHasException != null){
            return;
        }
        // The timestamp is taken when the record arrives, not when it is written.
        String prefixString = getLogPreFixString();
        boolean shouldDump = false;
        synchronized(LOCK){
        mLogBuffer.add(prefixString + record);
        // A write is scheduled only when the size reaches exactly LOG_BUFFER_SIZE, for example on
        // the 32nd record after a clear.
        shouldDump = mLogBuffer.size() == LOG_BUFFER_SIZE;
        }
        if(shouldDump){
            // The write runs on the handler thread and writes everything in the buffer at that
            // moment, including records added after the post.
            mHandler.post(() -> {
                    FileWriter fw = null;
                    BufferedWriter bw = null;
                    try {
                        synchronized(LOCK){
                        // Opens the file in append mode, so each batch follows earlier ones in the
                        // same day's file.
                        fw = new FileWriter(mCurrentFile, true);
                            bw = new BufferedWriter(fw);
                            for(String raw:mLogBuffer){
                                bw.write(raw);
                                bw.newLine();
                            }                       
                        bw.close();
                        bw = null;
                        fw.close();
                            fw = null;
                        // The buffer is cleared only after both writers close without error; on
                        // failure the records stay and mHasException blocks further logging.
                        mLogBuffer.clear();
                        }
                    } catch(Exception e) {
                        mHasException = e.toString();
                        Slog.d(TAG, mHasException);
                    } finally {
                        if(bw != null){
                            try {
                            bw.close();
                            bw = null;
                            } catch(IOException e){
                                mHasException = e.toString();
                                Slog.d(TAG, mHasException);
                            }
                        }

                        if(fw != null){
                            try{
                                fw.close();
                                fw = null;
                            }catch(IOException e){
                                mHasException = e.toString();
                                Slog.d(TAG, mHasException);
                            }
                        }
                    }
                });
        }
    }

    /**
     * Runs at construction and then near each midnight.
     */
    private Runnable mCheckFilesRunnable = new Runnable(){
        @Override
        public void run(){
            if(OnePlusStartAppControl.sDebug) Slog.d(TAG, "start checking today's file and expired files");
            setTodayFile();
            checkExpiredFiles();

            long nextRunTimeMillis = getNextCheckFilesTime();
            // The delay is the time from now until the next midnight, so the runnable runs again
            // at about 00:00 each day.
            mHandler.postDelayed(this, nextRunTimeMillis - System.currentTimeMillis());
        }
    };
}
