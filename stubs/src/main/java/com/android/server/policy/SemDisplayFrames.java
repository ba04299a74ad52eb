/*
 * Stand-in for the Android 9 form of com.android.server.wm.DisplayFrames: the frames of one display
 * that the window policy lays windows out in (each a Rect the host fills before layout).
 */
package com.android.server.policy;

import android.graphics.Rect;
import android.view.DisplayCutout;

public class SemDisplayFrames {
    public final int mDisplayId;
    public int mRotation;
    public int mDisplayWidth;
    public int mDisplayHeight;
    public DisplayCutout mDisplayCutout;
    public final Rect mOverscan = new Rect();
    public final Rect mUnrestricted = new Rect();
    public final Rect mRestrictedOverscan = new Rect();
    public final Rect mRestricted = new Rect();
    public final Rect mSystem = new Rect();
    public final Rect mStable = new Rect();
    public final Rect mStableFullscreen = new Rect();
    public final Rect mCurrent = new Rect();
    public final Rect mContent = new Rect();
    public final Rect mVoiceContent = new Rect();
    public final Rect mDock = new Rect();

    public SemDisplayFrames(int displayId, int width, int height, int rotation) {
        mDisplayId = displayId;
        mDisplayWidth = width;
        mDisplayHeight = height;
        mRotation = rotation;
        onBeginLayout();
    }

    /** Every frame back to the whole display, as at the start of a layout pass. */
    public void onBeginLayout() {
        Rect all = new Rect(0, 0, mDisplayWidth, mDisplayHeight);
        for (Rect r : new Rect[] {mOverscan, mUnrestricted, mRestrictedOverscan, mRestricted, mSystem,
                mStable, mStableFullscreen, mCurrent, mContent, mVoiceContent, mDock}) {
            r.set(all);
        }
    }
}
