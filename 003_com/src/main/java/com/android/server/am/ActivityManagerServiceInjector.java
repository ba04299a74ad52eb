package com.android.server.am;

import android.util.ArraySet;

/**
 * What the activity manager keeps for the hooks: the "package@userId" keys whose processes were
 * killed because their task was removed from recents (so that their death is reported with that
 * reason), the component last shown as resumed, and the render thread of a process.
 */
public final class ActivityManagerServiceInjector {
    private static final ActivityManagerServiceInjector sInstance = new ActivityManagerServiceInjector();
    private static final ArraySet<String> sRemovedTaskPkgs = new ArraySet<>();

    private String mPCBVisibleComponent;

    private ActivityManagerServiceInjector() {
    }

    public static ActivityManagerServiceInjector getInstance() {
        return sInstance;
    }

    /** Notes the component that became the resumed activity. */
    public void setPCBVisibility(String component) {
        mPCBVisibleComponent = component;
    }

    /** The render thread of process pid, 0 when there is no such process. */
    public static int getRenderThreadTid(ActivityManagerService ams, int pid) {
        synchronized (ams.mPidsSelfLocked) {
            ProcessRecord app = ams.mPidsSelfLocked.get(pid);
            return app == null ? 0 : app.getRenderThreadTid();
        }
    }

    /** Notes that the processes of pkgUserId ("package@userId") are killed as their task was removed. */
    public static void recordProcesskillbyRMTsk(String pkgUserId) {
        synchronized (sRemovedTaskPkgs) {
            sRemovedTaskPkgs.add(pkgUserId);
        }
    }

    /** True while pkgUserId's processes die because their task was removed. */
    public static boolean isRemoveTsk(String pkgUserId) {
        synchronized (sRemovedTaskPkgs) {
            return sRemovedTaskPkgs.contains(pkgUserId);
        }
    }

    /** Forgets pkgUserId once its last process is gone. */
    public static void removeTskPkg(String pkgUserId) {
        synchronized (sRemovedTaskPkgs) {
            sRemovedTaskPkgs.remove(pkgUserId);
        }
    }
}
