package start;

import android.os.IBinder;
import android.os.ServiceManager;

import com.android.server.LocalServices;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The host's ServiceManager as the tests play it: Robolectric's own ignores addService, so this one
 * keeps what the start adds and hands it to clients, falling back to Robolectric's system services.
 * Set for every test in robolectric.properties; FreshHost (a Robolectric plugin, listed in
 * META-INF/services) clears it, and LocalServices, before each test and sets program.root back to the run's.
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

    /** Each test starts with a fresh host: no binder or local services from an earlier boot. */
    public static class FreshHost implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            ADDED.clear();
            LocalServices.removeAllServicesForTest();
            // a test may point program.root elsewhere: the next one starts from the run's own root again
            String root = System.getProperty("program.root.run");
            if (root == null) {
                root = System.getProperty("program.root");
                if (root != null) {
                    System.setProperty("program.root.run", root);
                    // a run starts from an empty device, as on a clean checkout
                    if (root.contains("/target/") && new File(root).exists()) {
                        try (java.util.stream.Stream<Path> files = Files.walk(Path.of(root))) {
                            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            if (root != null) {
                System.setProperty("program.root", root);
            }
        }
    }
}
