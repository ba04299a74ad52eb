/*
 * Stand-in for the Android 9 members of WindowManagerService that the activity manager's OEM side-screen code
 * calls and Android 15's lacks (or keeps package-private): deferring and continuing the surface layout (15:
 * its surface placer's deferLayout/continueLayout) and running a change in a surface transaction (15 has no
 * global transaction: the change runs under the window manager's lock).
 */
package com.android.server.wm;

public final class SemWindowManagerService {
    private SemWindowManagerService() {
    }

    public static void deferSurfaceLayout(WindowManagerService wms) {
        wms.mWindowPlacerLocked.deferLayout();
    }

    public static void continueSurfaceLayout(WindowManagerService wms) {
        wms.mWindowPlacerLocked.continueLayout(false);
    }

    public static void inSurfaceTransaction(WindowManagerService wms, Runnable exec) {
        synchronized (wms.mGlobalLock) {
            exec.run();
        }
    }
}
