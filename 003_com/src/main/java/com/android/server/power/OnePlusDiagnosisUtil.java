/*
 * Keeps a bounded in-memory list of text log lines, fills it from a file when constructed and
 * writes it back to that file in flushToFile. Each log overload builds one comma-separated record
 * stamped with the current time and passes it to append, which drops the oldest lines so the deque
 * never holds more than mMaxLines. genRaw and logRaw build standby records apart from that list:
 * one line per list entry, with the begin time set to now minus the standby duration. genRaw
 * returns the records and logRaw writes them to a given file. The synchronized methods share the
 * instance lock that guards mLog.
 */
package com.android.server.power;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.content.Context;
import android.os.Build;
import android.util.Slog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class OnePlusDiagnosisUtil {
    public static final String TAG = "OnePlusDiagnosisUtil";
    /**
     * Set from Build.IS_DEBUGGABLE, it gates the missing-file notice and the records printed by
     * dumpRecords.
     */
    private static boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;
    /**
     * Created if absent before logRaw and flushToFile write, whatever file path they are given.
     */
    public static final String STANDBY_DIAGNOSIS_FOLDER = "/data/system/power";

    /**
     * The oldest line sits at the head and new lines join the tail.
     */
    private final Deque<String> mLog;
    private final int mMaxLines;
    /**
     * Resolved through onDevice once here, then used as-is by flushToFile and deleteFile.
     */
    private String mFilePath;

    private Context mContext;
    public OnePlusDiagnosisUtil(String filePath,int maxLines, Context context) {
        this(filePath, maxLines);
        mContext = context;
    }
    public OnePlusDiagnosisUtil(String filePath,int maxLines) {

        // A negative limit becomes 0, and every log overload then returns without recording
        // anything.
        mMaxLines = Math.max(0, maxLines);
        mLog = new ArrayDeque<>(mMaxLines);
        mFilePath = onDevice(filePath);

        File f = null;
        BufferedReader br = null;
        try {
            f = new File(mFilePath);
            if (f.exists()) {
                br = new BufferedReader(new FileReader(mFilePath));
                String line = null;
                while ((line = br.readLine()) != null) {
                    append(line);
                }
            }else{
                if (DEBUG_ONEPLUS) Slog.d(TAG,filePath +" doesn't existed");

            }

        } catch (Exception e) {
            e.printStackTrace();
            Slog.d(TAG,"got exception :"+e);

        }finally {
            // br stays null when the file is absent, and a failure to close is ignored.
            try{
                if(br != null)br.close();
            }catch(IOException ex){
            }
        }

    }
    /**
     * Deletes the file at the given path after resolving it with onDevice; mLog and mFilePath are
     * untouched, and failures are swallowed.
     */
    public void resetAssitFile(String filePath){
        File f = null;
      try {
            f = new File(onDevice(filePath));
            if (f.exists()) {
                f.delete();

            }

        } catch (Exception e) {

        }
    }
    /**
     * Each returned line repeats the same time and battery prefix followed by one list entry. An
     * empty list gives an empty string.
     */
    public synchronized  String genRaw(long standbyMs,int batteryDrop, List<String> str_list) {
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarBegin = Calendar.getInstance();

        long utcNow = calendarNow.getTimeInMillis();
        // Milliseconds to hours: 5400000 ms gives 1.5, printed by %.3f as 1.500.
        float standbyHrs = ((float)standbyMs) / (1000 * 3600);

        calendarBegin.setTimeInMillis(utcNow - standbyMs);
        TimeZone tz = TimeZone.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(tz);

        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < str_list.size();i++){
            // The fields are begin and end epoch seconds, standby hours, battery drop, begin and
            // end local time, and then the entry.
            sb.append(String.format("%d,%d,%.3f,%d,%s,%s,%s\n",(utcNow - standbyMs) / 1000,utcNow / 1000, standbyHrs, batteryDrop,
            sdf.format(calendarBegin.getTime()),sdf.format(calendarNow.getTime()),str_list.get(i)));
        }


        return sb.toString();
    }
    /**
     * Writes the same fields as genRaw to filePath. FileWriter replaces any earlier contents, and
     * mLog is not touched. A null path or list writes nothing, and an empty list leaves an empty
     * file.
     */
    public synchronized  void logRaw(long standbyMs,int batteryDrop, String filePath, List<String>str_list) {
        if(filePath == null || str_list == null)return;

        FileWriter fw = null;
        BufferedWriter bw = null ;
        File theDir = null;

        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarBegin = Calendar.getInstance();

        long utcNow = calendarNow.getTimeInMillis();
        float standbyHrs = ((float)standbyMs) / (1000 * 3600);

        calendarBegin.setTimeInMillis(utcNow - standbyMs);
        TimeZone tz = TimeZone.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(tz);

        try {

            theDir = new File(onDevice(STANDBY_DIAGNOSIS_FOLDER));
            if (!theDir.exists()){
                theDir.mkdirs();
            }
            fw = new FileWriter(onDevice(filePath));
            bw = new BufferedWriter(fw);
            for(int i = 0; i < str_list.size();i++){
                bw.write(String.format("%d,%d,%.3f,%d,%s,%s,%s",(utcNow - standbyMs) / 1000,utcNow / 1000, standbyHrs, batteryDrop,
                sdf.format(calendarBegin.getTime()),sdf.format(calendarNow.getTime()),str_list.get(i)));
                bw.newLine();
            }


        } catch (Exception e) {
            e.printStackTrace();
            Slog.d(TAG,"got exception :"+e);

        }finally {

            // Closing bw flushes its buffered text into fw first.
            try {
                if(bw != null)
                    bw.close();

                if(fw != null)
                    fw.close();
            } catch (Exception e) {

            }

            }

    }
    /**
     * The message is stored exactly as given, with no timestamp.
     */
    public void log(String msg) {
        if (mMaxLines <= 0) {
            return;
        }
        append(msg);
        }
    public void log(int  fault_type,String  msg) {
        if (mMaxLines <= 0) {
            return;
        }
       Calendar calendar = Calendar.getInstance();
       long utc = calendar.getTimeInMillis();
       TimeZone tz = TimeZone.getDefault();
       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       sdf.setTimeZone(tz);

        // The field order is epoch seconds, fault type, message and then local time.
        append(String.format("%d,%d,%s,%s", utc/1000,fault_type,msg,sdf.format(calendar.getTime())));
    }
    public void log(int fault_type, String mem_level,String cpu_level){
        if (mMaxLines <= 0) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
         long utc = calendar.getTimeInMillis();
         TimeZone tz = TimeZone.getDefault();
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         sdf.setTimeZone(tz);
         // Local time sits between the memory level and the CPU level.
         append(String.format("%d,%d,%s,%s,%s", utc/1000,fault_type,mem_level,sdf.format(calendar.getTime()),cpu_level));

    }
    /**
     * A standbyMs of 7200000 prints 2.000 hours, and an mA of 12.5 prints 12.50.
     */
    public void log(int fault_type,long standbyMs,int batteryDrop, float mA, String msg) {
        if (mMaxLines <= 0) {
            return;
        }

        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarBegin = Calendar.getInstance();

        long utcNow = calendarNow.getTimeInMillis();
        float standbyHrs = ((float)standbyMs) / (1000 * 3600);

        calendarBegin.setTimeInMillis(utcNow - standbyMs);
        TimeZone tz = TimeZone.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(tz);
                      //  utcbegin,utcnow,fault_type,standbyhrs,battery_drop,mA,msg,begintime,endtime
        append(String.format("%d,%d,%d,%.3f,%d,%.2f,%s,%s,%s", (utcNow - standbyMs) / 1000,utcNow / 1000,fault_type, standbyHrs, batteryDrop,
        mA,msg,sdf.format(calendarBegin.getTime()),sdf.format(calendarNow.getTime())));
    }
    /**
     * Removes from the head until there is room, then adds at the tail. The log overloads only get
     * here with mMaxLines above zero.
     */
    private synchronized void append(String logLine) {
        while (mLog.size() >= mMaxLines) {
            mLog.remove();
        }
        mLog.add(logLine);
    }

    /**
     * Walks the list under the lock but prints nothing unless the build is debuggable.
     */
    public synchronized void dumpRecords(){
        Iterator<String> itr = mLog.iterator();
        while (itr.hasNext()) {
            String record = itr.next();
            if (DEBUG_ONEPLUS) Slog.d(TAG,record);
        }

    }
    /**
     * Overwrites mFilePath with the current list, oldest line first and one per line. The list
     * stays in memory, and a later instance built with the same path reloads it.
     */
    public synchronized void flushToFile() {

        FileWriter fw = null;
        BufferedWriter bw = null ;
        File theDir = null;
        try {

            theDir = new File(onDevice(STANDBY_DIAGNOSIS_FOLDER));
            if (!theDir.exists()){
                theDir.mkdirs();
            }
            fw = new FileWriter(mFilePath);
            bw = new BufferedWriter(fw);
            Iterator<String> itr = mLog.iterator();
            while (itr.hasNext()) {
                bw.write(itr.next());
                bw.newLine();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Slog.d(TAG,"got exception :"+e);

        }finally {

            try {
                if(bw != null)
                    bw.close();

                if(fw != null)
                    fw.close();
            } catch (Exception e) {

            }

            }

    }
    public synchronized void deleteFile(){
        File f = null;
      try {
            f = new File(mFilePath);
            if (f.exists()) {
                f.delete();
                // The in-memory list is cleared only when the file existed.
                mLog.clear();

            }

        } catch (Exception e) {

        }
    }

}
