/*
 * Gates activity launches and resumes behind a credential confirmation activity from a system
 * package, and lets an app through once it has passed. All instances share static state: the
 * passed list of package-plus-user keys, the keyguard-done flag, the cached confirm ResolveInfo,
 * two whitelists and the one-time hint flag. initOpAppLocker must run first because every other
 * method uses the service reference and lists it sets. isAppLocked decides whether to lock;
 * lockAppIfNeed and lockTopApp start the confirm activity for a result tagged with
 * mRequestHashCode, and unLockAppIfNeed reads that result to add the key to the passed list.
 * setKeyguardDone(false) and clearAppLockerPassedList empty the list and relock the focused top
 * apps.
 */
package com.android.server.wm;

import static android.app.WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.AppOpsManagerExt;
import android.app.BackgroundStartPrivileges;
import android.app.IApplicationThread;
import android.app.ProfilerInfo;
import android.app.RecentTaskInfoExt;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Slog;

import com.android.server.am.ActivityManagerService;
import com.android.server.am.OnePlusDuallteManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpAppLocker implements IOpAppLocker  {

    private final static String TAG = OpAppLocker.class.getSimpleName();
    /**
     * Verbose debug logging is turned on only for debuggable builds.
     */
    private final static boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;

    /**
     * Package whose activities confirm credentials or show the hint; in isAppLocked the confirm
     * activity is only accepted from an app with FLAG_SYSTEM.
     */
    static final String CONFIRM_PACKAGE_NAME = "com.ixlalor.applocker";
    static final String CONFIRM_CLASS_NAME = "com.ixlalor.applocker.ConfirmDeviceCredentialActivity";
    static final String HINT_CLASS_NAME = "com.ixlalor.applocker.AppLockerHintActivity";



    /**
     * Boolean extra set to true on the confirm intent template.
     */
    static final String OP_APP_LOCKER = "OP_APP_LOCKER";

    /**
     * Extra with the blocked activity's flattened component, or an empty string when its intent
     * has no component.
     */
    static final String OP_APP_LOCKER_COMPONENT = "OP_APP_LOCKER_COMPONENT";

    /**
     * Extra read from the confirm activity's result data to learn which package to mark as passed.
     */
    static final String OP_APP_LOCKER_PACKAGE = "OP_APP_LOCKER_PACKAGE";
    /**
     * Extra with the blocked app's uid, read back in unLockAppIfNeed to get the user id (default
     * uid 0 gives user 0).
     */
    static final String OP_APP_LOCKER_BLOCKING_UID = "OP_APP_LOCKER_BLOCKING_UID";

    /**
     * Per-user secure setting read when the second private password feature is on: 0 disables
     * locking, 1 checks keyguard security of userId + 10000, and any other value (unset reads as
     * 2) falls back to the plain user's keyguard.
     */
    static final String KEY_APPLOCKER_PRIVATE_PASSWORD_MAIN_SWITCH = "applocker_private_password_main_switch";


    /**
     * Request code on every confirm and hint start; unLockAppIfNeed only handles results carrying
     * this code.
     */
    static int mRequestHashCode;
    /**
     * Starts true so locking works before the first setKeyguardDone call; while false,
     * isAppLocked(ActivityRecord) always returns false.
     */
    static boolean mKeyguardDone = true;
    /**
     * Template built lazily by getConfirmIntent; callers copy it before adding per-app extras so
     * the template keeps no app data.
     */
    Intent mConfirmIntent;
    static ActivityTaskManagerService mATMService;

    /**
     * Keys are the package name followed directly by the user id, e.g. "com.example" for user 10
     * becomes "com.example10".
     */
    static ArrayList<String> mPassedPackageList;

    /**
     * System activity that resolves mConfirmIntent, cached by isAppLocked(ActivityRecord); used as
     * the ActivityInfo when the blocked app has no process.
     */
    static ResolveInfo mConfirmResolveInfo;
    /**
     * User of the cached resolution; a record from another user forces a new query.
     */
    private int mCurrentUser = 0;
    /**
     * Whether the one-time hint was already shown, mirrored in the secure setting
     * "op_applocker_hint_confirmed".
     */
    static boolean mHintConfirmed = false;

    /**
     * Packages let through without confirmation, but only when the lock is triggered by
     * setKeyguardDone.
     */
    static ArrayList<String> mAppLockerKeyguardWhiteList;

    /**
     * Activity class names that are never locked.
     */
    static ArrayList<String> mAppLockerWhiteList;

    @Override
    public void initOpAppLocker(ActivityTaskManagerService serviceImple) {
        // Every other method reads mATMService and the lists created here, so this must be called
        // first.
        mATMService = serviceImple;
        if (DEBUG_ONEPLUS){
            Slog.d(TAG, "Activity task manager service instance = " + mATMService);
        }
        // The mask clears the top four bits so the request code is never negative, e.g. a hash of
        // 0xF1234567 becomes 0x01234567.
        mRequestHashCode = (getConfirmIntent().toString().hashCode() & 0x0FFFFFFF);
        mPassedPackageList = new ArrayList<String>();
        // Copied into mutable ArrayLists; the config arrays give the initial whitelist contents.
        mAppLockerKeyguardWhiteList = new ArrayList<String>(Arrays.asList(mATMService.mContext.getResources()
                .getStringArray(
                com.ixlalor.internal.R.array.config_appLockerKeyguardWhiteList)));
        mAppLockerWhiteList = new ArrayList<String>(Arrays.asList(mATMService.mContext.getResources()
                .getStringArray(
                com.ixlalor.internal.R.array.config_appLockerWhiteList)));

        final ContentResolver resolver = mATMService.mContext.getContentResolver();
        // Any non-zero value for the current user means the hint was already shown.
        mHintConfirmed = Settings.Secure.getIntForUser(
                resolver,
                "op_applocker_hint_confirmed",
                0,
                UserHandle.USER_CURRENT) != 0;
    }

    @Override
    public void setKeyguardDone(boolean done) {
        Slog.i(TAG, "setKeyguardDone " + done);
        // Only callers holding DEVICE_POWER may change the keyguard state.
        if (checkCallingPermission(android.Manifest.permission.DEVICE_POWER)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Requires permission " + android.Manifest.permission.DEVICE_POWER);
        }
        if (OnePlusDuallteManager.getInstance() != null) {
            // Inform dualapp about screen is on or off
            OnePlusDuallteManager.getInstance().screenStateChangedEvent(done);
        }
        
        // The global lock guards the passed list and the task hierarchy; clearing the calling
        // identity lets the confirm activity start with system rights.
        synchronized (mATMService.mGlobalLock) {
            final long ident = Binder.clearCallingIdentity();
            try {
                //remove all passed
                if (!done) {
                    mPassedPackageList.clear();
                } else {
                    mKeyguardDone = done;
                }

                // In multi-window the other visible task is locked as well: the adjacent task
                // fragment if there is one, else the top multi-window root task in the same
                // display area, and then the focused task.
                final Task rootStack = mATMService.getTopDisplayFocusedRootTask();
                if ( rootStack != null && rootStack.inMultiWindowMode() ) {
                    if ( rootStack.getAdjacentTaskFragment() != null ) {
                        lockTopApp(rootStack.getAdjacentTaskFragment().asTask(),
                                "setKeyguardDone-full");
                    }else{
                        lockTopApp(rootStack.getDisplayArea()
                                .getTopRootTaskInWindowingMode(WINDOWING_MODE_MULTI_WINDOW), "setKeyguardDone-docked");
                    }
                }
                lockTopApp(rootStack, "setKeyguardDone-focused");
            } catch (Exception e) {
                Slog.w(TAG, "setKeyguardDone, No activity to handle start " + mConfirmIntent, e);
            } finally {
                // For done=false the flag only turns false here, after locking has run with the
                // previous value.
                mKeyguardDone = done;

                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    @Override
    public void clearAppLockerPassedList() {
        Slog.i(TAG, "clearAppLockerPassedList: from pid="
                + Binder.getCallingPid() + " uid=" + Binder.getCallingUid());
        // Same permission as setKeyguardDone; it relocks visible apps right away without changing
        // the keyguard flag.
        if (checkCallingPermission(android.Manifest.permission.DEVICE_POWER)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Requires permission " + android.Manifest.permission.DEVICE_POWER);
        }
        synchronized (mATMService.mGlobalLock) {
            final long ident = Binder.clearCallingIdentity();
            try {
                mPassedPackageList.clear();

                // Same top-task selection as setKeyguardDone, so each visible locked app asks
                // again for confirmation now that the passed list is empty.
                final Task rootStack = mATMService.getTopDisplayFocusedRootTask();
                if ( rootStack != null && rootStack.inMultiWindowMode() ) {
                    if ( rootStack.getAdjacentTaskFragment() != null ) {
                        lockTopApp(rootStack.getAdjacentTaskFragment().asTask(),
                                "clearAppLockerPassedList-full");
                    }else{
                        lockTopApp(rootStack.getDisplayArea()
                                .getTopRootTaskInWindowingMode(WINDOWING_MODE_MULTI_WINDOW), "clearAppLockerPassedList-docked");
                    }
                }
                lockTopApp(rootStack, "clearAppLockerPassedList-focused");
            } catch (Exception e) {
                Slog.w(TAG, "clearAppLockerPassedList, No activity to handle start " + mConfirmIntent, e);
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    /**
     * A null permission is denied; otherwise the caller's pid and app id (user part stripped) are
     * checked with owning uid -1 and exported true.
     */
    private int checkCallingPermission(String permission) {
        if (permission == null) {
            return PackageManager.PERMISSION_DENIED;
        }
        return ActivityManagerService.checkComponentPermission(permission,
                Binder.getCallingPid(), UserHandle.getAppId(Binder.getCallingUid()), -1, true);
    }

    /**
     * Starts the confirm activity over the top running activity of the given task if that activity
     * is locked; a null task is ignored.
     */
    public void lockTopApp(Task stack, String reason) {
        if (stack == null) {
            return;
        }
        ActivityRecord next = stack.topRunningActivityLocked();
        if (DEBUG_ONEPLUS){
            Slog.d(TAG, "lockTopApp, isAppLocked(next) = " + isAppLocked(next));
        }
        if (isAppLocked(next)) {
            // The keyguard whitelist only applies when the reason contains "setKeyguardDone"; the
            // app is then added to the passed list, so later checks also let it through until the
            // list is cleared.
            if ( mAppLockerKeyguardWhiteList.contains(next.packageName) &&
                    ( reason != null && reason.contains("setKeyguardDone") ) ) {
                //don't lock if target application include in white list when keyguard is done.
                Slog.i(TAG, "lockTopApp, keyguard white listed " + next);
                final int userId = UserHandle.getUserId(next.info.applicationInfo.uid);
                mPassedPackageList.add(next.packageName + userId);
                return;
            }
            Slog.i(TAG, "lockTopApp, blocking " + next + " reason=" + reason);
            // The copy keeps the blocked uid and component out of the shared template.
            Intent confirmIntent = new Intent(mConfirmIntent);
            confirmIntent.putExtra(OP_APP_LOCKER_BLOCKING_UID, next.info.applicationInfo.uid);
            confirmIntent.putExtra(OP_APP_LOCKER_COMPONENT,
                    next.intent.getComponent() != null ? next.intent.getComponent().flattenToString() : "");
            // With no process attached, the start uses calling uid 0 and takes its ActivityInfo
            // from mConfirmResolveInfo instead of resolving the intent.
            if (next.app == null) {
                // no process attached, so start the confirm activity as system (uid 0)
                mATMService.getActivityStartController().obtainStarter(confirmIntent,
                        reason).setCallingUid(0).setResultTo(next.token)
                        .setRequestCode(mRequestHashCode)
                        .setActivityInfo(mConfirmResolveInfo.activityInfo)
                        .setBackgroundStartPrivileges(BackgroundStartPrivileges.ALLOW_BAL)
                        .execute();
            } else {
                // With a process, the start runs under the identity that launched the blocked
                // activity, and the result goes back to its token with mRequestHashCode.
                oemStartActivityAsCaller(next.app.getThread(), next.packageName, confirmIntent,
                        "", next.token, next.resultWho, mRequestHashCode,
                        0,
                        null , null, false, UserHandle.USER_NULL);
            }
        }
    }

    /**
     * Locked means app-op 1001 is MODE_ALLOWED for the uid and package, the package-plus-user key
     * has not passed, and the locker is on for that user; unlike the ActivityRecord version it
     * ignores mKeyguardDone and the activity whitelist.
     */
    @Override
    public boolean isAppLocked(String pkg, int uid) {
        final int userId = UserHandle.getUserId(uid);
        synchronized (mATMService.mGlobalLock) {
            return AppOpsManagerExt.checkOp(mATMService.getAppOpsManager(), 1001, uid, pkg) == AppOpsManager.MODE_ALLOWED
                && !mPassedPackageList.contains(pkg + userId)
                && isAppLockerEnabled(userId);
        }
    }

    /**
     * Returns whether locking applies to the user, which depends on a secure keyguard.
     */
    public boolean isAppLockerEnabled(int userId) {
        if (OpAppLockerInjector.IS_SECOND_PRIVATE_PASSWORD_ENABLED) {
            // With the private password feature on, user 999 is treated as the owner before the
            // setting is read.
            if (userId == 999)
                userId = UserHandle.USER_OWNER;

            final int private_password_switch = Settings.Secure.getIntForUser(mATMService.mContext.getContentResolver(),
                                            KEY_APPLOCKER_PRIVATE_PASSWORD_MAIN_SWITCH,
                                            2, userId);
            if (private_password_switch == 0) {
                return false;
            } else if (private_password_switch == 1) {
                // E.g. user 0 with the switch set to 1 returns isKeyguardSecure(10000).
                return mATMService.mWindowManager.isKeyguardSecure(userId + 10000);
            }
        }

        return mATMService.mWindowManager.isKeyguardSecure(userId);
    }

    @Override
    public boolean isAppLocked(ActivityRecord r) {
        if (r == null) {
            return false;
        }
        // The confirm activity is resolved on first use and again whenever a record from a
        // different user arrives.
        if (mConfirmResolveInfo == null || mCurrentUser != r.mUserId) {
        List<ResolveInfo> ris = mATMService.mContext.getPackageManager().queryIntentActivitiesAsUser(
                mConfirmIntent, PackageManager.MATCH_DEFAULT_ONLY, r.mUserId);
            // The first FLAG_SYSTEM match wins, so non-system apps declaring the same component
            // are skipped; with no match the previous cache stays.
            for (int i = 0; ris != null && i < ris.size(); i++) {
                if ((ris.get(i).activityInfo.applicationInfo.flags
                        & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    mConfirmResolveInfo = ris.get(i);
                    break;
                }
            }

            // The user of the resolved confirm app, or the owner if nothing was resolved.
            final int userId = mConfirmResolveInfo != null
                        && mConfirmResolveInfo.activityInfo != null
                        && mConfirmResolveInfo.activityInfo.applicationInfo != null
                        ? UserHandle.getUserId(
                            mConfirmResolveInfo.activityInfo.applicationInfo.uid)
                        : UserHandle.USER_OWNER;
            // When that user changes, the hint flag is reread from settings before the new user is
            // stored.
            if (mCurrentUser != userId) {
                final ContentResolver resolver = mATMService.mContext.getContentResolver();
                mHintConfirmed = Settings.Secure.getIntForUser(
                        resolver,
                        "op_applocker_hint_confirmed",
                        0,
                        UserHandle.USER_CURRENT) != 0;
                Slog.i(TAG, "Update current user from " + mCurrentUser + " to " + userId);
                mCurrentUser = userId;
            }
        }

        // Example: package "com.example" with uid 1010123 gives user 10, and a passed entry
        // "com.example10" makes the result false.
        final int userId = UserHandle.getUserId(r.info.applicationInfo.uid);
        return mKeyguardDone
                    && AppOpsManagerExt.checkOp(mATMService.getAppOpsManager(), 1001, r.info.applicationInfo.uid,
                    r.packageName) == AppOpsManager.MODE_ALLOWED
                && !mPassedPackageList.contains(r.packageName + userId)
                && ( r.mActivityComponent == null ||
                        !mAppLockerWhiteList.contains(r.mActivityComponent.getClassName()))
                && isAppLockerEnabled(userId);
    }

    /**
     * Starts the intent under the uid and package that launched the activity owning resultTo, and
     * returns the start result code.
     */
    private final int oemStartActivityAsCaller(IApplicationThread caller, String callingPackage,
                                            Intent intent, String resolvedType,
                                            IBinder resultTo, String resultWho, int requestCode,
                                            int flags, ProfilerInfo profilerInfo,
                                            Bundle bOptions, boolean ignoreTargetSecurity, int userId) {
        ActivityRecord sourceRecord = null;
        int targetUid;
        String targetPackage;
        synchronized (mATMService.mGlobalLock) {

            // The source activity must exist in a root task and have a process attached, or a
            // SecurityException is thrown.
            if (resultTo == null) {
                throw new SecurityException("Must be called from an activity");
            }
            sourceRecord = ActivityRecord.isInRootTaskLocked(resultTo);
            if (sourceRecord == null) {
                throw new SecurityException("Called with bad activity token: " + resultTo);
            }
            if (sourceRecord.app == null) {
                throw new SecurityException("Called without a process attached to activity");
            }
            // With ignoreTargetSecurity the intent must name a component and carry no selector;
            // the callers in this class pass false.
            if (ignoreTargetSecurity) {
                if (intent.getComponent() == null) {
                    throw new SecurityException(
                            "Component must be specified with ignoreTargetSecurity");
                }
                if (intent.getSelector() != null) {
                    throw new SecurityException(
                            "Selector not allowed with ignoreTargetSecurity");
                }
            }
            // The launcher identity is read while the lock is held, and the start itself runs
            // after the lock is released.
            targetUid = sourceRecord.launchedFromUid;
            targetPackage = sourceRecord.launchedFromPackage;
        }

        // no explicit user given: use the user of the source activity's process
        if (userId == UserHandle.USER_NULL) {
            userId = UserHandle.getUserId(sourceRecord.app.mUid);
        }

        try {
            return mATMService.getActivityStartController().obtainStarter(intent, "startActivityAsCaller")
                    .setCallingUid(targetUid)
                    .setCallingPackage(targetPackage)
                    .setResolvedType(resolvedType)
                    .setResultTo(resultTo)
                    .setResultWho(resultWho)
                    .setRequestCode(requestCode)
                    .setStartFlags(flags)
                    .setActivityOptions(bOptions)
                    .setUserId(userId)
                    .setIgnoreTargetSecurity(ignoreTargetSecurity)
                    .setBackgroundStartPrivileges(BackgroundStartPrivileges.ALLOW_BAL)
                    .execute();
        } catch (SecurityException e) {
            // A SecurityException from the start goes to the caller unchanged.
            throw e;
        }
    }

    /**
     * Returns the shared template, building it on first call.
     */
    private Intent getConfirmIntent() {
        if (mConfirmIntent == null) {
            mConfirmIntent = new Intent();
            mConfirmIntent.setClassName(CONFIRM_PACKAGE_NAME, CONFIRM_CLASS_NAME);
            mConfirmIntent.putExtra(OP_APP_LOCKER, true);
            // SINGLE_TOP and REORDER_TO_FRONT reuse a running confirm instance rather than
            // stacking a new one, and the screen stays out of recents.
            mConfirmIntent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP|
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        if (DEBUG_ONEPLUS){
            Slog.d(TAG,"mConfirmIntent= "+mConfirmIntent);
        }
        return mConfirmIntent;
    }

    @Override
    public void showHint(ActivityRecord r) {
        final int userId = UserHandle.getUserId(r.info.applicationInfo.uid);
        if (!mHintConfirmed && mPassedPackageList.contains(r.packageName+userId) &&
                AppOpsManagerExt.checkOp(mATMService.getAppOpsManager(), 1001,
                        r.info.applicationInfo.uid, r.packageName) == AppOpsManager.MODE_ALLOWED) {
            final Intent hintIntent = new Intent();
            try {
                Slog.i(TAG, "showHint, start app locker hint: " + r);
                hintIntent.setClassName(CONFIRM_PACKAGE_NAME, HINT_CLASS_NAME);
                hintIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Without a process the hint starts as uid 0 with the hint activity resolved for
                // the app's user; otherwise it starts under the app's launcher identity.
                if (r.app == null) {
                    mATMService.getActivityStartController().obtainStarter(hintIntent,
                     "AppLocker_ENTER_ANIMATION_COMPLETE_MSG")
                            .setCallingUid(0)
                            .setResultTo(r.token)
                            .setRequestCode(mRequestHashCode)
                            .setActivityInfo(mATMService.mContext.getPackageManager()
                                    .resolveActivityAsUser(hintIntent,
                                            PackageManager.MATCH_DEFAULT_ONLY, userId).activityInfo)
                            .setBackgroundStartPrivileges(BackgroundStartPrivileges.ALLOW_BAL)
                            .execute();
                } else {
                    oemStartActivityAsCaller(r.app.getThread(), r.packageName, hintIntent,
                            "", r.token, r.resultWho, mRequestHashCode, 0,
                            null , null, false, UserHandle.USER_NULL);
                }
                // The flag is only saved after the start returns without an exception; on failure
                // the hint can be tried again.
                mHintConfirmed = true;
                Settings.Secure.putIntForUser(mATMService.mContext.getContentResolver(),
                        "op_applocker_hint_confirmed",
                        1,
                        UserHandle.USER_CURRENT);
            } catch (Exception e) {
                Slog.w(TAG, "showHint, No activity to handle start " + hintIntent, e);
            }
        }
    }

    @Override
    public boolean lockAppIfNeed(ActivityRecord prev, ActivityRecord next) {
        if (isAppLocked(next)) {
            Slog.i(TAG, "lockAppIfNeed, blocking resume " + next + " app=" + next.app);
            try {
                // getConfirmIntent is used here, not the field, so the template exists even if no
                // other path built it.
                Intent confirmIntent = new Intent(getConfirmIntent());
                confirmIntent.putExtra(OP_APP_LOCKER_BLOCKING_UID, next.info.applicationInfo.uid);
                confirmIntent.putExtra(OP_APP_LOCKER_COMPONENT,
                        next.intent.getComponent() != null ? next.intent.getComponent().flattenToString() : "");
                if (next.app == null) {
                    mATMService.getActivityStartController().obtainStarter(confirmIntent,
                            "lockAppIfNeed->AppLocker")
                            .setCallingUid(0)
                            .setResultTo(next.token)
                            .setRequestCode(mRequestHashCode)
                            .setActivityInfo(mConfirmResolveInfo.activityInfo)
                            .setBackgroundStartPrivileges(BackgroundStartPrivileges.ALLOW_BAL)
                            .execute();
                } else {
                    oemStartActivityAsCaller(next.app.getThread(), next.packageName, confirmIntent,
                            "", next.token, next.resultWho, mRequestHashCode,
                            0,
                            null , null, false, UserHandle.USER_NULL);
                }
                if (prev != null && prev.finishing) {
                    //hide current activity to avoid keyguard security hole
                    prev.setVisibility(false);
                }
                return true;
            } catch (Exception e) {
                Slog.w(TAG, "lockAppIfNeed, No activity to handle start " + getConfirmIntent(), e);
            }
        }
        return false;
    }

    @Override
    public boolean unLockAppIfNeed(ActivityRecord r, int resultCode, Intent resultData) {
        if (r.requestCode == mRequestHashCode) {
            try {
                // Result data means a confirm result: uid 1010123 gives user 10, and RESULT_OK
                // with package "com.example" adds "com.example10".
                if (resultData != null) {
                    int userId = UserHandle.getUserId(resultData
                            .getIntExtra(OP_APP_LOCKER_BLOCKING_UID, 0));
                    String pkg = resultData.getStringExtra(OP_APP_LOCKER_PACKAGE);
                    Slog.d(TAG, "unLockAppIfNeed: unlocking pkg=" + pkg + " userId=" + userId);
                    if (resultCode == Activity.RESULT_OK && pkg != null) {
                        mPassedPackageList.add(pkg + userId);
                    }
                } else {
                    // No result data means a hint result, where RESULT_OK marks the hint as shown
                    // for good.
                    if (!mHintConfirmed && (resultCode == Activity.RESULT_OK)) {
                        mHintConfirmed = true;
                        Settings.Secure.putIntForUser(mATMService.mContext.getContentResolver(),
                                "op_applocker_hint_confirmed",
                                1,
                                UserHandle.USER_CURRENT);
                    }
                }
                return true;
            } catch (Exception e) {
                Slog.w(TAG, "unLockAppIfNeed " + e);
            }
        }
        return false;
    }

    @Override
    public boolean isTopAppLocked(ActivityManager.RecentTaskInfo rti, int topuid) {
        RecentTaskInfoExt.of(rti).isTopAppLocked = false;
        if (OpAppLockerInjector.mIsAppLockerEnabledForRecents) {
            String toppkg = "";
            int topuidNew = 0;
            final ComponentName comp = rti.baseIntent.getComponent();
            // Without a base component the package stays "" and the uid stays 0.
            if (comp != null) {
                toppkg = comp.getPackageName();
                topuidNew = topuid;
            }
            // Identity is cleared so the app-op check runs as system, not as the recents caller.
            final long token = Binder.clearCallingIdentity();
            try {
                final int userId = UserHandle.getUserId(topuidNew);
                // The confirm package itself always counts as locked; this check ignores
                // mKeyguardDone and whether the locker is on for the user.
                RecentTaskInfoExt.of(rti).isTopAppLocked = CONFIRM_PACKAGE_NAME.equals(toppkg)
                        || (AppOpsManagerExt.checkOp(mATMService.getAppOpsManager(), 1001, topuidNew,
                        toppkg) == AppOpsManager.MODE_ALLOWED
                        && !mPassedPackageList.contains(toppkg + userId));
            } finally {
                Binder.restoreCallingIdentity(token);
            }
            if (DEBUG_ONEPLUS) {
                Slog.i(TAG, "isTopAppLocked:" + rti.baseIntent.getComponent()
                        + (RecentTaskInfoExt.of(rti).isTopAppLocked ? " locked" : " unlocked")
                        + " top=" + toppkg + " uid=" + topuidNew);
            }
        }
        return RecentTaskInfoExt.of(rti).isTopAppLocked;
    }

    @Override
    public void addAppLockerPassedPackage(String appName){
        if (checkCallingPermission(android.Manifest.permission.DEVICE_POWER)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Requires permission " + android.Manifest.permission.DEVICE_POWER);
        }
        synchronized (mATMService.mGlobalLock) {
            if (DEBUG_ONEPLUS){
                Slog.i(TAG, "AppLocker: addAppLockerPassedPackage pkg=" + appName);
            }
            mPassedPackageList.add(appName);
        }
    }

    @Override
    public boolean isKeyguardDone(){
        return mKeyguardDone;
    }

    @Override
    public boolean isPackageInPassedList(String packageName){
        synchronized (mATMService.mGlobalLock) {
            if (DEBUG_ONEPLUS){
                Slog.i(TAG, "AppLocker: check package in passedlist, pkg =" + packageName);
            }
            return mPassedPackageList.contains(packageName);
        }
    }
}
