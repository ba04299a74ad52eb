package com.android.server.backup;

import com.android.server.backup.transport.OnTransportRegisteredListener;

/**
 * Adapts OnTransportRegisteredListener so that each notification passes the captured
 * BackupManagerService and both strings, in the order received, to its static
 * _lambda$QlgHuOXOPKAZpwyUhPFAintPnqM method.
 */
public final /* synthetic */ class TransportRegisteredListener implements OnTransportRegisteredListener {
    private final /* synthetic */ BackupManagerService f$0;

    public /* synthetic */ TransportRegisteredListener(BackupManagerService backupManagerService) {
        this.f$0 = backupManagerService;
    }

    @Override
    public final void onTransportRegistered(String str, String str2) {
        BackupManagerService._lambda$QlgHuOXOPKAZpwyUhPFAintPnqM(this.f$0, str, str2);
    }
}
