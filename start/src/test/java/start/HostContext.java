package start;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's receiver registration as the tests play it: Robolectric takes registerReceiverAsUser without
 * flags only; with flags (Android 13's form) the call reached the activity manager instead, so it is taken
 * the same way.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContext extends ShadowContextImpl {
    @Implementation
    protected Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user, IntentFilter filter,
            String permission, Handler scheduler, int flags) {
        return registerReceiverAsUser(receiver, user, filter, permission, scheduler);
    }
}
