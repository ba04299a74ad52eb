/*
 * Declares the calls its host makes into the aggressive-doze hook. These are setup with the
 * controller's inner object, settings-change notices, and the *Override methods for motion
 * results, alarm scheduling, location updates and motion monitoring. There is also a timeout check
 * fed the aggressive variant of each idle constant, shell-command handling, and GPS-dozing state
 * per uid.
 */
package com.android.server;

import android.location.Location;
import android.net.Uri;
import java.io.PrintWriter;

/** The hook surface of OpAggressiveDoze, as its host calls it. */
public interface IOpAggressiveDoze {
    void prepareDeviceIdleController(DeviceIdleControllerInner inner);
    void onChange(boolean selfChange, Uri uri);
    int anyMotionResultOverride(int motionRes);
    void clearWhitelistUid();
    boolean scheduleAlarmOverride();
    boolean requestLocationUpdatesOverride();
    boolean isMoving(Location currentLocation);
    boolean startMonitoringMotionOverride();
    void tryClearAllPendingBroadcasts();
    boolean mayUseAggressiveTimeoutLocked(float LOCATION_ACCURACY_aggressive, long IDLE_AFTER_INACTIVE_TIMEOUT_aggressive, long INACTIVE_TIMEOUT_aggressive, long MAX_IDLE_PENDING_TIMEOUT_aggressive, long IDLE_PENDING_TIMEOUT_aggressive, long MOTION_INACTIVE_TIMEOUT_aggressive, float IDLE_FACTOR_aggressive, long MIN_TIME_TO_ALARM_aggressive, long MAX_IDLE_TIMEOUT_aggressive);
    boolean shellCommand(DeviceIdleController.Shell shell, String cmd, PrintWriter pw);
    boolean isDozingGps(int uid);
    void clearGpsUids();
    boolean getStopGpsState();
}
