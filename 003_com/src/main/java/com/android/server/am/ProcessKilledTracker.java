/*
 * Watches user app processes that keep dying at a low-priority adj and, when the same process dies
 * too often, asks the activity manager to force-stop its package. isCareProcess filters which
 * deaths count. trackAbnormalKilledProcessByTime keeps a count per process name and uid of deaths
 * that each come within mAbnormalKilledTimeout of the previous one.
 * trackAbnormalKilledProcessByOrder follows only one process at a time and counts it while no
 * other process's death intervenes. Either tracker drops its count when the limit is hit and calls
 * handleAbnormalProcess, which rechecks adj, process state and foreground status before posting
 * the stop.
 */
package com.android.server.am;

import android.os.UserHandle;

import com.android.internal.app.ProcessMap;
import com.android.server.OnePlusUtil;

import java.util.ArrayList;

public class ProcessKilledTracker {

    protected static final long ABNORMAL_KILLED_TIMEOUT = 60 * 1000;

    protected static final int ABNORMAL_KILLED_COUNT = 8;

    /**
     * Mutable copies of the constants, used by the by-time tracker; the by-order tracker reads the
     * constants directly.
     */
    protected static long mAbnormalKilledTimeout = ABNORMAL_KILLED_TIMEOUT;

    protected static int mAbnormalKilledMaxCount = ABNORMAL_KILLED_COUNT;

    /**
     * Processes whose current adj is below this value are neither tracked nor stopped.
     */
    protected static int mThresholdAdj = 900;

    private static final String DES_EMPTY = "";

    private static final int DEFAULT = -1;

    private ActivityManagerService mAms;

    protected ArrayList<String> mProcessAbnormalKilledWhiteList;

    /**
     * Keyed by process name and uid, and kept in step with mProcessAbnormalKilledCounts, so both
     * hold an entry for a process or neither does.
     */
    private ProcessMap<Long> mProcessAbnormalKilledLastTimes;

    private ProcessMap<Integer> mProcessAbnormalKilledCounts;

    private OrderKilledTracker mOrderKilledTracker;

    private static ProcessKilledTracker mInstance = null;

    /**
     * Lazily creates one shared tracker; the ams passed on any later call is ignored.
     */
    public static ProcessKilledTracker getInstance(ActivityManagerService ams) {
        if(mInstance == null) {
            mInstance = new ProcessKilledTracker(ams);
        }
        return mInstance;
    }

    private ProcessKilledTracker(ActivityManagerService ams) {
        mAms = ams;
        mProcessAbnormalKilledWhiteList = new ArrayList<String>();
        mProcessAbnormalKilledLastTimes = new ProcessMap<Long>();
        mProcessAbnormalKilledCounts = new ProcessMap<Integer>();
    }

    /**
     * Remembers the last single process that died and the times of its consecutive deaths. An
     * empty name or a uid of -1 means no process is being followed.
     */
    class OrderKilledTracker {
        ArrayList<Long> mAbnormalKilledList = new ArrayList<Long>();
        String mProcessName = DES_EMPTY;
        int mUid = DEFAULT;
        private void clear() {
            mProcessName = DES_EMPTY;
            mUid = DEFAULT;
            mAbnormalKilledList.clear();
        }
        private void init(String processName, int uid, long firstTime) {
            clear();
            mProcessName = processName;
            mUid = uid;
            mAbnormalKilledList.add(Long.valueOf(firstTime));
        }
        private boolean isCanCount(String processName, int uid, long now) {
            if(mProcessName.equals(processName) && mUid == uid) {
                long lastKilledTime = mAbnormalKilledList.get(mAbnormalKilledList.size() - 1);
                // Counts only a death strictly after the last one and within four times the
                // constant timeout, that is under 240000 ms. A death of the same process after a
                // longer gap fails here and restarts the list.
                if(now - lastKilledTime > 0 && now - lastKilledTime < ABNORMAL_KILLED_TIMEOUT * 4) {
                    return true;
                }
            }
            return false;
        }
        private void count(long now) {
            mAbnormalKilledList.add(Long.valueOf(now));
            OnePlusStartAppControl.log("trackAbnormalKilledProcessByOrder count:" + mAbnormalKilledList.size());
        }
        private boolean isShouldHandleAbnormalProcess() {
            // Uses the constant limit of 8, so the first death plus seven counted ones trigger.
            // Clearing here makes the next death start a new sequence.
            if(mAbnormalKilledList.size() >= ABNORMAL_KILLED_COUNT) {
                clear();
                return true;
            }
            return false;
        }
    }

    protected boolean isCareProcess(ProcessRecord r) {
        if(r == null || r.info == null) {
            return false;
        } else if(!UserHandle.isApp(r.uid)) {
            return false; // not a user app
        } else if(r.isKilledByAm() && !r.mErrorState.isCrashing() && !r.mErrorState.isSilentAnr()) {
            // Kills by the activity manager are ignored unless the process was crashing or in a
            // silent ANR.
            return false; // killed by am
        } else if(r.processName == null || r.processName.isEmpty()) {
            return false;
        } else if(r.info.packageName == null || r.info.packageName.isEmpty()) {
            return false;
        } else if (OnePlusStartAppControl.getInstance().isBatteryWhitelistApp(r.info.packageName)) {
            OnePlusStartAppControl.log("isCareProcess:" + r.info.name + " battery optimization is whitelist, return false");
            return false;
        } else {
            synchronized (mProcessAbnormalKilledWhiteList) {
                if (mProcessAbnormalKilledWhiteList.contains(r.info.packageName)) {
                    OnePlusStartAppControl.log("isCareProcess:" + r.info.name + " is abnormalKilledWhiteList, return false");
                    return false;
                }
            }
            // With the default threshold, only processes at adj 900 or above are cared about.
            if(r.mState.getCurAdj() < mThresholdAdj) {
                OnePlusStartAppControl.log("isCareProcess:" + r.info.name + " curAdj Smaller than mThresholdAdj:" + mThresholdAdj + ", return false");
                return false;
            }
        }
        return true;
    }

    protected void trackAbnormalKilledProcessByTime(ProcessRecord r, long now) {
        Long lastKilledTime = mProcessAbnormalKilledLastTimes.get(r.processName, r.uid);
        Integer totalCount = mProcessAbnormalKilledCounts.get(r.processName, r.uid);

        // The first recorded death for this process name and uid starts the count at 1.
        if(lastKilledTime == null || totalCount == null) {
            mProcessAbnormalKilledLastTimes.put(r.processName, r.uid, new Long(now));
            mProcessAbnormalKilledCounts.put(r.processName, r.uid, 1);
        } else {
            // Example with the defaults: deaths at 0 s, 10 s, 20 s and so on, each under 60 s
            // after the previous, raise the count, and the eighth such death reaches 8 and
            // triggers. The window slides from the last death, not the first.
            if((now - lastKilledTime) > 0 && (now - lastKilledTime) < mAbnormalKilledTimeout) {
                totalCount++;
                OnePlusStartAppControl.log("trackAbnormalKilledProcessByTime count:" + totalCount);

                if(totalCount >= mAbnormalKilledMaxCount) {
                    // Entries are removed before handling, so the count restarts even if the stop
                    // is then declined.
                    mProcessAbnormalKilledLastTimes.remove(r.processName, r.uid);
                    mProcessAbnormalKilledCounts.remove(r.processName, r.uid);
                    handleAbnormalProcess(r, "trackAbnormalKilledProcessByTime");
                } else {
                    mProcessAbnormalKilledLastTimes.put(r.processName, r.uid, new Long(now));
                    mProcessAbnormalKilledCounts.put(r.processName, r.uid, totalCount);
                }
            } else if((now - lastKilledTime) > 0 && (now - lastKilledTime) >= mAbnormalKilledTimeout) {
                // A gap of 60 s or more restarts the count at 1. A time not after the last death
                // matches neither branch and leaves the entry unchanged.
                mProcessAbnormalKilledLastTimes.put(r.processName, r.uid, new Long(now));
                mProcessAbnormalKilledCounts.put(r.processName, r.uid, 1);
            }
        }
    }
    protected void trackAbnormalKilledProcessByOrder(ProcessRecord r, long now) {
        if(mOrderKilledTracker == null) mOrderKilledTracker = new OrderKilledTracker();
        // No process is followed yet, so following starts with this one.
        if(mOrderKilledTracker.mProcessName.equals(DES_EMPTY) || mOrderKilledTracker.mUid == DEFAULT) {
            mOrderKilledTracker.init(r.processName, r.uid, now);
        } else if(mOrderKilledTracker.isCanCount(r.processName, r.uid, now)) {
            mOrderKilledTracker.count(now);
            if(mOrderKilledTracker.isShouldHandleAbnormalProcess())
                handleAbnormalProcess(r, "trackAbnormalKilledProcessByOrder");
        } else {
            // A different process, or a gap that is too long, replaces the followed process and
            // restarts its list.
            mOrderKilledTracker.init(r.processName, r.uid, now);
        }
    }

    private void handleAbnormalProcess(ProcessRecord r, String from) {
        if(isCanForceStopAbnormalProcess(r)) {
            final String packageName = r.info.packageName;
            // When the global switch is off, only the log line is written. Otherwise the stop runs
            // later on the handler's thread rather than inside this call, for the user derived
            // from r.uid.
            if(OnePlusStartAppControl.sCanForceStop) {
                OnePlusStartAppControl.mHandler.post(() -> mAms.forceStopPackage(packageName, UserHandle.getUserId(r.uid)));
            }
            OnePlusStartAppControl.log("handleAbnormalProcess forceStopPackage:" + packageName + " from:" + from);
        }
    }

    private boolean isCanForceStopAbnormalProcess(ProcessRecord r) {
        if(r.mState.getCurAdj() < mThresholdAdj) {
            OnePlusStartAppControl.log("isCanForceStopAbnormalProcess r.curAdj <= mThresholdAdj:" + mThresholdAdj + ", return false");
            return false;
        }
        // Processes whose uid process state is 5 or lower are kept.
        if(AppRecordManager.getProcState(r.uid) <= 5) {
            OnePlusStartAppControl.log("isCanForceStopAbnormalProcess r.getCurProcState() <= ActivityManager.PROCESS_STATE_BOUND_FOREGROUND_SERVICE, return false");
            return false;
        }
        // Also kept when the uid is the front app or is contained in the touch-window judge's set.
        if(OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontUid() == r.uid
           || OnePlusUtil.OnePlusTouchWinJudge.getInstance().isContainUid(r.uid)) {
            OnePlusStartAppControl.log("isCanForceStopAbnormalProcess r.uid is fg, return false");
            return false;
        }
        return true;
    }
}
