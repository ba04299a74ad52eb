/*
 * Runnable that keeps a service, a List and a user id so PackageManagerService._lambda$new$0 can
 * receive them later, in that order.
 */
package com.android.server.pm;

import java.util.List;

public final class PackageManagerServiceListRunnable implements Runnable {
    private final PackageManagerService service;
    /**
     * A raw List held by reference, not copied, so later changes by other holders are visible on
     * run.
     */
    private final List list;
    private final int userId;

    public PackageManagerServiceListRunnable(PackageManagerService service, List list, int userId) {
        this.service = service;
        this.list = list;
        this.userId = userId;
    }

    @Override
    public final void run() {
        PackageManagerService._lambda$new$0(this.service, this.list, this.userId);
    }
}
