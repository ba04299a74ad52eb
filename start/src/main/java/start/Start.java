package start;

import android.app.OemSystemServiceRegistry;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.UserHandle;

import com.android.server.LocalServices;
import com.android.server.SystemService;
import com.android.server.SystemServiceManager;
import com.android.server.utils.TimingsTraceAndSlog;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: creates each part's classes the way system_server would (constructors with a
 * Context, SystemServiceManager.startService, ServiceManager/LocalServices registration) and runs the
 * boot phases.
 */
public final class Start {
    /** One part of the program as the start joins it. */
    public interface Part {
        /** Creates the part's classes and registers them. */
        void start(Context context, SystemServiceManager ssm);

        /** Runs after SystemServiceManager has passed the phase to its SystemServices. */
        default void onBootPhase(int phase) {
        }
    }

    static final int[] PHASES = {
        SystemService.PHASE_WAIT_FOR_DEFAULT_DISPLAY,
        SystemService.PHASE_LOCK_SETTINGS_READY,
        SystemService.PHASE_SYSTEM_SERVICES_READY,
        SystemService.PHASE_ACTIVITY_MANAGER_READY,
        SystemService.PHASE_THIRD_PARTY_APPS_CAN_START,
        SystemService.PHASE_BOOT_COMPLETED,
    };

    /** What came up, in start order: "binder|local|manager|system <name>". */
    public static final List<String> UP = new ArrayList<>();

    private Start() {
    }

    /** Adds a binder service under the name its clients look it up by. */
    public static void addService(String name, IBinder service) {
        ServiceManager.addService(name, service);
        UP.add("binder " + name);
    }

    /** Adds a local (in-process) service; a host piece that the boot published (HostSystem) stays, not a copy. */
    public static <T> void addLocal(Class<T> type, T service) {
        if (HostSystem.published(type)) {
            return;
        }
        LocalServices.addService(type, service);
        UP.add("local " + type.getName());
    }

    /**
     * Makes context.getSystemService(name) hand out an OEM manager, as the OEM framework's
     * SystemServiceRegistry would.
     */
    @SuppressWarnings("unchecked")
    public static <T> void addManager(String name, T manager) {
        OemSystemServiceRegistry.register(name, (Class<T>) manager.getClass(), manager);
        UP.add("manager " + name);
    }

    /** Starts a SystemService and notes it. */
    public static <T extends SystemService> T startService(SystemServiceManager ssm, Class<T> type) {
        T service = ssm.startService(type);
        UP.add("system " + type.getName());
        return service;
    }

    /** Every part's joiner, in start order; named, so that each joiner compiles on its own. */
    static final String[] PARTS = {
        "Part005", "Part006", "Part008", "Part010",
        "Part001Enterprise", "Part001Core", "Part001Ui", "Part001Vendor",
        "Part003Rest", "Part003Amwm", "Part004", "Part009",
    };

    static Part[] parts() {
        Part[] parts = new Part[PARTS.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                parts[i] = (Part) Class.forName("start." + PARTS[i]).getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("a part's joiner is missing", e);
        }
        return parts;
    }

    /** Boots the program: every part, then the boot phases. */
    public static SystemServiceManager boot(Context context) {
        return boot(context, parts());
    }

    /** Boots the given parts (after the host's pieces that they call, HostSystem), then the boot phases. */
    public static SystemServiceManager boot(Context context, Part... parts) {
        UP.clear();
        SystemServiceManager ssm = new SystemServiceManager(context);
        HostSystem.install(context, ssm);
        HostBind.install();
        for (Part part : parts) {
            part.start(context, ssm);
        }
        TimingsTraceAndSlog t = new TimingsTraceAndSlog();
        for (int phase : PHASES) {
            ssm.startBootPhase(t, phase);
            for (Part part : parts) {
                part.onBootPhase(phase);
            }
        }
        // The host's activity manager announces the finished boot of the system user.
        context.sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED)
                .putExtra(Intent.EXTRA_USER_HANDLE, UserHandle.USER_SYSTEM));
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .putExtra(Intent.EXTRA_USER_HANDLE, UserHandle.USER_SYSTEM));
        return ssm;
    }
}
