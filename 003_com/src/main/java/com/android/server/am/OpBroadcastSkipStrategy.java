/*
 * Decides whether a broadcast should be withheld from a third-party, non-system app process, and
 * holds the action lists that decision reads. Calling init on the outer singleton posts a message
 * five seconds later to a background-thread handler, which fills the static lists and passes the
 * alarm list to the alarm alignment injector. The nested policy class has two skipBroadcastLocked
 * entry points, one for a receiver process and one for a registered filter. Both lead into one
 * private check that runs whitelist, per-package, skip-thawed, frozen and app-to-app tests in that
 * order. Three of the lists can be replaced wholesale, each under its own monitor, and a
 * standalone loader reads string lists from XML.
 */
package com.android.server.am;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.Trace;
import android.util.ArrayMap;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.Xml;

import com.android.internal.os.BackgroundThread;
import com.android.server.LocalServices;
import com.android.server.OnePlusUtil;
import com.android.server.OpAlarmAlignmentInjector;
import com.android.server.wm.ActivityTaskManagerInternal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Process-wide singleton whose only state is the service references stored by init and the handler
 * that runs the delayed config load.
 */
class OpBroadcastSkipStrategy {
    private static final String TAG = "OpBroadcastSkipStrategy";
    public static final boolean DEBUG = Build.IS_DEBUGGABLE;
    /**
     * Read once when the class loads, so changing the property afterwards has no effect until the
     * process restarts.
     */
    private static final boolean DEBUG_DETAIL = SystemProperties.getBoolean("persist.sys.bfp.debug", false);

    private ActivityManagerService mAms;
    /**
     * Built on the BackgroundThread looper, so handleMessage runs on that shared background thread
     * rather than on the thread that called init.
     */
    private Handler mHandler = new SkipStrategyHandler(BackgroundThread.getHandler().getLooper());
    private Context mContext;
    /**
     * Computed once at class load from a feature query. When true, the frozen-app checks in the
     * private skipBroadcastLocked are active.
     */
    private static boolean sIsHydrogenVersion = !OpFeatures.isSupport(new int[]{1});
    /**
     * Static even though init sets it. isHomeProcessLocked treats null as a home process, so
     * before init runs, every app counts as whitelisted and nothing is skipped.
     */
    private static ActivityTaskManagerInternal mActivityTaskManagerInternal = null;

    private static final int INIT_CONFIG_DATA = 1;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation guarantees only one is built.
     */
    private static class SingletonHoler {
        private static OpBroadcastSkipStrategy instance = new OpBroadcastSkipStrategy();
    }

    public static OpBroadcastSkipStrategy getInstance() {
        return SingletonHoler.instance;
    }

    private OpBroadcastSkipStrategy() {
    }

    /**
     * Stores the service, its context and the task manager internal, then posts INIT_CONFIG_DATA
     * with a 5000 ms delay. Until that message runs, the skip-thawed and alarm lists are empty, so
     * only the hard-coded substring, per-package and frozen lists can cause a skip.
     */
    public void init(ActivityManagerService ams) {
        mAms = ams;
        mContext = mAms.mContext;
        mActivityTaskManagerInternal = LocalServices.getService(ActivityTaskManagerInternal.class);
        Message msg = Message.obtain();
        msg.what = INIT_CONFIG_DATA;
        /*delay 5s*/
        mHandler.sendMessageDelayed(msg, 5 * 1000);
    }

    private class SkipStrategyHandler extends Handler {

        public SkipStrategyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (DEBUG) Slog.d(TAG, "SkipStrategyHandler " + msg.what);
            switch (msg.what) {
                case INIT_CONFIG_DATA:
                    // Runs on the background looper, so the list filling never blocks the caller
                    // of init.
                    OnePlusBroadcastPolicy.loadConfigFiles();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static store for the action lists, plus a lazily created instance whose constructor seeds
     * the per-package map and the frozen list. Most reads in the check methods happen while
     * holding the monitor of the list being read.
     */
    public static class OnePlusBroadcastPolicy {
        public static final boolean IN_USING = true;
        /**
         * Created on the first getInstance call. The per-package map and the frozen list stay
         * empty until then, because the constructor is what fills them.
         */
        private static OnePlusBroadcastPolicy mInstance = null;

        /**
         * need to skip thawed frozen app
         */
        private static List<String> mActionListToSkipThawed = new ArrayList<String>();

        /**
         * for white list not start  backgound process
         */
        private static List<String> mActionListToSkipStartProcess = new ArrayList<String>();

        /**
         * need to match black action
         */
        private static ArrayList<String> mBlackPartOfActionListStrict = new ArrayList<>(Arrays.asList("HEARTBEAT", "HEART_BEAT"));

        /**
         * need to match black action
         */
        private static ArrayList<String> mBlackPartOfActionList = new ArrayList<>(Arrays.asList("AlarmTaskSchedule", "com.igexin.sdk.action", "AlarmTaskScheduleBak"));

        /**
         * skip for foreground service
         */
        private static ArrayList<String> mBlackActionForForegroundService = new ArrayList<>(Arrays.asList(Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_TIME_TICK));

        /**
         * need to match black alarm
         */
        private static List<String> mBlackAlarmActionList = new ArrayList<String>();

        /**
         * black list for frozen
         */
        static List<String> mBlackActionListForFrozen = new ArrayList<String>();

        /**
         * match str & package for receiver
         */
        private static ArrayMap<String, ArrayList<String>> mBlackActionWithReceiverMap = new ArrayMap<>();


        /**
         * Creating the instance here also runs the constructor's seeding, so the first caller,
         * whether loadConfigFiles or a skip check, triggers it.
         */
        private static OnePlusBroadcastPolicy getInstance() {
            if (mInstance == null) {
                mInstance = new OnePlusBroadcastPolicy();
            }
            return mInstance;
        }

        /**
         * Maps a single action to a one-package list. After the whitelist test, a broadcast with
         * that action aimed at that package is skipped before any other list is consulted.
         */
        private OnePlusBroadcastPolicy() {
            ArrayList<String> broadcastPackage = new ArrayList<>();
            broadcastPackage.add("cn.kuwo.player");
            mBlackActionWithReceiverMap.put("android.intent.action.ANY_DATA_STATE",
                    broadcastPackage);
            // These entries are consulted only when sIsHydrogenVersion is true and the receiving
            // uid is frozen.
            initBlackActionListForFrozen();
        }

        //Add black action for frozen here
        private void initBlackActionListForFrozen() {
            mBlackActionListForFrozen.add(Intent.ACTION_PACKAGE_RESTARTED);
            mBlackActionListForFrozen.add(Intent.ACTION_PACKAGE_CHANGED);
            mBlackActionListForFrozen.add(Intent.ACTION_PACKAGE_REMOVED);
            mBlackActionListForFrozen.add(Intent.ACTION_SCREEN_ON);
            mBlackActionListForFrozen.add(Intent.ACTION_SCREEN_OFF);
            mBlackActionListForFrozen.add(Intent.ACTION_TIME_TICK);
            mBlackActionListForFrozen.add(Intent.ACTION_USER_PRESENT);
            mBlackActionListForFrozen.add(Intent.ACTION_BATTERY_CHANGED);
            mBlackActionListForFrozen.add(android.content.Intent.ACTION_POWER_CONNECTED);
            mBlackActionListForFrozen.add(android.content.Intent.ACTION_POWER_DISCONNECTED);
        }

        /**
         * Called from the handler on the background thread. It fills the lists and then forwards
         * the alarm list. Going through getInstance here also makes sure the constructor-seeded
         * lists exist.
         */
        public static void loadConfigFiles() {
            initList();
            if (DEBUG)
                Slog.d(TAG, "loadConfigFiles: mActionListToSkipStartProcess" + mActionListToSkipStartProcess);
            if (DEBUG) Slog.d(TAG, "loadConfigFiles: mActionListToSkipThawed= " + mActionListToSkipThawed);
            if (DEBUG) Slog.d(TAG, "loadConfigFiles: mBlackAlarmActionList= " + mBlackAlarmActionList);

            getInstance().setBlackAlarm(mBlackAlarmActionList);
        }

        /**
         * Appends hard-coded actions. The skip-thawed and alarm additions are made under those
         * lists' monitors, the same ones the readers in skipBroadcastLocked take.
         */
        private static void initList() {
            mActionListToSkipStartProcess.add(WifiManager.WIFI_STATE_CHANGED_ACTION);
            mActionListToSkipStartProcess.add(ConnectivityManager.CONNECTIVITY_ACTION);
            mActionListToSkipStartProcess.add(WifiManager.RSSI_CHANGED_ACTION);
            mActionListToSkipStartProcess.add(Intent.ACTION_USER_PRESENT);
            mActionListToSkipStartProcess.add(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);


            synchronized (mActionListToSkipThawed) {
                mActionListToSkipThawed.add(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                mActionListToSkipThawed.add(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                mActionListToSkipThawed.add(Intent.ACTION_BATTERY_CHANGED);
                mActionListToSkipThawed.add(Intent.ACTION_TIME_TICK);
                mActionListToSkipThawed.add(WifiManager.RSSI_CHANGED_ACTION);
            }

            synchronized (mBlackAlarmActionList) {
                mBlackAlarmActionList.add("wns.heartbeat");
                mBlackAlarmActionList.add("agoo_action_heart");
                mBlackAlarmActionList.add("agoo_action_re_connect");
                mBlackAlarmActionList.add("com.xiaomi.push.PING_TIMER");
                mBlackAlarmActionList.add("com.netease.pushservice.core.PushLMessageService_V2");
                mBlackAlarmActionList.add("com.sina.heartbeat.action.1004");
                mBlackAlarmActionList.add("com.sohu.push.action.HEARTBEAT_WAKEUP");
                mBlackAlarmActionList.add("com.sohu.push.action.HEARTBEAT");
            }
        }

        /**
         * Forwards the alarm list to OpAlarmAlignmentInjector. It is called both after the initial
         * load and after every updateBlackAlarmList.
         */
        private void setBlackAlarm(List<String> list) {
            if (DEBUG) Slog.d(TAG, "setBlackAlarm list.size=" + list.size());
            OpAlarmAlignmentInjector.setBlackAlarm(list);
        }

        /**
         * Clears and refills under the list's monitor, so another holder of that monitor never
         * sees a half-replaced list. An empty argument leaves the list empty, and a null one makes
         * addAll throw after the clear has already run.
         */
        public static void updateActionListToSkipStartProcess(List<String> list) {
            synchronized (mActionListToSkipStartProcess) {
                mActionListToSkipStartProcess.clear();
                mActionListToSkipStartProcess.addAll(list);
            }
        }

        public static void updateActionListToSkipThawed(List<String> list) {
            synchronized (mActionListToSkipThawed) {
                mActionListToSkipThawed.clear();
                mActionListToSkipThawed.addAll(list);
            }
        }

        /**
         * for black alarm update
         */
        public static void updateBlackAlarmList(List<String> list) {
            synchronized (mBlackAlarmActionList) {
                mBlackAlarmActionList.clear();
                mBlackAlarmActionList.addAll(list);
            }
            // The list is pushed again after the lock is released, so the injector receives the
            // new contents.
            getInstance().setBlackAlarm(mBlackAlarmActionList);
        }

        /**
         * Entry point for a receiver process. On a skip, it passes the record's current result
         * code, data, extras and abort flag to finishReceiverLocked, so the skip leaves those
         * values unchanged, and then returns true so the caller does not deliver.
         */
        static final boolean skipBroadcastLocked(
                BroadcastQueue broadcastQueue,
                ProcessRecord receiver,
                BroadcastRecord r) throws RemoteException {

            // A trace section opens here, and each return path closes it just before returning.
            Trace.traceBegin(8L, "skipBroadcastLocked");
            if (OnePlusBroadcastPolicy.getInstance().skipBroadcastLocked(receiver, r, r.ordered)) {
                if (DEBUG_DETAIL) {
                    Slog.d(TAG, "BFP skip broadcast " + r.intent.toString() + " to "
                            + receiver + " (pid=" + receiver.getPid()
                            + " sender " + r.callerPackage
                            + " (uid " + r.callingUid + ") is ordered " + r.ordered);
                }
                broadcastQueue.finishReceiverLocked(receiver, r.resultCode, r.resultData, r.resultExtras, r.resultAbort, false);
                Trace.traceEnd(8L);
                return true;
            }
            Trace.traceEnd(8L);
            return false;
        }

        /**
         * Entry point for a registered filter; the filter's app process is the one judged. Unlike
         * the other overload it finishes nothing, so on true the caller itself must drop the
         * delivery.
         */
        static final boolean skipBroadcastLocked(BroadcastFilter filter, BroadcastRecord r, boolean ordered) {

            Trace.traceBegin(8L, "skipBroadcastLocked");
            if (OnePlusBroadcastPolicy.getInstance().skipBroadcastLocked(filter.receiverList.app, r, ordered)) {
                if (DEBUG_DETAIL) {
                    Slog.d(TAG, "BFP Denial: receiving "
                            + r.intent.toString()
                            + " to " + filter.receiverList.app
                            + " (pid=" + filter.receiverList.pid
                            + ", uid=" + filter.receiverList.uid
                            + ") due to sender " + r.callerPackage
                            + " (uid " + r.callingUid + ") is ordered " + r.ordered
                            + " ;  ordered " + ordered);
                }
                Trace.traceEnd(8L);
                return true;
            }
            Trace.traceEnd(8L);
            return false;
        }

        /**
         * Whether the action contains one of the black action parts.
         */
        private boolean containsBlackPartOfAction(String action) {
            // A case-sensitive substring test: an action such as "x.AlarmTaskScheduleBak.run"
            // matches because it contains "AlarmTaskSchedule". The first hit returns true.
            synchronized (mBlackPartOfActionList) {
                for (String s : mBlackPartOfActionList) {
                    if (action.contains(s)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Whether the upper-cased action contains one of the strict black action parts.
         */
        private boolean containsBlackPartOfActionStrict(String action) {
            synchronized (mBlackPartOfActionListStrict) {
                for (String s : mBlackPartOfActionListStrict) {
                    // The action is upper-cased before testing, so "com.example.Heart_Beat"
                    // becomes "COM.EXAMPLE.HEART_BEAT", contains "HEART_BEAT", and matches.
                    if (action.toUpperCase().contains(s)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Looks up the exact action and then checks whether the package is in its list. An action
         * with no entry, or a package not in the list, gives false.
         */
        private boolean skipByActionWhitReceiver(String action, String pkgName) {
            //package + action
            synchronized (mBlackActionWithReceiverMap) {
                ArrayList<String> packagelist = mBlackActionWithReceiverMap.get(action);
                if (null != packagelist) {
                    if (packagelist.contains(pkgName)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Returns true to skip delivery. Apps below the app uid range, apps without info, system
         * or updated-system apps, and whitelisted processes are always delivered. Only after those
         * checks do the action-based tests run, in their fixed order.
         */
        private boolean skipBroadcastLocked(ProcessRecord app, BroadcastRecord r, boolean ordered) {

            if (app == null) {
                return false;
            }
            // Process.FIRST_APPLICATION_UID is 10000, so a uid such as 1000 returns here and is
            // delivered.
            if (app.uid < Process.FIRST_APPLICATION_UID)
                return false;

            if (app.info == null) {
                return false;
            }
            if ((app.info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0)
                return false;

            // first check whether process in white
            if (checkProcessInWhiteListLocked(app))
                return false;

            //if black action with receiver,because actions some have uniqueness.
            String action = r.intent.getAction();
            if (null != action) {
                // Matched before the skip-thawed list, so a package-specific entry wins even for
                // an action that list would let through.
                if (skipByActionWhitReceiver(action, app.info.packageName)) {
                    return true;
                }
                synchronized (mActionListToSkipThawed) {
                    for (String e : mActionListToSkipThawed) {
                        if (action.equals(e)) {
                            // For a listed action, the app is skipped when its process state is
                            // above 4 (for example 6), it is not the front uid, and it is not in
                            // the touch-win set.
                            if (AppRecordManager.getProcState(app.uid) > 4
                                    && OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontUid() != app.uid
                                    && !OnePlusUtil.OnePlusTouchWinJudge.getInstance().isContainUid(app.uid)) {

                                if (DEBUG)
                                    Slog.d(TAG, "skip Broadcast: r=" + r + "; app=" + app);
                                return true;
                            }
                            // At process state exactly 4, only the actions in the
                            // foreground-service list, battery changed and time tick, are skipped,
                            // with the same front-uid and touch-win exemptions.
                            if (AppRecordManager.getProcState(app.uid) == 4
                                    && mBlackActionForForegroundService.contains(action)
                                    && OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontUid() != app.uid
                                    && !OnePlusUtil.OnePlusTouchWinJudge.getInstance().isContainUid(app.uid)) {
                                if (DEBUG)
                                    Slog.d(TAG, "skip Broadcast: r=" + r + "; app=" + app + " ;broadcastAction=" + action);
                                return true;
                            }
                            // The first matching entry decides the outcome. A listed action that
                            // passes neither test is delivered here and never reaches the frozen
                            // or app-to-app checks below.
                            return false;
                        }
                    }
                }
            }

            // black actions for frozen apps
            if (sIsHydrogenVersion && action != null) {
                // For a frozen uid, a frozen-list action is skipped only when the process state is
                // above 4. A heartbeat-like action is skipped at any state.
                if (OpBGFrozenInjector.isUidFrozen(app.uid)) {
                    if ((AppRecordManager.getProcState(app.uid) > 4) && mBlackActionListForFrozen.contains(action)) {
                        if (DEBUG) {
                            Slog.d(TAG, "mBlackActionListForFrozen skip Broadcast for mBlackActionListForFrozen: a=" + action + " r=" + r + "; app=" + app);
                        }
                        return true;
                    }

                    if (containsBlackPartOfActionStrict(action)) {
                        if (DEBUG) {
                            Slog.d(TAG, "mBlackActionListForFrozen skip Broadcast for containsBlackPartOfActionStrict: a=" + action + " r=" + r + "; app=" + app);
                        }
                        return true;
                    }
                }
            }

            //only for BG send BG
            if (r.callingUid >= Process.FIRST_APPLICATION_UID
                    && app.uid >= Process.FIRST_APPLICATION_UID && action != null) {

                //need to check topfloat and front service
                if (OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontUid() == app.uid
                        || OnePlusUtil.OnePlusTouchWinJudge.getInstance().isContainUid(app.uid))
                    return false;

                // Reached only when both the sender and the receiver are app uids and the receiver
                // is neither the front uid nor in the touch-win set. The substring test runs
                // first, then the exact alarm-list test.
                if (containsBlackPartOfAction(action)) {
                    if (DEBUG)
                        Slog.d(TAG, "skip Broadcast: a=" + action + " r=" + r + "; app=" + app);
                    return true;
                }
                // The lookup is copied into a local while the monitor is held, so logging and
                // returning happen after the lock is released.
                boolean inBlackAlarm;
                synchronized (mBlackAlarmActionList) {
                    inBlackAlarm = mBlackAlarmActionList.contains(action);
                }
                if (inBlackAlarm) {
                    if (DEBUG)
                        Slog.d(TAG, "skip Broadcast mBlackAlarmActionList: a=" + action + " r=" + r + "; app=" + app);
                    return true;
                }
            }
            return false;
        }
    }

    /*
     * Load the "att" values of the <p> tags in the given XML file.
     */
    public static List<String> loadStateLocked(String path) {
        // A missing file yields an empty list rather than null, so callers can iterate the result
        // directly.
        ArrayList<String> lists = new ArrayList<String>();
        File listFile = new File(path);
        if (!listFile.exists()) {
            Slog.w(TAG, "[FO]loadStateLocked():path=" + path + " file don't exist!");
            return lists;
        }
        // Values are collected into a temporary list that is adopted only once END_DOCUMENT is
        // reached. For example, if three valid entries are followed by malformed markup, the
        // exception leaves found false and an empty list is returned.
        ArrayList<String> tmpLists = new ArrayList<String>();
        FileInputStream stream = null;
        boolean found = false;
        try {
            stream = new FileInputStream(listFile);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            do {
                int type = parser.next();
                if (type == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    // Only start tags named p that carry an att attribute contribute. Other tags,
                    // and p tags without att, are ignored whatever their nesting.
                    if ("p".equals(tag)) {
                        String attr = parser.getAttributeValue(null, "att");
                        if (attr != null) {
                            tmpLists.add(attr);
                        }
                    }
                }

                if (type != XmlPullParser.END_DOCUMENT) {
                } else {
                    found = true;
                    break;
                }
            } while (true);
        } catch (Exception e) {
            Slog.w(TAG, "[FO]loadStateLocked():path=" + path + "  --> failed parsing ", e);
        } finally {
            // The stream is closed on every path, and a failure to close is only printed, so it
            // cannot replace the parse result.
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (DEBUG) {
            Slog.w(TAG, "[FO]loadStateLocked():path=" + path + " date size=" + tmpLists.size());
        }

        if (found) {
            lists = tmpLists;
        } else {
            if (DEBUG) {
                Slog.w(TAG, "[FO]loadStateLocked(): " + path + " file failed parsing!");
            }
        }

        return lists;
    }

    /**
     * Returns true to exempt the process. Checks run in order: null gives false, a uid below the
     * app range gives true, then a home process, then the device-idle whitelist, then the frozen
     * whitelist.
     */
    public static boolean checkProcessInWhiteListLocked(ProcessRecord app) {
        if (app == null)
            return false;

        if (app.uid < Process.FIRST_APPLICATION_UID) {
            if (DEBUG_DETAIL) {
                Slog.v(TAG, " app.uid < Process.FIRST_APPLICATION_UID: " + app);
            }
            return true;
        }
        if (isHomeProcessLocked(app)) {
            return true;
        }
        if (OnePlusBackgroundFrozen.isUidInDeviceIdleWhiteList(app.uid)) {
            if (DEBUG_DETAIL) {
                Slog.d(TAG, "checkProcessInWhiteListLocked ->#return true, in doze white list " + app.uid);
            }
            return true;
        }
        if (OnePlusBackgroundFrozen.isUidInFrozenWhiteList(app.uid)) {
            if (DEBUG_DETAIL) {
                Slog.d(TAG, "checkProcessInWhiteListLocked ->#return true, in freeze white list " + app.uid);
            }
            return true;
        }
        return false;
    }

    private static boolean isHomeProcessLocked(ProcessRecord app) {
        // Before init stores the task manager internal, every process is reported as home, which
        // makes checkProcessInWhiteListLocked true and stops all skipping.
        if (mActivityTaskManagerInternal == null) return true;
        return app.getWindowProcessController().isHomeProcess();
    }
}
