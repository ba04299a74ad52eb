package com.android.server.wm;

import android.util.OpFeatures;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

/** The app locker switches and a static entry to the app locker (IOpAppLocker) registered as oneplus_applocker. */
public final class OpAppLockerInjector {
    /** The device has the app locker (feature 22, the one it is registered under). */
    public static final boolean IS_APP_LOCKER_ENABLED = OpFeatures.isSupport(new int[] { 22 });
    /** Locked apps may be unlocked with a second, private password (per-user main switch). */
    public static final boolean IS_SECOND_PRIVATE_PASSWORD_ENABLED = IS_APP_LOCKER_ENABLED;
    /** Recents shows the top app of a task as locked while it is locked. */
    public static boolean mIsAppLockerEnabledForRecents = true;

    private OpAppLockerInjector() {
    }

    private static IOpAppLocker get() {
        return (IOpAppLocker) OneplusContextStub.queryInterface(EStubType.oneplus_applocker);
    }

    public static void setKeyguardDone(boolean done) {
        IOpAppLocker l = get();
        if (l != null) {
            l.setKeyguardDone(done);
        }
    }

    public static void clearAppLockerPassedList() {
        IOpAppLocker l = get();
        if (l != null) {
            l.clearAppLockerPassedList();
        }
    }

    public static void addAppLockerPassedPackage(String appName) {
        IOpAppLocker l = get();
        if (l != null) {
            l.addAppLockerPassedPackage(appName);
        }
    }

    public static boolean isPackageInPassedList(String packageName) {
        IOpAppLocker l = get();
        return l != null && l.isPackageInPassedList(packageName);
    }

    public static boolean isKeyguardDone() {
        IOpAppLocker l = get();
        return l != null && l.isKeyguardDone();
    }
}
