/*
 * Packs the power logs into a daily zip, hands the zips to an external upload agent, and schedules
 * the alarm that triggers this, all driven by broadcasts to onReceive. A collector-notify
 * broadcast checks whether a day has passed since DAILY_PACKING_TIME. It then either restarts
 * UploadCheckService or, when LogService is not running, sends itself the final-upload broadcast,
 * which hands off to DailyCollectorService. packForUpload gathers logs in files/, copies them to
 * temp/ with a time-and-tag header, zips them into zip/ under the last PC time, and may call
 * uploadToAprAgent, which trims zip/ to 2 MB before sending. State is shared through the
 * POWER_LOG_PREFERENCE preferences and the static isUploading and isclearLog flags.
 */
package com.ralneza.PowerMonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemProperties;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.ralneza.PowerMonitor.control.item.PackFreq;
import com.ralneza.PowerMonitor.control.item.ReduceInfo;
import com.ralneza.PowerMonitor.dataparser.LogConst;
import com.ralneza.PowerMonitor.dataparser.LogProfile;
import com.ralneza.PowerMonitor.dataparser.PowerInfoProvider;
import com.ralneza.PowerMonitor.dataparser.utils.ArrayUtils;
import com.ralneza.PowerMonitor.device.ml.DeviceML;
import com.ralneza.PowerMonitor.doze.Doze;
import com.ralneza.PowerMonitor.service.UploadAgentService;
import com.ralneza.PowerMonitor.statsd.StatsdRecord;
import com.ralneza.Utils.DataUsageInfoUtil;
import com.ralneza.Utils.DebugMode;
import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.FileOperator;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;
import com.fihtdc.UploadAgentService.IUploadAgent;
import com.fihtdc.UploadAgentService.UploadAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Extends WakefulBroadcastReceiver so the final-upload path can start DailyCollectorService
 * through startWakefulService, which holds a wake lock for that start.
 */
public class DailyCollector extends WakefulBroadcastReceiver {
    /**
     * Label passed to the upload agent with every hand-off made by uploadToAprAgent.
     */
    private static final String AGENTLABEL = "PWM";
    /**
     * Extensions matched against the second dot-separated part of a file name in packForUpload to
     * choose between copying and moving a file.
     */
    private static final String FILEEXT_TBL = "tbl";
    private static final String FILEEXT_XML = "xml";
    /**
     * Milliseconds in one day (24 * 60 * 60 * 1000); setUploadAlarm adds it to move a randomly
     * chosen time of today to the same time tomorrow.
     */
    private static final long MSOFDAY = 86400000;
    /**
     * Regex form for String.split; the dot is escaped because split takes a regular expression and
     * an unescaped '.' would match every character.
     */
    private static final String SPLIT_DOT = "\\.";
    private static final String SPLIT_UNDERLINE = "\\_";
    private static final String TAG = "PowerLog.DailyCollector";
    private static final String UNDERLINE = "_";
    /**
     * Guards against overlapping collection runs: set when a collector-notify broadcast starts
     * one, checked so a second notify returns at once, and required before a final-upload
     * broadcast is acted on. In this class it is cleared only when the upload time is not yet up.
     * Being static, it lives per process and starts as false in a new process.
     */
    public static boolean isUploading = false;
    /**
     * Holds the PD_CLEAR_LOG extra of the latest collector-notify broadcast so the later
     * final-upload broadcast can pass it to DailyCollectorService as clear_log; it is reset to
     * false on each collector-notify.
     */
    private static boolean isclearLog = false;

    /**
     * Writes the given type text to temp/Alert.log through a FileOperator, creating the file first
     * if needed. Failures are only logged, and finishWriteFile runs in finally so the operator is
     * finished even when the write throws.
     */
    private static void WriteAlertLog(String type) {
        StringBuilder sb = new StringBuilder();
        sb.append("WriteAlertLog Type=");
        sb.append(type);
        Log.i(TAG, sb.toString());
        FileOperator fileOperator = FileOperateManager.getFileOperateManager().getFileOperator(PwlConst.PATHNAME.APP_DIR + "temp/", "Alert.log", false);
        try {
            File file = new File(PwlConst.PATHNAME.APP_DIR + "temp/Alert.log");
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOperator.writeFile(type);
            fileOperator.flushWriteBuffer();
        } catch (Exception e) {
            Log.e(TAG, "WriteAlertLog Exception:", e);
            e.printStackTrace();
        } finally {
            if (fileOperator != null) {
                fileOperator.finishWriteFile();
            }
        }
    }

    /**
     * Rewrites the boot-drop log so that no record stamped later than now survives, by streaming
     * it into BootDropTempFile.log and renaming that over the original. A record's time is the
     * year of LAST_PC_TIME followed by its second comma field, compared as a yyyyMMddHHmmss number
     * with now. Returns true when the file is missing or the rewrite ends with a successful
     * rename, and false on an I/O error, leaving the temp file for the caller to delete.
     */
    private static boolean checkBootDropTime(Context context) {
        if (PwlConst.DEBUG.DBG) {
            Log.d(TAG, "checkBootDropTime");
        }
        File file = new File(PwlConst.PATHNAME.APP_DIR + "files/" + PwlConst.FILENAME.BOOT_DROP_NAME);
        if (!file.exists()) {
            // No boot-drop log yet means nothing to correct, so this counts as success.
            return true;
        }
        File tempFile = new File(PwlConst.PATHNAME.APP_DIR + "files/BootDropTempFile.log");
        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        SharedPreferences sharedPreferences = context.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
        // LAST_PC_TIME only supplies the year for records that carry month to second; when it is
        // unset the current time is used, so the year is this year.
        long lastPcTime = sharedPreferences.getLong("LAST_PC_TIME", currentTimeMillis);
        String year = yearFormat.format(new Date(lastPcTime));
        String nowString = timeFormat.format(new Date(currentTimeMillis));
        // Set after a record that lies in the future, so that the line following it is dropped too
        int skipNext = 0;
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        try {
            // now is this instant written as a yyyyMMddHHmmss number; since the fields run from
            // most to least significant, a later moment always gives a larger number, which is
            // what makes the numeric comparison below order records in time.
            long now = Long.parseLong(nowString);
            FileReader fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            FileWriter fileWriter = new FileWriter(tempFile);
            bufferedWriter = new BufferedWriter(fileWriter);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    // At end of input both streams are closed before the rename so the temp file
                    // is complete, and the rename result becomes the return value; a failed rename
                    // leaves the original file as it was and the temp file beside it.
                    bufferedWriter.close();
                    bufferedReader.close();
                    return tempFile.renameTo(file);
                }
                String line = readLine.trim();
                if (PwlConst.DEBUG.DBG) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("checkBootDropTime original line: ");
                    sb.append(line);
                    Log.d(TAG, sb.toString());
                }
                // The line after a future record is dropped without any check, whatever its
                // content.
                if (skipNext == 1) {
                    if (PwlConst.DEBUG.DBG) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("checkBootDropTime skip: ");
                        sb.append(line);
                        Log.d(TAG, sb.toString());
                    }
                    skipNext = 0;
                    continue;
                }
                String[] split = line.split(",");
                if (PwlConst.DEBUG.DBG) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("checkBootDropTime t_string size: ");
                    sb.append(split.length);
                    Log.d(TAG, sb.toString());
                }
                // Lines with two fields or fewer have no time to check and are copied unchanged;
                // the platform line separator is added back because readLine strips it.
                if (split.length <= 2) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(readLine);
                    sb.append(System.getProperty("line.separator"));
                    bufferedWriter.write(sb.toString());
                    continue;
                }
                try {
                    StringBuilder sb = new StringBuilder();
                    // The key is four year digits followed by field 1; for a field holding month,
                    // day, hour, minute and second as ten digits this gives the same 14-digit form
                    // as now.
                    sb.append(year);
                    sb.append(split[1]);
                    String recordTime = sb.toString();
                    if (PwlConst.DEBUG.DBG) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("checkBootDropTime recordTime: ");
                        sb2.append(recordTime);
                        Log.d(TAG, sb2.toString());
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("checkBootDropTime now: ");
                        sb3.append(now);
                        Log.d(TAG, sb3.toString());
                    }
                    // Records at or before now are kept, and the untrimmed original line is
                    // written back.
                    if (Long.parseLong(recordTime) <= now) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(readLine);
                        sb2.append(System.getProperty("line.separator"));
                        bufferedWriter.write(sb2.toString());
                        continue;
                    }
                    if (PwlConst.DEBUG.DBG) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("checkBootDropTime recordTime > now : ");
                        sb2.append(recordTime);
                        sb2.append(" > ");
                        sb2.append(now);
                        Log.d(TAG, sb2.toString());
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("checkBootDropTime skip: ");
                        sb3.append(line);
                        Log.d(TAG, sb3.toString());
                    }
                } catch (Exception e) {
                    // A field that does not parse as a number drops this line, but skipNext stays
                    // 0, so the following line is still checked normally.
                    continue;
                }
                // Reached only for a future record: it is not written, and the next line is marked
                // for removal too.
                skipNext = 1;
            }
        } catch (Exception e) {
            // On any other error both streams are closed quietly and false is returned; the
            // original file is untouched because the rename never ran.
            e.printStackTrace();
            IOUtils.closeQuietly(bufferedWriter);
            IOUtils.closeQuietly(bufferedReader);
            return false;
        }
    }

    /**
     * Reports whether zip/ is empty after an upload hand-off. When entries remain, their names are
     * saved in POWER_LOG_PREFERENCE as CopyToAprNotSuccess_size plus one CopyToAprNotSuccess_<i>
     * entry per index, and false is returned. An error, such as list() returning null for a
     * missing folder, also yields false.
     */
    private static boolean checkCopyToAprSuccess(Context context) {
        try {
            File zipDir = new File(PwlConst.PATHNAME.APP_DIR + "zip/");
            int length = zipDir.list().length;
            StringBuilder sb = new StringBuilder();
            sb.append("checkCopyToAprSuccess zipFileCount = ");
            sb.append(length);
            Log.d(TAG, sb.toString());
            if (length == 0) {
                return true;
            }
            String[] fileNames = new String[length];
            int count = 0;
            for (File file : zipDir.listFiles()) {
                if (file.isFile() && file.getName() != null && !file.getName().equals("")) {
                    fileNames[count] = file.getName();
                    count++;
                }
            }
            SharedPreferences.Editor editor = context.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE).edit();
            editor.putInt("CopyToAprNotSuccess_size", fileNames.length);
            for (int i = 0; i < fileNames.length; i++) {
                if (PwlConst.DEBUG.DBG) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("checkCopyToAprSuccess ");
                    sb2.append(fileNames[i]);
                    Log.d(TAG, sb2.toString());
                }
                StringBuilder sb3 = new StringBuilder();
                sb3.append("CopyToAprNotSuccess_");
                sb3.append(i);
                editor.putString(sb3.toString(), fileNames[i]);
            }
            editor.commit();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Probes for the upload agent library: getUploadAgent throws NoClassDefFoundError when its
     * classes are absent at run time, and that is caught and turned into false. Callers check this
     * first, so a device without the library skips packing and upload instead of crashing.
     */
    public static boolean checkUploadAgentExist(Context context) {
        try {
            UploadAgent.getUploadAgent(context);
            return true;
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError exception");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decides whether a daily pack is due by comparing now with DAILY_PACKING_TIME, and when it
     * is, moves that stored time forward. The threshold 86390000 ms is one day less ten seconds
     * (86400000 - 10000), so a check that lands slightly early still counts. A negative
     * difference, from a clock set back, also counts as due. An unset time reads as 0, so the
     * first call always returns true.
     */
    private boolean checkUploadTimeUp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Calendar now = new GregorianCalendar();
        long packingTime = sharedPreferences.getLong("DAILY_PACKING_TIME", 0);
        long diffMillis = now.getTimeInMillis() - packingTime;
        StringBuilder sb = new StringBuilder();
        sb.append("MoveAlarm diffMillis: ");
        sb.append(diffMillis);
        sb.append("/");
        sb.append(86390000);
        Log.i(TAG, sb.toString());
        if (diffMillis > 86390000 || diffMillis < 0) {
            Calendar packing = new GregorianCalendar();
            packing.setTimeInMillis(packingTime);
            int dayOfYear = now.get(Calendar.DAY_OF_YEAR);
            int packingDayOfYear = packing.get(Calendar.DAY_OF_YEAR);
            Calendar newPacking = new GregorianCalendar();
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);
            ItemloggingManager itemloggingManager = ItemloggingManager.getInstance();
            // The logging control list is loaded from LoggingControl.xml on first use so that the
            // UploadTime item can be read.
            if (itemloggingManager.GetLoggingItemSize() == 0) {
                itemloggingManager.InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
            }
            // The upload time is stored as hour * 100 + minute
            int uploadTime = itemloggingManager.GetLoggingItemState("UploadTime");
            // Example: an UploadTime of 1530 gives hour 1530 / 100 = 15 and minute 1530 % 100 =
            // 30.
            int hour = uploadTime / 100;
            int minute = uploadTime % 100;
            if (PwlConst.DEBUG.DBG) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("MoveAlarm year: ");
                sb2.append(year);
                sb2.append(", month:");
                sb2.append(month + 1);
                sb2.append(", day:");
                sb2.append(day);
                Log.d(TAG, sb2.toString());
            }
            if (PwlConst.DEBUG.DBG) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("MoveAlarm diffDayOfYear:");
                sb3.append(dayOfYear - packingDayOfYear);
                Log.d(TAG, sb3.toString());
            }
            // When the last packing was on the previous calendar day, the new packing time is
            // today at the upload time. Any other gap uses yesterday's upload time from
            // PwlUtils.getYesterUploadMillis, and that includes a year change, where the
            // day-of-year difference goes negative.
            if ((dayOfYear - packingDayOfYear) <= 1 && (dayOfYear - packingDayOfYear) > 0) {
                newPacking.set(year, month, day, hour, minute, 0);
                editor.putLong("DAILY_PACKING_TIME", newPacking.getTimeInMillis());
                if (PwlConst.DEBUG.DBG) {
                    Log.d(TAG, "MoveAlarm DAILY_PACKING_TIME current");
                }
            } else {
                editor.putLong("DAILY_PACKING_TIME", PwlUtils.getYesterUploadMillis(hour, minute));
                if (PwlConst.DEBUG.DBG) {
                    Log.d(TAG, "MoveAlarm DAILY_PACKING_TIME last");
                }
            }
            // commit writes synchronously, so the new packing time is stored before true is
            // returned.
            editor.commit();
            return true;
        }
        return false;
    }

    /**
     * Copies one file into pmix/ as prefix + its name, but only when the name is one of the fixed
     * table and log names below or appears in the extra list. The folder is created on demand. Any
     * error is logged and swallowed, so a failed copy does not stop the caller's loop. Example:
     * with prefix 12345_ a matching file X.tbl becomes pmix/12345_X.tbl.
     */
    public static void copyFilesToPmix(File file, String prefix, List<String> list) {
        try {
            if (file.getName().equals(PwlConst.FILENAME.POWER_CALCULATOR_ABNORMAL_NAME) || file.getName().equals(PwlConst.FILENAME.POWER_CALCULATOR_TABLE) || file.getName().equals(PwlConst.FILENAME.APP_TABLE_NAME) || file.getName().equals(PwlConst.FILENAME.DATA_STATUS_NAME) || file.getName().equals(PwlConst.FILENAME.TOPAP_NAME) || file.getName().equals(PwlConst.FILENAME.DEVICE_STATUS_NAME) || file.getName().equals(PwlConst.FILENAME.TOPAPP_LIST) || file.getName().equals(PwlConst.FILENAME.TOPAPP_LIST_TABLE) || file.getName().equals(PwlConst.FILENAME.EVENT_NAME) || file.getName().equals(PwlConst.FILENAME.BATTERY_USAGE_NAME) || file.getName().equals(PwlConst.FILENAME.BOOT_DROP_NAME) || file.getName().equals(PwlConst.FILENAME.PID_STATUS_NAME) || file.getName().equals(PwlConst.FILENAME.PID_APP_TABLE_NAME) || file.getName().equals(PwlConst.FILENAME.WAKEUP_APP_INDEX_TABLE_NAME) || file.getName().equals(PwlConst.FILENAME.WAKELOCK_SCREEN_OFF) || file.getName().equals(PwlConst.FILENAME.ALL_TBL) || file.getName().equals(PwlConst.FILENAME.FORECE_STOP_PROCESS_DB_FILE_NAME) || file.getName().equals(PwlConst.FILENAME.FORECE_STOP_PROCESS_PM_DB_FILE_NAME) || file.getName().equals(PwlConst.FILENAME.PROCESS_MONITOR_DB_FILE_NAME) || file.getName().equals(PwlConst.FILENAME.MOTION_TIME_DB_FILE_NAME) || file.getName().equals(PwlConst.FILENAME.WHITE_LIST) || file.getName().equals(PwlConst.FILENAME.GPS_LOCATING_FILE_NAME) || file.getName().equals(PwlConst.FILENAME.GPS_LOCATING_TABLE_NAME) || file.getName().equals(PwlConst.FILENAME.DETAIL_ALARM) || file.getName().equals(PwlConst.FILENAME.STATSD_NAME) || file.getName().equals(PwlConst.FILENAME.ML_DB_FILE_NAME) || file.getName().equals(PwlConst.FILENAME.ML_APPUSAGE_FILE_NAME) || file.getName().equals(PwlConst.FILENAME.ML_ONEHOT_FILE_NAME)) {
                File pmixDir = new File(PwlConst.PATHNAME.APP_DIR + "pmix/");
                if (!pmixDir.exists()) {
                    Log.e(TAG, "copyFilesToPmix: /data/data/com.ralneza.PowerMonitor/pmix/ not exists!!");
                    pmixDir.mkdirs();
                }
                StringBuilder sb = new StringBuilder();
                sb.append(PwlConst.PATHNAME.APP_DIR + "pmix/");
                sb.append(prefix);
                sb.append(file.getName());
                PwlUtils.copy(file, new File(sb.toString()));
            } else if (list != null && list.contains(file.getName())) {
                File pmixDir = new File(PwlConst.PATHNAME.APP_DIR + "pmix/");
                if (!pmixDir.exists()) {
                    Log.e(TAG, "copyFilesToPmix: /data/data/com.ralneza.PowerMonitor/pmix/ not exists!!");
                    pmixDir.mkdirs();
                }
                StringBuilder sb = new StringBuilder();
                sb.append(PwlConst.PATHNAME.APP_DIR + "pmix/");
                sb.append(prefix);
                sb.append(file.getName());
                PwlUtils.copy(file, new File(sb.toString()));
            }
        } catch (Exception e) {
            Log.e(TAG, "copyFilesToPmix exception");
            e.printStackTrace();
        }
    }

    /**
     * Sorts the given array in place and returns that same array.
     */
    private static File[] getSortedFiles(File[] files) {
        // Sorts by the number after the last '_' of the base name, oldest first
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file, File file2) {
                long time;
                long time2;
                try {
                    String[] split = file.getName().split("\\.")[0].split("\\_");
                    time = Long.parseLong(split[split.length - 1]);
                    String[] split2 = file2.getName().split("\\.")[0].split("\\_");
                    time2 = Long.parseLong(split2[split2.length - 1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    time2 = 0;
                    time = 0;
                }
                return Long.compare(time, time2);
            }
        });
        if (PwlConst.DEBUG.DBG) {
            for (int i = 0; i < files.length; i++) {
                StringBuilder sb = new StringBuilder();
                sb.append("getSortedFiles: ");
                sb.append(files[i].getName());
                Log.d(TAG, sb.toString());
            }
        }
        return files;
    }

    /**
     * Trims zip/ until its total size is within the 2 MB limit, deleting files with the smallest
     * trailing number first, then returns every entry left in zip/. The folder is created if
     * missing, so the later listFiles call has a folder to read.
     */
    private static ArrayList<File> holdLogs(long recordTime) {
        int i = 0;
        File zipDir = new File(PwlConst.PATHNAME.APP_DIR + "zip/");
        if (!zipDir.exists()) {
            zipDir.mkdirs();
        }
        if (isFileSizeLimit()) {
            Log.i(TAG, "file folder size limit exceeded");
            // Delete the oldest files until the folder fits the limit again
            File[] sortedFiles = getSortedFiles(zipDir.listFiles());
            for (int j = 0; j < sortedFiles.length; j++) {
                try {
                    String name = sortedFiles[j].getName();
                    sortedFiles[j].delete();
                    StringBuilder sb = new StringBuilder();
                    sb.append("file delete: ");
                    sb.append(name);
                    Log.i(TAG, sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The size is measured again after each deletion, so deletion stops as soon as the
                // folder fits.
                if (!isFileSizeLimit()) {
                    break;
                }
            }
        }
        // Whatever remains after trimming is returned, in listFiles order rather than sorted.
        ArrayList<File> arrayList = new ArrayList<>();
        File[] listFiles = zipDir.listFiles();
        int length = listFiles.length;
        while (i < length) {
            File file = listFiles[i];
            arrayList.add(file);
            i++;
        }
        return arrayList;
    }

    /**
     * Returns true once the summed sizes of entries in zip/ exceed 2097152 bytes, which is 2 *
     * 1024 * 1024 or 2 MB. A missing, unreadable or empty folder is never over the limit. Summing
     * stops at the first file that pushes the total past the limit. Example: files of 1.5 MB and
     * 0.6 MB give 2.1 MB after the second file, so it returns true there.
     */
    private static boolean isFileSizeLimit() {
        File zipDir = new File(PwlConst.PATHNAME.APP_DIR + "zip/");
        int i = 0;
        if (!zipDir.exists()) {
            return false;
        }
        File[] listFiles = zipDir.listFiles();
        if (listFiles == null) {
            return false;
        }
        if (listFiles.length == 0) {
            return false;
        }
        int totalSize = 0;
        if (PwlConst.DEBUG.DBG) {
            StringBuilder sb = new StringBuilder();
            sb.append("isFileSizeLimit: ");
            sb.append(2);
            sb.append(" MB");
            Log.d(TAG, sb.toString());
        }
        while (true) {
            if (i >= listFiles.length) {
                break;
            }
            int length = totalSize + ((int) listFiles[i].length());
            if (PwlConst.DEBUG.DBG) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("file: ");
                sb2.append(listFiles[i].getName());
                sb2.append(", size: ");
                sb2.append(listFiles[i].length());
                sb2.append(", total size: ");
                sb2.append(length);
                Log.d(TAG, sb2.toString());
            }
            if (length > 2097152) {
                totalSize = length;
                break;
            }
            totalSize = length;
            i++;
        }
        return totalSize > 2097152;
    }

    /**
     * Gathers the logs and packs them into zip/<LAST_PC_TIME>.zip; uploadType decides what is
     * cleared and whether upload follows. Type 1 also clears settings and generator tables, drops
     * reduced files and applies the pack-frequency check. Types -1 and 3 hand the zip to
     * uploadToAprAgent. Types -1, 3 and 4 copy files instead of moving them and skip the pmix
     * copy, type 2 moves XML files, and type 5 clears the stored pack time. It returns early if
     * the agent library is missing or files/ is empty.
     */
    public static void packForUpload(Context context, String packTag, int uploadType) {
        StringBuilder sb = new StringBuilder();
        sb.append("packForUpload, uploadType = ");
        sb.append(uploadType);
        Log.i(TAG, sb.toString());
        if (!checkUploadAgentExist(context)) {
            Log.e(TAG, "packForUpload UploadAgent class not found.");
            return;
        }
        // The white list and, below, the charger logs, settings values and generator outputs are
        // written into files/ first, so the listing taken later includes them.
        new Doze(context).writeWhiteListToFile();
        try {
            // Charger logs are copied from a path under the program.root property (empty by
            // default) into files/, and only then is log.chargerlogger.clear set; a copy failure
            // skips setting it because both are in one try.
            FileUtils.copyDirectory(new File(System.getProperty("program.root", "") + "/data/logs/chargerlogger"), new File(PwlConst.PATHNAME.APP_DIR + "files/"));
            SystemProperties.set("log.chargerlogger.clear", "true");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SettingsGlobal settingsGlobal = new SettingsGlobal(context);
            settingsGlobal.writeValueToFile();
            // Type 1 clears the stored settings values once they have been written to file.
            if (uploadType == 1) {
                settingsGlobal.clearValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugMode debugMode = new DebugMode();
        // These generators run only when the power-saving package named here is installed. Their
        // database tables are cleared only for type 1, after every generator has written its file.
        if (PwlUtils.isPackageExist(context, "com.ralneza.powersaving.g3")) {
            new WakeupInfoLogGenerator(context).writeToFile();
            ForceStopProcessInfoLogGenerator forceStopProcessInfoLogGenerator = new ForceStopProcessInfoLogGenerator(context);
            forceStopProcessInfoLogGenerator.writeToFile();
            ForceStopProcessInfoLogGenerator_PM forceStopProcessInfoLogGenerator_PM = new ForceStopProcessInfoLogGenerator_PM(context);
            forceStopProcessInfoLogGenerator_PM.writeToFile();
            ProcessMonitorInfoLogGenerator processMonitorInfoLogGenerator = new ProcessMonitorInfoLogGenerator(context);
            processMonitorInfoLogGenerator.writeToFile();
            MotionTimeInfoLogGenerator motionTimeInfoLogGenerator = new MotionTimeInfoLogGenerator(context);
            motionTimeInfoLogGenerator.writeToFile();
            PsRestartTimeInfoLogGenerator psRestartTimeInfoLogGenerator = new PsRestartTimeInfoLogGenerator(context);
            psRestartTimeInfoLogGenerator.writeToFile();
            if (uploadType == 1) {
                forceStopProcessInfoLogGenerator.clearDBTable(context);
                forceStopProcessInfoLogGenerator_PM.clearDBTable(context);
                processMonitorInfoLogGenerator.clearDBTable(context);
                motionTimeInfoLogGenerator.clearDBTable(context);
                psRestartTimeInfoLogGenerator.clearDBTable(context);
            }
        }
        // The ML log is written only when the device ML package is installed, and its table is
        // cleared only for type 1.
        if (PwlUtils.isPackageExist(context, "com.ralneza.deviceml")) {
            MLInfoLogGenerator mLInfoLogGenerator = new MLInfoLogGenerator(context);
            mLInfoLogGenerator.writeToFile();
            if (uploadType == 1) {
                mLInfoLogGenerator.clearDBTable(context);
            }
        }
        String timeMinuteString = DeviceFiles.getTimeMinuteString();
        if (debugMode.getDebugMode() == 1) {
            // In debug mode 1 the pack reason file gets an entry of the form time,type| ; for
            // example, type 1 adds text like T,1| where T is the minute string.
            PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.PACK_REASON, false, String.format("%s,%s|", new Object[]{timeMinuteString, Integer.valueOf(uploadType)}));
        }
        // The logs/ folder is zipped into files/logs.zip before files/ is listed, so that archive
        // is packed with the rest.
        zipFiles(context, PwlConst.PATHNAME.APP_DIR + "logs/", PwlConst.PATHNAME.APP_DIR + "files/", "logs");
        if (PwlConst.DEBUG.DBG) {
            Log.d(TAG, "packForUpload checkBootDropTime");
        }
        // Boot-drop records dated in the future are removed before the file is copied for packing.
        checkBootDropTime(context);
        // The statsd log is dumped only in debug mode 1 and only for types 1 and 4; a failure is
        // logged and packing goes on.
        if (debugMode.getDebugMode() == 1 && (uploadType == 1 || uploadType == 4)) {
            try {
                if (PwlConst.DEBUG.DBG) {
                    Log.i(TAG, "StatsdRecord.getInstance().dumpStatsdLog()");
                }
                StatsdRecord.getInstance(context).dumpStatsdLog();
            } catch (Exception e) {
                Log.e(TAG, "dumpStatsdLog exception : ", e);
            }
        }
        File filesDir = new File(PwlConst.PATHNAME.APP_DIR + "files/");
        File tempDir = new File(PwlConst.PATHNAME.APP_DIR + "temp/");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        File[] listFiles = filesDir.listFiles();
        // An empty or unreadable files/ ends the pack without creating a zip.
        if (ArrayUtils.isEmpty(listFiles)) {
            Log.e(TAG, "fileList is empty, return.");
            return;
        }
        // SIM information is recorded for types -1 and 1 only. closeSilently in finally runs even
        // when construction or reading fails, and it receives null if the constructor throws.
        if (uploadType == -1 || uploadType == 1) {
            DataUsageInfoUtil dataUsageInfoUtil = null;
            try {
                dataUsageInfoUtil = new DataUsageInfoUtil(context);
                String simInfo = dataUsageInfoUtil.getSimInfo();
                if (PwlConst.DEBUG.DBG) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("simInfo = ");
                    sb2.append(simInfo);
                    Log.i(TAG, sb2.toString());
                }
                if (simInfo != null) {
                    EventRecord.getInstance().writeSimEventLog(simInfo);
                }
            } catch (Exception e) {
                Log.e(TAG, "record data usage info exception : ", e);
            } finally {
                PwlUtils.closeSilently(dataUsageInfoUtil);
            }
        }
        StringBuilder sb3 = new StringBuilder();
        sb3.append(timeMinuteString);
        sb3.append('(');
        sb3.append(packTag);
        sb3.append(')');
        // Example: a minute string T and tag daily give the header T(daily), so a file power.tbl
        // is copied to temp/T(daily)_power.tbl.
        String fileNameHeader = sb3.toString();
        if (PwlConst.DEBUG.DBG) {
            StringBuilder sb4 = new StringBuilder();
            sb4.append("fileNameHeader ");
            sb4.append(fileNameHeader);
            Log.d(TAG, sb4.toString());
        }
        long time = new Date().getTime();
        if (PwlConst.DEBUG.DBG) {
            StringBuilder sb5 = new StringBuilder();
            sb5.append("recordTime ");
            sb5.append(time);
            Log.d(TAG, sb5.toString());
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
        // LAST_PC_TIME names the zip and prefixes the pmix and ML copies; when it is unset the
        // current time is used instead.
        long lastPcTime = sharedPreferences.getLong("LAST_PC_TIME", time);
        DeviceML deviceML = new DeviceML(context);
        // When device ML is enabled, its files older than LAST_PC_TIME for this version are
        // removed before new ones are added.
        if (deviceML.isEnable()) {
            deviceML.deleteOverTimeFile(lastPcTime, PwlConst.PWL_VERSION);
        }
        // Files copied to the temp folder, packed into the upload zip
        File[] zipFileArr = null;
        // Files copied for the device ML folder
        File[] mlFileArr = null;
        try {
            ReduceInfo reduceInfo = new ReduceInfo(context);
            ReduceLog reduceLog = new ReduceLog();
            for (File file : listFiles) {
                if (!file.isFile()) {
                    continue;
                }
                // A file whose name contains '_' is deleted from files/ here, but the loop still
                // goes on with it; later steps only add a temp file to the zip if that file
                // exists.
                if (file.getName().contains(UNDERLINE)) {
                    file.delete();
                }
                // The pmix copy and the ML copy are made only for types other than -1, 3 and 4,
                // with LAST_PC_TIME followed by '_' as the name prefix.
                if (uploadType != -1 && uploadType != 3 && uploadType != 4) {
                    PwlUtils.checkPmixFiles(lastPcTime, PwlConst.PWL_VERSION);
                    StringBuilder sb6 = new StringBuilder();
                    sb6.append(String.valueOf(lastPcTime));
                    sb6.append(UNDERLINE);
                    String pmixPrefix = sb6.toString();
                    List arrayList = new ArrayList();
                    try {
                        // The extra names come from SettingsGlobal.listFiles; if that throws, the
                        // empty list stays and only the fixed names are copied.
                        arrayList = new SettingsGlobal(context).listFiles();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    copyFilesToPmix(file, pmixPrefix, arrayList);
                    if (deviceML.isEnable()) {
                        StringBuilder sb7 = new StringBuilder();
                        sb7.append(pmixPrefix);
                        sb7.append(file.getName());
                        // copyToMLFolderIfNeed returns null when no ML copy is made; each returned
                        // file is appended to mlFileArr so it can be zipped later.
                        File mlFile = deviceML.copyToMLFolderIfNeed(file, new File(sb7.toString()));
                        if (mlFile != null) {
                            mlFileArr = ArrayUtils.appendElement(File.class, mlFileArr, mlFile);
                        }
                    }
                }
                StringBuilder sb8 = new StringBuilder();
                sb8.append(PwlConst.PATHNAME.APP_DIR + "temp/");
                sb8.append(fileNameHeader);
                sb8.append(UNDERLINE);
                sb8.append(file.getName());
                File tempFile = new File(sb8.toString());
                String[] split = file.getName().split(SPLIT_DOT);
                // Example: power.tbl splits into power and tbl. A name with a further dot, such as
                // a.b.tbl, gives b as split[1] and is not treated as a table.
                if (split.length >= 2 && split[1].equals(FILEEXT_TBL)) {
                    PwlUtils.copy(file, tempFile);
                    // Tables carry their log version between '@' and the extension
                    String versionTag = file.getName().substring(file.getName().indexOf("@"), file.getName().length() - 4);
                    if (!versionTag.equals(PwlConst.LOG_VERSION_TAG)) {
                        // replaceAll reads versionTag as a regular expression. The renamed file
                        // stays in files/, while its temp copy keeps the old name.
                        String newName = file.getName().replaceAll(versionTag, PwlConst.LOG_VERSION_TAG);
                        if (PwlConst.DEBUG.DBG) {
                            StringBuilder sb9 = new StringBuilder();
                            sb9.append("reNameTbl: ");
                            sb9.append(newName);
                            Log.i(TAG, sb9.toString());
                        }
                        StringBuilder sb10 = new StringBuilder();
                        sb10.append(PwlConst.PATHNAME.APP_DIR + "files/");
                        sb10.append(newName);
                        file.renameTo(new File(sb10.toString()));
                    }
                } else if (split.length >= 2 && split[1].equals(FILEEXT_XML)) {
                    // Type 2 moves XML files into temp/, so they are no longer in files/
                    // afterwards; other types keep the original.
                    if (uploadType == 2) {
                        file.renameTo(tempFile);
                    } else {
                        PwlUtils.copy(file, tempFile);
                    }
                } else if (uploadType != -1 && uploadType != 3 && uploadType != 4) {
                    // Other files are moved out of files/ for the types that do not keep
                    // originals. A failed move is only logged and leaves tempFile absent, so that
                    // file is not zipped.
                    if (!file.renameTo(tempFile)) {
                        StringBuilder sb11 = new StringBuilder();
                        sb11.append("renameTo ");
                        sb11.append(fileNameHeader);
                        sb11.append(UNDERLINE);
                        sb11.append(file.getName());
                        sb11.append(" error.");
                        Log.e(TAG, sb11.toString());
                    }
                } else {
                    // Types -1, 3 and 4 copy instead, leaving files/ as it was.
                    PwlUtils.copy(file, tempFile);
                }
                // For type 1, files listed by ReduceInfo or ReduceLog have their temp copy
                // removed, so they are left out of the zip.
                if (uploadType == 1 && tempFile.exists() && reduceInfo.enable() && reduceInfo.contain(file)) {
                    reduceInfo.deleteFile(tempFile);
                    if (PwlConst.DEBUG.DBG) {
                        StringBuilder sb12 = new StringBuilder();
                        sb12.append("reduce info, delete ");
                        sb12.append(file.getName());
                        Log.i(TAG, sb12.toString());
                    }
                }
                if (uploadType == 1 && tempFile.exists() && reduceLog.enable() && reduceLog.contain(file.getName())) {
                    reduceLog.deleteFile(tempFile);
                    if (PwlConst.DEBUG.DBG) {
                        StringBuilder sb13 = new StringBuilder();
                        sb13.append("reduce log, delete ");
                        sb13.append(file.getName());
                        Log.i(TAG, sb13.toString());
                    }
                }
                // Only temp files that still exist go into the zip. zipFileArr grows by one
                // element per file and stays null if none qualify.
                if (tempFile.exists()) {
                    zipFileArr = ArrayUtils.appendElement(File.class, zipFileArr, tempFile);
                }
            }
            // finishAllOperators is inside the try, so an exception in the loop skips it.
            FileOperateManager.getFileOperateManager().finishAllOperators();
        } catch (Exception e) {
            Log.e(TAG, "finishAllOperators exception");
            e.printStackTrace();
        }
        // zipFile stays null if zipping fails, and deletePackFile below then receives null.
        File zipFile = null;
        try {
            File zipDir = new File(PwlConst.PATHNAME.APP_DIR + "zip/");
            if (!zipDir.exists()) {
                zipDir.mkdirs();
            }
            IUploadAgent uploadAgent = UploadAgent.getUploadAgent(context);
            StringBuilder sb14 = new StringBuilder();
            sb14.append(lastPcTime);
            sb14.append(".zip");
            // The zip is named <LAST_PC_TIME>.zip in zip/, so two packs with the same LAST_PC_TIME
            // target the same name.
            zipFile = uploadAgent.filesToZip(zipFileArr, PwlConst.PATHNAME.APP_DIR + "zip/", sb14.toString());
            if (deviceML.isEnable()) {
                // The ML copies are zipped under LAST_PC_TIME, then the loose copies are deleted
                // and device ML is notified.
                deviceML.zipFilesToMLFolder(mlFileArr, String.valueOf(lastPcTime));
                deviceML.deleteFiles(mlFileArr);
                deviceML.notifyDeviceMLIfNeed();
            }
            // Type -1 sends as an emergency, which skips the user-consent check in
            // uploadToAprAgent; type 3 sends normally. Other types only pack.
            if (uploadType == -1) {
                uploadToAprAgent(context, true);
            } else if (uploadType == 3) {
                uploadToAprAgent(context, false);
            }
        } catch (Exception e) {
            Log.e(TAG, "uploadAgent exception");
            e.printStackTrace();
        }
        try {
            PackFreq packFreq = new PackFreq(context);
            // For type 1 the pack-frequency check decides: if packing is allowed the pack time is
            // updated to now, otherwise the new zip is deleted again. Type 5 removes the stored
            // pack time.
            if (uploadType == 1) {
                if (packFreq.canPack()) {
                    packFreq.updatePackTimeToCurrent();
                } else {
                    packFreq.deletePackFile(zipFile);
                }
            } else if (uploadType == 5) {
                packFreq.removePackTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // temp/ holds only this run's copies, and it is cleared whether or not zipping succeeded.
        PwlUtils.deleteFiles(PwlConst.PATHNAME.APP_DIR + "temp/");
    }

    /**
     * Parses a 14-digit yyyyMMddHHmmss string into epoch milliseconds in the default time zone.
     * The month is reduced by one because Calendar months start at 0. Shorter input throws
     * StringIndexOutOfBoundsException and non-digits throw NumberFormatException, and both reach
     * the caller.
     */
    private static long parseDateToMs(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1, Integer.parseInt(date.substring(6, 8)), Integer.parseInt(date.substring(8, 10)), Integer.parseInt(date.substring(10, 12)), Integer.parseInt(date.substring(12)));
        long timeInMillis = calendar.getTimeInMillis();
        if (PwlConst.DEBUG.DBG) {
            StringBuilder sb = new StringBuilder();
            sb.append("parseDateToMs ");
            sb.append(timeInMillis);
            Log.d(TAG, sb.toString());
        }
        return timeInMillis;
    }

    /**
     * Reads the power calculator table in files/ and returns the times of its first and last lines
     * that contain a comma, each taken from the text before the first comma; other lines are
     * skipped. If the file is missing or a time does not parse, the values found so far are
     * returned, or {0, 0} when none were found. The reader is closed in finally on every path.
     */
    private static long[] parserLogTimeForMa() {
        // [0] is the time of the first record, [1] the time of the last one
        long[] logTime = {0, 0};
        BufferedReader bufferedReader = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(PwlConst.PATHNAME.APP_DIR + "files/");
            sb.append(PwlConst.FILENAME.POWER_CALCULATOR_TABLE);
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(sb.toString())));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    return logTime;
                }
                if (PwlConst.DEBUG.DBG) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("parsePowerCalculatorForMa original line: ");
                    sb2.append(readLine);
                    Log.d(TAG, sb2.toString());
                }
                if (readLine.contains(",")) {
                    if (logTime[0] == 0) {
                        logTime[0] = parseDateToMs(readLine.substring(0, readLine.indexOf(",")));
                    }
                    logTime[1] = parseDateToMs(readLine.substring(0, readLine.indexOf(",")));
                }
                if (PwlConst.DEBUG.DBG) {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(logTime[0]);
                    sb3.append(" -> ");
                    sb3.append(logTime[1]);
                    Log.d(TAG, sb3.toString());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parserLogTimeForMa exception");
            e.printStackTrace();
            return logTime;
        } finally {
            IOUtils.closeQuietly(bufferedReader);
        }
    }

    /**
     * Sums up the parsed power log as seven values and writes each with PwlUtils.writeToMaFile:
     * frequent alarms, the parse window, background-data apps, long wakelocks, high-consumption
     * apps, a battery-damage flag and thermal apps. PowerInfoProvider is cleared, given the start
     * time and initialised before the queries, and cleared again at the end. A package name is
     * added to a ';'-separated list only if the package is installed and the string does not
     * already contain it.
     */
    public static void parserPowlogForMa(Context context) {
        String alarmTask = "";
        String backgroundThroughput = "";
        String wakeLock = "";
        String highConsumption = "";
        // batteryDamage starts as "0" and becomes "1" if any battery case carries a fast-drop or
        // abnormal-temperature app.
        String batteryDamage = "0";
        String thermal = "";
        long[] logTime = parserLogTimeForMa();
        StringBuilder sb = new StringBuilder();
        sb.append(logTime[0]);
        sb.append(";");
        sb.append(logTime[1]);
        // Example: a start S and an end E give the parser_time value S;E.
        String parserTime = sb.toString();
        PowerInfoProvider.clear();
        PowerInfoProvider.setLogStartTime(logTime[0]);
        PowerInfoProvider.initPcInfo();
        PowerInfoProvider.initNetworkInfo();
        PowerInfoProvider.initBatteryUsage2();
        PowerInfoProvider.initAbnormalInfo();
        HashMap alarmInfo = PowerInfoProvider.getAlarmInfo(logTime[0], logTime[1]);
        if (alarmInfo != null) {
            try {
                if (PwlConst.DEBUG.DBG) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("parserPowlogForMa allAlarmInfo size = ");
                    sb2.append(alarmInfo.size());
                    Log.i(TAG, sb2.toString());
                }
                Iterator iterator = alarmInfo.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    LogProfile.WakeUpInfo wakeUpInfo = (LogProfile.WakeUpInfo) entry.getValue();
                    if (PwlConst.DEBUG.DBG) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("allAlarmInfo: ");
                        sb2.append(wakeUpInfo.getName());
                        sb2.append(" => ");
                        sb2.append(wakeUpInfo.getCount());
                        Log.i(TAG, sb2.toString());
                    }
                    if (wakeUpInfo.getCount() < 24) {
                        // The loop ends at the first entry whose count is below 24; entries after
                        // it in the map's iteration order are not added.
                        break;
                    }
                    // Entries are written as name,count and separated by ';'
                    if (!alarmTask.isEmpty()) {
                        alarmTask = alarmTask + ";";
                    }
                    // Example: entries a with count 30 and b with count 25, in that order, give
                    // a,30;b,25.
                    alarmTask = alarmTask + wakeUpInfo.getName();
                    alarmTask = alarmTask + ",";
                    alarmTask = alarmTask + wakeUpInfo.getCount();
                }
            } catch (Exception e) {
                Log.e(TAG, "parserPowlogForMa allAlarmInfo exception");
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "parserPowlogForMa allAlarmInfo is null");
        }
        List allCount = PowerInfoProvider.getAllCount(logTime[0], logTime[1]);
        if (allCount != null) {
            try {
                Iterator iterator = allCount.iterator();
                while (iterator.hasNext()) {
                    LogProfile.AbnormalInfo info = (LogProfile.AbnormalInfo) iterator.next();
                    // Only records whose error is NORMAL are read; records with any other error
                    // value are skipped.
                    if (info.getError() != LogConst.ERROR.NORMAL) {
                        continue;
                    }
                    String caseType = info.getCaseType();
                    if (PwlConst.DEBUG.DBG) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("allAbnormalInfoList caseType = ");
                        sb2.append(caseType);
                        Log.i(TAG, sb2.toString());
                    }
                    // Warning cases feed both the wakelock list and the background-throughput
                    // list.
                    if (caseType != null && caseType.equals("warning")) {
                        List<Object> wakelockList = new ArrayList<>(0);
                        // Only the first element of the user wakelock set is checked.
                        wakelockList.addAll(info.getUserWakelockTimeSet());
                        if (wakelockList.size() > 0) {
                            LogProfile.WakelockInfo wakelockInfo = (LogProfile.WakelockInfo) wakelockList.get(0);
                            // Only wakelocks held for at least ten minutes are reported
                            if (wakelockInfo != null && wakelockInfo.getValue().longValue() >= 600000L) {
                                String name = wakelockInfo.getName();
                                if (name != null && PwlUtils.isPackageExist(context, name) && !wakeLock.contains(name)) {
                                    if (!wakeLock.isEmpty()) {
                                        wakeLock = wakeLock + ";";
                                    }
                                    wakeLock = wakeLock + name;
                                }
                            }
                        }
                        HashMap networkInfoList = info.getNetworkInfoList();
                        try {
                            if (networkInfoList != null) {
                                if (PwlConst.DEBUG.DBG) {
                                    StringBuilder sb2 = new StringBuilder();
                                    sb2.append("parserPowlogForMa bgThroughputInfo size = ");
                                    sb2.append(networkInfoList.size());
                                    Log.i(TAG, sb2.toString());
                                }
                                Iterator networkIterator = networkInfoList.entrySet().iterator();
                                while (networkIterator.hasNext()) {
                                    Map.Entry entry = (Map.Entry) networkIterator.next();
                                    StringBuilder sb2 = new StringBuilder();
                                    sb2.append("");
                                    sb2.append(entry.getKey());
                                    // The map key is turned into a string by concatenation, so a
                                    // null key becomes the text null and packageName itself is
                                    // never null here.
                                    String packageName = sb2.toString();
                                    if (PwlConst.DEBUG.DBG) {
                                        StringBuilder sb3 = new StringBuilder();
                                        sb3.append("bgThroughputInfo: ");
                                        sb3.append(packageName);
                                        Log.i(TAG, sb3.toString());
                                    }
                                    if (packageName != null && PwlUtils.isPackageExist(context, packageName) && !backgroundThroughput.contains(packageName)) {
                                        if (!backgroundThroughput.isEmpty()) {
                                            backgroundThroughput = backgroundThroughput + ";";
                                        }
                                        backgroundThroughput = backgroundThroughput + packageName;
                                    }
                                }
                            } else {
                                Log.d(TAG, "parserPowlogForMa bgThroughputInfo is null");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "parserPowlogForMa bgThroughputInfo exception");
                            e.printStackTrace();
                        }
                    } else if (caseType != null && caseType.equals("abnormal")) {
                        LogProfile.AdvAppInfo powerKiller = info.getPowerKiller();
                        if (powerKiller != null) {
                            String name = powerKiller.getName();
                            if (name != null && PwlUtils.isPackageExist(context, name) && !highConsumption.contains(name)) {
                                if (!highConsumption.isEmpty()) {
                                    highConsumption = highConsumption + ";";
                                }
                                highConsumption = highConsumption + name;
                            }
                        }
                    } else if (caseType != null && caseType.equals("thermal")) {
                        LogProfile.AdvAppInfo powerKiller = info.getPowerKiller();
                        if (powerKiller != null) {
                            String name = powerKiller.getName();
                            if (name != null && PwlUtils.isPackageExist(context, name) && !thermal.contains(name)) {
                                if (!thermal.isEmpty()) {
                                    thermal = thermal + ";";
                                }
                                thermal = thermal + name;
                            }
                        }
                    } else if (caseType != null && caseType.equals("battery")) {
                        LogProfile.AppInfo fastDropAppInfo = info.getFastDropAppInfo();
                        LogProfile.AppInfo abnTempAppInfo = info.getAbnTempAppInfo();
                        if (fastDropAppInfo != null || abnTempAppInfo != null) {
                            batteryDamage = "1";
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "parserPowlogForMa allAbnormalInfoList exception");
                e.printStackTrace();
            }
        }
        if (PwlConst.DEBUG.DBG) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("res_alarmtask_times: ");
            sb2.append(alarmTask);
            Log.d(TAG, sb2.toString());
            StringBuilder sb3 = new StringBuilder();
            sb3.append("res_parser_time: ");
            sb3.append(parserTime);
            Log.d(TAG, sb3.toString());
            StringBuilder sb4 = new StringBuilder();
            sb4.append("res_background_throughput: ");
            sb4.append(backgroundThroughput);
            Log.d(TAG, sb4.toString());
            StringBuilder sb5 = new StringBuilder();
            sb5.append("res_wake_lock_time: ");
            sb5.append(wakeLock);
            Log.d(TAG, sb5.toString());
            StringBuilder sb6 = new StringBuilder();
            sb6.append("res_high_consumption: ");
            sb6.append(highConsumption);
            Log.d(TAG, sb6.toString());
            StringBuilder sb7 = new StringBuilder();
            sb7.append("res_battery_damage: ");
            sb7.append(batteryDamage);
            Log.d(TAG, sb7.toString());
            StringBuilder sb8 = new StringBuilder();
            sb8.append("res_thermal: ");
            sb8.append(thermal);
            Log.d(TAG, sb8.toString());
        }
        try {
            // All seven values are written in this order inside one try, so a failure stops the
            // writes after it.
            PwlUtils.writeToMaFile("high_alarmtask", alarmTask);
            PwlUtils.writeToMaFile("parser_time", parserTime);
            PwlUtils.writeToMaFile("unsuspend_data", backgroundThroughput);
            PwlUtils.writeToMaFile("wake_lock", wakeLock);
            PwlUtils.writeToMaFile("high_consump", highConsumption);
            PwlUtils.writeToMaFile("battery_damage", batteryDamage);
            PwlUtils.writeToMaFile("thermal_app", thermal);
        } catch (Exception e) {
            Log.e(TAG, "parserPowlogForMa writeToMaFile exception");
            e.printStackTrace();
        }
        PowerInfoProvider.clear();
    }

    /**
     * Saves nextUploadTime as NEXT_UPLOAD_TIME and sets a one-shot RTC_WAKEUP alarm for it that
     * sends the alarm-collector action back to this receiver. A value of 0 means no time is known,
     * so a random time tomorrow is chosen and its hour and minute are stored. Preferences are
     * committed on the calling thread; the AlarmManager call runs on a new thread, where errors
     * are only logged.
     */
    private void setUploadAlarm(final Context context, long nextUploadTime) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE).edit();
            Calendar calendar = Calendar.getInstance();
            if (nextUploadTime == 0) {
                // No time known yet: pick a random time of day for tomorrow
                int hour = (int) ((Math.random() * 22.0d) + 1.0d);
                int minute = (int) (Math.random() * 60.0d);
                int second = (int) (Math.random() * 60.0d);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, second);
                // calendar starts at now, so the set fields give that time today, and adding
                // MSOFDAY moves it to tomorrow whether or not that time of day has already passed.
                nextUploadTime = calendar.getTimeInMillis() + MSOFDAY;
                editor.putInt("UPLOAD_HOUR", hour);
                editor.putInt("UPLOAD_MINUTE", minute);
                if (PwlConst.DEBUG.DBG) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("setUploadAlarm ");
                    sb.append(hour);
                    sb.append(":");
                    sb.append(minute);
                    Log.d(TAG, sb.toString());
                }
            }
            if (PwlConst.DEBUG.DBG) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("setUploadAlarm ");
                sb2.append(nextUploadTime);
                Log.d(TAG, sb2.toString());
            }
            editor.putLong("NEXT_UPLOAD_TIME", nextUploadTime);
            editor.commit();
            // Copied into a final local because the anonymous thread can only capture effectively
            // final values, and nextUploadTime was reassigned above.
            final long alarmTime = nextUploadTime;
            new Thread() {
                @Override
                public void run() {
                    try {
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
                        Intent intent = new Intent(context, DailyCollector.class);
                        intent.setAction("fihtdc.intent.action.powerlog.ALARMCOLLECTORNOTIFY");
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one
                        // PendingIntent, so each call replaces the previous alarm.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    } catch (Exception e) {
                        Log.e(DailyCollector.TAG, "AlarmManager Thread exception");
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e(TAG, "UploadCheckService onStartCommand exception");
            e.printStackTrace();
        }
    }

    /**
     * Trims zip/ to its size limit and, if any zips remain, passes them all to the upload agent
     * under the PWM label. The hand-off happens only when the named upload service package is
     * installed; an emergency always goes through, a normal upload only with the user's consent.
     * Returns true whenever zips were found and no exception occurred, even if no hand-off was
     * made, and false when the agent library is missing.
     */
    public static boolean uploadToAprAgent(Context context, boolean emergency) {
        if (!checkUploadAgentExist(context)) {
            Log.e(TAG, "uploadToAprAgent UploadAgent class not found.");
            return false;
        }
        boolean uploaded = false;
        long time = new Date().getTime();
        if (PwlConst.DEBUG.DBG) {
            StringBuilder sb = new StringBuilder();
            sb.append("uploadToAprAgent recordTime ");
            sb.append(time);
            Log.d(TAG, sb.toString());
        }
        try {
            ArrayList<File> arrayList = holdLogs(time);
            if (arrayList.size() > 0) {
                IUploadAgent uploadAgent = UploadAgent.getUploadAgent(context);
                File[] files = new File[arrayList.size()];
                arrayList.toArray(files);
                boolean isUserAgreeUpload = uploadAgent.isUserAgreeUpload();
                boolean isPackageExist = PwlUtils.isPackageExist(context, "com.ralneza.AprUploadService");
                StringBuilder sb2 = new StringBuilder();
                sb2.append("isAprExist: ");
                sb2.append(isPackageExist);
                sb2.append(",agreeUpload: ");
                sb2.append(isUserAgreeUpload);
                sb2.append(",emergencyUpload: ");
                sb2.append(emergency);
                Log.i(TAG, sb2.toString());
                if (isPackageExist) {
                    if (emergency) {
                        // The emergency call passes an extra true argument to startAgentUpload;
                        // both calls use UploadAgentService as the service class.
                        uploadAgent.startAgentUpload(context, UploadAgentService.class, files, AGENTLABEL, true, true);
                    } else if (isUserAgreeUpload) {
                        uploadAgent.startAgentUpload(context, UploadAgentService.class, files, AGENTLABEL, true);
                    }
                }
                StringBuilder sb3 = new StringBuilder();
                sb3.append("uploadToAprAgent finished ");
                // checkCopyToAprSuccess is called here for its log text and for saving the names
                // still in zip/ to preferences.
                sb3.append(checkCopyToAprSuccess(context));
                Log.i(TAG, sb3.toString());
                uploaded = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "uploadToAprAgent exception");
            e.printStackTrace();
        }
        return uploaded;
    }

    /**
     * Zips every entry of srcPath into destPath/zipName.zip with the upload agent. Nothing is
     * written if srcPath is missing, unreadable or empty. It does not check for the agent library
     * first, so a missing library reaches the caller as NoClassDefFoundError.
     */
    public static void zipFiles(Context context, String srcPath, String destPath, String zipName) {
        File file = new File(srcPath);
        if (!file.exists()) {
            return;
        }
        File[] listFiles = file.listFiles();
        if (listFiles != null && listFiles.length != 0) {
            IUploadAgent uploadAgent = UploadAgent.getUploadAgent(context);
            StringBuilder sb = new StringBuilder();
            sb.append(zipName);
            sb.append(".zip");
            uploadAgent.filesToZip(listFiles, destPath, sb.toString());
        }
    }

    /**
     * Dispatches on the intent action, and an unmatched action does nothing. Collector-notify
     * starts a run and sets isUploading. Final-upload continues that run only while isUploading is
     * set. Alarm-collector and TIME_SET re-plan the upload alarm and may upload, and
     * boot-correction rewrites the boot-drop log.
     */
    public void onReceive(final Context context, Intent intent) {
        Intent logServiceIntent = new Intent(context, LogService.class);
        boolean needStart = false;
        final SharedPreferences sharedPreferences = context.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        if (intent.getAction().equals("fihtdc.intent.action.powerlog.COLLECTORNOTIFY")) {
            StringBuilder sb = new StringBuilder();
            sb.append(DeviceFiles.getTimeMinuteString());
            sb.append(",r,DayCL");
            // Example: the debug log gets the current minute string followed by ,r,DayCL.
            PwlUtils.writeDebugLog(sb.toString());
            if (PwlConst.DEBUG.DBG) {
                Log.d(TAG, "COLLECTOR_NOTIFY received and set delay alarm");
            }
            isclearLog = false;
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("PD_CLEAR_LOG")) {
                isclearLog = extras.getBoolean("PD_CLEAR_LOG", false);
                StringBuilder sb2 = new StringBuilder();
                sb2.append("isclearLog ");
                sb2.append(isclearLog);
                Log.e(TAG, sb2.toString());
            }
            StringBuilder sb3 = new StringBuilder();
            sb3.append("isUploading: ");
            sb3.append(isUploading);
            Log.i(TAG, sb3.toString());
            // A second notify while a run is in progress is ignored; otherwise the flag is set
            // before any further check, so broadcasts arriving later see it.
            if (isUploading) {
                return;
            }
            isUploading = true;
            // When the time_change preference is set, the daily time check is skipped and the run
            // goes ahead. Otherwise the run stops unless a day has passed or PD_CLEAR_LOG asked
            // for a clear.
            if (!sharedPreferences.getBoolean("time_change", false)) {
                boolean checkUploadTimeUp = checkUploadTimeUp(context);
                StringBuilder sb4 = new StringBuilder();
                sb4.append("uTU,");
                sb4.append(checkUploadTimeUp ? "T" : "F");
                PwlUtils.writeDebugLog(sb4.toString());
                if (!checkUploadTimeUp && !isclearLog) {
                    isUploading = false;
                    Log.i(TAG, "Upload Time Up return");
                    return;
                }
            }
            // SERVICE_LOCKED is committed before either path below continues.
            editor.putBoolean("SERVICE_LOCKED", true);
            editor.commit();
            // When LogService is not running, the final-upload broadcast is sent straight away
            // instead of starting UploadCheckService.
            if (LogService.getStatusLogServiceInstance() == null) {
                if (PwlConst.DEBUG.DBG) {
                    Log.d(TAG, "service is stop");
                }
                Intent finalUploadIntent = new Intent(context, DailyCollector.class);
                finalUploadIntent.setAction("fihtdc.intent.action.powerlog.PWLFINALUPLOADNOTIFY");
                context.sendBroadcast(finalUploadIntent);
                return;
            }
            Intent uploadCheckIntent = new Intent(context, UploadCheckService.class);
            if (UploadCheckService.getStatusUploadCheckServiceInstance() == null) {
                if (PwlConst.DEBUG.DBG) {
                    Log.d(TAG, "Start UploadCheckService");
                }
                context.startService(uploadCheckIntent);
            } else {
                if (PwlConst.DEBUG.DBG) {
                    Log.d(TAG, "re-Start UploadCheckService");
                }
                // A running UploadCheckService is stopped and started again, so it receives a
                // fresh start instead of carrying on.
                context.stopService(uploadCheckIntent);
                context.startService(uploadCheckIntent);
            }
            Log.i(TAG, "stopService");
            // LogService is stopped last, after UploadCheckService has been asked to start.
            context.stopService(logServiceIntent);
        } else if (intent.getAction().equals("fihtdc.intent.action.powerlog.PWLFINALUPLOADNOTIFY") && isUploading) {
            if (PwlConst.DEBUG.DBG) {
                Log.d(TAG, "PWL_FINAL_UPLOAD_NOTIFY received");
            }
            // need_start is true only when this extra (default true) is set, LogService is not
            // running and the PowerLog logging item is on.
            boolean booleanExtra = intent.getBooleanExtra("fihtdc.intent.action.powerlog.PWLFINALUPLOADNOTIFY", true);
            if (booleanExtra && LogService.getStatusLogServiceInstance() == null && PwlUtils.getLoggingItem("PowerLog")) {
                needStart = true;
            }
            Intent serviceIntent = new Intent(context, DailyCollectorService.class);
            serviceIntent.putExtra("clear_log", isclearLog);
            serviceIntent.putExtra("need_start", needStart);
            // DailyCollectorService receives the saved clear flag and need_start, and
            // startWakefulService holds a wake lock for this start.
            startWakefulService(context, serviceIntent);
        } else if (intent.getAction().equals("fihtdc.intent.action.powerlog.ALARMCOLLECTORNOTIFY") || intent.getAction().equals("android.intent.action.TIME_SET")) {
            Log.i(TAG, "ALARM_UPLOAD_NOTIFY || ACTION_TIME_CHANGED");
            try {
                // Cancels the PendingIntent built from the received intent with request code 0,
                // the same code setUploadAlarm uses, so a pending alarm that matches it is dropped
                // before a new one is set.
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).cancel();
            } catch (Exception e) {
                StringBuilder sb5 = new StringBuilder();
                sb5.append("PendingIntent not canceled. ");
                sb5.append(e.toString());
                Log.e(TAG, sb5.toString());
            }
            // nextUploadTime is 0 when no alarm has been planned yet.
            long nextUploadTime = sharedPreferences.getLong("NEXT_UPLOAD_TIME", 0);
            // On boot the stored NEXT_UPLOAD_TIME is armed again unchanged, or a random time
            // tomorrow is picked when none is stored; no upload happens here.
            if (intent.getBooleanExtra("BOOT", false)) {
                setUploadAlarm(context, nextUploadTime);
            } else {
                Calendar calendar = new GregorianCalendar();
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                final long timeInMillis = calendar.getTimeInMillis();
                long lastUploadTime = sharedPreferences.getLong("LAST_UPLOAD_TIME", 0);
                // On a first run, now is stored as the last upload time, so diffMillis is 0 and
                // the upload branch below is taken.
                if (lastUploadTime == 0) {
                    lastUploadTime = timeInMillis;
                    editor.putLong("LAST_UPLOAD_TIME", lastUploadTime);
                    editor.commit();
                }
                calendar.setTimeInMillis(lastUploadTime);
                int lastDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                long diffMillis = timeInMillis - lastUploadTime;
                if (PwlConst.DEBUG.DBG) {
                    StringBuilder sb6 = new StringBuilder();
                    sb6.append("hourOfDay: ");
                    sb6.append(hourOfDay);
                    Log.d(TAG, sb6.toString());
                    StringBuilder sb7 = new StringBuilder();
                    sb7.append("diffMillis: ");
                    sb7.append(diffMillis);
                    Log.d(TAG, sb7.toString());
                    StringBuilder sb8 = new StringBuilder();
                    sb8.append("diffDays: ");
                    sb8.append(dayOfYear - lastDayOfYear);
                    Log.d(TAG, sb8.toString());
                }
                long newAlarmTime;
                // The alarm is kept when all of these hold: time has passed since the last upload
                // (or the clock moved back within the same day), the planned time is still ahead,
                // and the last upload was today or yesterday by day of year. Otherwise an upload
                // runs and a new random time is chosen.
                if (diffMillis != 0 && (diffMillis >= 0 || lastDayOfYear == dayOfYear) && timeInMillis < nextUploadTime && dayOfYear - lastDayOfYear < 2) {
                    // The planned upload is still ahead: keep it if it lies within two days
                    long remaining = nextUploadTime - timeInMillis;
                    // Example: 30 hours ahead is 108000000 ms, under 172800000 (two days), so the
                    // same time is armed again. Three days ahead falls through to a random time
                    // tomorrow without uploading.
                    if (remaining > 0 && remaining < 172800000) {
                        setUploadAlarm(context, nextUploadTime);
                        return;
                    }
                    newAlarmTime = 0;
                } else {
                    newAlarmTime = 0;
                    // The upload runs off the main thread on AsyncTask's serial executor.
                    // LAST_UPLOAD_TIME becomes the time this broadcast was handled only when
                    // uploadToAprAgent returns true, and onPostExecute only logs it.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            if (DailyCollector.uploadToAprAgent(context, false)) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("uploaded to APR agent at ");
                                sb.append(DeviceFiles.getTimeLong());
                                Log.i(DailyCollector.TAG, sb.toString());
                                editor.putLong("LAST_UPLOAD_TIME", timeInMillis);
                                editor.commit();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("last upload time: ");
                            sb.append(sharedPreferences.getLong("LAST_UPLOAD_TIME", 0));
                            Log.i(DailyCollector.TAG, sb.toString());
                        }
                    }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                }
                // Reached both after the upload task is queued and when the stored alarm is too
                // far off; 0 makes setUploadAlarm pick a random time tomorrow, possibly while the
                // task is still running.
                setUploadAlarm(context, newAlarmTime);
            }
        } else if (intent.getAction().equals("fihtdc.intent.action.powerlog.BOOT_CORRECTION")) {
            Log.i(TAG, "receive BOOT_CORRECTION");
            // On failure the temp file left by the interrupted rewrite is deleted; the original
            // boot-drop log has not been replaced.
            if (!checkBootDropTime(context)) {
                try {
                    File file = new File(PwlConst.PATHNAME.APP_DIR + "files/BootDropTempFile.log");
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
