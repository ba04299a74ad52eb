package start;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's context as the tests play it. Robolectric takes registerReceiverAsUser without flags only; with flags
 * (Android 13's form) the call reached the activity manager instead, so it is taken the same way. Permission checks
 * are the activity manager's (ActivityManager.checkComponentPermission): root and the system uid, which the program
 * runs as, hold every permission, an app uid what the permission manager gives it (HostPackageManager); the calling
 * checks ask of the binder caller's uid (the tests' calls carry this process's pid).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContext extends ShadowContextImpl {
    @Implementation
    protected Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user, IntentFilter filter,
            String permission, Handler scheduler, int flags) {
        return registerReceiverAsUser(receiver, user, filter, permission, scheduler);
    }

    @Implementation
    @Override
    protected int checkPermission(String permission, int pid, int uid) {
        return ActivityManager.checkComponentPermission(permission, uid, -1, true);
    }

    @Implementation
    @Override
    protected int checkCallingPermission(String permission) {
        return checkPermission(permission, Binder.getCallingPid(), Binder.getCallingUid());
    }

    @Implementation
    @Override
    protected int checkCallingOrSelfPermission(String permission) {
        return checkCallingPermission(permission);
    }

    /**
     * Whether a test granted the permission to the uid (a client's: grantPermissions(pid, uid, ...), any pid); a grant
     * to the app (grantPermissions(...)) is its own uid's alone.
     */
    static boolean granted(String permission, int uid) {
        HostContext app = Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
        return app.grantedHere(permission, -1, uid);
    }

    private boolean grantedHere(String permission, int pid, int uid) {
        return super.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_GRANTED;
    }
}
