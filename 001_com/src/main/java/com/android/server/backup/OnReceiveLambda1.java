/*
 * Packages a BackupManagerService$2 instance and a string as a Runnable. When run, it forwards
 * both to the static _lambda$onReceive$1 method.
 */
package com.android.server.backup;

public final /* synthetic */ class OnReceiveLambda1 implements Runnable {
    private final /* synthetic */ BackupManagerService$2 f$0;
    private final /* synthetic */ String f$1;

    public /* synthetic */ OnReceiveLambda1(BackupManagerService$2 anon, String str) {
        this.f$0 = anon;
        this.f$1 = str;
    }

    @Override
    public final void run() {
        BackupManagerService$2._lambda$onReceive$1(this.f$0, this.f$1);
    }
}
