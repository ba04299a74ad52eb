/*
 * Exercises listener delivery. AppRecordTestListener writes a subset of the IAppRecord callbacks
 * to the system log, and GpsTest extends it, registers for GPS events when it is constructed, and
 * checks each GPS callback against the uid's holding flags. Both are inner (non-static) classes,
 * so an AppRecordTest instance is needed to create them. Callbacks that neither overrides fall
 * back to the empty bodies in AppRecordListener.
 */
package com.android.server.am;

import android.util.Slog;

public class AppRecordTest {
    public final static String TAG = "AppRecordTest";

    /**
     * Called by the checks with the listener type that failed and a message describing the
     * failure.
     */
    private void testFailed(AppRecordManager.ListenerType type, String log) {
    }

    private class GpsTest extends AppRecordTestListener {
        /**
         * Registers this instance for GPS events as soon as it is constructed; when IN_USING is
         * false the registration is skipped, so no GPS callback reaches it by that route.
         */
        public GpsTest() {
            AppRecordManager.registerListener(AppRecordManager.ListenerType.GPS, this);
        }

        @Override
        public void noteGpsChanged(int uid, String packageName, boolean using) {
            Slog.i(TAG, "noteGpsChanged [" + uid + ", " + using + "]");
            // Reads the uid's current holding flags and tests the GPS bit; the check fails when
            // the bit is clear, which includes the disabled case where the flags come back as 0.
            int flags = AppRecordManager.getHoldingFlags(uid);
            if ((flags & AppRecordManager.FLAG_USING_GPS) == 0) {
                testFailed(AppRecordManager.ListenerType.GPS,
                        "GPS for " + uid + " are not using!");
            }
        }
    }

    /**
     * Overrides a subset of the callbacks to log the uid together with the boolean or state value;
     * pid and package name are not logged, and the remaining callbacks keep the empty defaults.
     */
    private class AppRecordTestListener extends AppRecordListener {
        @Override
        public void noteGpsChanged(int uid, String packageName, boolean using) {
            Slog.i(TAG, "noteGpsChanged [" + uid + ", " + using + "]");
        }

        @Override
        public void noteSensorChanged(int uid, boolean using) {
            Slog.i(TAG, "noteSensorChanged [" + uid + ", " + using + "]");
        }

        @Override
        public void noteRegPSensorChanged(int uid, boolean using) {
            Slog.i(TAG, "noteRegPSensorChanged [" + uid + ", " + using + "]");

        }

        @Override
        public void noteAudioChanged(int uid, int pid,  boolean using) {
            Slog.i(TAG, "noteAudioChanged [" + uid + ", " + using + "]");
        }

        @Override
        public void noteTrafficChanged(int uid, String packageName, boolean using) {
            Slog.i(TAG, "noteTrafficChanged [" + uid + ", " + using + "]");
        }

        @Override
        public void noteTrafficHighChanged(int uid, String packageName, boolean using) {
            Slog.i(TAG, "noteTrafficHighChanged [" + uid + ", " + using + "]");
       }

        @Override
        public void noteVideoChanged(int uid, int pid, boolean using) {
            Slog.i(TAG, "noteVideoChanged [" + uid + ", " + using + "]");
        }

        @Override
        public void noteCameraChanged(int uid, boolean using) {
            Slog.i(TAG, "noteCameraChanged [" + uid + ", " + using + "]");
        }

        @Override
        public void noteFlashlightChanged(int uid, boolean using) {
            Slog.i(TAG, "noteFlashlightChanged [" + uid + ", " + using + "]");
        }

        @Override
        public void noteVibratorChanged(int uid, boolean using) {
            Slog.i(TAG, "noteVibratorChanged [" + uid + ", " + using + "]");
        }

        @Override
        public void noteProcStateChanged(int uid, int procState) {
            Slog.i(TAG, "noteProcStateChanged [" + uid + ", " + procState + "]");
        }

        @Override
        public void noteUidStateChanged(int uid, int state) {
            Slog.i(TAG, "noteUidStateChanged [" + uid + ", " + state + "]");
        }

    }
}
