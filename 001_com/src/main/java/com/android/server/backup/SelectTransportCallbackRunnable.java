/*
 * Defers a transport selection as a Runnable. It captures the service, the target ComponentName
 * and the ISelectBackupTransportCallback, then passes all three to
 * BackupManagerService._lambda$selectBackupTransportAsync$5 when run.
 */
package com.android.server.backup;

import android.app.backup.ISelectBackupTransportCallback;
import android.content.ComponentName;

public final /* synthetic */ class SelectTransportCallbackRunnable implements Runnable {
    private final /* synthetic */ BackupManagerService f$0;
    private final /* synthetic */ ComponentName f$1;
    private final /* synthetic */ ISelectBackupTransportCallback f$2;

    /**
     * The arguments are fixed here, so whatever thread later calls run works with these values,
     * not with any state present at that time.
     */
    public /* synthetic */ SelectTransportCallbackRunnable(BackupManagerService backupManagerService, ComponentName componentName, ISelectBackupTransportCallback iSelectBackupTransportCallback) {
        this.f$0 = backupManagerService;
        this.f$1 = componentName;
        this.f$2 = iSelectBackupTransportCallback;
    }

    @Override
    public final void run() {
        BackupManagerService._lambda$selectBackupTransportAsync$5(this.f$0, this.f$1, this.f$2);
    }
}
