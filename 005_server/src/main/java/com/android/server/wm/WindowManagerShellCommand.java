/*
 * A shell command handler that handles nothing: onCommand returns -1 for every command and onHelp
 * prints nothing.
 */
package com.android.server.wm;

import android.os.ShellCommand;

public class WindowManagerShellCommand extends ShellCommand {
    public WindowManagerShellCommand(WindowManagerService service) {
    }

    public int onCommand(String cmd) {
        return -1;
    }

    public void onHelp() {
    }
}
