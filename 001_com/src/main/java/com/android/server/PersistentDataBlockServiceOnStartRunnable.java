/*
 * Runnable that calls PersistentDataBlockService._lambda$onStart$0 with the service captured at
 * construction each time it runs.
 */
package com.android.server;

public final class PersistentDataBlockServiceOnStartRunnable implements Runnable {
    private final PersistentDataBlockService service;

    public PersistentDataBlockServiceOnStartRunnable(PersistentDataBlockService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        PersistentDataBlockService._lambda$onStart$0(this.service);
    }
}
