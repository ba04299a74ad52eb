/*
 * Stand-in for the OEM access to GestureLauncherService.handleCameraGesture, which Android 15 keeps
 * package-private: the power-key launcher starts the camera gesture through here.
 */
package com.android.server;

public final class OpGestureLauncherService {
    private OpGestureLauncherService() {
    }

    /** Launches the camera as the double power press does; true when it was launched. */
    public static boolean handleCameraGesture(GestureLauncherService service, boolean useWakelock, int source) {
        return service.handleCameraGesture(useWakelock, source);
    }
}
