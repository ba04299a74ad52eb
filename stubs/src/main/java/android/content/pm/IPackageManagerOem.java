/*
 * Stand-in for the OEM members of IPackageManager (getInstalledMap/setInstalledMap) that Android 15's
 * package manager lacks: the OEM's list of third-party apps the machine shows, package name -> types.
 */
package android.content.pm;

import java.util.HashMap;
import java.util.Map;

public final class IPackageManagerOem {
    private static final Map<String, String> INSTALLED = new HashMap<>();

    private IPackageManagerOem() {
    }

    public static synchronized Map<String, String> getInstalledMap(IPackageManager pm) {
        return new HashMap<>(INSTALLED);
    }

    public static synchronized void setInstalledMap(IPackageManager pm, Map<String, String> map) {
        INSTALLED.clear();
        INSTALLED.putAll(map);
    }
}
