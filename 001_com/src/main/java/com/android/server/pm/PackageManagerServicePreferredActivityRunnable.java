/*
 * Runnable that needs no service reference: its run passes only the captured user id to the static
 * PackageManagerService._lambda$postPreferredActivityChangedBroadcast$8.
 */
package com.android.server.pm;

public final class PackageManagerServicePreferredActivityRunnable implements Runnable {
    private final int userId;

    public PackageManagerServicePreferredActivityRunnable(int userId) {
        this.userId = userId;
    }

    @Override
    public final void run() {
        PackageManagerService._lambda$postPreferredActivityChangedBroadcast$8(this.userId);
    }
}
