/*
 * Keeps one status record per package and user, and applies numbered restriction policies to them
 * by force-stopping, marking disabled or freezing. Package events, user interaction, freeze
 * signals and clock changes update the records, while policies run on stored per-policy target
 * lists, on explicit package lists, or on the least recently used app packages when memory is
 * short. Cancelling a policy or user interaction clears the applied policy and unfreezes the
 * package. Every method that touches the maps and sets synchronizes on the manager, so all shared
 * state changes under one lock; some usage data is also sent to the HQM service as quoted
 * key-value text.
 */
package com.android.server.am;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SemHqmManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.Slog;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MARs, the app resource policy manager: it keeps the state of each package (MARsPackageStatus)
 * and applies the restriction policies to background packages. Policies: 1 force stop, 4 freecess
 * (freeze), 5 auto disable and 6 restrict (both run on their target packages when triggered), 9
 * game (freeze the given packages while a game runs). A policy is cancelled when the
 * user interacts with the package (a notification or toast of it) or when asked. Frozen packages
 * are unfrozen when the screen turns on for them, when charging, or on binder activity. The
 * policy calls themselves run on MARsHandler's thread.
 */
public class MARsPolicyManager {
    static final String TAG = "MARsPolicyManager";
    /**
     * True only on builds whose type is exactly "eng".
     */
    public static final boolean DEBUG_ENG = "eng".equals(Build.TYPE);

    /** One restriction policy. */
    public static final class Policy {
        public final int num;
        public final String name;
        public final boolean forceStop;
        public final boolean freeze;

        Policy(int num, String name, boolean forceStop, boolean freeze) {
            this.num = num;
            this.name = name;
            this.forceStop = forceStop;
            this.freeze = freeze;
        }
    }

    /**
     * Policy numbers are not contiguous (1, 4, 5, 6, 9), so they are found by scanning rather than
     * by index; the forceStop and freeze flags alone decide what apply does.
     */
    static final Policy[] POLICIES = {
        new Policy(1, "force stop", true, false),
        new Policy(4, "freecess", false, true),
        new Policy(5, "auto disable", true, false),
        new Policy(6, "restrict", true, false),
        new Policy(9, "game", false, true),
    };

    final Context mContext;
    final MARsHandler mHandler;
    /**
     * Keyed by key(name, userId); package "a.b" of user 10 is stored under "10:a.b".
     */
    private final Map<String, MARsPackageStatus> mPackages = new HashMap<>();
    /**
     * Policy number to its target packages; a new list for the same number replaces the old one.
     */
    private final Map<Integer, List<String>> mPolicyTargets = new HashMap<>();
    private final Set<Integer> mPacketMonitoredUids = new HashSet<>();
    private final Set<Integer> mWakelockDisabledUids = new HashSet<>();
    /**
     * Holds the same "user:package" keys as mPackages.
     */
    private final Set<String> mSyncStopped = new HashSet<>();

    public MARsPolicyManager(Context context) {
        mContext = context;
        mHandler = new MARsHandler(this, context);
    }

    /**
     * Linear scan; an unknown number gives null, which every caller treats as nothing to do.
     */
    static Policy policy(int num) {
        for (Policy p : POLICIES) {
            if (p.num == num) {
                return p;
            }
        }
        return null;
    }

    private static String key(String packageName, int userId) {
        return userId + ":" + packageName;
    }

    /** The state of a package, or null when MARs does not know it. */
    public synchronized MARsPackageStatus getPackageStatus(String packageName, int userId) {
        return mPackages.get(key(packageName, userId));
    }

    /** Reads the installed packages; known packages keep their state. After a time change their times restart. */
    synchronized void onUpdatePackages(boolean timeChanged) {
        // Only the context's own user is scanned; packages of other users enter only through
        // onPackageStatusChange.
        int userId = mContext.getUserId();
        for (PackageInfo pi : mContext.getPackageManager().getInstalledPackages(0)) {
            MARsPackageStatus s = mPackages.get(key(pi.packageName, userId));
            // A package without application info gets uid -1, which UserHandle.isApp rejects, so
            // it never becomes a memory-pressure candidate.
            int uid = pi.applicationInfo == null ? -1 : pi.applicationInfo.uid;
            if (s == null) {
                // Existing records are not replaced, so their counters and policy survive a
                // rescan; new ones start with 0 and the current time.
                mPackages.put(key(pi.packageName, userId), new MARsPackageStatus(pi.packageName, 0,
                        System.currentTimeMillis(), userId, uid, pi.versionName, pi.sharedUserId));
            } else if (timeChanged) {
                s.resetTime = System.currentTimeMillis();
                s.needUpdateTime = true;
            }
        }
    }

    /**
     * The policy and trigger count are recorded before acting, so they are set even if the force
     * stop fails.
     */
    private void apply(MARsPackageStatus s, Policy p) {
        s.appliedPolicy = p;
        s.triggerCnt++;
        if (p.forceStop) {
            s.forceStopTime = System.currentTimeMillis();
            try {
                mContext.getSystemService(ActivityManager.class).forceStopPackage(s.name);
            } catch (RuntimeException e) {
                Slog.w(TAG, "force stop " + s.name + ": " + e.getMessage());
            }
            // Policy 5 (auto disable) reuses the force-stop time, so disableTime equals
            // forceStopTime.
            if (p.num == 5) {
                s.isDisabled = true;
                s.disableTime = s.forceStopTime;
            }
        }
        if (p.freeze) {
            freeze(s, p.name);
        }
    }

    /**
     * Unconditional: freezing an already frozen package overwrites its time and reason.
     */
    private static void freeze(MARsPackageStatus s, String reason) {
        s.isFreezed = true;
        s.freecessState = MARsPackageStatus.FREECESS_STATE_FROZEN;
        s.freezedTime = System.currentTimeMillis();
        s.freezedReason = reason;
    }

    private static void unfreeze(MARsPackageStatus s, String reason) {
        // Only a real frozen-to-unfrozen change is recorded, so unfreezedCount counts transitions
        // and repeated calls do nothing; a package only marked freezeable keeps that state.
        if (s.isFreezed) {
            s.isFreezed = false;
            s.freecessState = MARsPackageStatus.FREECESS_STATE_DEFAULT;
            s.unfreezedTime = System.currentTimeMillis();
            s.unfreezedReason = reason;
            s.unfreezedCount++;
        }
    }

    /** Applies each policy to the packages it targets. */
    synchronized void triggerAction() {
        for (Map.Entry<Integer, List<String>> e : mPolicyTargets.entrySet()) {
            // A copy is passed so the stored target list is not the list being iterated.
            forceRunPolicyForSpecificPackage(e.getKey(), new ArrayList<>(e.getValue()));
        }
    }

    synchronized void updateSpecificPolicyTargetPackages(ArrayList<String> packageList, int policyNum, int userId) {
        // Copied so later changes to the caller's list do not reach the stored targets.
        mPolicyTargets.put(policyNum, new ArrayList<>(packageList));
    }

    synchronized void forceRunPolicyForSpecificPackage(int policyNum, ArrayList<String> packageList) {
        Policy p = policy(policyNum);
        if (p == null || packageList == null) {
            return;
        }
        for (String pkg : packageList) {
            // Packages are looked up under the manager context's user; names without a record are
            // skipped.
            MARsPackageStatus s = mPackages.get(key(pkg, mContext.getUserId()));
            if (s != null) {
                apply(s, p);
            }
        }
    }

    synchronized void forceRunPolicyForGamePolicy(ArrayList<String> packageList) {
        // Policy 9 freezes without force-stopping.
        forceRunPolicyForSpecificPackage(9, packageList);
    }

    /** Applies the policy to background packages, least recently used first: one, or all when the kill is forced. */
    synchronized void forceRunPolicyForMemoryNotEnough(int policyNum, boolean emergencyKillForce) {
        Policy p = policy(policyNum);
        if (p == null) {
            return;
        }
        List<MARsPackageStatus> candidates = new ArrayList<>();
        for (MARsPackageStatus s : mPackages.values()) {
            // Candidates have no policy applied yet and an app-range uid.
            if (s.appliedPolicy == null && UserHandle.isApp(s.uid)) {
                candidates.add(s);
            }
        }
        // Ascending lastUsedTime puts the oldest first; never-used packages have 0 and lead. With
        // times 100, 0 and 50 the order is 0, 50, 100, and a non-forced run acts only on the 0
        // one.
        candidates.sort((a, b) -> Long.compare(a.lastUsedTime, b.lastUsedTime));
        for (MARsPackageStatus s : candidates) {
            // The reason is stamped before apply so it is in place when the policy takes effect.
            s.isAutorunTriggeredReason = emergencyKillForce
                    ? MARsPackageStatus.REASON_AUTORUN_TRIGGERED_EMERGENCY_KILL_NORMAL
                    : MARsPackageStatus.REASON_AUTORUN_TRIGGERED_NORMAL;
            apply(s, p);
            if (!emergencyKillForce) {
                break;
            }
        }
    }

    synchronized void cancelPolicy(String packageName, int policyNum, int userId) {
        MARsPackageStatus s = mPackages.get(key(packageName, userId));
        // Only a matching policy number is cancelled; a force-stopped package stays stopped, only
        // its flags are cleared.
        if (s != null && s.appliedPolicy != null && s.appliedPolicy.num == policyNum) {
            s.appliedPolicy = null;
            s.isDisabled = false;
            unfreeze(s, "cancel policy");
        }
    }

    synchronized void cancelPolicy(int policyNum) {
        for (MARsPackageStatus s : mPackages.values()) {
            // Iterating values while calling the per-package cancel is allowed because that call
            // changes fields, never the map; the lock is re-entrant.
            cancelPolicy(s.name, policyNum, s.userId);
        }
    }

    synchronized void onPackageStatusChange(String packageName, String action, boolean isReInstall, int uid) {
        int userId = UserHandle.getUserId(uid);
        // A removal that is part of a reinstall keeps the record and its history.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !isReInstall) {
            mPackages.remove(key(packageName, userId));
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !mPackages.containsKey(key(packageName, userId))) {
            // Records created here have no version or shared user id; an existing record is left
            // untouched.
            mPackages.put(key(packageName, userId), new MARsPackageStatus(packageName, 0, System.currentTimeMillis(),
                    userId, uid, null, null));
        }
    }

    /** The clock moved by changedTime: the stored usage times move with it. */
    synchronized void onAppUsedForTimeChanged(long changedTime) {
        for (MARsPackageStatus s : mPackages.values()) {
            // A zero time means never used and stays 0, keeping such packages first in the
            // memory-pressure order; 1000 with changedTime -200 becomes 800.
            if (s.lastUsedTime > 0) {
                s.lastUsedTime += changedTime;
            }
        }
    }

    /**
     * Called only from synchronized methods; any applied policy is cleared whatever its number.
     */
    private void usedByUser(String packageName, int userId, String reason) {
        MARsPackageStatus s = mPackages.get(key(packageName, userId));
        if (s != null) {
            s.lastUsedTime = System.currentTimeMillis();
            s.appliedPolicy = null;
            unfreeze(s, reason);
        }
    }

    synchronized void onAlertToastWindowStarted(String packageName, int userId) {
        usedByUser(packageName, userId, "toast");
    }

    synchronized void onNotificationBarClicked(String packageName, int userId) {
        usedByUser(packageName, userId, "notification");
    }

    /** The package's jobs are not run while it is restricted; counted as a restriction. */
    synchronized void cancelJobSchedulerPackage(String packageName, int uid) {
        MARsPackageStatus s = mPackages.get(key(packageName, UserHandle.getUserId(uid)));
        if (s != null) {
            // Both the total and the service-specific restriction counters grow by one per call.
            s.restrictionCnt++;
            s.restrictionCnt_Service++;
        }
    }

    private void sendToHqm(String feature, String data) {
        // Looked up by service name; when the service is absent nothing is sent.
        SemHqmManager hqm = (SemHqmManager) mContext.getSystemService("HqmManagerService");
        if (hqm != null) {
            hqm.sendHWParamToHQM(0, "MARs", feature, "sm", "0.0", "sec", "", data, "");
        }
    }

    void sendBigDataInfoFromMARstoHQM(int policy, String packageName, String packageVersion, int userId,
            String skipReason, String caller, String hostingType, String componentName) {
        // Builds comma-separated "key":"value" pairs without enclosing braces; policy 4 gives
        // "policy":"4", and null strings appear as null.
        sendToHqm("MARB", "\"policy\":\"" + policy + "\",\"package\":\"" + packageName + "\",\"version\":\"" + packageVersion
                + "\",\"user\":\"" + userId + "\",\"skip\":\"" + skipReason + "\",\"caller\":\"" + caller
                + "\",\"hosting\":\"" + hostingType + "\",\"component\":\"" + componentName + "\"");
    }

    void sendUsageInfoFromMARstoHQM(String packageName, int level, double activityCallCnt, double serviceCallCnt,
            double providerCallCnt, double broadcastCallCnt, double batteryUsage, String extras) {
        sendToHqm("MARU", "\"package\":\"" + packageName + "\",\"level\":\"" + level + "\",\"activity\":\"" + activityCallCnt
                + "\",\"service\":\"" + serviceCallCnt + "\",\"provider\":\"" + providerCallCnt + "\",\"broadcast\":\""
                + broadcastCallCnt + "\",\"battery\":\"" + batteryUsage + "\",\"extras\":\"" + extras + "\"");
    }

    boolean getScreenOnState() {
        PowerManager pm = mContext.getSystemService(PowerManager.class);
        // False when no PowerManager is available.
        return pm != null && pm.isInteractive();
    }

    /** Forced app standby: mode 0 off, others on with that type. */
    synchronized void updateFasState(String packageName, int uid, int mode) {
        MARsPackageStatus s = mPackages.get(key(packageName, UserHandle.getUserId(uid)));
        if (s != null) {
            // Any nonzero mode enables it; the enable time is reset to 0 when turned off.
            s.isFASEnabled = mode != 0;
            s.fasType = mode;
            s.fasEnabledTime = mode != 0 ? System.currentTimeMillis() : 0;
        }
    }

    /** state 1: the package may be frozen, 2: it is frozen now. */
    synchronized void freeCessStateChange(int state, String reason, String packageName, int userId, boolean isDelay) {
        MARsPackageStatus s = mPackages.get(key(packageName, userId));
        if (s == null) {
            return;
        }
        // Any state other than 2 marks the package freezeable without setting isFreezed, so
        // unfreeze later leaves that state alone.
        if (state == 2) {
            freeze(s, reason);
        } else {
            s.freecessState = MARsPackageStatus.FREECESS_STATE_FREEZEABLE;
        }
    }

    synchronized void triggerLcdOnAction(int uid, String packageName) {
        MARsPackageStatus s = mPackages.get(key(packageName, UserHandle.getUserId(uid)));
        // Only packages frozen by freezeBgPackage are reversed here, and the flag is cleared so a
        // second call does nothing.
        if (s != null && s.isLcdOnPolicy) {
            unfreeze(s, "lcd on");
            s.isLcdOnPolicy = false;
        }
    }

    synchronized void freezeBgPackage(String packageName, int uid) {
        MARsPackageStatus s = mPackages.get(key(packageName, UserHandle.getUserId(uid)));
        if (s != null) {
            freeze(s, "lcd on freeze");
            // Marks the freeze so triggerLcdOnAction can undo it; resetFreecessStateForLcdOnFreeze
            // clears these marks without unfreezing.
            s.isLcdOnPolicy = true;
        }
    }

    synchronized void unfreezeAllPackages(String reason) {
        for (MARsPackageStatus s : mPackages.values()) {
            // Only packages actually frozen get a new reason and count.
            unfreeze(s, reason);
        }
    }

    synchronized void resetFreecessStateForLcdOnFreeze() {
        for (MARsPackageStatus s : mPackages.values()) {
            s.isLcdOnPolicy = false;
        }
    }

    /** A frozen package the user goes back to is unfrozen. */
    synchronized void handleFrozenState(String packageName, int userId) {
        MARsPackageStatus s = mPackages.get(key(packageName, userId));
        if (s != null) {
            unfreeze(s, "frozen state");
        }
    }

    synchronized void updateAppSyncStatus(String packageName, int userId, int appSyncFlag) {
        // Flag 1 stops sync; any other value resumes it.
        if (appSyncFlag == 1) {
            mSyncStopped.add(key(packageName, userId));
        } else {
            mSyncStopped.remove(key(packageName, userId));
        }
    }

    synchronized void configPacketMonitoredUid(int uid, String packageName, int userId) {
        // Sets keep each uid once, so repeated calls have no effect.
        mPacketMonitoredUids.add(uid);
    }

    synchronized void deletePacketMonitoredUid(int uid) {
        mPacketMonitoredUids.remove(uid);
    }

    synchronized void setWakeLockEnableDisable(String packageName, int uid, boolean disable, boolean isLcdOnTrigger) {
        if (disable) {
            mWakelockDisabledUids.add(uid);
        } else {
            mWakelockDisabledUids.remove(uid);
        }
    }

    /** Binder calls reach a frozen uid: it is unfrozen to serve them. */
    synchronized void checkFrozenBinder(int uid) {
        for (MARsPackageStatus s : mPackages.values()) {
            // Every record with that uid is unfrozen, so packages sharing a uid all wake together.
            if (s.uid == uid) {
                unfreeze(s, "binder");
            }
        }
    }

    synchronized void changeAutoDisabledAppState(String packageName, int userId, boolean enable) {
        MARsPackageStatus s = mPackages.get(key(packageName, userId));
        // Only enabling a package that is marked disabled changes anything; it also moves its
        // state to PACKAGE_STATE_RESTRICT_AUTO_DISABLED.
        if (s != null && enable && s.isDisabled) {
            s.isDisabled = false;
            s.state = MARsPackageStatus.PACKAGE_STATE_RESTRICT_AUTO_DISABLED;
        }
    }

    synchronized void dump(PrintWriter pw) {
        for (MARsPackageStatus s : mPackages.values()) {
            // One line per package, followed by a single summary of the uid and sync sets.
            pw.println(s.name + " u" + s.userId + " policy=" + (s.appliedPolicy == null ? "-" : s.appliedPolicy.name)
                    + " frozen=" + s.isFreezed + " fas=" + s.isFASEnabled);
        }
        pw.println("packet monitored uids: " + mPacketMonitoredUids + ", wakelock disabled uids: " + mWakelockDisabledUids
                + ", sync stopped: " + mSyncStopped);
    }
}
