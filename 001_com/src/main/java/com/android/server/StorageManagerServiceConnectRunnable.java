/*
 * Runnable that calls StorageManagerService._lambda$connect$0 with the service captured at
 * construction each time it runs.
 */
package com.android.server;

public final class StorageManagerServiceConnectRunnable implements Runnable {
    private final StorageManagerService service;

    public StorageManagerServiceConnectRunnable(StorageManagerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        StorageManagerService._lambda$connect$0(this.service);
    }
}
