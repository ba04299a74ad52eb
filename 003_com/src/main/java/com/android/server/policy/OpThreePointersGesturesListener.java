/*
 * Watches pointer events for three fingers that all move down by a set distance, then posts a
 * screenshot message to the given handler. Tracking starts when exactly three pointers are down
 * and records their start heights. Moves are compared against those heights, and up or cancel ends
 * tracking. setScreenShotEnable gates only the message, not the tracking.
 */
package com.android.server.policy;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManagerPolicyConstants;

/**
 * Recognises a three-finger swipe down on the screen and asks the gesture handler for a screenshot
 * (message OpGestureHandler.MSG_OEM_TAKE_SCREEN_SHOT), while screenshots by this gesture are enabled.
 */
public class OpThreePointersGesturesListener implements WindowManagerPolicyConstants.PointerEventListener {
    private static final int POINTERS = 3;

    private final Handler mHandler;
    private final float mSwipeDistance;
    private boolean mScreenShotEnable;
    private boolean mTracking;
    private final float[] mStartY = new float[POINTERS];

    public OpThreePointersGesturesListener(Context context, Handler handler) {
        mHandler = handler;
        // The swipe threshold is eight touch slops in pixels. For example, a slop of 24 px needs
        // 192 px per finger.
        mSwipeDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
    }

    public void setScreenShotEnable(boolean enable) {
        mScreenShotEnable = enable;
    }

    @Override
    public void onPointerEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Each pointer-down re-decides tracking. A fourth finger sets it false, and the
                // start heights stay from the last three-pointer down.
                mTracking = event.getPointerCount() == POINTERS;
                for (int i = 0; mTracking && i < POINTERS; i++) {
                    mStartY[i] = event.getY(i);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && event.getPointerCount() == POINTERS && movedDown(event)) {
                    // Cleared before sending, so one swipe posts at most one message. It is also
                    // cleared when screenshots are disabled.
                    mTracking = false;
                    if (mScreenShotEnable) {
                        mHandler.sendEmptyMessage(OpPhoneWindowManager.OpGestureHandler.MSG_OEM_TAKE_SCREEN_SHOT);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;
            default:
                break;
        }
    }

    private boolean movedDown(MotionEvent event) {
        for (int i = 0; i < POINTERS; i++) {
            // Every finger must reach the threshold. One finger short by any amount rejects the
            // whole move, and the next move is checked again.
            if (event.getY(i) - mStartY[i] < mSwipeDistance) {
                return false;
            }
        }
        return true;
    }
}
