/*
 * Stand-in for the OEM members of UserInfo: whether the user is a knox workspace or premium container
 * (from the knox persona manager) and whether an admin locked it (held per user, set by the knox
 * side).
 */
package android.content.pm;

import com.samsung.android.knox.SemPersonaManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SemUserInfo {
    private static final Set<Integer> sAdminLocked = ConcurrentHashMap.newKeySet();

    private SemUserInfo() {
    }

    public static boolean isKnoxWorkspace(UserInfo user) {
        return SemPersonaManager.isKnoxId(user.id);
    }

    public static boolean isPremiumContainer(UserInfo user) {
        return SemPersonaManager.isPremiumContainer(user.id);
    }

    public static boolean isAdminLocked(UserInfo user) {
        return sAdminLocked.contains(user.id);
    }

    public static void setAdminLocked(int userId, boolean locked) {
        if (locked) {
            sAdminLocked.add(userId);
        } else {
            sAdminLocked.remove(userId);
        }
    }
}
