/*
 * Stand-in for the OEM "UI first" scheduler helper: marks threads for the kernel's UX scheduling by
 * writing its proc nodes: files below the root that the system property program.root names (unset
 * on the device).
 */
package com.ixlalor.uifirst;

import android.os.SystemProperties;
import android.util.Slog;

import java.io.FileWriter;
import java.io.IOException;

public final class UIFirstUtils {
    private static final String TAG = "UIFirstUtils";
    private static final UIFirstUtils sInstance = new UIFirstUtils();

    /** Whether the kernel schedules UX threads first. */
    public static final boolean IS_SUPPORT_UIFIRST =
            SystemProperties.getBoolean("persist.sys.uifirst.enable", false);

    private UIFirstUtils() {
    }

    public static UIFirstUtils getUIFirstUtil() {
        return sInstance;
    }

    /** Writes val to the proc node at path; false when it cannot be written. */
    public static boolean writeProcNode(String path, String val) {
        try (FileWriter writer = new FileWriter(System.getProperty("program.root", "") + path)) {
            writer.write(val);
            return true;
        } catch (IOException e) {
            Slog.w(TAG, "write " + path + " failed: " + e.getMessage());
            return false;
        }
    }

    /** Marks ("1") or unmarks ("0") thread tid of process pid as a UX thread. */
    public static void setUxThread(int pid, int tid, String val) {
        writeProcNode("/proc/" + pid + "/task/" + tid + "/static_ux", val);
    }

    /** Marks ("1") or unmarks ("0") thread tid of process pid as a special UX thread. */
    public static void setSpecialUxThread(int pid, int tid, String val) {
        writeProcNode("/proc/" + pid + "/task/" + tid + "/special_ux", val);
    }

    /** Keeps the UX marks of process pid until released. */
    public static void applyUxThreadLock(int pid) {
        writeProcNode("/proc/" + pid + "/ux_lock", "1");
    }

    public static void releaseUxThreadLock(int pid) {
        writeProcNode("/proc/" + pid + "/ux_lock", "0");
    }
}
