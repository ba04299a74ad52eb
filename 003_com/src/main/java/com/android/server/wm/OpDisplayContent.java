/*
 * Adds per-display helpers around a DisplayContent: creating surface builders for a covered
 * overlay, tracking previously focused activities, tagging the focused activity as a notification
 * draft reply, and recording launch source bounds on the home task. init must be called before any
 * other method, since every method reads the stored window manager and display content. The
 * previous-focus fields are static, so all displays share them, and the last display to change
 * focus wins.
 */
package com.android.server.wm;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Debug;
import android.util.Slog;
import android.view.Display;
import android.view.SurfaceControl;
import android.view.SurfaceSession;

public class OpDisplayContent implements IOpDisplayContent {

    private static final String TAG = "OpDisplayContent";
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    /**
     * Last focused activity replaced by another non-null activity; left unchanged when focus moves
     * to null.
     */
    private static ActivityRecord mPrevFocusedApp = null;
    private static ActivityRecord mPrevFocusedNonNullApp = null;

    private WindowManagerService mWindowManager;
    private Display mDisplay;
    private int mDisplayId;
    private DisplayContent mDisplayContent;

    // Covered surface
    private SurfaceSession mSession = new SurfaceSession();
    /**
     * Released by removeImmediately when it has been set.
     */
    private SurfaceControl mCoveredLayer = null;

    @Override
    public void init(WindowManagerService wms, Display display,
                                           DisplayContent displayContent) {
        Slog.v(TAG, "init");
        mWindowManager = wms;
        mDisplay = display;
        mDisplayId = display.getDisplayId();
        mDisplayContent = displayContent;
    }

    /**
     * Builders parent to the display's overlay layer, so the surfaces draw above ordinary window
     * content.
     */
    public SurfaceControl.Builder makeCovered() {
        return mWindowManager.makeSurfaceBuilder(mSession)
            .setParent(mDisplayContent.getOverlayLayer());
    }

    /**
     * Returns 8 when the focused activity is tagged as a notification draft reply, and -1
     * otherwise (also when nothing is focused).
     */
    public int handleAppTransitionReady() {
        if (mDisplayContent.mFocusedApp != null
            && ActivityRecordExt.of(mDisplayContent.mFocusedApp).mIsNotificationRemoteInputeDraft) {
            // transition used for a notification draft reply
            return 8;
        } else {
            return -1;
        }
    }

    /**
     * Reads mFocusedApp as the outgoing focus, so it only records the right activity when called
     * before DisplayContent replaces that field.
     */
    public void setFocusedApp(ActivityRecord newFocus){
        if (DEBUG)
            Slog.v(TAG, "setFocusedApp(): newFocus=" + newFocus + Debug.getCallers(5));

        // Example: with A focused, moving to B sets both fields to A; moving to null sets only
        // mPrevFocusedNonNullApp to A.
        if ( mDisplayContent.mFocusedApp != null && newFocus != null ) {
            mPrevFocusedApp = mDisplayContent.mFocusedApp;
        }
        if ( mDisplayContent.mFocusedApp != null ) {
            mPrevFocusedNonNullApp = mDisplayContent.mFocusedApp;
        }
    }

    public static ActivityRecord getPrevFocusedApp() {
        return mPrevFocusedApp;
    }

    public static ActivityRecord getPrevFocusedNonNullApp() {
        return mPrevFocusedNonNullApp;
    }

    /**
     * Stores the intent's source bounds on the default area's home root task. Nothing is stored
     * when the intent, its bounds or the home task is null, so earlier bounds are kept.
     */
    public void setSourceBoundFromIntent(Intent intent) {
        if (intent == null) {
            if (DEBUG)
                Slog.v(TAG, "setSourceBoundFromIntent(): intent=null");
            return;
        }
        Rect sourceBound = intent.getSourceBounds();

        if (mDisplayContent.getDefaultTaskDisplayArea().getRootHomeTask() != null && sourceBound != null) {
            TaskExt.of(mDisplayContent.getDefaultTaskDisplayArea().getRootHomeTask()).mSourceBoundFromIntent = sourceBound;
        }
        if (DEBUG)
            Slog.v(TAG, "setSourceBoundFromIntent(): HomeStack="
                + mDisplayContent.getDefaultTaskDisplayArea().getRootHomeTask() + ", sourceBound=" + sourceBound);
        return;
    }

    /**
     * The tag lives on the focused activity's extension, so a later focus change leaves it behind
     * on that activity. With no focused activity, the call only logs.
     */
    public void setBooleanNotificationRemoteInputeDraft(boolean value) {
        if (mDisplayContent.mFocusedApp != null) {
            ActivityRecordExt.of(mDisplayContent.mFocusedApp).mIsNotificationRemoteInputeDraft = value;
            if (DEBUG)
                Slog.v(TAG,
                    "setBooleanNotificationRemoteInputeDraft(): mFocusedApp="
                        + mDisplayContent.mFocusedApp
                        +", mIsNotificationRemoteInputeDraft = " + value);
        } else {
            if (DEBUG)
                Slog.v(TAG, "setBooleanNotificationRemoteInputeDraft(): mFocusedApp=null");
        }
    }

    /**
     * No-op when no covered layer exists; the field is not cleared after release.
     */
    public void removeImmediately() {
        if (mCoveredLayer != null) {
            if (DEBUG)
                Slog.v(TAG, "removeImmediately(): mCoveredLayer released");
            mCoveredLayer.release();
        }
    }
}
