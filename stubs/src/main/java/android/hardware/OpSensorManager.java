/*
 * Stand-in for the OEM members of SensorManager: the sleep-window power-save mode of the sensor
 * service (enterOPSM/leaveOPSM) and per-uid sensor access (setSensorAccessState). The native sensor
 * service that enforces them is not rebuilt; each request is logged under the tag "OpSensorManager".
 */
package android.hardware;

import android.util.Slog;

public final class OpSensorManager {
    private static final String TAG = "OpSensorManager";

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
}
