/*
 * Declares twelve methods with no bodies; the keyguard-done flag and the passed-package list have
 * both setters and readers here, so the implementing class keeps that state between calls.
 */
package com.android.server.wm;

import android.app.ActivityManager;
import android.content.Intent;

/**
 * The app locker hooks as the activity task manager calls them; OpAppLocker implements it.
 */
public interface IOpAppLocker {
    void initOpAppLocker(ActivityTaskManagerService serviceImple);
    void setKeyguardDone(boolean done);
    void clearAppLockerPassedList();
    /**
     * Overloaded with the next line: one form takes a package and uid, the other an
     * ActivityRecord.
     */
    boolean isAppLocked(String pkg, int uid);
    boolean isAppLocked(ActivityRecord r);
    void showHint(ActivityRecord r);
    boolean lockAppIfNeed(ActivityRecord prev, ActivityRecord next);
    boolean unLockAppIfNeed(ActivityRecord r, int resultCode, Intent resultData);
    boolean isTopAppLocked(ActivityManager.RecentTaskInfo rti, int topuid);
    void addAppLockerPassedPackage(String appName);
    boolean isKeyguardDone();
    boolean isPackageInPassedList(String packageName);
}
