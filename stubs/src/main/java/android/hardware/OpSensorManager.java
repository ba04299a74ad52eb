/*
 * Stand-in for the OEM members of SensorManager: the sleep-window power-save mode of the sensor
 * service (enterOPSM/leaveOPSM), per-uid sensor access (setSensorAccessState), and which uids hold an
 * active registration of a sensor (getActiveSensorList*, ":uid1:uid2"). The native sensor service is
 * not rebuilt: the host (or a test) tells noteSensorActive what is registered; the other requests are
 * logged under the tag "OpSensorManager".
 */
package android.hardware;

import android.util.Slog;
import android.util.SparseArray;

import java.util.TreeSet;

public final class OpSensorManager {
    private static final String TAG = "OpSensorManager";
    private static final SparseArray<TreeSet<Integer>> sActive = new SparseArray<>();

    private OpSensorManager() {
    }

    public static void enterOPSM(SensorManager sensorManager) {
        Slog.i(TAG, "enter OPSM");
    }

    public static void leaveOPSM(SensorManager sensorManager) {
        Slog.i(TAG, "leave OPSM");
    }

    public static void setSensorAccessState(SensorManager sensorManager, int uid, boolean allowed) {
        Slog.i(TAG, "uid " + uid + (allowed ? " allowed" : " denied"));
    }

    /** The sensor service notes that uid registered (active) or unregistered a sensor. */
    public static synchronized void noteSensorActive(int handle, int uid, boolean active) {
        TreeSet<Integer> uids = sActive.get(handle);
        if (uids == null) {
            uids = new TreeSet<>();
            sActive.put(handle, uids);
        }
        if (active) {
            uids.add(uid);
        } else {
            uids.remove(uid);
        }
    }

    /** ":uid1:uid2..." of the uids with an active registration of any sensor. */
    public static synchronized String getActiveSensorList(SensorManager sensorManager) {
        TreeSet<Integer> all = new TreeSet<>();
        for (int i = 0; i < sActive.size(); i++) {
            all.addAll(sActive.valueAt(i));
        }
        return join(all);
    }

    /** ":uid1:uid2..." of the uids with an active registration of the sensor handle. */
    public static synchronized String getActiveSensorListByHandle(SensorManager sensorManager, int handle) {
        TreeSet<Integer> uids = sActive.get(handle);
        return join(uids == null ? new TreeSet<>() : uids);
    }

    private static String join(TreeSet<Integer> uids) {
        StringBuilder sb = new StringBuilder();
        for (int uid : uids) {
            sb.append(':').append(uid);
        }
        return sb.toString();
    }
}
