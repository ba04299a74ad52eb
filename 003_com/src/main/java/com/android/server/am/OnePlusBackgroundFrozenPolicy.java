/*
 * Filters broadcasts, process restarts and display-change delivery for background non-system apps.
 * The filters use action lists that are partly fixed in code and partly loaded from an XML file
 * that online config can replace. initEnv stores the activity manager services and, 5000 ms later
 * on a dedicated handler thread, seeds the data copy of the broadcast file, loads it into the
 * skip-start list and registers for online updates that rewrite both list and file. The nested
 * policies expose static boolean checks and share the static action lists, each locked on the list
 * object itself, plus checkProcessInWhiteListLocked. While mActivityTaskManagerInternal is null,
 * every app counts as whitelisted, so broadcast skipping and restart refusal exempt all apps.
 */
package com.android.server.am;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.FileUtils;
import android.os.Handler;
import android.os.HandlerThread;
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

import com.android.server.LocalServices;
import com.android.server.OnePlusUtil.OnePlusFrontMonitor;
import com.android.server.OnePlusUtil.OnePlusTouchWinJudge;
import com.android.server.OpAlarmAlignmentInjector;
import com.android.server.wm.ActivityTaskManagerInternal;
import com.android.server.wm.ActivityTaskManagerService;
import com.ixlalor.config.ConfigObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class OnePlusBackgroundFrozenPolicy {

    public static final boolean DEBUG = Build.IS_DEBUGGABLE;
    public static final boolean IN_USING = true;
    public static final String TAG = "BFP";
    /**
     * Read once when the class loads, so later changes to the property are not seen; it gates the
     * most verbose logs.
     */
    private static final boolean DEBUG_DETAIL = SystemProperties.getBoolean("persist.sys.bfp.debug", false);
    /**
     * Set by initEnv and static so the static nested policies can reach them;
     * checkAppInLaunchingProviders does nothing while mActivityManager is still null.
     */
    private static ActivityTaskManagerService mActivityTaskManagerService = null;
    private static ActivityManagerService mActivityManager = null;
    private static ActivityTaskManagerInternal mActivityTaskManagerInternal = null;

    private static OnePlusBackgroundFrozenPolicy mInstance = null;
    /**
     * Fixed at class load from OpFeatures.isSupport; when true, skipBroadcastLocked applies the
     * extra rules for frozen uids.
     */
    private static boolean sIsHydrogenVersion = !OpFeatures.isSupport(new int[]{1});
    private Context mContext;
    private HandlerThread mBFPolicyThread = null;
    private Handler mPolicyHandler = null;
    private ConfigObserver mConfigObserver;

    /**
     * The thread is started first so its looper exists when PolicyHandler is built; config loading
     * and the online config observer both use this thread's handler.
     */
    private OnePlusBackgroundFrozenPolicy() {
        mBFPolicyThread = new HandlerThread("BFPolicyThread");
        mBFPolicyThread.start();
        mPolicyHandler = new PolicyHandler(mBFPolicyThread.getLooper());
    }

    // basic environment
    public static synchronized OnePlusBackgroundFrozenPolicy getInstance() {
        // Synchronized so concurrent first calls build one instance, and with it one
        // BFPolicyThread.
        if (mInstance == null) {
            mInstance = new OnePlusBackgroundFrozenPolicy();
        }
        return mInstance;
    }

    /**
     * Start point. Stores the services and schedules loading of the config data.
     *
     * @param context
     * @param ams
     * @param atms
     */
    public void initEnv(Context context, ActivityManagerService ams, ActivityTaskManagerService atms) {
        // Must run before the home-process test and provider cleanup can work. Config loading is
        // posted with a 5000 ms delay rather than done inline, so until then the skip-start list
        // stays empty.
        mContext = context;
        mActivityManager = ams;
        mActivityTaskManagerService = atms;
        mActivityTaskManagerInternal = LocalServices.getService(ActivityTaskManagerInternal.class);

        Message msg = Message.obtain();
        msg.what = INIT_CONFIG_DATA;
        mPolicyHandler.sendMessageDelayed(msg, 5000);
    }

    /**
     * Copies the system config files to the BPM directory, loads them and
     * registers for online config updates.
     */
    private void loadConfigFiles() {
        // Order matters: the data copy must exist before it is parsed, and online config registers
        // last so its updates replace what the file gave rather than the reverse.
        prepareConfigFiles();
        OnePlusBroadcastPolicy.loadConfigFiles();
        initOnlineConfig();
    }

    /**
     * A failed copy is logged and does not stop the chmod step, and neither failure stops loading;
     * a missing file later loads as an empty list.
     */
    private void prepareConfigFiles() {
        Slog.d(TAG, "[FO]prepareBPMConfigFiles()");

        try {
            final File bpm = new File(System.getProperty("program.root", "") + BPM_DIR);

            if (!bpm.exists()) {
                bpm.mkdirs();
            }
            // copyFile returns early when the destination exists, so the system file only seeds
            // the first copy, and a list saved later by online config is kept instead of being
            // reset.
            copyFile(System.getProperty("program.root", "") + SYS_BRD_FILE, System.getProperty("program.root", "") + BRD_PATH);
        } catch (Exception e) {
            Slog.w(TAG, "[FO]initBPMConfigFiles(): failed " + e);
        }

        try {
            // Sets mode 0770 on the directory and the copied file by starting chmod as a child
            // process through exec.
            Runtime.getRuntime().exec("chmod 0770 " + System.getProperty("program.root", "") + BPM_DIR);
            Runtime.getRuntime().exec("chmod 0770 " + System.getProperty("program.root", "") + BRD_PATH);

        } catch (Exception e) {
            Slog.w(TAG, "[FO]prepareBPMConfigFiles(): failed " + e);
            e.printStackTrace();
        }

    }

    /**
     * Copies only when toFile is absent, so an existing file is kept as it is; an IOException from
     * the copy goes to the caller, which logs it.
     */
    private void copyFile(String fromFile, String toFile) throws IOException {
        final File dstFile = new File(toFile);
        if (dstFile.exists()) {
            return;
        }
        Slog.d(TAG, "copyFile():fromFile=" + fromFile + ", toFile=" + toFile);
        final File srcFile = new File(fromFile);
        FileUtils.copyFile(srcFile, dstFile);
    }

    // just offer handler thread for other manager
    public Looper getLooper() {
        // Lets other components post work onto BFPolicyThread, where it runs one message at a time
        // along with config loading.
        return mBFPolicyThread.getLooper();
    }

    // *************************OnePlus utilities for background frozen policy **********************
    public static List<String> loadStateLocked(String file) {
        // Reads the format saveConfigXml writes: each <p> element's att attribute becomes one
        // entry, in file order, and other elements or a <p> without att are ignored. The result is
        // all or nothing: a missing file or any parse error gives an empty list, never a partial
        // one. Example: <p att="a"/><p att="b"/> gives [a, b].
        ArrayList<String> ret = new ArrayList<>();
        final File fch = new File(file);
        if (!fch.exists()) {
            Slog.w(TAG, "[FO]loadStateLocked():path=" + file + " file don't exist!");
            return ret;
        }

        final ArrayList<String> pkgList = new ArrayList<>();

        boolean success = false;
        FileInputStream fch_open = null;
        try {
            fch_open = new FileInputStream(fch);

            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fch_open, null);
            int type;
            // Stops at the first start tag without consuming it, so the loop below examines that
            // tag before reading on.
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                // nothing to do
            }
            do {
                if (type == XmlPullParser.START_TAG) {
                    final String tagName = parser.getName();
                    if ("p".equals(tagName)) {
                        final String pkg = parser.getAttributeValue(null, "att");
                        if (pkg != null) {
                            pkgList.add(pkg);
                        }
                    }
                }
                type = parser.next();
            } while (type != XmlPullParser.END_DOCUMENT);
            // Set only after the whole document is read; the finally block closes the stream on
            // success and failure alike.
            success = true;
        } catch (Exception e) {
            Slog.w(TAG, "[FO]loadStateLocked():path=" + file + "  --> failed parsing ", e);
        } finally {
            if (fch_open != null) {
                try {
                    fch_open.close();
                    fch_open = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (DEBUG) {
            Slog.w(TAG, "[FO]loadStateLocked():path=" + file + " date size=" + pkgList.size());
        }
        if (success) {
            ret = pkgList;
        } else {
            if (DEBUG) {
                Slog.w(TAG, "[FO]loadStateLocked(): " + file + " file failed parsing!");
            }
        }
        return ret;
    }

    /**
     * Overwrites the file at patch with one <p att="..."/> per non-null entry, separated by the
     * platform line separator, in the form loadStateLocked reads back. Returns false only on
     * IOException.
     */
    private static boolean saveConfigXml(List<String> config, String patch) {
        FileOutputStream fos = null;
        final String line =  System.getProperty("line.separator");
        try {
            final File file = new File(patch);
            fos = new FileOutputStream(file);

            final XmlSerializer out = Xml.newSerializer();
            out.setOutput(fos, "utf-8");
            out.startDocument(null, true);
            out.text(line);
            for (String pkg : config) {
                // just for Debug
                if (DEBUG) {
                    Slog.d(TAG, "saved pkg is " + pkg);
                }
                if (pkg != null) {
                    out.startTag(null, "p");
                    out.attribute(null, "att", pkg);
                    out.endTag(null, "p");
                    out.text(line);
                }
            }
            out.text(line);
            out.endDocument();
        } catch (IOException e1) {
            Slog.e(TAG, "Failed to write state: " + patch + e1);
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        return true;
    }

    // *********************OnePlus BFP msg handle*************************************//
    private static final int INIT_CONFIG_DATA = 1;

    /**
     * OnePlus Background Frozen Policy Handler
     */
    private class PolicyHandler extends Handler {

        /**
         * Bound to BFPolicyThread's looper, so each message it handles runs on that one thread.
         */
        public PolicyHandler(Looper looper) {
            super(looper);
        }

        /**
         * Only INIT_CONFIG_DATA is acted on; any other what value is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            if (DEBUG) {
                Slog.d(TAG, "PolicyHandler " + msg.what);
            }
            switch (msg.what) {
                case INIT_CONFIG_DATA:
                    loadConfigFiles();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Broadcast policies: decides which broadcasts are skipped for background
     * apps and which broadcasts may not start an app process.
     */
    public static class OnePlusBroadcastPolicy {
        /**
         * Built lazily by getInstance, whose constructor fills mBlackActionWithReceiverMap and
         * mBlackActionListForFrozen. These two stay empty until some static entry point calls
         * getInstance; the list update methods, except updateBlackAlarmList, do not call it.
         */
        private static OnePlusBroadcastPolicy mInstance;
        /**
         * Actions whose delivery is settled by process state and front status alone; filled only
         * through updateActionListToSkipThawed.
         */
        private static List<String> mActionListToSkipThawed = new ArrayList<>();
        /**
         * Actions that may not start a non-system app's process; filled from the brd file and from
         * online config.
         */
        private static List<String> mActionListToSkipStartProcess = new ArrayList<>();

        /**
         * Matched as substrings of the upper-cased action for frozen uids, so "com.x.heartbeat"
         * matches HEARTBEAT; entries must be upper case to ever match.
         */
        private static ArrayList<String> mBlackPartOfActionListStrict = new ArrayList<>(Arrays.asList("HEARTBEAT", "HEART_BEAT"));
        /**
         * Case-sensitive substrings checked only for app-to-app broadcasts to a receiver that is
         * not in front.
         */
        private static ArrayList<String> mBlackPartOfActionList = new ArrayList<>(Arrays.asList("AlarmTaskSchedule", "com.igexin.sdk.action", "AlarmTaskScheduleBak"));
        /**
         * Skipped for a receiver at proc state exactly 4, and only when the action is also in
         * mActionListToSkipThawed.
         */
        private static ArrayList<String> mBlackActionForForegroundService = new ArrayList<>(Arrays.asList("android.intent.action.BATTERY_CHANGED", "android.intent.action.TIME_TICK"));
        private static List<String> mBlackAlarmActionList = new ArrayList<>();
        /**
         * Exact actions skipped for a frozen uid whose proc state is above 4.
         */
        private static List<String> mBlackActionListForFrozen = new ArrayList<>();
        /**
         * Maps an exact action to receiver packages that never get it, checked before any
         * process-state rule.
         */
        private static ArrayMap<String, ArrayList<String>> mBlackActionWithReceiverMap = new ArrayMap<String, ArrayList<String>>();

        public static final boolean IN_USING = true;


        private static OnePlusBroadcastPolicy getInstance() {
            if (mInstance == null) {
                mInstance = new OnePlusBroadcastPolicy();
            }
            return mInstance;
        }

        /**
         * Adds the fixed action-to-receiver pair and fills the frozen action list that
         * skipBroadcastLocked consults.
         */
        private OnePlusBroadcastPolicy() {
            ArrayList<String> pkgs = new ArrayList<>();
            pkgs.add("cn.kuwo.player");
            mBlackActionWithReceiverMap.put("android.intent.action.ANY_DATA_STATE", pkgs);
            initBlackActionListForFrozen();

        }

        private void initBlackActionListForFrozen() {
            mBlackActionListForFrozen.add(Intent.ACTION_PACKAGE_RESTARTED);
            mBlackActionListForFrozen.add(Intent.ACTION_PACKAGE_CHANGED);
            mBlackActionListForFrozen.add(Intent.ACTION_PACKAGE_REMOVED);
            mBlackActionListForFrozen.add(Intent.ACTION_SCREEN_ON);
            mBlackActionListForFrozen.add(Intent.ACTION_SCREEN_OFF);
            mBlackActionListForFrozen.add(Intent.ACTION_TIME_TICK);
            mBlackActionListForFrozen.add(Intent.ACTION_USER_PRESENT);
            mBlackActionListForFrozen.add(Intent.ACTION_BATTERY_CHANGED);
            mBlackActionListForFrozen.add(Intent.ACTION_POWER_CONNECTED);
            mBlackActionListForFrozen.add(Intent.ACTION_POWER_DISCONNECTED);
        }

        /**
         * Replaces the skip-start list with the file contents; a missing or unparsable file clears
         * the list rather than keeping the old entries.
         */
        public static void loadConfigFiles() {
            // Replaces the contents of the same list object, under the lock on the list itself.
            updateActionListToSkipStartProcess(loadStateLocked(System.getProperty("program.root", "") + BRD_PATH));
            if (DEBUG) {
                Slog.d(TAG, "loadConfigFiles: mActionListToSkipStartProcess" + mActionListToSkipStartProcess);
            }
        }

        /**
         * Hands mBlackAlarmActionList itself, the shared list object, to OpAlarmAlignmentInjector.
         */
        private void setBlackAlarm(List<String> list) {
            if (DEBUG) {
                Slog.d(TAG, "setBlackAlarm list.size=" + list.size());
            }
            OpAlarmAlignmentInjector.setBlackAlarm(list);
        }

        /**
         * Clear and addAll run under the list's own lock, so readers that also lock it see either
         * the old or the new contents, never a mix; the list object is never replaced, which is
         * what makes this lock work.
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
         * The list is handed on after its lock is released; this call also builds the policy
         * instance if none exists yet.
         */
        public static void updateBlackAlarmList(List<String> list) {
            synchronized (mBlackAlarmActionList) {
                mBlackAlarmActionList.clear();
                mBlackAlarmActionList.addAll(list);
            }
            getInstance().setBlackAlarm(mBlackAlarmActionList);
        }

        /**
         * On a skip, finishReceiverLocked is called with the broadcast's current result code,
         * data, extras and abort flag, so an ordered broadcast moves on to its next receiver with
         * its result unchanged. True tells the caller not to deliver. The trace section is closed
         * on both paths.
         */
        static final boolean skipBroadcastLocked(BroadcastQueue broadcastQueue, ProcessRecord targetApp, BroadcastRecord r) throws RemoteException {
            Trace.traceBegin(8L, "skipBroadcastLocked");
            if (getInstance().skipBroadcastLocked(targetApp, r, r.ordered)) {
                if (DEBUG_DETAIL) {
                    Slog.d(TAG, "BFP skip broadcast " + r.intent.toString() + " to " + targetApp + " (pid=" + targetApp.getPid() +
                            " sender " + r.callerPackage + " (uid " + r.callingUid + ") is ordered " + r.ordered);
                }
                broadcastQueue.finishReceiverLocked(targetApp, r.resultCode, r.resultData, r.resultExtras, r.resultAbort, false);
                Trace.traceEnd(8L);
                return true;
            }
            Trace.traceEnd(8L);
            return false;
        }

        /**
         * Unlike the other overload, this does not finish the receiver; the caller must act on
         * true itself.
         */
        static final boolean skipBroadcastLocked(BroadcastFilter broadcastFilter, BroadcastRecord r, boolean ordered) {
            Trace.traceBegin(8L, "skipBroadcastLocked");
            if (getInstance().skipBroadcastLocked(broadcastFilter.receiverList.app, r, ordered)) {
                if (DEBUG_DETAIL) {
                    Slog.d(TAG, "BFP Denial: receiving " + r.intent.toString()
                                    + " to " + broadcastFilter.receiverList.app
                                    + " (pid=" + broadcastFilter.receiverList.pid
                                    + ", uid=" + broadcastFilter.receiverList.uid
                                    + ") due to sender " + r.callerPackage
                                    + " (uid " + r.callingUid + ") is ordered " + r.ordered
                                    + " ;  ordered " + ordered
                    );
                }
                Trace.traceEnd(8L);
                return true;
            }
            Trace.traceEnd(8L);
            return false;
        }

        /**
         * Returns false and finishes the receiver if the broadcast must not start the target app.
         */
        static final boolean checkBroadcastIsPackageCanStart(BroadcastQueue broadcastQueue, ResolveInfo info, BroadcastRecord r) {
            // Returns true, meaning the start is allowed, at each early exit: no resolved
            // activity, no application info, a system or updated-system target, or a callerApp
            // that is not a system app. Only broadcasts from a system callerApp, or with no
            // callerApp, reach the action check. Example: a non-system app sending a listed action
            // can still start its target.
            if (info == null || info.activityInfo == null) {
                return true;
            }
            ApplicationInfo appinfo = info.activityInfo.applicationInfo;
            if (appinfo == null) {
                return true;
            }
            if ((appinfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                return true;
            }
            if (r.callerApp != null && (r.callerApp.info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
                return true;
            }

            // On false the caller must not start the process for this receiver: Android 15's queue
            // skips it, as it does a receiver its skip policy rejects.
            if (getInstance().checkBroadcastIsPackageNotCanStartImpl(appinfo, r)) {
                if (DEBUG_DETAIL) {
                    Slog.w(TAG, "Do not want to launch app " + info.activityInfo.applicationInfo.packageName + "/" + info.activityInfo.applicationInfo.uid +
                            " for broadcast " + r.intent + " callUid:" + r.callingUid + " callPid:" + r.callingPid);
                }
                return false;
            } else {
                return true;
            }
        }


        /**
         * True means do not start. Only an exact match in the skip-start list counts. A uid in the
         * doze or frozen whitelist may still start; otherwise the start is refused unless the uid
         * is the front uid or in the touch-window set. Example: a listed action sent to uid 10123,
         * which is not whitelisted and not in front, gives true.
         */
        private boolean checkBroadcastIsPackageNotCanStartImpl(ApplicationInfo appinfo, BroadcastRecord r) {

            final String action = r.intent.getAction();
            if (action == null) {
                return false;
            }

            final boolean listed;
            // The result is copied out under the lock, so the whitelist checks run without holding
            // it.
            synchronized (mActionListToSkipStartProcess) {
                listed = mActionListToSkipStartProcess.contains(action);
            }
            if (listed) {
                if (OnePlusBackgroundFrozen.isUidInDeviceIdleWhiteList(appinfo.uid)) {
                    if (DEBUG_DETAIL) {
                        Slog.d(TAG, "checkProcessInWhiteListLocked -># true, in doze list "
                                + appinfo.uid);
                    }
                    return false;
                }
                if (OnePlusBackgroundFrozen.isUidInFrozenWhiteList(appinfo.uid)) {
                    if (DEBUG_DETAIL) {
                        Slog.d(TAG, "checkProcessInWhiteListLocked -># true, in freeze list "
                                + appinfo.uid);
                    }
                    return false;
                }

                if (OnePlusFrontMonitor.getInstance().getFrontUid() != appinfo.uid &&
                                !OnePlusTouchWinJudge.getInstance().isContainUid(appinfo.uid)) {
                    if (DEBUG) {
                        Slog.d(TAG, "true Broadcast: r=" + r + "; app=" + appinfo + " in front.");
                    }
                    return true;
                }

            }
            return false;
        }

        /**
         * Case-sensitive match: "x.AlarmTaskSchedule.1" matches, but "x.alarmtaskschedule" does
         * not.
         */
        private boolean containsBlackPartOfAction(String action) {
            synchronized (mBlackPartOfActionList) {
                for (String rule : mBlackPartOfActionList) {
                    if (action.contains(rule)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The action is upper-cased before comparing, so the match ignores the action's case.
         */
        private boolean containsBlackPartOfActionStrict(String action) {
            synchronized (mBlackPartOfActionListStrict) {
                for (String rule : mBlackPartOfActionListStrict) {
                    action = action.toUpperCase();
                    if (action.contains(rule)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Looks up the exact action, then the exact package; no list for the action means no rule
         * applies.
         */
        private boolean skipByActionWhitReceiver(String action, String receiverPkg) {
            synchronized (mBlackActionWithReceiverMap) {
                final ArrayList<String> list = mBlackActionWithReceiverMap.get(action);
                if (list == null) {
                    return false;
                }
                return (list.contains(receiverPkg));
            }
        }

        /**
         * Returns true to skip. Checks run in order: exemptions (null app, uid below
         * FIRST_APPLICATION_UID, null info, system app, whitelisted process), then the
         * per-receiver map, the thawed list, the frozen rules, and last the app-to-app substring
         * and alarm rules. The first rule that matches decides.
         */
        private boolean skipBroadcastLocked(ProcessRecord app, BroadcastRecord r, boolean ordered) {
            if (app == null) {
                return false;
            }
            if (app.uid < Process.FIRST_APPLICATION_UID) {
                return false;
            }
            if (app.info == null) {
                return false;
            }
            if ((app.info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                return false;
            }
            if (checkProcessInWhiteListLocked(app)) {
                return false;
            }

            final String action = r.intent.getAction();
            if (action != null) {
                if (skipByActionWhitReceiver(action, app.info.packageName)) {
                    return true;
                }

                // An action found in this list settles the result here, skip or deliver, without
                // reaching the frozen or substring rules below. Example: proc state 6, not in
                // front, not in the touch set, skips. Proc state 4 with TIME_TICK, not in front,
                // skips. Proc state 2 delivers.
                synchronized (mActionListToSkipThawed) {

                    for (String a : mActionListToSkipThawed) {
                        if (action.equals(a)) {
                            if (AppRecordManager.getProcState(app.uid) > 4 &&
                                            OnePlusFrontMonitor.getInstance().getFrontUid() != app.uid &&
                                                    !OnePlusTouchWinJudge.getInstance().isContainUid(app.uid)) {

                                if (DEBUG) {
                                    Slog.d(TAG, "skip Broadcast: r=" + r + "; app=" + app);
                                }
                                return true;
                            }

                            if (AppRecordManager.getProcState(app.uid) == 4 &&
                                            mBlackActionForForegroundService.contains(action) &&
                                            OnePlusFrontMonitor.getInstance().getFrontUid() != app.uid
                                            && !OnePlusTouchWinJudge.getInstance().isContainUid(app.uid)) {

                                if (DEBUG) {
                                    Slog.d(TAG, "skip Broadcast: r=" + r + "; app=" + app + " ;broadcastAction=" + action);
                                }
                                return true;
                            }

                            return false;
                        }
                    }
                }
            }


            // frozen apps skip some broadcasts
            if (sIsHydrogenVersion && action != null && OpBGFrozenInjector.isUidFrozen(app.uid)) {
                if (AppRecordManager.getProcState(app.uid) > 4 &&
                        mBlackActionListForFrozen.contains(action)) {
                    if (DEBUG) {
                        Slog.d(TAG, "mBlackActionListForFrozen skip Broadcast for mBlackActionListForFrozen: a="
                                + action + " r=" + r + "; app=" + app);
                    }
                    return true;
                }
                if (containsBlackPartOfActionStrict(action)) {
                    if (DEBUG) {
                        Slog.d(TAG, "mBlackActionListForFrozen skip Broadcast for containsBlackPartOfActionStrict: a="
                                + action + " r=" + r + "; app=" + app);
                    }
                    return true;
                }
            }

            // Only broadcasts sent from an app uid count here, and only to a receiver that is not
            // the front uid and not in the touch-window set. Smaller receiver uids already
            // returned earlier.
            if (r.callingUid >= Process.FIRST_APPLICATION_UID && app.uid >= Process.FIRST_APPLICATION_UID) {
                if (action != null && OnePlusFrontMonitor.getInstance().getFrontUid() != app.uid &&
                                !OnePlusTouchWinJudge.getInstance().isContainUid(app.uid)) {

                    if (containsBlackPartOfAction(action)) {
                        if (DEBUG) {
                            Slog.d(TAG, "skip Broadcast: a=" + action + " r=" + r + "; app=" + app);
                        }
                        return true;
                    }

                    // The list is read under its lock and the result is tested outside it.
                    boolean inBlackAlarm;
                    synchronized (mBlackAlarmActionList) {
                        inBlackAlarm = mBlackAlarmActionList.contains(action);
                    }
                    if (inBlackAlarm) {
                        if (DEBUG) {
                            Slog.d(TAG, "skip Broadcast mBlackAlarmActionList: a=" + action + " r=" + r + "; app=" + app);
                        }
                        return true;
                    }

                }
            }

            return false;
        }
    }


    /**
     * Process policies: decides whether a died process may be restarted and
     * cleans up the providers of a process that is not restarted.
     */
    public static class OnePlusProcessPolicy {
        /**
         * Built lazily and holds no state of its own.
         */
        private static OnePlusProcessPolicy mInstance;

        public static final boolean IN_USING = true;

        private static OnePlusProcessPolicy getInstance() {
            if (mInstance == null) {
                mInstance = new OnePlusProcessPolicy();
            }
            return mInstance;
        }

        private OnePlusProcessPolicy() {}

        /**
         * A null app, or one with isKilledByAm set, may restart; any other case goes to the policy
         * check.
         */
        static final boolean checkProcessCanRestart(ProcessRecord app) {
            if (app == null) {
                return true;
            }
            if (app.isKilledByAm()) {
                return true;
            }
            return getInstance().checkProcessCanRestartImpl(app);
        }

        /**
         * A process at or below PERCEPTIBLE_APP_ADJ (a lower adj is more important), a system app
         * or a whitelisted process may restart. Any other, such as a non-system app with a higher
         * adj outside the whitelists, may not.
         */
        private boolean checkProcessCanRestartImpl(ProcessRecord app) {
            if (app.mState.getCurAdj() <= ProcessList.PERCEPTIBLE_APP_ADJ) {
                return true;
            }
            if ((app.info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                return true;
            }

            return checkProcessInWhiteListLocked(app);
        }


        /**
         * Unlinks each provider the process published: removeDyingProviderLocked with the flag
         * set, clearing the record's provider and proc links, and dropping it from the process.
         * Walking from the last index down keeps the unvisited indices valid while entries are
         * removed. Does nothing until initEnv has set mActivityManager.
         */
        static final void checkAppInLaunchingProviders(ProcessRecord app) {
            if (mActivityManager == null) {
                return;
            }
            Slog.d(TAG, app + " died but not restart......");
            for (int i = app.mProviders.numberOfProviders() - 1; i >= 0; i--) {
                ContentProviderRecord cpr = app.mProviders.getProviderAt(i);
                mActivityManager.mCpHelper.removeDyingProviderLocked(app, cpr, true);
                cpr.provider = null;
                cpr.proc = null;
                app.mProviders.removeProvider(cpr.info.name);
            }

            // Removes the providers that this app was launching.
            mActivityManager.mCpHelper.cleanupAppInLaunchingProvidersLocked(app, true);
        }
    }


    /**
     * Decides whether a display change is delivered to an app.
     */
    public static class OnePlusDisplayPolicy {
        /**
         * Built lazily and holds no state.
         */
        private static OnePlusDisplayPolicy mInstance;

        public static final boolean IN_USING = true;

        private static OnePlusDisplayPolicy getInstance() {
            if (mInstance == null) {
                mInstance = new OnePlusDisplayPolicy();
            }
            return mInstance;
        }

        /**
         * Uids below FIRST_APPLICATION_UID, such as 1000, always get display changes.
         */
        public static boolean isDeliverDisplayChange(int uid) {
            if (uid < Process.FIRST_APPLICATION_UID) {
                return true;
            }
            return getInstance().isDeliverDisplayChangeLock(uid);
        }

        /**
         * Only a live uid can be held back. A dead uid gets true; a live one gets true if it is in
         * the touch-window set or its proc state is below 4. Example: live uid 10123 at proc state
         * 6, not in the set, gives false.
         */
        private boolean isDeliverDisplayChangeLock(int uid) {
            final boolean alive = AppRecordManager.isUidAlive(uid);
            if (alive) {
                if (OnePlusTouchWinJudge.getInstance().isContainUid(uid)) {
                    return true;
                } else if (AppRecordManager.getProcState(uid) < 4) {
                    return true;
                }
                if (DEBUG_DETAIL) {
                    Slog.d(TAG, "isDeliverDisplayChangeLock uid(" + uid + ") ret=false.");
                }
                return false;
            }
            return true;
        }
    }
    /**
     * Forwards each JSON array that ConfigObserver passes in to resolveConfigFromJSON.
     */
    class OnlineConfigUpdater implements ConfigObserver.ConfigUpdater {

        @Override
        public void updateConfig(JSONArray configJSONArray) {
            resolveConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Registered with mPolicyHandler and CONFIG_NAME; it needs mContext, so it must follow
     * initEnv, which the delayed message ensures.
     */
    private void initOnlineConfig() {
        final String name = CONFIG_NAME;
        mConfigObserver = new ConfigObserver(mContext, mPolicyHandler, new OnlineConfigUpdater(), name);
        mConfigObserver.register();
    }


    /**
     * Read-only system sources; prepareConfigFiles copies only brd.xml to the data directory.
     */
    private static final String SYS_BRD_FILE = "/system/bpm/brd.xml";
    private static final String SYS_BLACK_GPS_FILE = "/system/bpm/black_gps.xml";
    private static final String SYS_BLACK_BRD_FILE = "/system/bpm/black_brd.xml";
    private static final String SYS_BLACK_ALARM_FILE = "/system/bpm/black_alarm.xml";

    /**
     * Writable copies under the data directory; every use adds the program.root property as a
     * prefix.
     */
    private static final String BPM_DIR = "/data/data_bpm/";
    private static final String BRD_FILE = "brd.xml";
    private static final String BRD_PATH = BPM_DIR + BRD_FILE;
    private static final String BLACK_GPS_APP_FILE = "black_gps.xml";
    private static final String BLACK_GPS_APP_PATH = BPM_DIR + BLACK_GPS_APP_FILE;
    private static final String BLACK_BRD_APP_FILE = "black_brd.xml";
    private static final String BLACK_BRD_APP_PATH = BPM_DIR + BLACK_BRD_APP_FILE;
    private static final String BLACK_ALARM_FILE = "black_alarm.xml";
    private static final String BLACK_ALARM_PATH = BPM_DIR + BLACK_ALARM_FILE;

    private static final String CONFIG_NAME = "ProcessFreezer";

    /**
     * Only the entry named "brd" is acted on: its value strings replace the skip-start list and
     * are saved to BRD_PATH, so they are read again on the next load because copyFile keeps the
     * file. A JSONException stops the loop, and entries already applied stay. Example:
     * [{"name":"brd","value":["a.B"]}] leaves the list as [a.B].
     */
    private void resolveConfigFromJSON(JSONArray jsonArray) {
        if (null == jsonArray) {
            return;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                String configName = json.getString("name");
                if (configName.equals("brd")) {
                    JSONArray value = json.getJSONArray("value");
                    List<String> mActionListToSkipStartProcess = new ArrayList<>();
                    for (int j = 0; j < value.length(); j++) {
                        mActionListToSkipStartProcess.add(value.getString(j));
                    }
                    OnePlusBroadcastPolicy.updateActionListToSkipStartProcess(mActionListToSkipStartProcess);
                    Slog.v(TAG, "[OnlineConfig] update brd success");
                    saveConfigXml(mActionListToSkipStartProcess, System.getProperty("program.root", "") + BRD_PATH);

                }
            }
        } catch (JSONException e) {
            Slog.e(TAG, "[OnlineConfig] resolveConfigFromJSON, error message:" + e.getMessage());
        }
    }


    /**
     * True exempts a process from broadcast skipping and allows it to restart. That covers uids
     * below FIRST_APPLICATION_UID (e.g. 1000), the home process, and uids in the doze or frozen
     * whitelist. A null app gives false.
     */
    public static boolean checkProcessInWhiteListLocked(ProcessRecord app) {
        if (app == null) {
            return false;
        }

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
                Slog.d(TAG, "checkProcessInWhiteListLocked ->#return true, in doze white list "
                        + app.uid);
            }
            return true;
        }

        if (OnePlusBackgroundFrozen.isUidInFrozenWhiteList(app.uid)) {
            if (DEBUG_DETAIL) {
                Slog.d(TAG, "checkProcessInWhiteListLocked ->#return true, in freeze white list "
                        + app.uid);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true while mActivityTaskManagerInternal is null, so every app counts as home until
     * initEnv has set it; otherwise it asks the process's window controller.
     */
    private static boolean isHomeProcessLocked(ProcessRecord app) {
        if (mActivityTaskManagerInternal == null) {
            return true;
        }
        if (app.getWindowProcessController().isHomeProcess()) {
            return true;
        }
        return false;
    }

}
