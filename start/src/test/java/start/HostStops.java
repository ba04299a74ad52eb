package start;

import android.content.pm.ApplicationInfo;

import com.android.internal.app.ProcessMap;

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
        processes().put(packageName, uid, HostServices.make("com.android.server.am.ProcessRecord", HostServices.madeAms(),
                info, packageName, uid));
    }

    /** Whether the activity manager still lists the app's process (a killed or stopped one it drops). */
    public static boolean listed(String packageName, int uid) throws Exception {
        return processes().get(packageName, uid) != null;
    }

    @SuppressWarnings("unchecked")
    private static ProcessMap<Object> processes() throws Exception {
        Object list = HostServices.get(HostServices.madeAms(), "mProcessList");
        Method names = list.getClass().getDeclaredMethod("getProcessNamesLOSP");
        names.setAccessible(true);
        return (ProcessMap<Object>) names.invoke(list);
    }
}
