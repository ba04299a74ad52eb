package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.android.internal.app.ProcessMap;
import com.android.server.UiThread;
import com.android.server.am.ActivityManagerService;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The host activity manager's process list (HostServices.ams) as the tests fill and read it. */
public final class HostStops {
    private HostStops() {
    }

    /** A process record of an app in the activity manager's process list (no pid: this host forks none). */
    public static void process(String packageName, int uid) throws Exception {
        processes().put(packageName, uid, record(packageName, uid));
    }

    /** Whether the activity manager still lists the app's process (a killed or stopped one it drops). */
    public static boolean listed(String packageName, int uid) throws Exception {
        return processes().get(packageName, uid) != null;
    }

    /** Whether the package manager told, after a force stop, that the package restarted. */
    public static boolean restarted(String packageName) {
        for (Intent sent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (Intent.ACTION_PACKAGE_RESTARTED.equals(sent.getAction())
                    && packageName.equals(sent.getData().getSchemeSpecificPart())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The app's process comes to the top, as when its activity resumes: its running record (made with the pid, the
     * host's application thread and its uid's record if the list has none, as the process's attach leaves it) is
     * the task manager's top app, and the activity manager updates it as the task manager's window side asks after
     * an activity change (LRU list, OOM adjustment); the app that was at the top leaves it. Returns once the
     * activity manager's UI thread has told the process observers.
     */
    public static void top(String packageName, int uid, int pid) throws Exception {
        ActivityManagerService ams = HostServices.madeAms();
        Object app = processes().get(packageName, uid);
        if (app == null) {
            app = record(packageName, uid);
            HostSystem.call(app, "setPid", pid);
            HostSystem.call(app, "makeActive", ActivityThread.currentActivityThread().getApplicationThread(),
                    HostServices.get(ams, "mProcessStats"));
            synchronized (ams) {
                HostSystem.call(ams, "addPidLocked", app);
                HostSystem.call(HostServices.get(ams, "mProcessList"), "addProcessNameLocked", app);
            }
        }
        Object window = HostSystem.call(app, "getWindowProcessController");
        Object previous = HostServices.get(ams.mActivityTaskManager, "mTopApp");
        HostServices.set(ams.mActivityTaskManager, "mTopApp", window);
        if (previous != null && previous != window) {
            update(previous);
        }
        update(window);
    }

    /** The app at the top leaves it (its activity stops) and none comes there: the activity manager updates it. */
    public static void leaveTop() throws Exception {
        ActivityManagerService ams = HostServices.madeAms();
        Object previous = HostServices.get(ams.mActivityTaskManager, "mTopApp");
        HostServices.set(ams.mActivityTaskManager, "mTopApp", null);
        update(previous);
    }

    /**
     * The process of a window side updated after an activity change, then the change told on the UI thread (held
     * meanwhile: the activity manager fills in a change after it queued it for the UI thread).
     */
    private static void update(Object window) throws Exception {
        ShadowLooper ui = shadowOf(UiThread.get().getLooper());
        ui.pause();
        HostSystem.call(HostServices.get(window, "mOwner"), "updateProcessInfo", false, true, true);
        ui.idle();
        ui.unPause();
    }

    private static Object record(String packageName, int uid) throws Exception {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.processName = packageName;
        info.uid = uid;
        return HostServices.make("com.android.server.am.ProcessRecord", HostServices.madeAms(), info, packageName, uid);
    }

    @SuppressWarnings("unchecked")
    private static ProcessMap<Object> processes() throws Exception {
        return (ProcessMap<Object>) HostSystem.call(HostServices.get(HostServices.madeAms(), "mProcessList"),
                "getProcessNamesLOSP");
    }
}
