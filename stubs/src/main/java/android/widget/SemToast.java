/*
 * Stand-in for the OEM member Toast.setShowForAllUsers(): a toast that shows whichever user is in
 * front, held per Toast object for the notification side.
 */
package android.widget;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class SemToast {
    private static final Set<Toast> sForAllUsers = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private SemToast() {
    }

    public static void setShowForAllUsers(Toast toast) {
        sForAllUsers.add(toast);
    }

    public static boolean isShownForAllUsers(Toast toast) {
        return sForAllUsers.contains(toast);
    }
}
