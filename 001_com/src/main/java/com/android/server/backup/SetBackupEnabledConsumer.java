package com.android.server.backup;

import java.util.List;
import java.util.function.Consumer;

/**
 * Adapts java.util.function.Consumer so that each accepted element is cast to String and
 * forwarded, with the captured service and two lists, to _lambda$setBackupEnabled$4.
 */
public final /* synthetic */ class SetBackupEnabledConsumer implements Consumer {
    private final /* synthetic */ BackupManagerService f$0;
    private final /* synthetic */ List f$1;
    private final /* synthetic */ List f$2;

    public /* synthetic */ SetBackupEnabledConsumer(BackupManagerService backupManagerService, List list, List list2) {
        // The lists are stored as given, not copied, so each call works on the caller's own list
        // objects.
        this.f$0 = backupManagerService;
        this.f$1 = list;
        this.f$2 = list2;
    }

    @Override
    public final void accept(Object obj) {
        // A non-String element throws ClassCastException here.
        BackupManagerService._lambda$setBackupEnabled$4(this.f$0, this.f$1, this.f$2, (String) obj);
    }
}
