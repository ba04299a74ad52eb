/*
 * Stand-in for Android 9's com.android.server.am.SafeActivityOptions (Android 15 has it in wm, where its
 * getOptions is package-private and takes the 15 supervisor): the caller's launch options of a start.
 */
package com.android.server.am;

import android.app.ActivityOptions;

public class SafeActivityOptions {
    private final ActivityOptions mOriginalOptions;

    public SafeActivityOptions(ActivityOptions options) {
        mOriginalOptions = options;
    }

    public ActivityOptions getOptions(ActivityStackSupervisor supervisor) {
        return mOriginalOptions;
    }
}
