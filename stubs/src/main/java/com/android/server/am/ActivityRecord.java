/*
 * Stand-in for com.android.server.am.ActivityRecord, the activity record of Android 9's activity
 * manager. Android 15 moved it to com.android.server.wm, package-private; hooks written against
 * Android 9 take it as a parameter. Only the members the project's code uses are here.
 */
package com.android.server.am;

import android.content.pm.ActivityInfo;

public class ActivityRecord {
    public ActivityInfo info;
}
