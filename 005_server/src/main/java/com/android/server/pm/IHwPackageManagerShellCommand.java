/*
 * A command handler that returns an int result, plus a help writer.
 */
package com.android.server.pm;

import java.io.PrintWriter;

public interface IHwPackageManagerShellCommand {
    int onCommand(String cmd);

    void onHelp(PrintWriter printWriter);
}
