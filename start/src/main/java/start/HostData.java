package start;

import android.os.Environment;

import com.android.server.SystemServiceManager;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Android's data folder (Environment.getDataDirectory(), ANDROID_DATA on a device) below program.root
 * while the host's own services are made: they fix their folders then (SystemServiceManager.ensureSystemDir,
 * which later host services share, and Environment.getDataSystemDirectory), so battery stats, the process
 * start and exit stores and the app ops history keep their files below the root. The parts' own code maps
 * its device paths itself and sees the plain /data again once they are made.
 */
final class HostData {
    /** Makes a host service. */
    interface Make<T> {
        T make() throws ReflectiveOperationException;
    }

    private HostData() {
    }

    /** What make returns, made while Android's data folder is program.root + /data. */
    static synchronized <T> T belowRoot(Make<T> make) throws ReflectiveOperationException {
        Field data = Environment.class.getDeclaredField("DIR_ANDROID_DATA");
        data.setAccessible(true);
        Object device = data.get(null);
        data.set(null, new File(System.getProperty("program.root", "") + device));
        Field system = SystemServiceManager.class.getDeclaredField("sSystemDir"); // kept from its first use
        system.setAccessible(true);
        system.set(null, null);
        try {
            // the app ops history fixes its folder when its class is first used
            Class.forName("com.android.server.appop.HistoricalRegistry$Persistence", true, HostData.class.getClassLoader());
            return make.make();
        } finally {
            data.set(null, device);
        }
    }
}
