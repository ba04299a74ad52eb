/*
 * Implements IHwPackageManagerShellCommand: onCommand answers -1 for any command, while onHelp and
 * the constructor do nothing.
 */
package com.android.server.pm;

import java.io.PrintWriter;

public class HwPackageManagerShellCommand implements IHwPackageManagerShellCommand {
    protected HwPackageManagerShellCommand(PackageManagerShellCommand pmsc, PackageManagerService pms) {
    }

    public void onHelp(PrintWriter pw) {
    }

    public int onCommand(String cmd) {
        return -1;
    }
}
