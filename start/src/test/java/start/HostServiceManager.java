package start;

import android.os.IBinder;
import android.os.ServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The host's ServiceManager as the tests play it: Robolectric's own ignores addService, so this one
 * keeps what the start adds and hands it to clients, falling back to Robolectric's system services.
 * Set for every test in robolectric.properties.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class HostServiceManager extends ShadowServiceManager {
    private static final Map<String, IBinder> ADDED = new ConcurrentHashMap<>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        ADDED.put(name, service);
    }

    @Implementation
    protected static void addService(String name, IBinder service, boolean allowIsolated) {
        ADDED.put(name, service);
    }

    @Implementation
    protected static void addService(String name, IBinder service, boolean allowIsolated, int dumpPriority) {
        ADDED.put(name, service);
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder service = ADDED.get(name);
        return service != null ? service : ShadowServiceManager.getService(name);
    }

    @Implementation
    protected static IBinder checkService(String name) {
        IBinder service = ADDED.get(name);
        return service != null ? service : ShadowServiceManager.checkService(name);
    }

    @Resetter
    public static void reset() {
        ADDED.clear();
        ShadowServiceManager.reset();
    }
}
