/*
 * A process-wide singleton that sorts unordered broadcasts by receiver: each receiver gets its own
 * copy of the record, placed on one of six extra parallel queues (high-used, system or third-party
 * app, each in a foreground and a background form). It tracks the front package and a set of
 * high-used packages, which decide each receiver's queue flags. Load and speed changes are passed
 * on to the delay strategy. Most entry points do nothing unless the OPVIPBroadcastController
 * switches are on. init must run before the other methods, and systemReady before any collector
 * use. A dumpsys command parser flips those switches at run time.
 */
package com.android.server.am;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ApplicationInfoExt;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class OPIntelligentBroadcastManager {

    private static final String TAG = "OPIntelligentBroadcastManager";

    /**
     * Queue names given to the six extra queues; dumpBroadcastInfo prints them back as mQueueName.
     */
    private static final String HIGHUSED_FG = "fghighused";
    private static final String HIGHUSED_BG = "bghighused";
    private static final String SYSTEM_FG = "fgsystem";
    private static final String SYSTEM_BG = "bgsystem";
    private static final String THIRD_FG = "fgthird";
    private static final String THIRD_BG = "bgthird";

    /**
     * Tokens matched against the part of a dumpsys command after the first "-".
     */
    private static final String DEBUG_ON = "debug_on";
    private static final String DEBUG_OFF = "debug_off";
    private static final String S_HELP = "help";
    private static final String TO_FILE = "to_file";

    private static final String DEFAULT_ON = "default_on";
    private static final String DEFAULT_OFF = "default_off";
    private static final String SKIP_ON = "skip_on";
    private static final String SKIP_OFF = "skip_off";
    private static final String PRIORITY_ON = "priority_on";
    private static final String PRIORITY_OFF = "priority_off";
    private static final String ACCELERATE_ON = "accelerate_on";
    private static final String ACCELERATE_OFF = "accelerate_off";
    private static final String DELAY_ON = "delay_on";
    private static final String DELAY_OFF = "delay_off";
    private static final String DELAY_START_ON = "delay_start_on";
    private static final String DELAY_START_OFF = "delay_start_off";
    private static final String SET_SYSTEMAPP = "set_systemapp";
    private static final String RESET_SYSTEMAPP = "reset_systemapp";
    private static final String BROADCAST_INFO = "broadcast_info";

    private OpBroadcastQueue mOPFgHigusedAppBroadcastQueue;
    private OpBroadcastQueue mOPBgHigusedAppBroadcastQueue;
    private OpBroadcastQueue mOPFgSystemAppBroadcastQueue;
    private OpBroadcastQueue mOPBgSystemAppBroadcastQueue;
    private OpBroadcastQueue mOpFgThirdAppBroadcastQueue;
    private OpBroadcastQueue mOpBgThirdAppBroadcastQueue;

    private ActivityManagerService mAMS;

    private Context mContext;

    private Handler mBroadcastHandler;

    /**
     * Front package as last reported by noteFrontPackageChanged; "unknown" until the first report,
     * so isTopApp is false for every real package until then. Read and written only under
     * mFrontpackageLock.
     */
    private String mFrontpackage = "unknown";
    private final Object mFrontpackageLock = new Object();
    /**
     * Packages reported as high used; guarded by its own monitor, not by mAMS.
     */
    private HashSet<String> mHighUsedPkgSet = new HashSet<String>();
    /**
     * Holder class: the JVM creates the instance the first time getInstance touches this class, so
     * no explicit locking is needed for the singleton.
     */
    private static class SingletonHoler {
        private static OPIntelligentBroadcastManager instance = new OPIntelligentBroadcastManager();
    }

    public static OPIntelligentBroadcastManager getInstance() {
        return SingletonHoler.instance;
    }

    /**
     * Latest load and speed levels; LOW and SLOWEST until the first change is reported. Each
     * processBroadcast call gets both, whichever one changed.
     */
    OPSystemCpuLoadMonitor.SystemLoadType mLastLoadType = OPSystemCpuLoadMonitor.SystemLoadType.LOW;
    OPBRPorcessSpeedMonitor.ProcessBRSpeedType mLastSpeedType = OPBRPorcessSpeedMonitor.ProcessBRSpeedType.SLOWEST;

    private OPIntelligentBroadcastManager() {
    }

    /**
     * Sets up the handler, the six queues and the enabled strategies; call it once, before any
     * broadcast goes through this class.
     */
    public void init(ActivityManagerService amservice) {

        Slogger.i(TAG,
                "OPIntelligentBroadcastManager init");
        // Every extra queue shares this handler, so their work runs on the looper of
        // OPBroadcast.sThread, which must already be running.
        mBroadcastHandler = new Handler(OPBroadcast.sThread.getLooper());
        // mAMS must be set before initQueue, which synchronizes on it; a null monitor there would
        // throw NullPointerException.
        this.mAMS = amservice;

        initQueue(amservice, mBroadcastHandler);

        if (OPVIPBroadcastController.sEnableSkipStrategy) {
            OpBroadcastSkipStrategy.getInstance().init(amservice);
        }
        OpSystemStateMonitor.getInstance().init();
    }

    /**
     * Keeps the context; the data collector starts only when statistics are on, while the
     * controller always starts.
     */
    public void systemReady(Context context) {
        Slogger.i(TAG,
                "systemReady");
        this.mContext = context;
        if (OPVIPBroadcastController.isEnableStatistics()) {
            OPBroadcastDataCollector.getInstance().init(mContext);
        }
        OPVIPBroadcastController.getInstance().init(context);
    }

    /**
     * Only unordered broadcasts are split, and only when the feature and delay strategy are on.
     * The split records are added to the extra queues; r itself is neither changed nor enqueued
     * here.
     */
    public void enqueueBroadcastLocked(boolean ordered, BroadcastRecord r) {
        Slogger.debug(TAG,
                "r.intent  = " + r.intent.getAction());

        //Processing broadcast for parallel,we will split one broadcast receiver list to many broadcasttorecord
        if (OPVIPBroadcastController.isEnableFeature() && !ordered && OPVIPBroadcastController.isEnableDelayStrategy()) {
            boolean isSystemApp = false;
            // Foreground is decided once per broadcast from the intent flags, so every split copy
            // of a broadcast goes to the same side (fg or bg).
            boolean isFgBroadcastQueue = isFgBroadcastQueue(r.intent.getFlags());
            ApplicationInfo applicationinfo = null;
            for (int receiver_i = 0; receiver_i < r.receivers.size(); receiver_i++) {
                Object nextReceiver = r.receivers.get(receiver_i);
                // Reset for each receiver, so a dynamic receiver with no process does not inherit
                // the previous receiver's app info.
                applicationinfo = null;
                if (nextReceiver instanceof ActivityInfo) {
                    ActivityInfo activityinfo = (ActivityInfo) nextReceiver;
                    isSystemApp = isSystemApp(activityinfo.applicationInfo);
                    applicationinfo = activityinfo.applicationInfo;
                } else if (nextReceiver instanceof BroadcastFilter) {//dynamic
                    BroadcastFilter broadcastFilter = (BroadcastFilter) nextReceiver;
                    if (broadcastFilter.receiverList.app != null) {
                        isSystemApp = isSystemApp(broadcastFilter.receiverList.app.info);
                        applicationinfo = broadcastFilter.receiverList.app.info;
                    }
                } else {
                    // Any receiver that is neither ActivityInfo nor BroadcastFilter is cast to
                    // ResolveInfo; any other type would throw ClassCastException.
                    ResolveInfo rsvinfo = (ResolveInfo) nextReceiver;
                    isSystemApp = isSystemApp(rsvinfo.activityInfo.applicationInfo);
                    applicationinfo = rsvinfo.activityInfo.applicationInfo;
                }
                // With no app info (a dynamic receiver whose process is null) the flag stays 16,
                // and broadcastQueueForPriority then picks a third-party queue.
                int queueflag = 16; //default is third app
                if (applicationinfo != null) {
                    // Flags are refreshed before they are read, so the high-used and top-app bits
                    // reflect the state at enqueue time.
                    updateQueueFlag(isSystemApp, applicationinfo);
                    queueflag = ApplicationInfoExt.of(applicationinfo).getQueueFlags();
                    Slogger.debug(TAG,
                            "receiver_i = " + receiver_i + " nextReceiver = " + nextReceiver + " packageName = " + applicationinfo.packageName + "      = " + r.intent.getAction());
                }

                OpBroadcastQueue queue = broadcastQueueForPriority(queueflag, isFgBroadcastQueue);
                // A one-element receiver list: a broadcast with three receivers becomes three
                // records, one per receiver.
                List receivers = new ArrayList();
                receivers.add(nextReceiver);

                // Every field is copied from r except the receiver list and one boolean, passed as
                // false; the owner queue is the one mAMS.getBroadcastQueue() returns, not the
                // extra queue the record is added to.
                BroadcastRecord split_r = new BroadcastRecord(mAMS.getBroadcastQueue(), r.intent, r.callerApp,
                        r.callerPackage, r.callerFeatureId, r.callingPid, r.callingUid, r.callerInstantApp,
                        r.resolvedType, r.requiredPermissions, r.excludedPermissions, r.excludedPackages, r.appOp,
                        r.options, receivers, r.resultToApp, r.resultTo, r.resultCode, r.resultData, r.resultExtras,
                        r.ordered, r.sticky, false, r.userId, r.mBackgroundStartPrivileges, r.timeoutExempt,
                        r.filterExtrasForReceiver, r.callerProcState);
                // Marks the copy as a split record so other code can tell it apart from records
                // that were not split.
                BroadcastRecordExt.of(split_r).mHasSpilt = true;
                queue.mParallelBroadcasts.add(split_r);
            }
        }
    }

    /**
     * Sets the flag bits on the app's ApplicationInfoExt that broadcastQueueForPriority reads
     * later. Bits 4 and 1 are added or removed on every call to follow the current state, but 8
     * and 16 are only ever added.
     */
    void updateQueueFlag(boolean isSystemApp,ApplicationInfo info) {
        // 4: high used, 8: system, 16: third party, 1: top app
        if (isHighUsedApp(info.packageName)) {
            ApplicationInfoExt.of(info).addQueueFlags(4);
        } else {
            ApplicationInfoExt.of(info).removeQueueFlags(4);
        }
        // Since 8 is never cleared and broadcastQueueForPriority checks 8 before falling back, an
        // app once flagged as system keeps the system queue even if 16 is also set later.
        if (isSystemApp) {
            ApplicationInfoExt.of(info).addQueueFlags(8);
        } else {
            ApplicationInfoExt.of(info).addQueueFlags(16);
        }

        if (isTopApp(info.packageName)) {
            ApplicationInfoExt.of(info).addQueueFlags(1);
        } else {
            ApplicationInfoExt.of(info).removeQueueFlags(1);
        }
    }

    //Adjust broadcast queue
    private void initQueue(ActivityManagerService amservice, Handler handler) {
        Slogger.i(TAG, "OPIntelligentBroadcastManager initQueue");
        final BroadcastConstants foreConstants = new BroadcastConstants(
                "bcast_fg_constants");
        foreConstants.TIMEOUT = 10000L;

        final BroadcastConstants backConstants = new BroadcastConstants(
                "bcast_bg_constants");
        backConstants.TIMEOUT = 60000L;


        mOPFgHigusedAppBroadcastQueue = new OpBroadcastQueue(amservice, handler,
                HIGHUSED_FG, foreConstants, false);
        mOPBgHigusedAppBroadcastQueue = new OpBroadcastQueue(amservice, handler,
                HIGHUSED_BG, backConstants, false);
        mOPFgSystemAppBroadcastQueue = new OpBroadcastQueue(amservice, handler,
                SYSTEM_FG, foreConstants, false);
        mOPBgSystemAppBroadcastQueue = new OpBroadcastQueue(amservice, handler,
                SYSTEM_BG, backConstants, false);
        mOpFgThirdAppBroadcastQueue = new OpBroadcastQueue(amservice, handler,
                THIRD_FG, foreConstants, false);
        mOpBgThirdAppBroadcastQueue = new OpBroadcastQueue(amservice, handler,
                THIRD_BG, backConstants, false);

        // The array belongs to the activity manager, so the slots are filled under its lock.
        synchronized (mAMS) {
            OpBroadcastQueue.of(amservice)[3] = mOPFgHigusedAppBroadcastQueue;
            OpBroadcastQueue.of(amservice)[4] = mOPBgHigusedAppBroadcastQueue;
            OpBroadcastQueue.of(amservice)[5] = mOPFgSystemAppBroadcastQueue;
            OpBroadcastQueue.of(amservice)[6] = mOPBgSystemAppBroadcastQueue;
            OpBroadcastQueue.of(amservice)[7] = mOpFgThirdAppBroadcastQueue;
            OpBroadcastQueue.of(amservice)[8] = mOpBgThirdAppBroadcastQueue;

            // Reads the static field rather than isEnableDelayStrategy(), so the delay strategy is
            // set up only if that switch is already on when init runs.
            if (OPVIPBroadcastController.sEnableDelayStrategy) {
                OpBroadcastDelayStrategy.getInstance().init(handler, amservice);
            }
        }
    }

    /**
     * Records the new front package and, when the feature and delay strategy are on, asks the
     * delay strategy to re-sort pending parallel broadcasts. The l-prefixed arguments are logged
     * only.
     */
    public void noteFrontPackageChanged(String packageName, int uid, int pid, String lPackageName, int lUid, int lPid) {
        synchronized (mFrontpackageLock) {
            Slogger.d(TAG,
                    "noteFrontPackageChanged packageName = " + packageName + " uid = " + uid + " pid = " + pid
                            + " lpackageName = " + lPackageName + " luid = " + lUid + " lpid = " + lPid);
            // A "SCREEN OFF" report keeps the previous front package and returns early, so no
            // delay processing is triggered either.
            if ("SCREEN OFF".equals(packageName)) {
                Slogger.d(TAG,
                        "noteFrontPackageChanged current frontpackage is screen off,we will no need to change front app, " +
                                "  front app is lpackageName " + lPackageName);
                return;
            }

            if (mFrontpackage != packageName) {
                mFrontpackage = packageName; //other app
            }
        }

        //if front app is other apk ,we will process parallel broadcast strategy
        if (OPVIPBroadcastController.isEnableFeature() && OPVIPBroadcastController.isEnableDelayStrategy()) {
            synchronized (mAMS) {
                OpBroadcastDelayStrategy.getInstance().processParallelBroadcastForSpecialLocked(mAMS);
            }
        }
    }

    /**
     * Adding a package already present or removing one that is absent leaves the set unchanged.
     * The change affects only broadcasts enqueued afterwards, since flags are refreshed in
     * updateQueueFlag.
     */
    public void noteHighUsedAppChanged(String packageName, boolean add) {
        synchronized (mHighUsedPkgSet) {
            if (add) {
                mHighUsedPkgSet.add(packageName);
            } else {
                if (mHighUsedPkgSet.contains(packageName)) {
                    mHighUsedPkgSet.remove(packageName);
                }
            }
        }
    }

    /**
     * Stores the new load level and re-runs the delay strategy with the stored speed level; the
     * final true marks this as a load change, where noteSpeedChanged passes false.
     */
    public void noteSystemLoadChanged(OPSystemCpuLoadMonitor.SystemLoadType curloadType) {
        if (OPVIPBroadcastController.isEnableFeature() && OPVIPBroadcastController.isEnableDelayStrategy()) {
            Slogger.d(TAG, "noteSystemLoadChanged curloadType = " + curloadType + " mLastLoadType = " + mLastLoadType);
            mLastLoadType = curloadType;
            OpBroadcastDelayStrategy.getInstance().processBroadcast(mAMS, mLastLoadType, mLastSpeedType, true);
        }
    }

    /**
     * The mirror of noteSystemLoadChanged: stores the speed level and re-runs the strategy with
     * the stored load level.
     */
    public void noteSpeedChanged(OPBRPorcessSpeedMonitor.ProcessBRSpeedType curspeedType) {
        if (OPVIPBroadcastController.isEnableFeature() && OPVIPBroadcastController.isEnableDelayStrategy()) {
            Slogger.d(TAG, "noteSpeedChanged curspeedType = " + curspeedType + " mLastSpeedType = " + mLastSpeedType);
            mLastSpeedType = curspeedType;
            OpBroadcastDelayStrategy.getInstance().processBroadcast(mAMS, mLastLoadType, mLastSpeedType, false);
        }
    }

    public boolean isHighUsedApp(String packageName) {
        boolean reulst = false;
        synchronized (mHighUsedPkgSet) {
            reulst = mHighUsedPkgSet.contains(packageName);
        }
        return reulst;
    }

    /**
     * Compares by content under the same lock the writer uses; a null packageName yields false.
     */
    public boolean isTopApp(String packageName) {
        boolean result = false;
        synchronized (mFrontpackageLock) {
            result = mFrontpackage.equals(packageName);
        }
        return result;
    }

    /**
     * Decided by package name through AppRecordManagerService alone; the rest of info is ignored.
     */
    public boolean isSystemApp(ApplicationInfo info) {
        if (AppRecordManagerService.getInstance().isSystemApp(info.packageName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the FLAG_RECEIVER_FOREGROUND bit matters; without it the background queue of each pair
     * is used.
     */
    private boolean isFgBroadcastQueue(int intentflags) {
        return (intentflags & Intent.FLAG_RECEIVER_FOREGROUND) != 0;
    }

    /**
     * Bit 4 wins over 8, and 8 wins over everything else; bit 1 (top app) is not consulted. For
     * example 4|16 = 20 gives a high-used queue, 8|16 = 24 a system queue, and 16 or 0 a
     * third-party queue, each fg or bg by the second argument.
     */
    OpBroadcastQueue broadcastQueueForPriority(int queueflag, boolean isFgBroadcastQueue) {
        OpBroadcastQueue queue;
        if ((queueflag & 4) != 0) {
            queue = isFgBroadcastQueue ? mOPFgHigusedAppBroadcastQueue : mOPBgHigusedAppBroadcastQueue;
        } else {
            if ((queueflag & 8) != 0) {
                queue = isFgBroadcastQueue ? mOPFgSystemAppBroadcastQueue : mOPBgSystemAppBroadcastQueue;
            } else {
                queue = isFgBroadcastQueue ? mOpFgThirdAppBroadcastQueue : mOpBgThirdAppBroadcastQueue;
            }
        }
        return queue;
    }

    /**
     * Re-runs the delay strategy with the stored levels, passing true as noteSystemLoadChanged
     * does.
     */
    public void processParallelBroadcastLocked() {
        if (OPVIPBroadcastController.isEnableFeature() && OPVIPBroadcastController.isEnableDelayStrategy()) {
            Slogger.debug(TAG, "processParallelBroadcastLocked");
            OpBroadcastDelayStrategy.getInstance().processBroadcast(mAMS, mLastLoadType, mLastSpeedType, true);
        }
    }

    /**
     * Only the feature switch gates this call; the priority switch is logged here, and any check
     * on it is left to the strategy.
     */
    public void processOrderedBroadcastForPriorityLocked(BroadcastRecord r, int numReceivers) {
        if (OPVIPBroadcastController.isEnableFeature()) {
            Slogger.debug(TAG,
                    "processOrderedBroadcastForPriorityLocked isEnablePriorityStrategy  = " + OPVIPBroadcastController.isEnablePriorityStrategy());
            OpBroadcastPriorityStrategy.getInstance().processOrderedBroadcastForPriorityLocked(mAMS, r, numReceivers);
        }
    }

    //Adjust receiver of ordered broadcast if app process doesn't exist.
    public void adjustIfAppNotExist(BroadcastRecord r) {
        // A null record, a null receiver list or an empty one is ignored before the strategy is
        // called.
        if (OPVIPBroadcastController.isEnableFeature() && OPVIPBroadcastController.isEnableDelayStartProcessStrategy() &&
                r != null && r.receivers != null && r.receivers.size() > 0) {
            Slogger.debug(TAG, "adjustIfAppNotExist");
            OpBroadcastDelayStartProcessStrategy.getInstance().adjustIfAppNotExist(mAMS, r, r.receivers.size());
        }
    }

    //restore the broadcast queue to the default strategy
    public static void restToDefault() {
        if (OPVIPBroadcastController.isEnableFeature() && OPVIPBroadcastController.isEnableFeature()
                && OPVIPBroadcastController.isEnableDefaultStrategy()) {
            Slogger.debug(TAG, "restToDefault");
            OpBroadcastDefaultStrategy.getInstance().restToDefault();
        }
    }

    //set the sms's priority
    public List adjustReceiverListForSMS(List receivers, Intent intent) {
        if (OPVIPBroadcastController.isEnableFeature()) {
            Slogger.debug(TAG,
                    "adjustReceiverListForSMS isEnablePriorityStrategy = " + OPVIPBroadcastController.isEnablePriorityStrategy());
            return OpBroadcastPriorityStrategy.getInstance().adjustReceiverListForSMS(receivers, intent);
        }
        return receivers;
    }

    //can skip a broadcast for Legacy Broadcast
    public static boolean skipBroadcastLocked(
            BroadcastQueue queue, ProcessRecord app, BroadcastRecord denyedBroadcast) {
        boolean isSkipped = false;
        try {
            if (OPVIPBroadcastController.isEnableFeature() && OPVIPBroadcastController.isEnableSkipStrategy()) {
                isSkipped = OpBroadcastSkipStrategy.OnePlusBroadcastPolicy
                        .skipBroadcastLocked(queue, app, denyedBroadcast);
                Slogger.debug(TAG,
                        "skipBroadcastLocked1 isSkip = " + isSkipped);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return isSkipped;
        }
    }

    //can skip a broadcast for dynamic Broadcast
    public static boolean skipBroadcastLocked(BroadcastFilter skipFilter, BroadcastRecord denyedBroadcast,
                                              boolean ordered) {
        boolean isSkipped = false;
        try {
            if (OPVIPBroadcastController.isEnableFeature() && OPVIPBroadcastController.sEnableSkipStrategy) {
                isSkipped = OpBroadcastSkipStrategy.OnePlusBroadcastPolicy.skipBroadcastLocked(skipFilter, denyedBroadcast,
                        ordered);
                Slogger.debug(TAG,
                        "skipBroadcastLocked2 isSkip = " + isSkipped);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return isSkipped;
        }
    }


    //DumpSys commands start
    public void dumpsys(String cmd, PrintWriter pw) {

        String[] strCMD = cmd.split("-");
        boolean isBadCommand = true;
        // A one-pass block: break is used only for the rejection, and every other path returns
        // inside it, so the final check runs only after that break.
        do {
            // Example: with debug mode off, "vipbroadcast-help" breaks out and prints the
            // not-in-debug-mode message, while "vipbroadcast-debug_on" goes on to the switch.
            if (OPVIPBroadcastController.DEBUG_MODE
                    || (strCMD.length >= 2 && (DEBUG_ON.equals(strCMD[1]) || DEBUG_OFF.equals(strCMD[1])))) {
                isBadCommand = false;
            } else {
                isBadCommand = true;
                break;
            }

            if (strCMD.length >= 2) {
                switch (strCMD[1]) {
                    case DEBUG_ON:
                        Slogger.switchOMMLog(pw, DEBUG_ON);
                        break;
                    case DEBUG_OFF:
                        Slogger.switchOMMLog(pw, DEBUG_OFF);
                        break;
                    case S_HELP:
                        help(pw);
                        break;
                    case TO_FILE:
                        OPBroadcastDataCollector.getInstance().dumpsysToFile(pw);
                        break;
                    // Turning the default strategy on or off also calls disableOther or
                    // enableOther, so the other strategies change with it.
                    case DEFAULT_ON:
                        OPVIPBroadcastController.sEnableDefaultStrategy = true;
                        OpBroadcastDefaultStrategy.disableOther();
                        pw.println("sEnableDefaultStrategy is true!");
                        break;
                    case DEFAULT_OFF:
                        OPVIPBroadcastController.sEnableDefaultStrategy = false;
                        OpBroadcastDefaultStrategy.enableOther();
                        pw.println("sEnableDefaultStrategy is false!");
                        break;
                    case SKIP_ON:
                        OPVIPBroadcastController.sEnableSkipStrategy = true;
                        pw.println("sEnableSkipStrategy is true!");
                        break;
                    case SKIP_OFF:
                        OPVIPBroadcastController.sEnableSkipStrategy = false;
                        pw.println("sEnableSkipStrategy is false!");
                        break;
                    case PRIORITY_ON:
                        OPVIPBroadcastController.sEnablePriorityStrategy = true;
                        pw.println("sEnablePriorityStrategy is true!");
                        break;
                    case PRIORITY_OFF:
                        OPVIPBroadcastController.sEnablePriorityStrategy = false;
                        pw.println("sEnablePriorityStrategy is false!");
                        break;
                    case DELAY_ON:
                        OPVIPBroadcastController.sEnableDelayStrategy = true;
                        pw.println("sEnableDelayStrategy is true!");
                        break;
                    case DELAY_OFF:
                        OPVIPBroadcastController.sEnableDelayStrategy = false;
                        pw.println("sEnableDelayStrategy is false!");
                        break;
                    case DELAY_START_ON:
                        OPVIPBroadcastController.sEnableDelayStartProcessStrategy = true;
                        pw.println("sEnableDelayStartProcessStrategy is true!");
                        break;
                    case DELAY_START_OFF:
                        OPVIPBroadcastController.sEnableDelayStartProcessStrategy = false;
                        pw.println("sEnableDelayStartProcessStrategy is false!");
                        break;
                    case SET_SYSTEMAPP:
                        OPVIPBroadcastController.sSetSystemapp = true;
                        pw.println("sSetSystemapp is true!");
                        break;
                    case RESET_SYSTEMAPP:
                        OPVIPBroadcastController.sSetSystemapp = false;
                        pw.println("sSetSystemapp is false!");
                        break;
                    case BROADCAST_INFO:
                        dumpBroadcastInfo(pw);
                        break;
                    default:
                        pw.println(" Bad command: \"" + cmd + " \" ! Please input \"dumpsys activity broadcast"
                                + "-help\" to get help !");
                        break;
                }
                return;
            } else {
                pw.println(" Bad command: \"" + cmd + " \" "+ "! Please input \"dumpsys activity brodcast"
                        + "-help\" to get help !");
                return;
            }
        } while (false);

        if (isBadCommand) {
            pw.println("Bad command! You not in debug mode!");
        }
    }

    /**
     * Prints the fixed usage text and changes no state.
     */
    static private void help(PrintWriter pw) {
        pw.println("============================vipbroadcast commands help:============================\n"
                + "\t1. You can input these command to get all command:\n"
                + "\t\tdumpsys activity vipbroadcast-help\n"
                + "\n\t2. You can open debug switch on by this command:\n"
                + "\t\tdumpsys activity vipbroadcast-debug_on\n"
                + "\n\t3. You can close debug switch off by this command:\n"
                + "\t\tdumpsys activity vipbroadcast-debug_off\n"
                + "\n\t4. You can save broacastdata to file by this command:\n"
                + "\t\tdumpsys activity vipbroadcast-to_file\n"
                + "\n\t5. You can enable default strategy by this command:\n"
                + "\t\tdumpsys activity vipbroadcast-default_on\n"
                + "\n\t6. You can disable default strategy by this command:\n"
                + "\t\tdumpsys activity vipbroadcast-default_off\n"
                + "\n\t7. You can enable priority strategy by this command:\n"
                + "\t\tdumpsys activity vipbroadcast-priority_on\n"
                + "\n\t8. You can disable priority strategy by this command:\n"
                + "\t\tdumpsys activity vipbroadcast-priority_off\n"
                + "\n\t9. You can enable delay strategy by this command:\n"
                + "\t\tdumpsys activity vipbroadcast-delay_on\n"
                + "\n\t10. You can disable delay strategy by this command:\n"
                + "\t\tdumpsys activity vipbroadcast-delay_off\n"
                + "\n\t11. You can enable delay start strategy by this command:\n"
                + "\t\tdumpsys activity vipbroadcast-delay_start_on\n"
                + "\n\t12. You can disable delay start strategy by this command:\n"
                + "\t\tdumpsys activity vipbroadcast-delay_start_off\n"
                + "\n\t13. You can enable setsystemapp by this command:\n"
                + "\t\tdumpsys activity vipbroadcast-set_systemapp\n"
                + "\n\t14. You can disable setsystemapp by this command:\n"
                + "\t\tdumpsys activity vipbroadcast-reset_systemapp\n"
                + "\n\t15. You get broadcast info by this command:\n"
                + "\t\tdumpsys activity vipbroadcast-broadcast_info\n"
                + "\n"
        );
    }

    /**
     * Prints each queue's name and its pending parallel records, then the switch values. The loop
     * covers every slot in the array, not only slots 3 to 8, all under the mAMS lock so the lists
     * do not change while they are printed.
     */
    private void dumpBroadcastInfo(PrintWriter pw) {
        synchronized (mAMS) {
            pw.println("BroadcastRecord in Queue");
            for (int i = 0; i < OpBroadcastQueue.of(mAMS).length; i++) {
                pw.println("mQueueName: " + OpBroadcastQueue.of(mAMS)[i].mQueueName
                        + " size " + OpBroadcastQueue.of(mAMS)[i].mParallelBroadcasts.size());
                for (int j = 0; j < OpBroadcastQueue.of(mAMS)[i].mParallelBroadcasts.size(); j++) {
                    BroadcastRecord r = OpBroadcastQueue.of(mAMS)[i].mParallelBroadcasts.get(j);
                    pw.println("mQueueName: " + OpBroadcastQueue.of(mAMS)[i].mQueueName + " r = " + r.toString());
                }
            }
            pw.println("\n");
            pw.println("sEnableFeature  = " + OPVIPBroadcastController.isEnableFeature());
            pw.println("sEnableSkipStrategy  = " + OPVIPBroadcastController.isEnableSkipStrategy());
            pw.println("sEnableDelayStrategy  = " + OPVIPBroadcastController.isEnableDelayStrategy());
            pw.println("sEnableDefaultStrategy  = " + OPVIPBroadcastController.isEnableDefaultStrategy());
            pw.println("sEnablePriorityStrategy  = " + OPVIPBroadcastController.isEnablePriorityStrategy());
        }
    }
}
