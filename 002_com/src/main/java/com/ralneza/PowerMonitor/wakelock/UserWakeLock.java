/*
 * Reads each UID's wake lock counts and total times from Android BatteryStats into a map keyed by
 * package name, then by lock name, and offers helpers over such maps. Two snapshots from getUsage
 * can be subtracted with diff, collapsed to one entry per package with simplyBy, and rendered with
 * getString or the writeLog methods. The static formatting and logging helpers all synchronize on
 * UserWakeLock.class, so only one of them builds or writes output at a time.
 */
package com.ralneza.PowerMonitor.wakelock;

import android.content.Context;
import android.os.BatteryStats;
import android.os.BatteryStats.Timer;
import android.os.BatteryStats.Uid;
import android.os.BatteryStats.Uid.Wakelock;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ralneza.Utils.AllTable;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * A SamplingTimer that also carries the wake lock name; the inherited mCurrentReportedCount and
 * mCurrentReportedTotalTime hold the figures every helper below adds, subtracts or prints.
 */
public class UserWakeLock extends SamplingTimer {
    private static final String TAG = "UserWakeLock";
    public String mWakelockName;

    public UserWakeLock() {
    }

    /**
     * Copy constructor used by diff so subtraction works on new objects; the name String is
     * immutable, so sharing its reference is enough.
     */
    public UserWakeLock(UserWakeLock other) {
        super(other);
        this.mWakelockName = other.mWakelockName;
    }

    /* Copies "last" and subtracts the matching counts and times found in "start". */
    public static Map<String, Map<String, UserWakeLock>> diff(Map<String, Map<String, UserWakeLock>> last, Map<String, Map<String, UserWakeLock>> start) {
        // Every package and lock present in last appears in the result, while entries found only
        // in start are dropped. A lock missing from start keeps its full values. Example: last
        // count 5 and time 300, start count 2 and time 100, gives count 3 and time 200; the copies
        // mean the objects in last are left unchanged.
        Map<String, Map<String, UserWakeLock>> difflast = new LinkedHashMap();
        for (Entry<String, Map<String, UserWakeLock>> e : last.entrySet()) {
            String pkgName = e.getKey();
            Map<String, UserWakeLock> clastmap = e.getValue();
            Map<String, UserWakeLock> cdifflastmap = new LinkedHashMap();
            for (Entry c : clastmap.entrySet()) {
                cdifflastmap.put(new String((String) c.getKey()), new UserWakeLock((UserWakeLock) c.getValue()));
            }
            difflast.put(new String(pkgName), cdifflastmap);
            Map<String, UserWakeLock> cStartMap = start.get(pkgName);
            if (cStartMap != null) {
                Iterator iterator = clastmap.entrySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) ((Entry) iterator.next()).getKey();
                    UserWakeLock cdiffSampling = difflast.get(pkgName).get(key);
                    UserWakeLock cbaseSampling = start.get(pkgName).get(key);
                    if (cbaseSampling != null) {
                        cdiffSampling.mCurrentReportedCount -= cbaseSampling.mCurrentReportedCount;
                        cdiffSampling.mCurrentReportedTotalTime -= cbaseSampling.mCurrentReportedTotalTime;
                    }
                }
            }
        }
        return difflast;
    }

    /**
     * Entries whose count and time are both zero are skipped. Each kept entry becomes
     * packageIndex:nameIndex:data, with both indexes looked up in AllTable, and entries are joined
     * with "|"; an empty or all-zero map yields an empty string.
     */
    public static String getString(Map<String, UserWakeLock> map, boolean needNamePair) {
        String string;
        synchronized (UserWakeLock.class) {
            AllTable t = AllTable.getInstance();
            List<String> datalist = new ArrayList();
            for (Entry<String, UserWakeLock> entry : map.entrySet()) {
                // Wrapping the value in a plain SamplingTimer means its own formatting is used
                // rather than this class's toString, which would prefix the name; the name is
                // added separately as an AllTable index.
                SamplingTimer cKernel = new SamplingTimer(entry.getValue());
                if (entry.getValue().mCurrentReportedCount > 0 || entry.getValue().mCurrentReportedTotalTime > 0) {
                    String data = needNamePair ? cKernel.toUserWakeLockString() : cKernel.toString();
                    String wlName = t.get(entry.getValue().mWakelockName);
                    if (PwlConst.DEBUG.DBG) {
                        Log.i(TAG, "mWakelockName=" + entry.getValue().mWakelockName + ",index=" + wlName);
                    }
                    datalist.add(t.get(entry.getKey()) + ":" + wlName + ":" + data);
                }
            }
            string = TextUtils.join("|", datalist);
        }
        return string;
    }

    /**
     * Lock times are read against battery realtime, which BatteryStats takes in microseconds,
     * hence elapsedRealtime times 1000; which stays 0 as the stats type passed to each timer. If
     * anything throws, the trace is printed and the packages collected so far are returned.
     */
    public static Map<String, Map<String, UserWakeLock>> getUsage(Context context) {
        if (PwlConst.DEBUG.DBG) {
            Log.d(TAG, "getUsage()");
        }
        String packageName;
        Map<String, Map<String, UserWakeLock>> Usage = new LinkedHashMap();
        try {
            BatteryStats batteryStats = FactorStorage.getInstance().getBatteryStatsObj(context);
            int which = 0;
            long rawRealtime = batteryStats.computeBatteryRealtime(SystemClock.elapsedRealtime() * 1000, 0);
            SparseArray<? extends Uid> uidStats = batteryStats.getUidStats();
            int N = uidStats.size();
            for (int iu = 0; iu < N; iu++) {
                Map<String, UserWakeLock> wakelockStats = new HashMap();
                Uid u = uidStats.valueAt(iu);
                int uid = u.getUid();
                Map<String, ? extends Wakelock> wakelocks;
                // The package name comes from defaultUIDmap first, then PackageManager, else falls
                // back to "u" plus the uid, for example "u1234" for uid 1234. Two UIDs resolving
                // to the same name leave only the later one in Usage, since put replaces.
                if (PwlUtils.defaultUIDmap.get(u.getUid()) != null) {
                    packageName = PwlUtils.defaultUIDmap.get(u.getUid());
                } else {
                    String pkgName = context.getPackageManager().getNameForUid(uid);
                    if (pkgName == null) {
                        packageName = "u" + uid;
                        if (PwlConst.DEBUG.DBG) {
                            Log.d(TAG, "pkgName is null!!");
                        }
                    } else {
                        packageName = pkgName;
                    }
                }
                wakelocks = u.getWakelockStats();
                // A UID with no wake lock map is left out of Usage, and a lock whose timer is null
                // is left out of its package's map.
                if (wakelocks != null) {
                    wakelockStats = new LinkedHashMap();
                    for (Entry<String, ? extends Wakelock> wakelockEntry : wakelocks.entrySet()) {
                        Wakelock wakelock = wakelockEntry.getValue();
                        Timer timer = wakelock.getWakeTime(which);
                        if (timer != null) {
                            UserWakeLock wObj = new UserWakeLock();
                            wObj.mCurrentReportedTotalTime = timer.getTotalTimeLocked(rawRealtime, which);
                            wObj.mCurrentReportedCount = timer.getCountLocked(which);
                            wObj.mWakelockName = new String(wakelockEntry.getKey());
                            wakelockStats.put(new String(wakelockEntry.getKey()), wObj);
                        }
                        which = 0;
                    }
                    Usage.put(packageName, wakelockStats);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Usage;
    }

    /* Sums each package's wake locks into one entry, named after its top lock by the given field. */
    public static Map<String, UserWakeLock> simplyBy(Map<String, Map<String, UserWakeLock>> appbased, String field) {
        Map<String, UserWakeLock> simply = new LinkedHashMap();
        // field "[kwt]" names the result after the lock with the largest total time and "[kwc]"
        // after the one with the largest count; any other value leaves the name empty. The strict
        // comparison keeps the first lock on a tie. Example: A (count 2, time 50) and B (count 5,
        // time 30) give count 7 and time 80, named B for "[kwc]" or A for "[kwt]".
        for (Entry<String, Map<String, UserWakeLock>> e : appbased.entrySet()) {
            long maxtime;
            long maxcount;
            String maxTimeWLName;
            String maxCountWLName;
            String pkgName = e.getKey();
            Map<String, UserWakeLock> wakelock = e.getValue();
            int CField = 0;
            maxtime = Long.MIN_VALUE;
            maxcount = Long.MIN_VALUE;
            long maxTTime = 0;
            maxTimeWLName = "";
            maxCountWLName = "";
            for (Entry<String, UserWakeLock> wlEntry : wakelock.entrySet()) {
                CField += wlEntry.getValue().mCurrentReportedCount;
                maxTTime += wlEntry.getValue().mCurrentReportedTotalTime;
                if (field.equals("[kwt]") && maxtime < wlEntry.getValue().mCurrentReportedTotalTime) {
                    maxtime = wlEntry.getValue().mCurrentReportedTotalTime;
                    maxTimeWLName = wlEntry.getKey();
                }
                if (field.equals("[kwc]") && maxcount < wlEntry.getValue().mCurrentReportedCount) {
                    maxcount = (long) wlEntry.getValue().mCurrentReportedCount;
                    maxCountWLName = wlEntry.getKey();
                }
            }
            // Packages whose summed count and time are both zero are dropped from the result.
            if (CField > 0 || maxTTime > 0) {
                UserWakeLock newWl = new UserWakeLock();
                newWl.mCurrentReportedCount = CField;
                newWl.mCurrentReportedTotalTime = maxTTime;
                newWl.mWakelockName = new String(field.equals("[kwc]") ? maxCountWLName : maxTimeWLName);
                simply.put(new String(pkgName), newWl);
            }
        }
        return simply;
    }

    /**
     * Prefixes each line with a yyyyMMddHHmmss timestamp and either appends it to userWakeLock.dbg
     * under the app's files directory or sends it to logcat, depending on
     * PwlConst.LogToFile.ToFile.
     */
    public static void writeLog(String text) {
        synchronized (UserWakeLock.class) {
            String index = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String tmp = index + "," + text + "\n";
            if (PwlConst.LogToFile.ToFile) {
                PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/", "userWakeLock.dbg", true, tmp);
            } else {
                Log.i(TAG, tmp);
            }
        }
    }

    /**
     * Produces "tag,pkg:{name:timer,...,}|" for each package, keeping the trailing commas and
     * bars. The nested call to writeLog(String) takes the same class lock again, which Java
     * monitors allow because they are reentrant.
     */
    public static void writeLog(Map<String, Map<String, UserWakeLock>> map, String tag) {
        synchronized (UserWakeLock.class) {
            String alltest = tag;
            // The comma after the tag is only added when there is at least one package, so an
            // empty map logs the tag alone.
            if (map.size() > 0) {
                alltest = tag + ",";
            }
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, Map<String, UserWakeLock>> e = (Entry) iterator.next();
                alltest = alltest + e.getKey();
                alltest = alltest + ":";
                alltest = alltest + "{";
                for (Entry<String, UserWakeLock> wlEntry : e.getValue().entrySet()) {
                    alltest = alltest + wlEntry.getValue().toString();
                    alltest = alltest + ",";
                }
                alltest = alltest + "}";
                alltest = alltest + "|";
            }
            writeLog(alltest);
        }
    }

    /**
     * Flat-map counterpart of writeLog for simplyBy results, writing "tag,pkg:name:timer|" per
     * package.
     */
    public static void writeLog1(Map<String, UserWakeLock> map, String tag) {
        synchronized (UserWakeLock.class) {
            String alltest = tag;
            if (map.size() > 0) {
                alltest = tag + ",";
            }
            for (Entry<String, UserWakeLock> wlEntry : map.entrySet()) {
                alltest = alltest + wlEntry.getKey();
                alltest = alltest + ":";
                alltest = alltest + wlEntry.getValue().toString();
                alltest = alltest + "|";
            }
            writeLog(alltest);
        }
    }

    @Override
    public String toString() {
        return this.mWakelockName + ":" + super.toUserWakeLockString();
    }
}
