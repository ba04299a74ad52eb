/*
 * Runnable that stores a volume UUID, a byte count, flags and an IPackageDataObserver with the
 * service, and when run passes them to PackageManagerService._lambda$freeStorageAndNotify$1.
 */
package com.android.server.pm;

import android.content.pm.IPackageDataObserver;

public final class PackageManagerServiceFreeStorageAndNotifyRunnable implements Runnable {
    private final PackageManagerService service;
    private final String volumeUuid;
    /**
     * Byte count and flags are primitives copied at construction, so later changes by the caller
     * have no effect on this runnable.
     */
    private final long bytes;
    private final int flags;
    private final IPackageDataObserver observer;

    public PackageManagerServiceFreeStorageAndNotifyRunnable(PackageManagerService service, String volumeUuid, long bytes, int flags, IPackageDataObserver observer) {
        this.service = service;
        this.volumeUuid = volumeUuid;
        this.bytes = bytes;
        this.flags = flags;
        this.observer = observer;
    }

    @Override
    public final void run() {
        PackageManagerService._lambda$freeStorageAndNotify$1(this.service, this.volumeUuid, this.bytes, this.flags, this.observer);
    }
}
