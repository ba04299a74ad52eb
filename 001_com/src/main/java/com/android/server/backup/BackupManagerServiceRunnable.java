/*
 * Wraps a BackupManagerService as a Runnable, so that each run call hands that instance to the
 * static method _lambda$7naKh6MW6ryzdPxgJfM5jV1nHp4.
 */
package com.android.server.backup;

public final /* synthetic */ class BackupManagerServiceRunnable implements Runnable {
    private final /* synthetic */ BackupManagerService f$0;

    public /* synthetic */ BackupManagerServiceRunnable(BackupManagerService backupManagerService) {
        this.f$0 = backupManagerService;
    }

    @Override
    public final void run() {
        // The service is fixed at construction, so repeated runs act on the same instance.
        BackupManagerService._lambda$7naKh6MW6ryzdPxgJfM5jV1nHp4(this.f$0);
    }
}
