/*
 * Captures a LockSettingsService instance and an int; run passes both to the static
 * LockSettingsService._lambda$tryRemoveUserFromSpCacheLater$27.
 */
package com.android.server.locksettings;

public final /* synthetic */ class LambdaTryRemoveUserFromSpCacheLater27 implements Runnable {

    private final /* synthetic */ LockSettingsService f$0;
    private final /* synthetic */ int f$1;

    /**
     * The values are fixed here, so running the Runnable later still uses the same service and
     * int.
     */
    public /* synthetic */ LambdaTryRemoveUserFromSpCacheLater27(LockSettingsService lockSettingsService, int i) {
        this.f$0 = lockSettingsService;
        this.f$1 = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LockSettingsService._lambda$tryRemoveUserFromSpCacheLater$27(this.f$0, this.f$1);
    }
}
