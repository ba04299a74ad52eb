package com.android.server.wm;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.AtomicFile;
import android.util.Slog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class OpPowerConsumpStats implements IOpPowerConsumpStats {
    private static boolean sDEBUG = Build.DEBUG_ONEPLUS;
    /**
     * When set, every accurate-level read takes the error path and returns -1.
     */
    private static boolean sErrDebug = SystemProperties.getBoolean("persist.sys.opcs.errdebug", false);

    private AtomicFile mPersistData = null;

    private BaseTimer mBaseTimer = null;

    private Handler mConsumptionDetectorHandler = null;

    private OpPowerConsumpStatsInjector.ResetParamListener mResetParamListener = null;

    private Object timerLock = new Object();

    /**
     * Defaults to on; gap-touch messages are sent only while this is true.
     */
    private volatile boolean mScreenState = true;
    private int mPowerLevel = -1;
    private int mLastCapRemaining = -1;
    ArrayList<String> mErrList = new ArrayList<>();
    private SimpleDateFormat mFormat = new SimpleDateFormat("dd HH:mm:ss");
    private WatchTimer mScreenOnWatchTimer;

    public enum PersistType {
        LOCAL_FOLDER,
        HISTORY_FOLDER
    }

    private boolean mDisableMDMReporting = false;

    private static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long mResetCleanTimeStamp = 0;
    private long mGetResultTimeStamp = 0;

    private static boolean sDEBUGSPEW = false;

    /**
     * Prints every file in the history folder whose name contains the target text, in name order,
     * each framed by the header line. A missing folder or a failed listing prints nothing; a read
     * error on one file is logged and the remaining files still print.
     */
    public void dumpDailyPowerFiles(String header, PrintWriter pw) {
        File theDir = new File("/data/system/power-history");
        if (theDir.exists()) {
            File[] sortedByDate = theDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    String target = "consumptionDetector_statistcal_data";

                    if (name.contains(target)) {
                        return true;
                    }

                    return false;
                }
            });

            if (sortedByDate != null) {
                if (sortedByDate.length > 1) {
                    Arrays.sort(sortedByDate, new Comparator<File>(){
                        public int compare(File object1, File object2) {
                            return object1.getName().compareTo(object2.getName());
                        }
                    });

                }

                for (int loop=0; loop<sortedByDate.length; loop++) {
                    myLog("["+loop+"]: "+sortedByDate[loop]);

                    String tag = "OPCS";
                    String recordCtx = header+" "+sortedByDate[loop]+" "+header;
                    pw.println();
                    pw.println(recordCtx);

                    BufferedReader reader = null;

                    try {
                        reader = new BufferedReader(new FileReader(sortedByDate[loop]));
                        String str = "";

                        for (str = reader.readLine(); str != null; str = reader.readLine()) {
                            if (str != null) {
                                pw.println(str);
                            }
                        }
                    } catch(IOException e) {
                        Slog.e(tag, "get IOException error: " + e);
                    } finally{
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException e) {
                            Slog.e(tag, "get IOException error: " + e);
                        }
                    }
                }
            }
        }
    }

    private volatile long mPreUserActivityTime;
    private volatile long mLastUserActivityTime;
    private int mGapTouchPeriod = 3000;

    /**
     * The first call only records the time. After that, a gap of more than mGapTouchPeriod (3,000
     * ms) between consecutive events posts message 20 with event, uid and the gap, but only while
     * the screen is on.
     */
    public synchronized void updateLastUserActivityTime(long eventTime, int event,
            int flags, int uid) {

        if (sDEBUGSPEW) {
            String msg = "[GapTouch] updateLastUserActivityTime: eventTime=" + eventTime
                    + ", event=" + event + ", flags=0x" + Integer.toHexString(flags) + ", uid=" + uid;
            Slog.d("OPCS", msg);
        }

        mLastUserActivityTime = eventTime;

        if (mPreUserActivityTime != 0) {
            long gapDiff = mLastUserActivityTime - mPreUserActivityTime;

            if (sDEBUGSPEW) {
                String msg = "[GapTouch] [" + mPreUserActivityTime + ", " + mLastUserActivityTime + "], "
                        + "diff= " + gapDiff;
                Slog.d("OPCS", msg);
            }

            if (gapDiff > mGapTouchPeriod) {
                if (mScreenState) {
                    // 20: gap-touch event
                    Message msg = mConsumptionDetectorHandler.obtainMessage(
                                20, event, uid, gapDiff);
                    mConsumptionDetectorHandler.sendMessage(msg);
                } else {
                    if (sDEBUGSPEW) Slog.d("OPCS", "[GapTouch] skip send gap-touch event due to under screen-off...");
                }
            }
        }

        // Updated even when no message is sent, so each gap is measured from the immediately
        // previous event, including events during screen-off.
        mPreUserActivityTime = mLastUserActivityTime;

    }

    /**
     * Every read and write of the count goes through the per-instance lock.
     */
    class SpecificCounter {

        int cumulativeCount = 0;
        String tag = "";

        Object lock = new Object();

        SpecificCounter(String tag1) {
            tag = tag1;
        }

        private void countAdd() {
            synchronized (lock) {
                cumulativeCount++;
                myLogSpecific("SpecificCounter countAdd tag:" + tag + " |cumulativeCount:" + cumulativeCount);
            }
        }

        private void countSub() {
            synchronized (lock) {
                cumulativeCount--;
                myLogSpecific("SpecificCounter countSub tag:" + tag + " |cumulativeCount:" + cumulativeCount);
            }
        }

        private int getCumulativeCount() {
            synchronized (lock) {
                myLogSpecific("SpecificCounter getCumulativeCount tag:" + tag + " |cumulativeCount:" + cumulativeCount);
                return cumulativeCount;
            }
        }

        private void clear() {
            synchronized (lock) {
                myLogSpecific("SpecificCounter clear tag:" + tag + " |cumulativeCount:" + cumulativeCount);
                cumulativeCount = 0;
            }
        }

        private void dump() {
            synchronized (lock) {
                String msg = "# dump # SpecificCounter # tag:" + tag + " |cumulativeCount:" + cumulativeCount;
                Slog.d("OPCS", msg);
            }
        }
    }

    /**
     * A missing file, an empty first line or a line that is not a number leaves the timer starting
     * from 0 hours. The timer is started either way.
     */
    private void initScreenOnTimer() {
        Slog.d("OPCS", "initScreenOnTimer");
        File file = new File("/mnt/vendor/persist/engineermode/screenontimebyhours");
        BufferedReader reader = null;
        String tempString = null;

        float screenOnByHrs = 0;

        if (!file.exists()) {
            Slog.d("OPCS", "file not exists : /mnt/vendor/persist/engineermode/screenontimebyhours");
        } else {
            try {
                reader = new BufferedReader(new FileReader(file));
                if (reader != null) {
                    tempString = reader.readLine();
                    if (tempString != null) {
                        screenOnByHrs = Float.parseFloat(tempString);
                    }
                }
            } catch(IOException e) {
                Slog.d("OPCS", "initScreenOnTimer io exception:" + e.getMessage());
            } catch(NumberFormatException e) {
                Slog.d("OPCS", "initScreenOnTimer NumberFormatException:" + e.getMessage());
            } finally{
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    Slog.e("OPCS", "initScreenOnTimer io close exception :" +  e.getMessage());
                }
            }
        }

        mScreenOnWatchTimer = new WatchTimer("ScreenON", screenOnByHrs);
        mScreenOnWatchTimer.start();
    }

    class WatchTimer {

        String tag = "";
        boolean mIsStart;
        long mTime;

        Stopwatch mStopwatch = new Stopwatch();

        WatchTimer(String tag0, float accumulatedTimeByHrs) {
            tag = tag0;
            // Hours to milliseconds, e.g. 1.5 h gives 5,400,000 ms.
            mTime = (long) ((accumulatedTimeByHrs * 60 * 60) * 1000);

            Slog.d("OPCS", "WatchTimer : " + tag + " inited with existed accumulatedTimeByHrs: " + accumulatedTimeByHrs + ", mTime= " + mTime);
        }

        public synchronized void start() {
            if (mIsStart) {
                return;
            }

            if (sDEBUG) {
                Slog.d("OPCS", "WatchTimer : " + tag + " - start");
            }
            mIsStart = true;
            mStopwatch.start();
        }

        public synchronized void stop() {
            if (!mIsStart) {
                return;
            }

            mIsStart = false;

            mTime += mStopwatch.stop();

            if (sDEBUG) {
                Slog.d("OPCS", "WatchTimer : " + tag + " - stop, mTime= " + mTime);
            }
            // The reset lets the next start() take a fresh mark. Without it, start() would be a
            // no-op and the next stop() would add the old span again.
            mStopwatch.reset();
        }

        public synchronized boolean isStart() {
            return mIsStart;
        }

        /**
         * Only the accumulated total is written; a still-running interval is not included until
         * stop(). Rounding mode 4 is half-up to three decimals, e.g. 1,234,567 ms is 0.342935 h,
         * written as 0.343.
         */
        public synchronized void flushToDisk() {

            float hrs = 1.0f * mTime / (60 * 60 * 1000);

            BigDecimal b = new BigDecimal(hrs);
            hrs = b.setScale(3, 4).floatValue();

            writeStringToFile("/mnt/vendor/persist/engineermode/screenontimebyhours", hrs);
        }

        /**
         * Overwrites the whole file with the value's text. The writer is nulled after a successful
         * close so the finally block does not close it again.
         */
        private void writeStringToFile(String path, float value) {
            File file = null;
            FileWriter writer = null;

            try {
                file = new File(path);
                writer = new FileWriter(file);
                writer.write(String.valueOf(value));
                writer.close();
                writer = null;

                Slog.d("OPCS", "writeStringToFile write "+value+" to "+path);
            } catch (IOException e) {
                Slog.e("OPCS", "writeStringToFile sorry write wrong" + e.getMessage());
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Slog.e("OPCS", "writeStringToFile sorry write wrong" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }

        public synchronized void reset() {
            if (sDEBUG) {
                Slog.d("OPCS", "WatchTimer : " + tag + " - reset");
            }
            mTime = 0;
            mIsStart = false;
            mStopwatch.reset();
        }

        /**
         * Includes the live span of a running interval, unlike flushToDisk.
         */
        private long getTime() {
            long ret = mTime + mStopwatch.lap();
            return ret;
        }

        public synchronized void dumpInfo() {
            String msg = "WatchTimer : " + tag + ", mIsStart : " + mIsStart + ", mTime= " + getTime();
            Slog.d("OPCS", msg);
        }
    }

    class Stopwatch {
        private long mStartTimeMs;
        private long mStopTimeMs;

        /**
         * A mark of 0 means unset, so start and stop marks only count as set when they hold a
         * positive elapsedRealtime value.
         */
        public boolean isStarted() {
            return mStartTimeMs > 0;
        }

        public boolean isStopped() {
            return mStopTimeMs > 0;
        }

        public boolean isRunning() {
            return isStarted() && !isStopped();
        }

        /**
         * A second start is ignored, so the original start mark is kept until reset.
         */
        public Stopwatch start() {
            if (!isStarted()) {
                mStartTimeMs = SystemClock.elapsedRealtime();
            }
            return this;
        }

        /**
         * Records the stop time only on the first call after start; later calls keep returning
         * that same span until reset. A never-started watch returns 0, since both marks are 0.
         */
        public long stop() {
            if (isRunning()) {
                mStopTimeMs = SystemClock.elapsedRealtime();
            }
            return (mStopTimeMs - mStartTimeMs);
        }

        /**
         * While running this is the live span. Otherwise it falls back to stop(), so a stopped
         * watch reports its frozen span and an unstarted one reports 0.
         */
        public long lap() {
            if (isRunning()) {
                return SystemClock.elapsedRealtime() - mStartTimeMs;
            }
            return stop();
        }

        public void reset() {
            mStartTimeMs = 0;
            mStopTimeMs = 0;
        }
    }

    public void registerResetParamListener(OpPowerConsumpStatsInjector.ResetParamListener rl) {
        myLog("registerResetParamListener");
        mResetParamListener = rl;
    }

    /**
     * Booleans are passed as 1 or 0, showing in arg1 and occluded in arg2.
     */
    public void handleShowOrOccludedChanged(KeyguardController kc, boolean showing, boolean occluded, ActivityStackSupervisor mSupervisor){
        myLog("handleShowOrOccludedChanged: showing: "+showing+" occluded: "+occluded);
        // 17: keyguard state change
        Message msg = mConsumptionDetectorHandler.obtainMessage(17, (showing?1:0), (occluded?1:0));
        mConsumptionDetectorHandler.sendMessage(msg);
    }

    /**
     * Any still-pending message 9 is dropped, so only the latest request is handled.
     */
    public void notifyBGCMDMReady(StringBuilder sb, boolean forQuickDebug) {
        myLog("notifyBGCMDMReady, forQuickDebug: "+forQuickDebug);

        // 9: BGC MDM update
        if (mConsumptionDetectorHandler.hasMessages(9)) {
            mConsumptionDetectorHandler.removeMessages(9);
        }
        // arg1 carries forQuickDebug as 1 or 0; obj is the builder and may be null.
        Message msg = mConsumptionDetectorHandler.obtainMessage(9, (forQuickDebug?1:0), 0, sb);
        mConsumptionDetectorHandler.sendMessage(msg);
    }

    /**
     * Only prints a note until the BaseTimer exists. After that it turns off MDM reporting, clears
     * the getResult stamp and queues a quick-debug message 9 with no builder.
     */
    public void resetClean(PrintWriter pw) {

        Slog.d("OPCS", "=== resetClean ===");

        if (!isBaseTimerInited()) {
            String msg = "OPCS BaseTimer not yet timing, just return";
            myLog(msg);
            pw.println(msg);

            return;
        }

        mDisableMDMReporting = true;

        mResetCleanTimeStamp = System.currentTimeMillis();

        Date date = new Date(mResetCleanTimeStamp);
        Slog.d("OPCS", "resetClean at: " + mResetCleanTimeStamp + " (" + FULL_DATE_FORMAT.format(date) + ")");

        // Clean getResult auxiliary Tag
        mGetResultTimeStamp = 0;

        String msg = "Enable OPCS testing procedure mode, start skipping any MDM data reporting on 03:00AM";
        Slog.d("OPCS", msg);
        pw.println(msg);

        notifyBGCMDMReady(null, true);
    }

    /**
     * Stops with a note when the calculation returns null. Otherwise it writes the result to the
     * local folder and prints where it went.
     */
    public void getResult(PrintWriter pw, IOpPowerConsumpStats.OrderType orderType) {

        Slog.d("OPCS", "=== getResult === order by " + orderType);

        StatisticalData rValue = handleCalculate("cmd persist");
        if (rValue == null) {
            String msg = "OPCS data is null, just return";
            Slog.d("OPCS", msg);
            pw.println(msg);
            return;
        }

        mGetResultTimeStamp = System.currentTimeMillis();
        Date date = new Date(mGetResultTimeStamp);
        Slog.d("OPCS", "getResult at: " + mGetResultTimeStamp + " (" + FULL_DATE_FORMAT.format(date) + ")");

        persistToFile(rValue, PersistType.LOCAL_FOLDER, orderType);

        // mPersistData can still be null here, so the location is printed only when it is set.
        if (mPersistData != null) {
            String msg = "OPCS result is ready on " + mPersistData.getBaseFile() + ", order by " + orderType;
            Slog.d("OPCS", msg);
            pw.println(msg);
        } else {
            pw.println("OPCS mPersistData is still null, just return");
        }

    }

    /**
     * All fields are guarded by the outer timerLock, shared with clearBaseTimer and
     * isBaseTimerInited.
     */
    class BaseTimer {
        long startTime = 0;
        long cumulativeTime = 0;

        BaseTimer(long tStartTime, long tCumulativeTime) {
            synchronized (timerLock) {
                startTime = tStartTime;
                cumulativeTime = tCumulativeTime;
                myLogSpecific("BaseTimer tStartTime:" + tStartTime + " |tCumulativeTime:" + tCumulativeTime);
            }
        }

        private long getStartTime() {
            synchronized (timerLock) {
                return cumulativeTime;
            }
        }

        /**
         * Milliseconds since startTime on the elapsedRealtime clock, which keeps counting in deep
         * sleep, plus the carried-over total. For example, start 10,000, now 25,000 and carried
         * 5,000 give 20,000.
         */
        private long getCurrentPoint() {
            synchronized (timerLock) {
                long currentPoint   = (SystemClock.elapsedRealtime() - startTime) + cumulativeTime;
                return currentPoint;
            }
        }
    }

    private void clearBaseTimer() {
        synchronized (timerLock) {
            mBaseTimer = null;
        }
    }

    private boolean isBaseTimerInited() {
        synchronized (timerLock) {
            if (mBaseTimer == null) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns 0 while no BaseTimer exists.
     */
    private long getCurrentPoint() {
        if (isBaseTimerInited()) {
            return mBaseTimer.getCurrentPoint();
        }

        return 0;
    }

    static double sFullCharge = -1;
    static final String FULL_CHARGE_NODE = "/sys/class/power_supply/bms/charge_full";
    static final String BATTERY_LEVEL_NODE = "/sys/class/power_supply/bms/remaining_capacity";

    /**
     * Reads only the first line. A missing file, an empty line or text that is not a plain decimal
     * integer yields defaultValue.
     */
    static int readIntFromFile(String path, int defaultValue) {
        File file = new File(path);
        BufferedReader reader = null;
        String tempString = null;
        int result = defaultValue;
        try {
            reader = new BufferedReader(new FileReader(file));
            tempString = reader.readLine();
        } catch(IOException e) {
            Slog.i("OPCS", e.getMessage());
        } finally{
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Slog.i("OPCS", e.getMessage());
            }
        }
        if (!TextUtils.isEmpty(tempString)) {
            try {
                result = Integer.valueOf(tempString).intValue();
            } catch (NumberFormatException e) {
                Slog.i("OPCS", e.getMessage());
            }
        }

        if (sDEBUG) {
            Slog.i("OPCS", "AccurateCounter readIntFromFile" +
                    " path:" + path + ", result:" + result + ", defaultValue:" + defaultValue);
        }
        return result;
    }

    /**
     * Returns the charge as a percentage of full capacity, e.g. 2,000 remaining of 4,000 full
     * gives 50.0. Returns -1 when either node reads as zero, negative or failed, or when the
     * errdebug property forces the error path; each such case is appended to mErrList.
     */
    private double getCurAccurateLevel(String tag) {
        // Re-read on every call, so the static value always holds the last read, including -1 on
        // failure.
        sFullCharge = readIntFromFile(FULL_CHARGE_NODE, -1);
        double curPower = readIntFromFile(BATTERY_LEVEL_NODE, -1);

        if (sDEBUG) myLogSpecific("AccurateCounter getCurAccurateLevel sFullCharge:" + sFullCharge
                + " curPower:" + curPower + " PowerLevel:" + mPowerLevel + " TAG:" + tag);

        // Only a positive reading is kept, so a failed read leaves the last good capacity in
        // place.
        if (curPower > 0) {
            mLastCapRemaining = (int)curPower;
        }

        if (curPower <= 0 || sFullCharge <= 0 || sErrDebug) {
            String cur = mFormat.format(System.currentTimeMillis());
            String err = cur + " curPower:" + curPower
                    + " fullCharge:" + sFullCharge
                    + " powerLevel:" + mPowerLevel;
            mErrList.add(err);
            Slog.e("OPCS", "AccurateCounter getCurAccurateLevel error, err:" + err);
            return -1;
        } else {
            double accuratelevel = (curPower*100 / sFullCharge);
            // A gap of more than one percentage point from mPowerLevel is only logged; the
            // computed level is still returned.
            double diff = (accuratelevel - mPowerLevel);
            if (diff > 1.0 || diff < -1.0) {
                Slog.i("OPCS", "AccurateCounter getCurAccurateLevel not match the actual value,"
                    + " mPowerLevel:" + mPowerLevel + " accuratelevel:" + accuratelevel
                    + " curPower:" + curPower + " sFullCharge:" + sFullCharge + " TAG:" + tag);
            }
            return accuratelevel;
        }
    }

}
