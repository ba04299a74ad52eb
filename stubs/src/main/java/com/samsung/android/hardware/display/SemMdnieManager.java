package com.samsung.android.hardware.display;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the OEM framework's mDNIe (display colour engine) manager, got as
 * context.getSystemService("mDNIe"): it writes the engine's sysfs nodes under
 * /sys/class/mdnie/mdnie (below the program.root property), as the mDNIe service does on a device.
 * Each setter returns false when the node cannot be written.
 */
public class SemMdnieManager {
    static final String MDNIE_DIR = "/sys/class/mdnie/mdnie/";

    private static boolean write(String node, String value) {
        try (FileWriter out = new FileWriter(System.getProperty("program.root", "") + MDNIE_DIR + node)) {
            out.write(value);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The content scenario (0 UI, 1 video, 8 browser, 9 ebook ...). */
    public boolean setContentMode(int mode) {
        return write("scenario", Integer.toString(mode));
    }

    public boolean setmDNIeScreenCurtain(boolean enabled) {
        return write("accessibility", enabled ? "3" : "0");
    }

    public boolean setmDNIeNegative(boolean enabled) {
        return write("accessibility", enabled ? "1" : "0");
    }

    /** Accessibility mode (e.g. 4 greyscale, 5 colour adjustment) on or off. */
    public boolean setmDNIeAccessibilityMode(int mode, boolean enabled) {
        return write("accessibility", enabled ? Integer.toString(mode) : "0");
    }

    /** Colour blind correction with its nine coefficients. */
    public boolean setmDNIeColorBlind(boolean enabled, int[] result) {
        StringBuilder sb = new StringBuilder(enabled ? "1" : "0");
        if (enabled && result != null) {
            for (int v : result) {
                sb.append(' ').append(v);
            }
        }
        return write("color_blind", sb.toString());
    }
}
