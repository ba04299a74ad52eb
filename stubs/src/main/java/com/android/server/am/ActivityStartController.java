/*
 * Stand-in for Android 9's com.android.server.am.ActivityStartController (absent from Android 15's am): hands
 * out the starters of an activity manager's Android 9 model.
 */
package com.android.server.am;

import android.content.Intent;

public class ActivityStartController {
    private final ActivityStackSupervisor mSupervisor;

    ActivityStartController(ActivityStackSupervisor supervisor) {
        mSupervisor = supervisor;
    }

    public ActivityStarter obtainStarter(Intent intent, String reason) {
        return new ActivityStarter(mSupervisor, intent, reason);
    }
}
