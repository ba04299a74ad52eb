/*
 * Runnable that holds the service, a start time and a user id, and passes them in that order to
 * ShortcutService._lambda$handleUnlockUser$0 when run.
 */
package com.android.server.pm;

public final class ShortcutServiceUnlockRunnable implements Runnable {
    private final ShortcutService service;
    /**
     * Recorded at construction rather than at run, so any delay before run is not reflected in it.
     */
    private final long startTime;
    private final int userId;

    public ShortcutServiceUnlockRunnable(ShortcutService service, long startTime, int userId) {
        this.service = service;
        this.startTime = startTime;
        this.userId = userId;
    }

    @Override
    public final void run() {
        ShortcutService._lambda$handleUnlockUser$0(this.service, this.startTime, this.userId);
    }
}
