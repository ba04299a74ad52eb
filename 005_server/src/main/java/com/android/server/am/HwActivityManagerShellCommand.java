/*
 * Implements IHwActivityManagerShellCommand. handleOption answers false and onCommand answers -1
 * for any input, while the constructor, runStartActivity and onHelp do nothing.
 */
package com.android.server.am;

import android.app.ActivityOptions;

import java.io.PrintWriter;

public class HwActivityManagerShellCommand implements IHwActivityManagerShellCommand {
    public boolean handleOption(String opt) {
        return false;
    }

    protected HwActivityManagerShellCommand(ActivityManagerShellCommand amsCmd, ActivityManagerService amsService) {
    }

    public void runStartActivity(ActivityOptions options) {
    }

    public int onCommand(String cmd) {
        // Returns -1 for every command string, null included.
        return -1;
    }

    protected static void onHelp(PrintWriter pw) {
    }
}
