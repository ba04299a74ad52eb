/*
 * Runnable that calls UiModeManagerService._lambda$onStart$0 with the service captured at
 * construction each time it runs.
 */
package com.android.server;

public final class UiModeManagerServiceOnStartRunnable implements Runnable {
    private final UiModeManagerService service;

    public UiModeManagerServiceOnStartRunnable(UiModeManagerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        UiModeManagerService._lambda$onStart$0(this.service);
    }
}
