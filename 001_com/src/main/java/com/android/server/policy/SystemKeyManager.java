/*
 * Records, per key code, which components asked to receive system keys, and which components asked
 * for meta keys, then answers whether a given component or the current top activity is among them.
 * updateTopActivity sets the component that the one-argument queries check, so they return false
 * until it has been called with a non-null value. Every method synchronizes on the instance, so
 * requests, lookups and top-activity changes never interleave. The focused window title is only
 * stored and printed by dump.
 */
package com.android.server.policy;

import android.content.ComponentName;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The system keys (home, recents ...) and meta keys that apps asked to receive themselves: a key is
 * delivered to an app only while that app's activity is on top.
 */
final class SystemKeyManager {
    /**
     * Key code to requesting components; sets are created on first use, even by a disable call,
     * and never removed, so emptied sets remain and show up in dump.
     */
    private final Map<Integer, Set<ComponentName>> mSystemKeyRequests = new HashMap<>();
    private final Set<ComponentName> mMetaKeyRequests = new HashSet<>();
    private ComponentName mTopActivity;
    private String mFocusedWindow;

    /**
     * Both arguments are ignored.
     */
    SystemKeyManager(WindowManagerPolicy policy, SamsungPhoneWindowManager samsungPolicy) {
    }

    /** Returns whether the request changed anything. */
    synchronized boolean requestSystemKeyEvent(int keyCode, ComponentName componentName, boolean enable) {
        // add returns false for a duplicate enable and remove returns false for an absent
        // component, e.g. enabling the same component twice yields true then false.
        Set<ComponentName> requests = mSystemKeyRequests.computeIfAbsent(keyCode, k -> new HashSet<>());
        return enable ? requests.add(componentName) : requests.remove(componentName);
    }

    /** Whether the activity on top asked for the key. */
    synchronized boolean isSystemKeyEventRequested(int keyCode) {
        return isSystemKeyEventRequested(keyCode, mTopActivity);
    }

    synchronized boolean isSystemKeyEventRequested(int keyCode, ComponentName componentName) {
        Set<ComponentName> requests = mSystemKeyRequests.get(keyCode);
        // A null component, such as no top activity yet, or a key nobody requested gives false.
        return componentName != null && requests != null && requests.contains(componentName);
    }

    /**
     * Unlike requestSystemKeyEvent this reports no change, and a duplicate enable or absent
     * disable is simply a no-op.
     */
    synchronized void requestMetaKeyEvent(ComponentName componentName, boolean enable) {
        if (enable) {
            mMetaKeyRequests.add(componentName);
        } else {
            mMetaKeyRequests.remove(componentName);
        }
    }

    synchronized boolean isMetaKeyEventRequested() {
        return isMetaKeyEventRequested(mTopActivity);
    }

    synchronized boolean isMetaKeyEventRequested(ComponentName componentName) {
        return componentName != null && mMetaKeyRequests.contains(componentName);
    }

    synchronized void updateTopActivity(ComponentName componentName) {
        mTopActivity = componentName;
    }

    synchronized ComponentName getCurrentTopActivity() {
        return mTopActivity;
    }

    synchronized void updateFocusedWindow(String title) {
        mFocusedWindow = title;
    }

    synchronized void dump(String prefix, PrintWriter pw) {
        pw.println(prefix + "SystemKeyManager: top=" + mTopActivity + " focus=" + mFocusedWindow);
        pw.println(prefix + "  system keys=" + mSystemKeyRequests + " meta keys=" + mMetaKeyRequests);
    }
}
