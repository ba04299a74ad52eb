/*
 * Adapts OnTaskFinishedListener so that each onFinished call forwards the captured
 * BackupManagerService, with the reported string, to its static _lambda$initializeTransports$2
 * method.
 */
package com.android.server.backup;

import com.android.server.backup.internal.OnTaskFinishedListener;

public final /* synthetic */ class InitializeTransportsListener implements OnTaskFinishedListener {
    private final /* synthetic */ BackupManagerService f$0;

    public /* synthetic */ InitializeTransportsListener(BackupManagerService backupManagerService) {
        this.f$0 = backupManagerService;
    }

    @Override
    public final void onFinished(String str) {
        // No state is kept between calls, so every completion is forwarded on its own.
        BackupManagerService._lambda$initializeTransports$2(this.f$0, str);
    }
}
