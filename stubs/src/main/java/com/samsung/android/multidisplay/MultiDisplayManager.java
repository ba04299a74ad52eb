/*
 * Stand-in for the OEM framework's com.samsung.android.multidisplay.MultiDisplayManager (client of
 * the OEM multi-display service, not rebuilt here): whether Home should open on the sub display, and
 * the request to bring back the last non-resizable task; it holds those as the service set them.
 */
package com.samsung.android.multidisplay;

public class MultiDisplayManager {
    private static final MultiDisplayManager sInstance = new MultiDisplayManager();
    private volatile boolean mGoHomeInSubDisplay;
    private volatile int mRestoreRequests;

    public static MultiDisplayManager getInstance() {
        return sInstance;
    }

    public boolean shouldGoHomeInSubDisplay() {
        return mGoHomeInSubDisplay;
    }

    public void setGoHomeInSubDisplay(boolean goHome) {
        mGoHomeInSubDisplay = goHome;
    }

    public void restoreLastNonResizableTopTaskIfNeeded() {
        mRestoreRequests++;
    }

    public int getRestoreRequests() {
        return mRestoreRequests;
    }
}
