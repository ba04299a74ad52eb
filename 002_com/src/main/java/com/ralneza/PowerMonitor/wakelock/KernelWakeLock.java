/*
 * Reads per-wakelock counts and total times from the system battery statistics through reflection,
 * subtracts an older snapshot from a newer one to get the activity between them, and formats or
 * logs the result. Snapshots are LinkedHashMaps keyed by wakelock name that hold SamplingTimer
 * values. The formatting and logging methods lock on the class object, so concurrent callers do
 * not interleave their output.
 */
package com.ralneza.PowerMonitor.wakelock;

import android.content.Context;
import android.os.BatteryStats;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.Utils.AllTable;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class KernelWakeLock {
    private final static String TAG = "KernelWakeLock";
    
    private KernelWakeLock() {}
    
    /**
     * Returns b minus a for every name in b, in b's iteration order. A name found only in b is
     * copied, and a name found only in a is dropped. For example, x at count 3 and time 100 in a
     * and at count 5 and time 250 in b gives count 2 and time 150. Lower values in b give negative
     * results.
     */
    public static Map<String, SamplingTimer> getDiffKernelWakeLock(Map<String, SamplingTimer> a, 
            Map<String, SamplingTimer> b) {
        if (PwlConst.DEBUG.DBG) Log.i(TAG, "In getDiffKernelWakeLock()");
        Map<String, SamplingTimer> map = new LinkedHashMap<String, SamplingTimer>();
        if (a != null && b != null) {
            for (Map.Entry<String, SamplingTimer> wakeLock : b.entrySet()) {
                String bName = wakeLock.getKey();
                if (a.containsKey(bName)) {
                    String name = bName;
                    // Despite the names, timerA holds the newer value from b and timerB holds the
                    // older value from a.
                    SamplingTimer timerA = wakeLock.getValue();
                    SamplingTimer timerB = a.get(name);
                    long totalTimeA = timerA.mCurrentReportedTotalTime;
                    long totalTimeB = timerB.mCurrentReportedTotalTime;
                    int countA = timerA.mCurrentReportedCount;
                    int countB = timerB.mCurrentReportedCount;
    
                    SamplingTimer timerDiff = new SamplingTimer();
                    timerDiff.mCurrentReportedCount = countA - countB;
                    timerDiff.mCurrentReportedTotalTime = totalTimeA - totalTimeB;
                    map.put(name, timerDiff);
                } else {
                    String name = bName;
                    SamplingTimer b_timer = wakeLock.getValue();
                    SamplingTimer timer = new SamplingTimer(b_timer);
                    map.put(name, timer);
                }
            }
        } else {
            // A null map gives an empty result instead of an exception, and both maps are logged.
            StringBuilder sb = new StringBuilder();
            sb.append("diff error, return empty diffMap, oldMap:");
            sb.append(a);
            sb.append(",newMap:");
            sb.append(b);
            Log.e(TAG, sb.toString());
        }
        return map;
    }
    
    /**
     * Calls getKernelWakelockStats on the battery stats object by reflection and reads each
     * returned timer's count and microsecond total fields. Any exception is logged, and whatever
     * was collected before it is returned, which may be an empty map.
     */
    public static Map<String, SamplingTimer> getKernelWakelock(Context context) {
        if (PwlConst.DEBUG.DBG) Log.i(TAG, "getKernelWakelock is invoked!");
        Map<String, SamplingTimer> kernelWakelocks = new LinkedHashMap<String, SamplingTimer>();
        ClassLoader loader = context.getClassLoader();
        try {
            BatteryStats statsObj = FactorStorage.getInstance().getBatteryStatsObj(context);
            Class<?> batteryStatsClass = loader.loadClass("com.android.server.power.stats.BatteryStatsImpl");
            Method getKernelWakelockMethod = batteryStatsClass.getMethod("getKernelWakelockStats");
            Class<?> SamplingTimerClass = loader.loadClass("com.android.server.power.stats.BatteryStatsImpl$SamplingTimer");
            Field mCountField = SamplingTimerClass.getDeclaredField("mCurrentReportedCount");
            Field mTotalTimeField = SamplingTimerClass.getDeclaredField("mCurrentReportedTotalTimeUs");
            // setAccessible lets the reads below work even when the fields are not public.
            mCountField.setAccessible(true);
            mTotalTimeField.setAccessible(true);
            @SuppressWarnings({ "unchecked" })
            Map<String, Object> stats = (Map<String, Object>) getKernelWakelockMethod.invoke(statsObj);

            for (Map.Entry<String, ?> ent : stats.entrySet()) {
                String wakelockName = ent.getKey();
                Object timer = ent.getValue();
                SamplingTimer samplingTimer = new SamplingTimer();
                samplingTimer.mCurrentReportedCount = mCountField.getInt(timer);
                // Converts microseconds to milliseconds, truncating, so 2,500,900 becomes 2500.
                samplingTimer.mCurrentReportedTotalTime = mTotalTimeField.getLong(timer) / 1000;
                kernelWakelocks.put(wakelockName, samplingTimer);
            }
        } catch (Exception e) {
            Log.e(TAG, "getKernelWakelock Exception:", e);
        }
        return kernelWakelocks;
    }
    
    /**
     * Joins entries as "name:time:count" separated by "|", with the name first passed through
     * AllTable.get. An entry is skipped only when count and time are both zero or below, so count
     * 0 with time 5 is kept. An empty map, or one with nothing kept, gives an empty string.
     */
    public static String getString(Map<String, SamplingTimer> t) {
        synchronized (KernelWakeLock.class) {
            List<String> keyValues = new ArrayList<String>();
            AllTable allTable = AllTable.getInstance();
            for (Iterator<Entry<String, SamplingTimer>> iterator = t.entrySet().iterator(); iterator.hasNext();) {
                Entry<String, SamplingTimer> entry = iterator.next();
                if (entry.getValue().mCurrentReportedCount <= 0 && entry.getValue().mCurrentReportedTotalTime <= 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                sb.append(allTable.get(entry.getKey()));
                sb.append(":");
                sb.append(entry.getValue().toString());
                keyValues.add(sb.toString());
            }
            return TextUtils.join("|", keyValues);
        }
    }
    /**
     * Prefixes info with the current local time as yyyyMMddHHmmss and a comma, then adds a
     * newline. The line goes either to kernelWakeLock.dbg in the app directory's files folder or
     * to the info log, as PwlConst.LogToFile.ToFile selects.
     */
    public static void writeLog(String info) {
        synchronized (KernelWakeLock.class) {
            String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            StringBuilder sb = new StringBuilder();
            sb.append(date); 
            sb.append(",");
            sb.append(info);
            sb.append("\n");
            String output = sb.toString();
            if (PwlConst.LogToFile.ToFile) {
                PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/",
                        "kernelWakeLock.dbg", true, output);
            } else {
                Log.i(TAG, output);
            }
        }
    }
    /**
     * Writes a whole map as one line of raw names and keeps idle entries, unlike getString. Title
     * T with a at time 10 and count 1 and b at time 20 and count 2 gives "T,a:10:1|b:20:2|", while
     * an empty map writes just "T".
     */
    public static void writeLog(Map<String, SamplingTimer> t, String title) {
        synchronized (KernelWakeLock.class) {
            if (t.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(title);
                sb.append(",");
                title = sb.toString();
            }
            for (Iterator<Entry<String, SamplingTimer>> iterator = t.entrySet()
                    .iterator(); iterator.hasNext();) {
                Entry<String, SamplingTimer> entry = iterator.next();
                StringBuilder sb = new StringBuilder();
                sb.append(title);
                sb.append(entry.getKey());
                sb.append(":");
                sb.append(entry.getValue().toString());
                title = sb.toString() + "|";
            }
            // Calling the other writeLog while holding the class lock works because Java monitors
            // are reentrant.
            writeLog(title);
        }
    }
}
