package com.android.server.am;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Process;
import android.os.SystemClock;
import android.util.Slog;
import android.util.SparseArray;
import android.util.TimeUtils;
import com.android.internal.os.MyBatteryStatsHelper;
import com.ixlalor.android.server.am.highpower.IHighPowerDetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class OnePlusBGController {
    //for debug
    private static IHighPowerDetector.BGCOrderType debugOrderType = IHighPowerDetector.BGCOrderType.BG;

    private NetType mNetWorkType = NetType.NOT_SUPPORT;
    private long mLastBudgetResetTimeStamp = 0;
    private int mStepCounterHandleId = -1;

    private static Context mContext;
    private SensorManager mSensorManager;


    public enum NetType {
        NOT_SUPPORT(0), DOMESTIC(1), PUBLIC(2);
        private int value = 0;
        NetType(int value) { this.value = value; }
        /**
         * Returns null for an unknown value, so callers must handle null.
         */
        static NetType fromValue(int value) {
            for (NetType my : NetType.values()) {
                if (my.value == value) {
                    return my;
                }
            }
            return null;
        }
    }

    public enum ProcType {
        B(0), F(1), B_RECONFIRM(2);
        private int value = 0;
        ProcType(int value) { this.value = value; }
        /**
         * Returns null for an unknown value, so callers must handle null.
         */
        static ProcType fromValue(int value) {
            for (ProcType my : ProcType.values()) {
                if (my.value == value) {
                    return my;
                }
            }
            return null;
        }
    }
    private final SparseArray<UidStat> mUidStateStats = new SparseArray<UidStat>();
    private final SparseArray<UidSippermAhInfo> mUidSippermAhStats = new SparseArray<UidSippermAhInfo>();

    private float mBgHighCriteria = 10;
    private float mBgGeneCriteria = 5;
    private float mBgLowCriteria = 3;



    //Reporting by daily power
    private float mTotalReportingCriteria = -1;
    private float mTopReportingCriteria = -1;
    private float mMidReportingCriteria = -1;
    private float mBgReportingCriteria = 1;
    private int mDetailType = 4;

    private float mBgGMSCriteria = 10;
    private float mBgReliefmAh = 2;     //2 mAh

    public static enum MySipperType {
        T,
        M,
        B;
    }

    public static enum PersistType {
        NOT_AVAILABLE, LOCAL_FOLDER, HISTORY_FOLDER;
    }

    private static HashSet<Integer> mAudioActiveUidSet = new HashSet<Integer>();
    private boolean mDailyReportEnabled = true;

    private static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long mResetCleanTimeStamp = 0;
    private long mGetResultTimeStamp = 0;
    private int mMaxHistoryDayCount = 10;
    private int mMaxCountOfDay = 50;
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private RomType mRomType = RomType.GENERAL;
    private boolean mUnderListOnly = true;
    private final HashMap<String, ArrayList<Integer>> mMonitorAppVerMap = new HashMap<String, ArrayList<Integer>>();

    //order by current bg load
    Comparator<UidSippermAhInfo> mAhcptorBg = new Comparator<UidSippermAhInfo>() {
        // Descending by the current day's background mAh.
        @Override
        public int compare(UidSippermAhInfo a, UidSippermAhInfo b) {
            return Double.compare(b.getDayOfBgmAh(), a.getDayOfBgmAh());
        }
    };

    //order by current TOP load
    Comparator<UidSippermAhInfo> mAhcptorTop = new Comparator<UidSippermAhInfo>() {
        // Descending by the current day's top mAh.
        @Override
        public int compare(UidSippermAhInfo a, UidSippermAhInfo b) {
            return Double.compare(b.getDayOfTopmAh(), a.getDayOfTopmAh());
        }
    };

    //order by accumulated bg load
    Comparator<UidSippermAhInfo> mAhcptorAccBg = new Comparator<UidSippermAhInfo>() {
        // Descending by accumulated background mAh.
        @Override
        public int compare(UidSippermAhInfo a, UidSippermAhInfo b) {
            return Double.compare(b.getDailyAccmAh(MySipperType.B), a.getDailyAccmAh(MySipperType.B));
        }
    };

    //order by accumulated TOP load
    Comparator<UidSippermAhInfo> mAhcptorAccTop = new Comparator<UidSippermAhInfo>() {
        // Descending by accumulated top mAh.
        @Override
        public int compare(UidSippermAhInfo a, UidSippermAhInfo b) {
            return Double.compare(b.getDailyAccmAh(MySipperType.T), a.getDailyAccmAh(MySipperType.T));
        }
    };

    /**
     * Each criterion below zero is disabled. Every enabled criterion must be met, so this is a
     * logical AND. With the defaults, only the background check is active, at 1 mAh.
     */
    private boolean isSatisfyCriteria(UidSippermAhInfo oneInfo) {
        boolean isSatisified = true;

        if(mTotalReportingCriteria >= 0) {
            if(oneInfo.getTotalDailyAccmAh() >= mTotalReportingCriteria) {
                isSatisified &= true;
            }else {
                isSatisified &= false;
            }
        }

        if(mTopReportingCriteria >= 0) {
            if(oneInfo.getDailyAccmAh(MySipperType.T) >= mTopReportingCriteria) {
                isSatisified &= true;
            }else {
                isSatisified &= false;
            }
        }

        if(mMidReportingCriteria >= 0) {
            if(oneInfo.getDailyAccmAh(MySipperType.M) >= mMidReportingCriteria) {
                isSatisified &= true;
            }else {
                isSatisified &= false;
            }
        }

        if(mBgReportingCriteria >= 0) {
            if(oneInfo.getDailyAccmAh(MySipperType.B) >= mBgReportingCriteria) {
                isSatisified &= true;
            }else {
                isSatisified &= false;
            }
        }

        return isSatisified;
    }

    /**
     * In list-only mode the package must be a key of mMonitorAppVerMap. An empty version list
     * accepts any version; otherwise the recorded versionCode must be listed. A target is still
     * dropped if it fails the daily thresholds.
     */
    private boolean isTargetAppToReport(UidSippermAhInfo oneInfo, boolean listOnly) {
        boolean isTarget = false;

        if (listOnly) {
            synchronized (mMonitorAppVerMap) {
                ArrayList<Integer> monitorApp = mMonitorAppVerMap.get(oneInfo.mPkgName);
                if(monitorApp != null && (monitorApp.size() == 0 || monitorApp.contains(oneInfo.mVersionCode))) {
                    isTarget = true;
                }
            }
        }
        else isTarget = true;

        if(isTarget && !isSatisfyCriteria(oneInfo)) {
            isTarget = false;
            myLog("[MDM] skip target due to non-satisfied accumulated value on pkg: "+ oneInfo.mPkgName);
        }

        return isTarget;
    }

    /**
     * Builds today's history file name "bgc_yyyy-MM-dd.txt" and trims old history files so that,
     * with today's file, at most mMaxHistoryDayCount remain. Returns null when mMaxHistoryDayCount
     * is 0, and callers must then write nothing.
     */
    private String genFileName() {
        boolean sameDayFlag = false;
        //generate the postFix string with accurate date
        String datePostFix = DATE_FORMAT.format(new Date(System.currentTimeMillis()));
        String newFileName = "bgc_"+datePostFix+".txt";
        File theDir = new File("/data/system/power-history");
        if (!theDir.exists()) {
            theDir.mkdir();
        }
        // Any name containing "bgc" counts as a history file, not only ones this method created.
        File[] sortedByDate = theDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.contains("bgc")) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (sortedByDate != null) {
            if (sortedByDate.length > 1) {
                // The date part is zero-padded year-month-day, so name order is date order and
                // index 0 is the oldest file.
                Arrays.sort(sortedByDate, new Comparator<File>() {
                    public int compare(final File object1, final File object2) {
                        return object1.getName().compareTo(object2.getName());
                    }
                });
            }

            for (int i = 0; i < sortedByDate.length; i++) {
                if (!sameDayFlag && sortedByDate[i].getName().equals(newFileName)) {
                    sameDayFlag = true;
                }

                myLog("[" + i + "]: " + sortedByDate[i]);
            }
            myLog("sameDayFlag: " + sameDayFlag);
            // With a limit of 10 and 12 files, none from today, deleteCount is 2 and indices 0..2
            // are deleted, leaving 9 plus today's new file. With 10 files including today's,
            // deleteCount is -1 and nothing is deleted.
            if (sortedByDate.length > 0 && sortedByDate.length >= mMaxHistoryDayCount) {
                int deleteCount = 0;
                if (mMaxHistoryDayCount != 0) {
                    //The postfix name last day reaches up max, delete the oldest one
                    deleteCount = sortedByDate.length - mMaxHistoryDayCount;
                    //The postfix name last day reaches up max, and todays' one existed, delete the oldest one
                    if (sameDayFlag){
                        deleteCount--;
                    }
                } else {
                    //not saving history
                    deleteCount = sortedByDate.length - 1;
                }

                myLog("deleteCount: " + deleteCount);
                // The bound is inclusive, so deleteCount + 1 files are removed. A negative
                // deleteCount removes none.
                for (int i = 0; i <= deleteCount; i++) {
                    if (sortedByDate[i] != null) {
                        myLog("delete [" + i + "] " + sortedByDate[i]);
                        sortedByDate[i].delete();
                    }
                }
            }
        }

        if (mMaxHistoryDayCount == 0) {
            // not saving history
            return null;
        }

        return newFileName;
    }


    /**
     * Prints every history file in date order, each headed by its path between preFix markers. A
     * read error on one file is logged and the next file is still printed.
     */
    public void dumpDailyPowerFiles(String preFix, PrintWriter pw) {
        File theDir = new File("/data/system/power-history");
        if (!theDir.exists()) return;

        File[] sortedByDate = theDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.contains("bgc")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (sortedByDate != null) {
            if (sortedByDate.length > 1) {
                Arrays.sort(sortedByDate, new Comparator<File>() {
                    public int compare(final File object1, final File object2) {
                        return object1.getName().compareTo(
                                object2.getName());
                    }
                });
            }
            for (int i = 0; i < sortedByDate.length; i++) {
                myLog("[" + i + "]: " + sortedByDate[i]);
                pw.println();
                pw.println(preFix
                        + " " + sortedByDate[i] + " " + preFix);
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(
                            sortedByDate[i]));
                    String line = reader.readLine();
                    while (line != null) {
                        pw.println(line);
                        line = reader.readLine();
                    }
                } catch (IOException e) {
                    Slog.e("BGC", "get IOException error: " + e);
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        Slog.e("BGC", "get IOException error: " + e);
                    }
                }
            }
        }
    }


    /**
     * NOT_AVAILABLE writes to pw. LOCAL_FOLDER overwrites a single latest file. HISTORY_FOLDER
     * writes today's dated file and caps it at mMaxCountOfDay records. In the file modes pw only
     * receives the final notice and may be null.
     */
    public void dumpUidSippermAhStats(PrintWriter pw, PersistType persistType,
            IHighPowerDetector.BGCOrderType orderType) {
        // Records the requested order for the header. The switch below sets it again to the same
        // value for each known type.
        debugOrderType = orderType;
        File outputFile = null;
        PrintWriter pwFinal = null;

        switch (persistType) {
            case NOT_AVAILABLE:
                pwFinal = pw;
                break;
            case LOCAL_FOLDER:
            case HISTORY_FOLDER:
                if (persistType != PersistType.LOCAL_FOLDER) {
                    try {
                        String fileName = genFileName();
                        if (fileName == null) {
                            Slog.w("BGC", "history-saving is disabled, do nothing");
                            return;
                        }
                        outputFile = new File("/data/system/power-history", genFileName());
                    } catch (Exception e) {
                        Slog.e("BGC", "Prepare History-File Exception:" + e.getMessage());
                        e.printStackTrace();
                        return;
                    }
                } else {
                    // Fixed path, overwritten on every local dump.
                    outputFile = new File("/data/system/latest_daily_bgc.txt");
                }
                try {
                    pwFinal = new PrintWriter(outputFile);
                } catch (FileNotFoundException ex) {
                    Slog.w("BGC", "FileNotFoundException, error = ", ex);
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }

        // Reached when the file could not be opened. The dump is then dropped silently, apart from
        // the log.
        if (pwFinal == null) return;

        pwFinal.println("BGC_Version: 2");
        Date date = new Date(mResetCleanTimeStamp);
        pwFinal.println("resetClean at: " + mResetCleanTimeStamp + " (" + FULL_DATE_FORMAT.format(date) + ")");
        date = new Date(mGetResultTimeStamp);
        pwFinal.println("getResult at: " + mGetResultTimeStamp + " (" + FULL_DATE_FORMAT.format(date) + ")");
        pwFinal.print("Time Away From Budget Reset=");
        // When no budget reset has been recorded the stamp is 0, so this shows time since boot.
        long timeAwayReset = SystemClock.elapsedRealtime() - mLastBudgetResetTimeStamp;
        TimeUtils.formatDuration(timeAwayReset, pwFinal);
        pwFinal.println();
        pwFinal.println("BGC Criteria : H:[" + mBgHighCriteria + "] / G:[" + mBgGeneCriteria + "] / L:["
                + mBgLowCriteria + "] / [S: " + mBgGMSCriteria + ", R: " + mBgReliefmAh + "]");
        pwFinal.println("Reporting Criteria : Total:[" + mTotalReportingCriteria + "] / Top:[" + mTopReportingCriteria
                + "] / Mid:[" + mMidReportingCriteria + "] / Bg:[" + mBgReportingCriteria + "]");
        pwFinal.println("mRomType: " + mRomType + ", mDailyReportEnabled: " + mDailyReportEnabled
                + ", mUnderListOnly: " + mUnderListOnly + ", mDetailType: " + mDetailType);

        List<UidSippermAhInfo> sippermAhList = new ArrayList<UidSippermAhInfo>();
        // Entries are copied under the lock and sorted afterwards, so sorting and printing never
        // hold mUidSippermAhStats.
        synchronized (mUidSippermAhStats) {
            for (int i = 0; i < mUidSippermAhStats.size(); i++) {
                int key = mUidSippermAhStats.keyAt(i);
                UidSippermAhInfo oneInfo = mUidSippermAhStats.get(key);
                if (oneInfo != null) sippermAhList.add(oneInfo);
            }
        }

        // All comparators sort in descending order, so the heaviest consumer comes first and the
        // history cap keeps the top entries.
        switch (orderType) {
            case BG:
                debugOrderType = IHighPowerDetector.BGCOrderType.BG;
                Collections.sort(sippermAhList, mAhcptorBg);
                break;
            case TOP:
                debugOrderType = IHighPowerDetector.BGCOrderType.TOP;
                Collections.sort(sippermAhList, mAhcptorTop);
                break;
            case ACC_BG:
                debugOrderType = IHighPowerDetector.BGCOrderType.ACC_BG;
                Collections.sort(sippermAhList, mAhcptorAccBg);
                break;
            case ACC_TOP:
                debugOrderType = IHighPowerDetector.BGCOrderType.ACC_TOP;
                Collections.sort(sippermAhList, mAhcptorAccTop);
                break;
            default:
                break;
        }

        if (persistType == PersistType.HISTORY_FOLDER) {
            // Overflow means the list is longer than the cap and the tail is not written to the
            // file.
            boolean isOverflow = sippermAhList.size() > mMaxCountOfDay;
            pwFinal.println("OrderType: " + debugOrderType + ", MaxDay: " + mMaxHistoryDayCount + ", MaxCount: "
                    + mMaxCountOfDay + ", TotalSize: " + sippermAhList.size() + ", Overflow: " + isOverflow);
        } else {
            pwFinal.println("OrderType: " + debugOrderType + ", MaxDay: " + mMaxHistoryDayCount + ", MaxCount: "
                    + mMaxCountOfDay + ", TotalSize: " + sippermAhList.size());
        }

        for (int i = 0; i < sippermAhList.size(); i++) {
            //history files keep at most mMaxCountOfDay records
            if (persistType == PersistType.HISTORY_FOLDER && i >= mMaxCountOfDay) {
                myLog("reach up the maximum record-size of day: " + mMaxCountOfDay);
                break;
            }
            pwFinal.println(sippermAhList.get(i).toString());
        }

        // Only the file writers created here are closed. In NOT_AVAILABLE mode pwFinal is the
        // caller's pw and stays open.
        switch (persistType) {
            case LOCAL_FOLDER:
            case HISTORY_FOLDER: {
                pwFinal.close();
                String msg = "BGC result is ready on " + outputFile.getAbsolutePath() + ", order by " + debugOrderType;
                myLog(msg);
                if (pw != null) pw.println(msg);
                return;
            }
            default:
                return;
        }
    }


    public void updateNetworkReachability(NetType netType) {
        myLog("==updateNetworkReachability== " + netType);
        mNetWorkType = netType;
        //network stats handling, 3 seconds later
        sendMessageDelayed(66009, 3000L);
    }


    private void dumpSingleUidSuppermAhStats(final int uid) {
        synchronized (mUidSippermAhStats) {
            UidSippermAhInfo oneInfo = mUidSippermAhStats.get(uid);
            if (oneInfo != null) myLog(oneInfo.toString());
        }
    }

    /**
     * Uids with no UidStat are skipped. B_RECONFIRM is recorded as B, so accumulated stats only
     * ever see B or F from this path.
     */
    private void updateByAbnHandled(final int uid, final MyBatterySipper mySipper) {
        myLog("## Insert handled uid " + uid + " : " + MyBatteryStatsHelper.makemAh(mySipper.mCurTotalPowerMah) + " mAh");

        final UidStat stat = mUidStateStats.get(uid);
        if (stat == null) {
            myLog("skip handled-snapshot uid: " + uid + " due to no-exist on Stats");
            return;
        }

        ProcType type = (stat != null) ? stat.mType : ((uid >= Process.FIRST_APPLICATION_UID) ? ProcType.B : ProcType.F);
        if(type == ProcType.B_RECONFIRM) {
            type = ProcType.B;
        }
        insertToUidSippermAhStats(uid, type, stat.mState, mySipper);
    }

    /**
     * Creates the per-uid entry on the first sample and accumulates into it afterwards. The
     * package name and version are resolved only at creation, so later updates keep the first
     * values.
     */
    private void insertToUidSippermAhStats(final int uid, ProcType type, int uidState, MyBatterySipper mySipper) {
        synchronized (mUidSippermAhStats) {
            UidSippermAhInfo oneInfo = mUidSippermAhStats.get(uid);
            if (oneInfo != null) {
                oneInfo.insert(type, uidState, mySipper);
            }else {
                String pkgName = mContext.getPackageManager().getNameForUid(uid);
                // Names with a ':' suffix are cut to the part before the first ':' so that the
                // version lookup and the monitor-list match use the bare package name.
                if (pkgName != null && pkgName.contains(":")) {
                    String[] strArray = pkgName.split(":", 2);
                    if (strArray != null && strArray.length > 1) {
                        pkgName = strArray[0]; //package-name is the first element
                    }
                }
                int versionCode = getVersionCode(pkgName);
                myLog("Init new UidSippermAhInfo for uid: "+uid+ ", pkg: "+pkgName+", versionCode= "+versionCode);
                //init new one
                mUidSippermAhStats.put(uid, new UidSippermAhInfo(uid, pkgName, versionCode, type, uidState, mySipper));
            }
        }
    }

    /**
     * Returns -1 when the name is null or the package is not found. With list-only reporting, -1
     * only matches a monitor entry whose version list is empty.
     */
    private int getVersionCode(String pkgName) {
        int versionCode = -1;
        if (pkgName != null) {
            String[] tmp = pkgName.split(":");
            pkgName = tmp[0];
            try {
                PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(pkgName, 0);
                if(pkgInfo != null) versionCode = pkgInfo.versionCode;
                else Slog.i("BGC","oops, pkgInfo is null");
            } catch (PackageManager.NameNotFoundException e) {
                Slog.e("BGC","get NameNotFoundException error:"+e);
            }
        }
        return versionCode;
    }

    private static boolean isAudioActive(int uid) {
        if ((mAudioActiveUidSet.contains(uid))) return true;
        else return false;
    }

    private void showSensorActiveUid() {
        String activeSensor = mSensorManager.getActiveSensorList();
        myLog("activeSensor="+activeSensor);
        String packageName = "";
    }

    private void showSensorActiveUid(int handle) {
        String activeSensor = mSensorManager.getActiveSensorListByHandle(handle);
        myLog("activeSensor of handle:"+handle+", ="+activeSensor);
    }

    /**
     * Empty string when no step counter handle is known.
     */
    public String getStepCounterActiveUids() {
        if(mStepCounterHandleId != -1) {
            String activeSensor = mSensorManager.getActiveSensorListByHandle(mStepCounterHandleId);
            return activeSensor;
        }
        else {
            return "";
        }
    }

    /**
     * Matches ":" + uid as a substring of the step counter's active-sensor string. Returns false
     * when no step counter handle has been set (-1).
     */
    public boolean isSensorActive(int uid) {
        String strUid = ":" + String.valueOf(uid);
        if(mStepCounterHandleId != -1) {
            String activeSensor = mSensorManager.getActiveSensorListByHandle(mStepCounterHandleId);
            if(activeSensor.contains(strUid))
                return true;
            else
                return false;
        }
        else {
            return false;
        }
    }
}
