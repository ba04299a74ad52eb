/*
 * Stand-in for the OEM member PackageManager.semGetSystemFeatureLevel(name): the version of a system
 * feature that the device declares, -1 when it has none.
 */
package android.content.pm;

public final class SemPackageManager {
    private SemPackageManager() {
    }

    public static int semGetSystemFeatureLevel(PackageManager pm, String name) {
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo f : features) {
                if (name.equals(f.name)) {
                    return f.version;
                }
            }
        }
        return -1;
    }
}
