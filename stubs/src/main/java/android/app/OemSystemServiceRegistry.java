/*
 * Stand-in for the OEM framework's own entries in SystemServiceRegistry: Android 15's registry has
 * no OEM managers ("persona", "enterprise_policy_new" ...), so the program's start registers the
 * managers it hands out here, and context.getSystemService(name) finds them as on the OEM's device.
 */
package android.app;

import java.lang.reflect.Method;

public final class OemSystemServiceRegistry {
    private OemSystemServiceRegistry() {
    }

    public static <T> void register(String name, Class<T> type, T manager) {
        try {
            Method register = SystemServiceRegistry.class.getDeclaredMethod("registerService",
                    String.class, Class.class, SystemServiceRegistry.ServiceFetcher.class);
            register.setAccessible(true);
            register.invoke(null, name, type, new SystemServiceRegistry.StaticServiceFetcher<T>() {
                @Override
                public T createService() {
                    return manager;
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot register " + name, e);
        }
    }
}
