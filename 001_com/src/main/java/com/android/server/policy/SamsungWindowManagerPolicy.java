/*
 * Declares two contracts with no behaviour of their own. The outer interface lists the policy
 * hooks an implementation must supply. The nested one lists what the window manager side exposes
 * back to that policy. Every method here is abstract, so call order and shared state come from
 * implementations.
 */
package com.android.server.policy;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;

import com.samsung.android.cover.CoverState;

import java.util.ArrayList;

/**
 * The OEM window policy that the OEM PhoneWindowManager plugs in (setSamsungPolicy) and calls for
 * the OEM parts of key handling, covers, system bars and navigation-bar hiding.
 */
public interface SamsungWindowManagerPolicy {
    /** What the OEM window manager service offers the OEM policy. */
    interface SamsungWindowManagerFuncs {
        int getFocusedTaskIdLw();

        /**
         * This returns void, so any result reaches the caller only through the list and the two
         * rects it passes in. The caller therefore allocates them beforehand.
         */
        void getFocusedWindowInfoForScreenshotLw(ArrayList<Integer> outFloatingWindowInfo, Rect outStatusBar, Rect outSafeInset);

        int getPenState();

        boolean hasOneHandOpSpec();

        boolean isVSVisible();

        void notifyInitialDisplaySizeForAspectRatio(int width, int height, int initHeight, int navigationBarHeight);

        void reconfigureDisplay(int displayId);
    }

    void init();

    boolean ignorePowerKeyInEncrypting();

    boolean isAodVisibleWithDozeMode();

    boolean isCoverOpen();

    boolean isForceHideByViewCover();

    boolean isMetaKeyEventRequested(ComponentName name);

    boolean isNavBarHideSettingEnabled();

    boolean isNavigationBarVisibleLw();

    boolean isReducedAnimationEnabled();

    boolean isScreenCaptureEnabled(boolean showMsg);

    boolean isSystemKeyEventRequested(int keyCode, ComponentName name);

    boolean notifyBeforeQuickAccess(int keycode, float x, float y);

    boolean requestSystemKeyEvent(int keyCode, ComponentName componentName, boolean enable);

    boolean setCoverSwitchState(CoverState state);

    int getNavBarHidePolicy(String packageName, int uiFlag);

    int getRotationLockOrientation();

    /**
     * This is also void, so a computed size can come back only by changing one of the two Rect
     * arguments.
     */
    void computeConventionalModeBarSize(Rect outNavigationBarFrame, Rect barFrame);

    void keyguardGoingAwayWithWakeAndUnlock();

    void notifyMobileKeyboardCoverChanged(boolean persist, boolean isDisabled);

    void notifyPenSwitchChanged(long whenNanos, boolean inserted);

    void requestMetaKeyEvent(ComponentName componentName, boolean enable);

    void requestTransientBars(boolean statusBar, boolean navBar);

    void restartOneHandOpService();

    void setDeadzoneHole(Bundle args);

    void setNavBarHidePolicy(String pkg, int id, boolean bNeedHide);

    void setPendingIntentAfterUnlock(PendingIntent pendingIntent, Intent extrasIntent);

    /**
     * The five counts and the string arrive in one call, so an implementation sees all six values
     * together.
     */
    void setSafeModeReason(int disabledClicks, int disabledSearches, int disabledCalls,
            int disabledTrackballClicks, int disabledVolumeKeys, String data);

    void updateTopActivity(ComponentName componentName);

    void updateTspInputMethodPolicy(SemWindowState win, boolean force);

    void updateTspWindowPolicy(SemWindowState win);
}
