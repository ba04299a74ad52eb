/*
 * Stand-in for the OEM calls that the system server makes on an app's IApplicationThread:
 * dispatchBlockedProviderAuthes (the provider authorities the app may not start) and
 * dispatchForceDarkConfig (the app's force-dark settings as JSON). The app side is not rebuilt:
 * the last value handed to each app thread is kept, for the app (or a test) to read.
 */
package android.app;

import android.os.IBinder;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class IApplicationThreadExt {
    private static final Map<IBinder, List<String>> sBlockedAuthes = new WeakHashMap<>();
    private static final Map<IBinder, String> sForceDarkConfigs = new WeakHashMap<>();

    private IApplicationThreadExt() {
    }

    public static void dispatchBlockedProviderAuthes(IApplicationThread thread, List<String> authes) {
        synchronized (sBlockedAuthes) {
            sBlockedAuthes.put(thread.asBinder(), authes);
        }
    }

    public static List<String> getBlockedProviderAuthes(IApplicationThread thread) {
        synchronized (sBlockedAuthes) {
            return sBlockedAuthes.get(thread.asBinder());
        }
    }

    public static void dispatchForceDarkConfig(IApplicationThread thread, String config) {
        synchronized (sForceDarkConfigs) {
            sForceDarkConfigs.put(thread.asBinder(), config);
        }
    }

    public static String getForceDarkConfig(IApplicationThread thread) {
        synchronized (sForceDarkConfigs) {
            return sForceDarkConfigs.get(thread.asBinder());
        }
    }
}
