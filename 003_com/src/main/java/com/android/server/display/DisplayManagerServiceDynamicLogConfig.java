package com.android.server.display;

import android.os.SystemProperties;

import java.io.PrintWriter;

/**
 * "dumpsys display log TAG 1|0": turns the verbose log of a display class on or off through its
 * log.tag property; TAG "all" covers every display class here.
 */
public final class DisplayManagerServiceDynamicLogConfig {
    private static final String[] TAGS = {
        "DisplayManagerService", "DisplayPowerController", "AutomaticBrightnessController",
        "OpBacklightManager", "OpProximityController",
    };

    private DisplayManagerServiceDynamicLogConfig() {
    }

    /** True when args were a "log" command (handled, or answered with help). */
    public static boolean dynamicallyConfigLogTag(PrintWriter pw, String[] args) {
        if (args.length < 1 || !"log".equals(args[0])) {
            return false;
        }
        if (args.length != 3) {
            pw.println("usage: dumpsys display log <all|" + String.join("|", TAGS) + "> <1|0>");
            return true;
        }
        String level = "1".equals(args[2]) ? "VERBOSE" : "";
        for (String tag : TAGS) {
            if ("all".equals(args[1]) || tag.equals(args[1])) {
                SystemProperties.set("log.tag." + tag, level);
                pw.println(tag + " log " + ("".equals(level) ? "off" : "on"));
            }
        }
        return true;
    }
}
