package start;

import android.content.pm.UserInfo;
import android.os.UserManager;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUserManager;

/**
 * The host's user manager as the tests play it: Robolectric answers getUsers() but not the
 * system's getUsers(boolean excludeDying), so this one answers it with the same users (none of
 * them is dying here).
 */
@Implements(value = UserManager.class, isInAndroidSdk = false)
public class HostUserManager extends ShadowUserManager {
    @Implementation
    protected List<UserInfo> getUsers(boolean excludeDying) {
        return getUsers();
    }
}
