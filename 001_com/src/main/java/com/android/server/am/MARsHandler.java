/*
 * Runs the policy manager's work on one dedicated looper thread, so calls from other threads
 * become queued messages handled one at a time. Each send method packs its arguments into a Bundle
 * under string keys and posts a Message tagged with a numeric code. MainHandler.handleMessage
 * switches on that code, reads the same keys back (with defaults where a key is missing) and calls
 * the matching MARsPolicyManager method. The constructor starts the thread and waits until the
 * handler exists, so senders may be used as soon as construction returns. Several senders keep at
 * most one pending message of a kind by checking or removing queued ones first, and some post with
 * a delay or at the front of the queue.
 */
package com.android.server.am;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Slog;

import java.util.ArrayList;

public class MARsHandler {
    /**
     * Message codes: each sender obtains its message with one of these, and handleMessage switches
     * on the same numbers. Cases 1 to 11 are written as bare integers, so changing a value here
     * also means changing that literal case label.
     */
    static final int MARS_MH_ALERT_TOAST_WIN_MSG = 8;
    static final int MARS_MH_ARES_MEMORY_NOT_ENOUGH_MSG = 3;
    static final int MARS_MH_AUTO_DISABED_APP_STATE_CHANGED_MSG = 20;
    static final int MARS_MH_BIGDATA_SEND_TO_HQM_MSG = 11;
    static final int MARS_MH_CALL_SETMODE_MSG = 13;
    static final int MARS_MH_CANCEL_JOB_SCHEDULER_MSG = 10;
    static final int MARS_MH_CANCEL_POLICY_MSG = 5;
    static final int MARS_MH_FREECESS_REPEAT_MSG = 12;
    static final int MARS_MH_FREECESS_SETTLEMENT_PKG_MSG = 19;
    static final int MARS_MH_FREEZEABLE_TRIGGER_MSG = 14;
    static final int MARS_MH_FROZEN_STATE_MSG = 22;
    static final int MARS_MH_FROZEN_TRIGGER_MSG = 15;
    static final int MARS_MH_LCD_ON_FREEZE_MSG = 17;
    static final int MARS_MH_NOTI_BAR_CLICKED_MSG = 9;
    static final int MARS_MH_PACKAGE_STATUS_CHANGED_MSG = 6;
    static final int MARS_MH_RESET_FREECESS_STATE_MSG = 21;
    static final int MARS_MH_RUN_POLICY_SPECIFIC_PKG_MSG = 4;
    static final int MARS_MH_TIME_CHANGED_MSG = 7;
    static final int MARS_MH_TRIGGER_POLICY_MSG = 2;
    static final int MARS_MH_UIDIDLE_TRIGGER_MSG = 16;
    static final int MARS_MH_UPDATE_PACKAGES_MSG = 1;
    static final int MARS_MH_USAGEINFO_SEND_TO_HQM_MSG = 18;
    static final String TAG = "MARsHandler";
    /**
     * Used only to get the current user id, as the fallback when a message bundle has no "userId".
     */
    Context mContext;
    /**
     * Written once by MainThread.run and read by the constructor's wait loop and by every sender.
     * Volatile makes that write visible to the waiting thread, which could otherwise keep seeing
     * null and never leave the loop.
     */
    public volatile MainHandler mMainHandler;
    /**
     * Receives every handled message; all of its calls made from this class run on the
     * MARsMainThread.
     */
    MARsPolicyManager mPolicyManager;

    /**
     * Thread that owns the looper; run does not return while the looper is running.
     */
    private class MainThread extends Thread {
        /**
         * Passed to Process.setThreadPriority; 0 from the one-argument constructor, -2 as created
         * by MARsHandler, a negative value being above the default of 0.
         */
        int mPriority;

        public MainThread(String name) {
            super(name);
            this.mPriority = 0;
        }

        public MainThread(String name, int priority) {
            super(name);
            this.mPriority = priority;
        }

        @Override
        public void run() {
            // Set inside run because Process.setThreadPriority(int) applies to the calling thread,
            // which here is this new thread.
            Process.setThreadPriority(this.mPriority);
            // Must come before creating MainHandler, because a Handler built with no Looper
            // argument binds to the current thread's looper and throws if none has been prepared.
            Looper.prepare();
            // Publishing the handler ends the constructor's wait; the handler is bound to this
            // thread's looper, so every handleMessage call runs here in queue order.
            MARsHandler.this.mMainHandler = new MainHandler();
            // Blocks dispatching messages until the looper quits; nothing in this class makes it
            // quit.
            Looper.loop();
        }
    }

    /**
     * Dispatches one message by its code. Message.getData returns an empty Bundle when none was
     * set, so a message without data reaches its branch and every read falls back to the default
     * given there.
     */
    public class MainHandler extends Handler {
        /**
         * Overwritten by cases 2 to 11 with the current message's data; it holds nothing
         * meaningful between messages. Cases 13 to 22 use local bundles instead.
         */
        Bundle extras = null;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by sendUpdatePkgMsgToMainHandler; false here, while the time-changed case
                // passes true.
                case 1:
                    MARsHandler.this.mPolicyManager.onUpdatePackages(false);
                    return;
                // Posted by sendTriggerPolicyMsgToMainHandler, including the repost made by the
                // repeat case.
                case 2:
                    if (MARsPolicyManager.DEBUG_ENG) {
                        Slog.d(MARsHandler.TAG, "handle MARS_MH_TRIGGER_POLICY_MSG....");
                    }
                    this.extras = msg.getData();
                    MARsHandler.this.mPolicyManager.triggerAction();
                    return;
                // A policy number of 0, the default for a missing key, means no policy is run;
                // emergencyKillForce defaults to false.
                case 3:
                    this.extras = msg.getData();
                    if (this.extras != null) {
                        int policyNum = this.extras.getInt("policy-num", 0);
                        boolean emergencyKillForce = this.extras.getBoolean("emergencyKillForce");
                        if (policyNum != 0) {
                            MARsHandler.this.mPolicyManager.forceRunPolicyForMemoryNotEnough(policyNum, emergencyKillForce);
                            return;
                        }
                        return;
                    }
                    return;
                // Routing: policy 9 goes to the game policy even when packageList is null;
                // otherwise a list is required. Policies 5 and 6 update target packages for
                // userId, other nonzero numbers force-run, and 0 does nothing. Example: policy 6,
                // list ["a"], user 10 gives updateSpecificPolicyTargetPackages(["a"], 6, 10).
                case 4:
                    ArrayList<String> packageList;
                    this.extras = msg.getData();
                    if (this.extras != null) {
                        packageList = this.extras.getStringArrayList("packageList");
                        int policyNum = this.extras.getInt("policy-num", 0);
                        String triggerReason = this.extras.getString("trigger-reason", "");
                        // Falls back to the context's user when the sender stored no "userId".
                        int userId = this.extras.getInt("userId", MARsHandler.this.mContext.getUserId());
                        if (policyNum == 9) {
                            MARsHandler.this.mPolicyManager.forceRunPolicyForGamePolicy(packageList);
                            return;
                        } else if (packageList != null) {
                            switch (policyNum) {
                                case 5:
                                case 6:
                                    MARsHandler.this.mPolicyManager.updateSpecificPolicyTargetPackages(packageList, policyNum, userId);
                                    return;
                                default:
                                    if (policyNum != 0) {
                                        MARsHandler.this.mPolicyManager.forceRunPolicyForSpecificPackage(policyNum, packageList);
                                        return;
                                    }
                                    return;
                            }
                        } else {
                            return;
                        }
                    }
                    return;
                // With a list, the policy is cancelled per package for the given user. A null
                // list, as stored when the sender passed null, calls the single-argument overload
                // with just the policy number.
                case 5:
                    this.extras = msg.getData();
                    if (this.extras != null) {
                        packageList = this.extras.getStringArrayList("packageList");
                        int policyNum = this.extras.getInt("policy-num", 0);
                        int userId = this.extras.getInt("userId", MARsHandler.this.mContext.getUserId());
                        String pkgName;
                        if (packageList != null) {
                            for (int i = 0; i < packageList.size(); i++) {
                                pkgName = packageList.get(i);
                                MARsHandler.this.mPolicyManager.cancelPolicy(pkgName, policyNum, userId);
                            }
                            return;
                        }
                        MARsHandler.this.mPolicyManager.cancelPolicy(policyNum);
                        return;
                    }
                    return;
                // A missing "uid" reads as 0 and a missing "isReInstall" as false; the strings
                // default to "".
                case 6:
                    this.extras = msg.getData();
                    if (this.extras != null) {
                        String pkgName = this.extras.getString("pkgName", "");
                        String action = this.extras.getString("action", "");
                        boolean isReInstall = this.extras.getBoolean("isReInstall");
                        int uid = this.extras.getInt("uid");
                        MARsHandler.this.mPolicyManager.onPackageStatusChange(pkgName, action, isReInstall, uid);
                        return;
                    }
                    return;
                // The changed time is handed over first, then packages are updated with true. The
                // update runs directly here, not through sendUpdatePkgMsgToMainHandler, so it is
                // not merged with a pending update message.
                case 7:
                    this.extras = msg.getData();
                    if (this.extras != null) {
                        long changedTime = this.extras.getLong("changedTime");
                        MARsHandler.this.mPolicyManager.onAppUsedForTimeChanged(changedTime);
                        MARsHandler.this.mPolicyManager.onUpdatePackages(true);
                        return;
                    }
                    return;
                // A missing package name arrives as "" rather than null.
                case 8:
                    this.extras = msg.getData();
                    if (this.extras != null) {
                        String pkgName = this.extras.getString("pkgName", "");
                        int userId = this.extras.getInt("userId", MARsHandler.this.mContext.getUserId());
                        MARsHandler.this.mPolicyManager.onAlertToastWindowStarted(pkgName, userId);
                        return;
                    }
                    return;
                case 9:
                    this.extras = msg.getData();
                    if (this.extras != null) {
                        String pkgName = this.extras.getString("pkgName", "");
                        int userId = this.extras.getInt("userId", MARsHandler.this.mContext.getUserId());
                        MARsHandler.this.mPolicyManager.onNotificationBarClicked(pkgName, userId);
                        return;
                    }
                    return;
                // -1 and null mark absent values, so the cancel is skipped unless both package
                // name and uid were supplied; a real uid of -1 would be skipped too.
                case 10:
                    this.extras = msg.getData();
                    if (this.extras != null) {
                        String packageName = this.extras.getString("packageName", null);
                        int uid = this.extras.getInt("uid", -1);
                        if (!(packageName == null || uid == -1)) {
                            MARsHandler.this.mPolicyManager.cancelJobSchedulerPackage(packageName, uid);
                        }
                        return;
                    }
                    return;
                // Forwards the eight values in the order sendBigDataInfoFromMARs stored them;
                // missing ints read as -1 and missing strings as null.
                case 11:
                    this.extras = msg.getData();
                    if (this.extras != null) {
                        MARsHandler.this.mPolicyManager.sendBigDataInfoFromMARstoHQM(this.extras.getInt("policy", -1), this.extras.getString("packageName", null), this.extras.getString("packageVersion", null), this.extras.getInt("userId", -1), this.extras.getString("skipReason", null), this.extras.getString("caller", null), this.extras.getString("hostingType", null), this.extras.getString("componentName", null));
                        return;
                    }
                    return;
                // Self-repeating chain: while the screen is off, each run queues a policy 4
                // trigger and reposts itself 60000 ms later. Example: screen off at t gives runs
                // at t+60 s, t+120 s and so on; the first run that finds the screen on stops the
                // chain by not reposting.
                case MARsHandler.MARS_MH_FREECESS_REPEAT_MSG /*12*/:
                    if (!MARsHandler.this.mPolicyManager.getScreenOnState()) {
                        MARsHandler.this.sendTriggerPolicyMsgToMainHandler(4, "Freecess Repeat -- 1min");
                        MARsHandler.this.sendFreecessRepeatMsgToMainHandler();
                        return;
                    }
                    return;
                // A missing mode reads as 0; the update is skipped when package name or uid is
                // absent.
                case MARsHandler.MARS_MH_CALL_SETMODE_MSG /*13*/: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        String packageName = data.getString("packageName", null);
                        int uid = data.getInt("uid", -1);
                        int mode = data.getInt("mode", 0);
                        if (!(packageName == null || uid == -1)) {
                            MARsHandler.this.mPolicyManager.updateFasState(packageName, uid, mode);
                        }
                        return;
                    }
                    return;
                }
                // Same path as the frozen trigger below except for the first argument, 1 here and
                // 2 there; "isDelay" carries the sender's preCheck flag.
                case MARsHandler.MARS_MH_FREEZEABLE_TRIGGER_MSG /*14*/: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        MARsHandler.this.mPolicyManager.freeCessStateChange(1, bundle.getString("reason", ""), bundle.getString("packageName", ""), bundle.getInt("userId", -1), bundle.getBoolean("isDelay", false));
                        return;
                    }
                    return;
                }
                case MARsHandler.MARS_MH_FROZEN_TRIGGER_MSG /*15*/: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        MARsHandler.this.mPolicyManager.freeCessStateChange(2, bundle.getString("reason", ""), bundle.getString("packageName", ""), bundle.getInt("userId", -1), bundle.getBoolean("isDelay", false));
                        return;
                    }
                    return;
                }
                // Arrives 65000 ms after sendUidIdleTriggerToMainHandler; a missing uid reads as
                // -1 and a missing package as null.
                case MARsHandler.MARS_MH_UIDIDLE_TRIGGER_MSG /*16*/: {
                    if (MARsPolicyManager.DEBUG_ENG) {
                        Slog.d(MARsHandler.TAG, "handle MARS_MH_UIDIDLE_TRIGGER_MSG....");
                    }
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        int uid = bundle.getInt("uid", -1);
                        String packageName = bundle.getString("packageName", null);
                        MARsHandler.this.mPolicyManager.triggerLcdOnAction(uid, packageName);
                        return;
                    }
                    return;
                }
                // Posted with no delay and no check for duplicates by
                // sendLcdOnFreezeTriggerToMainHandler.
                case MARsHandler.MARS_MH_LCD_ON_FREEZE_MSG /*17*/: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        MARsHandler.this.mPolicyManager.freezeBgPackage(bundle.getString("packageName", ""), bundle.getInt("uid", -1));
                        return;
                    }
                    return;
                }
                // Missing counts and usage read as -1.0; the key "exTras" matches the sender's
                // spelling and must stay identical on both sides.
                case MARsHandler.MARS_MH_USAGEINFO_SEND_TO_HQM_MSG /*18*/: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        MARsHandler.this.mPolicyManager.sendUsageInfoFromMARstoHQM(bundle.getString("packageName", ""), bundle.getInt("level", -1), bundle.getDouble("activityCallCnt", -1.0d), bundle.getDouble("serviceCallCnt", -1.0d), bundle.getDouble("providerCallCnt", -1.0d), bundle.getDouble("broadcastCallCnt", -1.0d), bundle.getDouble("batteryUsage", -1.0d), bundle.getString("exTras", ""));
                        return;
                    }
                    return;
                }
                // Up to four independent steps, in order: sync status, packet monitoring, wake
                // lock, frozen-binder check. A flag of -1 skips its step. Example: appSyncFlag 0,
                // packetMonitorFlag 1, disableWakelockFlag -1, checkFrozenBinder true gives
                // updateAppSyncStatus(pkg, user, 0), configPacketMonitoredUid, no wake lock call,
                // then checkFrozenBinder(uid).
                case MARsHandler.MARS_MH_FREECESS_SETTLEMENT_PKG_MSG /*19*/: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        String packageName = data.getString("packageName", null);
                        int userId = data.getInt("userId", -1);
                        int uid = data.getInt("uid", -1);
                        int appSyncFlag = data.getInt("appSyncFlag", -1);
                        int packetMonitorFlag = data.getInt("packetMonitorFlag", -1);
                        int disableWakelockFlag = data.getInt("disableWakelockFlag", -1);
                        boolean checkFrozenBinder = data.getBoolean("checkFrozenBinder", false);
                        boolean isLcdOnTrigger = data.getBoolean("isLcdOnTrigger", false);
                        if (appSyncFlag != -1) {
                            MARsHandler.this.mPolicyManager.updateAppSyncStatus(packageName, userId, appSyncFlag);
                        }
                        // Only 0 and 1 act; -1 or any other value leaves packet monitoring
                        // untouched.
                        switch (packetMonitorFlag) {
                            case 0:
                                MARsHandler.this.mPolicyManager.deletePacketMonitoredUid(uid);
                                break;
                            case 1:
                                MARsHandler.this.mPolicyManager.configPacketMonitoredUid(uid, packageName, userId);
                                break;
                        }
                        if (disableWakelockFlag != -1) {
                            // Only 1 passes true; any other value except -1 passes false.
                            MARsHandler.this.mPolicyManager.setWakeLockEnableDisable(packageName, uid, disableWakelockFlag == 1, isLcdOnTrigger);
                        }
                        if (checkFrozenBinder) {
                            MARsHandler.this.mPolicyManager.checkFrozenBinder(uid);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // Skipped when package name is null or userId is -1; the third argument passed is
                // true.
                case MARsHandler.MARS_MH_AUTO_DISABED_APP_STATE_CHANGED_MSG /*20*/: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String packageName = bundle.getString("packageName", null);
                        int userId = bundle.getInt("userId", -1);
                        if (!(packageName == null || userId == -1)) {
                            MARsHandler.this.mPolicyManager.changeAutoDisabledAppState(packageName, userId, true);
                        }
                        return;
                    }
                    return;
                }
                // All packages are unfrozen with the reason "charging" before the lcd-on freeze
                // state is reset.
                case MARsHandler.MARS_MH_RESET_FREECESS_STATE_MSG /*21*/:
                    MARsHandler.this.mPolicyManager.unfreezeAllPackages("charging");
                    MARsHandler.this.mPolicyManager.resetFreecessStateForLcdOnFreeze();
                    return;
                // Skipped when package name is null or userId is -1.
                case MARsHandler.MARS_MH_FROZEN_STATE_MSG /*22*/: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String packageName = bundle.getString("packageName", null);
                        int userId = bundle.getInt("userId", -1);
                        if (!(packageName == null || userId == -1)) {
                            MARsHandler.this.mPolicyManager.handleFrozenState(packageName, userId);
                        }
                        return;
                    }
                    return;
                }
                // Unknown codes are ignored.
                default:
                    return;
            }
        }
    }

    public MARsHandler(MARsPolicyManager policyManager, Context context) {
        this.mPolicyManager = policyManager;
        this.mContext = context;
        // The handler is created on the new thread; the constructor waits for it, so a send right
        // after construction finds it.
        new MainThread("MARsMainThread", -2).start();
        // Thread.yield lets other threads run while waiting; the loop has no timeout, so it ends
        // only once MainThread.run has created the handler.
        while (this.mMainHandler == null) {
            Thread.yield();
        }
    }

    /**
     * Plain sendMessage puts it behind messages already due, with no check for duplicates.
     */
    void sendAREsMemoryNotEnoughMsgToMainHandler(int policy, boolean emergencyKillForce) {
        Bundle data = new Bundle();
        data.putInt("policy-num", policy);
        data.putBoolean("emergencyKillForce", emergencyKillForce);
        Message msg = this.mMainHandler.obtainMessage(3);
        msg.setData(data);
        this.mMainHandler.sendMessage(msg);
    }

    /**
     * Keeps at most one pending update: if one is already queued, delayed or not, this call is
     * dropped and the earlier schedule stands. Example: a call with 10000 ms at time t and one
     * with 0 at t+1 ms give a single run at t+10000 ms.
     */
    void sendUpdatePkgMsgToMainHandler(long delay) {
        Message msg = this.mMainHandler.obtainMessage(1);
        if (!this.mMainHandler.hasMessages(1)) {
            this.mMainHandler.sendMessageDelayed(msg, delay);
        } else if (MARsPolicyManager.DEBUG_ENG) {
            Slog.d(TAG, "sendUpdatePkgMsgToMainHandler already hasMessage");
        }
    }

    /**
     * No duplicate check, so each call leads to its own triggerAction run.
     */
    void sendTriggerPolicyMsgToMainHandler(int policy, String triggerReason) {
        Bundle data = new Bundle();
        data.putInt("policy-num", policy);
        data.putString("trigger-reason", triggerReason);
        Message msg = this.mMainHandler.obtainMessage(2);
        msg.setData(data);
        this.mMainHandler.sendMessage(msg);
    }

    /**
     * The list may be null; the handler then acts only when policy is 9.
     */
    void sendRunPolicySepcificPkgMsgToMainHandler(ArrayList<String> packageList, int policy, String triggerReason, int userId) {
        Bundle data = new Bundle();
        data.putStringArrayList("packageList", packageList);
        data.putInt("policy-num", policy);
        data.putString("trigger-reason", triggerReason);
        data.putInt("userId", userId);
        Message msg = this.mMainHandler.obtainMessage(4);
        msg.setData(data);
        this.mMainHandler.sendMessage(msg);
    }

    /**
     * Passing a null list makes the handler cancel the policy through the single-argument overload
     * instead of per package.
     */
    void sendCancelPolicyMsgToMainHandler(ArrayList<String> packageList, int policy, int userId) {
        Bundle data = new Bundle();
        data.putStringArrayList("packageList", packageList);
        data.putInt("policy-num", policy);
        data.putInt("userId", userId);
        Message msg = this.mMainHandler.obtainMessage(5);
        msg.setData(data);
        this.mMainHandler.sendMessage(msg);
    }

    /**
     * Keys here must match those read in case 6.
     */
    void sendPkgStatusChangedMsgToMainHandler(String pkgName, String action, boolean isReInstall, int uid) {
        Bundle data = new Bundle();
        data.putString("pkgName", pkgName);
        data.putString("action", action);
        data.putBoolean("isReInstall", isReInstall);
        data.putInt("uid", uid);
        Message msg = this.mMainHandler.obtainMessage(6);
        msg.setData(data);
        this.mMainHandler.sendMessage(msg);
    }

    /**
     * Handled by recording the time change and then running a package update in the same message.
     */
    void sendTimeChangedMsgToMainHandler(long changedTime) {
        Bundle data = new Bundle();
        data.putLong("changedTime", changedTime);
        Message msg = this.mMainHandler.obtainMessage(7);
        msg.setData(data);
        this.mMainHandler.sendMessage(msg);
    }

    public void sendAlertToastWindowMsgToMainHandler(String pkgName, int userId) {
        Bundle data = new Bundle();
        data.putString("pkgName", pkgName);
        data.putInt("userId", userId);
        Message msg = this.mMainHandler.obtainMessage(8);
        msg.setData(data);
        this.mMainHandler.sendMessage(msg);
    }

    void sendNotiBarClickedMsgToMainHandler(String pkgName, int userId) {
        Bundle data = new Bundle();
        data.putString("pkgName", pkgName);
        data.putInt("userId", userId);
        Message msg = this.mMainHandler.obtainMessage(9);
        msg.setData(data);
        this.mMainHandler.sendMessage(msg);
    }

    /**
     * Handled only if packageName is non-null and uid is not -1.
     */
    void sendCancelJobPkgMsgToMainHandler(String packageName, int uid) {
        Bundle data = new Bundle();
        data.putString("packageName", packageName);
        data.putInt("uid", uid);
        Message msg = this.mMainHandler.obtainMessage(10);
        msg.setData(data);
        this.mMainHandler.sendMessage(msg);
    }

    /**
     * Keys and their order match the call made in case 11.
     */
    void sendBigDataInfoFromMARs(int policy, String packageName, String packageVersion, int userId, String skipReason, String caller, String hostingType, String componentName) {
        Bundle bundle = new Bundle();
        bundle.putInt("policy", policy);
        bundle.putString("packageName", packageName);
        bundle.putString("packageVersion", packageVersion);
        bundle.putInt("userId", userId);
        bundle.putString("skipReason", skipReason);
        bundle.putString("caller", caller);
        bundle.putString("hostingType", hostingType);
        bundle.putString("componentName", componentName);
        Message msg = this.mMainHandler.obtainMessage(11);
        msg.setData(bundle);
        this.mMainHandler.sendMessage(msg);
    }

    /**
     * Removing first keeps at most one pending repeat and restarts its 60000 ms timer. Example:
     * calls at t and t+30 s leave a single message due at t+90 s.
     */
    void sendFreecessRepeatMsgToMainHandler() {
        this.mMainHandler.removeMessages(MARS_MH_FREECESS_REPEAT_MSG);
        this.mMainHandler.sendMessageDelayed(this.mMainHandler.obtainMessage(MARS_MH_FREECESS_REPEAT_MSG), 60000);
    }

    /**
     * Ends the repeat chain by dropping the pending message; a run already in progress can still
     * repost.
     */
    void RemoveFreecessRepeatMsg() {
        this.mMainHandler.removeMessages(MARS_MH_FREECESS_REPEAT_MSG);
    }

    /**
     * Mode 1 is appended normally; any other mode goes to the front of the queue and is handled
     * right after the current message. Several front-of-queue sends are handled in reverse order
     * of sending.
     */
    void sendCallSetModeMsg(String packageName, int uid, int mode) {
        Bundle data = new Bundle();
        data.putString("packageName", packageName);
        data.putInt("uid", uid);
        data.putInt("mode", mode);
        Message msg = this.mMainHandler.obtainMessage(MARS_MH_CALL_SETMODE_MSG);
        msg.setData(data);
        if (mode == 1) {
            this.mMainHandler.sendMessage(msg);
        } else {
            this.mMainHandler.sendMessageAtFrontOfQueue(msg);
        }
    }

    /**
     * The type picks code 14 or 15, and packageName is stored as the message obj so pending
     * triggers can be found or removed per package. With preCheck the trigger waits 15000 ms and
     * is not queued again while one for this type and package is pending. Without it the trigger
     * is sent at once with no check, leaving any pending delayed one in place, so both can run.
     */
    void sendBgTriggerToMainHandler(int type, String packageName, int userId, boolean preCheck, String violations) {
        Message msg = null;
        Bundle data = new Bundle();
        data.putString("packageName", packageName);
        data.putInt("userId", userId);
        data.putBoolean("isDelay", preCheck);
        data.putString("reason", violations);
        if (MARS_MH_FREEZEABLE_TRIGGER_MSG == type) {
            msg = this.mMainHandler.obtainMessage(MARS_MH_FREEZEABLE_TRIGGER_MSG, packageName);
        } else if (MARS_MH_FROZEN_TRIGGER_MSG == type) {
            msg = this.mMainHandler.obtainMessage(MARS_MH_FROZEN_TRIGGER_MSG, packageName);
        }
        if (msg != null) {
            msg.setData(data);
        }
        if (preCheck) {
            if (!this.mMainHandler.hasMessages(type, packageName)) {
                this.mMainHandler.sendMessageDelayed(msg, 15000);
            }
        } else {
            this.mMainHandler.sendMessage(msg);
        }
    }

    /**
     * Holds at most one pending idle trigger per package, due 65000 ms later. Calls made while one
     * is pending are dropped and logged, so the uid from the first call is the one delivered.
     */
    void sendUidIdleTriggerToMainHandler(int triggerUid, String pkgName) {
        Bundle data = new Bundle();
        data.putInt("uid", triggerUid);
        data.putString("packageName", pkgName);
        Message msg = this.mMainHandler.obtainMessage(MARS_MH_UIDIDLE_TRIGGER_MSG, pkgName);
        msg.setData(data);
        if (!this.mMainHandler.hasMessages(MARS_MH_UIDIDLE_TRIGGER_MSG, pkgName)) {
            this.mMainHandler.sendMessageDelayed(msg, 65000);
        } else if (MARsPolicyManager.DEBUG_ENG) {
            Slog.d(TAG, "packageName: " + pkgName + " already hasMessage");
        }
    }

    /**
     * Posted at once with no duplicate check and no obj, so removeBgTriggerMsgByObj cannot target
     * it by package.
     */
    void sendLcdOnFreezeTriggerToMainHandler(String pkgName, int uid) {
        Bundle data = new Bundle();
        data.putString("packageName", pkgName);
        data.putInt("uid", uid);
        Message msg = this.mMainHandler.obtainMessage(MARS_MH_LCD_ON_FREEZE_MSG);
        msg.setData(data);
        this.mMainHandler.sendMessage(msg);
    }

    /**
     * Drops pending messages of codes 14 to 17 for every package; settlement, frozen-state and
     * reset messages stay queued.
     */
    void removeBgTriggerMsg() {
        if (MARsPolicyManager.DEBUG_ENG) {
            Slog.d(TAG, "removeBgTriggerMsg....");
        }
        this.mMainHandler.removeMessages(MARS_MH_FREEZEABLE_TRIGGER_MSG);
        this.mMainHandler.removeMessages(MARS_MH_FROZEN_TRIGGER_MSG);
        this.mMainHandler.removeMessages(MARS_MH_UIDIDLE_TRIGGER_MSG);
        this.mMainHandler.removeMessages(MARS_MH_LCD_ON_FREEZE_MSG);
    }

    /**
     * Removes pending messages of this code whose obj is obj; pass the same package string that
     * was used when sending codes 14, 15 or 16.
     */
    void removeBgTriggerMsgByObj(int type, Object obj) {
        if (MARsPolicyManager.DEBUG_ENG) {
            Slog.d(TAG, "removeBgTriggerMsgByObj....what:" + type + ",obj:" + obj);
        }
        this.mMainHandler.removeMessages(type, obj);
    }

    /**
     * pkgLevel is stored under the key "exTras", and the historical usage level under "level".
     */
    void sendUsageInfoFromMARs(String pkgName, int historicalUsageLevel, double activityCallCnt, double serviceCallCnt, double providerCallCnt, double broadcastCallCnt, double batteryUsage, String pkgLevel) {
        Bundle data = new Bundle();
        data.putString("packageName", pkgName);
        data.putInt("level", historicalUsageLevel);
        data.putDouble("activityCallCnt", activityCallCnt);
        data.putDouble("serviceCallCnt", serviceCallCnt);
        data.putDouble("providerCallCnt", providerCallCnt);
        data.putDouble("broadcastCallCnt", broadcastCallCnt);
        data.putDouble("batteryUsage", batteryUsage);
        data.putString("exTras", pkgLevel);
        Message msg = this.mMainHandler.obtainMessage(MARS_MH_USAGEINFO_SEND_TO_HQM_MSG);
        msg.setData(data);
        this.mMainHandler.sendMessage(msg);
    }

    /**
     * Parameters map to keys: stopSync to appSyncFlag, stopMonitor to packetMonitorFlag,
     * stopWakelock to disableWakelockFlag, isNeedfrozenBind to checkFrozenBinder, fromScreenOnLock
     * to isLcdOnTrigger. Pass -1 to skip the sync, monitor or wake lock step.
     */
    void sendFreecessSettlementToMainHandler(String packageName, int userId, int uid, int stopSync, int stopMonitor, int stopWakelock, boolean isNeedfrozenBind, boolean fromScreenOnLock) {
        Message msg = this.mMainHandler.obtainMessage(MARS_MH_FREECESS_SETTLEMENT_PKG_MSG);
        Bundle data = new Bundle();
        data.putString("packageName", packageName);
        data.putInt("userId", userId);
        data.putInt("uid", uid);
        data.putInt("appSyncFlag", stopSync);
        data.putInt("packetMonitorFlag", stopMonitor);
        data.putInt("disableWakelockFlag", stopWakelock);
        data.putBoolean("checkFrozenBinder", isNeedfrozenBind);
        data.putBoolean("isLcdOnTrigger", fromScreenOnLock);
        msg.setData(data);
        this.mMainHandler.sendMessage(msg);
    }

    void sendFrozenStateMsgToMainHandler(String packageName, int userId) {
        // Removing every pending frozen-state message keeps only the latest request, whatever its
        // package. Example: calls for A and then B before A is handled leave only B to be handled.
        this.mMainHandler.removeMessages(MARS_MH_FROZEN_STATE_MSG);
        Bundle data = new Bundle();
        data.putString("packageName", packageName);
        data.putInt("userId", userId);
        Message msg = this.mMainHandler.obtainMessage(MARS_MH_FROZEN_STATE_MSG);
        msg.setData(data);
        this.mMainHandler.sendMessage(msg);
    }

    void sendResetFreecessStateToMainHandler() {
        // Keeps at most one reset pending; repeated calls before it runs collapse into one.
        this.mMainHandler.removeMessages(MARS_MH_RESET_FREECESS_STATE_MSG);
        this.mMainHandler.sendMessage(this.mMainHandler.obtainMessage(MARS_MH_RESET_FREECESS_STATE_MSG));
    }

    /**
     * The handler drops the message if packageName is null or userId is -1.
     */
    public void sendAutoDisabledAppStateChanged(String packageName, int userId) {
        Bundle data = new Bundle();
        data.putString("packageName", packageName);
        data.putInt("userId", userId);
        Message msg = this.mMainHandler.obtainMessage(MARS_MH_AUTO_DISABED_APP_STATE_CHANGED_MSG);
        msg.setData(data);
        this.mMainHandler.sendMessage(msg);
    }
}
