/*
 * Declares power hooks for going to sleep, shutting down, releasing an audio wakelock by uid, and
 * scheduling the sandman.
 */
package com.android.server.power;

public interface IHwPowerManagerService {
    boolean goToSleepNoUpdateLocked();

    void releaseAudioWakelock(int uid);

    boolean reallyGoToSleepNoUpdateLocked();

    boolean scheduleSandmanLocked(boolean sandmanScheduled);

    void shutdown(boolean confirm, String reason, boolean wait);
}
