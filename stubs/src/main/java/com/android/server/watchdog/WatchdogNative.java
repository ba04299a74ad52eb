/*
 * Stand-in for the JNI natives of WatchdogServiceImpl, which drive the hardware watchdog
 * /dev/watchdog. The device is not rebuilt: the node must exist under the root that program.root
 * names, and its timeout is kept here. The real node is never opened, so a
 * host's watchdog is never armed. A call fails (0 / false) when the node is missing.
 */
package com.android.server.watchdog;

import com.android.server.DeviceFiles;

public final class WatchdogNative {
    private static final String NODE = "/dev/watchdog";

    private static long timeout;

    private WatchdogNative() {
    }

    public static synchronized long initializeWatchdog(long seconds) {
        return setWatchdogTimeout(seconds);
    }

    public static synchronized boolean kickWatchdog() {
        return DeviceFiles.file(NODE).exists() && timeout != 0;
    }

    public static synchronized long getWatchdogTimeout() {
        return DeviceFiles.file(NODE).exists() ? timeout : 0;
    }

    public static synchronized long setWatchdogTimeout(long seconds) {
        if (!DeviceFiles.file(NODE).exists() || seconds <= 0) {
            return 0;
        }
        timeout = seconds;
        return timeout;
    }
}
