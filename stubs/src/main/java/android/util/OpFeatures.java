/*
 * Stand-in for the OEM framework's android.util.OpFeatures: the device's feature switches.
 * The device's feature ids are read from the system property "persist.sys.op.features"
 * (ids separated by commas), the product name from "ro.product.name".
 */
package android.util;

import android.os.SystemProperties;

public final class OpFeatures {
    /** The property that lists the device's feature ids. */
    public static final String PROPERTY = "persist.sys.op.features";

    private OpFeatures() {
    }

    /** True when every id given is one of the device's features. */
    public static boolean isSupport(int[] ids) {
        String[] set = SystemProperties.get(PROPERTY, "").split(",");
        for (int id : ids) {
            boolean found = false;
            for (String s : set) {
                if (s.trim().equals(Integer.toString(id))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    public static String getProductName() {
        return SystemProperties.get("ro.product.name", "");
    }
}
