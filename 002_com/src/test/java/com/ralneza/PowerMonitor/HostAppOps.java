package com.ralneza.PowerMonitor;

import android.app.AppOpsManager;
import android.util.LongSparseArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAppOpsManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's app ops service for the app's tests: it keeps each op that an app noted, with the
 * time it was noted, and answers getPackagesForOps with them, as the device's service does.
 */
@Implements(AppOpsManager.class)
public class HostAppOps extends ShadowAppOpsManager {
    /** "uid package" to the ops that package noted, each with its last note time. */
    private static final Map<String, Map<Integer, Long>> noted = new LinkedHashMap<>();

    @Implementation
    @Override
    protected int noteOp(int op, int uid, String packageName, String attributionTag, String message) {
        noted.computeIfAbsent(uid + " " + packageName, k -> new LinkedHashMap<>()).put(op, System.currentTimeMillis());
        return super.noteOp(op, uid, packageName, attributionTag, message);
    }

    @Implementation
    @Override
    protected List<AppOpsManager.PackageOps> getPackagesForOps(int[] ops) {
        List<AppOpsManager.PackageOps> result = new ArrayList<>();
        for (Map.Entry<String, Map<Integer, Long>> app : noted.entrySet()) {
            List<AppOpsManager.OpEntry> entries = new ArrayList<>();
            for (int op : ops) {
                Long time = app.getValue().get(op);
                if (time == null) {
                    continue;
                }
                LongSparseArray<AppOpsManager.NoteOpEvent> access = new LongSparseArray<>();
                access.put(AppOpsManager.makeKey(AppOpsManager.UID_STATE_TOP, AppOpsManager.OP_FLAG_SELF),
                        new AppOpsManager.NoteOpEvent(time, -1, null));
                entries.add(new AppOpsManager.OpEntry(op, AppOpsManager.MODE_ALLOWED, Map.of("",
                        new AppOpsManager.AttributedOpEntry(op, false, access, new LongSparseArray<>()))));
            }
            if (!entries.isEmpty()) {
                String[] key = app.getKey().split(" ");
                result.add(new AppOpsManager.PackageOps(key[1], Integer.parseInt(key[0]), entries));
            }
        }
        return result;
    }

    @Resetter
    public static void reset() {
        noted.clear();
        ShadowAppOpsManager.reset();
    }
}
