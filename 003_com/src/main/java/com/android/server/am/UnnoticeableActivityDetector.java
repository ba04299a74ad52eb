/*
 * Classifies small non-interactive overlay windows, and tracks uids whose activity launch has not
 * yet led to a visible window. launchAppByActivity records a uid as waiting, and appBecomeVisible
 * clears it. isUnnoticeable moves a uid that is still waiting into a second list and reports true.
 * The lists are plain ArrayLists that allow duplicates.
 */
package com.android.server.am;

import android.content.Context;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class UnnoticeableActivityDetector {
    private static UnnoticeableActivityDetector mInstance;

    private List<Integer> unnoticeableActivityUids = new ArrayList<Integer>();
    private List<Integer> waitingToVisibleUids = new ArrayList<Integer>();

    public static UnnoticeableActivityDetector getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UnnoticeableActivityDetector(context);
        }
        return mInstance;
    }

    private UnnoticeableActivityDetector(Context context) {
    }

    /**
     * True for an application overlay with NOT_FOCUSABLE or NOT_TOUCHABLE set, at least one side
     * of 5 or less, and both sides non-negative; a 1x1 overlay qualifies, but MATCH_PARENT (-1)
     * fails the non-negative check.
     */
    protected boolean isOnePixelWindow(WindowManager.LayoutParams attrs) {
        if (attrs.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                && ((attrs.flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) != 0)
                && (attrs.height <= 5 || attrs.width <= 5)
                && (attrs.height >= 0)
                && (attrs.width >= 0)) {
            OnePlusStartAppControl.log(attrs.toString());
            return true;
        }
        return false;
    }

    protected void launchAppByActivity(int uid) {
        waitingToVisibleUids.add(uid);// Remove from waitingToVisibleUids if the app become visible.
    }

    protected void appBecomeVisible(int uid) {
        // Boxing selects List.remove(Object), which removes one occurrence of the uid; remove(int)
        // would remove by index instead.
        waitingToVisibleUids.remove(new Integer(uid));
    }

    /**
     * Each true result adds the uid to unnoticeableActivityUids again and clears only one waiting
     * entry.
     */
    protected boolean isUnnoticeable(int uid) {
        if (waitingToVisibleUids.contains(uid)) {
            unnoticeableActivityUids.add(uid);// Add to unnoticeableActivityUids
            waitingToVisibleUids.remove(new Integer(uid));
            return true;
        }
        return false;
    }
}
