package start;

import android.content.pm.ApplicationInfo;

import com.android.internal.app.ProcessMap;
import com.android.server.am.ActivityManagerService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The host activity manager's process list (HostServices.ams) as the tests fill and read it. */
public final class HostStops {
    private HostStops() {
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
