package start;

import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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
}
