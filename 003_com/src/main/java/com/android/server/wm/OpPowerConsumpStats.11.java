package com.android.server.wm;
import android.content.Context;
import android.os.BatteryStats;
import android.os.BatteryStats.Timer;
import android.os.SystemClock;
import android.util.Slog;

import com.android.internal.os.BatterySipper;
import com.android.internal.os.BatteryStatsHelper;
import com.android.internal.os.BatteryStatsImpl;
import com.android.server.am.BatteryStatsService;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.oneplus.odm.OpDeviceManagerInjector;

public class OpPowerConsumpStats implements IOpPowerConsumpStats {
    private Context mContext = null;
    private BatteryStatsHelper mBatteryStatsHelper = null;
    private BatteryStatsService mBatteryStatsService = null;

    // mBatteryStatsImpl should be updated and override when needed
    private BatteryStatsImpl mBatteryStatsImpl = null;

    private OpDeviceManagerInjector mOpDeviceManagerInjector;

    private boolean mPlugState = false;
    private boolean mNeedConsiderPast = false;

    private HashMap<String, TimerEntry> mKernelWakeLocks = new HashMap<String, TimerEntry>();
    private HashMap<String, TimerEntry> mKernelWakeLocksTempVerify = new HashMap<String, TimerEntry>();
    private HashMap<String, TimerEntry> mKernelWakeLocksPast = new HashMap<String, TimerEntry>();
    private HashMap<String, TimerEntry> mRetForKernelWakeLocks = new HashMap<String, TimerEntry>();

    private HashMap<String, TimerEntry> mKernelWakeupReasons = new HashMap<String, TimerEntry>();
    private HashMap<String, TimerEntry> mKernelWakeupReasonsTempVerify = new HashMap<String, TimerEntry>();
    private HashMap<String, TimerEntry> mKernelWakeupReasonsPast = new HashMap<String, TimerEntry>();
    private HashMap<String, TimerEntry> mRetForKernelWakeupReasons = new HashMap<String, TimerEntry>();

    private boolean mDisableMDMReporting = false;

    /**
     * Takes a baseline of the current kernel wakelock and wakeup reason totals. Any failure is
     * logged and handed to handleException.
     */
    private void handlePastBatteryStatsRelated() {
        myLog("handlePastBatteryStatsRelated");
        try {
            mBatteryStatsImpl = mBatteryStatsService.getActiveStatistics();
            mBatteryStatsHelper.create(mBatteryStatsImpl);
            mBatteryStatsHelper.refreshStats(2, -1);
            // Arms a one-time subtraction of the baseline below in the next recomputation.
            // handleBatteryStatsRelated clears it afterwards.
            mNeedConsiderPast = true;
            calculatePastKernelWakeLocks();
            calculatePastKernelWakeupReasons();
        } catch (Exception e) {
            Slog.e("OPCS", "handlePastBatteryStatsRelated Exception e:" + e);
            e.printStackTrace();
            handleException();
        }
    }

    private void calculatePastKernelWakeLocks() {
        myLog("calculatePastKernelWakeLocks");
        Map<String, ? extends Timer> kernelWakelocks =
                mBatteryStatsImpl.getKernelWakelockStats();

        if (kernelWakelocks.size() > 0) {
            // elapsedRealtime is in milliseconds, while the timer takes microseconds.
            long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
            Iterator<? extends Map.Entry<String, ? extends Timer>> ity =
                    kernelWakelocks.entrySet().iterator();
            while (ity.hasNext()) {
                Map.Entry<String, ? extends Timer> ent = ity.next();
                Timer timer = ent.getValue();

                // The same which value 2 is used for every timer read and for refreshStats in this
                // class, so baseline and later totals are taken on one basis.
                long totalTimeMillis = computeWakeLock(timer, elapsedRealtimeUs, 2);
                if (totalTimeMillis > 0) {
                    String key = ent.getKey();
                    TimerEntry tmp = new TimerEntry(key, totalTimeMillis,
                            timer.getCountLocked(2));
                    // Only positive totals become baseline entries. A wakelock with no baseline
                    // entry is not reduced later.
                    mKernelWakeLocksPast.put(key, tmp);
                    myLog("calculatePastKernelWakeLocks # wakeLock_new = " + tmp);
                }
            }
        }
    }

    private void calculatePastKernelWakeupReasons() {
        myLog("calculatePastKernelWakeupReasons");
        Map<String, ? extends Timer> kernelWakeupReasons =
                mBatteryStatsImpl.getWakeupReasonStats();

        if (kernelWakeupReasons.size() > 0) {
            long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
            Iterator<? extends Map.Entry<String, ? extends Timer>> ity =
                    kernelWakeupReasons.entrySet().iterator();
            while (ity.hasNext()) {
                Map.Entry<String, ? extends Timer> ent = ity.next();
                Timer timer = ent.getValue();

                // Same rules as for kernel wakelocks: only positive totals are kept as baseline.
                long totalTimeMillis = computeWakeLock(timer, elapsedRealtimeUs, 2);
                if (totalTimeMillis > 0) {
                    String key = ent.getKey();
                    TimerEntry tmp = new TimerEntry(key, totalTimeMillis,
                            timer.getCountLocked(2));
                    mKernelWakeupReasonsPast.put(key, tmp);
                    myLog("calculatePastKernelWakeupReasons # reason_new = " + tmp);
                }
            }
        }
    }

    private void handleBatteryStatsRelated(String from) {
        myLog("handleBatteryStatsRelated from:" + from + " |mPlugState:" + mPlugState);
        mBatteryStatsImpl = mBatteryStatsService.getActiveStatistics();

        // Hold the stats object's lock while the helper reads it.
        synchronized(mBatteryStatsImpl) {
            mBatteryStatsHelper.create(mBatteryStatsImpl);
            mBatteryStatsHelper.refreshStats(2, -1);
        }

        try {
            // Outside plug events while plugged in, the cached accumulated totals are returned as
            // they are, without reading the timers.
            if ((!"handle_plug_event".equals(from)) && mPlugState) {
                // Fresh maps rather than clear(), so a map handed out earlier is not changed under
                // its holder.
                mRetForKernelWakeLocks = new HashMap<String, TimerEntry>();
                mRetForKernelWakeLocks.putAll(mKernelWakeLocks);
                mRetForKernelWakeupReasons = new HashMap<String, TimerEntry>();
                mRetForKernelWakeupReasons.putAll(mKernelWakeupReasons);
            } else {
                mRetForKernelWakeLocks = new HashMap<String, TimerEntry>();
                mRetForKernelWakeLocks.putAll(calculateKernelWakeLocks(from));
                mRetForKernelWakeupReasons = new HashMap<String, TimerEntry>();
                mRetForKernelWakeupReasons.putAll(calculateWakeupReasons(from));
                if (mNeedConsiderPast) {
                    // Current only need to consider past data when first enter handleBatteryStatsRelated
                    mNeedConsiderPast = false;
                }
            }
        } catch (Exception e) {
            Slog.e("OPCS", "handleBatteryStatsRelated Exception e:" + e);
            e.printStackTrace();
            handleException();
        }
    }

    /**
     * Starts from the accumulated totals and adds each timer's current reading.
     */
    private HashMap<String, TimerEntry> calculateKernelWakeLocks(String from) {
        myLog("calculateKernelWakeLocks from:" + from);
        HashMap<String, TimerEntry> ret = new HashMap<String, TimerEntry>();
        ret.putAll(mKernelWakeLocks);
        Map<String, ? extends Timer> kernelWakelocks =
                mBatteryStatsImpl.getKernelWakelockStats();

        if (kernelWakelocks.size() > 0) {
            long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
            TimerEntry tempLast = null;
            TimerEntry tempNew = null;
            Iterator<? extends Map.Entry<String, ? extends Timer>> ity =
                    kernelWakelocks.entrySet().iterator();
            while (ity.hasNext()) {
                Map.Entry<String, ? extends Timer> ent = ity.next();
                Timer timer = ent.getValue();

                long totalTimeMillis = computeWakeLock(timer, elapsedRealtimeUs, 2);
                if (totalTimeMillis > 0) {
                    String key = ent.getKey();
                    tempLast = mKernelWakeLocksTempVerify.get(key);
                    tempNew = new TimerEntry(key, totalTimeMillis,
                                         timer.getCountLocked(2));
                    // A reading identical to the one stored at the last plug event means the timer
                    // has not moved, and adding it again would count the same total twice.
                    if ((tempLast != null) && tempLast.equals(tempNew)) {
                        // if the same with the last one, there is not new data
                        // SKIP THIS ONE AND GO ON.
                        myLog("calculateKernelWakeLocks # continue key:" + key +
                              " |totalTimeMillis:" + totalTimeMillis);
                        continue;
                    } else if ("handle_plug_event".equals(from)) {
                        mKernelWakeLocksTempVerify.put(key, tempNew);
                    }

                    // ret already holds the accumulated totals, so the current timer reading is
                    // added on top. For example, 300 ms over 2 counts plus a reading of 200 ms
                    // over 1 gives 500 ms over 3.
                    TimerEntry oldTe = ret.get(key);
                    TimerEntry newTe = null;
                    if (oldTe == null) {
                        newTe = new TimerEntry(key, totalTimeMillis,
                                         timer.getCountLocked(2));
                    }else {
                        // Copy before adding so the entry shared with mKernelWakeLocks through
                        // putAll is not changed in place. Only the plug path stores the new sum
                        // back.
                        newTe = new TimerEntry(oldTe);
                        newTe.updateData(totalTimeMillis,
                                  timer.getCountLocked(2));
                    }

                    boolean isRight = true;
                    if (mNeedConsiderPast) {
                        // On the first pass after the baseline was taken, subtract it so time
                        // recorded before that point is not counted.
                        isRight = newTe.handlePastData(mKernelWakeLocksPast.get(key));
                    }
                    // A rejected entry is not written, but ret still keeps its earlier value from
                    // putAll.
                    if (isRight && (newTe.mTime > 0)) {
                        if ("handle_plug_event".equals(from)) {
                            mKernelWakeLocks.put(key, newTe);
                        }
                        ret.put(key,newTe);
                    }
                    myLog("calculateKernelWakeLocks # wakeLock_new = " + newTe);
                }
            }
        }
        return ret;
    }

    /**
     * Mirrors calculateKernelWakeLocks for wakeup reasons, with its own verify, past and
     * accumulated maps.
     */
    private HashMap<String, TimerEntry> calculateWakeupReasons(String from) {
        myLog("calculateWakeupReasons from:" + from);
        HashMap<String, TimerEntry> ret = new HashMap<String, TimerEntry>();
        ret.putAll(mKernelWakeupReasons);
        Map<String, ? extends Timer> kernelWakeupReasons =
                mBatteryStatsImpl.getWakeupReasonStats();

        if (kernelWakeupReasons.size() > 0) {
            long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
            TimerEntry tempLast = null;
            TimerEntry tempNew = null;
            Iterator<? extends Map.Entry<String, ? extends Timer>> ity =
                    kernelWakeupReasons.entrySet().iterator();
            while (ity.hasNext()) {
                Map.Entry<String, ? extends Timer> ent = ity.next();
                Timer timer = ent.getValue();

                long totalTimeMillis = computeWakeLock(timer, elapsedRealtimeUs, 2);
                if (totalTimeMillis > 0) {
                    String key = ent.getKey();
                    tempLast = mKernelWakeupReasonsTempVerify.get(key);
                    tempNew = new TimerEntry(key, totalTimeMillis,
                                         timer.getCountLocked(2));
                    if ((tempLast != null) && tempLast.equals(tempNew)) {
                        // if the same with the last one, there is not new data
                        // SKIP THIS ONE AND GO ON.
                        myLog("calculateWakeupReasons # continue key:" + key +
                              " |totalTimeMillis:" + totalTimeMillis);
                        continue;
                    } else if ("handle_plug_event".equals(from)) {
                        mKernelWakeupReasonsTempVerify.put(key, tempNew);
                    }

                    TimerEntry oldTe = ret.get(key);
                    TimerEntry newTe = null;
                    if (oldTe == null) {
                        newTe = new TimerEntry(key, totalTimeMillis,
                                          timer.getCountLocked(2));
                    }else {
                        newTe = new TimerEntry(oldTe);
                        newTe.updateData(totalTimeMillis,
                                 timer.getCountLocked(2));
                    }

                    boolean isRight = true;
                    if (mNeedConsiderPast) {
                        isRight = newTe.handlePastData(mKernelWakeupReasonsPast.get(key));
                    }
                    if (isRight && (newTe.mTime > 0)) {
                        if ("handle_plug_event".equals(from)) {
                            mKernelWakeupReasons.put(key, newTe);
                        }
                        ret.put(key,newTe);
                    }
                    myLog("calculateWakeupReasons # reason_new = " + newTe);
                }
            }
        }
        return ret;
    }

    /**
     * Sorts by time, longest first. Comparing rather than subtracting avoids long overflow.
     */
    final Comparator<TimerEntry> timerComparator =
            new Comparator<TimerEntry>() {
                @Override
                public int compare(TimerEntry lhs, TimerEntry rhs) {
                    long lhsTime = lhs.mTime;
                    long rhsTime = rhs.mTime;
                    if (lhsTime < rhsTime) {
                        return 1;
                    } else if (lhsTime > rhsTime) {
                        return -1;
                    }
                    return 0;
                }
            };

    /**
     * Fake uids are negative and run from -99 to -85 between the BASE and END bounds. No drain
     * type maps to either bound.
     */
    public static final int FAKE_UID_BASE                  = -100;
    public static final int FAKE_UID_AMBIENT_DISPLAY       = -99;
    public static final int FAKE_UID_APP                   = -98;
    public static final int FAKE_UID_BLUETOOTH             = -97;
    public static final int FAKE_UID_CAMERA                = -96;
    public static final int FAKE_UID_CELL                  = -95;
    public static final int FAKE_UID_FLASHLIGHT            = -94;
    public static final int FAKE_UID_IDLE                  = -93;
    public static final int FAKE_UID_MEMORY                = -92;
    public static final int FAKE_UID_OVERCOUNTED           = -91;
    public static final int FAKE_UID_PHONE                 = -90;
    public static final int FAKE_UID_SCREEN                = -89;
    public static final int FAKE_UID_UNACCOUNTED           = -88;
    public static final int FAKE_UID_USER                  = -87;
    public static final int FAKE_UID_WIFI                  = -86;
    public static final int FAKE_UID_DEFAULT               = -85;
    public static final int FAKE_UID_END                   = -84;

    public static long computeWakeLock(Timer timer, long elapsedRealtimeUs, int which) {
        if (timer != null) {
            // Convert from microseconds to milliseconds with rounding
            long totalTimeMicros = timer.getTotalTimeLocked(elapsedRealtimeUs, which);
            // Adding 500 rounds half up: 1499 µs gives 1 ms, 1500 µs gives 2 ms. A null timer
            // yields 0, which callers skip through their positive-total check.
            long totalTimeMillis = (totalTimeMicros + 500) / 1000;
            return totalTimeMillis;
        }
        return 0;
    }

    static final class TimerEntry {
        String mName;
        long mTime;
        int mCount;

        /**
         * Placeholder entry with zero time and count.
         */
        TimerEntry() {
            mName = "unknow";
            mTime = 0;
            mCount = 0;
        }

        TimerEntry(String name, long time, int count) {
            mName = name;
            mTime = time;
            mCount = count;
        }

        TimerEntry(TimerEntry t) {
            mName = t.mName;
            mTime = t.mTime;
            mCount = t.mCount;
        }

        /**
         * Private overload, not Object.equals, so HashMap lookups never use it. Matches only when
         * name, time and count all agree; null never matches.
         */
        private boolean equals(TimerEntry te) {
            if (te == null) {
                return false;
            }
            if ((mName == te.mName) && (mTime == te.mTime) && (mCount == te.mCount)) {
                return true;
            }
            return false;
        }

        private void updateData(long addTime, int addCount) {
            mTime += addTime;
            mCount += addCount;
        }

        /**
         * Subtracts a baseline entry, if any, and reports whether both time and count are still
         * positive. For example, 500 ms/3 minus 400 ms/3 leaves 100 ms/0 and returns false, so the
         * caller drops the entry.
         */
        private boolean handlePastData(TimerEntry te) {
            if (te != null) {
                mTime -= te.mTime;
                mCount -= te.mCount;
            }
            if ((mTime > 0) && (mCount > 0)) {
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("TimerEntry{");
            sb.append("name:"); sb.append(mName);
            sb.append(",time:"); sb.append(mTime);
            sb.append(",count:"); sb.append(mCount);
            sb.append("}");
            return sb.toString();
        }

        /**
         * All values are written as quoted strings. A null name becomes "unknow" and other names
         * are trimmed. For example, seq 3, name "wlan", 120 ms and 4 counts give
         * {"seq":"3","name":"wlan","time":"120","count":"4"}.
         */
        private String toMDM(int seq) {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"seq\":\"").append(seq);
            sb.append("\",\"name\":\"").append(mName == null? "unknow":mName.trim());
            sb.append("\",\"time\":\"").append(mTime);
            sb.append("\",\"count\":\"").append(mCount);
            sb.append("\"}");
            return sb.toString();
        }
    }

    /**
     * Drain types not listed fall back to FAKE_UID_DEFAULT.
     */
    private int getFakeUidByDrainType(BatterySipper.DrainType drainType) {
        int retUid = FAKE_UID_DEFAULT;
        switch(drainType) {
            case AMBIENT_DISPLAY:
                retUid = FAKE_UID_AMBIENT_DISPLAY;
                break;
            case APP:
                retUid = FAKE_UID_APP;
                break;
            case BLUETOOTH:
                retUid = FAKE_UID_BLUETOOTH;
                break;
            case CAMERA:
                retUid = FAKE_UID_CAMERA;
                break;
            case CELL:
                retUid = FAKE_UID_CELL;
                break;
            case FLASHLIGHT:
                retUid = FAKE_UID_FLASHLIGHT;
                break;
            case IDLE:
                retUid = FAKE_UID_IDLE;
                break;
            case MEMORY:
                retUid = FAKE_UID_MEMORY;
                break;
            case OVERCOUNTED:
                retUid = FAKE_UID_OVERCOUNTED;
                break;
            case PHONE:
                retUid = FAKE_UID_PHONE;
                break;
            case SCREEN:
                retUid = FAKE_UID_SCREEN;
                break;
            case UNACCOUNTED:
                retUid = FAKE_UID_UNACCOUNTED;
                break;
            case USER:
                retUid = FAKE_UID_USER;
                break;
            case WIFI:
                retUid = FAKE_UID_WIFI;
                break;
            default:
                retUid = FAKE_UID_DEFAULT;
                break;
        }

        return retUid;
    }

    /**
     * Inverse of getFakeUidByDrainType. Any value outside the fake range gives "unknown", while
     * FAKE_UID_DEFAULT gives "default".
     */
    private String getDrainTypeByFakeUid(int fakeUid) {
        String retType = null;
        switch(fakeUid) {
            case FAKE_UID_AMBIENT_DISPLAY:
                retType = "ambient_display";
                break;
            case FAKE_UID_APP:
                retType = "app";
                break;
            case FAKE_UID_BLUETOOTH:
                retType = "bluetooth";
                break;
            case FAKE_UID_CAMERA:
                retType = "camera";
                break;
            case FAKE_UID_CELL:
                retType = "cell";
                break;
            case FAKE_UID_FLASHLIGHT:
                retType = "flashlight";
                break;
            case FAKE_UID_IDLE:
                retType = "idle";
                break;
            case FAKE_UID_MEMORY:
                retType = "memory";
                break;
            case FAKE_UID_OVERCOUNTED:
                retType = "overcounted";
                break;
            case FAKE_UID_PHONE:
                retType = "phone";
                break;
            case FAKE_UID_SCREEN:
                retType = "screen";
                break;
            case FAKE_UID_UNACCOUNTED:
                retType = "unaccounted";
                break;
            case FAKE_UID_USER:
                retType = "user";
                break;
            case FAKE_UID_WIFI:
                retType = "wifi";
                break;
            case FAKE_UID_DEFAULT:
                retType = "default";
                break;
            default:
                retType = "unknown";
                break;
        }
        return retType;
    }

    /**
     * Fewer decimals as the value grows, so small values keep about three significant digits:
     * 0.0042 gives "0.00420", 12.34 gives "12.3", 1234.4 gives "1234". Negative values land in the
     * six-decimal branch.
     */
    private static String formatDouble(double data) {
        if (data == 0.0d) return "0";
        String format;
        String result;
        if (data < 0.001) {
            format = "%.6f";
        } else if (data < 0.01) {
            format = "%.5f";
        } else if (data < 0.1) {
            format = "%.4f";
        } else if (data < 1.0) {
            format = "%.3f";
        } else if (data < 10.0) {
            format = "%.2f";
        } else if (data < 100.0) {
            format = "%.1f";
        } else {
            format = "%.0f";
        }
        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale.
        result = String.format(Locale.ENGLISH, format, new Object[]{Double.valueOf(data)});
        return result;
    }

    private void trackPowerData(StatisticalData data) {
        myLog("trackPowerData");

        // Checked before anything else, so nothing is reported while this flag is set, even for
        // valid data.
        if (mDisableMDMReporting) {
            myLog("Under testing procedure mode, skip any MDM data reporting.");
            return;
        }

        if (data == null) {
            myLog("trackPowerData data is null, return");
            return;
        }

        mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();

        HashMap<String, String> extraData = new HashMap<String, String>();
        extraData.put("appid", "APP_ID_PLACEHOLDER");

        mOpDeviceManagerInjector.preserveOsData(mContext,
                                                "OPCS",
                                                makeDataToString(data),
                                                extraData);

        // The second report is sent only when the gap-touch map has entries.
        Map<String, String> mdmData = makeDataToGapTouchString(data);
        if (mdmData.size() > 0) {
            HashMap<String, String> extraGapTouchData = new HashMap<String, String>();
            extraGapTouchData.put("appid", "APP_ID_NO_TOUCH_PLACEHOLDER");

            mOpDeviceManagerInjector.preserveOsData(mContext,
                                                    "awake_notouch",
                                                    mdmData,
                                                    extraGapTouchData);
        }
    }
}
