package start;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.android.internal.app.ProcessMap;
import com.android.server.PackageWatchdog;
import com.android.server.am.ActivityManagerService;
import com.android.server.uri.UriGrantsManagerInternal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** The host's activity manager (HostServices.ams) as far as it stops a package and kills its processes. */
public final class HostStops {
    private HostStops() {
    }

    /**
     * Gives the activity manager what its own constructor makes and the injector's does not (app errors, provider
     * map, URI grants); its local side, the task manager and the package manager's local side are the boot's.
     */
    public static void stopsPackages(Context context) throws Exception {
        ActivityManagerService ams = HostServices.ams(context);
        HostServices.set(ams, "mAppErrors", make("am.AppErrors", new Class<?>[] {Context.class, ActivityManagerService.class,
                PackageWatchdog.class}, context, ams, null));
        HostServices.set(ams, "mCpHelper", make("am.ContentProviderHelper", new Class<?>[] {ActivityManagerService.class, boolean.class},
                ams, true));
        HostServices.set(ams, "mUgmInternal", Proxy.newProxyInstance(UriGrantsManagerInternal.class.getClassLoader(),
                new Class<?>[] {UriGrantsManagerInternal.class}, (proxy, method, args) -> null));
    }

    /** A process record of an app in the activity manager's process list (no pid: this host forks none). */
    public static void process(String packageName, int uid) throws Exception {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.processName = packageName;
        info.uid = uid;
        processes().put(packageName, uid, make("am.ProcessRecord", new Class<?>[] {ActivityManagerService.class,
                ApplicationInfo.class, String.class, int.class}, HostServices.madeAms(), info, packageName, uid));
    }

    /** Whether the activity manager still lists the app's process (a killed or stopped one it drops). */
    public static boolean listed(String packageName, int uid) throws Exception {
        return processes().get(packageName, uid) != null;
    }

    @SuppressWarnings("unchecked")
    private static ProcessMap<Object> processes() throws Exception {
        Field list = ActivityManagerService.class.getDeclaredField("mProcessList");
        list.setAccessible(true);
        Method names = list.getType().getDeclaredMethod("getProcessNamesLOSP");
        names.setAccessible(true);
        return (ProcessMap<Object>) names.invoke(list.get(HostServices.madeAms()));
    }

    private static Object make(String serverClass, Class<?>[] types, Object... args) throws Exception {
        Constructor<?> c = Class.forName("com.android.server." + serverClass).getDeclaredConstructor(types);
        c.setAccessible(true);
        return c.newInstance(args);
    }
}
