/*
 * Stand-in for the OEM framework's android.util.OpFeatures: the device's feature switches.
 * The device's feature ids are read from the system property "persist.sys.op.features"
 * (ids separated by commas, "-" for none); when it is unset the device's own list DEVICE_FEATURES
 * holds, so every class that reads a feature at class load sees the same device. The product
 * name comes from "ro.product.name".
 *
 * DEVICE_FEATURES is a China (Hydrogen OS) device: feature 0 (China build) on, 1 (global build)
 * off; the Iris chip (292) rather than the soft Iris (293); not a T-Mobile device (73 off). All
 * other ids the OEM server code asks for are on.
 */
package android.util;

import android.os.SystemProperties;

public final class OpFeatures {
    /** The property that lists the device's feature ids. */
    public static final String PROPERTY = "persist.sys.op.features";

    /** The features of the device when the property is unset. */
    public static final String DEVICE_FEATURES =
            "0,4,7,9,10,11,12,14,15,16,17,19,20,21,22,24,25,26,31,32,36,39,49," +
            "50,60,62,67,69,75,76,77,78,80,81,82,93,95,96,97,103,105,108,111,117," +
            "127,128,130,131,132,133,134,135,136,137,138,150,154,155,156,157,158,159," +
            "160,161,171,172,173,174,176,182,183,186,191,192,203,219,222,229,234,235," +
            "236,237,238,239,240,244,247,257,258,259,264,267,269,274,275,278,280,281," +
            "282,288,292,295,301,309,320";

    private OpFeatures() {
    }

    /** True when every id given is one of the device's features. */
    public static boolean isSupport(int[] ids) {
        String[] set = SystemProperties.get(PROPERTY, DEVICE_FEATURES).split(",");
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
