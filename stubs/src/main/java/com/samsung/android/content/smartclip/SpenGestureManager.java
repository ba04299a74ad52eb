/*
 * Stand-in for the OEM framework's com.samsung.android.content.smartclip.SpenGestureManager (the
 * S Pen gesture service client; the service is not rebuilt here): it holds whether the pen is in.
 */
package com.samsung.android.content.smartclip;

public class SpenGestureManager {
    private volatile boolean mInserted = true;

    public void setSpenInsertionState(boolean inserted) {
        mInserted = inserted;
    }

    public boolean isSpenInserted() {
        return mInserted;
    }
}
