/*
 * Stand-in for the app ops that the OEM framework added past Android's own (1001 app locker,
 * 1003 read mode, 1004 game mode, 1005 parallel-app control, 1006 screen compat, 1010 force dark).
 * Android 15's AppOpsService refuses an op it does not know ("Bad operation #1001"), so the system
 * server keeps the modes of these ops here, per op, uid and package (MODE_DEFAULT until set, i.e.
 * the feature is off for the app), and calls their watchers with the op's name "android:oem_op_<op>".
 * Android's own ops go to the AppOpsManager given.
 */
package android.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppOpsManagerExt {
    private static final String OEM_OP_PREFIX = "android:oem_op_";
    private static final Map<String, Integer> sModes = new HashMap<>();
    private static final List<Object[]> sWatchers = new ArrayList<>();

    private AppOpsManagerExt() {
    }

    private static boolean isOem(int op) {
        return op >= AppOpsManager._NUM_OP;
    }

    public static int checkOpNoThrow(AppOpsManager ops, int op, int uid, String packageName) {
        if (!isOem(op)) {
            return ops.checkOpNoThrow(op, uid, packageName);
        }
        synchronized (sModes) {
            return sModes.getOrDefault(op + ":" + uid + ":" + packageName, AppOpsManager.MODE_DEFAULT);
        }
    }

    /** As checkOpNoThrow; MODE_ERRORED throws SecurityException, as AppOpsManager.checkOp does. */
    public static int checkOp(AppOpsManager ops, int op, int uid, String packageName) {
        int mode = checkOpNoThrow(ops, op, uid, packageName);
        if (mode == AppOpsManager.MODE_ERRORED) {
            throw new SecurityException("Operation not allowed: op " + op + " uid " + uid + " " + packageName);
        }
        return mode;
    }

    public static void setMode(AppOpsManager ops, int op, int uid, String packageName, int mode) {
        if (!isOem(op)) {
            ops.setMode(op, uid, packageName, mode);
            return;
        }
        List<AppOpsManager.OnOpChangedListener> notify = new ArrayList<>();
        synchronized (sModes) {
            Integer old = sModes.put(op + ":" + uid + ":" + packageName, mode);
            if (old != null && old == mode) {
                return;
            }
            for (Object[] w : sWatchers) {
                if ((Integer) w[0] == op && (w[1] == null || w[1].equals(packageName))) {
                    notify.add((AppOpsManager.OnOpChangedListener) w[2]);
                }
            }
        }
        for (AppOpsManager.OnOpChangedListener l : notify) {
            l.onOpChanged(opToPublicName(op), packageName);
        }
    }

    public static void startWatchingMode(AppOpsManager ops, int op, String packageName,
            AppOpsManager.OnOpChangedListener listener) {
        if (!isOem(op)) {
            ops.startWatchingMode(op, packageName, listener);
            return;
        }
        synchronized (sModes) {
            sWatchers.add(new Object[] {op, packageName, listener});
        }
    }

    public static void stopWatchingMode(AppOpsManager ops, AppOpsManager.OnOpChangedListener listener) {
        synchronized (sModes) {
            sWatchers.removeIf(w -> w[2] == listener);
        }
        ops.stopWatchingMode(listener);
    }

    public static String opToPublicName(int op) {
        return isOem(op) ? OEM_OP_PREFIX + op : AppOpsManager.opToPublicName(op);
    }

    public static int strOpToOp(String op) {
        return op != null && op.startsWith(OEM_OP_PREFIX)
                ? Integer.parseInt(op.substring(OEM_OP_PREFIX.length())) : AppOpsManager.strOpToOp(op);
    }
}
