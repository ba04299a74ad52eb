package start;

import android.app.ActivityManager;
import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.IRemoteCallback;
import android.os.Process;
import android.os.UserHandle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's permission check of a uid as the tests play it: Robolectric's package manager does
 * not answer checkUidPermission, so system and root uids hold every permission and other uids those
 * the app context grants.
 */
@Implements(ActivityManager.class)
public class HostActivityManager extends org.robolectric.shadows.ShadowActivityManager {
    @Implementation
    protected static int checkUidPermission(String permission, int uid) {
        int appId = UserHandle.getAppId(uid);
        if (appId == Process.ROOT_UID || appId == Process.SYSTEM_UID) {
            return PackageManager.PERMISSION_GRANTED;
        }
        return RuntimeEnvironment.getApplication().checkPermission(permission, -1, uid);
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
     * The host package manager's package-monitor registrations (PackageMonitor.register), which
     * Robolectric's package manager does not take: it keeps the callbacks.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class PackageMonitors extends ShadowApplicationPackageManager {
        public static final List<IRemoteCallback> CALLBACKS = new CopyOnWriteArrayList<>();

        @Implementation
        protected void registerPackageMonitorCallback(IRemoteCallback callback, int userId) {
            CALLBACKS.add(callback);
        }

        @Implementation
        protected void unregisterPackageMonitorCallback(IRemoteCallback callback) {
            CALLBACKS.remove(callback);
        }
    }
}
