/*
 * Exposes shell commands that switch the display color mode. onCommand maps one of three command
 * names to a mode number, passes it to the service's setActiveModesId and echoes the result. Any
 * other name goes to the ShellCommand default handling, which serves "help" through onHelp.
 */
package com.ixlalor.android.server.display;

import android.content.Intent;
import android.os.ShellCommand;

import java.io.PrintWriter;

class OpColorDisplayShellCommand extends ShellCommand {
    private static final boolean DEBUG = true;
    private static final String TAG = "OpColorDisplayShellCommand";
    private static final int SRGB_MODE = 0;
    private static final int P3_MODE = 1;
    private static final int HDR_MODE = 2;
    private static final int NATIVE_MODE = 3;


    OpColorDisplayService mService;

    OpColorDisplayShellCommand(OpColorDisplayService service) {
        mService = service;

    }

    @Override
    public int onCommand(String cmd) {
        // A missing command name goes straight to the default handling, before the print writer is
        // fetched.
        if (cmd == null) {
            return handleDefaultCommands(cmd);
        }
        final PrintWriter pw = getOutPrintWriter();
        int mode;
        switch (cmd) {
            case "srgb-color-mode":
                mode = SRGB_MODE;
                break;
            case "p3-color-mode":
                mode = P3_MODE;
                break;
            case "hdr-color-mode":
                mode = HDR_MODE;
                break;
            // Unknown names, "help" among them, return the default handler's result, so
            // setActiveModesId is only reached for the three listed names.
            default:
                return handleDefaultCommands(cmd);
        }
        // For example, "p3-color-mode" passes 1, prints "p3-color-mode: active mode 1" and returns
        // 0 for success.
        mService.setActiveModesId(mode);
        pw.println(cmd + ": active mode " + mode);
        return 0;
    }

    @Override
    public void onHelp() {
        PrintWriter pw = getOutPrintWriter();
        pw.println("Color Display commands:");
        pw.println("  help");
        pw.println("    Print this help text.");
        pw.println("");
        pw.println("  srgb-color-mode");
        pw.println("    current color mode is sRGB");
        pw.println("  p3-color-mode");
        pw.println("    current color mode is dci-p3");
        pw.println("  hdr-color-mode");
        pw.println("    current color mode is hdr");
        pw.println("");
        Intent.printIntentArgsHelp(pw, "");
    }



}
