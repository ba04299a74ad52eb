/*
 * Runnable that bundles a volume UUID, a byte count and flags with an IntentSender, and passes
 * them with the service to PackageManagerService._lambda$freeStorage$2 on run.
 */
package com.android.server.pm;

import android.content.IntentSender;

public final class PackageManagerServiceFreeStorageRunnable implements Runnable {
    private final PackageManagerService service;
    private final String volumeUuid;
    private final long bytes;
    private final int flags;
    /**
     * Only held and forwarded, since this class never uses the sender itself.
     */
    private final IntentSender sender;

    public PackageManagerServiceFreeStorageRunnable(PackageManagerService service, String volumeUuid, long bytes, int flags, IntentSender sender) {
        this.service = service;
        this.volumeUuid = volumeUuid;
        this.bytes = bytes;
        this.flags = flags;
        this.sender = sender;
    }

    @Override
    public final void run() {
        PackageManagerService._lambda$freeStorage$2(this.service, this.volumeUuid, this.bytes, this.flags, this.sender);
    }
}
