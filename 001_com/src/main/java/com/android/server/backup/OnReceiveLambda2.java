package com.android.server.backup;

/**
 * Packages a BackupManagerService$2 instance and a string as a Runnable. When run, it forwards
 * both to the static _lambda$onReceive$2 method.
 */
public final /* synthetic */ class OnReceiveLambda2 implements Runnable {
    private final /* synthetic */ BackupManagerService$2 f$0;
    private final /* synthetic */ String f$1;

    public /* synthetic */ OnReceiveLambda2(BackupManagerService$2 anon, String str) {
        this.f$0 = anon;
        this.f$1 = str;
    }

    @Override
    public final void run() {
        BackupManagerService$2._lambda$onReceive$2(this.f$0, this.f$1);
    }
}
