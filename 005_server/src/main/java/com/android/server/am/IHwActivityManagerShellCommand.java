/*
 * Shell command hooks: an option check, a command handler that returns an int, and an
 * activity-start hook.
 */
package com.android.server.am;

import android.app.ActivityOptions;

public interface IHwActivityManagerShellCommand {
    boolean handleOption(String opt);

    int onCommand(String cmd);

    void runStartActivity(ActivityOptions activityOptions);
}
