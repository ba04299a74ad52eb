package start;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.ActivityTaskManager;
import android.app.ActivityThread;
import android.app.ApplicationPackageManager;
import android.app.IActivityManager;
import android.app.IActivityTaskManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.IRemoteCallback;
import android.os.OomKillRecord;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.system.OsConstants;

import com.android.server.am.ActivityManagerService;
import com.android.server.wm.ActivityTaskManagerService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityTaskManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's activity manager as the tests play it: ActivityManager.getService() and the running
 * processes are the host activity manager's that the start published (its uid permission checks ask the permission
 * manager, HostPackageManager); a force stop is the host activity manager's, as on Android 15. The host's kernel reports
 * no OOM kill events: waiting for them fails (OomEvents), as on a kernel without memory events; nor has it the binder
 * and cgroup freezers (Freezer).
 * ActivityManagerNative.getDefault() is ActivityManager.getService() (Native); ActivityTaskManager.getService() is
 * the host task manager (TaskManager); the program's process is system_server's (SystemProcess).
 */
@Implements(ActivityManager.class)
public class HostActivityManager extends org.robolectric.shadows.ShadowActivityManager {
    /** The program's process is the host activity manager's (system_server's): Robolectric's default entry goes. */
    @Implementation
    @Override
    protected void __constructor__(Context context, Handler handler) {
        super.__constructor__(context, handler);
        List<?> processes = ReflectionHelpers.getStaticField(org.robolectric.shadows.ShadowActivityManager.class,
                "processes");
        processes.remove(processes.size() - 1);
    }

    /** The host activity manager that the start published under "activity" (HostSystem), else Robolectric's. */
    @Implementation
    protected static IActivityManager getService() {
        IBinder published = ServiceManager.getService(Context.ACTIVITY_SERVICE);
        return published instanceof ActivityManagerService ? (IActivityManager) published
                : org.robolectric.shadows.ShadowActivityManager.getService();
    }

    /**
     * The running processes as the host activity manager lists them (with the system process), unless
     * the test plays its own (setProcesses).
     */
    @Implementation
    @Override
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> played = super.getRunningAppProcesses();
        IActivityManager am = getService();
        if (played != null || !(am instanceof ActivityManagerService)) {
            return played;
        }
        try {
            return am.getRunningAppProcesses();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** ActivityManager.forceStopPackage as Android 15 makes it: the activity manager stops the package for this user. */
    @Implementation
    @Override
    protected void forceStopPackage(String packageName) {
        forceStopPackageAsUser(packageName, UserHandle.myUserId());
    }

    @Implementation
    @Override
    protected void forceStopPackageAsUser(String packageName, int userId) {
        try {
            getService().forceStopPackage(packageName, userId);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** The host's memory figures of processes: one (empty) record a pid, as for a pid it has no figures for. */
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
        }
        return infos;
    }

    /**
     * The host package manager where Robolectric's differs: the system package "android" (system_server's, in the
     * system process, platform-signed) installed as on every device, unless a test installs its own;
     * package-monitor registrations (PackageMonitor.register), which it does not take (the callbacks are kept),
     * and uid signatures.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class PackageMonitors extends ShadowApplicationPackageManager {
        public static final List<IRemoteCallback> CALLBACKS = new CopyOnWriteArrayList<>();
        @RealObject
        private ApplicationPackageManager real;

        @Implementation
        protected void __constructor__(@ClassName("android.app.ContextImpl") Object context, IPackageManager pm) {
            Class<?> contextImpl = ReflectionHelpers.loadClass(ApplicationPackageManager.class.getClassLoader(),
                    "android.app.ContextImpl");
            Shadow.invokeConstructor(ApplicationPackageManager.class, real, ClassParameter.from(contextImpl, context),
                    ClassParameter.from(IPackageManager.class, pm));
            try {
                getPackageInfo("android", 0);
            } catch (PackageManager.NameNotFoundException e) {
                PackageInfo system = new PackageInfo();
                system.packageName = "android";
                system.applicationInfo = new ApplicationInfo();
                system.applicationInfo.packageName = "android";
                system.applicationInfo.processName = "system";
                system.applicationInfo.uid = Process.SYSTEM_UID;
                system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_PERSISTENT;
                system.signatures = new Signature[] {new Signature("platform".getBytes(StandardCharsets.UTF_8))};
                installPackage(system);
            }
        }

        @Implementation
        protected void registerPackageMonitorCallback(IRemoteCallback callback, int userId) {
            CALLBACKS.add(callback);
        }

        @Implementation
        protected void unregisterPackageMonitorCallback(IRemoteCallback callback) {
            CALLBACKS.remove(callback);
        }

        /**
         * The host's checkSignatures(uid, uid): the uids' packages compared by certificate
         * (Robolectric answers "match" for any two uids); a uid without package is unknown.
         */
        @Implementation
        @Override
        protected int checkSignatures(int uid1, int uid2) {
            android.content.pm.PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
            String[] a = pm.getPackagesForUid(uid1);
            String[] b = pm.getPackagesForUid(uid2);
            if (a == null || a.length == 0 || b == null || b.length == 0) {
                return android.content.pm.PackageManager.SIGNATURE_UNKNOWN_PACKAGE;
            }
            return checkSignatures(a[0], b[0]);
        }
    }

    /**
     * ActivityManagerNative.getDefault(), which on Android 15 is ActivityManager.getService(); its activity starts,
     * which the activity manager hands to the task manager, go to the host's activity start as the task manager's do
     * (Robolectric's, which records them: the host task manager holds no task areas here).
     */
    @Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
    public static class Native {
        @Implementation
        protected static IActivityManager getDefault() {
            IActivityManager am = ActivityManager.getService();
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> {
                        int i = method.getName().startsWith("startActivit")
                                ? List.of(method.getParameterTypes()).indexOf(Intent.class) : -1;
                        if (i < 0) {
                            try {
                                return method.invoke(am, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        }
                        // (caller, package, [feature,] intent, type, resultTo, resultWho, requestCode, flags, profiler,
                        // options[, user])
                        int user = args.length > i + 8 ? (Integer) args[i + 8] : UserHandle.myUserId();
                        ActivityThread.currentActivityThread().getInstrumentation().execStartActivity(
                                RuntimeEnvironment.getApplication(), null, (IBinder) args[i + 2], (String) args[i + 3],
                                (Intent) args[i], (Integer) args[i + 4], (Bundle) args[i + 7], UserHandle.of(user));
                        return ActivityManager.START_SUCCESS;
                    });
        }
    }

    /**
     * The host task manager that the start published under "activity_task" (HostSystem), else Robolectric's; activity
     * starts stay Robolectric's, which records them (the host task manager holds no task areas here).
     */
    @Implements(value = ActivityTaskManager.class, isInAndroidSdk = false)
    public static class TaskManager extends ShadowActivityTaskManager {
        @Implementation
        protected static IActivityTaskManager getService() {
            IActivityTaskManager robolectric = ShadowActivityTaskManager.getService();
            IBinder published = ServiceManager.getService(Context.ACTIVITY_TASK_SERVICE);
            if (!(published instanceof ActivityTaskManagerService)) {
                return robolectric;
            }
            return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                    new Class<?>[] {IActivityTaskManager.class}, (proxy, method, args) -> {
                        try {
                            return method.invoke(method.getName().startsWith("startActivit") ? robolectric : published, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        }
    }

    /**
     * The program's process as system_server's: under the system uid, with the JVM's pid (which its own binder
     * calls come from), unless a test sets others.
     */
    @Implements(Process.class)
    public static class SystemProcess extends ShadowProcess {
        @Implementation
        protected static int myUid() {
            Integer set = ReflectionHelpers.getStaticField(ShadowProcess.class, "uidOverride");
            return set != null ? set : Process.SYSTEM_UID;
        }

        @Implementation
        protected static int myPid() {
            int set = ReflectionHelpers.getStaticField(ShadowProcess.class, "pid");
            return set != 0 ? set : (int) ProcessHandle.current().pid();
        }

        /** The kernel's cgroup freezer for a uid's processes: a kernel without it freezes nothing (Freezer). */
        @Implementation
        protected static void freezeCgroupUid(int uid, boolean freeze) {
        }

        @Resetter
        public static void reset() {
            ShadowProcess.reset();
        }
    }

    /**
     * The kernel's binder freezer (with the cgroup freezer, SystemProcess.freezeCgroupUid), which the activity
     * manager asks before it kills a package's processes: the host's kernel has none, so freezing a process's binder
     * fails with the error such a kernel gives, which the activity manager logs.
     */
    @Implements(className = "com.android.server.am.CachedAppOptimizer", isInAndroidSdk = false)
    public static class Freezer {
        @Implementation
        protected static int freezeBinder(int pid, boolean freeze, int timeoutMs) {
            return -OsConstants.EINVAL;
        }
    }

    /** The kernel's OOM kill events (the process list's OomConnection): the host's kernel reports none. */
    @Implements(className = "com.android.server.am.OomConnection", isInAndroidSdk = false)
    public static class OomEvents {
        @Implementation
        protected static OomKillRecord[] waitOom() {
            throw new RuntimeException("no memory events on this host");
        }
    }
}
