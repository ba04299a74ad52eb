/*
 * Runnable that calls StorageManagerService._lambda$decryptStorage$1 with the service captured at
 * construction whenever it is run.
 */
package com.android.server;

public final class StorageManagerServiceDecryptStorageRunnable implements Runnable {
    private final StorageManagerService service;

    public StorageManagerServiceDecryptStorageRunnable(StorageManagerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        StorageManagerService._lambda$decryptStorage$1(this.service);
    }
}
