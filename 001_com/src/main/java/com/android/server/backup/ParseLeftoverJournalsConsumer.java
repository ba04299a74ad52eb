/*
 * Implements DataChangedJournal.Consumer so that each string accepted is forwarded, with the
 * captured service, to BackupManagerService._lambda$parseLeftoverJournals$0, one call per entry.
 */
package com.android.server.backup;

public final /* synthetic */ class ParseLeftoverJournalsConsumer implements DataChangedJournal.Consumer {
    private final /* synthetic */ BackupManagerService f$0;

    public /* synthetic */ ParseLeftoverJournalsConsumer(BackupManagerService backupManagerService) {
        this.f$0 = backupManagerService;
    }

    @Override
    public final void accept(String str) {
        BackupManagerService._lambda$parseLeftoverJournals$0(this.f$0, str);
    }
}
