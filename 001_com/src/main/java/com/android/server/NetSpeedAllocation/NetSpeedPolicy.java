/*
 * Decides, on its own handler thread, when to cap the network speed of background apps so that
 * foreground apps get more bandwidth, and hands each decision to NetSpeedAction. Messages posted
 * to LimitHandler drive the work. Connection, screen and app-change events start a 3-second
 * detection loop, or a 10-second loop when no foreground app is active. Each tick refreshes
 * traffic counters through NetSpeedMonitor, and checkTotalNetworkStatus and checkAppNetworkStatus
 * then pick a command that limitAppSpeed applies to the first candidate app. JitterProtect
 * counters make a condition hold on consecutive ticks before limits are released or lowered.
 * User-requested limits are kept in two separate lists, and the automatic policy is skipped while
 * either user flag is set.
 */
package com.android.server.NetSpeedAllocation;

import android.content.Context;
import android.net.NetworkStatsServiceExt;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * NetSpeedPolicy  implement rule of Allocate Network Speed
 *
 */
public class NetSpeedPolicy {
    private static final String TAG = "NetSpeedPolicy";
    public static final boolean DEBUG = "eng".equals(Build.TYPE);
    public static final int CMD_INIT_STATUS = 0;
    /**
     * Set when a lowering step is held back by its jitter counter; limitAppSpeed has no case for
     * it, so no limit changes, but needUpdateAvgSpeed is still cleared.
     */
    public static final int CMD_PREVECT_JITTER = -1;
    public static final int CMD_BG_NET_SPEED_START_LIMIT = 1;
    public static final int CMD_BG_NET_SPEED_UP_LIMIT = 2;
    public static final int CMD_BG_NET_SPEED_DOWN_LIMIT = 3;
    public static final int MSG_NETWORK_CONNECTED = 1;
    public static final int MSG_DETECTION_PERIOD = 2;
    public static final int MSG_DETECTION_PERIOD_LONG = 3;
    public static final int MSG_CHECK_APP_CHANGE = 4;
    public static final int MSG_LCD_ON = 5;
    public static final int MSG_LCD_OFF = 6;
    /**
     * MSG_USER_LIMIT_ONE and MSG_USER_LIMIT_ALL carry user requests. arg1, arg2 and obj hold uid,
     * enable flag and speed, as decoded in handleMessage.
     */
    public static final int MSG_REMOVE_BG_SPEED_LIMIT = 17;
    public static final int MSG_ADD_BG_SPEED_LIMIT = 18;
    public static final int MSG_REMOVE_ALL_BG_SPEED_LIMIT = 19;
    public static final int MSG_CHECK_SPCM_PARAMETERES = 20;
    public static final int MSG_NETWORK_DISCONNECTED = 10;
    public static final int MSG_VPN_CONNECTED = 11;
    public static final int MSG_USER_LIMIT_ONE = 26;
    public static final int MSG_USER_LIMIT_ALL = 27;
    /**
     * Each ms/sec pair must agree: a tick scheduled with the millisecond value passes the matching
     * second value to updateFGBGAppsNetSpeed as its measuring window.
     */
    public static final int PERIOD_TIME_MS = 3000;
    public static final int PERIOD_TIME_SEC = 3;
    public static final int PERIOD_LONG_TIME_MS = 10000;
    public static final int PERIOD_LONG_TIME_SEC = 10;
    /**
     * Speed floor for the automatic checks: an app or total below this counts as idle, and no
     * computed limit may fall under it.
     */
    public static final int ACCESS_LOWEST_NET_SPEED = 30;
    /**
     * Only checked when the increase branch would start limiting a new app; the other start paths
     * run only when no app is limited yet.
     */
    public static final int MAX_LIMIT_APP_NUM = 5;
    /**
     * A background app must exceed this percentage of the total speed before a first limit starts,
     * e.g. total 1000 needs a BG speed above 300.
     */
    private static final int BG_NETWORK_LIMIT_RATE = 30;
    /**
     * Average physical speed above HIGH_NET_SPEED keeps 70% of the app's current speed as its
     * limit, below lOW_NET_SPEED keeps 30%, and anything in between keeps 50%.
     */
    private static final int HIGH_NET_SPEED = 10000;
    private static final int lOW_NET_SPEED = 1000;
    private static final int MID_NET_LIMIT_RATE = 50;
    private static final int HIGH_NET_LIMIT_RATE = 70;
    private static final int LOW_NET_LIMIT_RATE = 30;
    /**
     * A new or raised limit must be at least this percentage of the average physical speed. A
     * limited-BG total under it, with the foreground well below the average, triggers a full
     * release.
     */
    private static final int BG_MIN_NETSPEED_LIMIT_RATE = 10;
    /**
     * Stands in for the download provider's uid in the limit list when the fastest background
     * app's uid appears among providerDownload values, so that the cap is placed on the provider.
     */
    public NetSpeedStatus mDownloadProvider;
    /**
     * Cleared whenever checkAppNetworkStatus picks a command, including CMD_PREVECT_JITTER, and
     * passed to updateFGBGAppsNetSpeed on each later tick.
     */
    public boolean needUpdateAvgSpeed = true;
    public LimitHandler mHandler;
    public JitterProtect mJP;
    /**
     * User limit flags; while either is true the detection ticks and app-change handling skip
     * checkAppNetworkStatus.
     */
    public boolean mUserLimit = false;
    public boolean mUserAllLimit = false;
    public boolean isScreenOn = true;
    public List<NetSpeedStatus> mLimitAllAppList;
    public List<NetSpeedStatus> mLimitOneAppList;
    public NetSpeedAction mNetSpeedAction;
    private static HandlerThread mHandlerThread;
    /**
     * Foreground total from the previous automatic check. -1 after an app change tells the next
     * detection tick to seed it from the current foreground speed.
     */
    private int mLastFGTotalSpeed;
    /**
     * Apps under an automatic limit; NetSpeedAction receives this list with every enable, update
     * and release call.
     */
    private List<NetSpeedStatus> mLimitAppList;
    /**
     * Rebuilt on each checkAppNetworkStatus call; limitAppSpeed only ever acts on element 0.
     */
    private List<NetSpeedStatus> mCandidateApps;
    private NetSpeedMonitor mNetSpeedMonitor = null;
    private NetSpeedLogger mNetSpeedLogger;
    private Context mContext;
    private static int mTimesLowTotalSpeed = 0;

    public NetSpeedPolicy(Context context, NetSpeedMonitor monitor) {
        mContext = context;

        mLimitAppList = new ArrayList<NetSpeedStatus>();
        mCandidateApps = new ArrayList<NetSpeedStatus>();
        mLimitAllAppList = new ArrayList<NetSpeedStatus>();
        mLimitOneAppList = new ArrayList<NetSpeedStatus>();

        mNetSpeedLogger = NetSpeedLogger.getInstance();

        mNetSpeedAction = new NetSpeedAction(mContext, mNetSpeedLogger);
        mNetSpeedMonitor = monitor;
        mJP = new JitterProtect();
        //init download provider
        mDownloadProvider = new NetSpeedStatus(
                mNetSpeedMonitor.getUidForPackageName("com.android.providers.downloads"),
                                                        "com.android.providers.downloads");

        // Work posted to mHandler runs one message at a time on this thread's looper, which keeps
        // the policy state changes in message order.
        mHandlerThread = new HandlerThread(TAG, 1);
        mHandlerThread.start();
        mHandler = new LimitHandler(mHandlerThread.getLooper());
    }

    /**
     * Picks one command per call and passes it to limitAppSpeed. isPolicy is true right after an
     * app change: it only tries a first limit and leaves mLastFGTotalSpeed alone. Otherwise one of
     * three steps runs: a first limit when nothing is limited, a release, or raising, starting or
     * lowering limits against the previous foreground total.
     */
    private void checkAppNetworkStatus(boolean isPolicy) {
        int cmd = CMD_INIT_STATUS;

        // All three counters advance on every call, even on the early returns below, so a call
        // that reaches no trigger for an action breaks that action's run of consecutive ticks.
        mJP.prepare("FgNetspeedRelease");
        mJP.prepare("TotalNetspeedLose");
        mJP.prepare("BGAppDownLimit");

        List<NetSpeedStatus> fgAppList = mNetSpeedMonitor.getFGAppList();
        List<NetSpeedStatus> bgAppList = mNetSpeedMonitor.getBGAppList();

        // no FG or no BG apps
        if (fgAppList.size() == 0 || bgAppList.size() == 0) {
            return;
        }
        // clear last candidateApps
        mCandidateApps.clear();
        // Both lists are known to be non-empty here, which getMaxSpeedApp needs because it reads
        // element 0 without a check.
        NetSpeedStatus maxSpeedFGApp = getMaxSpeedApp(fgAppList);
        NetSpeedStatus maxSpeedBGApp = getMaxSpeedBGAppExceptUsefulApp(bgAppList);
        // The only BG app using network is useful app
        if (maxSpeedBGApp == null) {
            logOnEng(TAG, "BG app only have one app using network and the app is music app.");
            return;
        }
        // check download provider
        if (mNetSpeedMonitor.providerDownload.containsValue(maxSpeedBGApp.getUid())) {
            for (NetSpeedStatus appStatus : fgAppList) {
                // fg app has been exist
                if (mNetSpeedMonitor.providerDownload.containsValue(appStatus.getUid())) {
                    if (mLimitAppList.contains(mDownloadProvider)) {
                        releaseAppLimit(mDownloadProvider.getUid(), "FG App Uid = "
                                + appStatus.getUid() + "  packagename "
                                + appStatus.getPackageName()
                                + "use download provider download and provider services has be limit.");
                    }
                    return;
                }
            }

            mDownloadProvider.setCurSpeed(maxSpeedBGApp.getCurSpeed());
            StringBuilder sb = new StringBuilder();
            sb.append("uid = ");
            sb.append(maxSpeedBGApp.getUid());
            sb.append(" speed = ");
            sb.append(maxSpeedBGApp.getCurSpeed());
            sb.append("use donload provider services download.");
            logOnEng(TAG, sb.toString());

            maxSpeedBGApp = mDownloadProvider;
        }

        int fgSpeed = mNetSpeedMonitor.getFgTotalSpeed();
        int bgSpeed = mNetSpeedMonitor.getBgTotalSpeed();
        int totalSpeed = mNetSpeedMonitor.getTotalSpeed();
        int avgPhySpeed = mNetSpeedMonitor.getAvgPhySpeed();
        StringBuilder logString = new StringBuilder();

        logString.append(" avgPhySpeed = ");
        logString.append(avgPhySpeed);
        logString.append("maxFGSpeedApp uid = ");
        logString.append(maxSpeedFGApp.getUid());
        logString.append(" speed = ");
        logString.append(maxSpeedFGApp.getCurSpeed());
        logString.append(" maxBGSpeedApp = ");
        logString.append(maxSpeedBGApp.getCurSpeed());
        logString.append(" TotalSpeed = ");
        logString.append(mNetSpeedMonitor.getTotalSpeed());
        Log.d(TAG, logString.toString());

        if (isPolicy) {
            // Step-1: first check after a FG/BG app change
            mCandidateApps.add(maxSpeedBGApp);

            // Example: total 1000 and a BG app at 400 that has no limit yet gives 400 > 30 and 400
            // > 300, so a first limit starts.
            if ((maxSpeedBGApp.getCurSpeed() > ACCESS_LOWEST_NET_SPEED)
                    && ((maxSpeedBGApp.getCurSpeed()) > (totalSpeed * BG_NETWORK_LIMIT_RATE / 100))
                    && (maxSpeedBGApp.getLimitSpeed() == 0)) {
                cmd = CMD_BG_NET_SPEED_START_LIMIT;
                maxSpeedBGApp.mCommand = "CMD_BG_NET_SPEED_START_LIMIT";
                maxSpeedBGApp.mLimitedReason = "BG App consume bandwidth";
            }
        } else {
            // Step 2 also requires the fastest foreground app to be above the floor, so a
            // background download running alone is never limited.
            if (mLimitAppList.size() == 0) {
                // Step-2: First time limit, fg app and bg app compete for first time
                if ((maxSpeedFGApp.getCurSpeed() > ACCESS_LOWEST_NET_SPEED)
                        && (maxSpeedBGApp.getCurSpeed() > ACCESS_LOWEST_NET_SPEED
                                && (maxSpeedBGApp.getCurSpeed()) > (totalSpeed * BG_NETWORK_LIMIT_RATE / 100))) {
                        cmd = CMD_BG_NET_SPEED_START_LIMIT;
                        mCandidateApps.add(maxSpeedBGApp);
                        maxSpeedBGApp.mCommand = "CMD_BG_NET_SPEED_START_LIMIT";
                        maxSpeedBGApp.mLimitedReason = "FG&BG  Apps consume netowrk bandwidth";
                }
            } else {
                // Step:3 Continue limit, fg app is competeing with limited bg apps
                if (fgSpeed < ACCESS_LOWEST_NET_SPEED) {
                    logOnEng(TAG, "Fg app speed is too low");
                    if (mJP.trigger("FgNetspeedRelease", 2)) {
                        releaseAllAppsLimit("FG App no speed");
                    }
                    return;
                }

                // Example with avgPhySpeed 2000: limited background traffic under 200 while the
                // foreground is below 1500 means the limits no longer buy the foreground anything.
                if ((bgSpeed < avgPhySpeed * BG_MIN_NETSPEED_LIMIT_RATE / 100)
                       && ((avgPhySpeed - fgSpeed) > (avgPhySpeed / 4))) {
                    logOnEng(TAG, "limit is lowest");
                    if (mJP.trigger("FgNetspeedRelease", 2)) {
                        releaseAllAppsLimit("Limited bg app speed too low");
                    }
                    return;
                }

                // Foreground demand is rising (more than a quarter of the average above last
                // tick), background still uses over half of the foreground speed, and the link is
                // near its average capacity.
                if (((fgSpeed - mLastFGTotalSpeed) > (avgPhySpeed / 4))
                        && (bgSpeed > fgSpeed / 2)
                        && ((avgPhySpeed - totalSpeed) < (avgPhySpeed / 4))) {
                    logOnEng(TAG, "limit increase");
                    if (maxSpeedBGApp.getLimitSpeed() != 0) {
                        cmd = CMD_BG_NET_SPEED_UP_LIMIT;
                        maxSpeedBGApp.mCommand = "CMD_BG_NET_SPEED_UP_LIMIT";
                        maxSpeedBGApp.mLimitedReason = "Continue to enhance BG net bandwidth limit ";
                    } else if (mLimitAppList.size() < MAX_LIMIT_APP_NUM){
                        cmd = CMD_BG_NET_SPEED_START_LIMIT;
                        maxSpeedBGApp.mCommand = "CMD_BG_NET_SPEED_START_LIMIT";
                        maxSpeedBGApp.mLimitedReason = "Continue to enhance BG net bandwidth limit ";
                    } else {
                        // Returning here skips the mLastFGTotalSpeed update and keeps
                        // needUpdateAvgSpeed from the previous call.
                        return;
                    }
                    mCandidateApps.add(maxSpeedBGApp);
                } else {
                    // mLimitAppList is non-empty in this branch, so getMinSpeedApp is safe; the
                    // slowest limited app is the one adjusted.
                    NetSpeedStatus limitedApp = getMinSpeedApp(mLimitAppList);
                    mCandidateApps.add(limitedApp);

                    // The BGAppDownLimit trigger is only evaluated when one of the speed
                    // conditions holds, because of the && short-circuit, so its counter advances
                    // only on those ticks.
                    if (((mLastFGTotalSpeed - fgSpeed) > (avgPhySpeed / 5)
                          || ((avgPhySpeed - totalSpeed) > 2 * avgPhySpeed / 3))
                            && mJP.trigger("BGAppDownLimit", 2)) {
                        logOnEng(TAG, "limit discrease quickly");
                        cmd = CMD_BG_NET_SPEED_DOWN_LIMIT;
                        limitedApp.mCommand = "CMD_BG_NET_SPEED_DOWN_LIMIT";
                        limitedApp.mLimitedReason = "Fg App speed reduced "
                                                          + " or Total bandwidth has lots of lost";
                    } else if ((Math.abs(mLastFGTotalSpeed - fgSpeed) < (avgPhySpeed / 10))
                            && ((avgPhySpeed - totalSpeed) > (avgPhySpeed / 4))) {
                        if (mJP.trigger("TotalNetspeedLose", 2)) {
                            cmd = CMD_BG_NET_SPEED_DOWN_LIMIT;
                            limitedApp.mCommand = "CMD_BG_NET_SPEED_DOWN_LIMIT";
                            limitedApp.mLimitedReason = "Fg App speed rise little"
                                                              + " and Total bandwidth has a little lost";
                        } else {
                            cmd = CMD_PREVECT_JITTER;
                        }
                    }
                }
            }
            // Saved before limitAppSpeed runs, so CMD_BG_NET_SPEED_DOWN_LIMIT computes with this
            // tick's foreground speed.
            mLastFGTotalSpeed = fgSpeed;
        }

        if (cmd != CMD_INIT_STATUS) {
            needUpdateAvgSpeed = false;
        } else {
            needUpdateAvgSpeed = true;
        }

        limitAppSpeed(cmd);
   }

   /**
    * Returns false, and tells the caller to stop this tick, when total speed is below
    * ACCESS_LOWEST_NET_SPEED. Ten such ticks in a row post MSG_REMOVE_ALL_BG_SPEED_LIMIT.
    */
   private boolean checkTotalNetworkStatus() {
        boolean isWeak = true;
        mJP.prepare("TotalNetSPeedLowest");

        if (mNetSpeedMonitor.getTotalSpeed() < ACCESS_LOWEST_NET_SPEED) {
            isWeak = false;
            logOnEng(TAG, "total netSpeed is lower 30kb/s!");

            if (mJP.trigger("TotalNetSPeedLowest", 10)) {
                mHandler.sendEmptyMessage(MSG_REMOVE_ALL_BG_SPEED_LIMIT);
            }
        }

        return isWeak;
    }

    /**
     * mCount1 counts prepare calls and mCount2 counts trigger calls for one action; they stay
     * equal only while both run on every tick.
     */
    private class Jitter {
        public int mCount1 = 0;
        public int mCount2 = 0;
    }

    /**
     * Trace with howMuch 2: the first prepare creates (0,0). Trigger makes it (0,1), a mismatch,
     * so it is reset to (1,1). The next prepare and trigger give (2,2), which fires and resets to
     * (0,0). From then on, two more paired ticks are needed each time.
     */
    public class JitterProtect {
        //Key is Action
        private ArrayMap<String, Jitter> mJitters = new ArrayMap<String, Jitter>();

        /**
         * A new action starts at (0,0) without counting, so its first trigger always falls into
         * the mismatch reset.
         */
        public void prepare(String action) {
            Jitter j = mJitters.get(action);

            if (j != null) {
                j.mCount1++;
            } else {
                j = new Jitter();
                mJitters.put(action, j);
            }
        }

        /**
         * Returns false for an action that was never prepared. With howMuch 10 the first firing
         * needs ten consecutive paired ticks.
         */
        public boolean trigger(String action, int howMuch) {
            boolean isOk = false;

            Jitter j = mJitters.get(action);
            if (j != null) {
                j.mCount2++;

                if (j.mCount1 == j.mCount2) {
                    if (j.mCount2 >= howMuch) {
                        isOk = true;
                        j.mCount1 = 0;
                        j.mCount2 = 0;
                    }
                } else {
                    j.mCount1 = 1;
                    j.mCount2 = 1;
                }
            }

            return isOk;
        }
    }

    public class LimitHandler extends Handler {
        /**
         * Scratch fields shared by the MSG_CHECK_APP_CHANGE, MSG_REMOVE_BG_SPEED_LIMIT and
         * MSG_USER_LIMIT_ONE cases; they are only written on this handler's thread.
         */
        int uid = 0;
        int speed = 0;

        public LimitHandler(Looper looper) {
            super(looper);
        }

        /**
         * Cancels any pending copies of msg. It reschedules only for a positive delay, so a
         * timerMs of -1 just cancels.
         */
        private void resetMessage(int msg, long timerMs) {
            if (mHandler.hasMessages(msg)) {
                mHandler.removeMessages(msg);
            }

            if (timerMs > 0) {
                mHandler.sendEmptyMessageDelayed(msg, timerMs);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            StringBuilder sb = new StringBuilder();
            sb.append("MSG = ");
            sb.append(msg.what);
            logOnEng(TAG, sb.toString());

            switch(msg.what) {
                case MSG_NETWORK_CONNECTED:
                    if (!isScreenOn) {
                        logOnEng(TAG, "Screen off!");
                        return;
                    }
                    // Zeroing the average physical speed makes the monitor rebuild it for the new
                    // network, and the snapshot sets the baseline for the first 3-second tick.
                    mNetSpeedMonitor.mAvgPhySpeed = 0;
                    // to refresh network data immediately
                    refreshTraffic();
                    mNetSpeedMonitor.saveAllAppsNetTraf();

                    resetMessage(MSG_DETECTION_PERIOD_LONG, -1);
                    resetMessage(MSG_DETECTION_PERIOD, PERIOD_TIME_MS);
                    break;
                case MSG_LCD_ON:
                    if (mNetSpeedMonitor.WifiConnected && !mNetSpeedMonitor.VPNConnected) {
                        refreshTraffic();
                        mNetSpeedMonitor.saveAllAppsNetTraf();
                        // This posts another tick without cancelling pending ones.
                        mHandler.sendEmptyMessageDelayed(MSG_DETECTION_PERIOD, PERIOD_TIME_MS);
                    } else {
                        logOnEng(TAG, "wifi not connect or vpn connect");
                    }
                    break;
                // All four events end both detection loops and lift every automatic limit; the
                // user lists are left as they are.
                case MSG_LCD_OFF:
                case MSG_NETWORK_DISCONNECTED:
                case MSG_REMOVE_ALL_BG_SPEED_LIMIT:
                case MSG_VPN_CONNECTED:
                    resetMessage(MSG_DETECTION_PERIOD, -1);
                    resetMessage(MSG_DETECTION_PERIOD_LONG, -1);
                    releaseAllAppsLimit("LCD off or VPN_CON or REMOVE ALL");
                    break;
                case MSG_DETECTION_PERIOD:
                    refreshTraffic();
                    mNetSpeedMonitor.updateFGBGAppsNetSpeed(PERIOD_TIME_SEC, needUpdateAvgSpeed);
                    // The next tick is scheduled before any early return below, so those returns
                    // do not stop the loop; only the empty-foreground case cancels it.
                    mHandler.sendEmptyMessageDelayed(MSG_DETECTION_PERIOD, PERIOD_TIME_MS);

                    if (!checkTotalNetworkStatus()) {
                        return;
                    }

                    //Judge FG app list is empty.
                    if (mNetSpeedMonitor.getFGAppList().size() == 0) {
                        Log.d(TAG, "fg app list size is 0.");
                        releaseAllAppsLimit("fg app list is NULL");
                        // Switches to the 10-second loop. The removal that follows cancels the
                        // tick posted just above, so the short loop stays off until an event
                        // restarts it.
                        mHandler.sendEmptyMessageDelayed(MSG_DETECTION_PERIOD_LONG,
                                PERIOD_LONG_TIME_MS);
                        resetMessage(MSG_DETECTION_PERIOD, -1);
                        return;
                    }

                    if (mLastFGTotalSpeed == -1) {
                        logOnEng(TAG, "mLastFGTotalSpeed is 0.");
                        mLastFGTotalSpeed = mNetSpeedMonitor.getFgTotalSpeed();
                    }

                    // A tick where getExtraspeed exceeds a third of the average physical speed
                    // only refills the background list and makes no limit decision.
                    if (mNetSpeedMonitor.getExtraspeed() >
                            mNetSpeedMonitor.getAvgPhySpeed() / 3) {
                        StringBuilder refillLog = new StringBuilder();
                        refillLog.append("reFillBGAppList(),");
                        refillLog.append("FG total net speed");
                        refillLog.append(mNetSpeedMonitor.getFgTotalSpeed());
                        refillLog.append("BG total net speed");
                        refillLog.append(mNetSpeedMonitor.getBgTotalSpeed());
                        refillLog.append(" real total speed: ");
                        refillLog.append(mNetSpeedMonitor.getTotalSpeed());
                        refillLog.append(" getAvgPhySpeed  = ");
                        refillLog.append(mNetSpeedMonitor.getAvgPhySpeed());
                        logOnEng(TAG, refillLog.toString());

                        mNetSpeedMonitor.reFillBGAppList();
                        return;
                    }

                    // Checkout Background app list is empty?
                    mJP.prepare("BGAppListEmpty");
                    if (mNetSpeedMonitor.getBGAppList().size() == 0) {
                        Log.d(TAG, "bg app size is 0.");

                        if (mJP.trigger("BGAppListEmpty", 10)) {
                            mHandler.sendEmptyMessage(MSG_REMOVE_ALL_BG_SPEED_LIMIT);
                        }
                    } else {
                        if (!mUserAllLimit && !mUserLimit) {
                            checkAppNetworkStatus(false);
                        }
                    }
                    break;
                case MSG_DETECTION_PERIOD_LONG:
                    // Slow loop: it keeps the counters and the low-total check running; its result
                    // is ignored because no app decision follows.
                    refreshTraffic();

                    mHandler.sendEmptyMessageDelayed(MSG_DETECTION_PERIOD_LONG,
                            PERIOD_LONG_TIME_MS);

                    mNetSpeedMonitor.updateFGBGAppsNetSpeed(PERIOD_LONG_TIME_SEC, needUpdateAvgSpeed);
                    checkTotalNetworkStatus();
                    break;
                case MSG_CHECK_APP_CHANGE:
                    // The change check runs before the screen, Wi-Fi and VPN test, so changes are
                    // still recorded when the rest of the case is skipped.
                    uid = mNetSpeedMonitor.checkFGBGAppChange();

                    if (!isScreenOn || !mNetSpeedMonitor.WifiConnected
                            || mNetSpeedMonitor.VPNConnected) {
                        logOnEng(TAG, " Screen off,wifi not connect or vpn connect ");
                        return;
                    }

                    // A non-zero uid is queued as its own MSG_REMOVE_BG_SPEED_LIMIT, so the
                    // release runs after this case finishes.
                    if (uid != 0) {
                        Message fgToBgmsg = mHandler.obtainMessage();
                        fgToBgmsg.arg1 = uid;
                        fgToBgmsg.what = MSG_REMOVE_BG_SPEED_LIMIT;
                        logOnEng(TAG, "Limit BG app to FG,release limit");
                        mHandler.sendMessage(fgToBgmsg);
                    }

                    refreshTraffic();

                    // arg1 1 asks for a policy check. Setting -1 afterwards makes the next tick
                    // take a fresh foreground baseline instead of comparing against speeds from
                    // before the change.
                    if (msg.arg1 == 1) {
                        if (!mUserAllLimit && !mUserLimit) {
                            checkAppNetworkStatus(true);
                        }

                        mLastFGTotalSpeed = -1;
                    }

                    mNetSpeedMonitor.saveAllAppsNetTraf();
                    resetMessage(MSG_DETECTION_PERIOD_LONG, -1);
                    resetMessage(MSG_DETECTION_PERIOD, PERIOD_TIME_MS);
                    break;
                case MSG_REMOVE_BG_SPEED_LIMIT:
                    uid = msg.arg1;
                    releaseAppLimit(uid,"MSG_REMOVE_BG_SPEED_LIMIT");
                    break;
                case MSG_CHECK_SPCM_PARAMETERES:
                    mNetSpeedMonitor.mNetSpeedWhiteList.updateSCPMParametersFromDB();
                    break;
                case MSG_USER_LIMIT_ONE:
                    // obj may hold any value whose string form is a decimal number; a non-numeric
                    // or null obj throws NumberFormatException on the handler thread.
                    speed = Integer.parseInt(String.valueOf(msg.obj));
                    if (msg.arg2 == 1) {
                        userLimitOne(msg.arg1, speed, true);
                    } else {
                        userLimitOne(msg.arg1, speed, false);
                    }
                    break;
                case MSG_USER_LIMIT_ALL:
                    if (msg.arg1 == 1) {
                        userLimitAll(true, msg.arg2);
                    } else {
                        userLimitAll(false, msg.arg2);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Debug output only appears on builds whose type is "eng".
     */
    public static void logOnEng(String tag ,String content) {
        if (DEBUG) {
            Log.d(tag, content);
        }
    }

    /**
     * Writes the last foreground total and every automatically limited app, then the shared
     * logger's history.
     */
    public void dump(PrintWriter pw) {
        StringBuilder sb = new StringBuilder();
        sb.append("mLastFGTotalSpeed:");
        sb.append(mLastFGTotalSpeed);
        pw.println(sb.toString());
        pw.println("LimitAppList dump");
        sb.setLength(0);
        sb.append("LimitAppList size:");
        sb.append(mLimitAppList.size());
        pw.println(sb.toString());
        for(NetSpeedStatus mStatus : mLimitAppList) {
            pw.println(mStatus.toString());
        }
        mNetSpeedLogger.dumpNetSpeedLogger(null, pw, null);
    }

    /**
     * Returns the first entry whose uid matches, or null when none does.
     */
    public NetSpeedStatus getAppFromList(int uid ,List<NetSpeedStatus> limitAppList) {
        for (NetSpeedStatus appStatus : limitAppList) {
            if (appStatus.getUid() == uid) {
                return appStatus;
            }
        }
        return null;
    }

    /**
     * The list must be non-empty; on equal speeds the earlier entry wins.
     */
    public NetSpeedStatus getMaxSpeedApp(List<NetSpeedStatus> appStatusList) {
        NetSpeedStatus maxSpeedApp = appStatusList.get(0);
        for (int i = 1; i < appStatusList.size(); i++) {
            if (appStatusList.get(i).getCurSpeed() >  maxSpeedApp.getCurSpeed()) {
                maxSpeedApp = appStatusList.get(i);
            }
        }

        return maxSpeedApp;
    }

    /**
     * The first loop finds the first app not on the unlimited whitelist. The second keeps the
     * fastest non-whitelisted app from there on, logging whitelisted apps that were faster.
     * Returns null for an empty or fully whitelisted list.
     */
    public NetSpeedStatus getMaxSpeedBGAppExceptUsefulApp(List<NetSpeedStatus> bgApp) {
        int firstApp = 0;
        NetSpeedStatus maxSpeedApp = null;
        for (firstApp = 0; firstApp < bgApp.size(); firstApp++) {
            maxSpeedApp = bgApp.get(firstApp);
            if (!mNetSpeedMonitor.mNetSpeedWhiteList.isWhitelistUnlimitNetwork(
                    maxSpeedApp.getPackageName(), maxSpeedApp.getUid())) {
                break;
            }
        }
        // every BG app is whitelisted, or there is none
        if (firstApp >= bgApp.size()) {
            return null;
        }

        for (int i = firstApp; i < bgApp.size(); i++) {
            NetSpeedStatus speedItem = bgApp.get(i);
            if (speedItem.getCurSpeed() > maxSpeedApp.getCurSpeed()) {
                if (mNetSpeedMonitor.mNetSpeedWhiteList.isWhitelistUnlimitNetwork(
                        speedItem.getPackageName(), speedItem.getUid())) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("uid = ");
                    sb.append(speedItem.getUid());
                    sb.append(" packagename = ");
                    sb.append(speedItem.getPackageName());
                    sb.append(" is music app");
                    logOnEng(TAG, sb.toString());
                } else {
                    maxSpeedApp = bgApp.get(i);
                }
            }
        }
        return maxSpeedApp;
    }

    /**
     * The list must be non-empty; on equal speeds the earlier entry wins.
     */
    public NetSpeedStatus getMinSpeedApp(List<NetSpeedStatus> appStatusList) {
        NetSpeedStatus minSpeedApp = appStatusList.get(0);
        for (int i = 1; i < appStatusList.size(); i++) {
            if (appStatusList.get(i).getCurSpeed() < minSpeedApp.getCurSpeed()) {
                minSpeedApp = appStatusList.get(i);
            }
        }

        return minSpeedApp;
    }

    public boolean isLimitedApp(NetSpeedStatus appStatus) {
        // Membership depends on how NetSpeedStatus defines equals.
        return mLimitAppList.contains(appStatus);
    }

    /**
     * Acts on mCandidateApps element 0 only. Commands without a case here, such as CMD_INIT_STATUS
     * and CMD_PREVECT_JITTER, do nothing.
     */
    public void limitAppSpeed(int cmd) {
        int limitSpeed;

        StringBuilder sb = new StringBuilder();
        sb.append("cmd = ");
        sb.append(cmd);
        logOnEng(TAG, sb.toString());
        int phySpeed = mNetSpeedMonitor.getAvgPhySpeed();

        if (mCandidateApps.size() > 0) {
            NetSpeedStatus mNetSpeedStatus = mCandidateApps.get(0);
            int netLimitRate = MID_NET_LIMIT_RATE;

            // Tier by average physical speed, for example 12000 keeps 70%, 5000 keeps 50% and 800
            // keeps 30% of the app's current speed.
            if (phySpeed > HIGH_NET_SPEED) {
                netLimitRate = HIGH_NET_LIMIT_RATE;
            } else if (phySpeed  < lOW_NET_SPEED) {
                netLimitRate = LOW_NET_LIMIT_RATE;
            }

            switch (cmd) {
                case CMD_BG_NET_SPEED_START_LIMIT:
                    Log.d(TAG, " first limit start.");
                    // Example: current 400 with phySpeed 2000 gives 50% = 200. That meets the 10%
                    // floor of 200 and the 30 floor, so the limit is set; at phySpeed 5000 the
                    // floor is 500 and nothing happens.
                    limitSpeed = mNetSpeedStatus.getCurSpeed() * netLimitRate/100;
                    if (limitSpeed >= (phySpeed * BG_MIN_NETSPEED_LIMIT_RATE/100)
                            && (limitSpeed >= ACCESS_LOWEST_NET_SPEED)) {
                        mNetSpeedStatus.setLimitSpeed(limitSpeed);
                        mNetSpeedAction.enableLimitAction(mNetSpeedStatus, mLimitAppList);
                    }
                    break;
                case CMD_BG_NET_SPEED_DOWN_LIMIT:
                    Log.d(TAG, " down limit start. ");
                    // Three quarters of the bandwidth left over by the foreground, e.g. (2000 -
                    // 1200) * 3 / 4 = 600. It is applied only when it is not below the app's
                    // current limit.
                    int mobileSpeed = (phySpeed - mLastFGTotalSpeed) * 3 / 4;
                    if (mobileSpeed < mNetSpeedStatus.getLimitSpeed()) {
                        return;
                    }
                    mNetSpeedAction.updateLimitAction(mNetSpeedStatus, mLimitAppList,
                            mobileSpeed);
                    break;
                case CMD_BG_NET_SPEED_UP_LIMIT:
                    Log.d(TAG, " up limit start. ");
                    // Same formula and floors as a first limit, but the change goes through
                    // updateLimitAction for an app already on the list.
                    limitSpeed = mNetSpeedStatus.getCurSpeed() * netLimitRate/100;
                    if (limitSpeed >= (phySpeed * BG_MIN_NETSPEED_LIMIT_RATE / 100)
                            && (limitSpeed >= ACCESS_LOWEST_NET_SPEED)) {
                        mNetSpeedAction.updateLimitAction(mNetSpeedStatus, mLimitAppList,
                                limitSpeed);
                    }
                    break;
            }
        }
    }

    /**
     * Fetches the stats service on first use, then asks it to refresh counters for the wlan0
     * interface. A RemoteException is dropped, so the calling tick carries on.
     */
    public void refreshTraffic() {
        try {
            if (mNetSpeedMonitor.mStatsService == null) {
                mNetSpeedMonitor.mStatsService = mNetSpeedMonitor.getStatsService();
            }

            NetworkStatsServiceExt.refreshTraffic(mNetSpeedMonitor.mStatsService, "wlan0");
        } catch (RemoteException e) {}
    }

    public void releaseAllAppsLimit(String reason) {
        StringBuilder sb = new StringBuilder();
        sb.append("realese All Apps Limit, mLimitAppList size = ");
        sb.append(mLimitAppList.size());
        Log.d(TAG, sb.toString());

        // Walking from the end keeps the remaining indexes valid if releaseLimitAction removes the
        // entry from the list.
        for (int i = mLimitAppList.size() - 1; i >= 0; i--) {
            NetSpeedStatus appStatus = mLimitAppList .get(i);

            appStatus.mReleasedReason = reason;
            mNetSpeedAction.releaseLimitAction(appStatus, mLimitAppList);
        }
    }

    public void releaseAppLimit(int uid, String reason) {
        StringBuilder sb = new StringBuilder();
        sb.append("realese App Limit, uid = ");
        sb.append(uid);
        Log.d(TAG, sb.toString());

        // Returning right after the release means the iteration never continues over a list the
        // release call may have changed.
        for (NetSpeedStatus appStatus : mLimitAppList) {
            if (appStatus.getUid() == uid) {
                appStatus.mReleasedReason = reason;
                mNetSpeedAction.releaseLimitAction(appStatus, mLimitAppList);
                return;
            }
        }
    }

    /**
     * The loop ends only once the list is empty, so it relies on each releaseLimitAction call
     * removing the entry it is given.
     */
    public void releaseUserAllLimit(List<NetSpeedStatus> limitList) {
        while (limitList.size() != 0) {
            NetSpeedStatus status = limitList.get(0);
            mNetSpeedAction.releaseLimitAction(status, limitList);
            Log.d(TAG, "is using mobile date release app!");
        }
    }

    /**
     * Without Wi-Fi any user-wide limits are lifted and the request is dropped. Enabling replaces
     * earlier limits and splits speed evenly across background apps currently faster than speed,
     * e.g. 900 over three apps gives 300 each; integer division drops any remainder.
     */
    public void userLimitAll(boolean enable, int speed) {
        if (!mNetSpeedMonitor.WifiConnected) {
            if (mLimitAllAppList.size() != 0) {
                releaseUserAllLimit(mLimitAllAppList);
            }
            return;
        }

        List<NetSpeedStatus> bgAppList = new ArrayList<NetSpeedStatus>();

        if (enable) {
            mUserAllLimit = true;

            if (mLimitAllAppList.size() != 0) {
                releaseUserAllLimit(mLimitAllAppList);
            }

            for (NetSpeedStatus status : mNetSpeedMonitor.getBGAppList()) {
                if (status.getCurSpeed() > speed) {
                    bgAppList.add(status);
                }
            }

            // mUserAllLimit stays true here even though no app got a limit, so automatic checks
            // stay off.
            if (bgAppList.size() == 0) return;
            int limitSpeed = speed / bgAppList.size();
            for (NetSpeedStatus status : bgAppList) {
                status.setLimitSpeed(limitSpeed);
                mNetSpeedAction.enableLimitAction(status,mLimitAllAppList);
            }
        } else {
            mUserAllLimit = false;

            while (mLimitAllAppList.size() != 0) {
                NetSpeedStatus status = mLimitAllAppList.get(0);
                mNetSpeedAction.releaseLimitAction(status, mLimitAllAppList,
                        "force control all");
            }
        }
    }

    /**
     * Without Wi-Fi all single-app user limits are lifted. Enabling builds a fresh status from uid
     * and speed, and whether an existing entry counts as a duplicate depends on
     * NetSpeedStatus.equals.
     */
    public void userLimitOne(int uid, int speed, boolean enable) {
        if (!mNetSpeedMonitor.WifiConnected) {
            if (mLimitOneAppList.size() != 0) {
                releaseUserAllLimit(mLimitOneAppList);
            }
            return;
        }

        if (enable) {
            NetSpeedStatus status = new NetSpeedStatus();
            status.setUid(uid);
            status.setLimitSpeed(speed);

            if (!mLimitOneAppList.contains(status)) {
                mNetSpeedAction.enableLimitAction(status, mLimitOneAppList);
            }
        } else {
            NetSpeedStatus status = getAppFromList(uid, mLimitOneAppList);

            if (status == null) return;

            mNetSpeedAction.releaseLimitAction(status, mLimitOneAppList,
                    "force control");
        }

        // The flag follows the list after each change, so it clears as soon as the last single-app
        // limit is released.
        if (mLimitOneAppList.size() != 0) {
            mUserLimit = true;
        } else {
            mUserLimit = false;
        }
    }
}
