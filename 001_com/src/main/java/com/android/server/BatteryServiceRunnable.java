/*
 * Runnable that calls BatteryService.update on the service captured at construction each time it
 * runs.
 */
package com.android.server;

public final class BatteryServiceRunnable implements Runnable {
    private final BatteryService service;

    public BatteryServiceRunnable(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        BatteryService.update(this.service);
    }
}
