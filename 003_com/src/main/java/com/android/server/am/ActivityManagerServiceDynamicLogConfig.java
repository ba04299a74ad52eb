package com.android.server.am;

import android.os.SystemProperties;

import java.io.PrintWriter;

/**
 * "dumpsys activity log TAG 1|0" (args from opti on): turns the verbose log of a activity manager class on
 * or off through its log.tag property; TAG "all" covers every class here.
 */
public final class ActivityManagerServiceDynamicLogConfig {
    private static final String[] TAGS = {
        "ActivityManager", "ActivityTaskManager", "OPBF", "AppRecordManager", "OnePlusStartAppControl", "OnePlusMemoryTracker", "OPBroadcast", "BGC",
    };

    private ActivityManagerServiceDynamicLogConfig() {
    }

    public static void dynamicallyConfigLogTag(PrintWriter pw, String[] args, int opti) {
        if (args.length - opti != 3) {
            pw.println("usage: dumpsys activity log <all|" + String.join("|", TAGS) + "> <1|0>");
            return;
        }
        String level = "1".equals(args[opti + 2]) ? "VERBOSE" : "";
        for (String tag : TAGS) {
            if ("all".equals(args[opti + 1]) || tag.equals(args[opti + 1])) {
                SystemProperties.set("log.tag." + tag, level);
                pw.println(tag + " log " + ("".equals(level) ? "off" : "on"));
            }
        }
    }
}
