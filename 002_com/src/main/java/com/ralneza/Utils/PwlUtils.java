/*
 * Static helpers for a power-logging app: file reading, copying, deleting and zipping under the
 * app's data directory; device and platform checks read from system properties, system services
 * and sysfs; package, UID and process lookups; settings stored through Settings.System and a
 * content provider; and scheduling of the daily collect alarm. Many methods consult the
 * ItemloggingManager singleton, which getLoggingItemInt loads from LoggingControl.xml the first
 * time its list is empty, so item lookups work without a separate init call. File writes and reads
 * go through FileOperator instances from FileOperateManager, and the helpers that use them call
 * finishWriteFile or finishReadFile after their writes and reads. Shared static state includes
 * defaultUIDmap, filled by initDefaultUIDmap and read by getKeyByUid; a 512-byte buffer reused by
 * readFile; and the cached version code and name of the app itself.
 */
package com.ralneza.Utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.provider.Settings.Global;
import android.provider.Settings.Secure;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.widget.Toast;

import com.ralneza.PowerMonitor.DailyCollector;
import com.ralneza.PowerMonitor.DeviceFiles;
import com.ralneza.PowerMonitor.FloatViewService;
import com.ralneza.PowerMonitor.LogService;
import com.ralneza.PowerMonitor.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PwlUtils {
    private static final String TAG = "PowerLog.PwlUtils";
    private static final String UNDERLINE = "_";
    /**
     * These patterns are passed to String.split, which takes a regex, so the underscore, dot and
     * dollar are escaped; an unescaped dot would match every character and split a name into
     * nothing useful.
     */
    private static final String SPLIT_UNDERLINE = "\\_";
    private static final String SPLIT_DOT = "\\.";
    private static final String SPLIT_DOLLAR = "\\$";
    private static final String FILEEXT_TBL = "tbl";
    private static final String FILEEXT_XML = "xml";
    /**
     * Empty until initDefaultUIDmap runs; getKeyByUid treats any UID found here as a built-in name
     * that gets no version suffix.
     */
    public static SparseArray<String> defaultUIDmap = new SparseArray<String>();
    /**
     * 1000*60*60*24 = 86,400,000 ms, which is computed in int arithmetic and still fits before
     * widening to long.
     */
    private static final long MSOFDAY = 1000 * 60 * 60 * 24;
    /**
     * Both caches hold "not loaded yet" values (-1 and the empty string), so getPMVersionCode and
     * getPMVersionName query the package manager again until a real value is stored.
     */
    private static int mPMVersionCode = -1;
    private static String mPMVersionName = "";

    /**
     * File names are read as "<creation millis>_...@<version>.<ext>". A file is removed when it is
     * at least PmixKeepDay days old, or when its version differs from pmixVersion. For example,
     * with a three-day setting, a file created exactly 259,200,000 ms before time is deleted.
     */
    public static void checkPmixFiles(long time, int pmixVersion) {
        File pmixDir = new File(PwlConst.PATHNAME.APP_DIR + "pmix/");
        if (!pmixDir.exists()) {
            pmixDir.mkdirs();
        }

        File[] files = pmixDir.listFiles();
        for (File pmixFile : files) {
            if (PwlConst.DEBUG.DBG)
                Log.d(TAG, "pmixFile: " + pmixFile.getName());
            try {
                // The time is the text before the first underscore and the version is the text
                // between the first "@" and the first "."; a name with no "@" gives an index of 0,
                // so the version part starts at the name's beginning and parseInt fails.
                String timeStr = pmixFile.getName().substring(0, pmixFile.getName().indexOf(UNDERLINE));
                String vesionStr = pmixFile.getName().substring(pmixFile.getName().indexOf("@") + 1,
                        pmixFile.getName().indexOf("."));

                long createTime = Long.parseLong(timeStr);
                int version = Integer.parseInt(vesionStr);
                int keepDays = 0;
                if (getLoggingItemInt("PmixKeepDay") != -1) {
                    keepDays = getLoggingItemInt("PmixKeepDay");
                }

                if (time - createTime >= MSOFDAY * getLoggingItemInt("PmixKeepDay")) {
                    pmixFile.delete();
                } else if (pmixVersion != version) {
                    pmixFile.delete();
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "checkPmixFiles NumberFormatException");
                e.printStackTrace();
                pmixFile.delete();
            } catch (Exception e) {
                Log.e(TAG, "exception checkPmixFiles");
                e.printStackTrace();
            }
        }

    }

    /**
     * A null argument is ignored and a failing close is only printed, so this can sit in a finally
     * block even after the stream was closed once already.
     */
    public static void closeSilently(AutoCloseable autocloseable) {
        if (autocloseable == null) {
            return;
        }

        try {
            autocloseable.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads up to size bytes, then returns only the bytes before the first stopCh. For example, a
     * file holding "42\n7" with size 16 and stopCh '\n' gives the two bytes '4','2'. An empty file
     * returns null, and a file without stopCh returns everything read.
     */
    public static byte[] getBytesFromFile(File file, int size, char stopCh) throws IOException {
        byte[] bytes = new byte[size];

        InputStream inputStream = new FileInputStream(file);
        int offset = 0;
        int numRead = 0;

        try {
            // read may return fewer bytes than asked, so the loop keeps filling from offset until
            // the buffer is full or read reports end of file with -1.
            while (offset < bytes.length
                    && (numRead = inputStream.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
        } finally {
            inputStream.close();
        }

        if (offset > 0) {
            int i = 0;

            for (i = 0; i < offset; i++) {
                if (bytes[i] == stopCh) {
                    break;
                }
            }

            return Arrays.copyOfRange(bytes, 0, i);
        }

        return null;
    }

    /**
     * Returns the text before the first stopCh from a single read of at most 512 bytes, decoded
     * with the platform default charset. It returns null for a null, missing or unreadable path,
     * an empty file or an I/O error. Longer files give only what that first read returned.
     */
    public static String readFile(String file, char stopCh) {
        if (!canReadFile(file)) {
            return null;
        }

        FileInputStream is = null;

        try {
            is = new FileInputStream(file);
            // mBuffer is a class-wide array reused on every call, and the String is built from it
            // before returning.
            int readLen = is.read(mBuffer);
            is.close();
            if (readLen > 0) {
                int i = 0;
                for (; i < readLen; i++) {
                    if (mBuffer[i] == stopCh) {
                        break;
                    }
                }

                return new String(mBuffer, 0, i);
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
            is = null;
        }

        return null;
    }

    /**
     * Copies in 1 KB chunks until read returns zero or less. A failure is only printed, so dst can
     * be left partial or empty; copyFileFromSystem compares lengths afterwards to catch that.
     */
    public static void copy(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeSilently(in);
            closeSilently(out);
        }

    }

    /**
     * Depth-first: children are removed before their directory, because File.delete does not
     * remove a directory that still has entries. Each path is logged at error level before it is
     * deleted.
     */
    public static void deleteFileRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteFileRecursive(child);
                }
            }
            Log.e(TAG, "delete: " + fileOrDirectory.getPath());

            fileOrDirectory.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only plain files directly inside the directory; subdirectories and their contents
     * stay. A missing directory is a no-op.
     */
    public static void deleteFiles(String locationStr) {
        File file = new File(locationStr);
        try {
            if (!file.exists())
                return;
            File[] listFile = file.listFiles();
            for (File fl : listFile) {
                if (fl.isFile()) {
                    fl.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The decision uses the second dot-separated part of each name. "xml" files are deleted only
     * when removeRPTFiles is set or they are empty, "tbl" files are always kept, and every other
     * name, including one without a dot, is deleted. For example, "a.b.xml" has "b" as its second
     * part and is deleted.
     */
    public static void deletePwlFiles(boolean removeRPTFiles) {
        File file = new File(PwlConst.PATHNAME.APP_DIR + "files/");
        try {
            if (!file.exists())
                return;
            File[] listFile = file.listFiles();
            for (File fl : listFile) {
                String[] tmpStr = fl.getName().split(SPLIT_DOT);
                if (tmpStr.length >= 2 && tmpStr[1].equals(FILEEXT_XML)) {
                    if (removeRPTFiles || fl.length() == 0) {
                        fl.delete();
                    }
                } else if (tmpStr.length >= 2 && tmpStr[1].equals(FILEEXT_TBL)) {
                    continue;
                } else {
                    fl.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Calendar round trip gives back the same epoch milliseconds as System.currentTimeMillis.
     */
    public static long getCurrentTimeInMs() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        return c.getTimeInMillis();
    }

    /**
     * Integer division truncates, so 23h59m since targetMs gives 0 and false, while exactly 24h
     * gives 1 and true. A targetMs less than a day in the future also truncates to 0 and gives
     * false.
     */
    public static boolean isDayPassed(long targetMs) {
        long dayDiff = (getCurrentTimeInMs() - targetMs) / (1000 * 60 * 60 * 24);

        if (PwlConst.DEBUG.DBG)
            Log.d(TAG, "dayDiff = " + dayDiff);

        if (dayDiff >= 1)
            return true;
        else
            return false;
    }

    public static long getYesterUploadMillis(int uploadHour, int uploadMinute) {
        Calendar calendar = new GregorianCalendar();
        // Subtracting one DAY_OF_YEAR rolls month and year as needed, so the first day of a year
        // steps back to the last day of the year before.
        calendar.add(Calendar.DAY_OF_YEAR, -1); // yesterday
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (PwlConst.DEBUG.DBG)
            Log.d(TAG, "getYesterUploadMillis year: " + year + ", month:" + (month + 1) + ", day:"
                    + day);

        // This set call leaves MILLISECOND untouched, so the result keeps the current millisecond
        // of the second on top of the given hour, minute and second 0.
        calendar.set(year, month, day, uploadHour, uploadMinute, 00);

        long uploadMillis = calendar.getTimeInMillis();
        if (PwlConst.DEBUG.DBG)
            Log.d(TAG, "getYesterUploadMillis cal: " + calendar.getTimeInMillis() + ", DAY_OF_YEAR:"
                    + calendar.get(Calendar.DAY_OF_YEAR));

        return uploadMillis;
    }

    private static byte[] mBuffer = new byte[512];

    /**
     * A null path returns false before a File is built.
     */
    public static boolean canReadFile(String file) {
        if (file == null)
            return false;

        File f = new File(file);
        if (f.exists() && f.canRead()) {
            return true;
        }

        return false;
    }

    public static boolean isReadCapacity() {
        // The sysfs path is prefixed with the program.root system property, which defaults to
        // empty, so the check normally looks at the absolute path.
        String path = System.getProperty("program.root", "") + "/sys/class/power_supply/battery/device/real_cap";
        return canReadFile(path);
    }

    /**
     * An Intent without extras logs nothing, not even the start and end markers.
     */
    public static void dumpIntent(String tag, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            Log.e(tag, "Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Log.e(tag, "[" + key + "=" + bundle.get(key) + "]");
            }
            Log.e(tag, "Dumping Intent end");
        }
    }

    /** The current time as the data rows write it, MMddHHmmss. */
    public static String getFormattedCurrentTime() {
        return new java.text.SimpleDateFormat("MMddHHmmss").format(new java.util.Date());
    }

    /**
     * isAppInFocus is looked up and called through reflection. When the runtime AudioManager class
     * does not declare it, or any reflective call fails, the result is false. Otherwise the result
     * is true only when music is active and the method reports the package as in focus.
     */
    public static boolean isAudioOn(Context context, String packageName) {
        boolean res = false;
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // hasMethod uses getDeclaredMethod, so a method inherited from a superclass of the
            // runtime class is not found here.
            if (hasMethod(am.getClass(), "isAppInFocus", String.class)) {
                if (am.isMusicActive() && (Boolean) am.getClass().getMethod("isAppInFocus", String.class)
                        .invoke(am, packageName)) {
                    res = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Runs ps through the shell and keeps the PID of each line whose first column equals name, or
     * of every line when name is null. It returns null rather than an empty list when nothing
     * matched. A line that breaks parseInt ends the scan, and the PIDs already collected are
     * returned.
     */
    public static List<Integer> findProcess(String name, String psName) {
        if (name != null)
            Log.i(TAG, "findProcess USER: " + name);
        else
            Log.i(TAG, "findProcess USER ALL");

        List<Integer> pidList = null;
        // the process name is passed as a positional shell argument, not spliced into the script
        String command = "ps | grep \"$1\"";
        Process process = null;
        InputStream is = null;
        BufferedReader stdError = null;

        try {
            // psName is bound to $1 by the trailing argument, so the shell never parses it as
            // script text; a null psName becomes the literal text "null".
            process = Runtime.getRuntime().exec(new String[] {
                    "/system/bin/sh", "-c", command, "sh", String.valueOf(psName)
            });
            process.waitFor();
            is = process.getInputStream();

            stdError = new BufferedReader(new InputStreamReader(is));

            String line = null;
            while ((line = stdError.readLine()) != null) {
                if (PwlConst.DEBUG.DBG)
                    Log.d(TAG, "ps: " + line);
                // Runs of whitespace become single commas before splitting, so column 0 is the
                // user and column 1 the PID however wide ps pads them.
                String[] results = line.replaceAll("\\s+", ",").split(",");
                String USER = results[0];
                String PID = results[1];

                if (PwlConst.DEBUG.DBG)
                    Log.d(TAG, "USER: " + USER + ", PID: " + PID);

                if (name == null || name.equals(USER)) {
                    if (pidList == null) {
                        pidList = new ArrayList<Integer>();
                    }

                    pidList.add(Integer.parseInt(PID));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
                stdError.close();
                process.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return pidList;
    }

    /**
     * Returns one package name per running service, so a package with several services appears
     * several times. Integer.MAX_VALUE removes the count limit on getRunningServices.
     */
    public static List<String> GetRunningApps(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am
                .getRunningServices(Integer.MAX_VALUE);
        List<String> resList = new ArrayList<String>();

        for (ActivityManager.RunningServiceInfo info : services) {
            try {
                resList.add(info.service.getPackageName());
            } catch (Exception e) {
                Log.e(TAG, "GetRunningApps exception!!");
                e.printStackTrace();
            }
        }

        return resList;
    }

    /**
     * SparseArray.append is cheapest for ascending keys and falls back to put for any key not
     * above the last one, so the out-of-order -5 still lands correctly. Calling this again
     * overwrites entries instead of duplicating them.
     */
    public static void initDefaultUIDmap() {
        if (PwlConst.DEBUG.DBG)
            Log.d(TAG, "initDefaultUIDmap");
        defaultUIDmap.append(-4, "removeduid");
        defaultUIDmap.append(-5, "tethering");
        defaultUIDmap.append(0, "root");
        defaultUIDmap.append(1000, "android");
        defaultUIDmap.append(1001, "radio");
        defaultUIDmap.append(1002, "bluetooth");
        defaultUIDmap.append(1003, "graphics");
        defaultUIDmap.append(1004, "input");
        defaultUIDmap.append(1005, "audio");
        defaultUIDmap.append(1006, "camera");
        defaultUIDmap.append(1007, "log");
        defaultUIDmap.append(1008, "compass");
        defaultUIDmap.append(1009, "mountd");
        defaultUIDmap.append(1010, "wifi");
        defaultUIDmap.append(1011, "abd");
        defaultUIDmap.append(1012, "install");
        defaultUIDmap.append(1013, "media");
        defaultUIDmap.append(1014, "dhcp");
        defaultUIDmap.append(1015, "sdcard_rw");
        defaultUIDmap.append(1016, "vpn");
        defaultUIDmap.append(1017, "keystore");
        defaultUIDmap.append(1018, "usb");
        defaultUIDmap.append(1019, "drm");
        defaultUIDmap.append(1020, "mdnsr");
        defaultUIDmap.append(1021, "gps");
        defaultUIDmap.append(1022, "unused1");
        defaultUIDmap.append(1023, "media_rw");
        defaultUIDmap.append(1024, "mtp");
        defaultUIDmap.append(1025, "unused2");
        defaultUIDmap.append(1026, "drmprc");
        defaultUIDmap.append(1027, "nfc");
        defaultUIDmap.append(1028, "sdcard_r");
        defaultUIDmap.append(1029, "clat");
        defaultUIDmap.append(1030, "loop_radio");
        defaultUIDmap.append(1031, "media_arm");
        defaultUIDmap.append(1032, "package_info");
        defaultUIDmap.append(1033, "sdcard_pics");
        defaultUIDmap.append(1034, "sdcard_av");
        defaultUIDmap.append(1035, "sdcard_all");
        defaultUIDmap.append(1036, "logd");
        defaultUIDmap.append(1037, "shared_relro");
        defaultUIDmap.append(1500, "fm_radio");
        defaultUIDmap.append(2000, "shell");
        defaultUIDmap.append(2001, "cache");
        defaultUIDmap.append(2002, "diag");
        defaultUIDmap.append(3001, "net_bt_admin");
        defaultUIDmap.append(3002, "net_bt");
        defaultUIDmap.append(3003, "inet");
        defaultUIDmap.append(3004, "net_raw");
        defaultUIDmap.append(3005, "net_admin");
        defaultUIDmap.append(3006, "net_bw_stats");
        defaultUIDmap.append(3007, "net_bw_acct");
        defaultUIDmap.append(3008, "net_bt_stack");
        defaultUIDmap.append(3009, "qcom_diag");
        defaultUIDmap.append(3010, "qcom_thermal");
        defaultUIDmap.append(9998, "misc");
        defaultUIDmap.append(9999, "nobody");
    }

    /**
     * Class.forName also runs the class's static initializer as a side effect when the class is
     * found.
     */
    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * getDeclaredMethod searches only the given class, so a public method inherited from a
     * superclass returns false here.
     */
    public static boolean hasMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) {
        try {
            clazz.getDeclaredMethod(methodName, paramTypes);
        } catch (NoSuchMethodException e) {
            return false;
        }
        return true;
    }

    /**
     * Prefers the default data subscription and falls back to the first entry of the full
     * subscription list. It returns -1 when there is no manager or the list is empty.
     */
    public static int getDefaultSubscriptionId(Context context) {
        SubscriptionManager sm = SubscriptionManager.from(context);

        if (null == sm) {
            return -1;
        }

        SubscriptionInfo si = sm.getDefaultDataSubscriptionInfo();

        if (null == si) {
            List<SubscriptionInfo> sis = sm.getAllSubscriptionInfoList();

            if (0 == sis.size()) {
                return -1;
            }

            si = sis.get(0);
        }

        return si.getSubscriptionId();
    }

    public static boolean hasMobileData(Context context) {
        ConnectivityManager cm = ConnectivityManager.from(context);

        if (null == cm) {
            return false;
        }

        return cm.isNetworkSupported(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Logs the string in slices of 2000 characters. For a length of 4500, i runs 0 to 2 and logs
     * 0-2000, 2000-4000 and 4000-4500. A length of exactly 4000 also runs i to 2, and its last
     * slice is empty. An empty string logs one empty message.
     */
    public static void Logi(String tag, String longStr) {
        for (int i = 0; i <= longStr.length() / 2000; i++) {
            int start = i * 2000;
            int end = (i + 1) * 2000;
            end = end > longStr.length() ? longStr.length() : end;
            Log.i(tag, longStr.substring(start, end));
        }

    }

    /**
     * Checks ro.hardware for one prefix first, then falls back to ro.product.board with four
     * prefixes in upper or lower case. Values are trimmed before matching, and an empty property
     * counts as no match.
     */
    public static boolean isQcPlatform() {
        String hardwarePlatform = SystemProperties.get("ro.hardware");

        if (!TextUtils.isEmpty(hardwarePlatform)
                && hardwarePlatform.trim().startsWith("qcom")) {
            return true;
        } else {
            hardwarePlatform = SystemProperties.get("ro.product.board");

            if (!TextUtils.isEmpty(hardwarePlatform)) {
                hardwarePlatform = hardwarePlatform.trim();

                if (hardwarePlatform.startsWith("MSM")
                        || hardwarePlatform.startsWith("msm")
                        || hardwarePlatform.startsWith("APQ")
                        || hardwarePlatform.startsWith("apq")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Passing a null receiver to registerReceiver returns the last sticky battery broadcast
     * without registering anything. Only AC and USB count as charging, so other plugged values
     * such as wireless return false.
     */
    public static boolean isCharging(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        boolean isCharging = status == BatteryManager.BATTERY_PLUGGED_AC ||
                                status == BatteryManager.BATTERY_PLUGGED_USB;

        return isCharging;
    }
    
    /**
     * Matches the full class name of each running service exactly. A null name returns false
     * without asking the system.
     */
    public static boolean isServiceExisted(Context context, String ServiceName) {
        if (ServiceName == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> servicesList = am.getRunningServices(Integer.MAX_VALUE);
        Iterator<RunningServiceInfo> iterator = servicesList.iterator();

        while (iterator.hasNext()) {
            RunningServiceInfo si = iterator.next();
            if (ServiceName.equals(si.service.getClassName())) {
                return true;
            }
        }
        return false;

    }

    /**
     * True only when the isStopService resource flag is set and DebugMode reports 1; either alone
     * gives false.
     */
    public static boolean isStopService(Context context) {
        DebugMode debugMode = new DebugMode();
        boolean isStop = context.getResources().getBoolean(R.bool.isStopService);
        Log.i(TAG, "isStopService: " + isStop + ",debugMode=" + debugMode.getDebugMode());
        if (isStop && debugMode.getDebugMode() == 1)
            return true;
        else
            return false;
    }

    /**
     * Only the board property is checked, trimmed, for the two case forms of one prefix.
     */
    public static boolean isScPlatform() {
        String hardwarePlatform = SystemProperties.get("ro.product.board");

        if (!TextUtils.isEmpty(hardwarePlatform)) {
            hardwarePlatform = hardwarePlatform.trim();

            if (hardwarePlatform.startsWith("SC")
                    || hardwarePlatform.startsWith("sc")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only Display.STATE_ON counts; doze and unknown states are reported as off.
     */
    public static boolean isScreenOn(Context context) {
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        boolean isOn = false;
        if (dm.getDisplay(Display.DEFAULT_DISPLAY).getState() == Display.STATE_ON) {
            isOn = true;
        }
        return isOn;
    }

    public static String getKeyByUid(Context context, int uid) {
        String name = "N/A";
        int warpUid = uid;
        String locKey = "";
        boolean defaultAap = false;
        PackageManager pm = context.getPackageManager();

        if (defaultUIDmap.get(uid) != null) {
            name = defaultUIDmap.get(uid);
            defaultAap = true;
        } else {
            try {
                String pkgName = pm.getNameForUid(uid);
                if (pkgName == null) {
                    name = "N/A";
                    if (PwlConst.DEBUG.DBG)
                        Log.d(TAG, " pkgName is null!!");
                } else {
                    if (PwlConst.DEBUG.DBG)
                        Log.d(TAG, " pkgName is not null!!");
                    // getNameForUid can append ":<uid>" for shared user IDs, so only the part
                    // before the first colon is kept; such a shared-user name then has no package,
                    // and its version comes back empty.
                    name = pkgName.split(":")[0];
                }

            } catch (Exception e) {
                e.printStackTrace();
                name = "N/A";
            }
            if (name.equals("") || name.equals("N/A"))
                if (uid > 100000) {
                    name = "Streaming";
                    warpUid = 100000;
                }
        }

        if (name.equals("N/A")) {
            return null;
        }

        String versionStr = "";
        if (defaultAap || name.equals("Streaming"))
            versionStr = "";
        else
            versionStr = getVersionByPkg(context, name);

        StringBuilder sb = new StringBuilder();

        sb.append(warpUid);
        sb.append("-");
        sb.append(name);

        sb.append("@");
        sb.append(versionStr);

        if (PwlConst.DEBUG.DBG)
            Log.d(TAG, " key : " + sb.toString() + " pkgName : " + name);

        locKey = sb.toString();

        return locKey;
    }

    /**
     * Any failure, including an unknown package, gives -1.
     */
    public static int getVersionCodeByPkg(Context context, String pkg) {
        int versionCode = -1;

        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(pkg, PackageManager.GET_CONFIGURATIONS).versionCode;
            if (PwlConst.DEBUG.DBG)
                Log.d(TAG, "getVersionCodeByPkg " + pkg + ": " + versionCode);

        } catch (Exception e) {
            e.printStackTrace();
            versionCode = -1;
        }

        return versionCode;
    }

    /**
     * An unknown package gives the empty string. A package whose versionName is null returns null,
     * since that value is passed through unchanged.
     */
    public static String getVersionByPkg(Context context, String pkg) {
        String versionStr = "";

        try {
            String tmpStr = context.getPackageManager()
                    .getPackageInfo(pkg, PackageManager.GET_CONFIGURATIONS).versionName;
            versionStr = tmpStr;

            if (PwlConst.DEBUG.DBG)
                Log.d(TAG, "getVersionByPkg " + pkg + ": " + tmpStr);

        } catch (NameNotFoundException e) {
            if (PwlConst.DEBUG.DBG)
                Log.e(TAG, pkg + " Name not found exception");
        }

        return versionStr;
    }

    public static boolean isPackageExist(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Stored in Settings.System as 1 or 0; a null item name writes nothing.
     */
    public static void setBooleanItemToDB(Context context, String loggingItem,
            boolean loggingState) {
        if (loggingItem != null) {
            if (PwlConst.DEBUG.DBG)
                Log.d(TAG, "setBooleanItemToDB " + loggingItem + " = " + loggingState);
            Settings.System.putInt(context.getContentResolver(), loggingItem, loggingState ? 1 : 0);
        }
    }

    /**
     * Reads through queryPowerSaverItem from the app's settings content provider, not from
     * Settings.System where setBooleanItemToDB writes. Any nonzero value is true, and a missing
     * row reads as 0 and gives false.
     */
    public static boolean getBooleanItemFromoDB(Context context, String loggingItem) {
        boolean loggingState = false;

        if (loggingItem != null) {
            int value = queryPowerSaverItem(context, loggingItem);

            loggingState = (value == 0 ? false : true);
        }

        return loggingState;
    }

    public static void setStringItemToDB(Context context, String loggingItem,
            String loggingState) {
        if (loggingItem != null) {
            if (PwlConst.DEBUG.DBG)
                Log.d(TAG, "setStringItemToDB " + loggingItem + " = " + loggingState);
            Settings.System.putString(context.getContentResolver(), loggingItem, loggingState);
        }
    }

    /**
     * A null item name gives the empty string. An item absent from Settings.System gives null, as
     * Settings.System.getString returns for a missing name.
     */
    public static String getStringItemFromoDB(Context context, String loggingItem) {
        String loggingState = "";

        if (loggingItem != null) {

            loggingState = Settings.System.getString(context.getContentResolver(), loggingItem);

        }

        return loggingState;
    }

    /**
     * Only the value 1 means on; -1 from a failed list load and every other value mean off.
     */
    public static boolean getLoggingItem(String itemId) {
        boolean loggingState = false;

        int itemIdValue = getLoggingItemInt(itemId);

        // item set off fail => OFF
        if (itemIdValue != 1) {

            loggingState = false;
        } else {
            loggingState = true;

        }

        if (PwlConst.DEBUG.DBG)
            Log.d(TAG, itemId + ": " + itemIdValue);

        return loggingState;
    }

    /**
     * Loads LoggingControl.xml into the singleton on first use when its list is empty, and returns
     * -1 if that load fails, without querying the item.
     */
    public static int getLoggingItemInt(String itemId) {
        ItemloggingManager itemlogMgr = ItemloggingManager.getInstance();

        if (itemlogMgr.GetLoggingItemSize() == 0) {

            if (!itemlogMgr.InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml")) {
                return -1;
            }
        }

        return ItemloggingManager.getInstance().GetLoggingItemState(itemId);
    }

    /**
     * The selection uses a "name=?" placeholder with the name as its argument, and the first row's
     * "value" column is read. No row, no such column or any exception leaves 0, which callers
     * treat as off.
     */
    private static int queryPowerSaverItem(Context context, String name) {

        int value = 0;
        Cursor cur = null;
        try {
            final Uri CONTENT_URI = Uri
                    .parse("content://com.ralneza.powersaving.g3/settings/");
            cur = context.getContentResolver().query(CONTENT_URI, null, "name=?",
                    new String[] {
                            name
                    },
                    null);
            if (cur != null && cur.moveToFirst()) {
                int valueIdx = cur.getColumnIndex("value");
                if (valueIdx >= 0) {
                    value = cur.getInt(valueIdx);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return value;
    }

    /**
     * UploadTime is read as HHMM, so 2330 gives 23:30 and 705 gives 07:05. A value of -1 falls
     * back to 23:50.
     */
    public static void setDailyCollectAlarm(Context context, boolean standbyDbgLogOn,
            boolean updateUploadTime) {

        ItemloggingManager itemLogMgr = ItemloggingManager.getInstance();
        int hourMinInt = itemLogMgr.GetLoggingItemState("UploadTime");
        if (hourMinInt != -1) {
            int uploadHour = hourMinInt / 100;
            int uploadMin = hourMinInt % 100;

            setCollectAlarm(context, uploadHour, uploadMin, standbyDbgLogOn, updateUploadTime);
        } else {
            setCollectAlarm(context, 23, 50, standbyDbgLogOn, updateUploadTime);
        }

    }

    /**
     * Schedules an exact wakeup broadcast to DailyCollector at uploadHour:uploadMin:01, today if
     * that time is still ahead, otherwise tomorrow. When isFromSettings is set, the time is also
     * saved back as an HHMM string on the calling thread, which can happen before the alarm thread
     * runs.
     */
    public static void setCollectAlarm(Context ctx, int uploadHour, int uploadMin,
            boolean standbyDbgLogOn, final boolean isFromSettings) {

        if (PwlConst.DEBUG.DBG)
            Log.d(TAG, "setCollectAlarm " + uploadHour + ":" + uploadMin);

        Calendar c = Calendar.getInstance();

        c.set(Calendar.HOUR_OF_DAY, uploadHour);
        final int hourTime = uploadHour;

        c.set(Calendar.MINUTE, uploadMin);
        final int minTime = uploadMin;

        c.set(Calendar.SECOND, 1);
        // A time at or before now moves to the next day; for example, at 23:55 an upload time of
        // 23:50 becomes 23:50:01 tomorrow. The current millisecond stays in the result, since
        // Calendar.getInstance is not cleared.
        if(c.getTimeInMillis() <= System.currentTimeMillis()){
            if (PwlConst.DEBUG.DBG)
                Log.d(TAG, "setCollectAlarm add one more day");
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        
        final long alarmTime = c.getTimeInMillis();

        new Thread() {

            @Override
            public void run() {
                try {

                    AlarmManager alarmManager = (AlarmManager) ctx
                            .getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(ctx, DailyCollector.class);
                    intent.setAction("fihtdc.intent.action.powerlog.COLLECTORNOTIFY");
                    // The same component, action and request code 0 give a matching PendingIntent
                    // on every call, so each scheduling replaces the previous alarm instead of
                    // adding another.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime,
                            pendingIntent);

                    if (standbyDbgLogOn) {
                        PwlUtils.writeDebugLog(DeviceFiles.getTimeMinuteString() + ",s,"
                                + DeviceFiles.getTimeMinuteString(alarmTime) + ",DayCL");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "AlarmManager Thread exception");
                    e.printStackTrace();
                }

            }

        }.start();

        if (isFromSettings) {
            ItemloggingManager itemLogMgr = ItemloggingManager.getInstance();
            if (itemLogMgr.mLoggingList.size() == 0) {
                itemLogMgr.InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
            }
            String uploadTimeStr = "";
            // Hour and minute are packed as hour*100+minute, the same form setDailyCollectAlarm
            // splits with /100 and %100; 7:05 is stored as "705".
            uploadTimeStr = Integer.toString(hourTime * 100 + minTime);
            itemLogMgr.SetStringLoggingItemState("UploadTime", uploadTimeStr);

        }
    }

    /**
     * Returns one ResolveInfo per launcher activity, so a package with several launcher entries
     * appears more than once, and packages without one are absent.
     */
    public static List<ResolveInfo> getInstalledApplications(Context context) {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return context.getPackageManager().queryIntentActivities(mainIntent,
                PackageManager.GET_ACTIVITIES);
    }

    /**
     * Exact, case-sensitive match against the string-array resource. A missing resource throws,
     * which is caught and gives false.
     */
    public static boolean wakelockNameOnWhileList(Context context, String wakeLockName,
            int stringListId) {
        try {
            String[] wakelockNamelist = context.getResources().getStringArray(stringListId);
            if (wakelockNamelist == null) {
                return false;
            }

            for (String item : wakelockNamelist) {
                if (item.equals(wakeLockName)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Total PSS of the one requested process, in kilobytes as ActivityManager reports it; 0 when
     * no ActivityManager is available.
     */
    public static int getPssByPID(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }

        return am.getProcessMemoryInfo(new int[] { pid })[0].getTotalPss();
    }

    /**
     * Searches the running app processes for the PID and returns its process name, which may carry
     * a ":suffix" for secondary processes. It returns the empty string when the PID is not listed
     * or the lists are unavailable.
     */
    public static String getProcessNameByPID(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }

        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am
                .getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return "";
        }
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();
        PackageManager mpm = context.getPackageManager();

        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo appProcess = iterator
                    .next();
            if (appProcess.pid == pid) {
                String packageName = appProcess.processName;

                if (PwlConst.DEBUG.DBG)
                    Log.i(TAG, "getRunningAppProcesses Activity :" + packageName);
                return packageName;
            }
        }
        return "";
    }

    public static void printList(List<String> nameList) {
        Log.i(TAG, "==================dump string list begin==================");

        for (String item : nameList) {
            Log.i(TAG, item);
        }

        Log.i(TAG, "==================dump string list end==================");
    }

    /**
     * The setting has the form "package/class", so only the package is kept: "com.foo/.Ime" gives
     * "com.foo". A missing setting gives the empty string, and so does a value without '/',
     * because substring(0, -1) throws.
     */
    public static String getDefaultInputMethod(Context context) {
        String ret = null;
        String defaultMethod = null;
        try {
            defaultMethod = Secure.getString(context.getContentResolver(),
                    Secure.DEFAULT_INPUT_METHOD);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (defaultMethod != null) {
            try {
                ret = defaultMethod.substring(0, defaultMethod.indexOf('/'));
            } catch (Exception e) {
                ret = "";
                e.printStackTrace();
            }
        } else {
            ret = "";
        }

        return ret;
    }

    /**
     * For each item in the named list whose value is "on" and which is not in the excluded set,
     * the on-charging state is set to 0 through SetLoggingItemStateOnCharging. An empty list only
     * logs.
     */
    public static void setItemOnCharging(String mapName) {
        ItemloggingManager itemloggingManager = ItemloggingManager.getInstance();
        HashMap<String, String> mapItemsOnCharging = null;

        mapItemsOnCharging = itemloggingManager.GetLoggingList(mapName);

        if (mapItemsOnCharging.size() > 0) {
            Iterator keyValuePairs = mapItemsOnCharging.entrySet().iterator();

            while (keyValuePairs.hasNext()) {
                Map.Entry entry = (Map.Entry) keyValuePairs.next();
                String value = (String) entry.getValue();

                if (value != null && value.equals("on")) {
                    String key = (String) entry.getKey();

                    if (PwlConst.DEBUG.DBG)
                        Log.d(TAG, "setItemOnChargingRec key: " + key);

                    if (!key.equals("PowerLog") && !key.equals("PwrRTCal")
                            && !key.equals("PwrChargingRec") && !key.equals("NetData")
                            && !key.equals("Current") && !key.equals("TopAP")
                            && !key.equals("Voltage") && !key.equals("WifiState")
                            && !key.equals("BatteryUsage")
                            && !key.equals("PowerMixDeveloperMode")
                            && !key.equals("Brightness")) {
                        itemloggingManager.SetLoggingItemStateOnCharging(key, 0);
                    }
                }
            }

        } else {
            if (PwlConst.DEBUG.DBG)
                Log.d(TAG, "setItemOnChargingRec return.");
        }
    }

    /**
     * Bytes divided by 1,048,576 truncate to whole megabytes: 4,000,000,000 bytes gives 3814.
     */
    public static long getMemoryTotal(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo info = new MemoryInfo();
        am.getMemoryInfo(info);
        long totalMemory = info.totalMem / (1024 * 1024);
        return totalMemory;
    }

    /**
     * Used memory is total minus available, truncated to whole megabytes the same way.
     */
    public static long getMemoryUsed(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo info = new MemoryInfo();
        am.getMemoryInfo(info);
        return (info.totalMem - info.availMem) / (1024 * 1024);
    }

    public static boolean isTestMode() {

        String mMode = SystemProperties.get("persist.sys.fih.testmode", "");
        boolean isTestMode = false;
        if (mMode.equals("1")) {
            isTestMode = true;
        }
        return isTestMode;
    }

    /**
     * Only the text "false", in any case, means not fused, so an empty or missing property counts
     * as fused.
     */
    public static boolean isDeviceFused() {

        String fusedValue = SystemProperties.get("ro.boot.securityfused", "");
        Log.i(TAG, "fusedValue = " + fusedValue);
        boolean isFused = false;
        if (fusedValue.equalsIgnoreCase("false")) {
            isFused = false;
        } else {
            isFused = true;
        }
        return isFused;
    }

    /**
     * Both paths get a trailing separator so names can be appended directly. Each entry in src
     * becomes a zip entry named by its bare file name, so no directory structure is kept. An empty
     * src returns before any zip is created, and an existing zip of the same name is overwritten.
     */
    public static void zipFiles(String path, String destGpsPkgPath, String zipName) {
        String src;
        String dest;
        if (!destGpsPkgPath.endsWith(File.separator)) {
            dest = destGpsPkgPath + File.separator;
        } else {
            dest = destGpsPkgPath;
        }
        if (!path.endsWith(File.separator)) {
            src = path + File.separator;
        } else {
            src = path;
        }

        Log.i(TAG, "src: " + src);

        ZipOutputStream out = null;
        BufferedInputStream in = null;
        try {
            // A missing src makes list() return null, and the resulting exception is caught below
            // and logged as a zip error.
            String[] filelist = new File(src).list();
            if (filelist.length == 0) {
                Log.i(TAG, "no file in the src");
                return;
            }

            File target = new File(dest + zipName + ".zip");

            out = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(target)));

            byte[] buf = new byte[1024];

            for (int i = 0; i < filelist.length; i++) {
                Log.i(TAG, "add: " + src + filelist[i] + " to zip");
                FileInputStream fin = new FileInputStream(src + filelist[i]);
                in = new BufferedInputStream(fin, 1024);

                out.putNextEntry(new ZipEntry(filelist[i]));

                int len = 0;
                while ((len = in.read(buf, 0, 1024)) != -1) {
                    out.write(buf, 0, len);
                }

                in.close();
            }
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "zip file err");
            e.printStackTrace();
        } finally {
            closeSilently(in);
            closeSilently(out);
        }

    }

    /**
     * True only when both the phone-state and external-storage read permissions are granted.
     */
    public static boolean totalPermissionsCheck(Context context) {
        boolean permissionResult = false;
        boolean phoneStateResult = permissionCheck(context, Manifest.permission.READ_PHONE_STATE);
        boolean storageResult = permissionCheck(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionResult = phoneStateResult && storageResult;
        return permissionResult;

    }

    public static boolean permissionCheck(Context context, String permission) {
        boolean permissionResult = false;
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            permissionResult = true;

        }
        Log.i(TAG, permission + ": " + permissionResult);
        return permissionResult;

    }

    /**
     * 3000 checks the overlay permission and 3001 the write-settings permission; any other code
     * gives false.
     */
    public static boolean settingsPermissionCheck(Context context, int requestCode) {
        boolean result = false;
        switch (requestCode) {
            case 3000:
                result = Settings.canDrawOverlays(context);
                break;
            case 3001:
                result = Settings.System.canWrite(context);
                break;
            default:
                break;
        }

        Log.i(TAG, "[settingsPermissionCheck] type is : " + requestCode
                + ", the permission is : " + result);

        return result;
    }

    /**
     * Stops the service only when its static instance is present, so a call while it is not
     * running does nothing.
     */
    public static void stopFloatViewService(Context context) {

        if (FloatViewService.getInstance() != null) {
            context.stopService(new Intent(context, FloatViewService.class));
        }
    }

    /**
     * Starts the float view only while the status log service instance exists. The mode is passed
     * as the "standby" extra.
     */
    public static void startFloatViewService(Context context, int mode) {

        if (LogService.getStatusLogServiceInstance() != null) {
            Intent intent = new Intent();
            intent.putExtra("standby", mode);
            intent.setClass(context, FloatViewService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intent);
        }
    }

    public static boolean isDbgtoolInstalled() {

        String dInstallValue = SystemProperties.get("persist.sys.fih.dbginstall", "");
        Log.i(TAG, "dInstallValue = " + dInstallValue);
        boolean isInstalled = false;
        if (dInstallValue.equals("1")) {
            isInstalled = true;
        }
        return isInstalled;
    }

    public static boolean isMTKLoggerInstalled() {
        String mInstallValue = SystemProperties.get("persist.sys.fih.mloginstall", "");
        Log.i(TAG, "mInstallValue = " + mInstallValue);

        boolean isInstalled = false;
        if (mInstallValue.equals("1")) {
            isInstalled = true;
        }
        return isInstalled;
    }

    /**
     * Replaces a known package prefix with a one-digit code: fihtdc 0, google.android 1, android
     * 2, ralneza 3. "com.ralneza.foo" becomes "3foo". The prefix length is cut from the start of
     * the string.
     */
    public static String abridgeApkHeader(String origin) {
        String name = origin;
        if (origin.contains("com.fihtdc.")) {
            name = "0" + origin.substring(("com.fihtdc.").length());
        } else if (origin.contains("com.ralneza.")) {
            name = "3" + origin.substring(("com.ralneza.").length());
        } else if (origin.contains("com.google.android.")) {
            name = "1" + origin.substring(("com.google.android.").length());
        } else if (origin.contains("com.android.")) {
            name = "2" + origin.substring(("com.android.").length());
        }
        return name;
    }

    /**
     * Tries four sources in order and returns the first that yields a value. The first is the
     * first line of fver under program.root, split on "-" into at least five parts: "a-B-c-D-EFGH"
     * gives "B_D_EFG". Any exception, such as part 4 being shorter than three characters, skips
     * every later source and returns the fallback.
     */
    public static String getSWVerInfo() {
        try {
            File file = new File(System.getProperty("program.root", "") + "/proc/fver");
            if (file.isFile() && file.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line = br.readLine();
                br.close();
                if (line != null) {
                    String[] part = line.split("-");
                    if (part.length >= 5) {
                        String temp = "";
                        temp += part[1] + "_" + part[3] + "_" + part[4].substring(0, 3);
                        if (temp != null) {
                            return temp;
                        }
                    }
                }
            }

            // The build_id files are used as their first line, unchanged.
            file = new File("/build_id");
            if (file.isFile() && file.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line = br.readLine();
                br.close();
                if (line != null) {
                    return line;
                }
            }

            file = new File("/system/build_id");
            if (file.isFile() && file.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line = br.readLine();
                br.close();
                if (line != null) {
                    return line;
                }
            }

            // The display ID must have exactly three underscore parts: "X_Y_Z" becomes "YZ_X_A01".
            String buildId = SystemProperties.get("ro.build.display.id", "");
            if (!"".equals(buildId) && buildId.contains("_")) {
                String[] tmp = buildId.split("_");
                if (tmp.length == 3)
                    return tmp[1] + tmp[2] + "_" + tmp[0] + "_" + "A01";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "0000_0000_000";
    }

    /**
     * Parses "header;name,id|name,id|..." into a map in file order, ignoring the text before the
     * first ';'. Names may contain commas, because each entry is split at its last comma:
     * "h;app,a,3|b,7" gives {"app,a"=3, "b"=7}. A missing file is created with defaultContent, and
     * an empty map is returned without parsing that content.
     */
    public static Map<String, Integer> getTable(FileOperator indexFop, String defaultContent) {
        Map<String, Integer> hashTable = new LinkedHashMap<String, Integer>();

        try {
            if (PwlConst.DEBUG.DBG)
                Log.i(TAG, "[initRecordFromFile]");
            if (!indexFop.isFileExist()) {
                if (indexFop.createFile()) {
                    indexFop.writeFileImmediate(defaultContent);
                } else {
                    Log.i(TAG, "[initRecordFromFile] create file fail");
                    return hashTable;
                }
            } else {
                String rawIndexData = indexFop.readFile();
                indexFop.finishReadFile();

                String[] separatedRawData = rawIndexData.split("\\;");

                if (PwlConst.DEBUG.DBG)
                    Log.i(TAG, "[initRecordFromFile] splitedRawData[1] : " + separatedRawData[1]);

                StringTokenizer indexStringKnife = new StringTokenizer(separatedRawData[1], "|");

                while (indexStringKnife.hasMoreTokens()) {
                    String singleIndexInfo = indexStringKnife.nextToken();

                    if (PwlConst.DEBUG.DBG)
                        Log.i(TAG, "[initRecordFromFile] singleIndexInfo : " + singleIndexInfo);

                    int split = singleIndexInfo.lastIndexOf(",");

                    String name = singleIndexInfo.substring(0, split);

                    String id = singleIndexInfo.substring(split + 1, singleIndexInfo.length());

                    if (PwlConst.DEBUG.DBG)
                        Log.i(TAG, "[initRecordFromFile] name : " + name + " , id : " + id);
                    // A repeated name keeps the last id but stays at its first position, since
                    // LinkedHashMap keeps the order in which keys were first inserted.
                    hashTable.put(name, Integer.parseInt(id));

                }
            }
        } catch (Exception e) {
            Log.i(TAG, "[initRecordFromFile] Exception  fail!");
            // Any parse failure, such as a missing second segment or a non-numeric id, clears the
            // map so the caller gets an empty table rather than a partial one.
            hashTable.clear();
            e.printStackTrace();
        }

        return hashTable;
    }

    /**
     * Makes sure the ma directory and file exist before writing through the FileOperator, flushes,
     * and always calls finishWriteFile. mkdir creates only the last directory level, and a
     * FileNotFoundException is swallowed without logging.
     */
    public static void writeToMaFile(String fileName, String data) {
        FileOperator maFop = FileOperateManager.getFileOperateManager().getFileOperator(
                PwlConst.PATHNAME.APP_DIR + "ma/",
                fileName, false);
        try {
            File maFile = new File(PwlConst.PATHNAME.APP_DIR + "ma/"
                    + fileName);
            File maDir = new File(PwlConst.PATHNAME.APP_DIR + "ma/");

            if (!maDir.exists()) {
                if (PwlConst.DEBUG.DBG)
                    Log.d(TAG, "writeToMaFile No /data/data/com.ralneza.PowerMonitor/ma/");
                maDir.mkdir();
            }

            if (!maFile.exists()) {
                if (PwlConst.DEBUG.DBG)
                    Log.d(TAG, "writeToMaFile No " + fileName);
                maFile.createNewFile();
            }
            maFop.writeFile(data);
            maFop.flushWriteBuffer();

        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            Log.e(TAG, "writeToMaFile exception");
            e.printStackTrace();
        } finally {

            if (maFop != null) {
                maFop.finishWriteFile();
            }
        }
    }

    /**
     * flushWriteBuffer and finishWriteFile run in finally, so buffered data is pushed out and the
     * operator released even when writeFile throws.
     */
    public static void writeToFile(String location, String fileName, boolean isRPT, String data) {
        FileOperator fop = null;
        try {
            fop = FileOperateManager.getFileOperateManager().getFileOperator(location,
                    fileName, isRPT);
            fop.writeFile(data);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (fop != null) {
                fop.flushWriteBuffer();
                fop.finishWriteFile();
            }
        }
    }

    /**
     * Appends the text plus a "|" separator to the debug log only when DebugMode reports 1 and the
     * text is not empty. Any Throwable is caught, so calling this never makes the caller fail.
     */
    static public void writeDebugLog(String strTime) {
        try {
            DebugMode debugMode = new DebugMode();

            if (debugMode.getDebugMode() == 1) {
                if (!TextUtils.isEmpty(strTime)) {
                    writeToFile(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.DEBUG_LOG, true,
                            strTime + "|");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing directory or file is created and the empty string returned without reading.
     * Otherwise the file's content is returned, with null mapped to the empty string, and
     * finishReadFile is called after the read.
     */
    public static String readFileByFileOperator(String locationStr, String fileStr) {
        String readFileResult = "";
        FileOperator fopFile = FileOperateManager.getFileOperateManager().getFileOperator(
                locationStr, fileStr, true);
        if (fopFile == null) {
            Log.e(TAG, "readFileByFileOperator fileOp is null");
            return "";
        }
        try {
            File f = new File(locationStr + fileStr);
            File dir = new File(locationStr);
            if (!dir.exists()) {
                Log.d(TAG, "readFileByFileOperator No " + locationStr);
                dir.mkdir();
                return "";
            } else if (!f.exists()) {
                Log.d(TAG, "readFileByFileOperator No " + fileStr);
                f.createNewFile();
                return "";
            } else {
                String readLine = fopFile.readFile();
                if (PwlConst.DEBUG.DBG)
                    Log.i(TAG, "readFileByFileOperator readLine = " + readLine);
                readFileResult = readLine != null ? readLine : "";
                fopFile.finishReadFile();
            }
        } catch (Exception e) {
            Log.e(TAG, "readFileByFileOperator readFile exception");
            e.printStackTrace();
        }
        return readFileResult;
    }

    /**
     * Returns an empty list when getting the operator or reading fails; finishReadFile runs
     * whenever an operator was obtained.
     */
    public static List<String> readLines(String locationStr, String fileStr, boolean isRPT) {
        FileOperator fop = null;
        List<String> res = new ArrayList<String>();

        try {
            fop = FileOperateManager.getFileOperateManager().getFileOperator(locationStr, fileStr,
                    isRPT);
            res = fop.readLines();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fop != null)
                fop.finishReadFile();
        }

        return res;
    }

    /**
     * Only the Global value 1 enables debug logging; a missing setting reads as 0.
     */
    public static boolean isEnableDBGLog(Context context) {
        int Val = Global.getInt(
                context.getContentResolver(), "PowerMonitor_DBG", 0);
        boolean isDebugMode = false;
        if (Val == 1) {
            isDebugMode = true;
        }
        return isDebugMode;
    }

    /**
     * The first successful lookup is cached; a failure leaves -1, so the next call tries again.
     */
    public static int getPMVersionCode(Context context) {
        if (mPMVersionCode == -1) {
            mPMVersionCode = getVersionCodeByPkg(context, context.getPackageName());
        }

        return mPMVersionCode;
    }

    public static String getPMVersionName(Context context) {
        if (TextUtils.isEmpty(mPMVersionName)) {
            mPMVersionName = getVersionByPkg(context, context.getPackageName());
        }

        return mPMVersionName;
    }

    public static boolean isQXDMEnabled() {
        return isQXDMPropEnabled();
    }

    /**
     * Returns the property state and also adjusts the float view from the saved preferences. When
     * the property is off, either the count view is reset by broadcast, if the constant view is
     * enabled, or the service is stopped. When it is on and the related preference is set (default
     * true), a running service is told by broadcast, and a stopped one is started in mode -1.
     */
    public static boolean isQXDMEnabled(Context context) {
        boolean isEnabled = isQXDMPropEnabled();
        SharedPreferences pref = context.getSharedPreferences("POWER_LOG_PREFERENCE",
                Context.MODE_PRIVATE);
        boolean floatViewShowConst = pref.getBoolean("FLOAT_VIEW_SHOW_CONST", false);
        boolean floatViewShowQXDM = pref.getBoolean("FLOAT_VIEW_SHOW_QXDM", true);
        if (!isEnabled) {
            if (floatViewShowConst) {
                Intent mIntent = new Intent();
                mIntent.setAction("fihtdc.intent.action.powerlog.ENG_VIEW_COUNT");
                mIntent.putExtra("init_value", true);
                context.sendBroadcast(mIntent);
            } else {
                PwlUtils.stopFloatViewService(context);
            }
        } else {
            if (floatViewShowQXDM) {
                boolean isExistedFloatView = PwlUtils.isServiceExisted(context,
                        "com.ralneza.PowerMonitor.FloatViewService");
                if (isExistedFloatView) {
                    Intent mIntent = new Intent();
                    mIntent.setAction("fihtdc.intent.action.powerlog.ENG_VIEW_QXDM");
                    context.sendBroadcast(mIntent);
                } else {
                    PwlUtils.startFloatViewService(context, -1);
                }
            }
        }

        return isEnabled;
    }

    /**
     * Starts the float view in mode -1 only when it is not already running and either the
     * constant-view preference is set, or both the related preference and isQXDMEnabled hold.
     */
    public static void checkFloatViewService(Context context) {
        SharedPreferences pref = context.getSharedPreferences("POWER_LOG_PREFERENCE",
                Context.MODE_PRIVATE);
        boolean floatViewShowConst = pref.getBoolean("FLOAT_VIEW_SHOW_CONST", false);
        boolean floatViewShowQXDM = pref.getBoolean("FLOAT_VIEW_SHOW_QXDM", true);
        boolean isQXDMEnabled = PwlUtils.isQXDMEnabled();

        if ((floatViewShowConst || (floatViewShowQXDM && isQXDMEnabled))
                && !PwlUtils.isServiceExisted(context, "com.ralneza.PowerMonitor.FloatViewService")) {
            PwlUtils.startFloatViewService(context, -1);
        }
    }

    /**
     * Only "1" means enabled; an absent property reads as "-1".
     */
    private static boolean isQXDMPropEnabled() {

        String prop_mdlog = SystemProperties.get("persist.sys.fih.mdlog", "-1");
        Log.i(TAG, "prop_mdlog = " + prop_mdlog);
        return prop_mdlog.equals("1") ? true : false;
    }

    /**
     * With a configured base temperature, plugged status 0 trips at the base, 1 at base+2 and 2 at
     * base+1; for example, with base 40.0 and status 1, 42.0 returns true. With no configured
     * value, the fixed limits 43, 45 and 44 apply in the same order. Any other plugged status
     * returns false.
     */
    public static boolean isThermal(double currTemp) {
        int batteryPluggedStatus = FactorStorage.getInstance().getBatteryPluggedStatus();

        double temp =
                ProjectConfigManager.getInstance().GetItemValueByConfigListDouble(10);

        // a configured base temperature is offset per plugged status, otherwise fixed limits apply
        if (temp != 0.0) {
            if (batteryPluggedStatus == 0 &&
                    currTemp >= temp) {
                return true;
            } else if (batteryPluggedStatus == 1 &&
                    currTemp >= temp + 2.0) {
                return true;
            } else if (batteryPluggedStatus == 2 &&
                    currTemp >= temp + 1.0) {
                return true;
            } else {
                return false;
            }
        } else {
            if (batteryPluggedStatus == 0 &&
                    currTemp >= 43.0) {
                return true;
            } else if (batteryPluggedStatus == 1 &&
                    currTemp >= 45.0) {
                return true;
            } else if (batteryPluggedStatus == 2 &&
                    currTemp >= 44.0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * An existing destination returns true without comparing it to the source. Otherwise the
     * source is copied, creating only the last directory level if needed, and a copy whose length
     * differs from the source is deleted and reported as false.
     */
    public static boolean copyFileFromSystem(String fileName, String path, String location) {
        if (PwlConst.DEBUG.DBG)
            Log.d(TAG, "Start Copy File From System/etc");
        File file = new File(location + fileName);

        if (!file.exists()) {
            try {
                File systemFile = new File(path + fileName);

                if (systemFile.exists()) {
                    File dir = new File(location);
                    if (dir.exists()) {
                        PwlUtils.copy(systemFile, file);

                    } else {
                        dir.mkdir();
                        PwlUtils.copy(systemFile, file);

                    }
                    if (file.length() != systemFile.length()) {
                        file.delete();
                        return false;
                    }
                    return true;
                } else {
                    if (PwlConst.DEBUG.DBG)
                        Log.d(TAG, "Cannot find file");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            if (PwlConst.DEBUG.DBG)
                Log.d(TAG, "File Already Exist");
            return true;
        }
    }

    /**
     * Compares two build IDs of the form four chars, underscore, one char, underscore, three
     * chars, and returns 120 when lastBuildID is "default". With equal first parts it returns 60
     * when the middle number grows ("1234_2_AB5" to "1234_3_AB5"), 30 when the first two chars of
     * the last part differ ("AB5" to "AC5"), and 14 otherwise, including identical IDs. Anything
     * else returns 0.
     */
    public static int Packfreq(Context ctx, String lastBuildID, String nowBuildID) {
        String[] lastBuildIDtmpStr = lastBuildID.split(SPLIT_UNDERLINE);
        String[] currentBuildIDtmpStr = nowBuildID.split(SPLIT_UNDERLINE);

        Log.d(TAG, "lastBuildIDtmpStr.length: " + lastBuildIDtmpStr.length);
        Log.d(TAG, "currentBuildIDtmpStr.length: " + currentBuildIDtmpStr.length);
        if (lastBuildID != null && lastBuildID.equals("default")) {
            return 120;
        }

        if (lastBuildIDtmpStr.length == 3 && currentBuildIDtmpStr.length == 3) {
            int lastBuildID_v1, currentBuildID_v1;
            boolean isRightFormat = true;

            if (!(lastBuildIDtmpStr[0].length() == 4
                    && lastBuildIDtmpStr[1].length() == 1 &&
                    lastBuildIDtmpStr[2].length() == 3)) {
                isRightFormat = false;
                Log.d(TAG, "lastBuildIDtmpStr format error.");
                // Toast.makeText needs a thread with a Looper, so callers on a plain background
                // thread can fail when a format check or the fallthrough shows a toast.
                Toast.makeText(ctx, "lastBuildIDtmpStr format error.",
                        Toast.LENGTH_LONG).show();
            }

            if (!(currentBuildIDtmpStr[0].length() == 4
                    && currentBuildIDtmpStr[1].length() == 1 &&
                    currentBuildIDtmpStr[2].length() == 3)) {
                isRightFormat = false;
                Log.d(TAG, "currentBuildIDtmpStr format error.");
                Toast.makeText(ctx, "currentBuildIDtmpStr format error.",
                        Toast.LENGTH_LONG).show();
            }

            Log.d(TAG, "isRightFormat: " + isRightFormat);

            if (isRightFormat && lastBuildIDtmpStr[0].equals(currentBuildIDtmpStr[0])) {
                // A middle part that is one non-digit character throws NumberFormatException to
                // the caller, since these parses are not caught.
                lastBuildID_v1 = Integer.parseInt(lastBuildIDtmpStr[1]);
                currentBuildID_v1 = Integer.parseInt(currentBuildIDtmpStr[1]);

                if (currentBuildID_v1 > lastBuildID_v1) {
                    Log.i(TAG, "currentBuildID_v1: " + currentBuildID_v1);
                    Log.i(TAG, "lastBuildID_v1: " + lastBuildID_v1);

                    return 60; // internal version changed
                } else {
                    String lastBuildID_v2 = lastBuildIDtmpStr[2].substring(0,
                            2);
                    String currentBuildID_v2 = currentBuildIDtmpStr[2]
                            .substring(0, 2);

                    Log.d(TAG, "lastBuildIDtmpStr_v2 "
                            + lastBuildID_v2);
                    Log.d(TAG, "currentBuildID_v2 "
                            + currentBuildID_v2);

                    if (!lastBuildID_v2.equals(currentBuildID_v2)) {
                        Log.i(TAG, "lastBuildIDtmpStr_v2 != currentBuildID_v2");
                        return 30; // branch changed
                    } else {
                        String lastBuildID_suffix = lastBuildIDtmpStr[2]
                                .substring(2);
                        String currentBuildID_suffix = currentBuildIDtmpStr[2]
                                .substring(2);

                        Log.i(TAG, "lastBuildIDtmpStr_suffix "
                                + lastBuildID_suffix);
                        Log.i(TAG, "currentBuildID_suffix "
                                + currentBuildID_suffix);
                        return 14; // only the build suffix changed
                    }
                }
            }

            Log.i(TAG,
                    "lastBuildIDtmpStr/currentBuildIDtmpStr length is not equal to 3.");
            Toast.makeText(ctx, "lastBuildIDtmpStr/currentBuildIDtmpStr length is not equal to 3.",
                    Toast.LENGTH_LONG).show();
        }

        return 0; // Not change collect frequency
    }

    /**
     * Broadcasts a register request carrying the device ID inside the PUSH_CONDITION bundle. The
     * SENDER PendingIntent lets the receiver learn the requesting package, and the outcome comes
     * back to Registration as RESULT_CODE.
     */
    public static void Register(Context ctx) {
        Bundle bd = new Bundle();
        Intent intent = new Intent("com.fihtdc.C2DMProxy.intent.REGISTER");
        String strIMEI = getDeviceIMEI(ctx);
        bd.putString("IMEI", strIMEI);
        intent.putExtra("SENDER",
                PendingIntent.getBroadcast(ctx, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("PUSH_ID", "POWER_LOG");
        intent.putExtra("PUSH_CONDITION", bd);
        ctx.sendBroadcast(intent);
        if (PwlConst.DEBUG.DBG)
            Log.d(TAG, "Register sendBroadcast");
    }

    public static void Unregister(Context ctx) {
        Intent intent = new Intent("com.fihtdc.C2DMProxy.intent.UNREGISTER");
        intent.putExtra("SENDER",
                PendingIntent.getBroadcast(ctx, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("PUSH_ID", "POWER_LOG");
        ctx.sendBroadcast(intent);

    }

    /**
     * String concatenation turns a null device ID into the text "null"; without a TelephonyManager
     * the result is the empty string.
     */
    public static String getDeviceIMEI(Context context) {
        String Deviceid = "";
        String rslt = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
            Deviceid = Deviceid + tm.getDeviceId();

        rslt = Deviceid;

        if (PwlConst.DEBUG.DBG)
            Log.d(TAG, "" + rslt);
        return rslt;
    }

    /**
     * REGISTER_SUCCESS and UNREGISTER_SUCCESS set the stored flag to true or false, and
     * ACCOUNT_MISSING only sends a broadcast. Any other code commits an editor with no changes,
     * and a null bundle or code returns early. commit writes synchronously.
     */
    public static void Registration(Context ctx, Bundle bd) {

        if (bd == null)
            return;
        String strResult = bd.getString("RESULT_CODE");
        Log.d(TAG, "Registration - strResult: " + strResult);
        if (strResult == null)
            return;

        SharedPreferences preferences = ctx.getSharedPreferences("PWL_C2DM_PREFERENCE",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        if (strResult.equals("REGISTER_SUCCESS")) {
            if (PwlConst.DEBUG.DBG)
                Log.d(TAG, "Registration REGISTER_SUCCESS");
            editor.putBoolean("PWL_C2DM_REGISTRATION", true);
        } else if (strResult.equals("UNREGISTER_SUCCESS")) {
            if (PwlConst.DEBUG.DBG)
                Log.d(TAG, "Registration UNREGISTER_SUCCESS");
            editor.putBoolean("PWL_C2DM_REGISTRATION", false);
        } else if (strResult.equals("ACCOUNT_MISSING")) {
            if (PwlConst.DEBUG.DBG)
                Log.d(TAG, "Registration ACCOUNT_MISSING");
            ctx.sendBroadcast(new Intent("fihtdc.intent.action.powerlog.C2DM_ACCOUNT_MISSING"));
        }
        editor.commit();
        if (PwlConst.DEBUG.DBG) {
            boolean value = preferences.getBoolean("PWL_C2DM_REGISTRATION", false);
            Log.d(TAG, "SharedPreferences set " + value);
        }
    }

    public static String getRealFileName(String globalLogFile_name) {
        StringBuilder sb = new StringBuilder();

        sb.append(globalLogFile_name);
        sb.append(PwlConst.LOG_VERSION_TAG);
        sb.append(".log");

        return sb.toString();
    }

    /**
     * Rounds through the shortest decimal text of the float rather than its binary value: 2.675f
     * prints as "2.675", so two digits give 2.68, where its exact binary expansion would round to
     * 2.67. On any exception the unrounded text is parsed back.
     */
    public static float getRoundedFloat(float var, int digit) {
        if (PwlConst.DEBUG.DBG)
            Log.d(TAG, "getRoundedFloat: " + var + " digits: " + digit);

        String tmp = Float.toString(var);
        try {
            BigDecimal bd = new BigDecimal(tmp);
            bd = bd.setScale(digit, RoundingMode.HALF_UP);
            tmp = bd.toString();
        } catch (Exception e) {
            Log.e(TAG, "getRoundedFloat Exception");
            e.printStackTrace();
        }
        if (PwlConst.DEBUG.DBG)
            Log.d(TAG, "getRoundedFloat output" + tmp);

        return Float.parseFloat(tmp);
    }

    /**
     * Same decimal-text rounding for doubles: 1.005 with two digits gives 1.01, while scaling by
     * 100 and rounding would give 1.0, because 1.005*100 is 100.49999999999999.
     */
    public static double getRoundedDouble(double var, int digit) {
        if (PwlConst.DEBUG.DBG)
            Log.d(TAG, "getRoundedDouble: " + var + " digits: " + digit);

        String tmp = Double.toString(var);
        try {
            BigDecimal bd = new BigDecimal(tmp);
            bd = bd.setScale(digit, RoundingMode.HALF_UP);
            tmp = bd.toString();
        } catch (Exception e) {
            Log.e(TAG, "getRoundedDouble Exception");
            e.printStackTrace();
        }
        if (PwlConst.DEBUG.DBG)
            Log.d(TAG, "getRoundedDouble output" + tmp);

        return Double.parseDouble(tmp);
    }
}
