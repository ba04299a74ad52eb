package start;

import static start.HostServices.get;
import static start.HostServices.make;
import static start.HostServices.set;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManagerInternal;
import android.content.pm.ProcessInfo;
import android.net.INetworkStatsService;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Process;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.ArrayMap;

import com.android.server.LocalServices;
import com.android.server.NetworkManagementService;
import com.android.server.SystemServiceManager;
import com.android.server.am.ActivityManagerService;
import com.android.server.net.NetworkStatsService;
import com.android.server.pm.snapshot.PackageDataSnapshot;
import com.android.server.wm.ActivityTaskManagerInternal;
import com.android.server.wm.ActivityTaskManagerService;
import com.samsung.android.desktopmode.DesktopModeLocalService;
import com.samsung.android.desktopmode.DesktopModeManagerInternal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;
import java.util.HashSet;
import java.util.Set;

/**
 * The host's system services and process facts that system_server holds and the host (Robolectric) lacks,
 * made once in the start's boot before the parts start, each published only where the host has none:
 * the host ActivityManagerService (HostServices.ams) under "activity", holding the system process as its
 * setSystemProcess records it; the package manager's local side; the SystemServiceManager in LocalServices;
 * netd's "network_management" and the "netstats" binders (stand-ins in stubs), TrafficStats over the latter;
 * the "AndroidOpenSSL" JCA provider; the desktop mode's local service (stand-in in stubs).
 */
public final class HostSystem {
    /** The local services' types that the boot published here. */
    private static final Set<Class<?>> LOCALS = new HashSet<>();

    private HostSystem() {
    }

    /** Publishes the host's pieces for the context; the boot's SystemServiceManager goes to LocalServices. */
    public static void install(Context context, SystemServiceManager ssm) {
        if (LocalServices.getService(SystemServiceManager.class) == null) {
            addLocal(SystemServiceManager.class, ssm);
        }
        if (LocalServices.getService(PackageManagerInternal.class) == null) {
            try {
                addLocal(PackageManagerInternal.class, (PackageManagerInternal) HostServices.concrete(PackageManagerLocal.class));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        ActivityManagerService ams = HostServices.ams(context);
        if (!(ServiceManager.getService(Context.ACTIVITY_SERVICE) instanceof ActivityManagerService)) {
            Start.addService(Context.ACTIVITY_SERVICE, ams);
            systemProcess(context, ams);
        }
        if (ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE) == null) {
            Start.addService(Context.NETWORKMANAGEMENT_SERVICE, new NetworkManagementService().asBinder());
        }
        // the host's own entry, if any, answers no stats interface
        if (INetworkStatsService.Stub.asInterface(ServiceManager.getService(Context.NETWORK_STATS_SERVICE)) == null) {
            Start.addService(Context.NETWORK_STATS_SERVICE, new NetworkStatsService().asBinder());
        }
        trafficStats(INetworkStatsService.Stub.asInterface(ServiceManager.getService(Context.NETWORK_STATS_SERVICE)));
        // Android's name for its Conscrypt provider
        if (Security.getProvider("AndroidOpenSSL") == null && Security.getProvider("Conscrypt") != null) {
            Provider android = new Provider("AndroidOpenSSL", "1.0", "Conscrypt, under Android's name") {
            };
            android.putAll(Security.getProvider("Conscrypt"));
            Security.addProvider(android);
        }
        if (LocalServices.getService(DesktopModeManagerInternal.class) == null) {
            addLocal(DesktopModeManagerInternal.class, new DesktopModeLocalService());
        }
    }

    private static <T> void addLocal(Class<T> type, T service) {
        Start.addLocal(type, service);
        LOCALS.add(type);
    }

    /** Whether the boot published the type's local service here (and it is still there). */
    static boolean published(Class<?> type) {
        return LOCALS.contains(type) && LocalServices.getService(type) != null;
    }

    /**
     * The package manager's local side over the context's package manager: what the activity manager and the
     * parts ask of it. Of Android 15's ~150 abstract members only these are given; the JVM does not need the
     * rest, so the concrete class is made at run time with just a constructor.
     */
    public abstract static class PackageManagerLocal extends PackageManagerInternal {
        private static PackageManager pm() {
            return ActivityThread.currentApplication().getPackageManager();
        }

        @Override
        public int getPackageUid(String packageName, long flags, int userId) {
            try {
                return pm().getPackageUidAsUser(packageName, (int) flags, userId);
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            }
        }

        @Override
        public int getUidTargetSdkVersion(int uid) {
            String[] packages = pm().getPackagesForUid(uid);
            int target = 10000; // Build.VERSION_CODES.CUR_DEVELOPMENT, as for a uid without packages
            for (int i = 0; packages != null && i < packages.length; i++) {
                try {
                    target = Math.min(target, pm().getApplicationInfo(packages[i], 0).targetSdkVersion);
                } catch (PackageManager.NameNotFoundException e) {
                    // gone meanwhile
                }
            }
            return target;
        }

        @Override
        public boolean isSameApp(String packageName, int callingUid, int userId) {
            return isSameApp(packageName, 0, callingUid, userId);
        }

        @Override
        public boolean isSameApp(String packageName, long flags, int callingUid, int userId) {
            return packageName != null && UserHandle.isSameApp(getPackageUid(packageName, flags, userId), callingUid);
        }

        /** Packages a device or profile owner protects: no device policy in the host names any. */
        @Override
        public boolean isPackageStateProtected(String packageName, int userId) {
            return false;
        }

        @Override
        public boolean isPlatformSigned(String packageName) {
            return pm().checkSignatures(packageName, "android") == PackageManager.SIGNATURE_MATCH;
        }

        /** The processes the uid's packages declare in a manifest processes element: none here. */
        @Override
        public ArrayMap<String, ProcessInfo> getProcessesForUid(int uid) {
            return null;
        }

        /**
         * The package manager's computer at this moment: the host has none (no PackageManagerService); the
         * activity manager hands it on only to filters of registered receivers, which it holds none of here.
         */
        @Override
        public PackageDataSnapshot snapshot() {
            return null;
        }

        /** What the package manager tells after a force stop: the package restarted, to registered receivers. */
        @Override
        public void sendPackageRestartedBroadcast(String packageName, int uid, int flags) {
            Intent restarted = new Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.fromParts("package", packageName, null))
                    .putExtra(Intent.EXTRA_UID, uid).addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY | flags);
            ActivityThread.currentApplication().sendBroadcastAsUser(restarted, UserHandle.getUserHandleForUid(uid));
        }

        @Override
        public ComponentName getSystemUiServiceComponent() {
            return new ComponentName("com.android.systemui", "com.android.systemui.SystemUIService");
        }
    }

    /**
     * The system process (system_server itself, persistent, this pid) in the activity manager's process list,
     * as its setSystemProcess records it; the task manager's local side that its process queries ask.
     */
    private static void systemProcess(Context context, ActivityManagerService ams) {
        ActivityTaskManagerService own = ams.mActivityTaskManager;
        try {
            // the record's window side is the task manager's; the activity manager keeps the one it has
            ActivityTaskManagerService atm = own != null ? own : HostServices.atm(context);
            ams.mActivityTaskManager = atm;
            if (ams.mAtmInternal == null) {
                ams.mAtmInternal = LocalServices.getService(ActivityTaskManagerInternal.class);
            }
            if (get(ams, "mPackageManagerInt") == null) {
                set(ams, "mPackageManagerInt", LocalServices.getService(PackageManagerInternal.class));
            }
            if (get(atm, "mRecentTasks") == null) {
                // no recents app is known yet: its uid is nobody's
                Constructor<?> recents = Class.forName("com.android.server.wm.RecentTasks").getDeclaredConstructor(
                        ActivityTaskManagerService.class, Class.forName("com.android.server.wm.TaskPersister"));
                recents.setAccessible(true);
                set(atm, "mRecentTasks", recents.newInstance(atm, null));
            }
            if (get(atm, "mPackageConfigPersister") == null) {
                Object queue = make("com.android.server.wm.PersisterQueue");
                set(atm, "mPackageConfigPersister", make("com.android.server.wm.PackageConfigPersister", queue, atm));
            }
            // the program runs in the host's one process, as the context's package
            ApplicationInfo info = new ApplicationInfo(context.getApplicationInfo());
            info.processName = "system";
            info.uid = Process.myUid(); // the uid this host runs the process under
            Object app = make("com.android.server.am.ProcessRecord", ams, info, info.processName, info.uid);
            call(app, "setPersistent", true);
            // a process record without pid is one still starting; the host names none for itself: the JVM's
            call(app, "setPid", Process.myPid() != 0 ? Process.myPid() : (int) ProcessHandle.current().pid());
            call(app, "makeActive", ActivityThread.currentActivityThread().getApplicationThread(), get(ams, "mProcessStats"));
            call(ams, "addPidLocked", app);
            call(get(ams, "mProcessList"), "updateLruProcessLocked", app, false, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            ams.mActivityTaskManager = own;
        }
    }

    /** TrafficStats asks the stats service, as after TrafficStats.init in system_server. */
    private static void trafficStats(INetworkStatsService stats) {
        try {
            Field f = TrafficStats.class.getDeclaredField("sStatsService");
            f.setAccessible(true);
            if (f.get(null) == null) {
                f.set(null, stats);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void call(Object target, String name, Object... args) throws ReflectiveOperationException {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(target, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
