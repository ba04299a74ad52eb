package com.ixlalor.android.server;

/** Device files of part 003 as the program reads them. */
public final class DevicePaths {
    private DevicePaths() {
    }

    /** A device path below the program's root (JVM property program.root, empty on a device). */
    public static String onDevice(String path) {
        return System.getProperty("program.root", "") + path;
    }
}
