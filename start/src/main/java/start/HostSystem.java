package start;

import static start.HostServices.get;
import static start.HostServices.make;
import static start.HostServices.set;

import android.app.ActivityManagerInternal;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManagerInternal;
import android.content.pm.ProcessInfo;
import android.content.pm.ResolveInfo;
import android.net.INetworkStatsService;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.ArrayMap;

import com.android.server.ConnectivityService;
import com.android.server.LocalServices;
import com.android.server.NetworkManagementService;
import com.android.server.SystemService;
import com.android.server.SystemServiceManager;
import com.android.server.am.ActivityManagerService;
import com.android.server.net.NetworkStatsService;
import com.android.server.pm.pkg.AndroidPackage;
import com.android.server.pm.pkg.PackageStateInternal;
import com.android.server.pm.snapshot.PackageDataSnapshot;
import com.android.server.uri.UriGrantsManagerInternal;
import com.android.server.uri.UriGrantsManagerService;
import com.android.server.wm.ActivityTaskManagerInternal;
import com.android.server.wm.ActivityTaskManagerService;
import com.samsung.android.desktopmode.DesktopModeLocalService;
import com.samsung.android.desktopmode.DesktopModeManagerInternal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.Provider;
import java.security.Security;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's system services and process facts that system_server holds and the host (Robolectric) lacks,
 * made once in the start's boot before the parts start, each published only where the host has none:
 * the URI grants service; the host ActivityManagerService (HostServices.ams) under "activity", holding the system
 * process as its setSystemProcess records it, and made ready at the activity manager ready phase
 * (ActivityManagerReady); its task manager under "activity_task"; the package manager's local side; the
 * SystemServiceManager in LocalServices;
 * netd's "network_management" and the "netstats" binders (stand-ins in stubs), TrafficStats over the latter;
 * the "connectivity" binder (stand-in in stubs) over the host's network state;
 * the "AndroidOpenSSL" JCA provider; the desktop mode's local service (stand-in in stubs).
 */
public final class HostSystem {
    /** The local services' types that the boot published here. */
    private static final Set<Class<?>> LOCALS = new HashSet<>();
    /** The URI grants service that the boot started here, if any. */
    private static Object sGrants;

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
        // the URI grants, which system_server starts before the activity manager that takes their local side;
        // their usage statistics have no statsd to go to here, so their boot phase is ActivityManagerReady's
        if (LocalServices.getService(UriGrantsManagerInternal.class) == null) {
            try {
                SystemService grants = HostData.belowRoot(() -> new UriGrantsManagerService.Lifecycle(context));
                grants.onStart();
                sGrants = get(grants, "mService");
                Start.UP.add("system " + UriGrantsManagerService.Lifecycle.class.getName());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        ActivityManagerService ams = HostServices.ams(context);
        ams.setSystemServiceManager(ssm);
        if (!(ServiceManager.getService(Context.ACTIVITY_SERVICE) instanceof ActivityManagerService)) {
            Start.addService(Context.ACTIVITY_SERVICE, ams);
            systemProcess(context, ams);
        }
        if (!(ServiceManager.getService(Context.ACTIVITY_TASK_SERVICE) instanceof ActivityTaskManagerService)) {
            Start.addService(Context.ACTIVITY_TASK_SERVICE, HostServices.atm(context));
        }
        Start.startService(ssm, ActivityManagerReady.class);
        if (ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE) == null) {
            Start.addService(Context.NETWORKMANAGEMENT_SERVICE, new NetworkManagementService().asBinder());
        }
        // the host's own entry, if any, answers no stats interface
        if (INetworkStatsService.Stub.asInterface(ServiceManager.getService(Context.NETWORK_STATS_SERVICE)) == null) {
            Start.addService(Context.NETWORK_STATS_SERVICE, new NetworkStatsService().asBinder());
        }
        trafficStats(INetworkStatsService.Stub.asInterface(ServiceManager.getService(Context.NETWORK_STATS_SERVICE)));
        // the host's own entry, if any, is Robolectric's placeholder, which answers nothing
        IBinder connectivity = ServiceManager.getService(Context.CONNECTIVITY_SERVICE);
        IInterface local = connectivity == null ? null : connectivity.queryLocalInterface("android.net.IConnectivityManager");
        if (connectivity == null || local != null && Proxy.isProxyClass(local.getClass())
                && Proxy.getInvocationHandler(local).getClass().getName().startsWith("org.robolectric.")) {
            Start.addService(Context.CONNECTIVITY_SERVICE, ConnectivityService.getInstance(context).asBinder());
        }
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

    /**
     * The host activity manager made ready, as system_server's call of its systemReady before the activity manager
     * ready phase reaches the other services: the system and its processes are ready, so broadcasts, sticky ones
     * too, go through it. At services ready the URI grants the boot started take the activity and package managers'
     * local sides.
     */
    public static final class ActivityManagerReady extends SystemService {
        public ActivityManagerReady(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onBootPhase(int phase) {
            if (phase == PHASE_SYSTEM_SERVICES_READY && sGrants != null) {
                try {
                    set(sGrants, "mAmInternal", LocalServices.getService(ActivityManagerInternal.class));
                    set(sGrants, "mPmInternal", LocalServices.getService(PackageManagerInternal.class));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            } else if (phase == PHASE_ACTIVITY_MANAGER_READY) {
                // what its systemReady leaves behind for the parts' calls (its users, app ops, restrictions and home
                // are the host's own): the granted URIs read, the system and its processes ready
                ActivityManagerService ams = HostServices.ams(getContext());
                try {
                    UriGrantsManagerInternal grants = (UriGrantsManagerInternal) get(ams, "mUgmInternal");
                    if (grants != null) {
                        grants.onSystemReady();
                    }
                    set(ams, "mSystemReady", true);
                    set(ams, "mProcessesReady", true);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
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
     * The package manager's local side over the context's package manager: what the activity and task managers and the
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

        /** Whether a package's permissions wait for the user's review: the host's permission manager flags none. */
        @Override
        public boolean isPermissionsReviewRequired(String packageName, int userId) {
            return false;
        }

        /** The manifest receivers of a broadcast: the host package manager's. */
        @Override
        public List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, long flags, int filterCallingUid,
                int callingPid, int userId, boolean forSend) {
            return pm().queryBroadcastReceivers(intent, (int) flags);
        }

        /**
         * The package's state as the package manager keeps it, over the host's package: its app id, whether it is
         * privileged, its name, and its parsed package (name, no attributions); the rest answers empty.
         */
        @Override
        public PackageStateInternal getPackageStateInternal(String packageName) {
            ApplicationInfo info;
            try {
                info = pm().getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            Object pkg = state(AndroidPackage.class, info);
            return (PackageStateInternal) state(PackageStateInternal.class, info, pkg);
        }

        private static Object state(Class<?> type, ApplicationInfo info, Object... pkg) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getAppId":
                        return UserHandle.getAppId(info.uid);
                    case "getPackageName":
                        return info.packageName;
                    case "isPrivileged":
                        return info.isPrivilegedApp();
                    case "getAndroidPackage":
                    case "getPkg":
                        return pkg[0];
                    case "getAttributions":
                        return List.of();
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        Class<?> r = method.getReturnType();
                        return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
                }
            });
        }

        /** The activity an intent starts: the host package manager's choice, for the intent's user. */
        @Override
        public ResolveInfo resolveIntent(Intent intent, String resolvedType, long flags, long privateResolveFlags,
                int userId, boolean resolveForStart, int filterCallingUid, int callingPid) {
            return pm().resolveActivity(intent, (int) flags);
        }

        /** Whether a component is the instant apps' installer: the host installs none. */
        @Override
        public boolean isInstantAppInstallerComponent(ComponentName component) {
            return false;
        }

        @Override
        public ComponentName getSystemUiServiceComponent() {
            return new ComponentName("com.android.systemui", "com.android.systemui.SystemUIService");
        }
    }

    /**
     * The system process (system_server itself: the package "android", persistent, this pid, its state PERSISTENT)
     * in the activity manager's process list, as its setSystemProcess records it; the task manager's local side that
     * its process queries ask.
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
            // the program runs in the host's one process as system_server: the system package "android"
            ApplicationInfo info = new ApplicationInfo(context.getPackageManager().getApplicationInfo("android",
                    PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.MATCH_SYSTEM_ONLY));
            info.uid = Process.myUid(); // the uid this host runs the process under
            Object app = make("com.android.server.am.ProcessRecord", ams, info, info.processName, info.uid);
            synchronized (ams) {
                call(app, "setPersistent", true);
                // under the pid the host gives this process, which its binder calls come from
                call(app, "setPid", Process.myPid());
                call(get(app, "mState"), "setMaxAdj", -900); // ProcessList.SYSTEM_ADJ
                call(app, "makeActive", ActivityThread.currentActivityThread().getApplicationThread(),
                        get(ams, "mProcessStats"));
                call(ams, "addPidLocked", app);
                call(get(ams, "mProcessList"), "updateLruProcessLocked", app, false, null);
                call(ams, "updateOomAdjLocked", 14); // OOM_ADJ_REASON_SYSTEM_INIT: persistent, its state PERSISTENT
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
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

    /** Calls the target's own method of that name and number of parameters (the host's private ones too). */
    static Object call(Object target, String name, Object... args) throws ReflectiveOperationException {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
