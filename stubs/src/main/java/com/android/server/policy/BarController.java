/*
 * Stand-in for Android 9's com.android.server.policy.BarController (gone from Android 15): the state
 * of one system bar window (shown, hidden, shown for a while over an immersive app) and the bar's
 * visibility flags that follow from it.
 */
package com.android.server.policy;

import android.os.SystemClock;
import android.view.View;

import java.io.PrintWriter;

public class BarController {
    private static final int TRANSIENT_BAR_NONE = 0;
    private static final int TRANSIENT_BAR_SHOW_REQUESTED = 1;
    private static final int TRANSIENT_BAR_SHOWING = 2;
    private static final int TRANSIENT_BAR_HIDING = 3;
    private static final int TRANSLUCENT_ANIMATION_DELAY_MS = 1000;

    private final String mTag;
    private final int mTransientFlag;
    private final int mUnhideFlag;
    private final int mTranslucentFlag;
    private final int mTransparentFlag;
    private final int mTranslucentWmFlag;
    private SemWindowState mWin;
    private int mTransientBarState;
    private boolean mPendingShow;
    private long mLastTranslucent;

    public BarController(String tag, int transientFlag, int unhideFlag, int translucentFlag,
            int statusBarManagerId, int translucentWmFlag, int transparentFlag) {
        mTag = tag;
        mTransientFlag = transientFlag;
        mUnhideFlag = unhideFlag;
        mTranslucentFlag = translucentFlag;
        mTranslucentWmFlag = translucentWmFlag;
        mTransparentFlag = transparentFlag;
    }

    public void setWindow(SemWindowState win) {
        mWin = win;
    }

    public void showTransient() {
        if (mWin != null) {
            mTransientBarState = TRANSIENT_BAR_SHOW_REQUESTED;
        }
    }

    public boolean isTransientShowing() {
        return mTransientBarState == TRANSIENT_BAR_SHOWING;
    }

    public boolean isTransientShowRequested() {
        return mTransientBarState == TRANSIENT_BAR_SHOW_REQUESTED;
    }

    public boolean wasRecentlyTranslucent() {
        return SystemClock.uptimeMillis() - mLastTranslucent < TRANSLUCENT_ANIMATION_DELAY_MS;
    }

    /** The window's translucent flag carried into the visibility flags, unless the window's own say. */
    public int applyTranslucentFlagLw(SemWindowState win, int vis, int oldVis) {
        if (mWin != null) {
            if (win != null && (win.getAttrs().privateFlags & 0x200 /* PRIVATE_FLAG_INHERIT_TRANSLUCENT_DECOR */) == 0) {
                int fl = PolicyControl.getWindowFlags(win, null);
                vis = (fl & mTranslucentWmFlag) != 0 ? vis | mTranslucentFlag : vis & ~mTranslucentFlag;
                vis = (fl & 0x80000000 /* FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS */) != 0 ? vis | mTransparentFlag : vis & ~mTransparentFlag;
            } else {
                vis = (vis & ~mTranslucentFlag) | (oldVis & mTranslucentFlag);
                vis = (vis & ~mTransparentFlag) | (oldVis & mTransparentFlag);
            }
        }
        return vis;
    }

    /** Shows or hides the bar window; returns whether that changed anything. */
    public boolean setBarShowingLw(boolean show) {
        if (mWin == null) {
            return false;
        }
        if (show && mTransientBarState == TRANSIENT_BAR_HIDING) {
            mPendingShow = true;
            return false;
        }
        boolean wasVis = mWin.isVisibleLw();
        boolean change = show ? mWin.showLw(true) : mWin.hideLw(true);
        if (!show && isTransientShowing()) {
            mTransientBarState = TRANSIENT_BAR_HIDING;
        } else if (show && mTransientBarState == TRANSIENT_BAR_SHOW_REQUESTED) {
            mTransientBarState = TRANSIENT_BAR_SHOWING;
        }
        return change || wasVis != show;
    }

    /** A bar that hid after showing for a while is back to none; returns whether it hid. */
    public boolean checkHiddenLw() {
        if (mWin != null && !mWin.isVisibleLw() && mTransientBarState == TRANSIENT_BAR_HIDING) {
            mTransientBarState = TRANSIENT_BAR_NONE;
            if (mPendingShow) {
                setBarShowingLw(true);
                mPendingShow = false;
            }
            return true;
        }
        return false;
    }

    public boolean checkShowTransientBarLw() {
        return mWin != null && mTransientBarState != TRANSIENT_BAR_SHOWING;
    }

    /** The bar's flags for the new visibility: transient while showing over an immersive app. */
    public int updateVisibilityLw(boolean transientAllowed, int oldVis, int vis) {
        if (mWin == null) {
            return vis;
        }
        if (isTransientShowing() || isTransientShowRequested()) {
            if (transientAllowed) {
                vis |= mTransientFlag;
                if ((oldVis & mTransientFlag) == 0) {
                    vis |= mUnhideFlag;
                }
            } else {
                mTransientBarState = TRANSIENT_BAR_NONE;
            }
        }
        if ((vis & mTranslucentFlag) != 0 || (oldVis & mTranslucentFlag) != 0) {
            mLastTranslucent = SystemClock.uptimeMillis();
        }
        return vis;
    }

    /** The bar's flags as the status bar side last set them, kept for the bar's own state. */
    public int adjustSystemUiVisibilityLw(int oldVis, int vis) {
        if (mWin != null && mTransientBarState == TRANSIENT_BAR_SHOWING && (vis & mTransientFlag) == 0) {
            mTransientBarState = TRANSIENT_BAR_HIDING;
            setBarShowingLw(false);
        }
        return vis & ~View.SYSTEM_UI_FLAG_VISIBLE;
    }

    public void dump(PrintWriter pw, String prefix) {
        pw.println(prefix + mTag + ": win=" + mWin + " transientState=" + mTransientBarState);
    }
}
