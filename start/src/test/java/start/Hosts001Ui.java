package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.OemFrameworkResources;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IDisplayManager;
import android.os.Binder;
import android.os.Looper;
import android.os.ServiceManager;
import android.os.Process;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/** What the host does around part 001 (Ui) in its tests: packages, loopers. */
public final class Hosts001Ui {
    private Hosts001Ui() {
    }

    /** Installs an app package (not a system app) with the given uid and granted permissions. */
    public static void install(Context context, String packageName, int uid, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        java.util.Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        info.packageName = packageName;
        info.versionName = "1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * The host context of a device with the OEM framework (its framework-res stand-in), whose own values are the given
     * ones (pairs of a numeric id and its value: a text, Boolean, String[], int[] or an Integer (an integer, or a
     * dimen's pixels)).
     */
    public static Context oemFramework(Context base, Object... idsAndValues) {
        return new OemFrameworkResources.Device(base, idsAndValues);
    }

    /**
     * The host machine's memory as the activity manager reads it (Robolectric reports none free), in the
     * program's process (HostActivityManager.SystemProcess).
     */
    @Implements(Process.class)
    public static class Memory extends HostActivityManager.SystemProcess {
        @Implementation
        protected static long getFreeMemory() {
            return Runtime.getRuntime().maxMemory();
        }

        @Implementation
        protected static long getTotalMemory() {
            return Runtime.getRuntime().maxMemory();
        }
    }

    /**
     * The host's display service ("display") as far as its callers here read it: the display
     * information of the host's (Robolectric's) displays.
     */
    public static void displayService() {
        Binder binder = new Binder();
        IDisplayManager dm = (IDisplayManager) Proxy.newProxyInstance(IDisplayManager.class.getClassLoader(),
                new Class<?>[] {IDisplayManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getDisplayInfo":
                            return DisplayManagerGlobal.getInstance().getDisplayInfo((Integer) args[0]);
                        case "getDisplayIds":
                            return DisplayManagerGlobal.getInstance().getDisplayIds();
                        case "asBinder":
                            return binder;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        binder.attachInterface(dm, "android.hardware.display.IDisplayManager");
        ServiceManager.addService(Context.DISPLAY_SERVICE, binder);
    }

    /** Runs what every looper has queued until all are idle. */
    public static void idle() {
        for (int round = 0; round < 3; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // loopers an earlier test of this JVM left behind (thread gone, or quit) are skipped
                if (looper != Looper.getMainLooper() && !looper.getThread().isAlive()) {
                    continue;
                }
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException e) {
                    // a looper that is quitting or not paused takes no idle call
                }
            }
        }
    }
}
