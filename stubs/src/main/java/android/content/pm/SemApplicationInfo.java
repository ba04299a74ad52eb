/*
 * Stand-in for the OEM fields on android.content.pm.ApplicationInfo: apmWL (the users, as a
 * comma-separated list, in which the app permission monitor lets an "apm" app run) and space (the
 * app's container space id). The OEM package manager sets them from the package's declarations
 * (setApmWL/setSpace); this holds them per package.
 */
package android.content.pm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SemApplicationInfo {
    private static final Map<String, String> sApmWL = new ConcurrentHashMap<>();
    private static final Map<String, Integer> sSpace = new ConcurrentHashMap<>();

    private SemApplicationInfo() {
    }

    public static String apmWL(ApplicationInfo ai) {
        return ai.packageName == null ? null : sApmWL.get(ai.packageName);
    }

    public static void setApmWL(String packageName, String users) {
        if (users == null) {
            sApmWL.remove(packageName);
        } else {
            sApmWL.put(packageName, users);
        }
    }

    public static int space(ApplicationInfo ai) {
        Integer space = ai.packageName == null ? null : sSpace.get(ai.packageName);
        return space == null ? 0 : space;
    }

    public static void setSpace(String packageName, int space) {
        sSpace.put(packageName, space);
    }
}
