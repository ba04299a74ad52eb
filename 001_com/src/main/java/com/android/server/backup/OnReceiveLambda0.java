/*
 * Packages a BackupManagerService$2 instance, a string and a string array as a Runnable. When run,
 * it passes all three in that order to the static _lambda$onReceive$0 method.
 */
package com.android.server.backup;

public final /* synthetic */ class OnReceiveLambda0 implements Runnable {
    private final /* synthetic */ BackupManagerService$2 f$0;
    private final /* synthetic */ String f$1;
    private final /* synthetic */ String[] f$2;

    public /* synthetic */ OnReceiveLambda0(BackupManagerService$2 anon, String str, String[] strArr) {
        this.f$0 = anon;
        this.f$1 = str;
        // The array is stored as given, not copied, so changes the caller makes before run are
        // visible to the helper.
        this.f$2 = strArr;
    }

    @Override
    public final void run() {
        BackupManagerService$2._lambda$onReceive$0(this.f$0, this.f$1, this.f$2);
    }
}
