/*
 * Declares the calls the window policy host makes into the OEM phone window policy. They cover
 * setup (init with the context and window manager callbacks, then systemReady), key interception
 * before queueing and before dispatching, and the screen, wake and sleep lifecycle per display or
 * display group. They also cover keyguard state, rotation and focus changes, screenshot and
 * long-screenshot triggers, gesture navigation queries, lock task mode and shutdown state.
 * OpPhoneWindowManagerInjector hands out the registered implementation.
 */
package com.android.server.policy;

import android.content.Context;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.view.KeyEvent;

/** The OEM phone window policy as the registry hands it out. */
public interface IOpPhoneWindowManager {
    void notifyLockTaskMode(boolean enabled);
    void init(Context context, WindowManagerPolicy.WindowManagerFuncs windowManagerFuncs);
    void systemReady();
    /**
     * Same shape as WindowManagerPolicy.interceptKeyBeforeQueueing: the event and its policy flags
     * in, int action flags out.
     */
    int interceptKeyBeforeQueueing(KeyEvent event, int policyFlags);
    /**
     * Takes the target window's token and returns a long, like the platform's
     * interceptKeyBeforeDispatching.
     */
    long interceptKeyBeforeDispatching(IBinder win, KeyEvent event, int policyFlags);
    void postScreenshotRunnable();
    boolean oemIsActionPassToUser();
    void setCurrentRotation(int rotation);
    void onProposedRotationChanged(int rotation);
    void onDefaultDisplayFocusChangedLw(WindowManagerPolicy.WindowState newFocus);
    void screenTurnedOff(int displayId, boolean isSwappingDisplay);
    void screenTurningOn(int displayId, WindowManagerPolicy.ScreenOnListener screenOnListener);
    void startedWakingUp(int displayGroupId, int why);
    void onKeyguardDone();
    void onKeyguardOccludedChangedLw(boolean occluded);
    void finishedGoingToSleep(int displayGroupId, int why);
    void finishedWakingUp(int displayGroupId, int why);
    VibrationEffect getVibrationEffect(int effectId);
    void onLongshotStart();
    void takeOPScreenshot(int type, int reason);
    void stopLongshotConnection();
    boolean isGestureButtonEnabled();
    boolean isGestureSideEnabled();
    boolean isGestureButtonWithoutHideBarEnabled();
    void setGestureButtonBlock(boolean block);
    boolean getGestureButtonBlockStatus();
    boolean isGestureButtonRegion(int x, int y);
    boolean shouldSkipLockTaskMode();
    boolean isShuttingDown();
    void forceShuttingDownPortait();
    void takeOPLongshotVoice(boolean isLongshot);
}
