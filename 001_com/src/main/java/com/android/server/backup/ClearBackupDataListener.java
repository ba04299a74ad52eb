/*
 * Adapts OnTaskFinishedListener to a static BackupManagerService method. A service and a
 * TransportClient are captured at construction, and each onFinished call forwards both, with the
 * reported string, to _lambda$clearBackupData$3.
 */
package com.android.server.backup;

import com.android.server.backup.internal.OnTaskFinishedListener;
import com.android.server.backup.transport.TransportClient;

public final /* synthetic */ class ClearBackupDataListener implements OnTaskFinishedListener {
    private final /* synthetic */ BackupManagerService f$0;
    private final /* synthetic */ TransportClient f$1;

    public /* synthetic */ ClearBackupDataListener(BackupManagerService backupManagerService, TransportClient transportClient) {
        this.f$0 = backupManagerService;
        this.f$1 = transportClient;
    }

    @Override
    public final void onFinished(String str) {
        // The string argument is passed through untouched, so null or empty values reach the
        // helper as they are.
        BackupManagerService._lambda$clearBackupData$3(this.f$0, this.f$1, str);
    }
}
