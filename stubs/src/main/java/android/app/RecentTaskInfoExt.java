/*
 * Stand-in for the field that the OEM framework added to ActivityManager.RecentTaskInfo: whether the
 * task's top app is locked by the app locker (isTopAppLocked), which recents shows. Held beside each
 * RecentTaskInfo for as long as it lives.
 */
package android.app;

import java.util.Map;
import java.util.WeakHashMap;

public final class RecentTaskInfoExt {
    private static final Map<ActivityManager.RecentTaskInfo, RecentTaskInfoExt> sExt = new WeakHashMap<>();

    public boolean isTopAppLocked;

    /** The OEM fields of info. */
    public static RecentTaskInfoExt of(ActivityManager.RecentTaskInfo info) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(info, k -> new RecentTaskInfoExt());
        }
    }
}
