package start;

import android.os.Binder;
import android.os.Process;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;

/**
 * The binder's calling identity as Android 15 keeps it: the caller (Robolectric's, which a test sets), until a
 * service clears it (clearCallingIdentity): then the current thread acts as the program itself (system_server's
 * uid and pid) until restoreCallingIdentity puts the caller of the token back.
 */
@Implements(Binder.class)
public class HostBinder extends ShadowBinder {
    /** The token's bit that tells that the thread had an identity of its own before it was cleared. */
    private static final long OWN = 1L << 30;

    /** The caller's identity as a token (its uid above, its pid below); the thread acts as the program's own. */
    @Implementation
    protected static long clearCallingIdentity() {
        long token = ((long) getCallingUid() << 32) | getCallingPid();
        CallingIdentity caller = setCallingIdentityForCurrentThread(CallingIdentity.newBuilder()
                .setUid(Process.myUid()).setPid(Process.myPid()).setUserHandle(Process.myUserHandle()).build());
        return caller != null ? token | OWN : token;
    }

    /** The thread's caller again, as clearCallingIdentity's token holds it. */
    @Implementation
    protected static void restoreCallingIdentity(long token) {
        int uid = (int) (token >> 32);
        setCallingIdentityForCurrentThread((token & OWN) == 0 ? null : CallingIdentity.newBuilder().setUid(uid)
                .setPid((int) (token & (OWN - 1))).setUserHandle(UserHandle.getUserHandleForUid(uid)).build());
    }
}
